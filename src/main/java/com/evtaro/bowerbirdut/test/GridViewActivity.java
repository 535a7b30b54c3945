/*
 * Shows the rows of the first table schema in a list, filled by a background query on a content
 * provider. onCreate builds the adapter for that schema and then starts loader 0, which makes the
 * framework call onCreateLoader for a CursorLoader. Each finished query reaches the adapter
 * through onLoadFinished, and onLoaderReset detaches it.
 */
package com.evtaro.bowerbirdut.test;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.evtaro.bowerbirdut.wind.database.TableRowAdapter;
import com.evtaro.bowerbirdut.wind.database.TableSchemas;
import com.anquao.wedoyr.R;

public class GridViewActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
    private ListView listView;
    private TableRowAdapter adapter;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks type delivers an Object, so the CursorLoader's result is cast
        // back to a Cursor here.
        Cursor cursor = (Cursor) data;
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // After a reset the loader's cursor is no longer valid, so the adapter is given none.
        adapter.swapCursor(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_view);
        listView = (ListView) findViewById(R.id.table_name_list);
        findViewById(R.id.tablePager).setVisibility(View.GONE); // no pages here: the rows take the width
        // The adapter must exist before initLoader runs, because the loader callbacks use it.
        adapter = new TableRowAdapter(this, (TableSchemas.TableDefinition) TableSchemas.getInstance().tables.get(0));
        getLoaderManager().initLoader(0, null, this); //将初始化当前activity的initLoadManager()，并自动调用对应的onCreateLoader()（为此activity创建loader）
        listView.setAdapter(adapter);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The rows of the first table schema (BatteryTask), which the adapter was built for.
        Uri uri = Uri.parse("content://com.evtaro.bowerbird.provider/BatteryTask");
        return new CursorLoader(this, uri, null, null, null, null);//相当于创建cursor的更高版本
    }
}
