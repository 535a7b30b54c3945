/*
 * Shared flag that a weather listener sets on each update. The single instance starts with dirty
 * false; other code can read dirty and clear it.
 */
package com.evtaro.desktoppet.business.setting2;

import com.evtaro.desktoppet.weather.WeatherManager;

public final class ActionSetDirtyFlag
    implements WeatherManager.WeatherListener
{

    public boolean dirty;
    private static ActionSetDirtyFlag instance = new ActionSetDirtyFlag();

    ActionSetDirtyFlag()
    {
        dirty = false;
        dirty = false;
    }

    public static ActionSetDirtyFlag getInstance()
    {
        return instance;
    }

    @Override
    public final void onUpdate()
    {
        // Only sets the flag; nothing here resets it.
        dirty = true;
    }

}
