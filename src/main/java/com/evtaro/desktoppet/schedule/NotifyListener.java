package com.evtaro.desktoppet.schedule;

import java.util.ArrayList;

/**
 * listen task results
 */
public interface NotifyListener {
    /**
     * task result delivered
     * @param taskId task id
     * @param contentValueArrayList content values
     */
    public void onNotify(int taskId, ArrayList contentValueArrayList);
}
