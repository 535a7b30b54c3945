/*
 * Lists storage entries for InternalStorageView. The row count comes from the view's items list,
 * and each row is built by inflating item_storage and filling its type and size labels from the
 * StorageItem at that position. getItem returns null and getItemId returns 0, so callers work by
 * position alone.
 */
package com.evtaro.desktoppet.business.DataPresentation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.anquao.wedoyr.R;

final class InternalStorageAdapter extends BaseAdapter {
	final InternalStorageView storageView;
	InternalStorageAdapter(InternalStorageView storageView) {
		this.storageView = storageView;
	}
    @Override
    public final int getCount() {
        return this.storageView.items.size();
    }

    @Override
    public final Object getItem(final int paramInt) {
        return null;
    }

    @Override
    public final long getItemId(final int paramInt) {
        return 0;
    }

    @Override
    public final View getView(final int position, final View paramView, final ViewGroup paramViewGroup) {
    	View itemView = LayoutInflater.from(this.storageView.getActivity()).inflate(R.layout.item_storage, null);
    	// Every element of items must be a StorageItem, or this cast throws ClassCastException.
    	InternalStorageView.StorageItem item = (InternalStorageView.StorageItem) this.storageView.items.get(position);
    	TextView ctlType = (TextView) itemView.findViewById(R.id.txt_storage_type);
    	TextView ctlSize = (TextView) itemView.findViewById(R.id.txt_storage_size);
    	ctlType.setText(item.type);
    	ctlSize.setText(item.sizeText);
    	return itemView;
    }
}
