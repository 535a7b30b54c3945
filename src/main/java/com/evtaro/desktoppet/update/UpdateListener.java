/*
 * Relays the update service's session callbacks to UpdateManager. Each callback posts a state id
 * through notifyState and updates the manager's shared fields. The manager builds one listener
 * over itself and passes it to createUpdater, so the service, not the app, calls these methods.
 * Check callbacks drive checkSucceeded and download callbacks drive downloading. Two callbacks
 * hand data back: publishResult stores the SessionInfo whose url downloadUpdate later reads, and
 * complete stores the file path that installUpdate needs.
 */
package com.evtaro.desktoppet.update;

import com.baidu.bair.ext.svc.g.response.Session;

final class UpdateListener implements Session {
    /**
     * Update manager.
     */
    final UpdateManager manager;

    /**
     * Initializer.
     * @param manager      update manager
     */
    UpdateListener(UpdateManager manager) {
        this.manager = manager;
    }

    // check started
    @Override
    public final void start() {
        manager.notifyState(2);
        // Every check callback other than publishResult clears checkSucceeded, so the flag is true
        // only while the latest check has delivered a result.
        manager.checkSucceeded = false;
    }

    // check cancelled
    @Override
    public final void stop() {
        manager.notifyState(3);
        manager.checkSucceeded = false;
    }

    // check failed
    @Override
    public final void pause() {
        manager.notifyState(4);
        manager.checkSucceeded = false;
    }

    // check result received
    @Override
    public final void publishResult(Session.SessionInfo sessionInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append("check success;isNeedUpdate:");
        builder.append(sessionInfo.valid);
        builder.append("; date:");
        builder.append(sessionInfo.time);
        builder.append("; version:");
        builder.append(sessionInfo.version);
        builder.append("; url:");
        builder.append(sessionInfo.url);
        builder.append("; describe:");
        builder.append(sessionInfo.description);
        builder.append("; md5:");
        builder.append(sessionInfo.hash);

        manager.checkSucceeded = true;
        // updateInfo must be set before downloadUpdate runs, because that method reads its url. A
        // result whose valid is false is stored as well.
        manager.updateInfo = sessionInfo;

        // valid picks the state to post: true sends 5 and false sends 10.
        if (sessionInfo.valid) {
            manager.notifyState(5);
        } else {
            manager.notifyState(10);
        }
    }

    // download started
    @Override
    public final void resume() {
        manager.notifyState(6);
        manager.downloading = true;
    }

    // download progress
    @Override
    public final void updateProgress(long complete, long total, long downloadPerSecond) {
        StringBuilder builder = new StringBuilder();
        builder.append("complete:");
        builder.append(complete);
        builder.append(" / total:");
        builder.append(total);
        builder.append(",speed :");
        builder.append(downloadPerSecond);
    }

    // download cancelled
    @Override
    public final void cancel() {
        manager.notifyState(7);
        manager.downloading = false;
    }

    // download failed
    @Override
    public final void fail() {
        manager.notifyState(8);
        manager.downloading = false;
    }

    // download finished with the apk path
    @Override
    public final void complete(String sessionInfo) {
        // The path is stored before state 9 is posted, so a handler that reacts to that state by
        // calling installUpdate already finds apkPath set.
        manager.downloading = false;
        manager.apkPath = sessionInfo;
        manager.notifyState(9);
    }

}
