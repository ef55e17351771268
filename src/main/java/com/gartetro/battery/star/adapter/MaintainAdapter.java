/*
 * Shows maintenance records grouped by month. Each MaintainBean becomes one block with a month
 * title and a total, and its DeviceBean children are inflated into that block's content layout. A
 * tap on a child posts what 555 with that DeviceBean to the Handler set through setmHandler, which
 * must be set before any tap. Each child's label and colours depend on the text of its status.
 */
package com.gartetro.battery.star.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.DeviceBean;
import com.gartetro.battery.star.bean.MaintainBean;
import com.gartetro.battery.star.util.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MaintainAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<DeviceBean> deviceBeans = new ArrayList<>();
	/**
	 * Drives getCount and getItem. Each entry needs a non-null device list, because getView reads
	 * its size.
	 */
	private ArrayList<MaintainBean> maintainBeans = new ArrayList<>();
	private Handler mHandler;

	
	public MaintainAdapter(Context context) {
		this.context = context;
	}
	
	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public ArrayList<MaintainBean> getMaintainBeans() {
		return maintainBeans;
	}
	public void setMaintainBeans(ArrayList<MaintainBean> maintainBeans) {
		this.maintainBeans = maintainBeans;
	}
	
	public ArrayList<DeviceBean> getDeviceBeans() {
		return deviceBeans;
	}
	public void setDeviceBeans(ArrayList<DeviceBean> deviceBeans) {
		this.deviceBeans = deviceBeans;
	}
	
	@Override
	public int getCount() {
		return maintainBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return maintainBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The whole block is rebuilt on each call, children included, so no stale child rows pile
		// up in the content layout.
		View view = LayoutInflater.from(context).inflate(R.layout.maintain_item, null);
		final MaintainBean maintainBean = maintainBeans.get(position);
		List<DeviceBean> deviceBeans = maintainBean.getDeviceBeans();
		System.out.println("deviceBeans size is "+deviceBeans.size());
		TextView titleMonthTextView = (TextView) view.findViewById(R.id.maintain_title_month);
		TextView titleMonthNumTextView = (TextView) view.findViewById(R.id.maintain_title_num);
		
		titleMonthNumTextView.setText("共维修："+maintainBean.getTotal()+"组电池");
		// Only years before the current one show the year. For example, month 3 of the current
		// year shows 3月, while month 3 of the previous year shows that year followed by 年3月.
		int currYear = Calendar.getInstance().get(Calendar.YEAR);
		titleMonthTextView.setText(maintainBean.getYear()<currYear? maintainBean.getYear() + "年" +maintainBean.getMonth()+"月":maintainBean.getMonth()+"月");
	
		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.maintain_item_content);
		
		for (final DeviceBean deviceBean : deviceBeans) {
			View temp = LayoutInflater.from(context).inflate(R.layout.maintain_child_item, null);
			TextView time = (TextView) temp.findViewById(R.id.time_txt);
			TextView address = (TextView) temp.findViewById(R.id.address_txt);
			TextView batteryCode = (TextView) temp.findViewById(R.id.battery_barcode_txt);
			TextView userName = (TextView) temp.findViewById(R.id.user_name_txt);
			TextView errorCode = (TextView) temp.findViewById(R.id.error_code_txt);
			TextView outOfService = (TextView) temp.findViewById(R.id.out_of_service_txt);
			TextView serviceStatus = (TextView) temp.findViewById(R.id.service_status_txt);
			time.setText(DateFormat.getHaveTime(deviceBean.getCheckTime(),"MM月dd日"));
			batteryCode.setText("电池条码："+deviceBean.getEquidCode());
			userName.setText("检验员："+deviceBean.getUserName());
			errorCode.setText("故障代码："+deviceBean.getErrorCode());
			address.setText(deviceBean.getAreaname());
			outOfService.setVisibility(View.VISIBLE);
			outOfService.setText("保修电池");
			
			// The over-15-month marker is checked first, so a status containing both markers takes
			// the first branch. Any other status is shown as it is in red, with the label hidden
			// by INVISIBLE so the row keeps its spacing. A null status throws here.
			if(deviceBean.getStatus().contains("超15个月")){
				serviceStatus.setText("(超15个月)");
				serviceStatus.setTextColor(Color.rgb(218,156,97));
				outOfService.setTextColor(Color.rgb(218,156,97));
			}else if (deviceBean.getStatus().contains("15个月内") ) {
				serviceStatus.setText("(15个月内)");
				serviceStatus.setTextColor(Color.GREEN);
				outOfService.setTextColor(Color.GREEN);
			}else {
				outOfService.setVisibility(View.INVISIBLE);
				serviceStatus.setText(deviceBean.getStatus());
				serviceStatus.setTextColor(Color.RED);
			}
			
			temp.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Message msg = new Message();
					msg.what = 555;
					// The final loop variable is captured, so each child sends its own DeviceBean.
					msg.obj = deviceBean;
					mHandler.sendMessage(msg);
					
				}
			});
			
			
			contentLayout.addView(temp);
		}
		
		return view;
	}

}
