/*
 * Renders cursor rows as a grid of fixed-width text cells, one per column of a table definition,
 * topped by a header row. getCount adds one for the header, and getView shifts every later
 * position down by one before CursorAdapter calls newView and bindView. newView gives each cell a
 * view id equal to its column index; bindView uses those ids to find the cells, caches them in the
 * view's tag and fills each from the cursor column of the same name.
 */
package com.evtaro.bowerbirdut.wind.database;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TableRowAdapter extends CursorAdapter {
    private List columns;
    private Context context;
    private String tableName;
    private SimpleDateFormat dateFormat;

    public TableRowAdapter(Context context, TableSchemas.TableDefinition definition) {
        super(context, (Cursor)null);
        this.context = context;
        this.tableName = definition.name;
        this.columns = definition.columns;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    // Position 0 is a header row with the column names; cursor rows follow.
    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        View result;
        if(position == 0) {
            LinearLayout container;
            (container = new LinearLayout(this.context)).setLayoutParams(new AbsListView.LayoutParams(-1, -1));
            TableLayout table = new TableLayout(this.context);
            container.addView(table, new android.widget.LinearLayout.LayoutParams(-1, -2));
            TableRow row = new TableRow(this.context);
            int columnCount = this.columns.size();

            for(int index = 0; index < columnCount; ++index) {
                TextView header = new TextView(this.context);
                // convertView is ignored for this position, so the header is built new each time
                // it is shown.
                header.setId(index);
                header.setGravity(4);
                header.setText((CharSequence)this.columns.get(index));
                header.setWidth(300);
                row.addView(header);
                View divider = new View(this.context);
                divider.setLayoutParams(new TableRow.LayoutParams(1, -2));
                divider.setBackgroundColor(-7829368);
                row.addView(divider);
            }

            table.addView(row, new android.widget.TableLayout.LayoutParams(-1, -2));
            result = container;
        } else {
            // Position 1 maps to cursor row 0 and position 5 to row 4, so the cursor keeps its own
            // indexing.
            result = super.getView(position - 1, convertView, parent);
        }

        return result;
    }

    @Override
	public final int getCount() {
        // With no cursor the base count is 0, so the list still shows the header alone.
        return super.getCount() + 1;
    }

    @Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        LinearLayout container;
        (container = new LinearLayout(context)).setLayoutParams(new AbsListView.LayoutParams(-2, -1));
        TableLayout table = new TableLayout(context);
        container.addView(table, new android.widget.LinearLayout.LayoutParams(-2, -2));
        TableRow row = new TableRow(context);
        int columnCount = this.columns.size();

        for(int index = 0; index < columnCount; ++index) {
            TextView cell = new TextView(context);
            // The id equals the column index so that bindView can find this cell with
            // findViewById(index).
            cell.setId(index);
            cell.setWidth(300);
            row.addView(cell);
            View divider = new View(context);
            divider.setLayoutParams(new TableRow.LayoutParams(1, -2));
            divider.setBackgroundColor(-7829368);
            row.addView(divider);
        }

        table.addView(row, new android.widget.TableLayout.LayoutParams(-2, -2));
        return container;
    }

    @Override
	public final void bindView(View view, Context context, Cursor cursor) {
        int columnCount = this.columns.size();
        List cells;
        // The tag is filled once per view, and later binds of a recycled view read the cached
        // cells instead of searching again.
        if((cells = (List)view.getTag()) == null) {
            cells = new ArrayList();

            for(int index = 0; index < columnCount; ++index) {
                cells.add((TextView)view.findViewById(index));
            }

            view.setTag(cells);
        }

        for(int index = 0; index < columnCount; ++index) {
            String value = cursor.getString(cursor.getColumnIndex((String)this.columns.get(index)));
            if(((String)this.columns.get(index)).equals("SampleTime") || ((String)this.columns.get(index)).equals("lastExectime")) {
                // Time columns hold epoch milliseconds as text, so "0" formats as the epoch
                // instant; a null or non-numeric value makes Long.valueOf throw
                // NumberFormatException.
                value = this.dateFormat.format(new Date(Long.valueOf(value).longValue()));
            }

            if(((String)this.columns.get(index)).equals("taskid")) {
                // taskid is read as an int and shown as a TABLE_NAMES label, so taskid 3 shows
                // "SD_CARD"; ids outside 1 to 9 throw ArrayIndexOutOfBoundsException.
                value = TableSchemas.getTableName(cursor.getInt(cursor.getColumnIndex((String)this.columns.get(index))));
            }

            ((TextView)cells.get(index)).setText(value);
        }

    }
}
