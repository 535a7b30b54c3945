/*
 * Runs one second after startTasks. It marks the delay elapsed, then opens the scene if task 3 has
 * finished, or else posts WelcomeNextTask to run 4000 ms later.
 */
package com.evtaro.desktoppet.main;

/*package*/ final class WelcomeDelayTask implements Runnable {

  final WelcomeActivity activity;

  WelcomeDelayTask(WelcomeActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.delayElapsed = true;
    if (activity.taskFinished) {
      activity.openSceneActivity();
    } else {
      activity.handler.postDelayed(new WelcomeNextTask(this), 4000);
    }
  }

}
