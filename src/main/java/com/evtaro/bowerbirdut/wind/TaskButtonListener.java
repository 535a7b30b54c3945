/*
 * Handles the task button of UTActivity. The first click per activity fills the task name list.
 * Only if the static taskAdapters list is empty does it create one TaskFragment and one
 * TaskAdapter per TaskRegistry definition, linking each pair directly; because those lists are
 * static, a recreated activity reuses them. The pager is then pointed at the shared fragment list
 * and moved to the first task, and tasksLoaded stops later clicks from repeating the setup. Every
 * click shows the instant panel and hides the sample panel.
 */
package com.evtaro.bowerbirdut.wind;

import android.os.Bundle;
import android.view.View;

import com.evtaro.bowerbirdut.wind.task.TaskAdapter;
import com.evtaro.bowerbirdut.wind.task.TaskFragment;
import com.evtaro.bowerbirdut.wind.task.TaskNameAdapter;
import com.evtaro.bowerbirdut.wind.task.TaskRegistry;
import com.evtaro.bowerbirdut.wind.util.FragmentListAdapter;

import java.util.ArrayList;

final class TaskButtonListener implements View.OnClickListener {

    final UTActivity activity;

    TaskButtonListener(final UTActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {

        if (!activity.tasksLoaded) {
            final TaskNameAdapter adapter = new TaskNameAdapter(activity);
            activity.taskNameList.setAdapter(adapter);

            if (UTActivity.taskAdapters == null) {
                UTActivity.taskAdapters = new ArrayList();
                UTActivity.taskFragments = new ArrayList();
            }

            activity.currentTaskIndex = 0;
            if (UTActivity.taskAdapters.size() == 0) {
                // A fresh registry is built only for the count; it has the same eight definitions
                // in the same order as activity.taskRegistry used below.
                final int taskCount = new TaskRegistry().definitions.size();
                TaskFragment fragment;
                Bundle bundle;
                TaskAdapter taskAdapter;
                for (int i = 0; i < taskCount; ++i) {
                    fragment = new TaskFragment();
                    bundle = new Bundle();
                    // Lets a fragment rebuilt without its adapter field fetch the same adapter
                    // through UTActivity.getTaskAdapter.
                    bundle.putInt("serviceIndex", i);
                    fragment.setArguments(bundle);
                    taskAdapter = new TaskAdapter(activity, (TaskRegistry.TaskDefinition) activity.taskRegistry.definitions.get(i));
                    UTActivity.taskAdapters.add(taskAdapter);
                    fragment.taskAdapter = taskAdapter;
                    UTActivity.taskFragments.add(fragment);
                }
            }

            activity.taskPager.setAdapter(new FragmentListAdapter(activity.getSupportFragmentManager(), UTActivity.taskFragments));

            activity.taskPager.setCurrentItem(activity.currentTaskIndex);

            activity.tasksLoaded = true;
        }
        activity.samplePanel.setVisibility(View.INVISIBLE);
        activity.instantPanel.setVisibility(View.VISIBLE);

    }
}
