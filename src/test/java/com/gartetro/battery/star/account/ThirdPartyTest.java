/*
 * Tests login through QQ and WeChat accounts, whose SDK entry points the tests set through
 * Tencent.setAccountOpenId and WXAPIFactory.setAuthCode. An openid bound to no account brings a
 * dialog that offers to bind an existing account or to register a new one. Once an openid is
 * bound, it logs in by itself. With the server stopped, both the binding login and the WeChat code
 * exchange must end with an error toast and no progress dialog left open.
 */
package com.gartetro.battery.star.account;

import static com.gartetro.battery.star.account.Screens.click;
import static com.gartetro.battery.star.account.Screens.stored;
import static com.gartetro.battery.star.account.Screens.text;
import static com.gartetro.battery.star.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.DirectBindAccountLoginActivity;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.LoginActivity;
import com.gartetro.battery.star.activity.MoreActivity;
import com.gartetro.battery.star.activity.SignUpActivity;
import com.gartetro.battery.star.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StarServer;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

	private static final String QQ_OPENID = "8F1C27D4A0B3E6915C4D2F7A9E0B1C36";
	/** Auth codes the data file has issued to two WeChat users. */
	private static final String WX_CODE_ZHANG = "021mXk0w3zR8Xv2aBc1w3Fq0";
	private static final String WX_CODE_CHEN = "031nYl1x4aS9Yw3bCd2x4Gr1";

	/**
	 * Both settings are static and would carry into the next test, so they are cleared after each
	 * test.
	 */
	@After
	public void forgetTheAccounts() {
		Tencent.setAccountOpenId(null);
		WXAPIFactory.setAuthCode(null);
	}

	@Test
	public void qqOpenidNotBoundIsBoundToAnExistingAccountThenLogsInByItself() throws Exception {
		Host.startServer();
		Tencent.setAccountOpenId(QQ_OPENID);
		LoginActivity login = Screens.start();
		click(login, R.id.login_btnqq_login);
		// Item 0 binds the openid to an existing account, whose login follows on the bind screen.
		chooseBinding(0);
		DirectBindAccountLoginActivity bind = Host.next();
		type(bind, R.id.login_et_userdirect, "dealer01");
		type(bind, R.id.login_et_pwddirect, "123456");
		click(bind, R.id.login_btn_logindirect);
		HomeActivity home = Host.next();
		// The store now holds the QQ openid on dealer01's row.
		assertEquals(QQ_OPENID, stored("dealer01", "qqopenid"));

		// after logging out (no auto-login then), the bound openid logs in by itself
		MoreActivity more = Host.openTab(home, "more");
		click(more, R.id.exit_layout);
		// The test takes the dialog's negative button as the one that logs out to the login
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		LoginActivity again = Host.next();
		click(again, R.id.login_btnqq_login);
		// The openid is bound now, so no binding dialog appears and home opens directly.
		assertTrue(Host.next() instanceof HomeActivity);
	}

	@Test
	public void weChatCodeGivesTheOpenidWhichIsBoundToANewAccountThenLogsIn() throws Exception {
		Host.startServer();
		WXAPIFactory.setAuthCode(WX_CODE_CHEN);
		LoginActivity login = Screens.start();
		click(login, R.id.login_btnwx_login);
		Host.<WXEntryActivity>next();
		// WeChat answers through WXEntryActivity, which then returns to login, where the openid is
		// checked.
		Host.<LoginActivity>next();
		chooseBinding(1);
		SignUpActivity signUp = Host.next();
		// The sign-up screen opened from the binding dialog carries a register-and-bind title.
		assertEquals("注册登录绑定账号", text(signUp, R.id.regtitle));
		String code = SignUpTest.fillStepOneAndRegister(signUp, "chen0001");
		type(signUp, R.id.signup_active_code, code);
		click(signUp, R.id.signup_active_btn);
		Screens.waitForToast("验证成功");
		// The auth code was exchanged for an openid, and validation stored that openid on the new
		// account.
		assertEquals("oWx7M2bQ-chen", stored("chen0001", "wxopenid"));
		click(signUp, R.id.signup_ok_btn);
		Host.<HomeActivity>next();

		LoginActivity again = Screens.start();
		click(again, R.id.login_btnwx_login);
		Host.<WXEntryActivity>next();
		LoginActivity back = Host.next();
		assertTrue(Host.next() instanceof HomeActivity);
		// Login goes on to home by itself, and the login screen has been filled with the bound
		// account's code.
		assertEquals("chen0001", text(back, R.id.login_et_user));
	}

	@Test
	public void failedCodeExchangeAndFailedBindingLoginCloseTheirProgressDialogs() throws Exception {
		Host.startServer();
		Tencent.setAccountOpenId(QQ_OPENID);
		WXAPIFactory.setAuthCode(WX_CODE_ZHANG);
		LoginActivity login = Screens.start();
		click(login, R.id.login_btnqq_login);
		chooseBinding(0);
		DirectBindAccountLoginActivity bind = Host.next();
		// The server is stopped only after the bind screen is open, so the failing call is the
		// binding login itself.
		StarServer.get().stop();
		type(bind, R.id.login_et_userdirect, "dealer01");
		type(bind, R.id.login_et_pwddirect, "123456");
		click(bind, R.id.login_btn_logindirect);
		Screens.waitForToast("连接服务器失败,请稍后重试!");
		Screens.waitForProgress();

		// Clearing the toasts makes the second wait need a new toast rather than the one left from
		// the binding failure.
		ShadowToast.reset();
		click(login, R.id.login_btnwx_login);
		Host.<WXEntryActivity>next();
		Host.<LoginActivity>next();
		Screens.waitForToast("连接服务器失败,请稍后重试!");
		Screens.waitForProgress();
	}

	/** Waits for the dialog an unbound openid gets, and picks: 0 an existing account, 1 a new one. */
	private static void chooseBinding(int item) {
		// The title picks out the binding dialog from any other dialog, and the wait covers the
		// openid check that comes before it.
		Host.waitUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing()
					&& "首次登录请选择绑定方式".equals(String.valueOf(shadowOf(dialog).getTitle()));
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}
}
