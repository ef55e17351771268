/*
 * Feeds a ListView of Bluetooth devices and reuses row views through a ViewHolder stored in each
 * row's tag. Each row shows the device's name, or its address when the name is empty.
 */
package com.gartetro.battery.star.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.BlueToothBean;

import java.util.ArrayList;
import java.util.List;

public class BlueToothListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private List<BlueToothBean> blueToothBeans = new ArrayList<>();
	private Context mContext;
	
	
	/**
	 * Keeps the passed list by reference, so later changes to that list show after
	 * notifyDataSetChanged. A null list makes getCount throw.
	 */
	public BlueToothListAdapter(Context context,List<BlueToothBean> blueToothBeans){
		this.blueToothBeans = blueToothBeans;
		mContext = context;
		mInflater = (LayoutInflater) mContext
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public List<BlueToothBean> getBlueToothBeans() {
		return blueToothBeans;
	}
	public void setBlueToothBeans(List<BlueToothBean> blueToothBeans) {
		this.blueToothBeans = blueToothBeans;
	}
	
	private static class ViewHolder {
		TextView blueToothName;
		TextView blueToothAddress;
	}
	
	@Override
	public int getCount() {
		return blueToothBeans.size();
	}

	@Override
	public BlueToothBean getItem(int position) {
		return blueToothBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// Only a fresh row is inflated and looked up. A recycled convertView already carries its
		// holder in the tag, which avoids repeating findViewById.
		if (rowView == null) {
			holder  = new ViewHolder();
			rowView = mInflater.inflate(R.layout.blue_tooth_list_item, null);
			holder.blueToothName = (TextView) rowView.findViewById(R.id.blue_tooth_name_txt);
			holder.blueToothAddress = (TextView) rowView.findViewById(R.id.blue_tooth_address_txt);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		// TextUtils.isEmpty treats null and "" alike, so a device with either kind of name shows
		// its address in the name field instead.
		if(TextUtils.isEmpty(blueToothBeans.get(position).getBlueToothName())){
			holder.blueToothName.setText(blueToothBeans.get(position).getBlueToothAddress());
		}else {
			holder.blueToothName.setText(blueToothBeans.get(position).getBlueToothName());
		}
		
		return rowView;
	}

}
