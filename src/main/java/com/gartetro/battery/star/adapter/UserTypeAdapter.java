/*
 * Lists user type names. Rows come from a system-service inflater on first use and are then
 * recycled, with the name view kept in a tag holder. Each bind writes only the name of the
 * UserType at that position.
 */
package com.gartetro.battery.star.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.UserType;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter showing user type names, reusing rows through a tagged ViewHolder.
 */
public class UserTypeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<UserType> userTypes = new ArrayList<UserType>();
	private Context mContext;

	public UserTypeAdapter(Context context, List<UserType> userTypes) {
		// The caller's list is kept as is, not copied; setUserTypes swaps it and getUserTypes
		// returns that same instance.
		this.userTypes = userTypes;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<UserType> getUserTypes() {
		return userTypes;
	}

	public void setUserTypes(List<UserType> userTypes) {
		this.userTypes = userTypes;
	}

	private static class ViewHolder {
		TextView userTypeName;
	}

	@Override
	public int getCount() {
		return userTypes.size();
	}

	@Override
	public UserType getItem(int position) {
		return userTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids equal positions and are not stable when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.more_account_list_item, null);
			holder.userTypeName = (TextView) rowView.findViewById(R.id.more_account_item_tv);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// The list is read on every bind, so a reused row always shows the type now at its
		// position.
		holder.userTypeName.setText(userTypes.get(position).getUserTypeName());
		return rowView;
	}

}
