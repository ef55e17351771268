/*
 * Displays a list of shipments and turns taps into Handler messages. getView binds five text
 * fields from the TransportDetailBean at each position and installs two click listeners that post
 * to the handler given to setmHandler. The owning screen decides what 1032 and 100 do; the adapter
 * itself only sends the messages.
 */
package com.gartetro.battery.star.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.TransportDetailBean;

import java.util.List;

/**
 * List adapter of the 星恒物流 shipments: company, waybill number, send time and the new and
 * service battery counts of each shipment. A tap on the waybill number sends 1032 with the
 * waybill number as obj; a tap elsewhere on the row sends 100 with the row position (an Integer)
 * as obj. setmHandler must be called before the user can tap.
 */
public class XHTransportAdapter extends BaseAdapter {

	private Context mContext;
	private List<TransportDetailBean> transportDetailBeans;
	/**
	 * Null until setmHandler runs. Each click listener reads it at tap time, so a handler set
	 * after binding is still used.
	 */
	private Handler mHandler;

	public XHTransportAdapter(Context context, List<TransportDetailBean> transportDetailBeans) {
		this.mContext = context;
		this.transportDetailBeans = transportDetailBeans;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	private static class ViewHolder {
		TextView companyTv;
		TextView waybillTv;
		TextView sendTimeTv;
		TextView newBatteryTv;
		TextView serviceBatteryTv;
	}

	@Override
	public int getCount() {
		return transportDetailBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return transportDetailBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = LayoutInflater.from(mContext).inflate(R.layout.xhtransport_item, null);
			holder.companyTv = (TextView) rowView.findViewById(R.id.xh_logistics_company_txt);
			holder.waybillTv = (TextView) rowView.findViewById(R.id.xh_waybill_num_txt);
			holder.sendTimeTv = (TextView) rowView.findViewById(R.id.xh_send_time_txt);
			holder.newBatteryTv = (TextView) rowView.findViewById(R.id.xh_new_battery_num_txt);
			holder.serviceBatteryTv = (TextView) rowView.findViewById(R.id.xh_service_battery_num_txt);
			// The underline is set once, when the row is created, and it stays on reused rows
			// because the paint belongs to that TextView.
			holder.waybillTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		final TransportDetailBean detailBean = transportDetailBeans.get(position);
		holder.companyTv.setText(detailBean.getLogistics_company());
		holder.waybillTv.setText(detailBean.getWaybillnumber());
		holder.sendTimeTv.setText(detailBean.getSende_time());
		// Counts are concatenated with the unit, so a count of 2 shows as "2组".
		holder.newBatteryTv.setText(detailBean.getBpnewnums2() + "组");
		holder.serviceBatteryTv.setText(detailBean.getBpservicenums2() + "组");

		// 查看物流
		holder.waybillTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1032;
				msg.obj = detailBean.getWaybillnumber();
				mHandler.sendMessage(msg);
			}
		});
		// 查看电池明细
		rowView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 100;
				// The position is the index in transportDetailBeans, so the receiver can look the
				// shipment up in that same list.
				msg.obj = Integer.valueOf(position);
				mHandler.sendMessage(msg);
			}
		});
		return rowView;
	}

}
