/*
 * Loads three boolean flags from the private "version_flag_cfg" preferences, each true when never
 * saved. Callers change the public fields and call save to write all three back together.
 */
package com.evtaro.desktoppet.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class VersionFlags {
    public boolean           firstTime;
    public boolean           skinTips;
    public boolean           weatherSkillTips;
    public SharedPreferences prefs;

    private VersionFlags(Context context) {
        prefs = context.getSharedPreferences("version_flag_cfg", 0);
        firstTime = prefs.getBoolean("first_time", true);
        skinTips = prefs.getBoolean("skin_tips", true);
        weatherSkillTips = prefs.getBoolean("weather_skill_tips", true);
    }

    /**
     * Each call builds a new instance that reads the preferences afresh, so a change in one
     * instance is not seen by another until it is saved and reloaded.
     */
    public static VersionFlags create(Context context) {
        return new VersionFlags(context);
    }

    public final void save() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("first_time", this.firstTime);
        editor.putBoolean("skin_tips", this.skinTips);
        editor.putBoolean("weather_skill_tips", this.weatherSkillTips);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        editor.apply();
    }
}
