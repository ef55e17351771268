/*
 * Runs a three-step sign-up screen: the account form, an activation-code step and a final confirm
 * step. Network calls run on short-lived background threads, which post their results to `handler`
 * on the main thread. `tapCount` and the three tap layouts track and show the current step. Area
 * pickers (country, province, city) and a car-brand picker are opened for a result.
 * `onActivityResult` writes the chosen ids and values back into fields that the sign-up request
 * reads. The final button starts a chain of calls: `queryPersonInfo`, then message 15, then
 * `queryFunctionCode`, then message 5003, which opens `HomeActivity`.
 */
package com.gartetro.battery.star.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.AreaBean;
import com.gartetro.battery.star.bean.AreaListBean;
import com.gartetro.battery.star.bean.CarInfo;
import com.gartetro.battery.star.bean.CarList;
import com.gartetro.battery.star.bean.LoginConfig;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.db.UserAccountManager;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.http.LoginOrSignUpManager;
import com.gartetro.battery.star.http.UserInfoManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.util.XmppConnectionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SignUpActivity extends BaseActivity {

	/**
	 * Endpoint suffixes, each joined to `BASE_URL` in `onCreate` to build the request URLs held in
	 * the fields below.
	 */
	private static final String signUpStr = "register.do";
	private static final String getAreaStr = "getArea.do";
	private static final String validateStr = "testing.do";
	private static final String validateUserNameStr = "registering.do";
	/**
	 * One layout per step; the handler and the back button keep exactly one of them visible,
	 * matching `tapCount`.
	 */
	private RelativeLayout firstTapLayout;
	private RelativeLayout secondTapLayout;
	private RelativeLayout thirdTapLayout;

	private TextView factoryTypesTv;
	private TextView cityTv;
	private TextView countryTv;
	private TextView provinceTv;
	
	private EditText userCode;
	private EditText userName;
	private EditText userPhone;
	private EditText userPwd;
	private EditText activeCodeEt;
	private CheckBox agreementCheckBox;
	private Button okBtn;

	private Button signUpBtn;
	private Button backBtn;
	private Button userNameValidateBtn;
	private Button activeBtn;

	private TextView factory_types_tv_val;
	
	private TextView firstInfo;
	private TextView secondInfo;
	private TextView thirdInfo;
	private TextView agreementInfo;

	private LinearLayout countryImg;
	private LinearLayout provinceImg;
	private LinearLayout cityImg;

	/**
	 * Set in `onCreate`, given the new credentials in message 1, and passed to the XMPP manager on
	 * every `onResume`.
	 */
	private LoginConfig loginConfig;
	
	private String signUpUrl;
	private String getAreaUrl;
	/**
	 * Filled from the area picker results; sign-up sends `cityAreaId` when it is set and falls
	 * back to `provinceAreaId` otherwise.
	 */
	private String cityAreaId;
	private String provinceAreaId;
	private String userCodeStr;
	private String validateUrl;
	private String validateUserNameUrl;

	/**
	 * Replaced by the car picker result (code 111) and sent with the sign-up request.
	 */
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();

	/**
	 * `countryInfos` is filled by message 13; `provinceInfos` and `cityInfos` are pulled from the
	 * children map of the selected parent each time their picker is opened.
	 */
	private List<AreaBean> countryInfos = new ArrayList<AreaBean>();
	private List<AreaBean> provinceInfos = new ArrayList<AreaBean>();
	private List<AreaBean> cityInfos = new ArrayList<AreaBean>();
	private StarApplication application;

	private String queryFunctionCode;
	private String queryUserUrl;
	/**
	 * Current step, from 1 to 3: message 1 moves it from 1 to 2 and message 4 from 2 to 3; the
	 * back button lowers it and finishes the activity when it reaches 0.
	 */
	private int tapCount = 1;

	// qq 的openid 和微信的 openid
	private String wxopenid;
	private String qqopenid;
	private TextView regtitle;
	/**
	 * Created on the main thread, so every background request below reports here and the UI is
	 * only touched from the main thread; `msg.what` picks the case.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Cases 71, 72 and 92 answer the account-availability check and close the progress
			// dialog that the validate button opened.
			case 71:
				DialogUtil.dismissProgressDialog();
				toastShort("当前帐号可用");
				break;
			case 72:
				DialogUtil.dismissProgressDialog();
				toastShort("当前帐号已注册");
				break;
			case 92:
				DialogUtil.dismissProgressDialog();
				toastShort((String) msg.obj);
				break;
			// Marks as checked every car whose value appears in the comma-separated hidden field.
			// For example, with "3,7" stored, cars with value 3 or 7 arrive pre-checked in
			// `CarListActivity`.
			case 9003:
				DialogUtil.dismissProgressDialog();
				List<CarInfo> cars = (List<CarInfo>) msg.obj;
				String checkvalue = ConstantUtil.toString(factory_types_tv_val.getText());
				if(!ConstantUtil.isEmpty(checkvalue)){
					String[] check=checkvalue.split(",");
					for(CarInfo carInfo:cars){
						for(String str: check){
							if(carInfo.getValue().equals(str)){
								carInfo.setChecked(true);
							}
						}
					}
				}
				CarList carList = new CarList();
				carList.setCarInfos(cars);
				Bundle carBundle = new Bundle();
				carBundle.putSerializable("data", carList);
				goToActivityForResult(SignUpActivity.this, CarListActivity.class,
						false, "in", carBundle);
				break;
			case 13:
				// Once this list is non-empty, the country and province pickers open instead of
				// fetching again.
				countryInfos = (List<AreaBean>) msg.obj;
				break;
			case 1:
				// Sign-up accepted. The account code is captured here because the activation
				// button sends `userCodeStr`, not the live field text.
				userCodeStr = userCode.getText().toString();
				tapCount++;

				// `commit` writes synchronously, so the stored code and passwords are in the
				// "Star" preferences before the step changes.
				SharedPreferences sharedPreferences = getSharedPreferences("Star", MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				editor.putString("usercode", userCode.getText().toString().trim());
				
				editor.putString("userpwd", getMd5Value(userPwd.getText().toString()));
				editor.putString("password", userPwd.getText().toString());
				editor.commit();

				loginConfig.setPassword(userPwd.getText().toString());
				loginConfig.setUsername(userCode.getText().toString().trim());

				firstInfo.setTextColor(getResources().getColor(R.color.content_level_color));
				secondInfo.setTextColor(getResources().getColor(R.color.login_title_bg_color));
				thirdInfo.setTextColor(getResources().getColor(R.color.content_level_color));
				firstTapLayout.setVisibility(View.GONE);
				secondTapLayout.setVisibility(View.VISIBLE);
				thirdTapLayout.setVisibility(View.GONE);
				// The activation code from the server is filled into the activation field and
				// shown in a notification.
				String validateCode = (String) msg.obj;
				activeCodeEt.setText(validateCode);
				// 在通知栏中显示注册码
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				
				// This notification only supplies its `when` timestamp to the builder below, which
				// replaces it.
				Notification mNotification = new Notification(R.drawable.ic_launcher, "您的注册码为："+validateCode, System.currentTimeMillis());
				
				Intent intent = new Intent(SignUpActivity.this, ValidateAccountActivity.class);
				intent.putExtra("validateCode", validateCode);
				intent.putExtra("userCode", userCode.getText().toString());
				// Tapping the notification opens `ValidateAccountActivity` with the code and the
				// account code as extras.
				PendingIntent pIntent = PendingIntent.getActivity(SignUpActivity.this, 0, intent, 0);
				mNotification = new Notification.Builder(SignUpActivity.this).setSmallIcon(R.drawable.ic_launcher)
						.setTicker("您的注册码为："+validateCode).setWhen(mNotification.when)
						.setContentTitle(getResources().getString(R.string.hint_validate_code))
						.setContentText(validateCode).setContentIntent(pIntent).build();
				mNotification.defaults = Notification.DEFAULT_SOUND;
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				// Notification id 1, so a repeated sign-up replaces the earlier notice rather than
				// adding a second one.
				manager.notify(1, mNotification);
				break;
			case 5003:
				// Last step of the chain: the function-code map is stored on the application, and
				// then the home screen opens.
				HashMap<String, String> functionCode = (HashMap<String, String>) msg.obj;
				application.setFunctionCode(functionCode);
				
				toast(getResources().getString(R.string.login_success), Toast.LENGTH_SHORT);
				goToActivity(SignUpActivity.this, HomeActivity.class, true, "in");
				break;
			case 15:
				DialogUtil.dismissProgressDialog();
				// User profile from `queryPerson`. It is stored on the application and its name is
				// saved, then `queryFunctionCode` continues the chain to message 5003.
				StarUserInfo userInfo = (StarUserInfo) msg.obj;
				System.out.println("userinfo orgid 2 is "+userInfo.getOrgId());
				application.setUserInfo(userInfo);
				
				SharedPreferences sharePre = getSharedPreferences("Star", MODE_PRIVATE);
				Editor editor2 = sharePre.edit();
				editor2.putString("username", userInfo.getUserName());
				editor2.commit();

				queryFunctionCode(userInfo.getUserCode());
				break;
			// Cases 2 and 3 show the server's message text as is.
			case 2:
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case 3:
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case 4:
				toast("验证成功",Toast.LENGTH_SHORT);
				// Activation succeeded: the keyboard is hidden from the activation field and the
				// screen moves to step 3.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activeCodeEt.getWindowToken(), 0);
				tapCount++;
				firstInfo.setTextColor(getResources()
						.getColor(R.color.content_level_color));
				secondInfo.setTextColor(getResources()
						.getColor(R.color.content_level_color));
				thirdInfo.setTextColor(getResources()
						.getColor(R.color.login_title_bg_color));
				firstTapLayout.setVisibility(View.GONE);
				secondTapLayout.setVisibility(View.GONE);
				thirdTapLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		
	};

	/**
	 * The `queryFunctionCode` field read inside `run` is the URL string built in `onCreate`. When
	 * there is no network, nothing is sent and the chain stops quietly.
	 */
	private void queryFunctionCode(final String userCode) {
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					DeviceInfoManager.queryAppResource(queryFunctionCode, "", userCode, handler);
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		XmppConnectionManager.getInstance().init(loginConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		loginConfig = getLoginConfig();
		regtitle = (TextView) findViewById(R.id.regtitle);
		// The qq id is checked first, so when both extras are present only `qqopenid` is kept.
		if (!ConstantUtil.isEmpty(getIntent().getStringExtra("qqopenid"))) {
			qqopenid = getIntent().getStringExtra("qqopenid");
			regtitle.setText("注册登录绑定账号");

		} else if (!ConstantUtil.isEmpty(getIntent().getStringExtra("wxopenid"))) {
			wxopenid= getIntent().getStringExtra("wxopenid");
			regtitle.setText("注册登录绑定账号");
		}

		application = (StarApplication) getApplication();

		// All URLs are built before any listener can fire, because the click handlers and threads
		// read these fields.
		queryFunctionCode = BASE_URL + "queryAppResource.do";
		
		queryUserUrl = BASE_URL + "queryperson.do";

		signUpUrl = BASE_URL + signUpStr;
		getAreaUrl = BASE_URL + getAreaStr;
		validateUrl = BASE_URL + validateStr;
		validateUserNameUrl = BASE_URL + validateUserNameStr;
		okBtn = (Button) findViewById(R.id.signup_ok_btn);
		okBtn.setOnClickListener(this);

		userNameValidateBtn = (Button) findViewById(R.id.user_name_validate_btn);
		userNameValidateBtn.setOnClickListener(this);

		factoryTypesTv = (TextView) findViewById(R.id.factory_types_tv);
		factoryTypesTv.setOnClickListener(this);
		factory_types_tv_val = (TextView) findViewById(R.id.factory_types_tv_val);
		factory_types_tv_val.setVisibility(View.GONE);
		
		//获取SIM LINE_1
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// May be null or empty; the branch below copies it into the phone field either way.
		String phoneId=tm.getLine1Number();
		
		firstTapLayout = (RelativeLayout) findViewById(R.id.first_tap_layout);
		secondTapLayout = (RelativeLayout) findViewById(R.id.second_tap_layout);
		thirdTapLayout = (RelativeLayout) findViewById(R.id.third_tap_layout);

		activeCodeEt = (EditText) findViewById(R.id.signup_active_code);
		activeBtn = (Button) findViewById(R.id.signup_active_btn);
		activeBtn.setOnClickListener(this);

		countryTv = (TextView) findViewById(R.id.country_name);
		provinceTv = (TextView) findViewById(R.id.province_name);
		cityTv = (TextView) findViewById(R.id.city_name);

		firstInfo = (TextView) findViewById(R.id.info_one);
		secondInfo = (TextView) findViewById(R.id.info_two);
		thirdInfo = (TextView) findViewById(R.id.info_three);
		firstInfo.setTextColor(getResources().getColor(R.color.login_title_bg_color));

		backBtn = (Button) findViewById(R.id.back_btn);

		agreementInfo = (TextView) findViewById(R.id.agreement_info);
		agreementInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		agreementCheckBox = (CheckBox) findViewById(R.id.agreement_checkbox);

		countryImg = (LinearLayout) findViewById(R.id.country_layout);
		provinceImg = (LinearLayout) findViewById(R.id.province_layout);
		cityImg = (LinearLayout) findViewById(R.id.city_layout);

		countryImg.setOnClickListener(this);
		provinceImg.setOnClickListener(this);
		cityImg.setOnClickListener(this);

		backBtn.setOnClickListener(this);
		agreementInfo.setOnClickListener(this);

		userCode = (EditText) findViewById(R.id.signup_et_user);
		userName = (EditText) findViewById(R.id.signup_et_name);
		userPhone = (EditText) findViewById(R.id.signup_et_phone);
		userPwd = (EditText) findViewById(R.id.signup_et_pwd);
		// Removes the "+86" prefix, so "+8612345" becomes "12345"; any other value, null included,
		// is copied unchanged.
		if(phoneId!=null&&!phoneId.equals("")&&phoneId.contains("+86")){
			userPhone.setText(phoneId.replace("+86", ""));
		}else{
			userPhone.setText(phoneId);
		}
		// When the account field loses focus, the same availability request runs as for the
		// validate button, but without a progress dialog; the replies (71, 72, 92) still call
		// dismiss.
		userCode.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				       //失去焦点 
                    if(!hasFocus){ 
                    	//判断当前账户是否可用
            			if(userCode.getText().toString()!=null&&!userCode.getText().toString().equals("")){
            				if (isNetWorkAvailable()) {
            	            	new Thread(new Runnable() {
            						
            						@Override
            						public void run() {
            							LoginOrSignUpManager.registering(validateUserNameUrl,
            									userCode.getText().toString(), handler);
            						}
            					}).start();
            				}
            			}else{
            				toastShort("当前帐号为空");
            			}
                      
                    }

			}
		});

		// Each hint is wrapped in a 12sp size span (`true` means the size is in scaled pixels), so
		// hints render smaller than the typed text.
		SpannableString ss1 = new SpannableString("请输入6~12位的英文字母或数字"); // 定义hint的值
		AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(12, true); // 设置字体大小 true表示单位是sp
		ss1.setSpan(ass1, 0, ss1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		userCode.setHint(new SpannedString(ss1));

		SpannableString ss2 = new SpannableString("请输入您的姓名,长度为2~8个汉字"); // 定义hint的值
		AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(12, true); // 设置字体大小 true表示单位是sp
		ss2.setSpan(ass2, 0, ss2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		userName.setHint(new SpannedString(ss2));

		SpannableString ss3 = new SpannableString("请输入您的手机号码"); // 定义hint的值
		AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(12, true); // 设置字体大小 true表示单位是sp
		ss3.setSpan(ass3, 0, ss3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		userPhone.setHint(new SpannedString(ss3));

		SpannableString ss4 = new SpannableString("请输入6~12位的英文字母或数字"); // 定义hint的值
		AbsoluteSizeSpan ass4 = new AbsoluteSizeSpan(12, true); // 设置字体大小 true表示单位是sp
		ss4.setSpan(ass4, 0, ss4.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		userPwd.setHint(new SpannedString(ss4));

		SpannableString ss5 = new SpannableString("请点击选择您代理的品牌"); // 定义hint的值
		AbsoluteSizeSpan ass5 = new AbsoluteSizeSpan(12, true); // 设置字体大小 true表示单位是sp
		ss5.setSpan(ass5, 0, ss5.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		factoryTypesTv.setHint(new SpannedString(ss5));

		signUpBtn = (Button) findViewById(R.id.signup_btn_create);
		signUpBtn.setOnClickListener(this);

		// First request for the area tree; its answer arrives as message 13.
		if (isNetWorkAvailable()) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					LoginOrSignUpManager.getArea(getAreaUrl, handler);
				}
			}).start();
		}

		// Message 13 cannot be handled until `onCreate` returns on the main thread, so
		// `countryInfos` is still empty here, and when online this starts a second area request.
		if (countryInfos.size() == 0 && isNetWorkAvailable()) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					LoginOrSignUpManager.getArea(getAreaUrl, handler);
				}
			}).start();
		}
	}

	/**
	 * Checks fields in a fixed order and shows only the first failing message, using the inherited
	 * one-argument `identityUserInfo`. Returns true only if every check passes. The account code
	 * must be 6 to 12 characters. A city is required only when the chosen province has child
	 * cities; for a province with none, the default "城市" text is accepted.
	 */
	private boolean identityUserInfo() {
		boolean flag = false;
		if (userCode.getText().toString() == null
				|| userCode.getText().toString().equals("")) {
			identityUserInfo(R.string.user_code_null);

		} else if (userCode.getText().toString().length() < 6
				|| userCode.getText().toString().length() > 12) {
			identityUserInfo(getResources().getString(
					R.string.hint_user_code)
					+ getResources().getString(R.string.text_validate));
		} else if (userName.getText().toString() == null
				|| userName.getText().toString().equals("")) {
			identityUserInfo(R.string.user_name_null);
		} else
		if(!ConstantUtil.ChineseNameValidate(userName.getText().toString())){
			identityUserInfo(getResources().getString(
					R.string.hint_user_name)
					+ getResources().getString(R.string.user_name_text_validate));
		} else if (userPwd.getText().toString() == null
				|| userPwd.getText().toString().equals("")) {
			identityUserInfo(R.string.user_pwd_null);
		} else if (!ConstantUtil.isCharOrNum(userPwd.getText().toString())) {
			identityUserInfo(getResources().getString(
					R.string.hint_user_pwd)
					+ getResources().getString(R.string.text_validate));
		} else if (userPhone.getText().toString() == null
				|| userPhone.getText().toString().equals("")) {
			identityUserInfo(R.string.user_phone_null);
		} else if (!ConstantUtil.isMobileNO(userPhone.getText().toString())) {
			identityUserInfo(getResources().getString(
					R.string.hint_user_phone)
					+ getResources().getString(R.string.pwd_validate));
		} else if (provinceTv.getText().equals("省份")) {
			identityUserInfo(R.string.select_province);
		} else if (cityTv.getText().equals("城市")) {
			int citySize = 0;
			for (int i = 0; i < provinceInfos.size(); i++) {
				AreaBean areaBean = provinceInfos.get(i);
				if (areaBean.getText().equals(provinceTv.getText().toString())) {
					citySize = areaBean.getChildren().get(areaBean.getText()).size();
					break;
				}
			}
			if(citySize>0){
				identityUserInfo(R.string.selected_city);
			}else{
				if (factoryTypesTv.getText().toString() == null || factoryTypesTv.getText().toString().equals("")) {
					identityUserInfo(R.string.user_cars_null);
				} else if (!agreementCheckBox.isChecked()) {
					identityUserInfo(R.string.read_agreement);
				} else {
					flag = true;
				}
			}

		} else if (factoryTypesTv.getText().toString() == null
				|| factoryTypesTv.getText().toString().equals("")) {
			identityUserInfo(R.string.user_cars_null);
		} else if (!agreementCheckBox.isChecked()) {
			identityUserInfo(R.string.read_agreement);
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			// Example: from step 3, back sets `tapCount` to 2 and shows the activation layout;
			// from step 1 it reaches 0 and finishes.
			tapCount--;
			if (tapCount <= 0) {
				finish();
			} else if (tapCount == 1) {
				firstTapLayout.setVisibility(View.VISIBLE);
				secondTapLayout.setVisibility(View.GONE);
				thirdTapLayout.setVisibility(View.GONE);
				firstInfo.setTextColor(getResources().getColor(
						R.color.login_title_bg_color));
				secondInfo.setTextColor(getResources().getColor(
						R.color.content_level_color));
				thirdInfo.setTextColor(getResources().getColor(
						R.color.content_level_color));
			} else if (tapCount == 2) {
				firstTapLayout.setVisibility(View.GONE);
				secondTapLayout.setVisibility(View.VISIBLE);
				thirdTapLayout.setVisibility(View.GONE);
				firstInfo.setTextColor(getResources().getColor(
						R.color.content_level_color));
				secondInfo.setTextColor(getResources().getColor(
						R.color.login_title_bg_color));
				thirdInfo.setTextColor(getResources().getColor(
						R.color.content_level_color));
			}
			break;
		case R.id.signup_ok_btn:

			// Final confirm: saves the account locally with any qq or wx id, stores the account
			// code, and starts the profile query that leads to messages 15 and 5003.
			UserAccountManager userAccountManager = new UserAccountManager(SignUpActivity.this);
			userAccountManager.insertAccount(userCode.getText().toString().trim(), userPwd.getText().toString(), "false", "false", qqopenid, wxopenid);

			SharedPreferences sharePre = getSharedPreferences("Star", MODE_PRIVATE);
			Editor editor2 = sharePre.edit();
			editor2.putString("usercode", userCode.getText().toString().trim());
			editor2.commit();

			queryPersonInfo(userCode.getText().toString().trim());
			break;
		case R.id.signup_active_btn:

			// Sends the code captured in message 1 with the typed activation code; the reply is
			// message 4 on success, or a text message otherwise.
			new Thread(new Runnable() {

				@Override
				public void run() {
					LoginOrSignUpManager.activateAccount(validateUrl,
							userCodeStr, activeCodeEt.getText().toString(),qqopenid,wxopenid,
							handler);
				}
			}).start();
			break;
		case R.id.user_name_validate_btn:
			if(userCode.getText().toString()!=null&&!userCode.getText().toString().equals("")){
				if (isNetWorkAvailable()) {

					// The dialog stays up until message 71, 72 or 92 dismisses it.
					DialogUtil.showProgressDialog(this);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							LoginOrSignUpManager.registering(validateUserNameUrl,
									userCode.getText().toString(), handler);
						}
					}).start();
				}
			}else{
				toastShort("当前帐号为空");
			}
			
			break;
		case R.id.country_layout:

			// With no countries loaded, this tap only starts a fetch; a second tap after message
			// 13 opens the picker.
			if (countryInfos.size() == 0) {
				if (isNetWorkAvailable()) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							LoginOrSignUpManager.getArea(getAreaUrl, handler);
						}
					}).start();
				}
			} else {
				Bundle countryBundle = new Bundle();
				countryBundle.putString("area", "country");
				AreaListBean countryListBean = new AreaListBean();
				countryListBean.setAreaBeans(countryInfos);
				countryBundle.putSerializable("data", countryListBean);
				SignUpActivity.this.goToActivityForResult(this,
						AreaListActivity.class, false, "in", countryBundle);
			}

			break;
		case R.id.province_layout:

			if (countryInfos.size() == 0) {
				if (isNetWorkAvailable()) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							LoginOrSignUpManager.getArea(getAreaUrl, handler);
						}
					}).start();
				}
			} else {

				// Province list comes from the children map keyed by the selected country's name;
				// if no country matches, the previous `provinceInfos` is reused.
				for (int i = 0; i < countryInfos.size(); i++) {
					AreaBean areaBean = countryInfos.get(i);
					if (areaBean.getText()
							.equals(countryTv.getText().toString())) {
						LinkedHashMap<String, List<AreaBean>> map = areaBean
								.getChildren();
						provinceInfos = map.get(countryTv.getText().toString());
						break;
					}
				}
				Bundle provinceBundle = new Bundle();
				provinceBundle.putString("area", "province");
				AreaListBean provinceListBean = new AreaListBean();
				provinceListBean.setAreaBeans(provinceInfos);
				provinceBundle.putSerializable("data", provinceListBean);
				SignUpActivity.this.goToActivityForResult(this,
						AreaListActivity.class, false, "in", provinceBundle);
			}

			break;
		case R.id.city_layout:
			// "省份" is the default province text that `onActivityResult` restores, so it means no
			// province has been picked.
			if (provinceTv.getText().equals("省份")) {
				toast("请先选择省份", Toast.LENGTH_SHORT);
			} else {
				for (int i = 0; i < provinceInfos.size(); i++) {
					AreaBean areaBean = provinceInfos.get(i);
					if (areaBean.getText().equals(
							provinceTv.getText().toString())) {
						LinkedHashMap<String, List<AreaBean>> map = areaBean
								.getChildren();
						cityInfos = map.get(provinceTv.getText().toString());
						break;
					}
				}
				// `map.get` returns null when the province name is not a key, hence the null check
				// as well as the size check.
				if (cityInfos == null || cityInfos.size() == 0) {
					toast("暂无市级区域", Toast.LENGTH_SHORT);
				} else {
					Bundle cityBundle = new Bundle();
					cityBundle.putString("area", "city");
					AreaListBean cityListBean = new AreaListBean();
					cityListBean.setAreaBeans(cityInfos);
					cityBundle.putSerializable("data", cityListBean);
					SignUpActivity.this.goToActivityForResult(this,
							AreaListActivity.class, false, "in", cityBundle);
				}
			}
			break;
		case R.id.factory_types_tv:
			
			
			// The dialog is closed in handler case 9003 when the car list arrives.
			DialogUtil.showProgressDialog(this);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					UserInfoManager.getStarCars(BASE_URL+"getStarCars.do", handler,9003);
				}
			}).start();
			
			break;
		case R.id.agreement_info:
			if (isNetWorkAvailable()) {

				goToActivity(this, WebInfoDisplayActivity.class, false,
						"in");
			}
			break;
		case R.id.signup_btn_create:
			if (identityUserInfo()&&agreementCheckBox.isChecked()) {
				final StarUserInfo userInfo = new StarUserInfo();
				// Uses the inherited `deviceId` when it is set, otherwise the platform
				// `ANDROID_ID`.
				userInfo.setDeviceNumber(deviceId !=null? deviceId:Secure.getString(getContentResolver(), Secure.ANDROID_ID));
				userInfo.setUserCode(userCode.getText().toString());
				if (cityAreaId != null) {
					userInfo.setAreaId(cityAreaId);
				} else {
					userInfo.setAreaId(provinceAreaId);
				}
				userInfo.setUserName(userName.getText().toString());
				userInfo.setUserPhone(userPhone.getText().toString());
				// Only the MD5 value from `getMd5Value` goes into the request, not the typed
				// password.
				userInfo.setUserPwd(getMd5Value(userPwd.getText().toString()));
				userInfo.setCarInfos(carInfos);
				new Thread(new Runnable() {

					@Override
					public void run() {
						LoginOrSignUpManager.signUp(signUpUrl, userInfo, handler);
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reply arrives as message 15; when there is no network, nothing is sent.
	 */
	private void queryPersonInfo(final String userCode) {
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					UserInfoManager.queryPerson(queryUserUrl, userCode, handler);
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		if (result == 110) {
			String areaName = data.getStringExtra("area_name");
			String areaId = data.getStringExtra("area_id");
			String area = data.getStringExtra("area");
			// Picking a different country clears the province and city with their ids; picking the
			// same country keeps them. A new province always clears the city.
			if (area.equals("country")) {
				if (!countryTv.getText().toString().equals(areaName)) {
					provinceTv.setText("省份");
					provinceAreaId = null;
					cityTv.setText("城市");
					cityAreaId = null;
				}
				countryTv.setText(areaName);
			} else if (area.equals("province")) {
				provinceTv.setText(areaName);
				provinceAreaId = areaId;

				cityTv.setText("城市");
				cityAreaId = null;
			} else {

				cityTv.setText(areaName);
				cityAreaId = areaId;
			}
		} else if (result == 111) {
			// Joins texts and values with commas and trims the trailing comma. For example, two
			// cars "A"/"1" and "B"/"2" give "A,B" and "1,2". An empty or null list leaves both
			// fields empty. The value string is what case 9003 later pre-checks against.
			CarList carList = (CarList) data.getSerializableExtra("data");
			String textVal="";
			String value="";
			carInfos=carList.getCarInfos();
			if(carInfos!=null){
				
				for(CarInfo carInfo:carInfos){
					textVal+=carInfo.getText()+",";
					value+=carInfo.getValue()+",";
				}
				if(carInfos.size()>0){
					textVal=textVal.substring(0, textVal.length()-1);
					value=value.substring(0, value.length()-1);
				}
			}
			factoryTypesTv.setText(textVal);
			factory_types_tv_val.setText(value);
		}
	}
}
