/*
 * Base class for the app's activities. onCreate stores the context, opens two SharedPreferences
 * files, loads login values and server URLs into static fields and records the screen size. Those
 * statics are shared by every subclass and overwritten by each onCreate, so they hold whatever the
 * latest created activity read. It also supplies navigation helpers that start an activity and
 * then apply a transition through setGo, plus toast helpers, lifecycle hooks that report resume
 * and pause to the analytics and push libraries, and utilities for MD5 hex, notifications, the
 * three IM services and the online-state preference.
 */
package com.gartetro.battery.star.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.LoginConfig;
import com.gartetro.battery.star.service.IMChatService;
import com.gartetro.battery.star.service.IMContactService;
import com.gartetro.battery.star.service.ReConnectService;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.util.NetCheck;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * @Description 基类
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/** 保存用户登陆信息 */
	protected final static String PREFERENCE_NAME = "StarAppInfo";
	/**
	 * Set to this in onCreate; startService and stopService use it, so a value passed to
	 * setContext changes which context launches the services.
	 */
	protected Context context = null;
	/**
	 * Static, so one value is shared by all activities; getUserInfo reloads it from the
	 * "StarAppInfo" preferences on every onCreate and uses "" when the key is missing.
	 */
	public static String PASSPORTID;
	public static String MOBILE;
	public String deviceId;
	/**
	 * Static flag reloaded by getUserInfo on each onCreate; false when the preference was never
	 * written.
	 */
	protected static Boolean isLogin = false;

	/**
	 * Static and assigned in initPublicData, so it is null until the first BaseActivity.onCreate
	 * has run.
	 */
	protected static String BASE_URL;

	protected static String SAL_URL;
	protected String basicUrl;
	protected static String FILE_URL_SHOW;

	/** 取得屏幕宽度 */
	public static int screen_width;
	/** 取得屏幕高度 */
	public static int screen_height;
	
	/**
	 * Static Resources reference refreshed by initPublicData on each onCreate.
	 */
	protected static Resources res;
	
	protected NotificationManager notificationManager;

	/**
	 * Backed by the "eim_login_set" file; it holds the "is_online" flag read and written below.
	 */
	protected SharedPreferences preferences;

	/**
	 * Backed by the PREFERENCE_NAME file and read by getUserInfo.
	 */
	protected SharedPreferences qzapp_preferences;
	
	// 网络状态有广播接受
	IntentFilter filter = new IntentFilter(
			ConnectivityManager.CONNECTIVITY_ACTION);	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		preferences = getSharedPreferences("eim_login_set",
				Context.MODE_PRIVATE);
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		// Runs inside super.onCreate, so a subclass that calls super first can already use the
		// static login values and URLs in its own onCreate.
		getUserInfo();
		initPublicData();
		// 手机设备ID
		deviceId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// 手机设备属性
		WindowManager wm = getWindowManager();
		// Pixel size of the default display, stored in statics and overwritten by each new
		// activity.
		screen_width = wm.getDefaultDisplay().getWidth();
		screen_height = wm.getDefaultDisplay().getHeight();
	}

	/** 初始化公共属性 */
	private void initPublicData() {
		res = getResources();
		BASE_URL = getString(R.string.url);
		SAL_URL = getString(R.string.sal_url);
		
		FILE_URL_SHOW = getString(R.string.file_url_show);
	}

	/** 获取参数 */
	protected void getUserInfo() {

		qzapp_preferences = this.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// 用户可登陆
		isLogin = qzapp_preferences.getBoolean("isLogin", false);

		// 用户ID
		PASSPORTID = qzapp_preferences.getString("passportId", "");
		MOBILE = qzapp_preferences.getString("mobile", "");

	}

	/**
	 * 跳转至指定页面
	 * 
	 * @param to
	 *            要转到的activity
	 * @param closeActivity
	 *            是否关闭当前activity
	 * @param setGo
	 *            "in" "out"
	 */
	public void goToActivity(Context from, Class<?> to,
			boolean closeActivity, String setGo) {
		Intent intent = new Intent(from, to);
		// Only this overload sets CLEAR_TOP: if the target is already in the task, the activities
		// above it are closed instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Applied right after startActivity so the chosen animation belongs to this transition;
		// finish, when requested, comes last.
		setGo(setGo);
		if (closeActivity) {
			finish();

		}
	}

	/**
	 * 跳转至指定页面（带参数跳转）
	 * 
	 * @param to
	 *            要转到的activity
	 * @param closeActivity
	 *            是否关闭当前activity
	 * @param setGo
	 *            "in" "out"
	 */
	public void goToActivity(Context from, Class<?> to,
			boolean closeActivity, String setGo, Bundle bundle) {
		Intent intent = new Intent(from, to);
		intent.putExtras(bundle);
		startActivity(intent);
		setGo(setGo);
		if (closeActivity) {
			finish();

		}
	}

	/**
	 * 打开新页面（带参数跳转）
	 * 
     * @param from
	 *            当前activity
	 * @param to
	 *            要转到的activity
	 * @param closeActivity
	 *            是否关闭当前activity
	 * @param setGo
	 *            "in" "out"
	 * @param bundle
	 *            携带参数
	 */

	public void goToActivityForResult(Context from, Class<?> to,
			boolean closeActivity, String setGo, Bundle bundle) {
		Intent intent = new Intent(from, to);
		intent.putExtras(bundle);
		// Every result-based overload uses request code 200, so callers tell results apart by
		// result code, as AddReturnFactoryActivity does with 16.
		startActivityForResult(intent, 200);
		setGo(setGo);
		if (closeActivity) {
			finish();

		}
	}

	public void goToActivityForResult(Context from, Class<?> to,
			boolean closeActivity, String setGo) {
		Intent intent = new Intent(from, to);
		startActivityForResult(intent, 200);
		setGo(setGo);
		if (closeActivity) {
			finish();

		}
	}

	public void goToActivityForResult(Context from, Class<?> to,
			boolean closeActivity, String setGo, String flag) {
		Intent intent = new Intent(from, to);
		// The flag travels as the "flg" extra; the two-flag overload below adds a second one as
		// "flg2".
		intent.putExtra("flg", flag);
		startActivityForResult(intent, 200);
		setGo(setGo);
		if (closeActivity) {
			finish();

		}
	}

	public void goToActivity(Context from, Class<?> to,
			boolean closeActivity, String setGo, String flag) {
		Intent intent = new Intent(from, to);
		intent.putExtra("flg", flag);
		startActivity(intent);
		setGo(setGo);
		if (closeActivity) {
			finish();

		}
	}

	public void goToActivity(Context from, Class<?> to,
			boolean closeActivity, String setGo, String flag,String flag2) {
		Intent intent = new Intent(from, to);
	    intent.putExtra("flg", flag);
		intent.putExtra("flg2", flag2);

		startActivity(intent);
		setGo(setGo);
		if (closeActivity) {
			finish();

		}
	}
	/** 设置页面切换动画 */
	public void setGo(String setGo) {
		// The "in" literal picks the zoom animations and "out" picks the back animations; any
		// other value leaves the system default transition.
		if (setGo == "in") {
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		} else if (setGo == "out") {
			overridePendingTransition(R.anim.backin,
					R.anim.backout);
		}
	}

	public void toast(String text, int duration) {
		try {
			// Exceptions from building or showing the toast are printed and swallowed, so a failed
			// toast never stops the caller.
			Toast.makeText(this, text, duration).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void toast() {
		Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
	}

	public void toastShort(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void toastLong(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Empty default so every subclass can be a click listener; overrides call super first, as
	 * AddReturnFactoryActivity does.
	 */
	@Override
	public void onClick(View v) {
		
	}

	@Override
    public void onStart() {
        super.onStart();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause calls below so the analytics and push libraries see every
		// foreground period.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	/**
	 * get the activity into stopped status
	 */
	@Override
	public void onStop() {
		super.onStop();

	}

	/** get the activity into destroyed status */
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 检查当前网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetWorkAvailable() {

		boolean flag = false;

		// Shows the warning toast itself, so callers only need the returned boolean.
		if (!NetCheck.isNetConnectting(this)) {
			toast("当前网络连接不可用.", Toast.LENGTH_SHORT);
		} else {
			flag = true;
		}
		return flag;
	}

	protected void toastFor(String str) {
		// Prefixes the field name with "请输入" ("please enter"), for example toastFor("手机号") shows
		// "请输入手机号".
		toast("请输入" + str, 2000);
	}

	/**
	 * 拨打电话
	 * 
	 * @param phone
	 */
	private void operationMobileCall(String phone) {
		phone = phone.trim();

		// Only one dash kind is removed: if an ASCII hyphen is present, any "—" stays. For example
		// " 010-1234 " becomes "0101234".
		if (phone.contains("-")) {
			phone = phone.replace("-", "");
		} else if (phone.contains("—")) {
			phone = phone.replace("—", "");
		}
		try {
			Uri uri = Uri.parse("tel:" + phone);
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取当前分辨率
	 * 
	 * @return
	 */
	protected float getDensityDpi() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Returns the density scale factor, not dots per inch; a 320 dpi screen gives 2.0.
		return dm.density / 1.0f;
	}

	/**
	 * 获取配置文件中的某个的字段
	 * 
	 * @param context
	 * @param metaKey
	 * @return
	 */
	protected String getMetaValue(Context context, String metaKey) {
		// Returns null on null arguments, on a missing package, when there is no metadata, or when
		// the key is absent or not stored as a string.
		Bundle metaData = null;
		String metaValue = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				metaValue = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return metaValue;
	}

	/**
	 * @param PackageURL
	 *            进程名
	 * @function 判断进程是否在运行
	 */
	public boolean isRunning(Context mContext, String PackageURL) {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo rapi : infos) {
			// Exact, case-sensitive match on the process name; there is no prefix matching.
			if (rapi.processName.equals(PackageURL))
				return true;
		}
		return false;
	}

	/**
	 * Shows a message from a string resource id with one OK button that only dismisses; the
	 * overload below takes the text directly.
	 */
	public void identityUserInfo(int res) {
		AlertDialog alertDialog;
		AlertDialog.Builder builder = DialogUtil
				.getAlertDialogBuilder(this).setMessage(res)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog = builder.create();
		alertDialog.show();
	}

	public void identityUserInfo(String resource) {
		AlertDialog alertDialog;
		AlertDialog.Builder builder = DialogUtil
				.getAlertDialogBuilder(this).setMessage(resource)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog = builder.create();
		alertDialog.show();
	}

	public static String getMd5Value(String sSecret) {
		try {
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			MessageDigest bmd5 = MessageDigest.getInstance("MD5");
			bmd5.update(sSecret.getBytes());
			int i;
			StringBuffer buf = new StringBuffer();
			byte[] b = bmd5.digest();
			for (int offset = 0; offset < b.length; offset++) {
				// Bytes are signed, so negatives get 256 added: -1 becomes 255, written as "ff".
				// Values below 16 get a leading "0", so 10 is written as "0a", and the result is
				// always 32 lowercase hex characters.
				i = b[offset];
				if (i < 0) {
					i += 256;

				}
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();

		}
		// Reached only when MD5 is unavailable.
		return "";
	}

	public void setNotiType(int iconId, String contentTitle,
			String contentText, Class activity, String from) {		
		Intent notificationIntent = new Intent(BaseActivity.this, activity);
		notificationIntent.putExtra("to", from);
		// Request code 0 with FLAG_UPDATE_CURRENT means a later call replaces the extras of the
		// pending intent still held by an earlier notification.
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// This object only carries the sound default into the builder below, which replaces it.
		Notification myNoti = new Notification();
		// 点击自动消失
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		// 设置通知的图标
		myNoti.icon = iconId;
		myNoti.tickerText = contentTitle;
		// 设置通知的事件消息
		myNoti.defaults = Notification.DEFAULT_SOUND;

		myNoti = new Notification.Builder(BaseActivity.this).setSmallIcon(iconId)
				.setTicker(contentTitle).setContentTitle(contentTitle).setContentText(contentText)
				.setContentIntent(appIntent).setDefaults(myNoti.defaults).setAutoCancel(true).build();
		// 把Notification传递给NotificationManager
		notificationManager.notify(0, myNoti);
	}

	/**
	 * Builds the XMPP host, port and service name from resources on each call; no server
	 * connection is made here.
	 */
	public LoginConfig getLoginConfig() {
		LoginConfig loginConfig = new LoginConfig();
		loginConfig.setXmppHost(getResources().getString(R.string.xmpp_host));
		loginConfig.setXmppPort(getResources().getInteger(R.integer.xmpp_port));
		loginConfig.setXmppServiceName(getResources().getString(
				R.string.xmpp_service_name));
		return loginConfig;
	}


	public void startService() {
		// Starts the contact, chat and reconnect services in that order; stopService below stops
		// the same three.
		Intent server = new Intent(context, IMContactService.class);
		if (server != null) {
			context.startService(server);
		}
		Intent chatServer = new Intent(context, IMChatService.class);
		if (chatServer != null) {
			context.startService(chatServer);
		}
		Intent reConnectService = new Intent(context, ReConnectService.class);
		if (reConnectService != null) {
			context.startService(reConnectService);
		}
	}

	public void stopService() {
		Intent server = new Intent(context, IMContactService.class);
		if (server != null) {
			context.stopService(server);
		}
		Intent chatServer = new Intent(context, IMChatService.class);
		if (chatServer != null) {
			context.stopService(chatServer);
		}
		Intent reConnectService = new Intent(context, ReConnectService.class);
		if (reConnectService != null) {
			context.stopService(reConnectService);
		}
	}
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public SharedPreferences getLoginUserSharedPre() {
		return preferences;
	}

	public void closeInput() {
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when no view has focus, because the window token comes from the focused
		// view.
		if(mInputMethodManager != null && getCurrentFocus() != null){
			mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 获取用户在线状态，默认为在线
	 * 
	 * @return
	 */
	public boolean getUserOnlineState() {
		// Defaults to true when the key has never been written.
		return preferences.getBoolean("is_online", true);
	}

	/**
	 * 设置用户在线状态
	 * 
	 * @param isOnline
	 */
	public void setUserOnlineState(boolean isOnline) {
		// commit writes synchronously, so the value is stored before this returns.
		preferences.edit().putBoolean("is_online", isOnline).commit();
	}
}
