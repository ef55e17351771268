/*
 * Drives the battery check over Bluetooth LE, and the choice of tester, through the real screens
 * under Robolectric. Each test starts the server through Host and builds a BatteryTester with cell
 * voltages taken from the app's own SOC tables. It puts the tester on the radio with Bench.ble.
 * openCheck logs in, stores the tester, opens BatteryCheckActivity and advertises. The test then
 * waits in ready for the fragment's button, taps through check, prompt or loadFailure, and asserts
 * the text shown and the extras handed on. The static isMonth flags of the result handlers are
 * shared with the app: a test sets them and then waits for the app to flip them.
 */
package com.gartetro.battery.star.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.view.View;
import android.widget.ListView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.BlueToothList4Activity;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.TermOfServiceStatusActivity;
import com.gartetro.battery.star.activity.check.BatteryCheckActivity;
import com.gartetro.battery.star.activity.check.FG_BatteryCheck_V2;
import com.gartetro.battery.star.util.ble.BatteryResultHandle_V1;
import com.gartetro.battery.star.util.ble.BatteryResultHandle_V2;
import com.gartetro.battery.star.db.BlueToothListManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import tester.BatteryTester;

/** Choosing the tester, and the battery check over Bluetooth LE. */
@RunWith(RobolectricTestRunner.class)
public class BleCheckTest {

	/**
	 * The same address is stored as the chosen tester and given to the advertising device.
	 */
	static final String ADDRESS = "00:15:83:00:4A:21";
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own Bench and radio
	 * thread.
	 */
	final Bench bench = new Bench();

	/**
	 * Runs after every test, failing ones too, so the radio thread, the USB attachment and Host's
	 * open screens never carry over to the next test.
	 */
	@After
	public void close() {
		bench.close();
	}

	/** Logs in, stores the chosen tester and opens the check as the main page does after a scan. */
	BatteryCheckActivity openCheck(String user, Bench.Ble ble, String volt, String barCode) {
		HomeActivity home = Host.login(user, "123456");
		// Stored before the check screen opens.
		new BlueToothListManager(home).insertBlueTooth("BT-Tester", ADDRESS);
		// Capacity is fixed at 12 to match the 12 Ah tables behind Bench.idle and Bench.loaded. By
		// the tests' own comments, the bar code's "XH06M" or "XH20M" part makes the pack 6 or 20
		// months old.
		Intent intent = new Intent(home, BatteryCheckActivity.class)
				.putExtra("volt", volt).putExtra("elec", "12").putExtra("barCode", barCode);
		BatteryCheckActivity check = Host.open(intent);
		// advertise reaches only the LE scan callbacks registered at the moment of the call, so it
		// must come after the screen has opened and started scanning.
		ble.advertise();
		return check;
	}

	/** The fragment's view once the tester has said which kind it is and the battery is on. */
	static View ready(final BatteryCheckActivity check) {
		// Polled by Bench.waitFor, which advances the main looper 50 ms per round and gives up
		// after 30 s of real time.
		Bench.waitFor(() -> {
			Fragment fg = check.getSupportFragmentManager().findFragmentById(R.id.ll_result);
			return fg != null && fg.getView() != null
					&& fg.getView().findViewById(R.id.service_battery_btn).isEnabled();
		});
		return check.getSupportFragmentManager().findFragmentById(R.id.ll_result).getView();
	}

	/** Taps the check button and waits for the verdict. */
	static String check(final View fg) {
		// The tap happens before the wait. From the second call on, the flag still holds the
		// earlier verdict, so only the button's state gates the wait.
		fg.findViewById(R.id.service_battery_btn).performClick();
		Bench.waitFor(() -> ((TextView) fg.findViewById(R.id.service_connection_result_flag)).length() > 0
				&& fg.findViewById(R.id.service_battery_btn).isEnabled());
		return ((TextView) fg.findViewById(R.id.service_connection_result_flag)).getText() + " "
				+ ((TextView) fg.findViewById(R.id.service_result_content)).getText();
	}

	/**
	 * Fills port 1 only; port2 and the loaded arrays stay as the Battery constructor leaves them.
	 * The array is stored, not copied, so later writes to it change the tester's answers.
	 */
	static BatteryTester.Battery pack(int[] cells) {
		BatteryTester.Battery battery = new BatteryTester.Battery();
		battery.port1 = cells;
		return battery;
	}

