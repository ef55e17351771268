/*
 * Checks the More tab: the user's name and login show, and each row starts its screen. For
 * orgadmin01 the sub-accounts, invoice and orders rows are hidden. The second test logs in through
 * the login screen with auto-login ticked, then logs out through the exit row. It expects push
 * stopped, auto-login cleared in the phone's account store and three services stopped in order.
 * More must be finishing and the login screen must open with "relogin". A later launch stays on
 * the login screen.
 */
package com.gartetro.battery.star.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.LoginActivity;
import com.gartetro.battery.star.activity.MoreActivity;
import com.gartetro.battery.star.db.UserAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

	@Test
	public void myAccountShowsTheUserAndItsLinksOpenTheirScreens() throws Exception {
		Host.startServer();
		MoreActivity more = Host.openTab(Host.login("dealer01", "123456"), "more");
		assertTrue(Host.texts(more).containsAll(Arrays.asList("王经理", "dealer01")));
		String pkg = "com.gartetro.battery.star.activity.";
		// The ids are in the same order as the expected class names, one started screen per tap.
		int[] rows = {R.id.settting_layout, R.id.settting_billlayout, R.id.myorder, R.id.myintegral,
				R.id.blue_tooth_settting_layout, R.id.child_account_layout, R.id.about_app_layout};
		List<String> screens = new ArrayList<>();
		Screens.started();
		for (int row : rows) {
			more.findViewById(row).performClick();
			// startedOne fails unless exactly one activity started; the package prefix is cut to
			// keep the compared names short.
			screens.add(Screens.startedOne().replace(pkg, ""));
		}
		assertEquals(Arrays.asList("UpdateUserInfoActivity", "VATInvoiceActivity", "MyOrderActivity",
				"MyIntegralActivity", "BlueToothList4Activity", "UserManagerActivity", "AboutActivity"),
				screens);

		// without the codes 4000 and 6000 the sub-accounts, invoice and orders rows are hidden
		Host.startServer();
		more = Host.openTab(Host.login("orgadmin01", "123456"), "more");
		assertEquals(View.GONE, more.findViewById(R.id.child_account_layout).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.settting_billlayout).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.myorder).getVisibility());
		// The points row stays visible for this user too.
		assertEquals(View.VISIBLE, more.findViewById(R.id.myintegral).getVisibility());
	}

	@Test
	public void logOutStopsPushAndImClearsAutoLoginAndOpensLogin() throws Exception {
		Host.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// Marks the first login as done before launch; the test then expects the login screen to
		// open.
		app.getSharedPreferences("StarAppInfo", 0).edit().putBoolean("isFirstLogin", false).commit();
		Host.launch();
		LoginActivity login = Host.next();
		((EditText) login.findViewById(R.id.login_et_user)).setText("dealer01");
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		((CheckBox) login.findViewById(R.id.auto_login_checkbox)).setChecked(true);
		login.findViewById(R.id.login_btn_login).performClick();
		HomeActivity home = Host.next();
		// Ticking the box before the login is what stores autoLogin as "true".
		assertEquals("true", new UserAccountManager(app).queryAccount().get(0).getAutoLogin());
		assertFalse(JPushInterface.isPushStopped(app));

		MoreActivity more = Host.openTab(home, "more");
		more.findViewById(R.id.exit_layout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出星恒锂电吗？", Host.dialogMessage());
		// the confirming button ("确定") is the dialog's negative one
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.waitUntil(() -> true);
		assertTrue(JPushInterface.isPushStopped(app));
		assertEquals("false", new UserAccountManager(app).queryAccount().get(0).getAutoLogin());
		List<String> stopped = new ArrayList<>();
		Intent service;
		// Drains the stopped services in the order the app stopped them, until none are left.
		while ((service = shadowOf(app).getNextStoppedService()) != null) {
			stopped.add(service.getComponent().getShortClassName());
		}
		assertEquals(Arrays.asList(".service.IMContactService", ".service.IMChatService",
				".service.ReConnectService"), stopped);
		assertTrue(more.isFinishing());
		LoginActivity relogin = Host.next();
		assertTrue(relogin.getIntent().getBooleanExtra("relogin", false));

		// the next start shows the login screen and does not log in by itself
		Host.launch();
		Host.next();
		assertFalse(Host.progressShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
