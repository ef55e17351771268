/*
 * Covers both ways to set a new password. In the forgot-password flow, user code, name and phone
 * must match the stored user before a new password is taken. In the change-password flow, reached
 * from the logged-in user's settings, the user code comes from the session. Both flows refuse a
 * repeat that differs with a dialog, and both read the server store for the MD5 of the new
 * password. The forgot flow then shows that the old password fails at login and the new one works.
 */
package com.gartetro.battery.star.account;

import static com.gartetro.battery.star.account.Screens.click;
import static com.gartetro.battery.star.account.Screens.stored;
import static com.gartetro.battery.star.account.Screens.string;
import static com.gartetro.battery.star.account.Screens.text;
import static com.gartetro.battery.star.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.BaseActivity;
import com.gartetro.battery.star.activity.ChangePwdActivity;
import com.gartetro.battery.star.activity.ForgotPwdActivity;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.LoginActivity;
import com.gartetro.battery.star.activity.MoreActivity;
import com.gartetro.battery.star.activity.UpdateUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Test
	public void forgotPasswordChecksTheUserThenTheNewPasswordLogsInAndTheOldFails() throws Exception {
		Host.startServer();
		LoginActivity login = Screens.start();
		click(login, R.id.login_text_forgotpwd);
		ForgotPwdActivity forgot = Host.next();
		type(forgot, R.id.forgotpwd_et_user, "dealer01");
		type(forgot, R.id.forgotpwd_et_name, "王经理");
		// The code and name are right but the phone is not, so the identity check must fail.
		type(forgot, R.id.forgotpwd_et_phone, "13800000002");
		click(forgot, R.id.forgotpwd_btn_next);
		Screens.waitForToast("用户名、姓名或手机号码不正确");
		type(forgot, R.id.forgotpwd_et_phone, "13800000001");
		click(forgot, R.id.forgotpwd_btn_next);
		Screens.waitForToast("身份验证成功");

		type(forgot, R.id.forgotpwd_et_new_pwd, "newpass1");
		type(forgot, R.id.forgotpwd_et_new_pwd_repeat, "newpass2");
		click(forgot, R.id.forgotpwd_btn_second_next);
		// The two new passwords differ, so the repeat check stops the step before any request.
		assertEquals(string(R.string.user_pwd_repeat_null), Host.dialogMessage());
		type(forgot, R.id.forgotpwd_et_new_pwd_repeat, "newpass1");
		click(forgot, R.id.forgotpwd_btn_second_next);
		// The third panel shows only after the server reply, so the store is read after this wait
		// and not before.
		Host.waitUntil(() -> forgot.findViewById(R.id.third_tap_layout).getVisibility() == View.VISIBLE);
		// The store holds the MD5 the app computes, so the test compares against getMd5Value
		// rather than the plain text.
		assertEquals(BaseActivity.getMd5Value("newpass1"), stored("dealer01", "password"));

		click(forgot, R.id.forgotpwd_btn_third_next);
		LoginActivity again = Host.next();
		type(again, R.id.login_et_user, "dealer01");
		type(again, R.id.login_et_pwd, "123456");
		// The old password must now be refused with the same toast as any wrong password.
		click(again, R.id.login_btn_login);
		Screens.waitForToast("用户名或密码错误");
		type(again, R.id.login_et_pwd, "newpass1");
		click(again, R.id.login_btn_login);
		assertTrue(Host.next() instanceof HomeActivity);
	}

	@Test
	public void changePasswordFromTheUsersSettingsSetsItForThatUser() throws Exception {
		Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");
		MoreActivity more = Host.openTab(home, "more");
		click(more, R.id.settting_layout);
		UpdateUserInfoActivity settings = Host.next();
		click(settings, R.id.update_user_info_text_forgotpwd);
		ChangePwdActivity change = Host.next();
		// The user field is prefilled from the session and disabled, so only the logged-in user's
		// password can be changed here.
		assertEquals("dealer01", text(change, R.id.change_pwd_et_user));
		assertFalse(change.findViewById(R.id.change_pwd_et_user).isEnabled());

		type(change, R.id.change_pwd_et_pwd, "newpass2");
		type(change, R.id.change_pwd_et_pwd_repeat, "newpass3");
		click(change, R.id.change_pwd_btn);
		assertEquals(string(R.string.user_pwd_repeat_null), Host.dialogMessage());
		type(change, R.id.change_pwd_et_pwd_repeat, "newpass2");
		click(change, R.id.change_pwd_btn);
		Host.waitUntil(() -> change.findViewById(R.id.change_second_tap_layout).getVisibility() == View.VISIBLE);
		assertEquals(BaseActivity.getMd5Value("newpass2"), stored("dealer01", "password"));
		// The other account still holds the MD5 of its old password, which shows the update
		// touched only dealer01's row.
		assertEquals(BaseActivity.getMd5Value("123456"), stored("orgadmin01", "password"));
	}
}
