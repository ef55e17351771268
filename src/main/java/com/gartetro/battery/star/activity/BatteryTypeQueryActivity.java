/*
 * Reads a barcode typed by the user and sends it to the server's analyze.do endpoint through
 * DeviceInfoManager.queryBatteryType on a background thread. The reply comes back through handler
 * on the main thread. A reply is split into a voltage and a capacity, and these go with the
 * barcode in a Bundle to BatteryCheckActivity. A progress dialog is shown before the request
 * starts, and either reply message closes it. The lifecycle overrides only log.
 */
package com.gartetro.battery.star.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.check.BatteryCheckActivity;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;

/**
 * 输入条码查询电池型号的界面
 */
public class BatteryTypeQueryActivity extends BaseActivity{

	private Button queryButton;
	private Button backButton;
	
	private EditText barCodeET;
	
	/**
	 * The click listener writes this on the main thread, and the worker thread and the handler
	 * read it later, so it holds the last barcode that was queried.
	 */
	private String barCodeStr;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_type_query_layout);

	    barCodeET = (EditText)findViewById(R.id.barcode_content);
		queryButton = (Button)findViewById(R.id.query_battery_type);
		backButton = (Button)findViewById(R.id.back_battery);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Trimming makes input of only spaces count as empty, so it gets the prompt
				// instead of being sent.
				barCodeStr = barCodeET.getText().toString().trim();
				
				if(ConstantUtil.isEmpty(barCodeStr)){
					toast("请输入条码!", 0);
				}else{
					// The network is checked before the dialog opens, so an offline tap shows only
					// a toast and no dialog is left open.
					if (isNetWorkAvailable()) {
						DialogUtil.showProgressDialog(BatteryTypeQueryActivity.this);

						new Thread(new Runnable() {
							@Override
							public void run() {
								DeviceInfoManager.queryBatteryType(BASE_URL+"analyze.do", barCodeStr, handler);
							}
						}).start();
					} else {
						toast("网络连接失败,请检查网络", 0);
					}					
				}
			}
		});
	}
	
	/**
	 * Message 1573 carries the reply string in obj, and message 1572 signals that the request
	 * failed. Both close the progress dialog opened by the click.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1573:
				DialogUtil.dismissProgressDialog();
				String returnStr = (String) msg.obj;
				if(ConstantUtil.isNotEmpty(returnStr)){
					// Splitting on "V" assumes a reply shaped like voltage, "V", capacity, "Ah"; a
					// reply with no "V" leaves one element and strings[1] throws
					// ArrayIndexOutOfBoundsException, which shows the same toast as no reply.
					String volStr;
					String elecStr;
					try {
						// For example, "48V20Ah" splits into "48" and "20Ah", which gives volStr
						// "48" and elecStr "20". A remainder without "Ah" is kept whole as the
						// capacity.
						String[] strings = returnStr.split("V");
						volStr = strings[0];
						elecStr = strings[1].split("Ah")[0];
						// 电压必须是整数，否则抛出异常
						Integer.valueOf(volStr);
					} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
						toastShort("未读出正确条码");
						break;
					}
					
					Bundle bundle = new Bundle();
					bundle.putString("volt", volStr);
					bundle.putString("elec", elecStr);
					bundle.putString("barCode", barCodeStr);
					// The values travel under the keys volt, elec and barCode.
					goToActivity(BatteryTypeQueryActivity.this,BatteryCheckActivity.class, false, "in",bundle);
				}else{
					toastShort("未读出正确条码");
				}
				
				break;
			case 1572:
				DialogUtil.dismissProgressDialog();
				toastShort("访问服务器失败,请稍后再试");
				break;
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("ht----","onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("ht----","onStop");
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("ht----","onRestart");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("ht-----","onSaveInstanceState: ");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("ht-----","onRestoreInstanceState: ");
	}
}
