/*
 * Two-step screen that sets a new password for the user code passed in the "userCode" extra, which
 * is shown read-only. On the first layout the user enters the new password twice; onClick checks
 * that the fields are filled and match, and verity repeats those checks and adds a
 * letters-or-digits check. When verity passes and the network is available, the trimmed password
 * is MD5-hashed and LoginOrSignUpManager.changePwd runs on a new thread behind a progress dialog.
 * The handler gets 9 on success, which switches to the second layout whose complete button closes
 * the screen, or 10 with a message to toast.
 */
package com.gartetro.battery.star.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.http.LoginOrSignUpManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

public class ChangePwdActivity extends BaseActivity {
	private Button backBtn;
	private EditText userCode;
	private EditText userPwd;
	private EditText userPwdRepeat;
	private Button changePwdBtn;
	private RelativeLayout firstTapLayout;
	private RelativeLayout secondTapLayout;
	private Button changePwdCompleteBtn;
	/**
	 * Relative path; onCreate joins it to BASE_URL to build changePwdUrl.
	 */
	private String changePwdUrlStr = "modifyPwd.do";
	private String changePwdUrl;
	private String userCodeStr;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Both results close the progress dialog; 9 swaps the form for the completion layout.
			case 9:
				DialogUtil.dismissProgressDialog();
				firstTapLayout.setVisibility(View.GONE);
				secondTapLayout.setVisibility(View.VISIBLE);
				break;
			case 10:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, 0);
				break;
			default:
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
		setContentView(R.layout.activity_change_pwd);
		firstTapLayout = (RelativeLayout) findViewById(R.id.change_first_tap_layout);
		secondTapLayout = (RelativeLayout) findViewById(R.id.change_second_tap_layout);
		changePwdCompleteBtn = (Button) findViewById(R.id.change_pwd_complete);
		changePwdCompleteBtn.setOnClickListener(this);
		changePwdUrl = BASE_URL + changePwdUrlStr;
		// This extra, not the text in the disabled field, is the user code sent with the request.
		userCodeStr = getIntent().getStringExtra("userCode");
		userCode = (EditText) findViewById(R.id.change_pwd_et_user);
		userCode.setText(userCodeStr);
		userCode.setEnabled(false);
		userPwd = (EditText) findViewById(R.id.change_pwd_et_pwd);
		userPwdRepeat = (EditText) findViewById(R.id.change_pwd_et_pwd_repeat);
		// 创建一个SpannableString对象
		SpannableString ss = new SpannableString("请输入6~12位的英文字母或数字");
		// 创建一个AbsoluteSizeSpan对象，参数12表示字体大小
		AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(12, true);
		// The span covers the whole hint; the second AbsoluteSizeSpan argument true makes the size
		// 12 dip.
		ss.setSpan(ass1, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userPwd.setHint(new SpannedString(ss));
		userPwdRepeat.setHint(new SpannedString(ss));
		changePwdBtn = (Button) findViewById(R.id.change_pwd_btn);
		changePwdBtn.setOnClickListener(this);
		backBtn = (Button) findViewById(R.id.back_btn);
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
		// The completion layout's button only closes the screen.
		case R.id.change_pwd_complete:
			finish();
			setGo("out");
			break;
		case R.id.change_pwd_btn:
			// Checks run in order and only the first failing one shows its message, so the order
			// decides which hint the user sees.
			if (userCode.getText().toString() == null || userCode.getText().toString().equals("")) {
				identityUserInfo(R.string.user_code_null);
			} else if (userPwd.getText().toString() == null || userPwd.getText().toString().equals("")) {
				identityUserInfo(R.string.user_pwd_null);
			} else if (userPwdRepeat.getText().toString() == null || userPwdRepeat.getText().toString().equals("")) {
				identityUserInfo(R.string.user_pwd2_null);
			} else if (!userPwd.getText().toString().equals(userPwdRepeat.getText().toString())) {
				identityUserInfo(R.string.user_pwd_repeat_null);
			} else if (verity() && isNetWorkAvailable()) {
				final StarUserInfo userInfo = new StarUserInfo();
				userInfo.setUserCode(userCodeStr);
				// The password is trimmed before hashing, while the match check above compares the
				// untrimmed text.
				userInfo.setUserPwd(getMd5Value(userPwd.getText().toString().trim()));
				DialogUtil.showProgressDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs off the UI thread; the reply comes back as message 9 or 10 on
						// handler.
						LoginOrSignUpManager.changePwd(changePwdUrl, userInfo, handler);
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when every check passes; each failure shows its own message and returns
	 * false. The last check requires ConstantUtil.isCharOrNum to accept the password, and its
	 * message joins two string resources.
	 */
	private boolean verity() {
		boolean validate = false;
		if (userCode.getText().toString() == null || userCode.getText().toString().equals("")) {
			identityUserInfo(R.string.user_code_null);
		} else if (userPwd.getText().toString() == null || userPwd.getText().toString().equals("")) {
			identityUserInfo(R.string.user_pwd_null);
		} else if (userPwdRepeat.getText().toString() == null || userPwdRepeat.getText().toString().equals("")) {
			identityUserInfo(R.string.user_pwd_null);
		} else if (!userPwd.getText().toString().equals(userPwdRepeat.getText().toString())) {
			identityUserInfo(R.string.user_pwd_repeat_null);
		} else if (!ConstantUtil.isCharOrNum(userPwd.getText().toString())) {
			identityUserInfo(getResources().getString(R.string.hint_user_pwd) + getResources().getString(R.string.text_validate));
		} else {
			validate = true;
		}
		return validate;
	}
}
