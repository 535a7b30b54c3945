/*
 * Lifecycle for long-running tasks: init with a request, later unit to release.
 */
package com.evtaro.bowerbird.task;

public interface TaskMonitor {

	abstract boolean init(BaseTask.TaskRequest taskRequest);

	abstract void unit();
}
