package com.evtaro.desktoppet.update;

final class UpdateListener implements com.baidu.bair.ext.svc.g.b.a {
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

    // check ended without result
    @Override
    public final void a() {
        manager.notifyState(2);
        manager.checkSucceeded = false;
    }

    // check ended without result
    @Override
    public final void b() {
        manager.notifyState(3);
        manager.checkSucceeded = false;
    }

    // check ended without result
    @Override
    public final void c() {
        manager.notifyState(4);
        manager.checkSucceeded = false;
    }

    // check result received
    @Override
    public final void a(com.baidu.bair.ext.svc.g.b.a.a_2 sessionInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append("check success;isNeedUpdate:");
        builder.append(sessionInfo.a);
        builder.append("; date:");
        builder.append(sessionInfo.c);
        builder.append("; version:");
        builder.append(sessionInfo.f);
        builder.append("; url:");
        builder.append(sessionInfo.h);
        builder.append("; describe:");
        builder.append(sessionInfo.g);
        builder.append("; md5:");
        builder.append(sessionInfo.b);

        manager.checkSucceeded = true;
        manager.updateInfo = sessionInfo;

        if (sessionInfo.a) {
            manager.notifyState(5);
        } else {
            manager.notifyState(10);
        }
    }

    // download started
    @Override
    public final void d() {
        manager.notifyState(6);
        manager.downloading = true;
    }

    // download progress
    @Override
    public final void a(long complete, long total, long downloadPerSecond) {
        StringBuilder builder = new StringBuilder();
        builder.append("complete:");
        builder.append(complete);
        builder.append(" / total:");
        builder.append(total);
        builder.append(",speed :");
        builder.append(downloadPerSecond);
    }

    // download stopped
    @Override
    public final void e() {
        manager.notifyState(7);
        manager.downloading = false;
    }

    // download stopped
    @Override
    public final void f() {
        manager.notifyState(8);
        manager.downloading = false;
    }

    // download finished with the apk path
    @Override
    public final void a(String sessionInfo) {
        manager.downloading = false;
        manager.apkPath = sessionInfo;
        manager.notifyState(9);
    }

}
