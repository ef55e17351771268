/*
 * Shows a full-screen splash for one second, then routes the user. The first launch goes to the
 * guide pages, and later launches go to the login screen. A SharedPreferences flag in StarAppInfo
 * records that the first launch has happened. The class extends plain Activity rather than
 * BaseActivity, so it keeps its own goToActivity/setGo navigation pair and its own analytics
 * session calls.
 */
package com.gartetro.battery.star.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.gartetro.battery.star.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 
 * @项目名称: StarBattery
 * @包名: com.gartetro.battery.star.activity
 * @类名称: WelcomeActivity
 * @类描述: 欢迎加载界面
 * 
 */
public class WelcomeActivity extends Activity {

	private final String PREFERENCE_NAME = "StarAppInfo";

	private Timer timer = new Timer();

	private boolean isFirstLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this and the fullscreen
		// flag come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗口标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉信息栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		MobclickAgent.updateOnlineConfig(this);
		
		start(); // 加载计时器
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	private void start() {
		// The TimerTask runs on the Timer's own background thread, so goMainActivity and its
		// startActivity call run off the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				goMainActivity();
			}
		}, 1000); // 延时1s，单位ms
	}

	private void goMainActivity() {
		SharedPreferences preferences = getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// A missing key defaults to true, so a fresh install counts as the first login.
		isFirstLogin = preferences.getBoolean("isFirstLogin", true);
		if (isFirstLogin) {
			// 首次登录后保存登录状态
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("isFirstLogin", false);
			// Saved before navigating, so the guide is not shown again even if the app is closed
			// on the guide pages.
			editor.commit();
			goToActivity(this, GuidePageActivity.class, true, "in");
		} else {
			goToActivity(this, LoginActivity.class, true, "in");
		}
	}

	private void goToActivity(Context context, Class<?> cls,
			boolean closeActivity, String setGo) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		// Called right after startActivity because overridePendingTransition applies to the
		// transition just started.
		setGo(setGo);
		if (closeActivity) {
			finish();
		}
	}

	private void setGo(String setGo) {
		// "in" gives the zoom pair, "out" slides from the left, and any other value keeps the
		// default animation.
		if (setGo == "in") {
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		} else if (setGo == "out") {
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}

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
}
