/*
 * Lists the name of every TaskRegistry definition, in registry order, for the task name list. Each
 * row view keeps a ViewHolder in its tag. On every getView the row gets a new
 * TableItemClickListener for its current position, so a recycled row still sends the right task.
 * selectedView is the row that listener last highlighted.
 */
package com.evtaro.bowerbirdut.wind.task;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtaro.bowerbirdut.wind.UTActivity;
import com.anquao.wedoyr.R;

import java.util.List;

public final class TaskNameAdapter extends BaseAdapter {

    private List tableNames;
    private LayoutInflater inflater;
    View selectedView;
    UTActivity activity;

    public TaskNameAdapter(final UTActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        TaskRegistry taskRegistry = new TaskRegistry();
        // A fresh registry has the same order as the one TaskButtonListener pairs with adapters,
        // so row n matches taskAdapters entry n.
        this.tableNames = taskRegistry.definitions;
    }

    @Override
    public final int getCount() {
        return tableNames.size();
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
        if (view == null) {
            view = inflater.inflate(R.layout.table_name_item, null);
            ViewHolder holder = new ViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.table_name_text);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.nameText.setText(((TaskRegistry.TaskDefinition)tableNames.get(position)).name);
        view.setOnClickListener(new TableItemClickListener(this, position));
        return view;
    }

    public static final class ViewHolder {
        TextView nameText;
    }

}
