package com.baidu.bair.ext.core.boot;

import android.content.Context;

/**
 * The service's boot notice. BpcManager.init sends it (message 1 to the Local/RemoteBairService
 * handler) once it has started the SDK and the kernel, so nothing is left to start here.
 */
public final class Bootstrap {

    public static void init(Context context) {
    }
}
