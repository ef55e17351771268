/*
 * Runs the app's sign-in screen: password login, automatic login from a stored account, and QQ or
 * WeChat third-party login, whose server calls run on new threads and report back as messages to
 * the shared handler. A successful login (what 5 for password, 88 for third-party) re-enables
 * JPush and posts the push alias. It also starts an unread-message fetch and writes the user code
 * and passwords to the "Star" preferences. It then chains a profile query (15) and a
 * permission-code query (5003) before opening HomeActivity. An unbound third-party account (44)
 * opens a dialog to bind an existing account or sign up.
 */
package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.AccountListViewAdapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.LoginConfig;
import com.gartetro.battery.star.bean.MessageBean;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.db.UserAccountManager;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.http.LoginOrSignUpManager;
import com.gartetro.battery.star.http.UserInfoManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.util.ExampleUtil;
import com.gartetro.battery.star.util.XmppConnectionManager;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Relies on inherited members such as BASE_URL, deviceId, toast, goToActivity, getMd5Value,
 * isNetWorkAvailable, identityUserInfo and getLoginConfig. The login views register this activity
 * as their click listener, and onClick calls the inherited onClick first.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Backing list of the saved-accounts popup. onCreate replaces it with the stored accounts
     * before building the adapter, and the adapter keeps that same list. Later refreshes therefore
     * clear and refill it in place rather than reassigning it, which would leave the adapter on
     * the old list.
     */
    private List<StarUserInfo> userInfos = new ArrayList<StarUserInfo>();
    private AccountListViewAdapter mAccountListViewAdapter;
    /**
     * Endpoint names that onCreate joins to BASE_URL to form loginUrl and thirdloginUrl.
     */
    private String loginUrlStr = "login.do", thirdloginUrlStr = "ThirdPartyLogin.do";
    //用户名editText
    private EditText userName;
    //密码editText
    private EditText userPwd;
    //qq登录button
    private ImageView qqloginBtn;
    //微信登录button
    private ImageView wxloginBtn;
    //登录button
    private Button loginBtn;
    //忘记密码
    private TextView forgotPwd;
    //注册
    private TextView registerBtn;
    //记住密码
    private CheckBox rememberPassword;
    // 自动登录
    private CheckBox autoLoginCheckBox;
    // 多账号
    private ListView accountListView;
    // 查看多账号
    private ImageView loginMoreAccount;
    // 多账号父容器
    private RelativeLayout userNameLayout;
    // popwindow
    private PopupWindow pop;

    private ImageView userImg, pwdImg;
    private LinearLayout userNameLinearLayout, pwdLinearLayout;
    private View view;
    /**
     * Each flag is set on a touch-down in its field and cleared by that field's focus listener. As
     * a result, the highlight-and-scroll step runs only for focus gained by touch, not for focus
     * moved by code.
     */
    private boolean userNameFocus, userpPwdFocus;
    private ScrollView scrollView;
    private ImageView bottomImg;
    /**
     * Start out from the stored account that matches the saved user code in onCreate, and decide
     * prefill and automatic login. A successful password login re-reads them from the two
     * checkboxes before saving the account.
     */
    private boolean rememberPwd, autoLogin;
    private InputMethodManager imm;
    private UserAccountManager userAccountManager;
    private String queryUserUrl;
    private String queryFunctionCode;
    //微信登录的code
    private String code;
    // 微信的code
    private String weixinCode;
    private StarApplication application;
    private StarUserInfo userInfo;
    /**
     * Read from the "relogin" intent extra. When true, onCreate logs out of QQ and skips automatic
     * login even if the stored account asks for it.
     */
    private boolean relogin;
    /**
     * Dialog id passed to showDialog when the handler receives what 44. onCreateDialog builds the
     * binding-choice dialog for it.
     */
    private static final int DIALOG = 1;
    private Tencent mTencent;
    private UserInfo qquserInfo;
    private IUiListener loginListener;
    private IUiListener userInfoListener;
    private LoginConfig loginConfig;
    private String scope;
    /**
     * App credentials handed to the QQ and WeChat SDKs. The WeChat secret is also sent, together
     * with the authorization code, when exchanging that code for an openid.
     */
    private static final String QQAPPID = "YOUR_QQ_APP_ID";
    public static final String WXAPPID = "YOUR_WX_APP_ID";
    private static final String WXAPPSECRET = "YOUR_WX_APP_SECRET";
    /**
     * Recreated and registered on every WeChat login tap. Being static, it lives beyond this
     * activity instance.
     */
    public static IWXAPI WXapi;
    /**
     * Set when what 1568 delivers an openid. When it is non-empty, onCreateDialog forwards it
     * instead of the QQ openid.
     */
    private String wxopenid = null;
    private String loginUrl;
    private String thirdloginUrl;
    /**
     * Handler code for posting the JPush alias. It only needs to differ from the server result
     * codes handled in the same switch.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Created as a field, so it is bound to the main thread's looper; every case therefore runs on
     * the UI thread and may touch views. Worker threads get this handler and answer with message
     * codes. Any other code is ignored. The login chain is 5 or 88, then 15, then 5003, with 500
     * arriving on the side.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 连接服务器失败
                case 1569:
                case 66:
                case 92:
                    // Closes the progress dialog opened before the request so the screen is usable
                    // again after the failure toast.
                    DialogUtil.dismissProgressDialog();
                    toast("连接服务器失败,请稍后重试!", Toast.LENGTH_SHORT);
                    break;

                // 登录失败
                case 6:
                    DialogUtil.dismissProgressDialog();
                    // msg.obj must be a String holding the server's error text; anything else
                    // fails this cast.
                    String err_msg = (String) msg.obj;
                    toast(err_msg, Toast.LENGTH_SHORT);
                    break;
                // 第三方账号登录成功
                case 88:
                    // Push is re-initialised and resumed on every successful login, before the
                    // alias for the new user is posted.
                    JPushInterface.init(getApplicationContext());
                    JPushInterface.resumePush(getApplicationContext());
                    userInfo = (StarUserInfo) msg.obj;
                    userAccountManager = new UserAccountManager(LoginActivity.this);
                    // Fills the fields from the server's user code and the password kept in the
                    // local account table. Later steps, including setAlias and the profile and
                    // function-code queries, read the user name field rather than userInfo.
                    userName.setText(userInfo.getUserCode());
                    userPwd.setText(ConstantUtil.toString(userAccountManager.getAccount(userInfo
                            .getUserCode()).get("user_pwd")));
                    setAlias();
                    // Fetches unread messages off the main thread; the list comes back as what
                    // 500.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DeviceInfoManager.queryNoReadList(BASE_URL + "queryNoReadList.do", userInfo
                                    .getUserCode(), handler);
                        }
                    }).start();
                    // Writes the same "Star" keys as the password path. Here "userpwd" is the
                    // server's value, trimmed, while "password" is whatever the password field now
                    // holds.
                    SharedPreferences preference = LoginActivity.this.getSharedPreferences("Star", Context.MODE_PRIVATE);
                    Editor editor2 = preference.edit();
                    editor2.putString("usercode", userInfo.getUserCode().trim());
                    editor2.putString("userpwd", userInfo.getUserPwd().trim());
                    editor2.putString("password", userPwd.getText().toString());
                    editor2.commit();
                    loginConfig.setPassword(userPwd.getText().toString());
                    loginConfig.setUsername(userName.getText().toString().trim());
                    queryPersonInfo(userInfo.getUserCode().trim());
                    break;

                // 登录成功
                case 5:
                    JPushInterface.init(getApplicationContext());
                    JPushInterface.resumePush(getApplicationContext());
                    setAlias();
                    // The checkbox states are read when success arrives, not when Login was
                    // tapped, so toggling them during the request changes what is stored.
                    rememberPwd = rememberPassword.isChecked();
                    autoLogin = autoLoginCheckBox.isChecked();
                    System.out.println("remember pwd is " + rememberPwd);
                    // Saves the plain password and both flags as the strings "true" or "false".
                    // onCreate later turns these strings back into booleans with
                    // Boolean.parseBoolean, and onItemClick compares them with "true".
                    userAccountManager.insertAccount(userName.getText().toString().trim(), userPwd
                            .getText().toString(), rememberPwd + "", autoLogin + "", "", "");
                    // Reloads the saved accounts into the same list object and notifies the
                    // adapter, so the popup shows the account just added.
                    userAccountManager = new UserAccountManager(LoginActivity.this);
                    userInfos.clear();
                    userInfos.addAll(userAccountManager.queryAccount());
                    mAccountListViewAdapter.notifyDataSetChanged();
                    // The unread result (500) reads "usercode" from preferences. It is handled
                    // only after this handleMessage call returns, by which point the commit below
                    // has already run.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DeviceInfoManager.queryNoReadList(BASE_URL + "queryNoReadList.do", userName
                                    .getText().toString().trim(), handler);
                        }
                    }).start();
                    // 将userCode 保存到SharedPreferences
                    SharedPreferences preferences = getSharedPreferences("Star", MODE_PRIVATE);
                    Editor editor = preferences.edit();
                    editor.putString("usercode", userName.getText().toString().trim());
                    // "userpwd" holds the MD5 hash that is also sent to the server, while
                    // "password" holds the raw text; loginConfig receives the raw text as well.
                    editor.putString("userpwd", getMd5Value(userPwd.getText().toString()));
                    editor.putString("password", userPwd.getText().toString());
                    loginConfig.setPassword(userPwd.getText().toString());
                    loginConfig.setUsername(userName.getText().toString().trim());
                    editor.commit();
                    queryPersonInfo(userName.getText().toString().trim());
                    break;
                // 查询功能权限码返回
                case 5003:
                    // Last step of the login chain: announces unread messages, stores the
                    // permission map in the application object, then opens HomeActivity.
                    sendBroadcast(new Intent("com.gartetro.battery.star.received_unread_msg"));
                    Log.i("ht----", "functioncode==" + msg.obj);
                    // msg.obj must be a HashMap of String to String; the cast is unchecked, so a
                    // different map type would fail only when its entries are used.
                    HashMap<String, String> functionCode = (HashMap<String, String>) msg.obj;
                    application.setFunctionCode(functionCode);
                    toast(getResources().getString(R.string.login_success), Toast.LENGTH_SHORT);
                    goToActivity(LoginActivity.this, HomeActivity.class, false, "in");
                    break;

                // 查询用户信息成功
                case 15:
                    // The profile becomes the application-wide current user, and its display name
                    // is saved as "username". The permission-code query then uses the user name
                    // field, which both login paths filled before getting here.
                    DialogUtil.dismissProgressDialog();
                    userInfo = (StarUserInfo) msg.obj;
                    System.out.println("userinfo orgid 2 is " + userInfo.getOrgId());
                    application.setUserInfo(userInfo);
                    SharedPreferences sharePre = LoginActivity.this.getSharedPreferences("Star", LoginActivity.this.
                            MODE_PRIVATE);
                    Editor editor1 = sharePre.edit();
                    editor1.putString("username", userInfo.getUserName());
                    editor1.commit();
                    queryFunctionCode(userName.getText().toString().trim());
                    break;

                // 获取微信openid成功
                case 1568:
                    // An empty openid stops here and sends nothing further to the server.
                    wxopenid = (String) msg.obj;
                    if (!ConstantUtil.isEmpty(wxopenid)) {
                        // A local object that shadows the userInfo field; it is final so the
                        // worker thread can capture it.
                        final StarUserInfo userInfo = new StarUserInfo();
                        userInfo.setWxopenid(wxopenid);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LoginOrSignUpManager.thirdlogin(thirdloginUrl, userInfo, handler);
                            }
                        }).start();
                    }
                    break;
                // 未读消息列表
                case 500:
                    // The user code comes from preferences, which the success case committed
                    // before this message could be handled.
                    SharedPreferences sp = getSharedPreferences("Star", MODE_PRIVATE);
                    String userCode = sp.getString("usercode", "");
                    List<MessageBean> messageBeans = (List<MessageBean>) msg.obj;
                    userAccountManager = new UserAccountManager(LoginActivity.this);
                    userAccountManager.insertMessageByLogin(messageBeans, userCode);
                    break;

                // 第三方账号未绑定，选择绑定方式
                case 44:
                    // what 44 closes the progress dialog and shows the bind-or-sign-up dialog
                    // whose id is DIALOG.
                    DialogUtil.dismissProgressDialog();
                    showDialog(DIALOG);
                    break;
                case MSG_SET_ALIAS:
                    // Sets only the alias (tags are null); the outcome arrives in mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };

    /**
     * Result 0 needs no action. For 6002 (see the comment below), if the device is connected, the
     * same alias is posted again after 1000 * 60 = 60000 ms. Any other code is not retried.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                    // 超时后一分钟重试
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
                default:
                    String logs = "Failed with errorCode = " + code;
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("首次登录请选择绑定方式");
                builder.setIcon(R.drawable.lockopen);
                builder.setItems(R.array.hobby, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            //使用已有账号登录
                            if (!ConstantUtil.isEmpty(wxopenid)) {
                                Intent intent = new Intent(LoginActivity.this, DirectBindAccountLoginActivity.class);
                                intent.putExtra("wxopenid", wxopenid);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(LoginActivity.this, DirectBindAccountLoginActivity.class);
                                intent.putExtra("qqopenid", mTencent.getOpenId());
                                startActivity(intent);
                            }
                        } else if (which == 1) {
                            //注册新账号登录
                            if (!ConstantUtil.isEmpty(wxopenid)) {
                                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                                intent.putExtra("wxopenid", wxopenid);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                                intent.putExtra("qqopenid", mTencent.getOpenId());
                                startActivity(intent);
                            }
                        }
                    }
                });
                dialog = builder.create();
                break;
        }
        return dialog;
    }


    /**
     * Uses the trimmed user name as the push alias. An empty or rejected alias only shows a toast.
     * A valid one is posted to the handler, so the JPush call runs after the current handler case
     * finishes.
     */
    private void setAlias() {
        String alias = userName.getText().toString().trim();
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(this, R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            Toast.makeText(this, R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // 调用JPush API设置别名
        handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Does nothing when there is no network. Otherwise the profile is fetched on a worker thread
     * and comes back as what 15.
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

    /**
     * Passes both the queryAppResource URL (held in the queryFunctionCode field) and the
     * by-usercode URL. The resulting map comes back as what 5003; nothing is sent without network.
     */
    private void queryFunctionCode(final String userCode) {
        if (isNetWorkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfoManager.queryAppResource(queryFunctionCode, BASE_URL + "queryAppResourcesByUsercode.do",
                            userCode, handler);
                }
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        XmppConnectionManager.getInstance().init(loginConfig);
        if (!ConstantUtil.isEmpty(code)) {
            DialogUtil.showProgressNoCanceledDialog(LoginActivity.this);
            weixinCode = code;
            // The field is cleared before the request, so a later onResume does not send the same
            // code a second time.
            code = null;
            DownLoadRun(weixinCode);
        }
    }

    /**
     * Moves the code exchange off the main thread, because it makes a network request.
     */
    private void DownLoadRun(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXGetAccessToken(code);
            }
        }).start();
    }

    /**
     * The URL comes from a string resource. The call sends the app id, the secret, the code and
     * the "authorization_code" grant type, and the openid is answered as what 1568.
     */
    private void WXGetAccessToken(String code) {
        String url = getString(R.string.wx_access_token_url);
        LoginOrSignUpManager.getWxopenid(url, WXAPPID, WXAPPSECRET, code, "authorization_code", handler);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 判断是不是首次进入
     */
    private void goMainActivity() {
        // "isFirstLogin" in "StarAppInfo" defaults to true. The first run stores false and opens
        // GuidePageActivity; every later run does nothing here.
        SharedPreferences pref = getSharedPreferences("StarAppInfo", MODE_PRIVATE);
        boolean isFirstLogin = pref.getBoolean("isFirstLogin", true);
        if (isFirstLogin) {
            Editor editor = pref.edit();
            editor.putBoolean("isFirstLogin", false);
            editor.commit();
            goToActivity(this, GuidePageActivity.class, true, "in");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginConfig = getLoginConfig();
        thirdloginUrl = BASE_URL + thirdloginUrlStr;
        //判断是不是首次进入
        goMainActivity();
        // Stored now and consumed in onResume, which runs after onCreate.
        code = getIntent().getStringExtra("code");
        initData();
        application = (StarApplication) getApplication();
        bottomImg = (ImageView) findViewById(R.id.bottom_img);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        queryUserUrl = BASE_URL + "queryperson.do";
        queryFunctionCode = BASE_URL + "queryAppResource.do";
        relogin = getIntent().getBooleanExtra("relogin", false);
        if (relogin && mTencent != null) {
            mTencent.logout(this);
        }
        SharedPreferences preferences = getSharedPreferences("Star", MODE_PRIVATE);
        // The last successful user code, or "" if none, used below to pick the account to prefill.
        String userCode = preferences.getString("usercode", "");
        loginUrl = BASE_URL + loginUrlStr;
        rememberPassword = (CheckBox) findViewById(R.id.login_checkbox_pwd);
        // Has no effect; the remember-password state is read only when login succeeds.
        rememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        userImg = (ImageView) findViewById(R.id.login_user_img);
        pwdImg = (ImageView) findViewById(R.id.login_pwd_img);
        userNameLinearLayout = (LinearLayout) findViewById(R.id.name_layout);
        pwdLinearLayout = (LinearLayout) findViewById(R.id.pwd_layout);
        autoLoginCheckBox = (CheckBox) findViewById(R.id.auto_login_checkbox);
        autoLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stores auto=true in the "autoLogin" preferences and also ticks
                // remember-password, so automatic login always implies a remembered password.
                // Unchecking clears the whole file.
                SharedPreferences preferences = getSharedPreferences("autoLogin", MODE_PRIVATE);
                Editor editor = preferences.edit();
                if (isChecked) {
                    editor.putBoolean("auto", isChecked);
                    rememberPassword.setChecked(isChecked);
                } else {
                    editor.clear();
                }
                editor.commit();
            }
        });
        userName = (EditText) findViewById(R.id.login_et_user);
        userPwd = (EditText) findViewById(R.id.login_et_pwd);
        // Returns false so the field still handles the touch normally; it only marks that the next
        // focus came from a finger.
        userName.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userNameFocus = true;
                }
                return false;
            }
        });
        userPwd.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userpPwdFocus = true;
                }
                return false;
            }
        });

        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the user name also empties the password, so a password is never left
                // paired with a blank name.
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
        userName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Highlights the name row and resets the password row. After 300 ms it scrolls to
                // the bottom and re-requests focus. The touch flag is cleared first, so only the
                // next touch re-arms this step.
                if (hasFocus && userNameFocus) {
                    userNameFocus = false;
                    userNameLinearLayout.setBackgroundResource(R.drawable.edit_corner_selected);
                    pwdLinearLayout.setBackgroundResource(R.drawable.edit_corner);
                    userImg.setImageResource(R.drawable.login_user_name_title2);
                    pwdImg.setImageResource(R.drawable.login_pwd_title);
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            userName.setFocusable(true);
                            userName.setFocusableInTouchMode(true);
                            userName.requestFocus();
                        }
                    }, 300);
                }
            }
        });
        userPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirror of the name listener: highlights the password row, then after 300 ms
                // scrolls down and refocuses the password field.
                if (hasFocus && userpPwdFocus) {
                    userpPwdFocus = false;
                    userNameLinearLayout.setBackgroundResource(R.drawable.edit_corner);
                    pwdLinearLayout.setBackgroundResource(R.drawable.edit_corner_selected);
                    userImg.setImageResource(R.drawable.login_user_name_title);
                    pwdImg.setImageResource(R.drawable.login_pwd_title2);
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            userPwd.setFocusable(true);
                            userPwd.setFocusableInTouchMode(true);
                            userPwd.requestFocus();
                        }
                    }, 300);
                }
            }
        });
        qqloginBtn = (ImageView) findViewById(R.id.login_btnqq_login);
        wxloginBtn = (ImageView) findViewById(R.id.login_btnwx_login);
        loginBtn = (Button) findViewById(R.id.login_btn_login);
        forgotPwd = (TextView) findViewById(R.id.login_text_forgotpwd);
        registerBtn = (TextView) findViewById(R.id.login_btn_register);
        loginMoreAccount = (ImageView) findViewById(R.id.login_iv_more_account);
        userNameLayout = (RelativeLayout) findViewById(R.id.user_name_layout);
        qqloginBtn.setOnClickListener(this);
        wxloginBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgotPwd.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        loginMoreAccount.setOnClickListener(this);


        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup's list view is inflated once here; each PopupWindow made in onClick reuses
        // this same view.
        view = layoutInflater.inflate(R.layout.popwin_more_account, null);
        accountListView = (ListView) view.findViewById(R.id.more_account_list);
        userAccountManager = new UserAccountManager(LoginActivity.this);
        // An empty result hides the more-accounts arrow. Otherwise the account whose name equals
        // the saved user code is chosen.
        userInfos = userAccountManager.queryAccount();
        if (userInfos.size() == 0) {
            loginMoreAccount.setVisibility(View.INVISIBLE);
        } else {
            StarUserInfo temp = null;
            if (userCode != null && !userCode.equals("")) {
                for (StarUserInfo userInfo : userInfos) {
                    if (userInfo.getUserName().equals(userCode)) {
                        temp = userInfo;
                        break;
                    }
                }
            }
            if (temp != null) {
                // Flags are stored as strings. parseBoolean gives true only for "true" (ignoring
                // case) and false for null or anything else.
                autoLogin = Boolean.parseBoolean(temp.getAutoLogin());
                rememberPwd = Boolean.parseBoolean(temp.getRememberPwd());
                // Prefill only happens when that account has either flag set; otherwise the fields
                // stay empty.
                if (autoLogin || rememberPwd) {
                    userName.setText(temp.getUserName());
                    userPwd.setText(temp.getUserPwd());
                }
            }
        }
        mAccountListViewAdapter = new AccountListViewAdapter(LoginActivity.this, userInfos);
        accountListView.setAdapter(mAccountListViewAdapter);
        accountListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                userName.setText(userInfos.get(position).getUserName());
                userPwd.setText(userInfos.get(position).getUserPwd());
                String rememberFlag = userInfos.get(position).getRememberPwd();
                System.out.println("remember is " + rememberFlag);
                if (userInfos.get(position).getAutoLogin() != null && userInfos.get(position).getAutoLogin().equals("true")) {
                    autoLoginCheckBox.setChecked(true);
                    rememberPassword.setChecked(true);

                } else {
                    autoLoginCheckBox.setChecked(false);
                    if (userInfos.get(position).getRememberPwd() != null && userInfos.get(position).getRememberPwd().equals("true")) {
                        rememberPassword.setChecked(true);
                    } else {
                        userPwd.setText("");
                        rememberPassword.setChecked(false);
                    }
                }
                // pop is always set when this runs, because the list is visible only inside the
                // popup created in onClick.
                pop.dismiss();
                loginMoreAccount.setImageResource(R.drawable.arrow_down);
            }
        });
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Restores the remembered-password box from the matched account; it stays false when no
        // account matched.
        rememberPassword.setChecked(rememberPwd);
        // Automatic login uses the prefilled name and the MD5 of the prefilled password. The
        // device number is deviceId, or ANDROID_ID when deviceId is null. The result arrives as
        // what 5 or 6. Without network nothing is sent. Unticking the box in the else branch
        // clears the "autoLogin" preferences only if the box was ticked before.
        if (!relogin && autoLogin) {
            if (isNetWorkAvailable()) {
                DialogUtil.showProgressNoCanceledDialog(LoginActivity.this);
                // Ticking here fires the listener, which stores auto=true and ticks
                // remember-password.
                autoLoginCheckBox.setChecked(true);
                final StarUserInfo userInfo = new StarUserInfo();
                userInfo.setUserCode(userName.getText().toString().trim());
                userInfo.setUserPwd(getMd5Value(userPwd.getText().toString()));
                userInfo.setDeviceNumber(deviceId == null ? Secure.getString(getContentResolver(), Secure
                        .ANDROID_ID) : deviceId);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LoginOrSignUpManager.login(loginUrl, userInfo, handler);
                    }
                }).start();
            }
        } else {
            autoLoginCheckBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.login_iv_more_account:
                // A new popup is made on every tap, as wide as the user name row and focusable, so
                // a touch outside dismisses it.
                pop = new PopupWindow(LoginActivity.this.view, userNameLayout.getWidth(), LayoutParams.WRAP_CONTENT,
                        false);
                pop.setBackgroundDrawable(new ColorDrawable());
                pop.setAnimationStyle(R.style.AnimationForPopus);
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                pop.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        loginMoreAccount.setImageResource(R.drawable.arrow_down);
                    }
                });
                // 如果当前是通过虚拟键盘点击，将焦点和虚拟键盘隐藏
                if (imm.isActive(userName)) {
                    imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
                    userName.clearFocus();
                } else if (imm.isActive(userPwd)) {
                    imm.hideSoftInputFromWindow(userPwd.getWindowToken(), 0);
                    userPwd.clearFocus();
                } else {
                    pop.showAsDropDown(userNameLayout);
                    loginMoreAccount.setImageResource(R.drawable.arrow_down);
                }
                break;
            case R.id.login_et_user:
                System.out.println("444444");
                break;
            case R.id.login_et_pwd:
                System.out.println("222222");
                break;
            //点击登录
            case R.id.login_btn_login:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard, then requires both fields to be non-empty before sending
                // anything.
                imm.hideSoftInputFromWindow(userPwd.getWindowToken(), 0);
                if (userName.getText().toString() == null || userName.getText().toString().equals("")) {
                    identityUserInfo(R.string.user_code_null);
                } else if (userPwd.getText().toString() == null || userPwd.getText().toString().equals("")) {
                    identityUserInfo(R.string.user_pwd_null);
                } else {
                    if (isNetWorkAvailable()) {
                        final StarUserInfo userInfo = new StarUserInfo();
                        userInfo.setUserCode(userName.getText().toString().trim());
                        // The server receives the trimmed user code, the MD5 of the untrimmed
                        // password and the device number. The progress dialog stays until a
                        // handler case dismisses it.
                        userInfo.setUserPwd(getMd5Value(userPwd.getText().toString()));
                        userInfo.setDeviceNumber(deviceId == null ? Secure.getString(getContentResolver(), Secure
                                .ANDROID_ID) : deviceId);
                        DialogUtil.showProgressNoCanceledDialog(LoginActivity.this);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LoginOrSignUpManager.login(loginUrl, userInfo, handler);
                            }
                        }).start();
                    }
                }
                break;
            case R.id.login_btn_register:
                goToActivity(this, SignUpActivity.class, false, "in");
                break;
            case R.id.login_text_forgotpwd:
                goToActivity(this, ForgotPwdActivity.class, false, "in");
                break;
            case R.id.login_btnqq_login:
                if (isNetWorkAvailable()) {
                    // Logs out of any existing session first, so that qqLogin's session check lets
                    // a fresh login start.
                    if (mTencent != null) {
                        mTencent.logout(this);
                    }
                    qqLogin();
                }
                break;
            case R.id.login_btnwx_login:
                //微信登录
                WXLogin();
                break;
        }
    }

    /**
     * Creates the QQ SDK instance with scope "all" and two listeners. loginListener is the one
     * onActivityResult forwards to.
     */
    private void initData() {
        mTencent = Tencent.createInstance(QQAPPID, this);
        scope = "all";
        loginListener = new IUiListener() {
            @Override
            public void onComplete(Object value) {
                System.out.println("有数据返回..");
                if (value != null) {
                    try {
                        JSONObject jo = (JSONObject) value;
                        // getString throws when a key is missing. The catch below then prints the
                        // error, and no third-party login is sent.
                        String openID = jo.getString("openid");
                        String accessToken = jo.getString("access_token");
                        String expires = jo.getString("expires_in");
                        // The openid, access token and expiry are stored on the QQ instance before
                        // the server call, so mTencent.getOpenId() returns this openid when the
                        // bind dialog opens.
                        mTencent.setOpenId(openID);
                        mTencent.setAccessToken(accessToken, expires);
                        if (!ConstantUtil.isEmpty(openID)) {
                            final StarUserInfo userInfo = new StarUserInfo();
                            userInfo.setQqopenid(openID);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    LoginOrSignUpManager.thirdlogin(thirdloginUrl, userInfo, handler);
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {
            }
        };
        // userinfolistener
        userInfoListener = new IUiListener() {
            @Override
            public void onComplete(Object value) {
                if (value != null) {
                    try {
                        JSONObject jo = (JSONObject) value;
                        int ret = jo.getInt("ret");
                        System.out.println("json=" + jo);
                        // Per the comment below, ret 100030 starts reAuth on the UI thread with a
                        // listener that does nothing. Any other ret greets the user by nickname;
                        // the gender value is read but not used.
                        if (ret == 100030) {
                            // 需要重新授权
                            Runnable r = new Runnable() {
                                public void run() {
                                    mTencent.reAuth(LoginActivity.this, "all",
                                            new IUiListener() {
                                                @Override
                                                public void onComplete(Object response) {
                                                }

                                                @Override
                                                public void onError(UiError arg0) {
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }
                            };
                            runOnUiThread(r);
                        } else {
                            String nickName = jo.getString("nickname");
                            jo.getString("gender");
                            Toast.makeText(LoginActivity.this, "你好，" + nickName, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(UiError e) {
            }

            @Override
            public void onCancel() {
            }
        };
    }

    private void qqLogin() {
        // Starts the QQ login only when no valid session exists; its result comes back through
        // onActivityResult to loginListener.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, scope, loginListener);
        }
    }

    private void WXLogin() {
        // The API object is recreated and registered with the app id on every tap. It then sends
        // an authorization request with the "snsapi_userinfo" scope. The code that onCreate reads
        // from the "code" extra is later exchanged in onResume.
        WXapi = WXAPIFactory.createWXAPI(this, WXAPPID, true);
        WXapi.registerApp(WXAPPID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        WXapi.sendReq(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every result to the QQ SDK with loginListener. Unless the result was canceled, a
        // non-cancelable progress dialog is shown, which the handler's later cases dismiss.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        if (resultCode != RESULT_CANCELED) {
            DialogUtil.showProgressNoCanceledDialog(LoginActivity.this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Ends the QQ session when the screen is destroyed, so a later visit starts without one.
        if (mTencent != null) {
            mTencent.logout(this);
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the home screen in a new task and returns true, so this activity is not
        // finished; other keys go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
