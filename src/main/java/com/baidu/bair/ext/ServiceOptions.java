package com.baidu.bair.ext;

import android.content.Context;

/**
 * The runtime of the kernel side; it tells BpcManager whether to notify the service once booted.
 */
public class ServiceOptions extends ClientOptions {
    public boolean notifyOnInit;

    public ServiceOptions(Context context) {
        super(context);
    }
}
