/*
 * Runs a three-step password reset: confirm the user's identity, set a new password, then return
 * to login. Each step validates its input fields on the UI thread, then starts a background thread
 * that passes the shared handler to LoginOrSignUpManager. The handler receives the result codes
 * and switches which step layout is visible. tapCount records the current step, so the back button
 * can walk back one step or close the screen.
 */
package com.gartetro.battery.star.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.http.LoginOrSignUpManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

public class ForgotPwdActivity extends BaseActivity {
	private Button backBtn;
	private Button forgotPwdBtn;
	private EditText userCode;
	private EditText userPhone;
	private EditText userName;
	//验证用户身份的url
	private String forgotUrl = "";
	/**
	 * Relative endpoint path; onCreate prefixes BASE_URL to it to build forgotUrl, and builds
	 * changePwdUrl the same way.
	 */
	private String forgotUrlStr = "pwdValidate.do";
	//修改密码的地址拼接
	private String changePwdUrl;
	private String changePwdUrlStr = "modifyPwd.do";
	//修改密码
	private EditText newPwd;
	private EditText newPwdRepeat;
	/**
	 * Set only when identity verification succeeds, and sent as the user code in the
	 * change-password request. Step 2 therefore needs step 1 to have completed.
	 */
	private String userCodeStr;
	//第二步：提交新密码
	private Button secondTapBtn;
	//第三步：完成
	private Button okBtn;
	//三个步骤的布局
	private RelativeLayout firstTapLayout;
	private RelativeLayout secondTapLayout;
	private RelativeLayout thirdTapLayout;
	//三个步骤的提示文字
	private TextView firstTap;
	private TextView secondTap;
	private TextView thirdTap;
	//进度
	private int tapCount = 1;
	//判断当前用户点击或触摸的是否是界面对应的输入框
    //作用：
    //1.软键盘弹出后遮挡输入框（输入点距离屏幕小于软键盘的height）的情况
    //2.非用户手动点击弹出键盘的时候不用改变键盘的状态
	private boolean userNameFocus;
	private boolean userPhoneFocus;
	private ScrollView scrollView;
    /**
     * Starts the analytics session on resume; onPause ends it, so the two calls always run as a
     * pair.
     */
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
	/**
	 * Created while the activity is constructed, so it is bound to the main looper. handleMessage
	 * therefore runs on the UI thread, and the background threads can change views only through
	 * this handler.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 7:
				//身份验证成功
				DialogUtil.dismissProgressDialog();
				// Reads the field when the reply arrives, not when the request was sent. This is
				// the value step 2 will submit.
				userCodeStr = userCode.getText().toString();
				toast("\u8eab\u4efd\u9a8c\u8bc1\u6210\u529f", Toast.LENGTH_SHORT);
				//第二步：修改密码，用户存在才能进入这一步
				firstTap.setTextColor(getResources().getColor(R.color.content_level_color));
				secondTap.setTextColor(getResources().getColor(R.color.login_title_bg_color));
				thirdTap.setTextColor(getResources().getColor(R.color.content_level_color));
				firstTapLayout.setVisibility(View.GONE);
				secondTapLayout.setVisibility(View.VISIBLE);
				thirdTapLayout.setVisibility(View.GONE);
				// Clears both password fields, so a step 2 reached again after going back starts
				// empty.
				newPwd.setText("");
				newPwdRepeat.setText("");
				// Moves tapCount from 1 to 2, which the back button uses to return to step 1.
				tapCount++;
				break;
			case 8:
				//身份验证失败
				DialogUtil.dismissProgressDialog();
				// On failure the message object is expected to be the error text. The dialog is
				// dismissed and the step does not change.
				toast((String)msg.obj, Toast.LENGTH_SHORT);
				break;
			case 9:
				//修改密码成功
				DialogUtil.dismissProgressDialog();
				// If hiding the keyboard fails, the exception is only printed, so the switch to
				// step 3 still happens.
				try {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(newPwdRepeat.getApplicationWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Moves tapCount from 2 to 3. Pressing back on step 3 then shows step 2 again.
				tapCount++;
				firstTap.setTextColor(getResources().getColor(R.color.content_level_color));
				secondTap.setTextColor(getResources().getColor(R.color.content_level_color));
				thirdTap.setTextColor(getResources().getColor(R.color.login_title_bg_color));
				firstTapLayout.setVisibility(View.GONE);
				secondTapLayout.setVisibility(View.GONE);
				thirdTapLayout.setVisibility(View.VISIBLE);
				break;
			case 10:
				//修改密码失败
				DialogUtil.dismissProgressDialog();
				toast((String)msg.obj, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any findViewById call, because those lookups search this layout.
		setContentView(R.layout.activity_forgotpwd);
		//添加后面拼接的字符
		forgotUrl = BASE_URL+forgotUrlStr;
		//修改密码的地址拼接
		changePwdUrl=BASE_URL+changePwdUrlStr;
		//滚动列表
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		//找密码界面的返回按钮
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		//找密码过程布局
		firstTapLayout = (RelativeLayout) findViewById(R.id.first_tap_layout);
		secondTapLayout = (RelativeLayout) findViewById(R.id.second_tap_layout);
		thirdTapLayout = (RelativeLayout) findViewById(R.id.third_tap_layout);
		//找密码过程文字
		firstTap = (TextView) findViewById(R.id.info_one);
		secondTap = (TextView) findViewById(R.id.info_two);
		thirdTap = (TextView) findViewById(R.id.info_three);
		// Highlights only the first step label at start, which matches tapCount = 1.
		firstTap.setTextColor(getResources().getColor(R.color.login_title_bg_color));
		//输入新密码
		newPwd = (EditText) findViewById(R.id.forgotpwd_et_new_pwd);
		newPwdRepeat = (EditText) findViewById(R.id.forgotpwd_et_new_pwd_repeat);
		secondTapBtn = (Button) findViewById(R.id.forgotpwd_btn_second_next);
		okBtn = (Button) findViewById(R.id.forgotpwd_btn_third_next);
		secondTapBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		//验证用户是否存在用户界面
		userCode = (EditText) findViewById(R.id.forgotpwd_et_user);
		userPhone = (EditText) findViewById(R.id.forgotpwd_et_phone);
		userName = (EditText) findViewById(R.id.forgotpwd_et_name);
		forgotPwdBtn = (Button) findViewById(R.id.forgotpwd_btn_next);
		forgotPwdBtn.setOnClickListener(this);
		//滚动列表里给输入框添加触摸事件：使用一个boolean变量记录用户手动点击触摸标记
		userName.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN sets the flag. Returning false lets the EditText still handle
				// the touch itself, which is what gives it focus.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					userNameFocus = true;
				}
				return false;
			}
		});
		userPhone.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					userPhoneFocus = true;
				}
				return false;
			}
		});
		userPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus&&userPhoneFocus) {
					// The flag is cleared before posting. When run() calls requestFocus(), any new
					// focus callback sees the flag false, so it does not schedule another scroll.
					userPhoneFocus = false;
					//延时操作
					scrollView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Runs 200 ms after focus is gained. It scrolls to the bottom of the
							// ScrollView and then asks for focus on the field again.
							scrollView.fullScroll(View.FOCUS_DOWN);
							//第一次跳转到此页面会获取焦点，要加上下面两个设置，再获取焦点，否则无法获取焦点；有的时候好像又不用设置可以获取焦点
							userPhone.setFocusable(true);
							userPhone.setFocusableInTouchMode(true);
							userPhone.requestFocus();
						}
					}, 200);
				}
			}
		});
		userName.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus&&userNameFocus) {
					userNameFocus = false;
					// Same delayed scroll and refocus as the phone field, triggered by the name
					// field's own touch flag.
					scrollView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							scrollView.fullScroll(View.FOCUS_DOWN);
							//第一次跳转到此页面会获取焦点，要加上下面两个设置，再获取焦点，否则无法获取焦点；有的时候好像又不用设置可以获取焦点
							userName.setFocusable(true);
							userName.setFocusableInTouchMode(true);
							userName.requestFocus();
						}
					}, 200);
				}
			}
		});
	}
	
	/**
	 * click btn
	 * 
	 */
	public void onClick(View v) {
		// The base class handles the click first; the cases below then act on this screen's
		// buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			//返回，根据流程确定返回到的页面
			tapCount--;
			// Decrements tapCount before checking it. For example, 3 becomes 2 and shows step 2, 2
			// becomes 1 and shows step 1, and 1 becomes 0 and closes the screen.
			if (tapCount<=0){
				finish();
			}else if (tapCount == 1) {
				//【第二步-》第一步】
				firstTapLayout.setVisibility(View.VISIBLE);
				secondTapLayout.setVisibility(View.GONE);
				thirdTapLayout.setVisibility(View.GONE);
				firstTap.setTextColor(getResources().getColor(R.color.login_title_bg_color));
				secondTap.setTextColor(getResources().getColor(R.color.content_level_color));
				thirdTap.setTextColor(getResources().getColor(R.color.content_level_color));
			}else if (tapCount ==2 ) {
				//【第三步-》第二步】
				firstTapLayout.setVisibility(View.GONE);
				secondTapLayout.setVisibility(View.VISIBLE);
				thirdTapLayout.setVisibility(View.GONE);
				firstTap.setTextColor(getResources().getColor(R.color.content_level_color));
				secondTap.setTextColor(getResources().getColor(R.color.login_title_bg_color));
				thirdTap.setTextColor(getResources().getColor(R.color.content_level_color));
			}
			break;
		case R.id.forgotpwd_btn_third_next:
			//【完成】
			goToActivity(ForgotPwdActivity.this, LoginActivity.class,true,"in");
			break;
		case R.id.forgotpwd_btn_second_next:
			// Checks run in order, and the first failing one shows its message and stops: empty
			// password, empty repeat, mismatch, then the character check. A request is sent only
			// if all of them pass and the network is available.
			if (newPwd.getText().toString()==null||newPwd.getText().toString().equals("")) {
				identityUserInfo(R.string.user_pwd_null);
			}else if (newPwdRepeat.getText().toString()==null||newPwdRepeat.getText().toString().equals("")) {
				identityUserInfo(R.string.user_pwd_null);
			}else if (!newPwd.getText().toString().equals(newPwdRepeat.getText().toString())) {
				identityUserInfo(R.string.user_pwd_repeat_null);
			}else if(!ConstantUtil.isCharOrNum(newPwd.getText().toString())){
				identityUserInfo(getResources().getString(R.string.hint_user_pwd)+getResources().getString(R.string.text_validate));
			}else if (isNetWorkAvailable()) {
				// Builds the request from the user code saved in step 1 and the MD5 value of the
				// new password, so the plain text is not put in the request object.
				final StarUserInfo frogotUser = new StarUserInfo();
				frogotUser.setUserCode(userCodeStr);
				//给新密码进行MD5加密
				frogotUser.setUserPwd(getMd5Value(newPwd.getText().toString()));
				//走网络
				DialogUtil.showProgressDialog(ForgotPwdActivity.this);
				// Runs the network call on a worker thread. The progress dialog stays open until
				// the handler gets code 9 or 10.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						LoginOrSignUpManager.changePwd(changePwdUrl, frogotUser, handler);
					}
				}).start();
			}
			break;
		case R.id.forgotpwd_btn_next:
			//第一步：验证用户身份
			if (userCode.getText().toString()==null||userCode.getText().toString().equals("")) {
				// Fields are checked in a fixed order: user code, then name, then phone. For each
				// field the empty check comes first and the format check second, and only the
				// first failure is shown.
				identityUserInfo(R.string.user_code_null);
			}else if(!ConstantUtil.isCharOrNum(userCode.getText().toString())){
				identityUserInfo(getResources().getString(R.string.hint_user_code)+getResources().getString(R.string.text_validate));
			}else if (userName.getText().toString()==null||userName.getText().toString().equals("")) {
				identityUserInfo(R.string.user_name_null);
			}else if (!ConstantUtil.ChineseNameValidate(userName.getText().toString())) {
				identityUserInfo(getResources().getString(R.string.hint_user_name)+getResources().getString(R.string.user_name_text_validate));
			}else if (userPhone.getText().toString()==null||userPhone.getText().toString().equals("")) {
				identityUserInfo(R.string.user_phone_null);
			}else if (!ConstantUtil.isMobileNO(userPhone.getText().toString())) {
				identityUserInfo(getResources().getString(R.string.hint_user_phone)+getResources().getString(R.string.pwd_validate));
			}else {
				// If the network is not available, nothing is sent and no dialog is shown.
				if (isNetWorkAvailable()) {
					final StarUserInfo userInfo = new StarUserInfo();
					// The trimmed values are sent, while the later check in the handler reads the
					// user code field as typed.
					userInfo.setUserCode(userCode.getText().toString().trim());
					userInfo.setUserPhone(userPhone.getText().toString().trim());
					userInfo.setUserName(userName.getText().toString().trim());
					//走网络
					DialogUtil.showProgressDialog(ForgotPwdActivity.this);
					// The reply comes back on the handler as code 7 on success, which opens step
					// 2, or as code 8 with an error message.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							LoginOrSignUpManager.validatePwd(forgotUrl, userInfo, handler);
						}
					}).start();
					
				}
			}
			break;
		default:
			break;
		}
	}
}
