/*
 * Drives the battery recycling screen against a local test server, logged in as a dealer. The
 * first test scans one battery and checks its production date, age, price and eligibility. It then
 * recycles the battery through a confirm dialog, checks the stored record and the records list,
 * and scans the battery again to see recycling refused. The second test rewrites the same
 * battery's status and production date in the server's store before each scan, then checks the
 * warranty text and the age shown. Both tests reach the screen through the home grid and wait on
 * view text, since results arrive asynchronously.
 */
package com.gartetro.battery.star.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.BatteryRecyclingActivity;
import com.gartetro.battery.star.activity.BatteryRecyclingRecordActivity;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;
import com.gartetro.battery.star.scan.Scanner;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import server.StarServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class BatteryRecyclingTest {

	/**
	 * Battery code held in the server's "batteries" table; both tests look it up there and scan
	 * it.
	 */
	private static final String CODE = "20160315A00101";

	@Test
	public void aScannedBatteryIsRecycledOnceAndListed() throws Exception {
		StarServer server = Host.startServer();
		JsonObject battery = server.store().find("batteries", "idcode", CODE);
		// Set before the scan, so the lookup that follows reports a battery 400 days old; the date
		// is counted back from today so the expected age text stays tied to a day count.
		battery.addProperty("dateofproduction", LocalDate.now().minusDays(400).toString());
		BatteryRecyclingActivity screen = Biz.openGridItem(Host.login("dealer01", "123456"), "电池回收");
		final TextView allowed = (TextView) screen.findViewById(R.id.allow_txt_recyl);

		screen.findViewById(R.id.barcode_scanner_btn_recyl).performClick();
		Scanner.scan(screen, CODE);
		// The eligibility text is empty until the query answers, so the other fields are read only
		// after it holds something.
		Host.waitUntil(() -> allowed.getText().length() > 0);
		LocalDate production = LocalDate.now().minusDays(400);
		// Expected production date: the year as it is, the month and day padded to two digits.
		assertEquals(production.getYear() + "年" + String.format("%02d月%02d日", production.getMonthValue(),
				production.getDayOfMonth()), text(screen, R.id.product_time_of_service_txt_recyl));
		assertEquals("1年1个月5天", text(screen, R.id.used_time_of_service_txt_recyl));
		assertEquals("回收价格：30元", text(screen, R.id.price_txt_recyl));
		assertEquals("允许回收", allowed.getText().toString());

		View recycle = screen.findViewById(R.id.change_battery_btn_recyl);
		assertEquals(View.VISIBLE, recycle.getVisibility());
		// another code typed over the queried one hides the button until that code is queried
		((EditText) screen.findViewById(R.id.barcode_content_recyl)).setText(CODE + "1");
		assertEquals(View.GONE, recycle.getVisibility());
		screen.findViewById(R.id.barcode_scanner_btn_recyl).performClick();
		Scanner.scan(screen, CODE);
		// Scanning the queried code again brings the button back once the answer arrives.
		Host.waitUntil(() -> recycle.getVisibility() == View.VISIBLE);
		recycle.performClick();
		assertTrue(Host.dialogMessage().contains("您确定要申请回收电池吗"));
		final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
		// The submission result comes in a new dialog; waiting until the latest dialog differs
		// from the confirm one keeps the check from reading the confirm text again.
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		assertTrue(Host.dialogMessage().contains("回收申请已提交"));
		// The stored record carries the logged-in dealer and the same 30 that was shown as the
		// price.
		JsonObject record = server.store().find("batteryrecyclings", "idcode", CODE);
		assertNotNull(record);
		assertEquals("dealer01", Store.text(record, "usercode"));
		assertEquals("30", Store.text(record, "money"));

		// Dismissing the result dialog opens the records screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		BatteryRecyclingRecordActivity records = Host.next();
		final ListView list = ((PullToRefreshListView) records.findViewById(R.id.pull_record_list_view))
				.getRefreshableView();
		Host.waitUntil(() -> list.getAdapter() != null);
		// The new record is expected at the top of three rows.
		assertEquals(3, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals(CODE, XHTransportTest.text(newest, R.id.record_idcode_txt));
		assertEquals("30元", XHTransportTest.text(newest, R.id.record_money_txt));

		// a battery already recycled may not be recycled again
		screen.findViewById(R.id.barcode_scanner_btn_recyl).performClick();
		Scanner.scan(screen, CODE);
		// The wait is on the refusal text itself, because the eligibility field still holds text
		// from the earlier scan.
		Host.waitUntil(() -> "不允许回收".equals(allowed.getText().toString()));
		assertEquals(View.GONE, recycle.getVisibility());
		// When recycling is refused, the price field carries text about the earlier recycling
		// instead of a price.
		assertTrue(text(screen, R.id.price_txt_recyl).startsWith("该电池已于"));
	}

	@Test
	public void warrantyStatusTextsAndTimeInUse() throws Exception {
		StarServer server = Host.startServer();
		JsonObject battery = server.store().find("batteries", "idcode", CODE);
		BatteryRecyclingActivity screen = Biz.openGridItem(Host.login("dealer01", "123456"), "电池回收");
		final TextView status = (TextView) screen.findViewById(R.id.term_of_service_status_content_recyl);
		String[][] cases = {
				// status, days since production, status text, time in use
				{ "2", "800", "经查询，产品为服务电池，已经超过保修期限。", "2年2个月10天" },
				{ "1", "40", "经查询，产品在质保期内。", "1个月10天" },
				{ "3", "365", "经查询，产品为服务电池，在质保期内。", "12个月5天" },
				{ "0", "20", "经查询，产品在质保期内。", "20天" } };
		// Each case rewrites status and date, then rescans. The wait is on the age text because it
		// differs in every case, while the status text repeats (rows 2 and 4 share one), so a wait
		// on status could pass on the previous result.
		for (final String[] c : cases) {
			battery.addProperty("status", c[0]);
			battery.addProperty("dateofproduction", LocalDate.now().minusDays(Long.parseLong(c[1])).toString());
			screen.findViewById(R.id.barcode_scanner_btn_recyl).performClick();
			Scanner.scan(screen, CODE);
			Host.waitUntil(() -> c[3].equals(text(screen, R.id.used_time_of_service_txt_recyl)));
			assertEquals(c[2], status.getText().toString());
		}
	}

	/**
	 * Reads a text view of an activity as a string; the other test classes of this package use it
	 * too.
	 */
	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
