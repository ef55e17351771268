/*
 * Robolectric tests that drive the three profile screens against a local StarServer. Each test
 * starts its own server through Host, logs in as dealer01, then types, clicks and picks values on
 * the screens. The tests then check the displayed text, dialog and toast messages, and the
 * server's stored "users" record. The failure tests stop the server partway through and expect the
 * progress indicator to close. openProfile and pickBank are shared steps used by the first two
 * tests.
 */
package com.gartetro.battery.star.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.CarListActivity;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.MainPageActivity;
import com.gartetro.battery.star.activity.UpdateUserDetailInfoActivity;
import com.gartetro.battery.star.activity.UpdateUserInfoActivity;
import com.gartetro.battery.star.activity.UserInfoActivity;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.BankBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import server.StarServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void theProfileLoadsSavesAndReloadsWhatWasSaved() throws Exception {
		StarServer server = Host.startServer();
		MainPageActivity main = Host.openTab(Host.login("dealer01", "123456"), "main");
		UpdateUserInfoActivity profile = openProfile(main);
		// The account label combines the display name with the user code in parentheses.
		assertEquals("王经理(dealer01)", Screens.text(profile, R.id.accout_txt));
		assertEquals("王经理", Screens.text(profile, R.id.update_user_info_et_name));
		assertEquals("13800000001", Screens.text(profile, R.id.update_user_info_et_phone));
		assertEquals("飞鸿,远航", Screens.text(profile, R.id.cars_list_layout));
		// Position 2 of the user-type spinner is the type loaded for dealer01.
		assertEquals(2, ((Spinner) profile.findViewById(R.id.user_type_spinner)).getSelectedItemPosition());
		// a bank card: the bank row, labelled as the bank, and the holder's name
		assertEquals(1, ((Spinner) profile.findViewById(R.id.card_type_spinner)).getSelectedItemPosition());
		assertEquals("开户银行", Screens.text(profile, R.id.payment_type_title));
		assertEquals("中国工商银行", Screens.text(profile, R.id.payment_type_content));
		assertEquals("开户姓名", Screens.text(profile, R.id.pay_name_hint));
		assertEquals("王经理", Screens.text(profile, R.id.update_user_info_et_receiver));

		// These edits are only saved once the update button is pressed further down.
		Screens.type(profile, R.id.update_user_info_et_address, "苏州市工业园区星湖街2号");
		Screens.type(profile, R.id.update_user_info_et_email, "wang@example.com");
		// Clicking the bank field opens a list dialog, and pickBank waits for that dialog before
		// choosing a row.
		profile.findViewById(R.id.payment_type_content).performClick();
		pickBank("招商银行");
		assertEquals("招商银行", Screens.text(profile, R.id.payment_type_content));
		CarListActivity cars = Screens.clickUntilStarted(profile, R.id.cars_list_layout);
		((ListView) cars.findViewById(R.id.car_listview)).performItemClick(null, 2, 2);
		cars.findViewById(R.id.car_list_sure_btn).performClick();
		// Host.result hands the car list's result back to the profile screen; only after this does
		// the cars field show the new selection.
		Host.result(cars, profile);
		assertEquals("飞鸿,远航,捷迅", Screens.text(profile, R.id.cars_list_layout));
		Screens.pickArea(profile, R.id.country_layout, "中国");
		Screens.pickArea(profile, R.id.province_layout, "浙江省");
		Screens.pickArea(profile, R.id.city_layout, "杭州市");
		assertTrue(Host.readsWhole((TextView) profile.findViewById(R.id.province_name)));
		assertTrue(Host.readsWhole((TextView) profile.findViewById(R.id.city_name)));
		assertTrue(Host.readsWhole(Host.chosen((Spinner) profile.findViewById(R.id.user_type_spinner))));
		assertTrue(Host.readsWhole(Host.chosen((Spinner) profile.findViewById(R.id.card_type_spinner))));
		// The save is accepted only if the screen finishes; the toast and the stored record are
		// checked afterwards.
		profile.findViewById(R.id.update_user_info_btn_update).performClick();
		Host.waitUntil(profile::isFinishing);
		assertEquals("保存成功", Host.toast());
		JsonObject user = server.store().find("users", "usercode", "dealer01");
		assertEquals("苏州市工业园区星湖街2号", user.get("address").getAsString());
		assertEquals("招商银行", user.get("bankname").getAsString());
		// The stored brand list now holds three entries, matching the three names shown.
		assertEquals("1,2,3", user.get("actingbrand").getAsString());
		assertEquals("33", user.get("areaid").getAsString());

		// Reopening from the same main page loads the profile again from the server, so these
		// values prove the save went through rather than reflecting leftover screen state.
		UpdateUserInfoActivity reloaded = openProfile(main);
		assertEquals("苏州市工业园区星湖街2号", Screens.text(reloaded, R.id.update_user_info_et_address));
		assertEquals("wang@example.com", Screens.text(reloaded, R.id.update_user_info_et_email));
		assertEquals("招商银行", Screens.text(reloaded, R.id.payment_type_content));
		assertEquals("飞鸿,远航,捷迅", Screens.text(reloaded, R.id.cars_list_layout));
		assertEquals("浙江省", Screens.text(reloaded, R.id.province_name));
		assertEquals("杭州市", Screens.text(reloaded, R.id.city_name));
	}

	@Test
	public void theChecksStopASaveAndAlipayShowsItsOwnRows() throws Exception {
		StarServer server = Host.startServer();
		MainPageActivity main = Host.openTab(Host.login("dealer01", "123456"), "main");
		UpdateUserInfoActivity profile = openProfile(main);
		// Each row gives a field id name, a bad value for that field, and the dialog message the
		// save must show.
		String[][] cases = {
				{"update_user_info_et_name", "", "姓名不能为空"},
				{"update_user_info_et_phone", "1380000", "手机号码格式不正确"},
				{"update_user_info_et_email", "wang@", "邮箱格式不正确"},
				{"update_user_info_et_address", "", "地址不能为空"}};
		for (String[] c : cases) {
			// The field is looked up by its resource name, so the table can hold plain strings.
			int id = profile.getResources().getIdentifier(c[0], "id", profile.getPackageName());
			// The old text is kept so it can be restored after the check, leaving only one bad
			// field for each case.
			String before = Screens.text(profile, id);
			Screens.type(profile, id, c[1]);
			profile.findViewById(R.id.update_user_info_btn_update).performClick();
			// This wait sits between the click and reading the dialog message.
			Host.waitUntil(() -> true);
			assertEquals(c[2], Host.dialogMessage());
			Screens.type(profile, id, before);
		}
		// No case reached the server: the screen is still open and the stored email is still
		// empty.
		assertFalse(profile.isFinishing());
		assertEquals("", server.store().find("users", "usercode", "dealer01").get("email").getAsString());

		// Alipay: the account row instead of the bank rows, and the Alipay holder's name
		((Spinner) profile.findViewById(R.id.card_type_spinner)).setSelection(0);
		// The wait lets the spinner's selection take effect before the labels are read.
		Host.waitUntil(() -> true);
		assertEquals("账户姓名", Screens.text(profile, R.id.pay_name_hint));
		// With Alipay chosen, the bank-card row is hidden and the Alipay account row is shown.
		assertEquals(View.GONE, profile.findViewById(R.id.update_user_info_et_bankcard_layout).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.update_user_info_et_taobaocard_layout).getVisibility());
	}

	@Test
	public void aFailedBankListClosesTheProgressOnAllThreeScreens() throws Exception {
		StarServer server = Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");
		// All three screens load the bank name, so all three are checked for the same failure.
		Activity[] screens = {Host.open(new Intent(home, UserInfoActivity.class)),
				Host.open(new Intent(home, UpdateUserInfoActivity.class)),
				Host.open(new Intent(home, UpdateUserDetailInfoActivity.class))};
		for (Activity screen : screens) {
			// Each screen must finish its first load before the server is stopped, otherwise the
			// failure would hit the initial load instead.
			Host.waitUntil(() -> Screens.text(screen, R.id.payment_type_content).equals("中国工商银行"));
		}
		server.stop();
		for (Activity screen : screens) {
			// With the server down, the bank request fails; each screen must show the progress
			// indicator and then close it.
			screen.findViewById(R.id.payment_type_content).performClick();
			assertTrue(Host.progressShowing());
			Host.waitUntil(() -> !Host.progressShowing());
		}
	}

	@Test
	public void aFailedProfileOrBrandQueryClosesTheProgress() throws Exception {
		StarServer server = Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");
		Activity[] screens = {Host.open(new Intent(home, UserInfoActivity.class)),
				Host.open(new Intent(home, UpdateUserInfoActivity.class))};
		// The initial loads are allowed to finish first, so only the car-field query runs into the
		// stopped server.
		Host.waitUntil(() -> !Host.progressShowing());
		server.stop();
		for (Activity screen : screens) {
			screen.findViewById(R.id.cars_list_layout).performClick();
			assertTrue(Host.progressShowing());
			Host.waitUntil(() -> !Host.progressShowing());
			assertEquals("连接服务器失败,请稍后重试!", Host.toast());
		}
		// A fresh profile screen opened while the server is down has its own profile query fail,
		// with the same toast.
		Host.open(new Intent(home, UpdateUserInfoActivity.class));
		Host.waitUntil(() -> !Host.progressShowing());
		assertEquals("连接服务器失败,请稍后重试!", Host.toast());
	}

	@Test
	public void anAreaStoredAsCountryProvinceCityShowsItsCityOnAllThreeScreens() throws Exception {
		StarServer server = Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");
		// the form that the screens' own saves write
		server.store().find("users", "usercode", "dealer01").addProperty("area", "中国-浙江省-杭州市");
		Activity[] screens = {Host.open(new Intent(home, UserInfoActivity.class)),
				Host.open(new Intent(home, UpdateUserInfoActivity.class)),
				Host.open(new Intent(home, UpdateUserDetailInfoActivity.class))};
		for (Activity screen : screens) {
			Host.waitUntil(() -> Screens.text(screen, R.id.province_name).equals("浙江省"));
			assertEquals("杭州市", Screens.text(screen, R.id.city_name));
		}
	}

	@Test
	public void addressAndPaymentDetailsAreCheckedSavedAndRefreshTheUser() throws Exception {
		StarServer server = Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");
		UpdateUserDetailInfoActivity details = Host.open(new Intent(home, UpdateUserDetailInfoActivity.class));
		Host.waitUntil(() -> !Host.progressShowing());
		// The address comes from the stored user, which shows the initial load has completed.
		assertEquals("苏州市工业园区星湖街1号", Screens.text(details, R.id.update_user_info_et_address));
		((Spinner) details.findViewById(R.id.card_type_spinner)).setSelection(0);
		Host.waitUntil(() -> true);
		assertTrue(Host.readsWhole(Host.chosen((Spinner) details.findViewById(R.id.card_type_spinner))));
		assertTrue(Host.readsWhole((TextView) details.findViewById(R.id.province_name)));
		// Only the receiver name is filled, so the first save stops on the empty Alipay account.
		Screens.type(details, R.id.update_user_info_et_receiver, "王经理");
		details.findViewById(R.id.update_user_info_btn_update).performClick();
		assertEquals("收款账户不能为空", Host.dialogMessage());
		Screens.type(details, R.id.update_user_info_et_taobaocard, "wang@alipay.com");
		// "Wang" is rejected because the name check accepts only 2 to 8 Chinese characters.
		Screens.type(details, R.id.update_user_info_et_receiver, "Wang");
		details.findViewById(R.id.update_user_info_btn_update).performClick();
		assertEquals("账户姓名必须为2-8个汉字", Host.dialogMessage());
		Screens.type(details, R.id.update_user_info_et_receiver, "王经理");

		// a refused save (the account is gone meanwhile) closes the progress and says why
		JsonArray users = server.store().table("users");
		JsonObject user = server.store().find("users", "usercode", "dealer01");
		users.remove(user);
		details.findViewById(R.id.update_user_info_btn_update).performClick();
		assertTrue(Host.progressShowing());
		Host.waitUntil(() -> !Host.progressShowing());
		assertEquals("用户不存在", Host.toast());
		// A refused save leaves the screen open.
		assertFalse(details.isFinishing());

		users.add(user);
		details.findViewById(R.id.update_user_info_btn_update).performClick();
		Host.waitUntil(details::isFinishing);
		// The stored card type is "0", matching the Alipay entry at position 0 of the spinner.
		assertEquals("0", user.get("cardtype").getAsString());
		assertEquals("wang@alipay.com", user.get("taobaocard").getAsString());
		assertEquals("王经理", user.get("taobaousername").getAsString());
		// The application's cached user info is refreshed after the save, not just the server
		// record.
		StarApplication app = (StarApplication) details.getApplication();
		assertEquals("wang@alipay.com", app.getUserInfo().getTaobaoCard());
		assertEquals("0", app.getUserInfo().getCardType());
	}

	/**
	 * Clicks the user name on the main page and takes the next started activity as the profile. It
	 * waits for the progress indicator to go away, so the loaded fields can be read straight
	 * after. The first test calls it twice on the same main page.
	 */
	private static UpdateUserInfoActivity openProfile(MainPageActivity main) {
		Screens.started();
		main.findViewById(R.id.user_name).performClick();
		UpdateUserInfoActivity profile = Host.next();
		Host.waitUntil(() -> !Host.progressShowing());
		return profile;
	}

	/** Picks the bank in the list dialog the bank field opened. */
	private static void pickBank(String name) {
		// The dialog only appears after the click, so the wait lasts until the latest dialog
		// exists and its view is a ListView.
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);
		ListView banks = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Rows are matched by BankBean bank name, and the first match is clicked.
		for (int i = 0; i < banks.getAdapter().getCount(); i++) {
			if (name.equals(((BankBean) banks.getAdapter().getItem(i)).getBankName())) {
				banks.performItemClick(null, i, i);
				Host.waitUntil(() -> true);
				return;
			}
		}
		// An AssertionError is thrown when no row has the requested name.
		throw new AssertionError("no bank " + name);
	}
}
