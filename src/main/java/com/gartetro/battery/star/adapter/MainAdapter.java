/*
 * Backs a grid of home-page items. The adapter holds the list of MainItem and inflates each cell
 * view once, then recycles it. The icon and name views are cached in a tag, so a rebind only sets
 * the icon resource and the text. The list can be swapped or read through its accessors and is
 * never copied.
 */
package com.gartetro.battery.star.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.MainItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of the home page: each cell shows the item's icon above its name. Padding cells
 * (icon 0, empty name) come out blank.
 */
public class MainAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is 0 and the grid shows nothing until setMainItems is called.
	 */
	private List<MainItem> mainItems = new ArrayList<MainItem>();

	public MainAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public List<MainItem> getMainItems() {
		return mainItems;
	}

	/**
	 * Keeps the given list itself, so getCount and getView see later changes to it the next time
	 * the grid asks for them.
	 */
	public void setMainItems(List<MainItem> mainItems) {
		this.mainItems = mainItems;
	}

	private static class ViewHolder {
		ImageView itemIcon;
		TextView itemName;
	}

	@Override
	public int getCount() {
		return mainItems.size();
	}

	@Override
	public MainItem getItem(int position) {
		return mainItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.main_grid_item, null);
			holder.itemIcon = (ImageView) rowView.findViewById(R.id.main_item_icon);
			holder.itemName = (TextView) rowView.findViewById(R.id.main_item_name);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		MainItem mainItem = mainItems.get(position);
		// Resource 0 clears the image, so a recycled cell used for padding shows no icon.
		holder.itemIcon.setImageResource(mainItem.getIcon());
		holder.itemName.setText(mainItem.getItemName());
		return rowView;
	}

}
