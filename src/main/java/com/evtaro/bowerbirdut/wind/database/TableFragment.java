/*
 * Shows one table's rows from a content provider. onCreateView picks the table definition by the
 * "tableID" argument, puts a TableRowAdapter on the list and starts loader 0, whose CursorLoader
 * queries the definition's URI with no projection, selection or sort order. When the cursor
 * arrives, onLoadFinished fills in the row count and the first and last SampleTime, then hands the
 * cursor to the adapter; onLoaderReset takes it back. tableDefinition must be set in onCreateView
 * before any loader callback reads it.
 */
package com.evtaro.bowerbirdut.wind.database;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.anquao.wedoyr.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class TableFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    private ListView listView;
    private TextView startView;
    private TextView stopView;
    private TextView countView;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private CursorAdapter adapter;
    private View statisticView;
    private TableSchemas.TableDefinition tableDefinition;

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor;
        if((cursor = (Cursor)data) != null) {
            // Config tables have no sample times, so the statistics are hidden for them.
            if(!this.tableDefinition.name.equals("GlobalConfig") && !this.tableDefinition.name.equals("TaskConfig")) {
                long startTime = 0L;
                long stopTime = 0L;
                int count;
                // With an empty cursor both times stay 0, so start and stop show the epoch instant
                // in the device time zone.
                if((count = cursor.getCount()) != 0) {
                    // The first and last rows count as start and stop because no sort order is
                    // given, so the provider's default row order decides which samples they are.
                    cursor.moveToFirst();
                    startTime = cursor.getLong(cursor.getColumnIndex("SampleTime"));
                    cursor.moveToLast();
                    stopTime = cursor.getLong(cursor.getColumnIndex("SampleTime"));
                }

                this.countView.setText(String.valueOf(count));
                this.startView.setText(this.dateFormat.format(new Date(startTime)));
                this.stopView.setText(this.dateFormat.format(new Date(stopTime)));
                cursor.moveToFirst();
            } else {
                this.statisticView.setVisibility(8);
            }

            // The cursor reaches the adapter only when the platform level is above 11.
            if(Integer.valueOf(Build.VERSION.SDK_INT).intValue() > 11) {
                this.adapter.swapCursor(cursor);
            }

        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int tableId;
        TableSchemas schemas = TableSchemas.getInstance();
        // The arguments must hold "tableID", as ShowTablesActivity sets it; the index is read
        // against a fresh TableSchemas whose list order matches the activity's.
        tableId = this.getArguments().getInt("tableID");
        boolean attachToRoot = false;
        this.tableDefinition = (TableSchemas.TableDefinition)schemas.tables.get(tableId);
        View root = inflater.inflate(R.layout.table_fragment, container, attachToRoot);
        this.listView = (ListView) root.findViewById(R.id.tableList);
        this.startView = (TextView) root.findViewById(R.id.sample_start_text);
        this.stopView = (TextView) root.findViewById(R.id.sample_stop_text);
        this.countView = (TextView) root.findViewById(R.id.sample_count_text);
        this.statisticView = root.findViewById(R.id.view_statistic);
        this.adapter = new TableRowAdapter(this.getActivity(), this.tableDefinition);
        this.listView.setAdapter(this.adapter);
        // Id 0 is this fragment's only loader; initLoader reuses an existing loader with that id,
        // while onResume restarts it.
        this.getLoaderManager().initLoader(0, null, this);
        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The loader is restarted on every resume, so a page shown again reloads its rows.
        this.getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        String uri = this.tableDefinition.uri;
        return new android.support.v4.content.CursorLoader(this.getActivity(), Uri.parse(uri), null, null, null, null);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        if(Integer.valueOf(Build.VERSION.SDK_INT).intValue() > 11) {
            // Releasing the cursor here stops the adapter from holding one that the loader is
            // about to close.
            this.adapter.swapCursor((Cursor)null);
        }

    }
}
