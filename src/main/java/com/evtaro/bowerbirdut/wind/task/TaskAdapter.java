/*
 * Renders one task's result rows as a table with a header row. tasks holds the ContentValues set
 * by UTActivity.onData; getCount adds one for the header and reports no rows while tasks is null.
 * Only when no view is recycled does getView build a new table row, with one fixed-width TextView
 * per definition column, and keep those TextViews as the view's tag. Position 0 then gets the
 * column names, and any other position gets each column's value from tasks at position minus one.
 */
package com.evtaro.bowerbirdut.wind.task;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class TaskAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until the first result arrives; onData replaces the whole list rather than appending to
     * it.
     */
    public List tasks;

    TaskRegistry.TaskDefinition taskDefinition;

    private static String TAG = "TaskAdapter";

    public TaskAdapter(final Context context, TaskRegistry.TaskDefinition taskDefinition) {
        this.context = context;
        this.taskDefinition = taskDefinition;
    }

    @Override
    public final int getCount() {
        if (tasks != null) {
            // For MEMORY with two results this returns 3: the header at 0 and the results at 1 and
            // 2.
            return tasks.size() + 1; //增加一行title
        }
        else {
            return 0;
        }
    }

    @Override
    public final Object getItem(final int position) {
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        return 0;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        List textViews;

        if (convertView == null) {
            LinearLayout linearLayout = new LinearLayout(context);
            view = linearLayout;
            linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.MATCH_PARENT));

            TableLayout tableLayout = new TableLayout(context);
            linearLayout.addView(tableLayout, new LinearLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

            TableRow rowColumns = new TableRow(context);
            final int columnCount = taskDefinition.columns.size();
            textViews = new ArrayList();
            TextView textView;
            for (int i = 0; i < columnCount; ++i) {
                textView = new TextView(context);
                textView.setId(i);
                // Width is in pixels; each cell is followed by a 1 pixel gray separator, so
                // MEMORY's two columns span 602 pixels.
                textView.setWidth(300);
                textViews.add(textView);
                rowColumns.addView(textView);

                View separator = new View(context);
                separator.setLayoutParams(new TableRow.LayoutParams(1, TableRow.LayoutParams.WRAP_CONTENT));
                separator.setBackgroundColor(Color.GRAY);
                rowColumns.addView(separator);
            }
            tableLayout.addView(rowColumns, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            // Recycled views come from this same adapter and definition, so the tag's TextView
            // count always matches the column count.
            view.setTag(textViews);
        }

        textViews = (List) view.getTag();
        if (position == 0) { //设置title
            // Header cells show the column names in definition order.
            for (int i = 0; i < taskDefinition.columns.size(); ++i) {
                ((TextView)textViews.get(i)).setText((String)taskDefinition.columns.get(i));
            }
        }
        else {
            final ContentValues task = (ContentValues) tasks.get(position - 1);
            // getAsString gives null for a key the result lacks, and that cell is then shown
            // empty.
            for (int i = 0; i < taskDefinition.columns.size(); ++i) {
                ((TextView)textViews.get(i)).setText(task.getAsString((String) taskDefinition.columns.get(i)));
            }
        }

        return view;
    }

}
