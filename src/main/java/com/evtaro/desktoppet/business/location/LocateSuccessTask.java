package com.evtaro.desktoppet.business.location;

import com.evtaro.desktoppet.weather.CityInfo;

/**
 * Runs on the UI thread. It does nothing if the presenter has been detached by then.
 */
final class LocateSuccessTask
  implements Runnable
{
  final LocatePresenterImpl presenter;
  final CityInfo location;

  LocateSuccessTask(LocatePresenterImpl locatePresenterImpl, CityInfo cityInfo)
  {
    this.presenter = locatePresenterImpl;
    this.location = cityInfo;
  }

  @Override
  public final void run()
  {
    if (this.presenter.view != null) {
      this.presenter.view.showResult("定位至：" + this.location.county);
    }
  }
}
