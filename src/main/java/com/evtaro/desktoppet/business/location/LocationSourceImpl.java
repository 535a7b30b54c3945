/*
 * Adapts LocationHelper's callbacks to LocationSource. requestLocation stores the listener and
 * starts a lookup, and the helper's cities-found and error callbacks are passed on to that
 * listener.
 */
package com.evtaro.desktoppet.business.location;

import android.content.Context;

import com.evtaro.desktoppet.weather.CityInfo;
import com.evtaro.desktoppet.weather.LocationCallback;
import com.evtaro.desktoppet.weather.LocationHelper;

import java.util.List;

public final class LocationSourceImpl
  implements LocationSource, LocationCallback
{
  private Context context;
  private LocationSource.LocationListener listener;

  public LocationSourceImpl(Context context)
  {
    this.context = context;
  }

  @Override
  public final void requestLocation(LocationSource.LocationListener locationListener)
  {
    // A new request replaces the stored listener, so only the latest caller gets the result.
    this.listener = locationListener;
    LocationHelper.locate(this);
  }

  @Override
  public final void onCitiesFound(List result)
  {
    // Only the first city in the result list is passed on.
    if (this.listener != null)
      this.listener.onLocated((CityInfo)result.get(0));
  }

  @Override
  public final void onLocationError(String error)
  {
    if (this.listener != null)
      this.listener.onLocateFailed(error);
  }
}
