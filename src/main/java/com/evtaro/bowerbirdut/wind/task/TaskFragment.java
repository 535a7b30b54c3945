/*
 * Page of the task pager that shows one TaskAdapter in a ListView. TaskButtonListener sets
 * taskAdapter directly; a fragment recreated by the system has no adapter, so onCreateView looks
 * one up by its serviceIndex argument in UTActivity's static list. onStop writes the adapter's
 * definition index back into the arguments, so that lookup stays possible.
 */
package com.evtaro.bowerbirdut.wind.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evtaro.bowerbirdut.wind.UTActivity;
import com.anquao.wedoyr.R;

public final class TaskFragment extends Fragment {

    public TaskAdapter taskAdapter;

    private ListView taskList;


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (taskAdapter == null) {
            final int index = this.getArguments().getInt("serviceIndex", -1);
            // -1 means no index was given, and the adapter then stays null.
            if (index != -1) {
                taskAdapter = UTActivity.getTaskAdapter(index);
            }
        }

        if (taskAdapter == null) {
            // Without an adapter the fragment shows no view.
            return null;
        }
        else {
            View taskFragmentView = inflater.inflate(R.layout.task_fragment, container, false);
            taskList = (ListView) taskFragmentView.findViewById(R.id.task_list);
            taskList.setAdapter(taskAdapter);
            return taskFragmentView;
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (taskAdapter!= null) {
            // The definition index equals its registry position, which is also its key into
            // taskAdapters.
            outState.putInt("serviceIndex", taskAdapter.taskDefinition.index);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (taskAdapter != null) {
            this.getArguments().putInt("serviceIndex", taskAdapter.taskDefinition.index);
        }
    }


    @Override
    public final void onResume() {
        super.onResume();
    }
}
