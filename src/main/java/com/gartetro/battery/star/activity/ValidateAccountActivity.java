/*
 * Lets a user activate a newly registered account. The account code arrives in the starting intent
 * and is shown read-only, and the user types the verification code. The button sends both to the
 * server on a background thread through LoginOrSignUpManager, which reports back through handler:
 * message 3 for failure, 4 for success. Success moves to the login screen.
 */
package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.http.LoginOrSignUpManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 
 * @项目名称: StarBattery
 * @包名: com.gartetro.battery.star.activity
 * @类名称: ValidateAccountActivity
 * @类描述: 验证账户
 * 
 */
public class ValidateAccountActivity extends BaseActivity {

	private Button validateBtn;

	private EditText userCode, validateCode;

	private String userCodeStr, validateCodeStr; // 用户账号，验证码

	/**
	 * Path segment appended to BASE_URL in onCreate to form the activation endpoint.
	 */
	private static final String validateStr = "testing.do";

	private String validateUrl;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate);
		validateUrl = BASE_URL + validateStr;
		validateCodeStr = getIntent().getStringExtra("validateCode");
		userCodeStr = getIntent().getStringExtra("userCode");
		System.out.println("user Code is " + userCodeStr);
		userCode = (EditText) findViewById(R.id.validate_et_user);
		validateCode = (EditText) findViewById(R.id.validate_et_code);
		userCode.setText(userCodeStr);
		// The field is display only: the request sends userCodeStr from the intent, not this
		// field's text.
		userCode.setEnabled(false);
		validateBtn = (Button) findViewById(R.id.validate_btn);
		validateBtn.setOnClickListener(this);
	}

	@Override
	@SuppressLint("ShowToast")
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.validate_btn:
			/* 激活用户 */
			if (isNetWorkAvailable()) {
				// With no network nothing is sent and no message is shown. The call runs off the
				// main thread, and its outcome comes back later through handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The typed code is read when the thread runs. The two null arguments are
						// passed as they stand.
						LoginOrSignUpManager.activateAccount(validateUrl, userCodeStr, validateCode.getText()
								.toString(), null, null, handler);

					}
				}).start();
			}
			break;
		
		default:
			break;
		}

	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * can show toasts and start activities for the worker thread.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 3:
				toast("验证失败", 0);
				break;

			case 4:
				toast("验证成功", 0);
				// The true flag asks goToActivity to close this screen once login is started.
				goToActivity(ValidateAccountActivity.this, LoginActivity.class, true, "in");
				break;
			}
		};
	};
}
