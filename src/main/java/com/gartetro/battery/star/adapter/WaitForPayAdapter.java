/*
 * Lists shipments awaiting compensation payment. Row 0 shows a pre-query section with a
 * business-name field and two buttons, and the other rows show new, service and original battery
 * counts, times, carrier, tracking number, user and a pay button. The userName field is shared
 * state: the query button stores the typed name there, and row 0 writes it back into the field
 * whenever that row is redrawn. Clicks send codes to the host handler: 800 for pre-query, 900 with
 * the name, 1042 for history, and 500 with the bean to pay.
 */
package com.gartetro.battery.star.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.TransportDetailBean;

import java.util.ArrayList;
import java.util.List;

public class WaitForPayAdapter extends BaseAdapter {
	private Handler mHandler;
	private List<TransportDetailBean> transportDetailBeans;
	private Context mContext;
	/**
	 * Set either by the query click or by the setter. When it is null, row 0's field is shown
	 * empty.
	 */
	private String userName;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public WaitForPayAdapter(Context context) {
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
		// Row 0 also reads a bean and fills the hidden detail views, so index 0 must exist.
		final TransportDetailBean detailBean = transportDetailBeans.get(position);
		
		View layout = LayoutInflater.from(mContext).inflate(R.layout.wait_for_pay_item, null);
		LinearLayout mWaitForPayLayout = (LinearLayout)layout.findViewById(R.id.return_factory_layout);		
		LinearLayout mPreQueryBatteryLayout = (LinearLayout)layout.findViewById(R.id.pre_query_battery_layout);
		Button mPreQueryBatteryBtn = (Button)layout.findViewById(R.id.pre_query_battery_btn);
		Button mQueryBusinessBtn = (Button)layout.findViewById(R.id.query_business_btn);
		final EditText mBusinessName = (EditText)layout.findViewById(R.id.pre_business_name_et);
		// Code 800 carries no payload and is sent only when a handler is set.
		mPreQueryBatteryBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 800;
				if(mHandler!=null){
					mHandler.sendMessage(msg);
				}
			}
		});
		
		mQueryBusinessBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 900;
				msg.obj = mBusinessName.getText().toString();
				// Stored before the message is sent, so a redraw triggered by the handler refills
				// row 0 with the same name instead of losing what was typed.
				userName=mBusinessName.getText().toString();
				
				if(mHandler!=null){
					mHandler.sendMessage(msg);
				}
			}
		});
		Button mWaitForPayBtn = (Button)layout.findViewById(R.id.pay_for_battery_btn);
		TextView mNewNumTv = (TextView)layout.findViewById(R.id.tab2_need_for_pay_new_battery_num_tv);
		TextView mServiceNumTv = (TextView)layout.findViewById(R.id.tab2_need_for_pay_service_battery_num_tv);
		TextView mSendTimeTv = (TextView)layout.findViewById(R.id.tab2_send_time_name_tv);
		TextView mSignTimeTv = (TextView)layout.findViewById(R.id.tab2_sign_time_name_tv);
		TextView mTransportNameTv = (TextView)layout.findViewById(R.id.tab2_transport_name);
		TextView mTransportNumTv = (TextView)layout.findViewById(R.id.tab2_transport_num);
		TextView mAddressTv = (TextView)layout.findViewById(R.id.tab2_send_username_tv);
		TextView mOrginalNumTv = (TextView)layout.findViewById(R.id.tab2_send_city_tv);
		
		//城市市场部名称
		TextView tab2_city_tv =(TextView)layout.findViewById(R.id.tab2_city_tv);
		tab2_city_tv.setText(detailBean.getAreaName());
		
		//预补电池组数
		TextView tab2_pre_pay_battery_tv =(TextView)layout.findViewById(R.id.tab2_pre_pay_battery_tv);
		// Shows the Canybpnums value with the "组" unit, such as "2组".
		tab2_pre_pay_battery_tv.setText(detailBean.getCanybpnums()+"组");
		
		//历史补赔记录
		TextView pay_battery_histroy_tv=(TextView)layout.findViewById(R.id.pay_battery_histroy_tv);
		pay_battery_histroy_tv.setText(Html.fromHtml("<u>历史补赔记录</u>"));
		pay_battery_histroy_tv.setTextColor(Color.BLUE);
		//历史补赔记录点击按钮
		pay_battery_histroy_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends 1042 without the null check the query buttons use.
				mHandler.sendEmptyMessage(1042);
			}
		});
		
		// Row 0 hides the pay button along with the detail section, so payment is offered only
		// from row 1 onward.
		if (position==0) {//在列表第一行展示新的布局
			mPreQueryBatteryLayout.setVisibility(View.VISIBLE);
			mWaitForPayLayout.setVisibility(View.GONE);
			mWaitForPayBtn.setVisibility(View.GONE);
			mBusinessName.setText(userName);
		}else {
			mPreQueryBatteryLayout.setVisibility(View.GONE);
			mWaitForPayLayout.setVisibility(View.VISIBLE);
		}
		mWaitForPayBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 500;
				// Passes the list's bean itself, so the handler can read the chosen shipment's
				// data.
				msg.obj = detailBean;
				mHandler.sendMessage(msg);
			}
		});
		
		
		// Both counts get the "组" unit; for example, Bpnewnums 4 shows "4组".
		mNewNumTv.setText(detailBean.getBpnewnums()+"组");
		mServiceNumTv.setText(detailBean.getBpservicenums()+"组");
		mSendTimeTv.setText(detailBean.getSendTime());
		mTransportNameTv.setText(detailBean.getTransportName());
		mTransportNumTv.setText(detailBean.getTransportNum());
		mOrginalNumTv.setText(detailBean.getOriginalnums()+"组");
		// Shows the user name followed by the phone in parentheses, in the view held as
		// mAddressTv.
		mAddressTv.setText(detailBean.getUserName()+"("+detailBean.getPhone()+")");
		// The sign time comes from getReturnFactorySignTime rather than a general sign-time
		// getter.
		mSignTimeTv.setText(detailBean.getReturnFactorySignTime());	
		return layout;
	}

}
