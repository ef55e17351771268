/*
 * Exercises registration in its three panels. Step one checks the form and sends the account. Step
 * two takes the validation code the server issued. Step three opens home as the new user. A second
 * test follows the notification carrying the code into ValidateAccountActivity, and a third walks
 * every step-one check in order. The shared helpers fill step one and pick areas and brands
 * through the child list screens, passing each pick back to the sign-up screen with Host.result.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.AreaListActivity;
import com.gartetro.battery.star.activity.BaseActivity;
import com.gartetro.battery.star.activity.CarListActivity;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.LoginActivity;
import com.gartetro.battery.star.activity.SignUpActivity;
import com.gartetro.battery.star.activity.ValidateAccountActivity;
import com.gartetro.battery.star.activity.WebInfoDisplayActivity;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.CarInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	@Test
	public void signUpInThreeStepsStoresValidatesAndOpensHome() throws Exception {
		Host.startServer();
		LoginActivity login = Screens.start();
		click(login, R.id.login_btn_register);
		SignUpActivity signUp = Host.next();
		type(signUp, R.id.signup_et_user, "newuser01");
		click(signUp, R.id.user_name_validate_btn);
		// The availability check is a server request, so its toast is awaited rather than read at
		// once.
		Screens.waitForToast("当前帐号可用");
		click(signUp, R.id.agreement_info);
		assertTrue(Host.next() instanceof WebInfoDisplayActivity);

		String code = fillStepOneAndRegister(signUp, "newuser01");
		// The code shown on screen is the one stored for the user, and the status stays 0 until
		// the code is validated.
		assertEquals(code, stored("newuser01", "validatecode"));
		assertEquals("0", stored("newuser01", "status"));
		assertEquals(BaseActivity.getMd5Value("abc123"), stored("newuser01", "password"));
		assertEquals("31", stored("newuser01", "areaid"));
		// The city picked in the helper is stored both as an area id and as the province and city
		// names joined by a dash.
		assertEquals("江苏省-南京市", stored("newuser01", "area"));
		assertEquals("1", stored("newuser01", "actingbrand"));

		// testing.do takes the code it gave, and no other
		type(signUp, R.id.signup_active_code, code.equals("111111") ? "222222" : "111111");
		// The ternary above sends a code sure to differ from the issued one: if the server had
		// issued 111111, 222222 is typed instead.
		click(signUp, R.id.signup_active_btn);
		Screens.waitForToast("验证码错误");
		assertEquals("0", stored("newuser01", "status"));
		type(signUp, R.id.signup_active_code, code);
		click(signUp, R.id.signup_active_btn);
		Screens.waitForToast("验证成功");
		assertEquals("1", stored("newuser01", "status"));
		// The third panel appears only once validation has succeeded.
		assertEquals(View.VISIBLE, signUp.findViewById(R.id.third_tap_layout).getVisibility());

		click(signUp, R.id.signup_ok_btn);
		HomeActivity home = Host.next();
		assertEquals("张三", ((StarApplication) home.getApplication()).getUserInfo().getUserName());
	}

	@Test
	public void theCodesNotificationOpensValidateAccountWhichTakesOnlyThatCode() throws Exception {
		Host.startServer();
		LoginActivity login = Screens.start();
		click(login, R.id.login_btn_register);
		SignUpActivity signUp = Host.next();
		String code = fillStepOneAndRegister(signUp, "newuser02");

		NotificationManager manager = (NotificationManager) signUp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The sign-up posts its notification under id 1, with the validation code as its text.
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals(code, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// Sending the content intent acts as a tap on the notification, which should open
		// ValidateAccountActivity with the user code filled in and locked.
		notification.contentIntent.send();
		ValidateAccountActivity validate = Host.next();
		assertEquals("newuser02", text(validate, R.id.validate_et_user));
		assertFalse(validate.findViewById(R.id.validate_et_user).isEnabled());

		type(validate, R.id.validate_et_code, code.equals("111111") ? "222222" : "111111");
		click(validate, R.id.validate_btn);
		Screens.waitForToast("验证失败");
		type(validate, R.id.validate_et_code, code);
		click(validate, R.id.validate_btn);
		Screens.waitForToast("验证成功");
		// Unlike the sign-up panel, a good code here leads back to login and not to home.
		assertTrue(Host.next() instanceof LoginActivity);
		assertEquals("1", stored("newuser02", "status"));
	}

	@Test
	public void stepOneChecksEachFieldAndTheUserCode() throws Exception {
		Host.startServer();
		LoginActivity login = Screens.start();
		click(login, R.id.login_btn_register);
		SignUpActivity signUp = Host.next();
		// Each row holds the user code, name, password, phone and the expected dialog. Each row
		// corrects the field that failed before, so the next check in order is reached. For
		// example, the second row's "abc" is refused by the user-code rule, and the last row, with
		// every field valid, stops at the province check.
		String[][] steps = {
				{"", "", "", "", string(R.string.user_code_null)},
				{"abc", "", "", "", string(R.string.hint_user_code) + string(R.string.text_validate)},
				{"newuser03", "", "", "", string(R.string.user_name_null)},
				{"newuser03", "Tom", "", "", string(R.string.hint_user_name) + string(R.string.user_name_text_validate)},
				{"newuser03", "张三", "", "", string(R.string.user_pwd_null)},
				{"newuser03", "张三", "ab", "", string(R.string.hint_user_pwd) + string(R.string.text_validate)},
				{"newuser03", "张三", "abc123", "", string(R.string.user_phone_null)},
				{"newuser03", "张三", "abc123", "12345", string(R.string.hint_user_phone) + string(R.string.pwd_validate)},
				{"newuser03", "张三", "abc123", "13900000009", string(R.string.select_province)},
		};
		for (String[] step : steps) {
			type(signUp, R.id.signup_et_user, step[0]);
			type(signUp, R.id.signup_et_name, step[1]);
			type(signUp, R.id.signup_et_pwd, step[2]);
			type(signUp, R.id.signup_et_phone, step[3]);
			click(signUp, R.id.signup_btn_create);
			assertEquals(step[4], Host.dialogMessage());
		}
		// Country and province are picked but no city, so the next check to fail is the city one.
		pickArea(signUp, R.id.country_layout, "中国");
		pickArea(signUp, R.id.province_layout, "浙江省");
		click(signUp, R.id.signup_btn_create);
		assertEquals(string(R.string.selected_city), Host.dialogMessage());
		pickArea(signUp, R.id.city_layout, "杭州市");
		// The picked province and city names must show whole in their text views.
		assertTrue(Host.readsWhole((TextView) signUp.findViewById(R.id.province_name)));
		assertTrue(Host.readsWhole((TextView) signUp.findViewById(R.id.city_name)));
		click(signUp, R.id.signup_btn_create);
		assertEquals(string(R.string.user_cars_null), Host.dialogMessage());
		pickBrand(signUp, "远航");
		click(signUp, R.id.signup_btn_create);
		assertEquals(string(R.string.read_agreement), Host.dialogMessage());

		type(signUp, R.id.signup_et_user, "dealer01");
		click(signUp, R.id.user_name_validate_btn);
		// A user code that is already stored is reported as taken.
		Screens.waitForToast("当前帐号已注册");
		type(signUp, R.id.signup_et_user, "");
		click(signUp, R.id.user_name_validate_btn);
		// The empty-code toast is asserted at once with no wait, so it is expected before any
		// request is made.
		assertEquals("当前帐号为空", Host.toast());
	}

	/**
	 * Fills step one (name 张三, password abc123, 中国 江苏省 南京市, brand 飞鸿, agreement), registers,
	 * and returns the validation code that step two shows.
	 */
	static String fillStepOneAndRegister(SignUpActivity signUp, String userCode) {
		type(signUp, R.id.signup_et_user, userCode);
		// the user goes on to the name; the code is checked as its field loses the focus
		ShadowToast.reset();
		signUp.findViewById(R.id.signup_et_name).requestFocus();
		Screens.waitForToast("当前帐号可用");
		type(signUp, R.id.signup_et_name, "张三");
		type(signUp, R.id.signup_et_pwd, "abc123");
		type(signUp, R.id.signup_et_phone, "13900000009");
		pickArea(signUp, R.id.country_layout, "中国");
		pickArea(signUp, R.id.province_layout, "江苏省");
		pickArea(signUp, R.id.city_layout, "南京市");
		pickBrand(signUp, "飞鸿");
		((CheckBox) signUp.findViewById(R.id.agreement_checkbox)).setChecked(true);
		click(signUp, R.id.signup_btn_create);
		// Step two shows after the server reply, and its code field already holds the issued code,
		// which is what gets returned.
		Host.waitUntil(() -> signUp.findViewById(R.id.second_tap_layout).getVisibility() == View.VISIBLE);
		return text(signUp, R.id.signup_active_code);
	}

	/** Taps the area row (once the areas have come), picks the named area in AreaListActivity. */
	static void pickArea(Activity parent, int row, String name) {
		// The click is repeated inside the wait because the row starts AreaListActivity only once
		// the area data has come; each pass taps again until a start is queued.
		Host.waitUntil(() -> {
			click(parent, row);
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		AreaListActivity areas = Host.next();
		ListView list = (ListView) areas.findViewById(R.id.area_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Area items are plain name strings, so a row is matched by equality and then clicked.
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		// Host.result passes the list screen's result back to the parent, so the parent's row
		// shows the pick.
		Host.result(areas, parent);
	}

	/** Opens the brand list and picks the named brand in CarListActivity. */
	static void pickBrand(Activity parent, String name) {
		click(parent, R.id.factory_types_tv);
		CarListActivity cars = Host.next();
		ListView list = (ListView) cars.findViewById(R.id.car_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Brand items are CarInfo objects matched by their text, and unlike areas the pick
			// goes back only after the confirm button is clicked.
			if (name.equals(((CarInfo) list.getAdapter().getItem(i)).getText())) {
				list.performItemClick(null, i, i);
			}
		}
		click(cars, R.id.car_list_sure_btn);
		Host.result(cars, parent);
	}
}
