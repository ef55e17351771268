/*
 * Account menu screen: shows the saved user name and code, opens the settings, invoice, order,
 * balance, Bluetooth, sub-account and about screens, and handles logout. Which rows appear depends
 * on entries in the application's function-code map, read once in onCreate. Each resume refreshes
 * the new-version marker and checks Bluetooth. Logout tears down push, auto-login, the service and
 * the XMPP connection before the login screen opens.
 */
package com.gartetro.battery.star.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.db.UserAccountManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.util.XmppConnectionManager;
import com.umeng.analytics.MobclickAgent;

public class MoreActivity extends BaseActivity {
	private RelativeLayout settingLayout;// 用户设置
	private RelativeLayout setttingbilllayout;// 发票抬头
	private RelativeLayout myorder;// 我的订单
	private RelativeLayout myintegral;// 我的余额
	private RelativeLayout aboutLayout = null;// 关于我们
	private RelativeLayout exitLayout;// 退出登录
	private RelativeLayout blueToothLayout;// 蓝牙设置
	private RelativeLayout childAccountLayout;// 子账户
	private Button backBtn;
	private TextView userNameTv;
	private TextView userCodeTv;
	private ImageView newVersionImg;

	private StarApplication application;

	private String userName;
	private String userCode;
	private String authcode;
	private ImageView billlineimg;
	private ImageView img;
	private ImageView myorder_line;
	private ImageView childAccountLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center__my_account);
		application = (StarApplication) getApplication();
		// Reads the same "Star" preferences file as the message screen; missing keys give empty
		// strings, so the header shows blanks.
		SharedPreferences share = getSharedPreferences("Star", Context.MODE_PRIVATE);
		userCode = share.getString("usercode", "");
		userName = share.getString("username", "");

		userNameTv = (TextView) findViewById(R.id.setting_user_name);
		userCodeTv = (TextView) findViewById(R.id.setting_user_code);

		userNameTv.setText(userName);
		userCodeTv.setText(userCode);
		img = (ImageView) findViewById(R.id.jifenimageview_img);
		img.setImageDrawable(getResources().getDrawable(R.drawable.jifen));
		myorder_line = (ImageView) findViewById(R.id.myorder_line);
		billlineimg = (ImageView) findViewById(R.id.billlineimg);
		newVersionImg = (ImageView) findViewById(R.id.new_message_img);
		settingLayout = (RelativeLayout) findViewById(R.id.settting_layout);
		setttingbilllayout = (RelativeLayout) findViewById(R.id.settting_billlayout);
		myorder = (RelativeLayout) findViewById(R.id.myorder);
		myintegral = (RelativeLayout) findViewById(R.id.myintegral);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_app_layout);
		exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);
		blueToothLayout = (RelativeLayout) findViewById(R.id.blue_tooth_settting_layout);
		childAccountLayout = (RelativeLayout) findViewById(R.id.child_account_layout);
		childAccountLine = (ImageView) findViewById(R.id.child_account_line);

		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);

		settingLayout.setOnClickListener(this);
		setttingbilllayout.setOnClickListener(this);
		myintegral.setOnClickListener(this);
		myorder.setOnClickListener(this);
		blueToothLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		childAccountLayout.setOnClickListener(this);
		// The "4000" entry controls the sub-account row and its divider, which are shown only for
		// a non-null, non-empty code.
		authcode = application.getFunctionCode().get("4000");
		if (authcode != null && !authcode.equals("")) {
			childAccountLayout.setVisibility(View.VISIBLE);
			childAccountLine.setVisibility(View.VISIBLE);
		} else {
			childAccountLayout.setVisibility(View.GONE);
			childAccountLine.setVisibility(View.GONE);
		}
		// The "6000" entry controls both the invoice row and the order row, with their dividers,
		// through ConstantUtil.isNotEmpty.
		authcode = application.getFunctionCode().get("6000");
		if (ConstantUtil.isNotEmpty(authcode)) {
			setttingbilllayout.setVisibility(View.VISIBLE);
			billlineimg.setVisibility(View.VISIBLE);
			myorder.setVisibility(View.VISIBLE);
			myorder_line.setVisibility(View.VISIBLE);
		} else {
			setttingbilllayout.setVisibility(View.GONE);
			billlineimg.setVisibility(View.GONE);
			myorder.setVisibility(View.GONE);
			myorder_line.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume rather than once, so the marker matches the flag each time the
		// screen returns.
		if (application.isHasNewVersion()) {
			newVersionImg.setVisibility(View.VISIBLE);
		} else {
			newVersionImg.setVisibility(View.GONE);
		}
		// getDefaultAdapter returns null when the device has no Bluetooth, and then only a toast
		// is shown. Otherwise a disabled adapter is switched on directly, on every resume.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			toastShort("您当前的设备不支持蓝牙功能");
		} else if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.settting_layout:
			// Settings, invoice, order and balance need the network and do nothing when offline;
			// Bluetooth, sub-account and about open regardless.
			if (isNetWorkAvailable()) {
				goToActivity(this, UpdateUserInfoActivity.class, false, "in");
			}
			break;
		case R.id.settting_billlayout:
			if (isNetWorkAvailable()) {
				goToActivity(this, VATInvoiceActivity.class, false, "in");
			}
			break;

		case R.id.blue_tooth_settting_layout:
			goToActivity(this, BlueToothList4Activity.class, false, "in");
			break;
		case R.id.child_account_layout:
			goToActivity(this, UserManagerActivity.class, false, "in");
			break;
		case R.id.myorder:
			if (isNetWorkAvailable()) {
				goToActivity(this, MyOrderActivity.class, false, "in");
			}
			break;
		case R.id.myintegral:
			if (isNetWorkAvailable()) {
				goToActivity(this, MyIntegralActivity.class, false, "in");
			}
			break;
		case R.id.about_app_layout:
			goToActivity(this, AboutActivity.class, false, "in");
			break;
		case R.id.exit_layout:
			// The logout action is on the negative button slot with the OK label, and cancel is on
			// the positive slot.
			DialogUtil.getAlertDialogBuilder(this).setMessage("您确定要退出星恒锂电吗？").setTitle("退出").setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Teardown order: stop push delivery, set auto-login to "false" for this user
					// code, stop the service, drop the shared XMPP connection, then open the login
					// screen with relogin set to true.
					JPushInterface.stopPush(getApplicationContext());
					UserAccountManager userAccountManager = new UserAccountManager(MoreActivity.this);
					userAccountManager.updateAccountAutoLogin("false", userCode);
					stopService();
					XmppConnectionManager.getInstance().disconnect();
					Bundle bundle = new Bundle();
					bundle.putBoolean("relogin", true);
					goToActivity(MoreActivity.this, LoginActivity.class, true, "in", bundle);
				}
			}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();

			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key handling adds nothing: back and all other keys go straight to the default dispatch.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

}
