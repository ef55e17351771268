/*
 * Replaces a faulty battery's barcode with a new one that is typed in or returned from
 * CaptureActivity. onCreate reads the "usercode", "cusomerid", "id" and "barcode" extras, and a
 * text watcher turns every letter o or O into the digit 0. On submit, the new barcode must be
 * non-empty and differ from the "barcode" extra. DeviceInfoManager.changeDeviceBarcode then runs
 * on a new thread with id and the new barcode and answers through mHandler: code 21 toasts and
 * returns to HomeActivity, code 22 only toasts.
 */
package com.gartetro.battery.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.barcodescaner.CaptureActivity;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.umeng.analytics.MobclickAgent;

public class ChangeBatteryInfoActivity extends BaseActivity {
	private Button backBtn;
	private Button readBarcodeBtn;
	private Button scannerBarcodeBtn;
	private EditText barcodeTv;
	private EditText userNameEt;
	private EditText userPhoneEt;
	private Button sureChangeBtnButton;
	private String userCode;
	private String customerId;
	private String id;
	private String barcode;

	/**
	 * Receives the result of changeDeviceBarcode on the main thread; msg.obj holds the message
	 * text in both cases.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 21:
				toast((String) msg.obj, 0);
				Intent intent = new Intent();
				intent.setClass(ChangeBatteryInfoActivity.this, HomeActivity.class);
				// CLEAR_TOP returns to an existing HomeActivity, removing screens above it; the
				// "forward2Maintan" extra is set to "true".
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("forward2Maintan", "true");
				startActivity(intent);
				finish();
				setGo("in");
				break;
			case 22:
				toast((String) msg.obj, 0);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_batter_info);
		userCode = getIntent().getStringExtra("usercode");
		customerId = getIntent().getStringExtra("cusomerid");
		id = getIntent().getStringExtra("id");
		barcode = getIntent().getStringExtra("barcode");
		barcodeTv = (EditText) findViewById(R.id.barcode_content);
		barcodeTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// setText fires this watcher again, but the second pass finds no o and stops.
				// Example: "12o4O" becomes "12040", with the cursor moved to the end.
				String barcodeStr = barcodeTv.getText().toString();
				if (barcodeStr.contains("o") || barcodeStr.contains("O")) {
					barcodeStr = barcodeStr.replaceAll("o", "0").replaceAll("O", "0");
					barcodeTv.setText(barcodeStr);
					barcodeTv.setSelection(barcodeTv.length());
				}
			}
		});
		userNameEt = (EditText) findViewById(R.id.change_battery_username);
		userPhoneEt = (EditText) findViewById(R.id.change_battery_phone);
		readBarcodeBtn = (Button) findViewById(R.id.read_barcode_btn);
		scannerBarcodeBtn = (Button) findViewById(R.id.scanner_barcode_btn);
		sureChangeBtnButton = (Button) findViewById(R.id.change_battery_btn);
		backBtn = (Button) findViewById(R.id.back_btn);

		readBarcodeBtn.setOnClickListener(this);
		scannerBarcodeBtn.setOnClickListener(this);
		sureChangeBtnButton.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		case R.id.scanner_barcode_btn:
			// The scanned barcode comes back through onActivityResult.
			goToActivityForResult(this, CaptureActivity.class, false, "in");
			break;
		case R.id.change_battery_btn:
			if (!barcodeTv.getText().toString().equals("")) {
				System.out.println("userCode is " + userCode);
				System.out.println("customerid is " + customerId);
				System.out.println("barcode is " + barcodeTv.getText().toString());
				// Compared against the faulty battery's barcode from the intent; a match is
				// refused.
				if (barcode.equals(barcodeTv.getText().toString())) {
					toast("新电池条码与故障电池条码相同", 0);
				} else {
					// Without a network the request is not sent.
					if (isNetWorkAvailable()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The field's text is read again here, when the thread runs.
								DeviceInfoManager.changeDeviceBarcode(BASE_URL + "changeedu.do", mHandler, id,
										barcodeTv.getText().toString());
							}
						}).start();
					}
				}
			} else {
				toast("请先扫码电池条码", 0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with resultCode 0x10 are used; the barcodeStr extra is written into the
		// field and goes through the o-to-0 watcher.
		if (resultCode == 0x10) {
			String barCodeStr = data.getStringExtra("barcodeStr");
			data.getStringExtra("flg");
			barcodeTv.setText(barCodeStr);
		}
	};
}
