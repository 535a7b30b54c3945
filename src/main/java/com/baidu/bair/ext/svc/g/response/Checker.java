package com.baidu.bair.ext.svc.g.response;

/**
 * One app version updater. Each call returns false if the same kind of work already runs.
 */
public interface Checker {

    /**
     * Asks the server for a newer version; the answer goes to Session.publishResult.
     */
    boolean startCheck();

    /**
     * Downloads the new version from url to path; the file goes to Session.complete.
     */
    boolean startDownload(String url, String path);

    /**
     * Hands the downloaded package to the installer.
     */
    boolean installApk(String path);
}
