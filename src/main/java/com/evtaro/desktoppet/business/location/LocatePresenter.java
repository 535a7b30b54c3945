/*
 * Contract the locate screen uses to drive its presenter: locating, city search, hot areas, and
 * releasing the screen when it is destroyed.
 */
package com.evtaro.desktoppet.business.location;

import android.view.View;

import com.evtaro.desktoppet.weather.CityInfo;

public abstract interface LocatePresenter extends View.OnClickListener
{
  public abstract void startLocate();

  public abstract CityInfo getLocation();

  public abstract void search(String paramString);

  public abstract void detach();

  public abstract void loadHotAreas();

  public abstract boolean isLocating();
}
