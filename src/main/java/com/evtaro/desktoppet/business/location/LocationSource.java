/*
 * Asynchronous location lookup: the caller passes a listener, which later receives either the
 * located city or a failure reason string.
 */
package com.evtaro.desktoppet.business.location;

import com.evtaro.desktoppet.weather.CityInfo;

public abstract interface LocationSource
{
  public abstract void requestLocation(LocationSource.LocationListener locationlistener);

  public static abstract interface LocationListener
  {
    public abstract void onLocated(CityInfo city);

    public abstract void onLocateFailed(String reason);
  }
}
