/*
 * Hosts three tabs, each backed by its own activity, and can ask the first tab to open the
 * maintenance records. forwardToMaintain runs both for the launching intent and for any intent
 * delivered later to the running instance: it selects the first tab and broadcasts
 * FORWARD_TO_MAINTAN_PAGE for that tab to act on.
 */
package com.gartetro.battery.star.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.util.ConstantUtil;

/**
 * 登录后的主界面：首页、消息、我的三个标签页。
 * 带 "forward2Maintan"="true" 打开时，通知首页跳转到检测记录（MaintainActivity）。
 */
public class HomeActivity extends TabActivity {
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("main").setIndicator("首页")
				.setContent(new Intent(this, MainPageActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("message").setIndicator("消息")
				.setContent(new Intent(this, MessageActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator("我的")
				.setContent(new Intent(this, MoreActivity.class)));
		forwardToMaintain(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in line with the latest intent, so later reads see the new extras.
		setIntent(intent);
		forwardToMaintain(intent);
	}

	/** 首页标签已创建并注册了广播接收器，由它打开检测记录 */
	private void forwardToMaintain(Intent intent) {
		// The flag is compared as the string "true"; a boolean extra with the same key would not
		// match.
		if ("true".equals(intent.getStringExtra("forward2Maintan"))) {
			// Switches to the first tab, which is the one that opens the records.
			tabHost.setCurrentTab(0);
			sendBroadcast(new Intent(ConstantUtil.FORWARD_TO_MAINTAN_PAGE));
		}
	}
}
