/*
 * Lets a logged-in parent account create a child account. It reads the parent code from the "Star"
 * preferences and loads a country/province/city tree on a worker thread. The user drills down
 * through AreaListActivity, and each choice comes back through onActivityResult, which also resets
 * the lower levels when a higher one changes. Tapping create validates the form, picks the most
 * specific chosen area id and calls signUpChild on a worker thread. Every server reply arrives
 * through the handler on the main thread, and a reply with code 101 finishes with result 101 so
 * the caller can refresh its list.
 */
package com.gartetro.battery.star.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.AreaBean;
import com.gartetro.battery.star.bean.AreaListBean;
import com.gartetro.battery.star.http.LoginOrSignUpManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SignUpChildActivity extends BaseActivity {
    private Button backBtn;
    private Button signUpBtn;
    private EditText userCode;
    private EditText userName;
    private EditText userPwd;
    private EditText phoneEt;

    private TextView countryTv;
    private TextView provinceTv;
    private TextView cityTv;

    private EditText addressEt;

    private final static String signUpChildStr = "addChildAccount.do";//注册子账号
    private final static String getAreaStr = "getArea.do";    //获取地区，国家，省份，市区
    private final static String queryChildStr = "queryChildAccounts.do";
    /**
     * Full URLs are built once in onCreate by appending the endpoint names to BASE_URL.
     */
    private String getAreaUrl;          //获取国家等
    private String signUpChildUrl;
    private String queryChildUrl;

    /**
     * Code of the logged-in account read from preferences, or an empty string when none is stored;
     * it is sent unchanged as the parent in signUpChild.
     */
    private String parentUserCode;

    /**
     * countryInfos is filled only by handler message 13. provinceInfos and cityInfos are cut out
     * of it when the province or city picker is opened, so they hold whatever that picker last
     * showed.
     */
    private List<AreaBean> countryInfos = new ArrayList<>();
    private List<AreaBean> provinceInfos = new ArrayList<>();
    private List<AreaBean> cityInfos = new ArrayList<>();
    /**
     * Ids of the chosen province and city. They are null until chosen and are cleared whenever a
     * higher level changes, which decides which id is sent at sign-up.
     */
    private String provinceAreaId;
    private String cityAreaId;

    private LinearLayout countryImg;
    private LinearLayout provinceImg;
    private LinearLayout cityImg;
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
        setContentView(R.layout.activity_signup_child);
        System.out.println("create.............666");
        getAreaUrl = BASE_URL + getAreaStr;
        signUpChildUrl = BASE_URL + signUpChildStr;
        // Preferences are read once per creation, so a user code changed elsewhere is not seen
        // until the activity is recreated.
        SharedPreferences sp = getSharedPreferences("Star", Context.MODE_PRIVATE);
        parentUserCode = sp.getString("usercode", "");

        userCode = (EditText)findViewById(R.id.child_signup_et_user);
        userName = (EditText)findViewById(R.id.child_signup_et_name);
        userPwd = (EditText)findViewById(R.id.child_signup_et_pwd);
        phoneEt = (EditText)findViewById(R.id.phone_et_user);
        countryTv = (TextView)findViewById(R.id.country_name);
        provinceTv = (TextView)findViewById(R.id.province_name);
        cityTv = (TextView)findViewById(R.id.city_name);
        countryImg = (LinearLayout)findViewById(R.id.country_layout);
        provinceImg = (LinearLayout)findViewById(R.id.province_layout);
        cityImg = (LinearLayout)findViewById(R.id.city_layout);
        countryImg.setOnClickListener(this);
        provinceImg.setOnClickListener(this);
        cityImg.setOnClickListener(this);
        //添加用户名提示
        SpannableString ss1 = new SpannableString ("请输入6~12位的英文字母或数字") ;
        AbsoluteSizeSpan ass1 =new AbsoluteSizeSpan(12, true);
        ss1.setSpan(ass1, 0, ss1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userCode.setHint(new SpannedString(ss1));
        userPwd.setHint(ss1);
        //添加昵称提示
        SpannableString ss2 = new SpannableString ("请输入2~8个汉字") ;
        AbsoluteSizeSpan ass2 =new AbsoluteSizeSpan(12, true);
        ss2.setSpan(ass2, 0, ss2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userName.setHint(new SpannedString(ss2));
        //添加手机号码提示
        SpannableString ss3 = new SpannableString ("请输入子帐号用户的手机号码") ;
        AbsoluteSizeSpan ass3 =new AbsoluteSizeSpan(12, true);
        ss3.setSpan(ass3, 0, ss3.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phoneEt.setHint(new SpannedString(ss3));


        backBtn = (Button)findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        signUpBtn = (Button)findViewById(R.id.child_signup_btn_create);
        signUpBtn.setOnClickListener(this);

        // The area tree is fetched at start off the main thread because it does network I/O. If
        // the device is offline now, tapping the country or province row retries the fetch.
        if(isNetWorkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginOrSignUpManager.getArea(getAreaUrl, handler);
                }
            }).start();
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing its message
     * through the identityUserInfo overload and returning false. It returns true only when every
     * check passes. For example, a user code "abc" has length 3, fails the 6 to 12 range, and
     * shows hint_user_code followed by text_validate.
     */
    private boolean identityUserInfo() {
        if(userCode.getText().toString() == null || userCode.getText().toString().equals("")) {
            identityUserInfo(R.string.user_code_null);
        }else if(!(userCode.getText().toString().length() >=6 && userCode.getText().toString().length() <=12)){
            identityUserInfo(this.getResources().getString(R.string.hint_user_code)
                            + this.getResources().getString(R.string.text_validate));
        }else if(userName.getText().toString() == null || userName.getText().toString().equals("")){
            identityUserInfo(R.string.user_name_null);
        }
        //用户姓名必须是汉字
        else if(!ConstantUtil.ChineseNameValidate(userName.getText().toString())){
            identityUserInfo(this.getResources().getString(R.string.hint_user_name)
                            + this.getResources().getString(R.string.user_name_text_validate));
        }else if(userPwd.getText().toString() == null || userPwd.getText().toString().equals("")) {
            identityUserInfo(R.string.user_pwd_null);
        }else if(!ConstantUtil.isCharOrNum(userPwd.getText().toString())) {
            identityUserInfo(this.getResources().getString(R.string.hint_user_pwd)
                            + this.getResources().getString(R.string.text_validate));
        }else if(phoneEt.getText().toString() == null || phoneEt.getText().toString().equals("")) {
            identityUserInfo(R.string.user_phone_null);
        }else if(!ConstantUtil.isMobileNO(phoneEt.getText().toString())) {
            identityUserInfo(this.getResources().getString(R.string.hint_user_phone)
                            + this.getResources().getString(R.string.pwd_validate));
        }else if(provinceTv.getText().equals("省份")) {
            identityUserInfo(R.string.select_province);
        }else if(cityTv.getText().equals("城市")) {
            int citySize = 0;
            for(int i = 0; i < provinceInfos.size(); i++) {
                AreaBean areaBean = provinceInfos.get(i);
                if(areaBean.getText().equals(provinceTv.getText().toString())){
                    // A province's cities are stored in its children map under the province's own
                    // name as key.
                    citySize = areaBean.getChildren().get(areaBean.getText()).size();
                    break;
                }
            }
            if(citySize > 0) {
                identityUserInfo(R.string.selected_city);
            }else {
                return true;
            }
        }else {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                setGo("out");
                break;
            case R.id.child_signup_btn_create:
                // The keyboard is hidden and focus cleared before validation, so any error toast
                // is not covered by the soft keyboard.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if(imm.isActive(userName)) {
                    imm.hideSoftInputFromWindow(userName.getWindowToken(),0);
                    userName.clearFocus();
                }else if(imm.isActive(userPwd)) {
                    imm.hideSoftInputFromWindow(userPwd.getWindowToken(),0);
                    userPwd.clearFocus();
                }else {
                    imm.hideSoftInputFromWindow(userCode.getWindowToken(),0);
                    userCode.clearFocus();
                }
                //验证信息
                boolean isIdentity = identityUserInfo();
                if(isIdentity) {
                    DialogUtil.showProgressDialog(this);
                    // The city id wins when set; otherwise the province id is sent. A country
                    // choice never sets an id, so country alone cannot be sent.
                    if(cityAreaId != null) {
                        areaId = cityAreaId;
                    }else {
                        areaId = provinceAreaId;
                    }
                    // The sign-up call does network I/O, so it runs on its own thread. The
                    // password goes through getMd5Value before sending, and the reply comes back
                    // to handler as message 101 or 102.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LoginOrSignUpManager.signUpChild(signUpChildUrl, parentUserCode, userCode.getText().toString(),
                                    getMd5Value(userPwd.getText().toString()), userName.getText().toString(), phoneEt.getText().toString()
                                    ,areaId,handler);
                        }
                    }).start();
                }
                break;
            case R.id.country_layout:
                // Until message 13 has delivered the countries, this tap only starts another fetch
                // and does not open the picker, so the user has to tap again once the data has
                // arrived.
                if(countryInfos.size() == 0) {
                    if(isNetWorkAvailable()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LoginOrSignUpManager.getArea(getAreaUrl, handler);
                            }
                        }).start();
                    }
                    break;
                }

                Bundle countryBundle = new Bundle();
                countryBundle.putString("area", "country");
                AreaListBean countryListBean = new AreaListBean();
                countryListBean.setAreaBeans(countryInfos);
                countryBundle.putSerializable("data", countryListBean);
                goToActivityForResult(this, AreaListActivity.class, false, "in", countryBundle);
                break;
            case R.id.province_layout:
                if(countryInfos.size() == 0) {
                    if(isNetWorkAvailable()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LoginOrSignUpManager.getArea(getAreaUrl, handler);
                            }
                        }).start();
                    }
                    break;
                }else {
                    // The provinces are found under the entry whose text matches the shown country
                    // name, keyed by that name. If no country matches, provinceInfos keeps its
                    // previous contents.
                    for(int i = 0; i < countryInfos.size(); i++) {
                        AreaBean areaBean = countryInfos.get(i);
                        if(areaBean.getText().equals(countryTv.getText().toString())){
                            LinkedHashMap<String, List<AreaBean>> map = areaBean.getChildren();
                            provinceInfos = map.get(countryTv.getText().toString());
                            // A country without provinces gets an empty list, so the picker still
                            // opens but shows nothing.
                            if(provinceInfos == null) {
                                provinceInfos = new ArrayList<>();
                            }
                            break;
                        }

                    }
                }

                Bundle provinceBundle = new Bundle();
                provinceBundle.putString("area", "province");
                AreaListBean provinceListBean = new AreaListBean();
                provinceListBean.setAreaBeans(provinceInfos);
                provinceBundle.putSerializable("data", provinceListBean);
                goToActivityForResult(this, AreaListActivity.class, false, "in", provinceBundle);
                break;
            case R.id.city_layout:
                // The city picker needs a chosen province, because cities are looked up under the
                // province name shown in provinceTv.
                if(provinceTv.getText().equals("省份")) {
                    toast("请先选择省份", Toast.LENGTH_SHORT);
                    break;
                }else {
                    for(int i = 0; i < provinceInfos.size(); i++) {
                        AreaBean areaBean = provinceInfos.get(i);
                        if(areaBean.getText().equals(provinceTv.getText().toString())){
                            LinkedHashMap<String, List<AreaBean>> map = areaBean.getChildren();
                            cityInfos = map.get(provinceTv.getText().toString());
                            break;
                        }

                    }
                    // When the province has no city list, a toast is shown and the picker is not
                    // opened. This matches identityUserInfo, which then accepts the form without a
                    // city.
                    if(cityInfos == null || cityInfos.size() == 0) {
                        toast("暂无市级区域", Toast.LENGTH_SHORT);
                        break;
                    }
                }
                Bundle cityBundle = new Bundle();
                cityBundle.putString("area", "city");
                AreaListBean cityListBean = new AreaListBean();
                cityListBean.setAreaBeans(cityInfos);
                cityBundle.putSerializable("data", cityListBean);
                goToActivityForResult(this, AreaListActivity.class, false, "in", cityBundle);
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 110) {
            String areaName = data.getStringExtra("area_name");
            String areaId = data.getStringExtra("area_id");
            String area = data.getStringExtra("area");
            if(area.equals("country")){
                // The lower levels are reset only when the country actually changes. Picking the
                // same country again keeps the chosen province and city.
                if(!countryTv.getText().toString().equals(areaName)) {
                    provinceTv.setText("省份");
                    provinceAreaId = null;
                    cityTv.setText("城市");
                    cityAreaId = null;
                }
                countryTv.setText(areaName);
            }else if(area.equals("province")) {
                provinceTv.setText(areaName);
                provinceAreaId = areaId;
                cityTv.setText("城市");
                cityAreaId = null;
            }else {
                cityTv.setText(areaName);
                cityAreaId = areaId;
            }
        }
    }



    /**
     * Created while the activity is constructed on the main thread, so the worker threads'
     * messages are handled there and may touch views safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 13 replaces the whole country list, and the nested provinces and cities
                // are derived from it later.
                case 13:
                    countryInfos = (List<AreaBean>)msg.obj;
                    break;
                // On 101 the server message is shown and result 101 is returned, which
                // UserManagerActivity uses to reload its list.
                case 101:
                    toast((String)msg.obj, Toast.LENGTH_SHORT);
                    DialogUtil.dismissProgressDialog();
                    setResult(101);
                    finish();
                    setGo("out");
                    break;
                // On 102 only the progress dialog is closed and the message shown, leaving the
                // form open for another attempt.
                case 102:
                    DialogUtil.dismissProgressDialog();
                    toast((String)msg.obj, Toast.LENGTH_SHORT);
                    break;

            }
        }
    };
    /**
     * Set on the main thread just before the sign-up thread starts and read by that thread; it
     * starts as an empty string.
     */
    String areaId = "";
}
