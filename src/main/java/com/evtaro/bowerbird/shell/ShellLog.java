package com.evtaro.bowerbird.shell;

import android.os.Looper;

/**
 * libsuperuser logging utility.
 * 
 */
public final class ShellLog {
    /**
     * Starts false and nothing shown sets it, so log() and isEnabled() stay inert until it is
     * changed.
     */
    private static boolean enabled = false;
    /**
     * Bit mask of levels to pass; 0xFFFF lets levels 1, 2 and 4 through, and a level passes only
     * if all its bits are set.
     */
    private static int levelMask = 0xFFFF;
    private static Sink sink = null;
    private static boolean ready = true;

    public static interface Sink {
    }

    // The message is only built while no sink is set; it is not written anywhere.
    private static void log(int level, String token, String string) {
        // A null string passed with logging enabled throws NullPointerException at startsWith.
        if (enabled && ((ShellLog.levelMask & level) == level) && ShellLog.sink == null) {
            String buildString = "[libsuperuser][" + token + "]";
            // A space is added only when the message does not already start with a bracket or
            // space, so "[x]" joins directly.
            if (!string.startsWith("[") && !string.startsWith(" "))
                buildString += " ";
            buildString += string;
        }
    }

    /**
     * <p>
     * Log a message at level 1 with the "G" tag.
     * </p>
     * 
     * @param string the message
     */
    public static void debug(String string) {
        ShellLog.log(1, "G", string);
    }

    /**
     * <p>
     * Log a message at level 2 with the "C" tag.
     * </p>
     * 
     * @param string the message
     */
    public static void info(String string) {
        ShellLog.log(2, "C", string);
    }

    /**
     * <p>
     * Log a message at level 4 with the "O" tag.
     * </p>
     * 
     * @param string the message
     */
    public static void error(String string) {
        ShellLog.log(4, "O", string);
    }

    /**
     * <p>
     * Check if {@link ShellLog} is enabled and ready.
     * </p>
     * 
     * @return true if enabled
     */
    public static boolean isEnabled() {
        // Both flags must hold; ready starts true, so this currently follows enabled alone.
        return enabled && ready;
    }

    /**
     * <p>
     * Check if this call is happening on the main Android thread.
     * </p>
     * 
     * @return true if it's the main thread
     */
    public static boolean isMainThread() {
        // Threads without a Looper return null from myLooper and count as not the main thread.
        return (android.os.Looper.myLooper() != null) && (android.os.Looper.myLooper() == android.os.Looper.getMainLooper());
    }
}
