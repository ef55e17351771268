/*
 * Shows the warranty and recycling details of a scanned battery and lets the user apply to recycle
 * it. The scanner result arrives in onActivityResult, which starts a background query. The reply
 * comes back to the handler as message 18, which fills the text views and stores deviceBean and
 * content. It shows the recycle button only when recycling is allowed. Pressing that button opens
 * a confirmation dialog whose OK starts a second background request built from deviceBean. Its
 * reply, 19 or 20, re-enables the button and offers to open the record list.
 */
package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.barcodescaner.CaptureActivity;
import com.gartetro.battery.star.bean.BatteryRecyclingBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.DateFormat;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 电池回收
 */
@SuppressLint("HandlerLeak")
public class BatteryRecyclingActivity extends BaseActivity{
	/**
	 * Read from the "Star" preferences in onCreate, with "" as the default, and sent with the
	 * recycle request.
	 */
	private String userCode;
	private Button backBtn;
	private Button barcodeScannerBtn;
	private Button recordBtn;
	private Button changeBatteryBtn;
	/**
	 * Set from the scanner result. The background query thread reads this field, so it carries the
	 * raw scanned value, not the text after the o-to-0 replacement.
	 */
	private String barCodeStr;
	
	private EditText barcodeContent;
	private TextView productTimeOfServiceTxt;
	private TextView termTimeOfServiceTxt;
	private TextView usedTimeOfServiceTxt;
	private TextView termOfServiceStatusContent;
	
