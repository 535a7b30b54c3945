package com.evtaro.desktoppet.schedule;

import java.util.ArrayList;

/**
 * Duration period parser
 */
public final class DurationParser {

    /**
     * Parse second
     * @param durationText duration period text, as "5-10", "5~10", "5min" etc
     * @return duration period value arrayList
     */
    public static ArrayList parseDurations(String durationText) {
        // Values come back in text order, one per piece split on "~" or "-"; "5-10min" gives [5,
        // 600], the unit applies only to its own piece.
        ArrayList durations = new ArrayList();
        // remove the dash and get values
        for (String range : durationText.split("~|-")) {
            // convert min to seconds
            if (range.contains("min")) {
                // "min" is tested before "h", so "2min" becomes 120 and a piece holding both units
                // is read as minutes.
                durations.add(Long.valueOf(range.replace("min", "")) * 60);
            } else if (range.contains("h")) {
                durations.add(Long.valueOf(range.replace("h", "")) * 3600);
            } else {
                // Letters are stripped and the rest is read as seconds; an empty piece or one with
                // other characters throws NumberFormatException.
                durations.add(Long.valueOf(range.replaceAll("[a-zA-Z]", "")));
            }
        }
        return durations;
    }
}
