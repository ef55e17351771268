/*
 * Lets a user look up a battery's warranty by barcode and, outside query-only mode, submit test
 * results for it or move on to a battery-change screen. onCreate reads test data from the
 * launching intent and two function codes from the application, then starts worker threads that
 * call DeviceInfoManager with the activity's handler. The handler runs on the main thread, where
 * it fills the views, sets the action button and shows dialogs. The deviceBean and status fields
 * are set by a query reply, cleared whenever the barcode text changes, and read by the later
 * submission. A scan result also computes the production date, warranty end and usage time locally
 * from the barcode.
 */
package com.gartetro.battery.star.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.barcodescaner.CaptureActivity;
import com.gartetro.battery.star.bean.CarInfo;
import com.gartetro.battery.star.bean.CarList;
import com.gartetro.battery.star.bean.DeviceBean;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.BatterynoUtils;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DateFormat;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TermOfServiceStatusActivity extends BaseActivity {
	/**
	 * Test data copied from the launching intent in onCreate and passed unchanged to the upload
	 * calls; barCodeStr is overwritten by each scan, query click and submit click.
	 */
	private String result, queryCarUrl, userCode, barCodeStr,
			loadresult, batteryResult, batteryReResult,batteryBadCode,
			fullDateMap, emDateMap,emCheckJson,fullCheckJson, outVol;
	/**
	 * Status code of the last device query reply, compared against "0" to "3" by the handler; it
	 * is null after any barcode edit and is sent as is with the upload.
	 */
	private String  status;
	private EditText userPhoneEt, barcodeContent;
	private EditText userNameEt;
	private TextView productTimeOfServiceTxt,batteryBadNameTv,titleView,   termTimeOfServiceTxt,
			usedTimeOfServiceTxt, paymentStatusTxt, termOfServiceStatusContent,
			carInfoTv;
	private LinearLayout customerInfoLayout,payment_statusid;
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();
	private Button changeBatteryBtn, backBtn, barcodeScannerBtn,
			barcodeScannerQueryBtn;
	private StarApplication application;
	private StarUserInfo userInfo;
	private String carType = "";
	/**
	 * Read once from the "isOnlyQuery" intent extra, false by default; in query mode the action
	 * button never gets a click listener.
	 */
	private boolean isOnlyQuery;//true 仅做保修期查询 false 可提交数据或申请更换
	/**
	 * Function code "2009" from the application; a non-null, non-empty value takes precedence over
	 * termService in setButtonState, in the submit branch and in handler messages 19 and 20.
	 */
	private String  upload;//仅数据提交，禁止申请更换
	/**
	 * Created on the main thread, so messages posted by the worker threads are handled there;
	 * msg.what selects the reply type and msg.obj carries its payload.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				switch (msg.what) {
				case 17:
					// Car list for the car-type picker; replaces the empty list the field starts
					// with.
					carInfos = (List<CarInfo>) msg.obj;
					break;
				// Device query reply; the DeviceBean is kept in deviceBean so the later submission
				// dialog can read its status.
				case 18:
					DialogUtil.dismissProgressDialog();
					try {
						// Customer fields appear only outside query mode and only once a reply has
						// arrived; a barcode edit hides them again.
						if (!isOnlyQuery) {
							customerInfoLayout.setVisibility(View.VISIBLE);
						}
						deviceBean = (DeviceBean) msg.obj;
						String payment_status = deviceBean.getPayment_status();// 付款情况
						String productTime = deviceBean.getProductTime();// 生产日期
						String termTime = deviceBean.getServiceTime();// 质保时间
						String usedTime = deviceBean.getUsedTime();// 使用时间
						status =deviceBean.getStatus();
						// Each known status sets the button's look and enablement, calls
						// setButtonState for the label, and picks a result text by mode; an
						// unlisted status leaves both as they were. In upload mode setButtonState
						// turns the button green and enabled again, so status "2" keeps it
						// disabled only when function code 2009 is empty.
						if(status.equals("0")){//公司可更换
							changeBatteryBtn.setBackgroundResource(R.drawable.button_green);
							changeBatteryBtn.setClickable(true);
							changeBatteryBtn.setEnabled(true);
							setButtonState() ;
							if(isOnlyQuery)
								termOfServiceStatusContent.setText("\u7ecf\u67e5\u8be2\uff0c\u4ea7\u54c1\u5728\u8d28\u4fdd\u671f\u5185\uff0c\u4f7f\u7528\u65f6\u95f4\u572815\u4e2a\u6708\u4ee5\u5185\u3002");//保修期查询
							else
								termOfServiceStatusContent.setText("\u7ecf\u67e5\u8be2\uff0c\u4ea7\u54c1\u5728\u8d28\u4fdd\u671f\u5185\uff0c\u53ef\u7533\u8bf7\u66f4\u6362\u201d\u5168\u65b0\u201d\u7535\u6c60\u3002");//申请更换
						}else if(status.equals("1")){//服务可更换
							changeBatteryBtn.setBackgroundResource(R.drawable.button_green);
							changeBatteryBtn.setClickable(true);
							changeBatteryBtn.setEnabled(true);setButtonState() ;
							if(isOnlyQuery)
								termOfServiceStatusContent.setText("\u7ecf\u67e5\u8be2\uff0c\u4ea7\u54c1\u5728\u8d28\u4fdd\u671f\u5185\uff0c\u4f7f\u7528\u65f6\u95f4\u8d85\u51fa15\u4e2a\u6708\u3002");
							else
								termOfServiceStatusContent.setText("\u7ecf\u67e5\u8be2\uff0c\u4ea7\u54c1\u5728\u8d28\u4fdd\u671f\u5185\uff0c\u53ef\u7533\u8bf7\u66f4\u6362\u201d\u670d\u52a1\u201d\u7535\u6c60\u3002");
						}else if(status.equals("2")){//超过质保期 不可更换
							changeBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
							changeBatteryBtn.setClickable(false);
							changeBatteryBtn.setEnabled(false);setButtonState() ;
							if(isOnlyQuery)
								termOfServiceStatusContent.setText("\u7ecf\u67e5\u8be2\uff0c\u4ea7\u54c1\u5df2\u7ecf\u8d85\u8fc7\u4fdd\u4fee\u671f\u9650\u3002");//保修期查询
							else
								termOfServiceStatusContent.setText("\u7ecf\u67e5\u8be2\uff0c\u4ea7\u54c1\u5df2\u7ecf\u8d85\u8fc7\u4fdd\u4fee\u671f\u9650\uff0c\u53ef\u6536\u8d39\u63d0\u4f9b\u552e\u540e\u670d\u52a1\u3002");//申请更换
						}else if(status.equals("3")){//服务电池  可更换公司更换
							changeBatteryBtn.setBackgroundResource(R.drawable.button_green);
							changeBatteryBtn.setClickable(true);
							changeBatteryBtn.setEnabled(true);setButtonState() ;
							if(isOnlyQuery)
								termOfServiceStatusContent.setText("\u7ecf\u67e5\u8be2\uff0c\u4ea7\u54c1\u4e3a\u670d\u52a1\u7535\u6c60\uff0c\u5728\u8d28\u4fdd\u671f\u5185\u3002");
							else
								termOfServiceStatusContent.setText("\u7ecf\u67e5\u8be2\uff0c\u4ea7\u54c1\u5728\u8d28\u4fdd\u671f\u5185\uff0c\u53ef\u7533\u8bf7\u66f4\u6362\u201c\u670d\u52a1\u201d\u7535\u6c60\u3002");
						}
						// Dates, usage and payment come straight from the reply as strings,
						// replacing any values a scan computed locally.
						productTimeOfServiceTxt.setText(productTime);
						termTimeOfServiceTxt.setText(termTime);
						usedTimeOfServiceTxt.setText(usedTime);
						paymentStatusTxt.setText(payment_status);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					break;
				// Failure reply carrying a message string, shown as a short toast.
				case 23:
					DialogUtil.dismissProgressDialog();
					toast((String) msg.obj, 0);
					break;
				// Submission accepted; msg.obj is the record id handed to the next screen.
				case 19:
					// In upload mode the reply ends here with a toast, with no dialog and no
					// navigation.
					if(upload!=null&&!upload.equals("")){//禁止申请更换
						Toast.makeText(TermOfServiceStatusActivity.this, "\u6570\u636e\u63d0\u4ea4\u6210\u529f,\u8bf7\u8fd4\u56de!", 0).show() ;
						DialogUtil.dismissProgressDialog() ;
						return;
					}
					DialogUtil.dismissProgressDialog();
					// Without function code 2003 the reply also ends with a toast; the
					// confirmation dialog opens only when that code is present.
					if(termService==null||termService.equals("")){//禁止申请更换
						Toast.makeText(TermOfServiceStatusActivity.this, "\u6570\u636e\u63d0\u4ea4\u6210\u529f,\u8bf7\u8fd4\u56de!", 0).show() ;
						return;
					}
					// Default text for when no reply is stored; statuses "1" and "3" map to the
					// same text below.
					String msgContent = "\u8bf7\u4e3a\u6d88\u8d39\u8005\u66f4\u6362\u5168\u65b0\u7535\u6c60\u3002";
					// Fallback text when no device query has been answered yet is the status "0"
					// message. deviceBean holds the last reply from message 18 and is cleared
					// whenever the barcode text changes.
					if(deviceBean!=null){
						String status= deviceBean.getStatus();
						if(status.equals("0")){//公司可更换
							msgContent = "\u8bf7\u4e3a\u6d88\u8d39\u8005\u66f4\u6362\u5168\u65b0\u7535\u6c60\u3002";
						}else if(status.equals("1")){//服务可更换
							msgContent = "\u8bf7\u4e3a\u6d88\u8d39\u8005\u66f4\u6362\u670d\u52a1\u7535\u6c60\u3002";
						}else if(status.equals("2")){//超过质保期 不可更换
							msgContent = "\u8bf7\u4e3a\u6d88\u8d39\u8005\u63d0\u4f9b\u6536\u8d39\u66f4\u6362\u7535\u6c60\u7684\u670d\u52a1\u3002";
						}else if(status.equals("3")){//服务电池  可更换公司更换
							msgContent = "\u8bf7\u4e3a\u6d88\u8d39\u8005\u66f4\u6362\u670d\u52a1\u7535\u6c60\u3002";
						}
					}
					// Must be final so the anonymous listener below can capture it.
					final String id = (String) msg.obj;
					// Not cancelable, so the only way out is the OK button, which opens
					// ChangeBatteryInfoActivity with the bundle.
					DialogUtil.getAlertDialogBuilder(TermOfServiceStatusActivity.this)
							.setCancelable(false)
							.setTitle("\u661f\u6052\u7535\u6e90\u6388\u6743\u66f4\u6362")
							.setMessage(msgContent)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Bundle bundle = new Bundle();
											bundle.putString("usercode", userCode);
											// carType is stored under the key "cusomerid"; it
											// stays empty unless a car was picked.
											bundle.putString("cusomerid", carType);
											bundle.putString("id", id);
											bundle.putString("barcode", barcodeContent
													.getText().toString());
											goToActivity(TermOfServiceStatusActivity.this,
													ChangeBatteryInfoActivity.class,
													true, "in", bundle);
											dialog.dismiss();
										}
									}).create().show();
					// Runs as soon as the dialog is shown, not when it is confirmed.
					changeBatteryBtn.setEnabled(true);
					 break;
				// Upload reply carrying a result text; outside upload mode the text is shown in a
				// dialog whose button only dismisses it.
				case 20:
					String uploadResult = (String) msg.obj;
					if(upload!=null&&!upload.equals("")){
						DialogUtil.dismissProgressDialog();
					}else{
						DialogUtil.dismissProgressDialog();
						DialogUtil.getAlertDialogBuilder(TermOfServiceStatusActivity.this)
								.setCancelable(false)
								.setTitle("\u661f\u6052\u7535\u6e90\u6388\u6743\u66f4\u6362")
								.setMessage(uploadResult)
								.setPositiveButton("\u8fd4\u56de",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					}
					changeBatteryBtn.setEnabled(true);
					break;
			// Failure without payload: the button is re-enabled and a fixed toast is shown.
			case 1574:
				changeBatteryBtn.setEnabled(true);
				DialogUtil.dismissProgressDialog() ;
				Toast.makeText(TermOfServiceStatusActivity.this, "\u7b7e\u6536\u5931\u8d25!", 0).show();
				break;
			// Failure with a server message in msg.obj, shown as a toast after the button is
			// re-enabled.
			case 1575:
				String msgs = (String) msg.obj;
				changeBatteryBtn.setEnabled(true);
				DialogUtil.dismissProgressDialog() ;
				Toast.makeText(TermOfServiceStatusActivity.this, msgs, 0).show();
			}
		};
	};
	/**
	 * Last DeviceBean from message 18; null until then and after any barcode edit.
	 */
	private DeviceBean deviceBean;
	/**
	 * Function code "2003"; non-empty selects the testupload.do branch on submit and the
	 * confirmation dialog in message 19.
	 */
	private String termService = null ;
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking through MobclickAgent, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term_of_service);
		application = (StarApplication) getApplication();
		isOnlyQuery = getIntent().getBooleanExtra("isOnlyQuery", false);
		userInfo = application.getUserInfo();
		// Empty string when no user code is stored in the "Star" preferences.
		userCode = getSharedPreferences("Star", MODE_PRIVATE).getString("usercode", "");
		System.out.println("userCode is "+userCode) ;
		// Both codes are read as strings, and each later check treats null and empty alike.
		upload = (String) application.getFunctionCode().get("2009") ;//仅数据提交，禁止申请更换
		termService = (String) application.getFunctionCode().get("2003") ;//是否可申请更换  
		result = getIntent().getStringExtra("result");//直流内阻，充电电压，交流电压
		loadresult = getIntent().getStringExtra("loadresult");//负载结果
		batteryResult = getIntent().getStringExtra("batteryResult");//电池检验结果
		batteryReResult = getIntent().getStringExtra("batteryReResult");//电池检验结果修复值
		batteryBadCode = getIntent().getStringExtra("batteryBadCode");//电池检验结果描述码
		barCodeStr = getIntent().getStringExtra("barCode");//电池条形码
		emDateMap = getIntent().getStringExtra("emCheck");//循环检验的数据
		fullDateMap = getIntent().getStringExtra("fullCheck");//全检数据
		outVol = getIntent().getStringExtra("outVol");//输出电压
		emCheckJson = getIntent().getStringExtra("emCheckJson");//循环检验的数据
		fullCheckJson = getIntent().getStringExtra("fullCheckJson");//全检数据
		// The car list is loaded once at start and only when the network is up; otherwise carInfos
		// stays empty and the picker receives an empty list.
		queryCarUrl = BASE_URL + "querycar.do";
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.queryCar(queryCarUrl, handler);
				}
			}).start();
		}

		batteryBadNameTv = (TextView) findViewById(R.id.battery_bad_name_tv);
		titleView = (TextView) findViewById(R.id.title_tv);
		customerInfoLayout = (LinearLayout) findViewById(R.id.customer_info_layout);

		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		barcodeScannerQueryBtn = (Button) findViewById(R.id.barcode_scanner_query_btn);
		barcodeScannerQueryBtn.setOnClickListener(this);

		// 客户信息
		userNameEt = (EditText) findViewById(R.id.change_battery_username);
		userPhoneEt = (EditText) findViewById(R.id.change_battery_phone);
		// Both hints get a 12 dip size span over their whole text, so the hint size is set apart
		// from the input text size.
		SpannableString ss2 = new SpannableString("\u8bf7\u8f93\u51652~8\u4e2a\u6c49\u5b57");
		AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(12, true);
		ss2.setSpan(ass2, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userNameEt.setHint(new SpannedString(ss2));
		SpannableString ss3 = new SpannableString("\u8bf7\u8f93\u5165\u6d88\u8d39\u8005\u7684\u624b\u673a\u53f7\u7801");
		AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(12, true);
		ss3.setSpan(ass3, 0, ss3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userPhoneEt.setHint(new SpannedString(ss3));

		carInfoTv = (TextView) findViewById(R.id.change_battery_car_info);
		carInfoTv.setOnClickListener(this);

		barcodeContent = (EditText) findViewById(R.id.barcode_content);
		// A barcode passed in by the caller is shown and queried at once; the watcher is attached
		// only afterwards, so this setText clears nothing.
		if (ConstantUtil.isNotEmpty(barCodeStr)) {
			barcodeContent.setText(barCodeStr);
			// Unlike the query button, this path has no network check and shows no progress
			// dialog.
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.queryDeviceDetailInfo(BASE_URL
							+ "queryedu.do", handler, barCodeStr);
				}
			}).start();
		}
		// Any edit clears the shown results and the stored reply, so a submission after an edit
		// sends a null status and the dialog falls back to its default text.
		barcodeContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				productTimeOfServiceTxt.setText("");
				termTimeOfServiceTxt.setText("");
				usedTimeOfServiceTxt.setText("");
				termOfServiceStatusContent.setText("");
				paymentStatusTxt.setText("");
				customerInfoLayout.setVisibility(View.GONE);
				status = null;
				deviceBean = null;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 所有的o和O改为数字0
				String str = barcodeContent.getText().toString();
				// setText re-enters the watcher: onTextChanged clears the results again, and the
				// second afterTextChanged finds no o or O and stops. Example: "1o2O" becomes
				// "1020".
				if(str.contains("o")||str.contains("O")){
					str = str.replaceAll("o", "0").replaceAll("O", "0") ;
					barcodeContent.setText(str);
					// Puts the cursor back at the end of the replaced text.
					barcodeContent.setSelection(barcodeContent.length()) ;
				}
			}
		});
		payment_statusid = (LinearLayout) findViewById(R.id.payment_statusid);
		productTimeOfServiceTxt = (TextView) findViewById(R.id.product_time_of_service_txt);// 生产日期
		termTimeOfServiceTxt = (TextView) findViewById(R.id.term_time_of_service_txt);// 质保期
		usedTimeOfServiceTxt = (TextView) findViewById(R.id.used_time_of_service_txt);// 使用时间
		paymentStatusTxt = (TextView) findViewById(R.id.payment_status_txt);// 付款情况
		termOfServiceStatusContent = (TextView) findViewById(R.id.term_of_service_status_content);// 查询结果

		changeBatteryBtn = (Button) findViewById(R.id.change_battery_btn);
		barcodeScannerBtn = (Button) findViewById(R.id.barcode_scanner_btn);
		barcodeScannerBtn.setOnClickListener(this);
		// The payment row is shown only when orgId is non-null, non-empty and not the literal text
		// "null".
		if (userInfo.getOrgId() != null && !userInfo.getOrgId().equals("")  && !application.getUserInfo().getOrgId().equals("null")) {
			payment_statusid.setVisibility(View.VISIBLE);
		} else {
			payment_statusid.setVisibility(View.GONE);
		}
		// Query mode retitles the screen and changes the barcode label; the action button is left
		// without a listener.
		if (isOnlyQuery) {// 保修期查询
			customerInfoLayout.setVisibility(View.GONE);
			titleView.setText("\u4fdd\u4fee\u671f\u67e5\u8be2");
			batteryBadNameTv.setText("\u7535\u6c60\u6761\u7801:");
		} else {
			changeBatteryBtn = (Button) findViewById(R.id.change_battery_btn);
			setButtonState() ;
			customerInfoLayout.setVisibility(View.GONE);
			// Submit flow: require a barcode, pass the customer check, then upload on a worker
			// thread through one of three branches.
			changeBatteryBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					barCodeStr = barcodeContent.getText().toString();
					// Whitespace-only input counts as empty and only shows a toast.
					if (barCodeStr == null || barCodeStr.trim().equals("")) {
						toast("\u8bf7\u5148\u626b\u7801\u7535\u6c60\u6761\u7801", 0);
					} else {
						if (identityInfo()) { // 判断客户信息
							if (isNetWorkAvailable()) {
								DialogUtil.showProgressDialog(TermOfServiceStatusActivity.this);
								// Disabled before the thread starts. Handler messages 19, 20, 1574
								// and 1575 re-enable it; without network no progress dialog is
								// shown.
								changeBatteryBtn.setEnabled(false);
								// Branch order matches setButtonState: upload mode first, then
								// code 2003, and otherwise the same repdetection call as upload
								// mode. The testupload.do branch sends loadresult and outVol,
								// while the other two send the em and full check JSON.
								if(upload!=null&&!upload.equals("")){//禁止申请更换
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager.uploadReResultInfo(BASE_URL + "repdetection",
													handler, barCodeStr,  carType, result, batteryBadCode,
													userNameEt.getText().toString(), userPhoneEt.getText()
															.toString(), userCode, application
															.getBatteryNum(), emCheckJson,fullCheckJson,status);
										}
									}).start();
								}else if(termService!=null&&!termService.equals("")){//可申请更换
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager.uploadResultInfo(BASE_URL + "testupload.do",
												handler, barCodeStr,  carType, result, batteryBadCode,
												userNameEt.getText().toString(), userPhoneEt.getText()
														.toString(), userCode, application
														.getBatteryNum(), loadresult,status,outVol);
										}
									}).start();									
								}else{
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager.uploadReResultInfo(BASE_URL + "repdetection",
													handler, barCodeStr,  carType, result, batteryBadCode,
													userNameEt.getText().toString(), userPhoneEt.getText()
															.toString(), userCode, application
															.getBatteryNum(), emCheckJson,fullCheckJson,status);
										}
									}).start();	
								}
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles the click first; the switch then adds this screen's own actions.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		case R.id.barcode_scanner_btn:
			goToActivityForResult(this, CaptureActivity.class, false, "in");
			break;
		case R.id.barcode_scanner_query_btn:
			// The progress dialog is shown only when there is network; a handler message
			// dismisses it.
			barCodeStr = barcodeContent.getText().toString();
			if (isNetWorkAvailable()) {
				DialogUtil.showProgressDialog(TermOfServiceStatusActivity.this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						DeviceInfoManager.queryDeviceDetailInfo(BASE_URL
								+ "queryedu.do", handler, barCodeStr);
					}
				}).start();
			}
			break;

		case R.id.change_battery_car_info:// 车型选择
			Bundle bundle = new Bundle();
			CarList carList = new CarList();
			// Passes whatever carInfos holds, which is still the initial empty list if the car
			// query has not answered yet.
			carList.setCarInfos(carInfos);
			bundle.putSerializable("data", carList);
			bundle.putBoolean("carinfo", true);
			goToActivityForResult(this, AreaListActivity.class, false, "in",
					bundle);
			break;
		}
	}
	/**
	 * Handles result codes 16 and 110; any other result code is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 16) {// 扫码返回
			barCodeStr = data.getStringExtra("barcodeStr");
			data.getStringExtra("flg");
			// setText fires the watcher, which clears older results and the stored reply. The
			// local calculation below then refills the date fields, and message 18 overwrites them
			// when it arrives.
			barcodeContent.setText(barCodeStr);
			// The server query here runs without a progress dialog.
			if (isNetWorkAvailable()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						DeviceInfoManager.queryDeviceDetailInfo(BASE_URL
								+ "queryedu.do", handler, barCodeStr);
					}
				}).start();
			}
			// The converted battery number must begin with yyyyMMdd; its first 8 characters become
			// the production date shown with year, month and day units.
			String bateryno = BatterynoUtils.to_Batteryno(barCodeStr);
			String productDate;
			try {
				productDate = bateryno.substring(0, 4) + "\u5e74"
						+ bateryno.substring(4, 6) + "\u6708"
						+ bateryno.substring(6, 8) + "\u65e5";
				productTimeOfServiceTxt.setText(productDate);
				Date date = DateFormat.formatYYYYMMddToDate(productDate);
				// 根据条码倒数第4位和倒数第8位判断质保期
				String service4Str = barCodeStr.substring(barCodeStr.length() - 4,
						barCodeStr.length() - 3);
				// Positions count from the end: for a 12-character barcode, index 8 is the 4th
				// from last and index 4 is the 8th from last. An F or f at the first position wins
				// over a Z or z at the second, and the warranty end is the production date plus
				// 12, 39 or 27 months.
				String service8Str = barCodeStr.substring(barCodeStr.length() - 8,
						barCodeStr.length() - 7);
				if (service4Str.equals("F") || service4Str.equals("f")) {// 1年
					termTimeOfServiceTxt.setText(DateFormat.getMonthAfter(date,
							12));
				} else if (service8Str.equals("Z") || service8Str.equals("z")) {// 3年3个月
					termTimeOfServiceTxt.setText(DateFormat.getMonthAfter(date,
							39));
				} else {// 2年3个月
					termTimeOfServiceTxt.setText(DateFormat.getMonthAfter(date,
							27));
				}

				String sysDate = DateFormat.getDay("yyyy-MM-dd");
				String usedDate = BatterynoUtils.to_Batteryno(barCodeStr);
				usedDate = usedDate.substring(0, 4) + "-"
						+ usedDate.substring(4, 6) + "-"
						+ usedDate.substring(6, 8);
				String value = "";
				// Day count between today and the production date, both given as yyyy-MM-dd
				// strings.
				int number = DateFormat.getQuot2(sysDate, usedDate);
				// Converts days using fixed 365-day years and 30-day months. Example: 400 days
				// gives 1 year with 35 left, which becomes 1 month and 5 days; 380 days gives 1
				// year and 15 days; exactly 365 days takes the else branch and gives 12 months and
				// 5 days.
				if (number > 365) {// 大于365天
					value += number / 365 != 0 ? number / 365 + "\u5e74" : "";
					number = number % 365;
					if (number > 30) {
						value += number / 30 != 0 ? number / 30 + "\u4e2a\u6708" : "";
						value += (number % 30) + "\u5929";
					} else {
						value += number + "\u5929";
					}
				} else {
					value += number / 30 != 0 ? number / 30 + "\u4e2a\u6708" : "";
					value += (number % 30) + "\u5929";
				}
				usedTimeOfServiceTxt.setText(value);
			} catch (Exception e) {
				// Any exception, such as a too-short barcode or battery number, replaces only the
				// production date text; fields set earlier in the try keep their values.
				productTimeOfServiceTxt.setText("\u65e5\u671f\u89e3\u6790\u5931\u8d25");
			}

		} else if (resultCode == 110) { // 选择车型返回
			// Car choice: the name is displayed, and the type is kept for the uploads and the next
			// screen's bundle.
			String carName = data.getStringExtra("car_name");
			carInfoTv.setText(carName);
			carType = data.getStringExtra("car_type");
			System.out.println("car type is "+carType);
		}
	}

	/**
	 * Always true, so the submit flow never stops at the customer check.
	 */
	private boolean identityInfo() {
		return true;
	}
	
	/**
	 * Outside upload mode this sets only the label. In upload mode it also forces the button
	 * green, clickable and enabled, overriding what message 18 set just before the call.
	 */
	public void setButtonState() {
		if(upload!=null&&!upload.equals("")){//禁止申请更换
			changeBatteryBtn.setText("\u6570\u636e\u63d0\u4ea4");
			changeBatteryBtn.setBackgroundResource(R.drawable.button_green);
			changeBatteryBtn.setClickable(true);
			changeBatteryBtn.setEnabled(true);
		}else if(termService!=null&&!termService.equals("")){//可申请更换
			changeBatteryBtn.setText("\u7533\u8bf7\u66f4\u6362");
		}else{
			changeBatteryBtn.setText("\u6570\u636e\u63d0\u4ea4");
		}
	}
}
