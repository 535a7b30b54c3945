package com.evtaro.desktoppet.business.Bay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal list of the roles: one item view per RoleAdapter position, and a tap reports the
 * position to the OnSelectListener.
 */
public final class RoleScrollView extends HorizontalScrollView {

	public interface OnSelectListener {
		void onSelect(int position);
	}

	private LinearLayout container;
	private OnSelectListener listener;

	public RoleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	public final void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the items with the adapter's views.
	 */
	public final void setAdapter(RoleAdapter adapter) {
		container.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, container);
			item.setOnClickListener(new ItemClickListener(i));
			container.addView(item);
		}
	}

	private final class ItemClickListener implements View.OnClickListener {
		private final int position;

		ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public final void onClick(View view) {
			listener.onSelect(position);
		}
	}
}
