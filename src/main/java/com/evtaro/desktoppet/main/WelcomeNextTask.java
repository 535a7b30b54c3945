/*
 * Fallback that opens the scene five seconds after startTasks, whether or not the tasks have
 * finished.
 */
package com.evtaro.desktoppet.main;

/*package*/ final class WelcomeNextTask implements Runnable {

  final WelcomeDelayTask parent;

  WelcomeNextTask(WelcomeDelayTask parent) {
    this.parent = parent;
  }

  @Override
  public final void run() {
    parent.activity.openSceneActivity();
  }

}
