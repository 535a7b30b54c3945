/*
 * Callback a task uses to report each progress step and its finish, each carried in a Bundle and
 * answered with a status string.
 */
package com.evtaro.bowerbird.task;

import android.os.Bundle;

public interface TaskCallback {
  public String onFinish(Bundle bundle);
  public String onProgress(Bundle bundle);
}
