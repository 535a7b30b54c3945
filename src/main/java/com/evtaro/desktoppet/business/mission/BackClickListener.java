/*
 * Closes the activity hosting the given mission fragment when its back image is tapped, by calling
 * finish on it.
 */
package com.evtaro.desktoppet.business.mission;

import android.view.View;

final class BackClickListener implements View.OnClickListener
{
  BackClickListener(DailyMissionView view)
  {
    this.view = view;
  }

  final DailyMissionView view;

  @Override
  public final void onClick(View paramView)
  {
    view.getActivity().finish();
  }
}
