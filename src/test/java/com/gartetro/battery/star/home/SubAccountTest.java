/*
 * Drives the sub-account flow against a local StarServer. dealer01 opens the sub-account list from
 * the "more" tab and adds wangxm01, and a second add with the same code is refused. The new
 * account then logs in, and a long press on its row changes its password and then deletes it. Each
 * step acts through the screens and then checks both the list adapter and the server's users
 * table. The steps share one server, one manager screen and one list, so they must run in this
 * order: the login, the password change and the delete all need the account the first add creates.
 */
package com.gartetro.battery.star.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.BaseActivity;
import com.gartetro.battery.star.activity.ChangePwdActivity;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.MoreActivity;
import com.gartetro.battery.star.activity.SignUpChildActivity;
import com.gartetro.battery.star.activity.UserManagerActivity;
import com.gartetro.battery.star.aplication.StarApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StarServer;

@RunWith(RobolectricTestRunner.class)
public class SubAccountTest {

	@Test
	public void aSubAccountIsAddedLogsInGetsANewPasswordAndIsDeleted() throws Exception {
		// The server is kept so the test can read the users table directly instead of relying on
		// what the screen shows.
		StarServer server = Host.startServer();
		MoreActivity more = Host.openTab(Host.login("dealer01", "123456"), "more");
		more.findViewById(R.id.child_account_layout).performClick();
		UserManagerActivity manager = Host.next();
		// The list is filled behind a progress dialog, so counting before it closes could see an
		// empty adapter whatever the server holds.
		Host.waitUntil(() -> !Host.progressShowing());
		ListView list = (ListView) manager.findViewById(R.id.user_list);
		// dealer01 starts with no sub-accounts, so the count of 1 checked later can only come from
		// this add.
		assertEquals(0, list.getAdapter().getCount());

		manager.findViewById(R.id.add_user_btn).performClick();
		SignUpChildActivity add = Host.next();
		Screens.type(add, R.id.child_signup_et_user, "wangxm01");
		Screens.type(add, R.id.child_signup_et_name, "王小明");
		Screens.type(add, R.id.child_signup_et_pwd, "abc123");
		Screens.type(add, R.id.phone_et_user, "13900000009");
		add.findViewById(R.id.child_signup_btn_create).performClick();
		// Pressing create before any area is picked stops with this dialog message; the area picks
		// below are what let the second press go through.
		assertEquals("请选择省份", Host.dialogMessage());
		// Country, province and city are picked in this order, each from its own layout.
		Screens.pickArea(add, R.id.country_layout, "中国");
		Screens.pickArea(add, R.id.province_layout, "江苏省");
		Screens.pickArea(add, R.id.city_layout, "南京市");
		assertTrue(Host.readsWhole((TextView) add.findViewById(R.id.province_name)));
		assertTrue(Host.readsWhole((TextView) add.findViewById(R.id.city_name)));
		add.findViewById(R.id.child_signup_btn_create).performClick();
		// The signup screen finishing marks the accepted add; Host.result then hands its result
		// back to the manager, and the test waits for the list to show the new row.
		Host.waitUntil(add::isFinishing);
		Host.result(add, manager);
		Host.waitUntil(() -> list.getAdapter().getCount() == 1);
		// codes reads the user code out of each shown row, so this checks the row's text and not
		// only the count.
		assertEquals(Arrays.asList("wangxm01"), codes(list));
		// The server records the logged-in dealer as the new account's fatherusercode, which ties
		// the sub-account to dealer01.
		assertEquals("dealer01", server.store().find("users", "usercode", "wangxm01")
				.get("fatherusercode").getAsString());

		// the same code again is refused, with the server's message
		manager.findViewById(R.id.add_user_btn).performClick();
		// This second add picks a different province and city, so the repeated user code is the
		// only thing the two requests share.
		SignUpChildActivity again = Host.next();
		Screens.type(again, R.id.child_signup_et_user, "wangxm01");
		Screens.type(again, R.id.child_signup_et_name, "王小明");
		Screens.type(again, R.id.child_signup_et_pwd, "abc123");
		Screens.type(again, R.id.phone_et_user, "13900000009");
		Screens.pickArea(again, R.id.country_layout, "中国");
		Screens.pickArea(again, R.id.province_layout, "浙江省");
		Screens.pickArea(again, R.id.city_layout, "杭州市");
		again.findViewById(R.id.child_signup_btn_create).performClick();
		Host.waitUntil(() -> !Host.progressShowing());
		assertEquals("该账号已存在", Host.toast());

		// the new account logs in with its password
		HomeActivity childHome = Host.login("wangxm01", "abc123");
		// The user info the application holds after this login carries the name typed at signup,
		// so the record was stored with it.
		assertEquals("王小明", ((StarApplication) childHome.getApplication()).getUserInfo().getUserName());

		// a long press on its row: change its password, then delete it
		longPress(list, 0);
		// The long press opens an option dialog, and the option is found by its text inside the
		// dialog's root view.
		Screens.clickText(Screens.root(ShadowAlertDialog.getLatestAlertDialog()), "修改密码");
		ChangePwdActivity change = Host.next();
		// The change screen opens with the pressed row's code already filled in.
		assertEquals("wangxm01", Screens.text(change, R.id.change_pwd_et_user));
		Screens.type(change, R.id.change_pwd_et_pwd, "xyz789");
		Screens.type(change, R.id.change_pwd_et_pwd_repeat, "xyz789");
		change.findViewById(R.id.change_pwd_btn).performClick();
		Host.waitUntil(() -> !Host.progressShowing());
		// The stored password equals BaseActivity.getMd5Value of the new text, not the plain
		// "xyz789", so the comparison goes through the same function.
		assertEquals(BaseActivity.getMd5Value("xyz789"),
				server.store().find("users", "usercode", "wangxm01").get("password").getAsString());

		// The list still holds its one row, so position 0 is again wangxm01.
		longPress(list, 0);
		Screens.clickText(Screens.root(ShadowAlertDialog.getLatestAlertDialog()), "删除子账号");
		// Choosing delete opens a second dialog, and it is read right after the click so that it
		// is the confirmation and not the option list.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除？", Host.dialogMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the positive button carries out the delete; the test waits for the list to empty
		// and then checks that the row is gone from the server too.
		Host.waitUntil(() -> list.getAdapter().getCount() == 0);
		assertNull(server.store().find("users", "usercode", "wangxm01"));
	}

	/**
	 * Calls the list's long-click listener directly with a null view and an id of 0, so the
	 * listener works only from the list and the position.
	 */
	private static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		// Waiting on a condition that is already true only gives Host.waitUntil its turn before
		// the caller looks for the dialog the listener opened.
		Host.waitUntil(() -> true);
	}

	/** The user codes the rows show. */
	private static List<String> codes(ListView list) {
		// populateItems makes the shadow list build its row views from the adapter; without it the
		// child views read below might not exist yet.
		shadowOf(list).populateItems();
		List<String> codes = new ArrayList<>();
		// Each created row's user code is read from more_account_name_item_tv, in row order.
		for (int i = 0; i < list.getChildCount(); i++) {
			codes.add(((TextView) list.getChildAt(i).findViewById(R.id.more_account_name_item_tv))
					.getText().toString());
		}
		return codes;
	}
}
