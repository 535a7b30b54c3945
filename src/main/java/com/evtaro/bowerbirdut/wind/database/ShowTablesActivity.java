/*
 * Builds a screen with a list of table names beside a pager that holds one TableFragment per table
 * definition, each told its table index through the "tableID" argument. Taps on the name list
 * reach the pager through the package-visible pager field, which RowClickListener uses.
 */
package com.evtaro.bowerbirdut.wind.database;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.evtaro.bowerbirdut.wind.util.FragmentListAdapter;
import com.anquao.wedoyr.R;

import java.util.ArrayList;
import java.util.List;

public class ShowTablesActivity extends FragmentActivity {
    private TableSchemas schemas;
    private List fragments;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_view);
        this.schemas = TableSchemas.getInstance();
        ListView nameList = (ListView)this.findViewById(R.id.table_name_list);
        nameList.setAdapter(new TableNameAdapter(this));
        this.fragments = new ArrayList();
        this.pager = (ViewPager)this.findViewById(R.id.tablePager);
        int tableCount = this.schemas.tables.size();

        // Fragment order follows schemas.tables order, so list position, table index and page
        // index are the same number; with ten definitions the pages run from 0 to 9.
        for(int index = 0; index < tableCount; ++index) {
            TableFragment fragment = new TableFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("tableID", index);
            fragment.setArguments(arguments);
            this.fragments.add(fragment);
        }

        this.pager.setAdapter(new FragmentListAdapter(this.getSupportFragmentManager(), this.fragments));
        this.pager.setCurrentItem(0);
    }
}