	@Test
	public void idleCheckWithTheOldTesterThenNext() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		// Selects the old protocol, which the app grades with BatteryResultHandle_V1.
		tester.newProtocol = false;
		// Twelve cells at 60 % and one at 45 % give the ΔSOC of 60 − 45 = 15 asserted below.
		int[] cells = Bench.cells(Bench.idle(60));
		cells[4] = Bench.idle(45);
		tester.battery = pack(cells);
		// Reset so that the wait below can only pass once the app has set the flag from the bar
		// code.
		BatteryResultHandle_V1.isMonth = false;
		BatteryCheckActivity check = openCheck("orgadmin01", bench.ble(tester, "BT-Tester", ADDRESS),
				"48", "XH06M00000001");
		View fg = ready(check);
		assertEquals("检测仪连接成功", Bench.text(check, R.id.service_connection_status));
		// the pack is 6 months old: under 15 months a ΔSOC of 15 asks for charging only
		Bench.waitFor(() -> BatteryResultHandle_V1.isMonth);

		assertEquals("检测正常 经检测电池需要充电12小时以上进行维护", check(fg));
		List<String> rows = Bench.rows(fg, R.id.recy_view);
		assertEquals(16, rows.size());
		// Array position 4, the lowered cell, shows in the ninth row (index 8) as cell 9.
		assertEquals("电芯9电压:" + Bench.idle(45) / 1000f + "V", rows.get(8));
		assertTrue(rows.contains(".△SOC值:15%"));

