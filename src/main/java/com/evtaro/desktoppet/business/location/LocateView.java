/*
 * Display calls the presenter makes on the locate screen: result text, toasts, hot-area names and
 * search results.
 */
package com.evtaro.desktoppet.business.location;

import java.util.List;

public abstract interface LocateView
{
  public abstract void showHotAreas(String[] paramArrayOfString);

  public abstract void showResult(String paramString);

  public abstract void showSearchResults(List paramList);

  public abstract void showToast(String paramString);
}
