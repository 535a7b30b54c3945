/*
 * Maps StatsReporter.ReportMode constants to the case numbers of StatsReporter's switch, indexed
 * by mode minus one.
 */
package com.evtaro.bowerbird.message;

final class ReportModeMapping {
    /**
     * Sized from values(), which has three entries, giving DIRECT index 0 to 1, RETRY index 1 to 2
     * and FALLBACK index 2 to 3.
     */
    static final int[] modeIndexes = new int[StatsReporter.ReportMode.values().length];

    static {
        try {
            modeIndexes[(StatsReporter.ReportMode.DIRECT - 1)] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }
        try {
            modeIndexes[(StatsReporter.ReportMode.RETRY - 1)] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError2) {
        }
        try {
            modeIndexes[(StatsReporter.ReportMode.FALLBACK - 1)] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError3) {
        }
    }
}
