/*
 * Drives the login screen against the server started by Host.startServer. A correct login reaches
 * home and fills the application with the user's function codes and name. Blank fields are refused
 * by dialogs, and a wrong password gets the server's error toast.
 */
package com.gartetro.battery.star.account;

import static com.gartetro.battery.star.account.Screens.click;
import static com.gartetro.battery.star.account.Screens.type;
import static org.junit.Assert.assertEquals;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.LoginActivity;
import com.gartetro.battery.star.aplication.StarApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginOpensHomeWithTheUsersFunctionCodes() throws Exception {
		Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");
		StarApplication app = (StarApplication) home.getApplication();
		// The function-code map holds a label for some codes and a flag value for others.
		assertEquals("物流管理", app.getFunctionCode().get("3000"));
		assertEquals("1", app.getFunctionCode().get("2003"));
		assertEquals("王经理", app.getUserInfo().getUserName());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		Host.startServer();
		LoginActivity login = Screens.start();
		click(login, R.id.login_btn_login);
		// The user code is checked first, so the password dialog can only appear once the user
		// field is filled.
		assertEquals(Screens.string(R.string.user_code_null), Host.dialogMessage());
		type(login, R.id.login_et_user, "dealer01");
		click(login, R.id.login_btn_login);
		assertEquals(Screens.string(R.string.user_pwd_null), Host.dialogMessage());

		type(login, R.id.login_et_pwd, "654321");
		click(login, R.id.login_btn_login);
		Screens.waitForToast("用户名或密码错误");
		// After the failed request, the progress dialog shown for it must close rather than stay
		// on screen.
		Screens.waitForProgress();
	}
}
