/*
 * Callback that ServiceDeathRecipient invokes through onChanged when the bound service dies.
 */
package com.baidu.bair.impl.svc;

public abstract interface ServiceListener {
    public abstract void onChanged();
}
