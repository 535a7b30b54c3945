/*
 * Links the locate screen with a LocationSource and the city controller. startLocate sets the
 * state to LOCATING and asks the source for a location. The source answers through onLocated or
 * onLocateFailed, which post success or failure tasks to the UI thread with runOnUiThread. view,
 * activity and state are package-visible so those tasks can read and update them. detach clears
 * view and activity, so callbacks that arrive later do nothing.
 */
package com.evtaro.desktoppet.business.location;

import android.app.Activity;
import android.view.View;

import com.anquao.wedoyr.R;
import com.evtaro.desktoppet.weather.CityControllers;
import com.evtaro.desktoppet.weather.CityInfo;

public final class LocatePresenterImpl
  implements LocationSource.LocationListener, LocatePresenter
{
  private CityInfo location;
  private LocationSource source;
  LocateView view;
  Activity activity;
  /**
   * Starts at 0, which matches no LocateState constant, until startLocate sets LOCATING.
   */
  int state;

  @Override
  public final CityInfo getLocation()
  {
    return this.location;
  }

  @Override
  public final boolean isLocating() {
    // True for 0, LOCATING, FAILED and PERMISSION_DENIED; false only after a location has been
    // found.
    return this.state != LocatePresenterImpl.LocateState.LOCATED;
  }

  public LocatePresenterImpl(LocateView locateView, Activity activity)
  {
    this.view = locateView;
    this.activity = activity;
    this.source = new LocationSourceImpl(activity);
  }

  @Override
  public final void startLocate() {
    this.view.showResult(this.activity.getResources().getString(R.string.locate_ongoing));
    this.state = LocatePresenterImpl.LocateState.LOCATING;
    if (this.source != null)
      this.source.requestLocation(this);
  }

  @Override
  public final void search(String s) {
    // An empty query sends null rather than a search, so the view shows its initial layout instead
    // of "no results".
    if (s.equals(""))
      this.view.showSearchResults(null);
    else {
    	
    	LocateView view = this.view;
        new CityControllers();
        view.showSearchResults(CityControllers.getCityController(this.activity).searchCities(s));
    }
  }

  @Override
  public final void detach() {
    this.view = null;
    this.activity = null;
  }

  @Override
  public final void loadHotAreas() {
    // Opening the screen therefore starts locating before the hot areas are shown.
    startLocate();
    LocateView view = this.view;
    new CityControllers();
    view.showHotAreas(CityControllers.getCityController(this.activity).hotCities());
  }

  @Override
  public final void onLocated(CityInfo city)
  {
    // The city is kept even after detach. The state becomes LOCATED only while an activity is
    // still attached, set after the success task is posted.
    this.location = city;
    if (this.activity != null)
    {
      this.activity.runOnUiThread(new LocateSuccessTask(this, city));
      this.state = LocatePresenterImpl.LocateState.LOCATED;
    }
  }

  @Override
  public final void onLocateFailed(String reason)
  {
    if (this.activity != null)
      this.activity.runOnUiThread(new LocateFailureTask(this, reason));
  }

  @Override
  public final void onClick(View view)
  {
  }
  
  /**
   * Plain int constants 1 to 4 used as the presenter's state values.
   */
  public static final class LocateState
  {
    public static final int FAILED;
    public static final int LOCATED;
    public static final int LOCATING;
    public static final int PERMISSION_DENIED;
    private static final int[] values;

    protected LocateState()
    {
    }

    static
    {
      PERMISSION_DENIED = 1;
      LOCATED = 2;
      FAILED = 3;
      LOCATING = 4;
      values = new int[] { PERMISSION_DENIED, LOCATED, FAILED, LOCATING };
    }
  }
}
