/*
 * Forwards every change in the registered settings group to ReportConfig.applyEntry, so runtime
 * updates are parsed the same way as the initial load.
 */
package com.baidu.bair.impl.report;

import com.baidu.bair.impl.svc.localchange.LocalChangeListener;

final class ReportConfigListener implements LocalChangeListener {
    final ReportConfig owner;
    ReportConfigListener(ReportConfig owner){
        this.owner = owner;
    }
    @Override
    public final void onChange(String key, String value)
    {
        owner.applyEntry(key, value);
    }
}
