package com.anquao.wedoyr;

import com.anquao.wedoyr.server.StandInServer;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part: the SDK's server is up before the application starts, in every test, as it would
 * be for the app on a device. The SDK's RPC clients take the server's address when they are made, at
 * the app's start, so it can't wait for the test method. Loaded by Robolectric (META-INF/services).
 */
public final class ServerStart implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        StandInServer.start();
    }
}
