package com.anquao.wedoyr;

import com.anquao.wedoyr.server.StandInServer;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part before each test's application starts (a Robolectric plugin, META-INF/services):
 * the SDK's server is up, as it would be for the app on a device (the SDK's RPC clients take its
 * address when they are made, at the app's start), and the receivers the app's singletons registered
 * so far are kept (Host).
 */
public final class BeforeApp implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        StandInServer.start();
        Host.keepReceivers();
    }
}
