/*
 * Handles a tap on one task name row. While the activity still has a connection, it writes the
 * type and taskId of the definition at the row's position into the shared service intent and sends
 * it with startService. It records the position as currentTaskIndex, so onData fills the matching
 * adapter, and swaps the name list for a running message. It then marks the tapped row gray and
 * resets the previously selected row to white.
 */
package com.evtaro.bowerbirdut.wind.task;

import android.graphics.Color;
import android.view.View;

import com.evtaro.bowerbirdut.wind.UTActivity;

final class TableItemClickListener implements View.OnClickListener {

    final TaskNameAdapter adapter;
    final int position;

    TableItemClickListener(final TaskNameAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(final View v) {
        final UTActivity activity = adapter.activity;
        final int position = this.position;
        if (activity.taskConnection != null) {
            int msgType;
            int taskID;

            // Position 1, for example, sends type 3 and taskId 2 from the MEMORY definition.
            msgType = ((TaskRegistry.TaskDefinition) new TaskRegistry().definitions.get(position)).type;
            taskID = ((TaskRegistry.TaskDefinition) new TaskRegistry().definitions.get(position)).taskId;

            activity.serviceIntent.putExtra("com.evtaro.bowerbird.msg", msgType);
            activity.serviceIntent.putExtra("com.evtaro.bowerbird.taskid", taskID);
            activity.startService(activity.serviceIntent);
            activity.currentTaskIndex = position;
            activity.taskNameList.setVisibility(View.INVISIBLE);
            activity.currentTaskText.setText("Task: " + ((TaskRegistry.TaskDefinition) new TaskRegistry().definitions.get(position)).name + "正在进行...");
            activity.currentTaskText.setVisibility(View.VISIBLE);
        }

        v.setBackgroundColor(Color.GRAY);
        if(adapter.selectedView != null) {
            adapter.selectedView.setBackgroundColor(Color.WHITE);
        }
        adapter.selectedView = v;
    }
}
