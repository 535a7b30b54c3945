package com.baidu.bair.impl.report;

import com.baidu.bair.impl.svc.localchange.ReportCallback;

final class ReportConfigListener implements ReportCallback {
    final ReportConfig owner;
    ReportConfigListener(ReportConfig owner){
        this.owner = owner;
    }
    @Override
    public final void onChanged(String key, String value)
    {
        owner.applyEntry(key, value);
    }
}
