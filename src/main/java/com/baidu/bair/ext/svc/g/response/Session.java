package com.baidu.bair.ext.svc.g.response;

/**
 * The app's listener for one version updater.
 */
public interface Session {

    /**
     * The check was sent.
     */
    void start();

    /**
     * The check was cancelled.
     */
    void stop();

    /**
     * The check failed.
     */
    void pause();

    /**
     * The check was answered.
     */
    void publishResult(SessionInfo info);

    /**
     * The download started.
     */
    void resume();

    void updateProgress(long downloaded, long total, long speed);

    /**
     * The download was cancelled.
     */
    void cancel();

    /**
     * The download failed, or the package did not pass the signature check.
     */
    void fail();

    /**
     * The download finished; path is the package.
     */
    void complete(String path);

    /**
     * The server's answer to a check.
     */
    class SessionInfo {
        /**
         * A newer version is there.
         */
        public boolean valid;
        public String hash;
        public long time;
        public int size;
        public int installType;
        public String version;
        public String description;
        public String url;
        public int type;
    }
}