		fg.findViewById(R.id.service_next_tap).performClick();
		Intent next = shadowOf(check).getNextStartedActivity();
		assertEquals(TermOfServiceStatusActivity.class.getName(), next.getComponent().getClassName());
		String result = next.getStringExtra("result");
		// split with limit −1 keeps trailing empty pieces, so pieces − 1 counts the occurrences.
		// For example, "a△SOC值:15%b" splits into 2 pieces, which is 1 occurrence.
		assertEquals(1, result.split("△SOC值:15%", -1).length - 1);
		assertTrue(next.getStringExtra("emCheckJson").contains("\"SOC\":15.0"));
		assertEquals("XH06M00000001", next.getStringExtra("barCode"));
	}

	@Test
	public void idleVerdictsByCellLimitsAndAge() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		tester.newProtocol = false;
		int[] cells = Bench.cells(Bench.idle(60));
		// 47 % against 60 % gives a ΔSOC of 13, which is a fault for a 20-month pack.
		cells[0] = Bench.idle(47);
		tester.battery = pack(cells);
		BatteryResultHandle_V1.isMonth = true;
		BatteryCheckActivity check = openCheck("dealer01", bench.ble(tester, "BT-Tester", ADDRESS),
				"48", "XH20M00000001");
		View fg = ready(check);
		// 20 months old: a ΔSOC of 13 is a fault, 12 needs charging
		Bench.waitFor(() -> !BatteryResultHandle_V1.isMonth);
		assertEquals("存在故障 经检测电池存在故障，需要进行更换处理", check(fg));
		assertTrue(Bench.rows(fg, R.id.recy_view).contains(".△SOC值:13%"));
		// battery.port1 is this same array, so the next check reads 48 %, a ΔSOC of 12, without
		// reopening the screen.
		cells[0] = Bench.idle(48);
		assertEquals("检测正常 经检测电池需要充电12小时以上进行维护", check(fg));
		assertTrue(Bench.rows(fg, R.id.recy_view).contains(".△SOC值:12%"));

		// a cell under 2.3 V or over 4.3 V is a fault whatever the ΔSOC
		cells[0] = Bench.idle(60);
		// 2290 mV lies under the 2.3 V limit. The ΔSOC row then shows a calculation error instead
		// of a number.
		cells[1] = 2290;
		assertEquals("存在故障 经检测电池存在故障，需要进行更换处理", check(fg));
		assertTrue(Bench.rows(fg, R.id.recy_view).contains(".△SOC值:计算出错"));
		cells[1] = 4310;
		assertEquals("存在故障 经检测电池存在故障，需要进行更换处理", check(fg));
		cells[1] = Bench.idle(60);
		// With every cell back at 60 % the ΔSOC is 0, and the verdict is normal.
		assertEquals("检测正常 经检测电池各项功能指标均正常,请放心使用。", check(fg));
	}

	/** The message of the app's own prompt dialog (layout "dialog"), once it shows. */
	static String prompt() {
		// Waits for a dialog that is currently showing, reads its message, and dismisses it with
		// its entry button so the next tap can raise a new one.
		Bench.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString();
		dialog.findViewById(R.id.dialog_button_entry).performClick();
		return message;
	}

	@Test
	public void idleCheckOfA60VPackOnTwoPorts() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		tester.newProtocol = false;
		BatteryTester.Battery pack = pack(Bench.cells(Bench.idle(60)));
		// The second port has 13 positions but only indices 2 to 4 are set, adding three cells for
		// a 16-cell 60 V pack.
		pack.port2 = new int[13];
		pack.port2[2] = pack.port2[3] = pack.port2[4] = Bench.idle(58);
		tester.battery = pack;
		// Starting on port 2 makes the app ask for the first port first. The order is then 2 → 1 →
		// 2.
		tester.port = 2;
		View fg = ready(openCheck("dealer01", bench.ble(tester, "BT-Tester", ADDRESS), "60", "XH20M00000001"));

		fg.findViewById(R.id.service_battery_btn).performClick();
		assertEquals("请先检测第一接口再检测第二接口!", prompt());
		tester.port = 1;
		fg.findViewById(R.id.service_battery_btn).performClick();
		assertEquals("请将检测仪插到第二接口!", prompt());
		tester.port = 2;
		assertEquals("检测正常 经检测电池各项功能指标均正常,请放心使用。", check(fg));
		List<String> rows = Bench.rows(fg, R.id.recy_view);
		// 16 cell rows plus 3 more rows.
		assertEquals(19, rows.size());
		// On the old protocol, the second port's cells come first: row 0 is cell 1 at 58 %, and
		// row 15 (cell 16) is a port-1 cell.
		assertEquals("电芯1电压:" + Bench.idle(58) / 1000f + "V", rows.get(0));
		assertEquals("电芯16电压:" + Bench.idle(60) / 1000f + "V", rows.get(15));
	}

	/** The new tester sends the second port's cells the other way round. */
	@Test
	public void newTesterChecksA60VPackOnTwoPorts() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		// newProtocol keeps its default here, which these tests treat as the new tester.
		BatteryTester.Battery pack = pack(Bench.cells(Bench.idle(60)));
		pack.port2 = new int[13];
		pack.port2[2] = pack.port2[3] = pack.port2[4] = Bench.idle(58);
		tester.battery = pack;
		View fg = ready(openCheck("orgadmin01", bench.ble(tester, "BT-Tester", ADDRESS), "60", "XH20M00000001"));
		// Starts on port 1. The new tester goes straight to the prompt for the second port, with
		// no "first port first" step.
		fg.findViewById(R.id.service_battery_btn).performClick();
		assertEquals("请将检测仪插到第二接口!", prompt());
		tester.port = 2;
		fg.findViewById(R.id.service_battery_btn).performClick();
		// The output-voltage row is the last step of the load pass, so the verdict and the load
		// state are final once it shows.
		Bench.waitFor(() -> Bench.rows(fg, R.id.recy_view_right).toString().contains("放电口电压"));
		assertEquals("检测正常", Bench.text(fg, R.id.service_connection_result_flag));
		assertFalse(tester.isLoadOn());
		List<String> rows = Bench.rows(fg, R.id.recy_view);
		// Cells 14 and 16 (rows 13 and 15) hold the second port's values, at the end of the list.
		assertEquals("电芯14电压:" + Bench.idle(58) / 1000f + "V", rows.get(13));
		assertEquals("电芯16电压:" + Bench.idle(58) / 1000f + "V", rows.get(15));
	}

	@Test
	public void anIdReplySplitOverNotificationsPicksTheNewTestersScreen() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		tester.battery = pack(Bench.cells(Bench.idle(60)));
		Bench.Ble ble = bench.ble(tester, "BT-Tester", ADDRESS);
		// Each reply is cut into notifications of at most 8 bytes. A 20-byte reply, for example,
		// arrives as 8, 8 and 4 bytes, so the app must join the pieces before it recognises the
		// tester.
		ble.chunk = 8;
		BatteryCheckActivity check = openCheck("dealer01", ble, "48", "XH20M00000001");
		ready(check);
		assertTrue(check.getSupportFragmentManager().findFragmentById(R.id.ll_result) instanceof FG_BatteryCheck_V2);
	}

	@Test
	public void youngSmartPackSaggingUnderLoadThenNext() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		BatteryTester.Battery pack = pack(Bench.cells(Bench.idle(60)));
		// Idle ΔSOC of 60 − 54 = 6, and loaded ΔSOC of 50 − 35 = 15, both on array position 3,
		// which shows as cell 10.
		pack.port1[3] = Bench.idle(54);
		pack.port1Loaded = Bench.cells(Bench.loaded(50));
		pack.port1Loaded[3] = Bench.loaded(35);
		pack.smart = true;
		tester.battery = pack;
		BatteryResultHandle_V2.isMonth = false;
		BatteryCheckActivity check = openCheck("orgadmin01", bench.ble(tester, "BT-Tester", ADDRESS),
				"48", "XH06M00000001");
		View fg = ready(check);
		assertEquals("智能电池检测", Bench.text(fg, R.id.service_battery_btn));
		Bench.waitFor(() -> BatteryResultHandle_V2.isMonth);

		// 6 months old: a ΔSOC of 15 under load is under the limit of 18 (13 from 15 months), so
		// the output voltage is read, which ends the load test; with 6 idle it is a fault
		fg.findViewById(R.id.service_battery_btn).performClick();
		Bench.waitFor(() -> Bench.rows(fg, R.id.recy_view_right).toString().contains("放电口电压"));
		assertEquals("存在故障", Bench.text(fg, R.id.service_connection_result_flag));
		assertFalse(tester.isLoadOn());
		List<String> idle = Bench.rows(fg, R.id.recy_view);
		assertEquals("电芯10电压:" + Bench.idle(54) / 1000f + "V", idle.get(9));
		// Twelve cells at 60 % plus one at 54 %, converted from mV to volts as a double, as the
		// report prints it.
		double total = (12 * Bench.idle(60) + Bench.idle(54)) / 1000.0;
		// Rows 13 to 22 follow the 13 cell rows. They hold the ΔSOC and the BMS values of the
		// smart pack.
		assertEquals(List.of(".△SOC值:6%", "温度:25.0度", "总电压:" + total + "V", "剩余容量:10.0Ah",
				"满电容量:12.0Ah", "循环次数:12周", "最近充电间隔:24.0h",
				"最大电压差:" + (Bench.idle(60) - Bench.idle(54)) / 1000f + "V", "SOH:95.0%", "软件版本:V3"),
				idle.subList(13, 23));
		List<String> loaded = Bench.rows(fg, R.id.recy_view_right);
		assertEquals("电芯10电压:" + Bench.loaded(35) / 1000f + "V", loaded.get(9));
		assertEquals(".△SOC值:15%", loaded.get(13));
		// Integer division gives tenths of a volt, truncated. A sum of 50,123 mV, for example,
		// gives 501, printed as 50.1 V.
		int outVolt = (12 * Bench.loaded(50) + Bench.loaded(35)) / 100;
		assertEquals("放电口电压:" + outVolt / 10.0 + "V", loaded.get(loaded.size() - 1));

		fg.findViewById(R.id.service_next_tap).performClick();
		Intent next = shadowOf(check).getNextStartedActivity();
		assertEquals(outVolt / 10.0 + "v", next.getStringExtra("outVol"));
		assertTrue(next.getStringExtra("loadresult").contains("电芯10电压:" + Bench.loaded(35) / 1000f));
		assertTrue(next.getStringExtra("emCheckJson").contains("\"SOC\":6.0"));
		assertTrue(next.getStringExtra("fullCheckJson").contains("\"SOC\":15.0"));
	}

	/** The load-failure dialog once it shows, and the state of its button 2 s later. */
	static AlertDialog loadFailure() {
		Bench.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("打开负载失败", Bench.text(dialog.getWindow().getDecorView(), R.id.alert_title));
		Bench.pass(2000);
		// the retry waits out a countdown of 10 s
		assertFalse(dialog.findViewById(R.id.dialog_button_entry).isEnabled());
		Bench.pass(8500);
		assertEquals("确认正常", Bench.text(dialog.getWindow().getDecorView(), R.id.dialog_button_entry));
		return dialog;
	}

	@Test
	public void refusedLoadShowsItsDialogAndRetry() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		tester.battery = pack(Bench.cells(Bench.idle(60)));
		// The tester refuses the load once, so the retry from the dialog succeeds.
		tester.loadFailures = 1;
		View fg = ready(openCheck("dealer01", bench.ble(tester, "BT-Tester", ADDRESS), "48", "XH20M00000001"));
		assertEquals("电池检测", Bench.text(fg, R.id.service_battery_btn));

		fg.findViewById(R.id.service_battery_btn).performClick();
		loadFailure().findViewById(R.id.dialog_button_entry).performClick();
		Bench.waitFor(() -> Bench.rows(fg, R.id.recy_view_right).toString().contains("放电口电压"));
		assertEquals("检测正常", Bench.text(fg, R.id.service_connection_result_flag));

		// refused twice: the check ends with the port failure
		tester.loadFailures = 2;
		fg.findViewById(R.id.service_battery_btn).performClick();
		AlertDialog dialog = loadFailure();
		dialog.findViewById(R.id.dialog_button_entry).performClick();
		// Host.dialogMessage is polled for the second-refusal message before the verdict views are
		// read.
		Bench.waitFor(() -> "再次打开放电口失败！".equals(Host.dialogMessage()));
		assertEquals("检测故障", Bench.text(fg, R.id.service_connection_result_flag));
		assertEquals("放电口检测失败", Bench.text(fg, R.id.service_result_content));
	}

	@Test
	public void lostLinkShowsTheFailureAndReconnects() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		tester.newProtocol = false;
		Bench.Ble ble = bench.ble(tester, "BT-Tester", ADDRESS);
		// a bar code the server doesn't know: its error reply leaves the link alone
		BatteryCheckActivity check = openCheck("dealer01", ble, "48", "20990101X00000");
		// no battery on the tester yet: the id query goes unanswered and is asked again
		Bench.pass(4000);
		// Only now does the tester have a battery to report, so the repeated id query gets
		// answered.
		tester.battery = pack(Bench.cells(Bench.idle(60)));
		ready(check);
		// settled keeps static state. Calling it until it returns true both waits 500 ms of real
		// time and resets that state for the next caller.
		Bench.waitFor(() -> Bench.settled(500));
		assertEquals("检测仪连接成功", Bench.text(check, R.id.service_connection_status));

		// drop clears up, so any reply still being chunked stops, and reports a disconnection to
		// the app's GATT callback.
		ble.drop();
		Bench.waitForText(check, R.id.service_connection_status, "检测仪连接失败");
		View fg = check.getSupportFragmentManager().findFragmentById(R.id.ll_result).getView();
		assertEquals("检测仪连接中...", Bench.text(fg, R.id.service_battery_btn));
		assertFalse(fg.findViewById(R.id.service_battery_btn).isEnabled());

		// A fresh advertisement makes the app connect again. The interceptor attaches the new GATT
		// and sets up back to true.
		ble.advertise();
		assertEquals("检测正常 经检测电池各项功能指标均正常,请放心使用。", check(ready(check)));
		assertEquals("检测仪连接成功", Bench.text(check, R.id.service_connection_status));
	}

	@Test
	public void chooseTheTesterFromMyAccount() throws Exception {
		Host.startServer();
		// The tester has no battery. Creating the Ble only makes the device findable for the scan.
		Bench.Ble ble = bench.ble(new BatteryTester(), "BT-Tester", ADDRESS);
		HomeActivity home = Host.login("dealer01", "123456");
		Host.openTab(home, "more").findViewById(R.id.blue_tooth_settting_layout).performClick();
		BlueToothList4Activity list = Host.next();
		assertEquals("暂无选择锂电检测仪", Bench.text(list, R.id.blue_tooth_name_tv));

		list.findViewById(R.id.search_blue_tooth_btn).performClick();
		ble.advertise();
		final ListView found = (ListView) list.findViewById(R.id.blue_tooth_list);
		Bench.waitFor(() -> found.getAdapter().getCount() == 1);
		// ShadowListView.populateItems creates the item views, so their texts can be read and item
		// 0 clicked.
		shadowOf(found).populateItems();
		assertTrue(Host.texts(list).contains("BT-Tester"));
		shadowOf(found).performItemClick(0);
		Bench.waitForText(list, R.id.blue_tooth_name_tv, "BT-Tester");
		// The choice must reach the app's database, not just the label.
		assertEquals(ADDRESS, new BlueToothListManager(list).queryBlueTooth().getBlueToothAddress());

		// the stored one shows when the screen opens again; delete removes it
		list.findViewById(R.id.back_btn).performClick();
		Host.openTab(home, "more").findViewById(R.id.blue_tooth_settting_layout).performClick();
		BlueToothList4Activity again = Host.next();
		assertEquals("BT-Tester", Bench.text(again, R.id.blue_tooth_name_tv));
		again.findViewById(R.id.delete_bluetooth).performClick();
		// The delete confirmation is a platform AlertDialog, so its positive button is tapped
		// directly.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives 100 ms of looper time for the deletion to update the screen.
		Bench.pass(100);
		assertEquals("暂无选择锂电检测仪", Bench.text(again, R.id.blue_tooth_name_tv));
		assertEquals(View.GONE, again.findViewById(R.id.delete_bluetooth).getVisibility());
		assertFalse(ADDRESS.equals(new BlueToothListManager(again).queryBlueTooth().getBlueToothAddress()));
	}
}
