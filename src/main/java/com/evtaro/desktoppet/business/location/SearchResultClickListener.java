/*
 * Handles a click on one search-result row. It marks the location as set, saves the row's CityInfo
 * through the city controller, sends a report, shows a confirmation toast and closes the activity.
 */
package com.evtaro.desktoppet.business.location;

import android.view.View;

import com.evtaro.desktoppet.business.setting.FloatSettings;
import com.evtaro.desktoppet.util.ReportManager;
import com.evtaro.desktoppet.weather.CityControllers;
import com.evtaro.desktoppet.weather.CityInfo;

final class SearchResultClickListener
  implements View.OnClickListener
{
  final LocateActivity.SearchResultAdapter adapter;
  /**
   * The position captured when the row was bound. It indexes the adapter's items list at click
   * time, so that list must still be the one the row was drawn from.
   */
  final int position;

  SearchResultClickListener(LocateActivity.SearchResultAdapter paramSearchResultAdapter, int paramInt)
  {
    this.adapter = paramSearchResultAdapter;
    this.position = paramInt;
  }

  @Override
  public final void onClick(View paramView)
  {
    FloatSettings.instance.markLocated();

    new CityControllers();
    // The second setCity argument is 1 here and 0 for the located city.
    CityControllers.getCityController(this.adapter.activity).setCity((CityInfo)this.adapter.items.get(this.position), 1);
    CityInfo localCityInfo = (CityInfo)this.adapter.items.get(this.position);
    ReportManager.getInstance().report(1202, 2, "2", localCityInfo.county, "1", "1");
    this.adapter.activity.showToast("设置成功：" + ((CityInfo)this.adapter.items.get(this.position)).county);
    this.adapter.activity.finish();
  }
}
