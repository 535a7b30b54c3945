package com.baidu.bair.ext;

import android.content.Context;

/**
 * The runtime the SDK is started with: the app's context and the logging switches.
 */
public class ClientOptions {
    public Context context;
    public Context applicationContext;
    /** Logging: on or off, the lowest level written, and the appenders (1 file, 2 stream). */
    public boolean enabled;
    public int logLevel;
    public int logTargets;
    public boolean persistent;
    public boolean debug;
    public boolean primaryEnabled;
    public int primaryMode;
    public boolean secondaryEnabled;
    public int secondaryMode;

    public ClientOptions(Context context) {
        this.context = context;
        this.applicationContext = context == null ? null : context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