	private TextView priceTimeOfServiceTxt;
	private TextView allowTimeOfServiceTxt;
	/**
	 * Status sentence from the last query result, reused in the confirmation dialog message.
	 */
	private String content;
	/**
	 * Last query result; its idCode and recyclingprice are what the recycle request submits.
	 */
	private BatteryRecyclingBean deviceBean;

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	/**
	 * Built on the main thread with the default constructor, so handleMessage runs on the main
	 * looper and may touch views. The background threads post their replies here by message code.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 18:
				//查询电池信息
				DialogUtil.dismissProgressDialog();
				try {
					deviceBean = (BatteryRecyclingBean) msg.obj;
					//年月日 
					String productTime = DateFormat.getHaveTime(deviceBean.getProductTime(), "yyyy年MM月dd日");
					String termTime =  DateFormat.getHaveTime(deviceBean.getServiceTime(), "yyyy年MM月dd日");
					// usedTime is a day count. A non-numeric value throws NumberFormatException,
					// which the catch absorbs, so none of the views below are updated.
					int usedTime = Integer.parseInt(deviceBean.getUsedTime());
					String usedTimeStr = "";
					// Years count as 365 days and months as 30. For example, 400 gives y=1 and
					// d=35, then m=1 and d=5, producing "1年1个月5天". 390 gives "1年25天".
					if(usedTime > 365){
						int y = usedTime / 365;
						int d = usedTime % 365;
						if(y != 0){
							usedTimeStr = usedTimeStr + y +"年";
						}
						if(d > 30){
							int m = d / 30;
							d = d % 30;
							if(m != 0){
								usedTimeStr = usedTimeStr + m +"个月";
							}
							usedTimeStr = usedTimeStr + d + "天";
						}else{
							usedTimeStr = usedTimeStr + d + "天";
						}
					}else{
						// Up to 365 days the value is split into months and days only. For
						// example, 365 gives "12个月5天" and 20 gives "20天".
						int m = usedTime / 30;
						int d = usedTime % 30;
						if(m != 0){
							usedTimeStr = usedTimeStr + m +"个月";
						}
						usedTimeStr = usedTimeStr + d + "天";
					}
					String status = deviceBean.getStatus();
					
					// Statuses 0 and 1 produce the same sentence; 2 and 3 mark a service battery
					// outside or inside its warranty. Any other value leaves content and the
					// status view as they were.
					if(status.equals("0")){
						content = "经查询，产品在质保期内。";
						termOfServiceStatusContent.setText(content);
					}else if(status.equals("1")){
						content = "经查询，产品在质保期内。";
						termOfServiceStatusContent.setText(content);
					}else if(status.equals("2")){
						content = "经查询，产品为服务电池，已经超过保修期限。";
						termOfServiceStatusContent.setText(content);
					}else if(status.equals("3")){
						content = "经查询，产品为服务电池，在质保期内。";
						termOfServiceStatusContent.setText(content);
					}
					productTimeOfServiceTxt.setText(productTime);
					termTimeOfServiceTxt.setText(termTime);
					usedTimeOfServiceTxt.setText(usedTimeStr);
					priceTimeOfServiceTxt.setText(deviceBean.getRecyclingmsg());
					// Only "1" blocks recycling and keeps the recycle button hidden; any other
					// value shows it.
					if(deviceBean.getRecyclingstatus().equals("1")){
						allowTimeOfServiceTxt.setText("不允许回收");
						changeBatteryBtn.setVisibility(View.GONE);
						changeBatteryBtn.setClickable(false);
					}else{
						allowTimeOfServiceTxt.setText("允许回收");
						changeBatteryBtn.setVisibility(View.VISIBLE);
						changeBatteryBtn.setClickable(true);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case 19:
				// Messages 19 and 20 are handled identically. The button was disabled when the
				// confirmation was accepted.
				changeBatteryBtn.setEnabled(true);
				
				DialogUtil.getAlertDialogBuilder(BatteryRecyclingActivity.this)
				.setMessage(msg.obj+"  \r\n (点击确定进入回收记录)")
				.setTitle("电池回收")
				.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK is attached as the negative button and opens the recycling record
						// list; cancel only closes the dialog.
						goToActivity(BatteryRecyclingActivity.this, BatteryRecyclingRecordActivity.class, false, "in");
					}
				}).setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				}).create().show();
				
				break;
			case 20:
				changeBatteryBtn.setEnabled(true);
				
				DialogUtil.getAlertDialogBuilder(BatteryRecyclingActivity.this)
				.setMessage(msg.obj+"  \r\n (点击确定进入回收记录)")
				.setTitle("电池回收")
				.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToActivity(BatteryRecyclingActivity.this, BatteryRecyclingRecordActivity.class, false, "in");
					}
				}).setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				}).create().show();
				
				break;
			case 23:
				// Closes any progress dialog and shows the text carried in msg.obj.
				DialogUtil.dismissProgressDialog();
				toast((String)msg.obj, 0);
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_recycling);
		userCode = getSharedPreferences("Star", 0).getString("usercode","");
		System.out.println("userCode is "+userCode);
		
		backBtn = (Button) findViewById(R.id.back_btn_recyl);
		backBtn.setOnClickListener(this);
		
		recordBtn = (Button) findViewById(R.id.record_recyl);
		recordBtn.setOnClickListener(this);
		
		barcodeContent = (EditText) findViewById(R.id.barcode_content_recyl);
		barcodeContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 条码中的字母o统一替换为数字0
				// The recycle button is hidden until a query result for the new text arrives.
				changeBatteryBtn.setVisibility(View.GONE);
				// Setting the text inside afterTextChanged fires this watcher again. The second
				// pass finds no letter o, so it stops there.
				String str = barcodeContent.getText().toString();
				if(str.contains("o")||str.contains("O")){
					str = str.replaceAll("o", "0").replaceAll("O", "0");
					barcodeContent.setText(str);
					// setText puts the cursor back at the start, so it is moved to the end to keep
					// typing natural.
					barcodeContent.setSelection(barcodeContent.length());
				}
			}
		});
		productTimeOfServiceTxt = (TextView) findViewById(R.id.product_time_of_service_txt_recyl);
		termTimeOfServiceTxt = (TextView) findViewById(R.id.term_time_of_service_txt_recyl);
		usedTimeOfServiceTxt = (TextView) findViewById(R.id.used_time_of_service_txt_recyl);
		termOfServiceStatusContent = (TextView) findViewById(R.id.term_of_service_status_content_recyl);
		
		priceTimeOfServiceTxt = (TextView) findViewById(R.id.price_txt_recyl);
		allowTimeOfServiceTxt = (TextView) findViewById(R.id.allow_txt_recyl);
		
		changeBatteryBtn = (Button) findViewById(R.id.change_battery_btn_recyl);
		barcodeScannerBtn = (Button) findViewById(R.id.barcode_scanner_btn_recyl);
		changeBatteryBtn.setOnClickListener(this);
		changeBatteryBtn.setVisibility(View.GONE);
		// The button starts hidden but enabled. It is disabled only while a confirmation or
		// submission is pending.
		changeBatteryBtn.setEnabled(true);
		barcodeScannerBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn_recyl:
			finish();
			setGo("out");
			break;
		case R.id.record_recyl:
			// 点击流水记录,进入回收电池流水记录页
			goToActivity(this, BatteryRecyclingRecordActivity.class, false, "in");
			break;
		case R.id.barcode_scanner_btn_recyl:
			// The scanned barcode comes back through onActivityResult with result code 16.
			goToActivityForResult(this, CaptureActivity.class, false, "in");
			break;
		case R.id.change_battery_btn_recyl:
			// 点击电池回收
			barCodeStr = barcodeContent.getText().toString();
			// Only the text box is checked. deviceBean and content come from the last query
			// result; the button is hidden whenever the barcode text changes.
			if(barCodeStr == null||barCodeStr.trim().equals("")){
				toast("请先扫码电池条码", 0);
			}else{
				if(isNetWorkAvailable()){
					// Disabled so a second confirmation cannot open. It is re-enabled by cancel or
					// by reply 19 or 20.
					changeBatteryBtn.setEnabled(false);
					DialogUtil.getAlertDialogBuilder(BatteryRecyclingActivity.this)
					.setMessage("("+content + ")  \r\n 您确定要申请回收电池吗？")
					.setTitle("电池回收")
					.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The request runs off the main thread, and its reply reaches the
							// handler as 19, 20 or 23.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									DeviceInfoManager.addBatteryRecycling(BASE_URL+"add_batteryrecycling.do", 
											BatteryRecyclingActivity.this.handler, userCode,
											deviceBean.getIdCode(),deviceBean.getRecyclingprice());
								}
							}).start();
						}
					}).setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener(){
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							changeBatteryBtn.setEnabled(true);
						}
						
					}).create().show();
				}
			}
			
			break;
		
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code, and the barcode is read from the
		// "barcodeStr" extra.
		if(resultCode == 16){
			barCodeStr = data.getStringExtra("barcodeStr");
			// This fires the text watcher, which hides the recycle button until the new query
			// result arrives.
			barcodeContent.setText(barCodeStr);
			// Without a network connection no query starts, so the button stays hidden.
			if(isNetWorkAvailable()){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						DeviceInfoManager.queryDeviceRecyclingInfo(BASE_URL +"batteryrecycling_check.do", 
								BatteryRecyclingActivity.this.handler,barCodeStr);
						
					}
				}).start();
			}
		}
	}
}
