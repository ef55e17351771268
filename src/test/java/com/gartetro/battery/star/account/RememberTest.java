/*
 * Tests what the login screen keeps between starts. With remember-password ticked, the next start
 * fills user and password. With auto-login also ticked, the start after that reaches home with no
 * click. The saved-accounts popup lists each account that has logged in and fills the user field
 * from the tapped row. Screens.start marks the guide as seen, so each launch lands on login.
 */
package com.gartetro.battery.star.account;

import static com.gartetro.battery.star.account.Screens.click;
import static com.gartetro.battery.star.account.Screens.text;
import static com.gartetro.battery.star.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RememberTest {

	@Test
	public void rememberedPasswordFillsTheFieldsAndAutoLoginLogsInByItself() throws Exception {
		Host.startServer();
		LoginActivity login = Screens.start();
		type(login, R.id.login_et_user, "dealer01");
		type(login, R.id.login_et_pwd, "123456");
		((CheckBox) login.findViewById(R.id.login_checkbox_pwd)).setChecked(true);
		click(login, R.id.login_btn_login);
		// Waiting for HomeActivity confirms the login went through before the next launch reads
		// back the saved fields.
		Host.<HomeActivity>next();

		LoginActivity again = Screens.start();
		assertEquals("dealer01", text(again, R.id.login_et_user));
		assertEquals("123456", text(again, R.id.login_et_pwd));
		((CheckBox) again.findViewById(R.id.auto_login_checkbox)).setChecked(true);
		click(again, R.id.login_btn_login);
		Host.<HomeActivity>next();

		// the next start logs in by itself
		Screens.start();
		// Nothing is clicked here, so reaching home can only come from auto-login on launch.
		assertTrue(Host.next() instanceof HomeActivity);
	}

	@Test
	public void savedAccountsPopupFillsTheFieldsFromTheRowTapped() throws Exception {
		Host.startServer();
		// This first login does not tick remember-password, which matters for the empty password
		// checked at the end.
		Host.login("orgadmin01", "123456");
		LoginActivity login = Screens.start();
		type(login, R.id.login_et_user, "dealer01");
		type(login, R.id.login_et_pwd, "123456");
		((CheckBox) login.findViewById(R.id.login_checkbox_pwd)).setChecked(true);
		click(login, R.id.login_btn_login);
		Host.<HomeActivity>next();

		// back on the login screen, the popup lists both accounts; a tap fills the row's account
		click(login, R.id.login_iv_more_account);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.more_account_list);
		// There are two rows, one for each account that logged in above.
		assertEquals(2, list.getAdapter().getCount());
		for (int row = 0; row < 2; row++) {
			TextView shown = (TextView) list.getAdapter().getView(row, null, list)
					.findViewById(R.id.more_account_item_tv);
			// Each row's view is built from the adapter before the tap so that its shown text can
			// be compared with what the tap puts in the user field.
			list.performItemClick(null, row, row);
			assertEquals(shown.getText().toString(), text(login, R.id.login_et_user));
		}
		// The last row tapped is orgadmin01, which logged in without remember-password, so its
		// password field is left empty.
		assertEquals("orgadmin01", text(login, R.id.login_et_user));
		assertEquals("", text(login, R.id.login_et_pwd));
	}
}
