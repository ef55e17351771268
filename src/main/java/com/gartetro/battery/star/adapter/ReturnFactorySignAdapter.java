/*
 * Renders signed return-shipment rows, with no special first row. Each row shows the address and
 * phone, the battery count, the signed count, send and sign times, the carrier and the tracking
 * number. The only interaction is tapping the tracking number, which sends code 1032 with that
 * number to the host handler.
 */
package com.gartetro.battery.star.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class ReturnFactorySignAdapter extends BaseAdapter {
	private Handler mHandler;
	private List<TransportDetailBean> transportDetailBeans;
	private Context mContext;
	
	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public List<TransportDetailBean> getTransportDetailBeans() {
		return transportDetailBeans;
	}

	public void setTransportDetailBeans(List<TransportDetailBean> transportDetailBeans) {
		this.transportDetailBeans = transportDetailBeans;
	}

	public ReturnFactorySignAdapter(Context context) {
		// Starts empty, so the list is blank until setTransportDetailBeans provides data.
		transportDetailBeans = new ArrayList<TransportDetailBean>();
		mContext = context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TransportDetailBean detailBean = transportDetailBeans.get(position);
		
		// Inflates a new row for each call, with a null parent, and ignores convertView.
		View layout = LayoutInflater.from(mContext).inflate(R.layout.return_factory_sign_item, null);

		TextView mAddressTv = (TextView)layout.findViewById(R.id.tab2_address_txt);
		TextView mBatteryNumTv = (TextView)layout.findViewById(R.id.tab2_battery_num_tv);
		TextView tab2_return_send_time_tv = (TextView)layout.findViewById(R.id.tab2_return_send_time_tv);
		TextView tab2_return_sign_time_tv = (TextView)layout.findViewById(R.id.tab2_return_sign_time_tv);
		TextView mTransportNameTv = (TextView)layout.findViewById(R.id.tab2_transport_name_value_tv);
		TextView mTransportNumTv = (TextView)layout.findViewById(R.id.tab2_battery_transport_num_tv);
		// Replaces the paint flags with only the underline flag, marking the tapped-on tracking
		// number.
		mTransportNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		TextView sj_num_txt = (TextView)layout.findViewById(R.id.sj_num_txt);
		// Shows the signed count with the "组" unit; for example, 3 gives "3组".
		sj_num_txt.setText(detailBean.getSjnums()+"组");
		
		tab2_return_send_time_tv.setText(detailBean.getSendTime());
		mBatteryNumTv.setText(detailBean.getBatteryNum()+"组");
		mTransportNameTv.setText(detailBean.getTransportName());
		// Shows the address followed by the phone in parentheses.
		mAddressTv.setText(detailBean.getAddress()+"("+detailBean.getPhone()+")");
		tab2_return_sign_time_tv.setText(detailBean.getSignTime());
		mTransportNumTv.setText(detailBean.getTransportNum());
		//查询物流单号
		mTransportNumTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tracking number goes in obj with code 1032. mHandler is read at click time
				// without a null check.
				Message msg = new Message();
				msg.obj = detailBean.getTransportNum();
				msg.what  = 1032;
				mHandler.sendMessage(msg);
			}
		});
		return layout;
	}

}
