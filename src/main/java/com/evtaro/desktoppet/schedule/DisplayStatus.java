package com.evtaro.desktoppet.schedule;

import android.os.Build;

import com.evtaro.desktoppet.business.Bay.BayRecord;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * display status
 */
public final class DisplayStatus {
    /**
     * Status name.
     */
    String status;

    /**
     * Priority
     */
    int priority;

    /**
     * Availability period. 0 to Integer.MAX_VALUE means unrestricted.
     */
    long startTime=0, endTime=0;

    /**
     * duration
     */
    ArrayList<Long> durations;
    private String durationText;

    /**
     * Status display limit times. 0 means unrestricted.
     */
    int limit;

    /**
     * Status displayed times.
     */
    AtomicInteger displayCount = new AtomicInteger(0);

    /**
     * Status displayed time.
     */
    long lastShownTime = 0;

    /**
     * Status enabled
     */
    boolean enabled = false;

    /**
     * Bay name
     */
    String bayName;

    /**
     * Model
     */
    String model;

    /**
     * Callback
     */
    ShowCallback callback;

    /**
     *is in queue
     */
    private boolean inQueue = false;

    /**
     * allowed levels, comma separated or "all"
     */
    String levels;

    /**
     * tag
     */
    String tag;

    /**
     * count
     */
    int count;

    /**
     * models, or "all"
     */
    String models;

    /**
     * level array
     */
    private String[] levelArray;

    /**
     * Show status
     */
    public final void show(BayRecord bayRecord) {

        // With no callback nothing counts as shown, so the limit and last shown time stay
        // unchanged.
        if (null != this.callback) {
            // Counting happens before the callback, so a show is counted even if onShow throws.
            this.displayCount.incrementAndGet();
            this.lastShownTime = System.currentTimeMillis();

            ShowCallback.ShowRequest showObject = new ShowCallback.ShowRequest();
            showObject.request = bayRecord;
            this.callback.onShow(showObject);
        }
    }

    /**
     * Judge can show or not
     * @param levelPercent current level
     * @param notifyContext notify context
     *  @return true means can
     */
    public final boolean canShow(int levelPercent, ArrayList notifyContext) {
        // Level is checked first and the condition parser runs last, only when level and model
        // both match. models and levels must be non-null or this throws.
        boolean showAble =this.matchesLevel(levelPercent)
                      &&(models.contains(Build.MODEL) || models.equalsIgnoreCase("all"))
                      && ConditionParser.getInstance().parse(levelPercent, bayName, notifyContext);
        return showAble;
    }

    public final boolean isUnrestricted() {
        // Only the exact pair 0 and Integer.MAX_VALUE counts; the default 0 and 0 does not.
        return 0 == this.startTime && Integer.MAX_VALUE == this.endTime;
    }

    public final DisplayStatus setDurations(String durationText) {
        this.durationText = durationText;
        // The text is parsed right away, so malformed duration text fails here rather than when
        // shown.
        this.durations = DurationParser.parseDurations(this.durationText);
        return this;
    }

    /**
     *check is within limit
     *
     * @return true if no limit or the limit is not reached
     */
    final boolean isWithinLimit() {
        new StringBuilder("checkLimit: status is ").append(status).append(", displayCount=").append(displayCount.get()).append(", limit=").append(limit);
        // A limit of 0 means no limit; otherwise it allows exactly limit shows.
        return 0 == this.limit || this.displayCount.get() < this.limit;
    }

    /**
     *is in queue
     *
     * @return is in queue
     */
    public final boolean isInQueue() {

        new StringBuilder("Status::isInQueue: ").append(status).append("Called bay StatusManager inQueue is ").append(inQueue);
        return this.inQueue;
    }

    public final void setInQueue(boolean inQueueIn) {
        synchronized (this) {
            this.inQueue = inQueueIn;
        }
    }

    /**
     * Status available in level
     * @return false means unavailable
     */
    public final boolean matchesLevel(int level) {
        String levelStr = Integer.toString(level);
        if (this.levels.equals("all")) {
            return true;
        } else {
            // The split is cached on first use, so changing levels afterwards has no effect on
            // matching.
            if (null == this.levelArray) {
                this.levelArray = this.levels.split(",");
            }
            boolean containsLevel=false;
            for (String levelValue : levelArray) {
                // Matching is exact text, so entries with spaces such as " 3" never match.
                if (levelValue.equals(levelStr)) {
                    containsLevel = true;
                    break;
                }
            }
            return containsLevel;
        }
    }
}
