/*
 * Handles the sample button of UTActivity. On the first click it fills the table name list,
 * fetches the table schemas and builds one TableFragment per table for the sample pager. It then
 * sets samplesLoaded, so later clicks skip all of that. Every click shows the sample panel and
 * hides the instant panel.
 */
package com.evtaro.bowerbirdut.wind;

import android.os.Bundle;
import android.view.View;

import com.evtaro.bowerbirdut.wind.database.TableFragment;
import com.evtaro.bowerbirdut.wind.database.TableNameAdapter;
import com.evtaro.bowerbirdut.wind.database.TableSchemas;
import com.evtaro.bowerbirdut.wind.util.FragmentListAdapter;

import java.util.ArrayList;

final class SampleButtonListener implements View.OnClickListener {

    final UTActivity activity;

    SampleButtonListener(final UTActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {


            // samplesLoaded is reset in UTActivity.onCreate, so a recreated activity builds its
            // fragments afresh.
            if (!activity.samplesLoaded) {
                final TableNameAdapter adapter = new TableNameAdapter(activity, activity);
                activity.tableNameList.setAdapter(adapter);

                activity.databaseManager = TableSchemas.getInstance();
                activity.sampleFragments = new ArrayList();

                final int tableCount = activity.databaseManager.tables.size();
                TableFragment fragment;
                Bundle bundle;
                for (int i = 0; i < tableCount; ++i) {
                    fragment = new TableFragment();
                    bundle = new Bundle();
                    // The argument is the loop index, which is the table's position in tables.
                    bundle.putInt("tableID", i);
                    fragment.setArguments(bundle);
                    activity.sampleFragments.add(fragment);
                }
                activity.samplePager.setAdapter(new FragmentListAdapter(activity.getSupportFragmentManager(), activity.sampleFragments));
                // Skipped when there are no tables; the pager then has no pages.
                if (tableCount > 0)
                    activity.samplePager.setCurrentItem(0);

                activity.samplesLoaded = true;
            }
            activity.samplePanel.setVisibility(View.VISIBLE);
            activity.instantPanel.setVisibility(View.INVISIBLE);

    }
}
