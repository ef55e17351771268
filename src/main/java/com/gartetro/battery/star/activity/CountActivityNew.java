/*
 * Shows battery statistics for one month, starting with the current month as "yyyy-MM". onCreate
 * sets up the views and the recycling row, then asks DeviceInfoManager on a background thread for
 * statistics2.do with the stored user code and that month. Results come back through mHandler as
 * message 3090, and a StatisticsBean fills the counters. Tapping the date button or the arrow
 * button opens a month picker seeded from the calendar field. A chosen date rewrites the button
 * text and triggers a new request for that month. Both buttons stay disabled while the picker is
 * open.
 */
package com.gartetro.battery.star.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.StatisticsBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DateUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.widget.MonPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CountActivityNew extends BaseActivity {
	
	private Button backButton;
	private TextView all_changed_nums; 	//本年度累计更换电池组数
	private TextView received_nums;	//接收电池数（组）
	private TextView bp_nums;		//自动保养电池数（组）
	private TextView ems_money;		//EMS费用（元）
	private TextView hs_money;		//回收利润（元）
	private TextView month_changed_nums;	//本月累计更换电池组数
	private TextView threemonths_changed_nums;	//最近三个月累计更换电池组数
	private StarApplication application;
	private LinearLayout batteryrecyid;  //电池回收余额是否显示
	private View hslineid;
	private Button dateButton;
	private Button arrButton;
	/**
	 * Holds the last picked date; it seeds the picker and is updated by each pick.
	 */
	private Calendar calendar;
	private String userCode;
	/**
	 * Only the first request uses dateStr; later requests read the month from dateButton's text.
	 */
	private String dateStr;

	/**
	 * Bound to the UI thread's looper, so the worker threads below can send results and only this
	 * thread writes the TextViews.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3090:
				DialogUtil.dismissProgressDialog();
				StatisticsBean statisticsBean = (StatisticsBean) msg.obj;
				// Each value is concatenated with its unit, e.g. a count of 12 becomes "12组".
				all_changed_nums.setText(statisticsBean.getAll_changed_nums()+"组");
				received_nums.setText(statisticsBean.getReceived_nums()+"组");
				bp_nums.setText(statisticsBean.getBp_nums()+"组");
				ems_money.setText(statisticsBean.getEms_money()+"元");
				hs_money.setText(statisticsBean.getBatteryrecycling_money()+"元");
				month_changed_nums.setText(statisticsBean.getMonth_changed_nums()+"组");
				threemonths_changed_nums.setText(statisticsBean.getThreemonths_changed_nums()+"组");
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_count_new);
		application = (StarApplication) getApplication();
		HashMap<String, String> functionCode = application.getFunctionCode();
		String batterycode = functionCode.get("7000");
		hs_money = (TextView) findViewById(R.id.hs_money);
		batteryrecyid = (LinearLayout) findViewById(R.id.batteryrecyid);
		hslineid = (View) findViewById(R.id.hslineid);
		// When the code is non-empty, only the divider is made visible; the row keeps whatever
		// visibility the layout gives it.
		if (ConstantUtil.isNotEmpty(batterycode)) {
			hslineid.setVisibility(View.VISIBLE);
		} else {
			batteryrecyid.setVisibility(View.GONE);
			hslineid.setVisibility(View.GONE);
		}
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		dateButton = (Button) findViewById(R.id.date_button);
		arrButton = (Button) findViewById(R.id.arr_button);
		// "MM" is a two-digit month, so March formats as "03" after the year and a dash.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
		Date curDate = new Date(System.currentTimeMillis());
		dateStr = formatter.format(curDate);
		dateButton.setText(dateStr);
		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectMonthTime();
				// Disabling after the picker opens blocks a second dialog; selectMonthTime
				// re-enables the button on a started request or on cancel.
				dateButton.setEnabled(false);
			}
		});
		arrButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectMonthTime();
				arrButton.setEnabled(false);
			}
		});
		// Starts at the current time, so the first picker opens on today's date. Clicks can only
		// arrive after onCreate returns, so calendar is set before any picker reads it.
		calendar = Calendar.getInstance();
		all_changed_nums = (TextView) findViewById(R.id.all_changed_nums);
		received_nums = (TextView) findViewById(R.id.received_nums);
		bp_nums = (TextView) findViewById(R.id.bp_nums);
		ems_money = (TextView) findViewById(R.id.ems_money);
		month_changed_nums = (TextView) findViewById(R.id.month_changed_nums);
		threemonths_changed_nums = (TextView) findViewById(R.id.threemonths_changed_nums);
		SharedPreferences sp = getSharedPreferences("Star", Activity.MODE_PRIVATE);
		userCode = sp.getString("usercode", "");
		// The fetch starts only when a network is reported, and a progress dialog covers the wait.
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(CountActivityNew.this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// userCode and dateStr are fields, so the Runnable reads them directly. The
					// request receives mHandler, whose 3090 case fills the views.
					DeviceInfoManager.statistics(BaseActivity.BASE_URL + "statistics2.do", userCode,dateStr, mHandler);
				}
			}).start();
		}
	}

	private void selectMonthTime() {
		// The initial year, month and day come from calendar, so the picker reopens on the last
		// chosen month.
		MonPickerDialog dialog = new MonPickerDialog(this, 3, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				// Calendar.MONTH is zero-based like monthOfYear, so picking the fifth month passes
				// 4 and formats back as "05". All three fields are set before the calendar is
				// read, so an old day value cannot roll the date into another month.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				dateButton.setText(DateUtil.clanderTodatetime(calendar, "yyyy-MM"));
				if (isNetWorkAvailable()) {
					DialogUtil.showProgressDialog(CountActivityNew.this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The worker reads the button text set just above, so the request asks
							// for the picked month, not dateStr.
							DeviceInfoManager.statistics(BaseActivity.BASE_URL + "statistics2.do", userCode,dateButton.getText().toString(), mHandler);
						}
					}).start();
					// Both buttons are re-enabled as soon as the thread starts, not when the
					// response arrives.
					dateButton.setEnabled(true);
					arrButton.setEnabled(true);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// Cancelling the dialog with back or an outside tap re-enables both buttons so the picker
		// can be opened again.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dateButton.setEnabled(true);
				arrButton.setEnabled(true);
			}
		});
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button is handled here; the date and arrow buttons have their own
		// listeners.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("in");
			break;

		default:
			break;
		}
	}
}
