/*
 * Decides whether a command id may be recorded: an explicit Boolean in ReportConfig.cmdSwitches
 * wins, and otherwise the config's defaultSwitch applies, which starts as true.
 */
package com.baidu.bair.impl.report;

import com.baidu.bair.ext.svc.record.Filter;

final class SwitchChecker implements Filter{
    final ReportConfig owner;
    SwitchChecker(ReportConfig owner){
        this.owner = owner;
    }
    @Override
    public final boolean isAllowed(int cmdid) {
        ReportConfig cfg = owner;
        Boolean enabled = (Boolean) cfg.cmdSwitches.get(cmdid);
        if (null == enabled) {
            return cfg.defaultSwitch;
        } else {
            return enabled.booleanValue();
        }
    }
    
}
