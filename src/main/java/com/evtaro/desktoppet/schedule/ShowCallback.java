package com.evtaro.desktoppet.schedule;

import com.evtaro.desktoppet.business.Bay.BayRecord;

/**
 * Show requested bay
 */
public interface ShowCallback {

    /**
     * Carries the bay record handed to onShow; the field may be null if the caller passed null.
     */
    public final class ShowRequest {
        public BayRecord request;
    }

    /**
     * Show requested bay
     *
     * @param showRequest the bay be showed
     */
    public void onShow(ShowRequest showRequest);
}
