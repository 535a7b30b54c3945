/*
 * Runs on the UI thread after locating fails. It shows a message and records the failure in the
 * presenter's state, but does nothing once the presenter has been detached.
 */
package com.evtaro.desktoppet.business.location;

import com.anquao.wedoyr.R;

final class LocateFailureTask
  implements Runnable
{
  final LocatePresenterImpl presenter;
  final String message;

  LocateFailureTask(LocatePresenterImpl presenter, String message)
  {
    this.presenter = presenter;
    this.message = message;
  }

  @Override
  public final void run() {
    if (this.presenter.view == null || this.presenter.activity == null) {
      return;
    }
    // The reason is matched exactly. "GPS not open" gives PERMISSION_DENIED with no toast, and any
    // other reason gives a toast and FAILED. In both states isLocating stays true, so the locate
    // button retries.
    if (this.message.equals("GPS not open")) {
      this.presenter.view.showResult(this.presenter.activity.getResources().getString(R.string.no_locate_permission));
      this.presenter.state = LocatePresenterImpl.LocateState.PERMISSION_DENIED;
    }
    else {
      this.presenter.view.showToast("定位失败");
      this.presenter.view.showResult(this.presenter.activity.getResources().getString(R.string.locate_failed));
      this.presenter.state = LocatePresenterImpl.LocateState.FAILED;
    }
  }
}
