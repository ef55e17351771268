/*
 * Shows the full record of one repair for the device passed in under "device_bean". onCreate binds
 * every TextView first. When the network is up, it then fetches the detail from
 * queryrepairsDetail.do on a background thread using the device id. DeviceInfoManager posts code
 * 110 with a MaintranDetailBean to mHandler, which fills the views and colors the status by its
 * text. Without a network no request is made and the views keep their layout contents.
 */
package com.gartetro.battery.star.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.DeviceBean;
import com.gartetro.battery.star.bean.MaintranDetailBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.umeng.analytics.MobclickAgent;

public class MaintainDetailActivity extends BaseActivity {
	private Button backBtn;
	private DeviceBean deviceBean;
	private TextView productNumBatteryTv;
	//电池ID
	private TextView battery_id_tv;
	//编号
	private TextView batteryNum;
	private TextView productNum;
	//故障码
	private TextView errorCode;
	//维护时间
	private TextView maintainTime;
	//车型号
	private TextView carType;
	//客户名称
	private TextView carName;
	// 维护地点
	private TextView mainttainCity;
	//客户名称
	private TextView customerName;
	//客户电话
	private TextView customerPhone;
	
	//电池维护状态
	private TextView status;
	//维护人员
	private TextView maintainUserName;
	//维修结果
	private TextView result;
	//载重结果
	private TextView LoadResult;
	
	private TextView returnFactoryStatusTv;//退换货状态
	private TextView replaceBatteryTv;//电池更换状态

	private String queryDetail;
	/**
	 * Copied out of deviceBean so the worker thread only needs this id.
	 */
	private String deviceId;
	private TextView maintain_people_phone;
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain_detail);
		// The activity must be started with a "device_bean" extra, as MaintainActivity does;
		// without it the following getId call fails.
		deviceBean = (DeviceBean) getIntent().getSerializableExtra("device_bean");
		deviceId = deviceBean.getId();
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		// All views are assigned before the request thread starts, so the handler's setText calls
		// find them bound.
		productNumBatteryTv = (TextView) findViewById(R.id.battery_product_num_tv);
		battery_id_tv = (TextView) findViewById(R.id.battery_id_tv);
		batteryNum = (TextView) findViewById(R.id.battery_num_tv);
		productNum = (TextView) findViewById(R.id.product_num_tv);
		errorCode = (TextView) findViewById(R.id.error_code_tv);
		maintainTime = (TextView) findViewById(R.id.maintain_time_tv);
		carType = (TextView) findViewById(R.id.car_type_tv);
		carName = (TextView) findViewById(R.id.user_name_tv);
		status = (TextView) findViewById(R.id.battery_maintain_status_tv);
		maintainUserName = (TextView) findViewById(R.id.maintain_user_tv);
		mainttainCity = (TextView) findViewById(R.id.maintain_city_tv);
		customerName = (TextView) findViewById(R.id.customer_name_tv);
		customerPhone = (TextView) findViewById(R.id.user_phone_tv);
		result = (TextView) findViewById(R.id.maintain_resul_tv);
		LoadResult = (TextView) findViewById(R.id.maintain_resul_load_tv);
		
		returnFactoryStatusTv = (TextView) findViewById(R.id.return_factory_status_tv);
		replaceBatteryTv = (TextView) findViewById(R.id.replace_battery_tv);
		
		maintain_people_phone = (TextView) findViewById(R.id.maintain_people_phone);
		
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs on the worker thread; the reply comes back to mHandler rather than
					// being returned.
					DeviceInfoManager.queryrepairsDetail(BASE_URL
							+ "queryrepairsDetail.do", deviceId,
							mHandler);

				}
			}).start();
		} 
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Built on the main thread at construction, so handleMessage may set view text directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Only code 110 is handled; any other message is ignored.
			case 110:
				MaintranDetailBean maintranDetailBean = (MaintranDetailBean) msg.obj;
				returnFactoryStatusTv.setText(maintranDetailBean.getReturnStr());
				replaceBatteryTv.setText(maintranDetailBean.getChangeStr());
				battery_id_tv.setText(maintranDetailBean.getBoxcode());
				
				// The same product type number is written to both productNumBatteryTv and
				// productNum.
				productNumBatteryTv.setText(maintranDetailBean.getProductTypeNo());
				result.setText(maintranDetailBean.getResult());
				LoadResult.setText(maintranDetailBean.getLoadResult());
				maintainUserName.setText(maintranDetailBean.getUserName());
				errorCode.setText(maintranDetailBean.getErrorcodestr());
				productNum.setText(maintranDetailBean.getProductTypeNo());
				batteryNum.setText(maintranDetailBean.getEquidcode());
				maintainTime.setText(maintranDetailBean.getChecktime());
				carType.setText(maintranDetailBean.getCarname());
				// Null is tested first so equals is never called on null; a literal "null" string
				// and an empty name both show as blank.
				carName.setText((maintranDetailBean.getBuyername() == null || maintranDetailBean.getBuyername().equals("null") || maintranDetailBean.getBuyername().equals("")) ? "":maintranDetailBean.getBuyername());
				mainttainCity.setText(maintranDetailBean.getAreaname());
				customerPhone.setText(maintranDetailBean.getPhone());
				customerName.setText(maintranDetailBean.getCustomerName());
				// getPhone fills the customer phone, while getPhone2 fills the maintainer's phone.
				maintain_people_phone.setText(maintranDetailBean.getPhone2());
				status.setText(maintranDetailBean.getStatusStr());
				// Text containing "超15个月" turns orange rgb(218, 156, 97), text containing "15个月内"
				// turns green, and anything else turns red; the first test wins if both appear.
				if(maintranDetailBean.getStatusStr().contains("超15个月")){
					status.setTextColor(Color.rgb(218, 156, 97));
				} 
				else if(maintranDetailBean.getStatusStr().contains("15个月内")){
					status.setTextColor(Color.GREEN);
				} else {
					status.setTextColor(Color.RED);
				}
				break;
			}
		}
	};

}
