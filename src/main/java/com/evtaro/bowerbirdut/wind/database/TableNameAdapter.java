/*
 * Feeds the table-name list with one row per table definition; each row shows the definition's
 * name and carries a RowClickListener for its position. The selection lives here in selectedView,
 * which all listeners share, so only the last clicked row stays highlighted. The first constructor
 * sets only activity and the second only callback, and RowClickListener checks which one is set to
 * route a click.
 */
package com.evtaro.bowerbirdut.wind.database;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtaro.bowerbirdut.wind.util.PageSelectListener;
import com.anquao.wedoyr.R;

public final class TableNameAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private TableSchemas schemas;
    View selectedView;
    PageSelectListener callback;
    ShowTablesActivity activity;

    public TableNameAdapter(ShowTablesActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.schemas = TableSchemas.getInstance();
    }

    public TableNameAdapter(Activity activity, PageSelectListener callback) {
        this.inflater = LayoutInflater.from(activity);
        this.callback = callback;
        this.schemas = TableSchemas.getInstance();
    }

    @Override
	public final int getCount() {
        return this.schemas.tables.size();
    }

    /**
     * getItem and getItemId return fixed values, so rows are tied to tables only through their
     * position.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
        TableNameAdapter.ViewHolder holder;
        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.table_name_item, (ViewGroup)null, false);
            holder = new TableNameAdapter.ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.table_name_text);
            convertView.setTag(holder);
        } else {
            holder = (TableNameAdapter.ViewHolder)convertView.getTag();
        }

        holder.nameView.setText(((TableSchemas.TableDefinition)this.schemas.tables.get(position)).name);
        // Each bind sets a new listener, so a recycled row reports its current position, not the
        // one it was first built for.
        convertView.setOnClickListener(new RowClickListener(this, position, convertView));
        return convertView;
    }

    public static final class ViewHolder {
        TextView nameView;
    }
}
