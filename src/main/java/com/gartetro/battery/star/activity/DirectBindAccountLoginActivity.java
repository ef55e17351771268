/*
 * Runs a login screen that signs a user in with an account code and password and attaches the QQ
 * or WeChat openids passed in the starting intent. The login button checks the fields and builds a
 * StarUserInfo, then posts it from a worker thread. Results return as message codes to one
 * Handler, which drives a chain. Code 5 sets up push, saves the account and preferences, and asks
 * for the person record. Code 15 stores that record and asks for function codes. Code 5003 stores
 * the codes and opens HomeActivity. Codes 6, 66 and 92 end the chain with a toast.
 */
package com.gartetro.battery.star.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.LoginConfig;
import com.gartetro.battery.star.bean.MessageBean;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.db.UserAccountManager;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.http.LoginOrSignUpManager;
import com.gartetro.battery.star.http.UserInfoManager;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.util.ExampleUtil;
import com.gartetro.battery.star.util.XmppConnectionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DirectBindAccountLoginActivity extends BaseActivity {

	private RelativeLayout userNameLayout;// 登录用户名
	private Button loginBtn;// 登陆按钮
	private EditText userName;
	private EditText userPwd;
	private LinearLayout userNameLinearLayout;// 用户名布局
	private ImageView userImg;
	private ImageView bottomImg;
	private ImageView pwdImg;
	private LinearLayout pwdLinearLayout;// 密码布局
	private CheckBox rememberPassword;
	private CheckBox autoLoginCheckBox;
	private boolean rememberPwd;// 记住密码
	private boolean autoLogin;// 自动登陆
	private ScrollView scrollView;
	private LoginConfig loginConfig;
	private StarUserInfo userInfo;
	private StarApplication application;
	private UserAccountManager userAccountManager;
	private String loginUrlStr;
	private String loginUrl;// 登录URL
	private Button backBtn;// 返回Btn
	private String queryUserUrl;// 查询userinfo url
	private String queryFunctionCode;// 查询functioncode url
	private String qqopenid;
	private String wxopenid;
	{
		loginUrlStr = "login.do";
	}
	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * The Handler is created while the activity is built on the main thread, so handleMessage runs
	 * there, and worker threads can hand results back that touch views and dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Both codes close the progress dialog and show the same connection-failure toast.
			case 66:
			case 92:
				DialogUtil.dismissProgressDialog();
				toast("连接服务器失败,请稍后重试!", 0);
				break;
			// This code carries a message string in obj, which is shown as it arrives.
			case 6:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, 0);
				break;
			case 5:
				// 登录成功后
				JPushInterface.init(getApplicationContext());
				JPushInterface.resumePush(getApplicationContext());
				setAlias();
				// 登陆成功后，将此用户的信息插入数据库中
				userAccountManager.insertAccount(userName.getText().toString().trim(),
						userPwd.getText().toString(), "true", "true",qqopenid,wxopenid);
				// 同步未读消息
				new Thread(new Runnable() {
					@Override
					public void run() {
						DeviceInfoManager.queryNoReadList((BaseActivity.BASE_URL + "queryNoReadList.do"), userName.getText().toString().trim(), handler);
					}
				}).start();
				// Keys written to "Star": usercode is the trimmed name, userpwd is its MD5 and
				// password is the raw text. Case 500 runs only after this handleMessage returns,
				// so the commit has already happened when it reads usercode back.
				SharedPreferences sharedPreferences = getSharedPreferences("Star", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("usercode", userName.getText().toString().trim());
				editor.putString("userpwd", BaseActivity.getMd5Value(userPwd.getText().toString()));
				editor.putString("password", userPwd.getText().toString());
				editor.commit();
				loginConfig.setPassword(userPwd.getText().toString());
				loginConfig.setUsername(userName.getText().toString().trim());
				// The progress dialog stays open through this step and closes only when message 15
				// arrives.
				queryPersonInfo(userName.getText().toString().trim());
				break;
			case 15:
				DialogUtil.dismissProgressDialog();
				// Storing the user on the application object makes it available to other screens
				// before the function-code query finishes.
				userInfo = (StarUserInfo) msg.obj;
				System.out.println("userinfo orgid 2 is " + userInfo.getOrgId());
				application.setUserInfo(userInfo);
				SharedPreferences sharePre = getSharedPreferences("Star", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor1 = sharePre.edit();
				editor1.putString("username", userInfo.getUserName());
				editor1.commit();
				queryFunctionCode(userName.getText().toString().trim());
				break;
			case 500:
				// Incoming messages are stored under the usercode saved in case 5, and an empty
				// string is used if none is saved.
				SharedPreferences sp = getSharedPreferences("Star", Activity.MODE_PRIVATE);
				String userCode = sp.getString("usercode", "");
				List<MessageBean> messageBeans = (List<MessageBean>) msg.obj;
				userAccountManager = new UserAccountManager(DirectBindAccountLoginActivity.this);
				userAccountManager.insertMessageByLogin(messageBeans, userCode);
				break;
			case MSG_SET_ALIAS:
				// Alias registration runs on the main thread through this message, both on the
				// first attempt and on the delayed retry.
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;
			case 5003:
				// This is the last step of the chain: the broadcast is sent, the function codes
				// are stored, a success toast is shown and HomeActivity opens.
				sendBroadcast(new Intent("com.gartetro.battery.star.received_unread_msg"));
				HashMap<String, String> functionCode2 = (HashMap<String, String>) msg.obj;
				application.setFunctionCode(functionCode2);
				toast(getResources().getString(R.string.login_success), 0);
				goToActivity(DirectBindAccountLoginActivity.this, HomeActivity.class, false, "in");
				break;
			}
		}
	};

	/*******************************************推送设置*******************************************/
	private void setAlias() {
		// The push alias is the trimmed account code. If it is empty or invalid, a toast is shown
		// and no alias is set, but the login chain carries on because case 5 does not depend on
		// this result.
		String alias = userName.getText().toString().trim();
		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(this, R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			Toast.makeText(this, R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
			return;
		} else {
			// 调用JPush API设置Alias
			handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
		}
	}

	// 设置alias回调
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Code 0 means success. Code 6002 is retried after 60 000 ms, but only while the
			// device is connected. Other codes are not retried.
			switch (code) {
			case 0:
				break;
			case 6002:
				// 60秒后重试
				if (ExampleUtil.isConnected(getApplicationContext())) {
					handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}
		}
	};


	// 查询userinfo信息
	private void queryPersonInfo(final String userCode) {
		// Without a network no message is sent, so the handler chain stops at this step.
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					UserInfoManager.queryPerson(queryUserUrl, userCode, handler);
				}
			}).start();
		}
	}

	// 查询functioncode
	private void queryFunctionCode(final String userCode) {
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Both URLs and the user code are passed, and the result arrives as message
					// 5003.
					DeviceInfoManager.queryAppResource(queryFunctionCode, BaseActivity.BASE_URL + "queryAppResourcesByUsercode.do", userCode, handler);
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 友盟分析
		// onCreate always runs before onResume, so loginConfig has been assigned by this point.
		// Case 5 later fills in its username and password.
		XmppConnectionManager.getInstance().init(loginConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 友盟分析
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direct_login);
		loginConfig = getLoginConfig();
		// Either extra is null if the caller did not supply it. Both are sent with the login
		// request and saved with the account.
		qqopenid = getIntent().getStringExtra("qqopenid");
		wxopenid = getIntent().getStringExtra("wxopenid");

		application = (StarApplication) getApplication();
		bottomImg = (ImageView) findViewById(R.id.bottom_imgdirect);
		scrollView = (ScrollView) findViewById(R.id.scroll_viewdirect);

		queryUserUrl = BaseActivity.BASE_URL + "queryperson.do";
		queryFunctionCode = BaseActivity.BASE_URL + "queryAppResource.do";
		loginUrl = BASE_URL + loginUrlStr;
		backBtn = (Button) findViewById(R.id.back_btndirect);
		backBtn.setOnClickListener(this);
		userImg = (ImageView) findViewById(R.id.login_user_imgdirect);
		pwdImg = (ImageView) findViewById(R.id.login_pwd_imgdirect);
		userNameLinearLayout = (LinearLayout) findViewById(R.id.name_layoutdirect);
		pwdLinearLayout = (LinearLayout) findViewById(R.id.pwd_layoutdirect);
		userName = (EditText) findViewById(R.id.login_et_userdirect);
		userPwd = (EditText) findViewById(R.id.login_et_pwddirect);
		userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the user name also clears the password field, so a password is never
				// left next to an empty account.
				if (s == null || s.toString().equals("")) {
					userPwd.setText("");
					userPwd.invalidate();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		loginBtn = (Button) findViewById(R.id.login_btn_logindirect);
		userNameLayout = (RelativeLayout) findViewById(R.id.user_name_layoutdirect);
		loginBtn.setOnClickListener(this);
		userAccountManager = new UserAccountManager(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btndirect:
			finish();
			break;
		case R.id.login_et_userdirect:
			System.out.println("444444");
			break;
		case R.id.login_et_pwddirect:
			System.out.println("222222");
			break;
		case R.id.login_btn_logindirect:
			// 收起键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before validation, so toasts and the dialog are not covered
			// by it.
			imm.hideSoftInputFromWindow(userPwd.getWindowToken(), 0);
			// 登陆时，用户信息判断
			if (userName.getText().toString() == null || userName.getText().toString().equals("")) {
				identityUserInfo(R.string.user_code_null);
			} else if (userPwd.getText().toString() == null
					|| userPwd.getText().toString().equals("")) {
				identityUserInfo(R.string.user_pwd_null);
			} else {
				if (isNetWorkAvailable()) {
					final StarUserInfo userInfo = new StarUserInfo();
					userInfo.setUserCode(userName.getText().toString().trim());
					// Only the MD5 of the password is sent. The device number falls back to
					// ANDROID_ID when deviceId is null.
					userInfo.setUserPwd(getMd5Value(userPwd.getText().toString()));
					userInfo.setDeviceNumber(deviceId == null?Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID):deviceId);
					userInfo.setQqopenid(qqopenid);
					userInfo.setWxopenid(wxopenid);
					// The dialog cannot be cancelled, so the screen is blocked until the handler
					// gets code 6, 15, 66 or 92.
					DialogUtil.showProgressNoCanceledDialog(DirectBindAccountLoginActivity.this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							LoginOrSignUpManager.login(loginUrl, userInfo, handler);
						}
					}).start();
				}
			}
			break;
		}
	}
}
