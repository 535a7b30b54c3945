/*
 * Builds one row view per role for role selection. getCount reports the list size. getView
 * inflates role_item, binds the image and name, and marks the role stored under "personality" as
 * selected.
 */
package com.evtaro.desktoppet.business.Bay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtaro.desktoppet.config.AccountManager;
import com.evtaro.desktoppet.config.Role;
import com.anquao.wedoyr.R;

import java.util.List;

/**
 * 选择角色的数据适配器
 */
public final class RoleAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List roleList;

	public RoleAdapter(Context context, List roleList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.roleList = roleList;
	}

	public final int getCount() {
		return roleList.size();
	}

	public final View getView(int position, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// Every call inflates a fresh row with its own holder; there is no recycled view to reuse.
		holder = new ViewHolder();
		view = inflater.inflate(R.layout.role_item, parent, false);
		holder.roleImage = (ImageView)view.findViewById(R.id.role_img);
		holder.selectedImage = (ImageView)view.findViewById(R.id.role_selected);
		holder.nameText = (TextView)view.findViewById(R.id.role_name);
		view.setTag(holder);
		// The list is untyped and each element is cast to Role, so any other element type throws
		// ClassCastException.
		Role role = (Role)roleList.get(position);
		holder.roleImage.setImageResource(role.imageRes);
		// The saved personality defaults to 0 when none is stored, so role 0 shows as selected on
		// a fresh account.
		if (role.id == AccountManager.getInstance().getInt("personality", 0)) {
			holder.selectedImage.setVisibility(View.VISIBLE);
		} else {
			holder.selectedImage.setVisibility(View.GONE);
		}
		holder.nameText.setText(role.name);
		// Negative ids are drawn in gray1 text, while other roles keep the layout's default color.
		if (role.id < 0) {
			holder.nameText.setTextColor(context.getResources().getColor(R.color.gray1));
		}
		return view;
	}

	private final class ViewHolder {
		ImageView roleImage;
		ImageView selectedImage;
		TextView nameText;
	}
}
