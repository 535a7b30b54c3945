package com.evtaro.bowerbirdut.wind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.anquao.wedoyr.Host;
import com.anquao.wedoyr.R;
import com.evtaro.bowerbird.database.BowerDatabase;
import com.evtaro.bowerbird.task.BatteryTask;
import com.evtaro.bowerbirdut.test.GridViewActivity;
import com.evtaro.bowerbirdut.wind.database.ShowTablesActivity;
import com.evtaro.bowerbirdut.wind.task.TaskAdapter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ActivityManagerShadow.class)
public class UTActivityTest {

    /** UTActivity binds the service, runs each task of its task panel and shows the rows, and browses every table. */
    @Test
    public void utRunsEachTaskAndBrowsesTheTables() {
        UTActivity ut = Robolectric.buildActivity(UTActivity.class).setup().get();
        View taskButton = ut.findViewById(R.id.task_test_button);
        assertTrue(Host.runUntil(taskButton::isEnabled, Duration.ofSeconds(10)));

        taskButton.performClick();
        for (int i = 0; i < 8; i++) {
            ut.taskNameList.getAdapter().getView(i, null, ut.taskNameList).performClick();
            TaskAdapter result = UTActivity.getTaskAdapter(i);
            assertTrue("task " + i, Host.runUntil(() -> result.getCount() > 1, Duration.ofSeconds(60)));
            assertEquals(i, ut.taskPager.getCurrentItem());
            result.getView(1, null, ut.taskPager);
        }

        BowerDatabase.replace("SDCard", null, sdCard());
        ut.findViewById(R.id.sample_test_button).performClick();
        List<String> shown = browse(ut.tableNameList, ut.samplePager, ut.sampleFragments);
        assertTrue(shown.contains("BATTERY_DAYS")); // TaskConfig's monitor row
        assertTrue(shown.contains("7340032")); // the SDCard row

        ShowTablesActivity tables = Robolectric.buildActivity(ShowTablesActivity.class).setup().get();
        ListView names = tables.findViewById(R.id.table_name_list);
        assertTrue(names.getWidth() > 0 && tables.findViewById(R.id.tablePager).getWidth() > names.getWidth()); // the page shows beside the names
        assertTrue(browse(names, tables.findViewById(R.id.tablePager), null).contains("BATTERY_DAYS"));

        BatteryTask.BatteryRecord sample = new BatteryTask.BatteryRecord();
        sample.technology = "Li-ion";
        ContentValues battery = new ContentValues();
        BatteryTask.fillValues(sample, battery);
        BowerDatabase.replace("BatteryTask", null, battery);
        GridViewActivity grid = Robolectric.buildActivity(GridViewActivity.class).setup().get();
        ListView rows = grid.findViewById(R.id.table_name_list);
        assertEquals(((View) rows.getParent()).getWidth(), rows.getWidth()); // no pager: the rows take the width
        int stored;
        try (Cursor c = BowerDatabase.query("BatteryTask", null)) {
            stored = c.getCount();
        }
        assertTrue(Host.runUntil(() -> rows.getAdapter().getCount() == stored + 1, Duration.ofSeconds(10)));
    }

    /** Closed before the service has connected, the screen unbinds without telling a service it never reached. */
    @Test
    public void closesBeforeTheServiceConnected() {
        Robolectric.buildActivity(UTActivity.class).create().destroy();
    }

    /** Clicks each table name and binds every row of the page it shows; returns the cell texts. */
    private static List<String> browse(ListView names, ViewPager pager, List<?> fragments) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            names.getAdapter().getView(i, null, names).performClick();
            assertEquals(i, pager.getCurrentItem());
            Fragment page = (Fragment) (fragments != null ? fragments.get(i) : pager.getAdapter().instantiateItem(pager, i));
            ListView list = page.getView().findViewById(R.id.tableList);
            TextView count = page.getView().findViewById(R.id.sample_count_text);
            View statistic = page.getView().findViewById(R.id.view_statistic);
            assertTrue(Host.runUntil(() -> count.length() > 0 || statistic.getVisibility() == View.GONE, Duration.ofSeconds(10)));
            ListAdapter adapter = list.getAdapter();
            for (int row = 1; row < adapter.getCount(); row++) {
                collect(adapter.getView(row, null, list), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static ContentValues sdCard() {
        ContentValues card = new ContentValues();
        card.put("sdindex", 0);
        card.put("total", 7340032);
        card.put("avail", 1024);
        card.put("SampleTime", System.currentTimeMillis());
        card.put("DataSource", 1);
        return card;
    }
}
