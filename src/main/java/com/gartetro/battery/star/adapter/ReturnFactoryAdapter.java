/*
 * Renders return-to-factory shipment rows. Row 0 shows an add-shipment section in place of the
 * detail section, and every other row shows send time, battery count, carrier, tracking number and
 * address. No click is handled here: each one sends a message code to the handler the host sets
 * (1032 for the history link, 100 for the add button, and 1033 with the tracking number for the
 * tracking field). The listeners read mHandler only when a click happens, so the handler must be
 * set before the user taps.
 */
package com.gartetro.battery.star.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.TransportDetailBean;

import java.util.ArrayList;
import java.util.List;

public class ReturnFactoryAdapter extends BaseAdapter {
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

	public ReturnFactoryAdapter(Context context) {
		// The empty initial list makes getCount return 0 until setTransportDetailBeans supplies
		// data.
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
		// Row 0 also reads its bean and binds it to the hidden detail views, so the list needs an
		// entry at index 0 even though that row shows the add section.
		final TransportDetailBean detailBean = transportDetailBeans.get(position);
		
		View layout = LayoutInflater.from(mContext).inflate(R.layout.return_factory_add_item, null);
		LinearLayout mAddReturnLayout = (LinearLayout)layout.findViewById(R.id.add_return_factory_layout);
		LinearLayout mReturnFactoryLayout = (LinearLayout)layout.findViewById(R.id.return_factory_layout);
		Button mAddReturnFactoryBtn = (Button)layout.findViewById(R.id.add_return_factory_btn);
		TextView mSendTimeTv = (TextView)layout.findViewById(R.id.send_time);
		TextView mBatteryNumTv = (TextView)layout.findViewById(R.id.battery_num);
		TextView mTransportNameTv = (TextView)layout.findViewById(R.id.transport_name);
		TextView mTransportNumTv = (TextView)layout.findViewById(R.id.transport_num);
		// Paint.setFlags replaces the whole flag set with just the underline flag, so the tracking
		// number, which gets a click listener below, is drawn underlined.
		mTransportNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		TextView mAddressTxt = (TextView)layout.findViewById(R.id.address_txt);
		TextView send_battery_histroy_tv=(TextView)layout.findViewById(R.id.send_battery_histroy_tv);
		
		// The HTML u tag makes the history label render underlined, like a link.
		send_battery_histroy_tv.setText(Html.fromHtml("<u>历史发货记录</u>"));
		send_battery_histroy_tv.setTextColor(Color.BLUE);
		//历史发货记录点击按钮
		send_battery_histroy_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends code 1032 with no payload. If no handler has been set by the time of the
				// click, this throws NullPointerException.
				mHandler.sendEmptyMessage(1032);
			}
		});
		// Only the first row swaps in the add section; all later rows show shipment details.
		if (position==0) {
			//在列表第一行展示新的布局
			mAddReturnLayout.setVisibility(View.VISIBLE);
			mReturnFactoryLayout.setVisibility(View.GONE);
		}else {
			mAddReturnLayout.setVisibility(View.GONE);
			mReturnFactoryLayout.setVisibility(View.VISIBLE);
		}
		mAddReturnFactoryBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 100 asks the host to start adding a shipment; this listener is attached on
				// every row, but the button sits in the section that only row 0 shows.
				mHandler.sendEmptyMessage(100);
			}
		});
		mSendTimeTv.setText(detailBean.getSendTime());
		// Appends the unit "组"; for example, a count of 5 shows "5组".
		mBatteryNumTv.setText(detailBean.getBatteryNum()+"组");
		mTransportNameTv.setText(detailBean.getTransportName());
		mTransportNumTv.setText(detailBean.getTransportNum());
		// Shows the address followed by the phone in parentheses, such as "addr(phone)".
		mAddressTxt.setText(detailBean.getAddress()+"("+detailBean.getPhone()+")");
		//查询物流单号
		mTransportNumTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 1033 carries the tracking number in obj so the handler knows which shipment
				// to look up.
				Message msg = new Message();
				msg.obj = detailBean.getTransportNum();
				msg.what  = 1033;
				mHandler.sendMessage(msg);
			}
		});
		return layout;
	}

}
