/*
 * Shows the sign-off summary for a waybill's battery delivery and submits the signature. onCreate
 * reads a TransportDetailBean and an org id from the Intent and fills the count views. It also
 * turns the barcodes in the bean's not-exists message into adapter rows, placed behind a header
 * row. Tapping a row's result cell or replacement cell posts a message to mHandler, which opens a
 * choice dialog, updates that row's NoUsedBean and recomputes the new, service and returned
 * totals. The OK button gathers the totals and the barcodes marked normal, then calls
 * DeviceInfoManager.waybilSign on a worker thread; mHandler handles codes 422 and 423 by
 * dismissing the progress dialog and showing the message text.
 */
package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.NoUsedBean;
import com.gartetro.battery.star.bean.TransportDetailBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.widget.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class SignBatteryResultActivity extends BaseActivity {

	/**
	 * Endpoint built on BASE_URL; it is used only by the waybilSign call in onClick.
	 */
	private String sureSignBatteryUrl = BASE_URL+"WaybilSign.do";
	
	TextView sendBatteryTv;	
	TextView receivedBatteryTv;
	TextView newBatteryTv;
	TextView serviceBatteryTv;
	TextView orginalReturnTv;
	LinearLayout noUsedBatteryLayout;
	TextView hintBatteryTv;
	TextView noBatteryNum;
	TextView batteryNum;
	TextView differenceNumTv;
	TextView recyling_nums;
	
	
	
	MyListView noUsedBatteryListView;
	NoUsedBatteryAdapter adapter;
	
	TextView pre_pay_battery_num_tv;
	Button back_btn;
	TransportDetailBean detailBean2;
	String orgId;
	StarApplication application;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * Both the worker thread and the row click listeners reach the UI through it.
	 */
	@SuppressLint("NewApi")
	private Handler mHandler = new Handler(){

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 422 sets result code 999 before finishing, so the calling activity receives it.
			case 422:
				DialogUtil.dismissProgressDialog();
				toast((String)msg.obj, Toast.LENGTH_SHORT);
				setResult(999);
				finish();
				setGo("out");
				break;
			// 423 only dismisses the progress dialog and shows the message, leaving the screen
			// open so OK can be pressed again.
			case 423:
				DialogUtil.dismissProgressDialog();
				toast((String)msg.obj, Toast.LENGTH_SHORT);
				break;
			case 1000:
				// arg1 carries the adapter position that getView captured for the tapped row.
				final int position = msg.arg1;
				AlertDialog.Builder builder=null;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					builder = new AlertDialog.Builder(SignBatteryResultActivity.this,AlertDialog.THEME_HOLO_LIGHT);
				}else{
					builder = new AlertDialog.Builder(SignBatteryResultActivity.this);
				}
				// Choosing index 0 marks the row as replaced by a new battery, and index 1 marks
				// it as replaced by a service battery.
				final String [] items = new String[]{"更换全新电池","更换服务电池"};
				AlertDialog dialog = builder.setItems(items, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							adapter.getNoUsedList().get(position).setServiceBattery(false);
							
						}else{
							adapter.getNoUsedList().get(position).setServiceBattery(true);
						}
						
						
						// The list is redrawn first so the row label matches, then the header
						// totals are recomputed from the whole list.
						adapter.notifyDataSetChanged();
						updateServiceOrNewBatterNum(adapter.getNoUsedList());
						
					}
				}).create();
				dialog.show();
				
				break;
			case 1001:
				final int position2 = msg.arg1;
				AlertDialog.Builder builder2=null;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					builder2 = new AlertDialog.Builder(SignBatteryResultActivity.this,AlertDialog.THEME_HOLO_LIGHT);
				}else{
					builder2 = new AlertDialog.Builder(SignBatteryResultActivity.this);
				}
				// Choosing index 0 marks the re-check as normal, and index 1 marks it as faulty,
				// which makes the row show its replacement choice.
				final String [] items2 = new String[]{"检测正常","存在故障"};
				AlertDialog dialog2 = builder2.setItems(items2, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							adapter.getNoUsedList().get(position2).setCheckNormal(true);
						}else{
							adapter.getNoUsedList().get(position2).setCheckNormal(false);
						}
						
						adapter.notifyDataSetChanged();
						updateServiceOrNewBatterNum(adapter.getNoUsedList());
					}
				}).create();
				dialog2.show();
				break;
			}
			
		}
		
	};
	
	
	/**
	 * Counts rows that have a barcode. A faulty row adds to the service or new tally depending on
	 * its flag, and a normal row adds to the returned tally. Example: the bean's servicenums is
	 * "1" and newnums is "2", with one faulty service row, one faulty new row and one normal row;
	 * the views then show 2, 3 and "1组".
	 */
	public void updateServiceOrNewBatterNum(List<NoUsedBean> noUsedBeans){
		int serviceval = 0;
		int newVal = 0;
		int noUsedVal = 0;
		for(NoUsedBean noUsedBean:noUsedBeans){
			// Skips rows with no barcode, such as the header placeholder added in onCreate.
			if(noUsedBean.getBarCode()!=null&&!noUsedBean.getBarCode().equals("")){
				if(!noUsedBean.isCheckNormal()){
					if(noUsedBean.isServiceBattery()){
						serviceval++;
					}else{
						newVal++;
					}
				}else {
					noUsedVal++;
				}
			}
		}
		// These totals are written without the "组" suffix. onClick strips the suffix either way,
		// and the bean's counts must parse as integers.
		serviceBatteryTv.setText(""+(Integer.parseInt(detailBean2.getServicenums())+serviceval));
		newBatteryTv.setText(""+(Integer.parseInt(detailBean2.getNewnums())+newVal));
		// Replaces the returned count computed in onCreate with the number of rows re-checked as
		// normal.
		orginalReturnTv.setText(""+noUsedVal+"组");
	}
	

	/**
	 * Replaced in onCreate by the application's map; its entries go to waybilSign when OK is
	 * pressed.
	 */
	private LinkedHashMap<String,String> barCodes = new LinkedHashMap<String, String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sign_battery_info);
		
		// Every count view below reads from this bean, so it must be present in the Intent.
		detailBean2 = (TransportDetailBean) getIntent().getSerializableExtra("detailBean");
		orgId = getIntent().getStringExtra("orgId");
		
		application = (StarApplication)getApplication();
		
		barCodes = application.getBarCodes();
		
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		pre_pay_battery_num_tv = (TextView) findViewById(R.id.pre_pay_battery_num_tv);
		pre_pay_battery_num_tv.setText(detailBean2.getAlreadyybpnums());
		
		recyling_nums = (TextView) findViewById(R.id.recyling_nums);
		
		// Shows "0" when the bean has no recycling count, so the submit step always finds a value.
		if(ConstantUtil.isEmpty(detailBean2.getBatteryrecyclingnums()))
			recyling_nums.setText("0");
		else
			recyling_nums.setText(detailBean2.getBatteryrecyclingnums());
		
		sendBatteryTv = (TextView) findViewById(R.id.send_battery_num);
		receivedBatteryTv = (TextView) findViewById(R.id.received_battery_num);
		newBatteryTv = (TextView) findViewById(R.id.new_battery_num);
		serviceBatteryTv = (TextView) findViewById(R.id.service_battery_num);
		hintBatteryTv = (TextView) findViewById(R.id.battery_info_hint);
		orginalReturnTv = (TextView) findViewById(R.id.orginal_return_battery_num);
		
		noUsedBatteryLayout = (LinearLayout) findViewById(R.id.no_used_battery_list);
		noUsedBatteryListView = (MyListView) findViewById(R.id.no_used_battery_listview);
		adapter = new NoUsedBatteryAdapter(this);
		// This empty bean occupies position 0, which getView draws as the column header.
		List<NoUsedBean> noUsedBeans = new ArrayList<NoUsedBean>();
		noUsedBeans.add(new NoUsedBean());
		
		List<String> noUsedList = new ArrayList<String>();
		String notExistStr = detailBean2.getNotexistsmsg();
		// Example: "A1,,B2" splits into "A1", "" and "B2"; the empty piece is dropped below,
		// leaving two barcode rows after the header.
		if(notExistStr.contains(",")){
			String []notExistStrs = detailBean2.getNotexistsmsg().split(",");
			noUsedList = Arrays.asList(notExistStrs);
		}else{
			noUsedList.add(notExistStr);
		}
		
		
		for(String noUsedDataStr:noUsedList){
			if(noUsedDataStr!=null&&!noUsedDataStr.equals("")){
				NoUsedBean noUsedBean = new NoUsedBean();
				noUsedBean.setBarCode(noUsedDataStr);
				noUsedBeans.add(noUsedBean);
			}
		}
		
		adapter.setNoUsedList(noUsedBeans);
		
		noUsedBatteryListView.setAdapter(adapter);
		
		
		noBatteryNum = (TextView) findViewById(R.id.no_battery_num_tv);
		noBatteryNum.setText(detailBean2.getNotexists());
		
		
		batteryNum = (TextView) findViewById(R.id.battery_num_tv);
		differenceNumTv = (TextView) findViewById(R.id.difference_num_tv);
		// Sent count minus received count; for example, 12 sent and 10 received shows 2.
		differenceNumTv.setText(""+(Integer.parseInt(detailBean2.getAllNum())-Integer.parseInt(detailBean2.getSjnums())));
		
		sendBatteryTv.setText(detailBean2.getAllNum()+"组");
		receivedBatteryTv.setText(detailBean2.getSjnums()+"组");
		newBatteryTv.setText(detailBean2.getNewnums()+"组");
		serviceBatteryTv.setText(detailBean2.getServicenums()+"组");
		hintBatteryTv.setText("提示："+detailBean2.getMsgHint());
		
		// Received minus new, service, prepaid and recycled. For example, 10-2-1-3-1 gives 3; a
		// negative result is clamped to 0.
		int orginalCount=Integer.parseInt(detailBean2.getSjnums())-Integer.parseInt(detailBean2.getNewnums())-Integer.parseInt(detailBean2.getServicenums())-Integer.parseInt(detailBean2.getAlreadyybpnums())-(ConstantUtil.isEmpty(detailBean2.getBatteryrecyclingnums())?0:Integer.parseInt(detailBean2.getBatteryrecyclingnums()));
		
		if(orginalCount<=0){
			orginalCount=0;
		}
		orginalReturnTv.setText(orginalCount+"组");
		
		
	
		Button cancel = (Button) findViewById(R.id.cancle);
		Button ok = (Button) findViewById(R.id.ok);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		
		
	}
	/**
	 * Kept as fields so the Runnable started in onClick can read them; they are refreshed just
	 * before the thread starts.
	 */
	String serviceCount="0";
	String newCount="0";
	String batteryrecyclingnums="0";
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.cancle:
			finish();
			break;
		case R.id.ok:
			
			DialogUtil.showProgressNoCanceledDialog(SignBatteryResultActivity.this);
			
			// Only rows with a barcode that were re-checked as normal contribute to ids; faulty
			// rows are sent only through the new and service totals.
			List<NoUsedBean> noUsedBeans = adapter.getNoUsedList();
			final List<String> ids = new ArrayList<String>();
			for(NoUsedBean noUsedBean:noUsedBeans){
				if(noUsedBean.getBarCode()!=null&&!"".equals(noUsedBean.getBarCode())){
					if(noUsedBean.isCheckNormal()){
						ids.add(noUsedBean.getBarCode());
					}
				}
			}
			
			// Strips the unit, for example "3组" to "3". If the bean's count was null, the view
			// reads "null组", which becomes "0".
			newCount = newBatteryTv.getText().toString().replaceAll("组", "");
			newCount = newCount.equals("null")?"0":newCount;
			
			serviceCount = serviceBatteryTv.getText().toString().replaceAll("组", "");
			serviceCount = serviceCount.equals("null")?"0":serviceCount;
			
			// Keeps the default "0" when the recycling view is empty.
			if(!ConstantUtil.isEmpty(ConstantUtil.toString(recyling_nums.getText())))
				batteryrecyclingnums=ConstantUtil.toString(recyling_nums.getText());
			
			// The network call runs off the main thread. The non-cancellable progress dialog stays
			// up until mHandler dismisses it on 422 or 423.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					DeviceInfoManager.waybilSign(sureSignBatteryUrl, mHandler,orgId, 
							newCount, serviceCount,barCodes.entrySet(),ids,detailBean2.getMsgHint(),batteryrecyclingnums);
				}
			}).start();
			

			break;
		default:
			break;
		}
	}

	/**
	 * Displays the header row plus one row per unmatched barcode. The activity reads and updates
	 * the same list through getNoUsedList.
	 */
	public class NoUsedBatteryAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private List<NoUsedBean> noUsedList = new ArrayList<NoUsedBean>();
				
		public NoUsedBatteryAdapter(Context context) {
			super();
			this.mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		
		public List<NoUsedBean> getNoUsedList() {
			return noUsedList;
		}


		public void setNoUsedList(List<NoUsedBean> noUsedList) {
			this.noUsedList = noUsedList;
		}


		@Override
		public int getCount() {
			return noUsedList.size();
		}

		/**
		 * Neither value is used by this screen: the item is just the position as text, and every
		 * id is 0.
		 */
		@Override
		public String getItem(int position) {
			return ""+position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView through a ViewHolder. Listeners are attached again on every bind, so
		 * a recycled row posts its current position rather than the position it was first created
		 * for.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			NoUsedBean noUsedBean = noUsedList.get(position);
			
			
			ViewHolder holder;
			if(rowView == null){
				holder = new ViewHolder();
				rowView = mInflater.inflate(R.layout.barcode_list_item_2, null);
				holder.batteryBarcodeTv = (TextView) rowView.findViewById(R.id.battery_barcode_tv);
				holder.batterNumTv = (TextView) rowView.findViewById(R.id.check_battery_num_tv);
				holder.deleteBatteryTv = (TextView) rowView.findViewById(R.id.change_battery_tv);
				holder.checkBatteryResultLayout = (LinearLayout) rowView.findViewById(R.id.check_battery_result_layout);
				holder.checkBatteryResultTv = (TextView) rowView.findViewById(R.id.check_battery_result_tv);
				holder.changeBatteryLayout = (LinearLayout) rowView.findViewById(R.id.change_battery_layout);
				holder.serviceBatteryTv = (TextView) rowView.findViewById(R.id.service_battery_tv);
	
				rowView.setTag(holder);
			}else{
				holder = (ViewHolder) rowView.getTag();
			}
			
			//更换全新电池和更换服务电池的点击事件
			holder.changeBatteryLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1000;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}
			});
			
			// Tapping the result cell posts 1001 with the row position, which opens the normal or
			// faulty dialog in mHandler.
			holder.checkBatteryResultLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1001;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}
			});
			
			
			// Position 0 is the header: its labels are bold and its clickable layouts are hidden,
			// so it never posts a 1000 or 1001 message.
			if(position==0){
				holder.batteryBarcodeTv .setText("电池条码");
				holder.batterNumTv .setText("复检结果");
				holder.deleteBatteryTv  .setText("更换电池");
				
				holder.batteryBarcodeTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				holder.batterNumTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				holder.deleteBatteryTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				
				holder.batterNumTv .setVisibility(View.VISIBLE);
				holder.checkBatteryResultLayout.setVisibility(View.GONE);
				
				holder.changeBatteryLayout.setVisibility(View.GONE);
				holder.deleteBatteryTv.setVisibility(View.VISIBLE);
			}else{
				holder.batteryBarcodeTv .setText(noUsedBean.getBarCode());
				
				holder.checkBatteryResultLayout.setVisibility(View.VISIBLE);
				holder.batterNumTv .setVisibility(View.GONE);
				
				// Reset to normal because a recycled view may previously have shown the bold
				// header.
				holder.batteryBarcodeTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				holder.batterNumTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				holder.deleteBatteryTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				
				// A normal row hides the replacement choice. A faulty row shows the replacement
				// cell, labelled from the row's service flag.
				if(noUsedBean.isCheckNormal()){
					//如果是检测正常
					holder.checkBatteryResultTv.setText("检测正常");
					holder.changeBatteryLayout.setVisibility(View.GONE);
					holder.deleteBatteryTv.setVisibility(View.VISIBLE);
				}else{
					
					holder.changeBatteryLayout.setVisibility(View.VISIBLE);
					holder.deleteBatteryTv.setVisibility(View.GONE);
					holder.checkBatteryResultTv.setText("存在故障");
					if(noUsedBean.isServiceBattery()){
						holder.serviceBatteryTv.setText("更换服务电池");
					}else{
						holder.serviceBatteryTv.setText("更换全新电池");
					}
				}
			}
			
			return rowView;
		}
		
		/**
		 * Holds the row's child views so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder{
			TextView batteryBarcodeTv; //电池条码View
			TextView batterNumTv;
			TextView deleteBatteryTv;
			LinearLayout checkBatteryResultLayout;
			TextView checkBatteryResultTv;//复检结果
			LinearLayout changeBatteryLayout;
			TextView serviceBatteryTv;//服务电池
		}
		
	}


}
