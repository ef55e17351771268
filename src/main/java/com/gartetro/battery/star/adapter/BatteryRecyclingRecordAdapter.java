package com.gartetro.battery.star.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.BatteryRecyclingRecordBean;

import java.util.ArrayList;

/**
 * List adapter of the battery recycling records: battery code, recycling money and the times of
 * recycling, signing and payment. The list reference is kept as given, so edits to a list passed
 * to setBean show up after notifyDataSetChanged. Times the server left out show empty.
 */
public class BatteryRecyclingRecordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so the list shows no rows until setBean is called.
	 */
	private ArrayList<BatteryRecyclingRecordBean> bean = new ArrayList<BatteryRecyclingRecordBean>();
	/**
	 * Stored for callers but never used by this adapter to send messages.
	 */
	private Handler mHandler;

	public BatteryRecyclingRecordAdapter(Context context) {
		super();
		this.context = context;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void setBean(ArrayList<BatteryRecyclingRecordBean> bean) {
		this.bean = bean;
	}

	private static class ViewHolder {
		TextView idcodeTv;
		TextView moneyTv;
		TextView recoverTimeTv;
		TextView signTimeTv;
		TextView bpTimeTv;
	}

	@Override
	public int getCount() {
		return bean.size();
	}

	@Override
	public Object getItem(int position) {
		return bean.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// New rows cache their text views in the tag. Recycled rows read them back instead of
		// looking them up again.
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = LayoutInflater.from(context).inflate(R.layout.battery_recycling_record_item, null);
			holder.idcodeTv = (TextView) rowView.findViewById(R.id.record_idcode_txt);
			holder.moneyTv = (TextView) rowView.findViewById(R.id.record_money_txt);
			holder.recoverTimeTv = (TextView) rowView.findViewById(R.id.record_recovertime_txt);
			holder.signTimeTv = (TextView) rowView.findViewById(R.id.record_signtime_txt);
			holder.bpTimeTv = (TextView) rowView.findViewById(R.id.record_bptime_txt);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		BatteryRecyclingRecordBean recordBean = bean.get(position);
		holder.idcodeTv.setText(recordBean.getIdcode());
		// The money is shown with its unit only when the server sent one, e.g. "20元".
		holder.moneyTv.setText(recordBean.getMoney() == null ? "" : recordBean.getMoney() + "元");
		holder.recoverTimeTv.setText(recordBean.getRecovertime());
		holder.signTimeTv.setText(recordBean.getSigntime());
		holder.bpTimeTv.setText(recordBean.getBptime());
		return rowView;
	}

}
