package com.evtaro.desktoppet.schedule;

/**
 * Receives a duration value as a long.
 */
public interface DurationCallback {
    /**
     * @param duration duration
     */
    public void onTime(long duration);
}
