/*
 * Shows the battery counts of a shipment. Each row takes the type and count of one
 * TransportDetailBean from the list passed at construction, and a cached holder avoids repeated
 * view lookups on recycled rows.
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
import com.gartetro.battery.star.bean.TransportDetailBean;

import java.util.List;

/**
 * List adapter of the battery counts of one 星恒物流 shipment, one row per battery_type with its
 * paymentcounts, for example "更换全新电池  3组".
 */
public class TransportCountAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Used as given and not copied, so the caller's changes appear on the next redraw. It must not
	 * be null, since getCount calls size on it.
	 */
	private List<TransportDetailBean> countBeans;

	public TransportCountAdapter(Context context, List<TransportDetailBean> countBeans) {
		this.mContext = context;
		this.countBeans = countBeans;
	}

	private static class ViewHolder {
		TextView typeTv;
		TextView countTv;
	}

	@Override
	public int getCount() {
		return countBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return countBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			// A null parent means the root layout's own size attributes are not applied, and the
			// list supplies default row params.
			rowView = LayoutInflater.from(mContext).inflate(R.layout.transport_count_item, null);
			holder.typeTv = (TextView) rowView.findViewById(R.id.count_battery_type_txt);
			holder.countTv = (TextView) rowView.findViewById(R.id.count_battery_num_txt);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		TransportDetailBean countBean = countBeans.get(position);
		holder.typeTv.setText(countBean.getBattery_type());
		holder.countTv.setText(countBean.getPaymentcounts() + "组");
		return rowView;
	}

}
