/*
 * Drives the battery check over the USB cable (Bench.usb) and over classic Bluetooth (Bench.pair,
 * a stored tester, then Bench.serveSocket) on the single-port screen ServiceManagerActivity and
 * the two-port screen ServiceAllManagerActivity. pick reaches either screen through
 * BatteryTypeActivity. In these tests 48 V leads to ServiceManagerActivity, and 60 V and 96 V lead
 * to ServiceAllManagerActivity. Tests check the verdict, the report rows or texts, the frames the
 * tester received and the extras handed on by 下一步. For the two-port screen, tester.port must be
 * moved to 2 before the prompt is tapped. For Bluetooth, serveSocket must come after the screen
 * has opened, because it serves the socket the screen connected.
 */
package com.gartetro.battery.star.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.BatteryTypeActivity;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.ServiceAllManagerActivity;
import com.gartetro.battery.star.activity.ServiceManagerActivity;
import com.gartetro.battery.star.activity.TermOfServiceStatusActivity;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.db.BlueToothListManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import tester.BatteryTester;

/** The battery check over USB and classic Bluetooth (ServiceManager/ServiceAllManager). */
@RunWith(RobolectricTestRunner.class)
public class SerialCheckTest {

	/**
	 * Differs from BleCheckTest's address; this one is used for classic Bluetooth pairing.
	 */
	static final String ADDRESS = "00:15:83:00:4A:22";
	final Bench bench = new Bench();

	@After
	public void close() {
		bench.close();
	}

	/** Logs in, opens the pack-type screen (started by intent), picks voltage and capacity. */
	<T extends Activity> T pick(int volt, int elec) {
		HomeActivity home = Host.login("dealer01", "123456");
		BatteryTypeActivity type = Host.open(new Intent(home, BatteryTypeActivity.class));
		type.findViewById(volt).performClick();
		type.findViewById(elec).performClick();
		type.findViewById(R.id.go_next).performClick();
		// Host.next returns the screen started by go_next.
		return Host.next();
	}

	/**
	 * Port 1 only. The arrays are stored, not copied, so a test can change the tester's answers by
	 * writing to them.
	 */
	static BatteryTester.Battery pack(int[] idle, int[] loaded) {
		BatteryTester.Battery battery = new BatteryTester.Battery();
		battery.port1 = idle;
		battery.port1Loaded = loaded;
		return battery;
	}

	/** Taps the check button and waits until the verdict is in and the button is back. */
	static String check(final Activity screen, final int button) {
		// From the second call on, the flag still shows the earlier verdict, so the wait then
		// rests on the button being enabled again.
		screen.findViewById(button).performClick();
		Bench.waitFor(() -> Bench.text(screen, R.id.service_connection_result_flag).length() > 0
				&& screen.findViewById(button).isEnabled());
		return Bench.text(screen, R.id.service_connection_result_flag) + " "
				+ Bench.text(screen, R.id.service_result_content);
	}

	@Test
	public void pickThePackType() throws Exception {
		Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");
		BatteryTypeActivity type = Host.open(new Intent(home, BatteryTypeActivity.class));
		// With nothing chosen, go_next must only show a toast and start no screen.
		type.findViewById(R.id.go_next).performClick();
		assertEquals("请先选择电压和电流", Host.toast());
		type.findViewById(R.id.rb_vol_96).performClick();
		type.findViewById(R.id.rb_elec_15).performClick();
		type.findViewById(R.id.go_next).performClick();
		ServiceAllManagerActivity all = Host.next();
		assertEquals("96", all.getIntent().getStringExtra("volt"));
		// The capacity extra carries its unit, "15Ah", while the voltage extra is the bare number.
		assertEquals("15Ah", all.getIntent().getStringExtra("elec"));
		assertEquals("售后检测(96V)", Bench.text(all, R.id.aftersalestestall));
	}

	@Test
	public void smartPackUnder60VOverUsb() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		int[] idle = Bench.cells(Bench.idle(60));
		// The lowered cell is array position 12. Idle ΔSOC is 60 − 55 = 5, and loaded ΔSOC is 50 −
		// 46 = 4.
		idle[12] = Bench.idle(55);
		int[] loaded = Bench.cells(Bench.loaded(50));
		loaded[12] = Bench.loaded(46);
		tester.battery = pack(idle, loaded);
		tester.battery.smart = true;
		// Attached before pick, so the cable is already present when the screen opens.
		bench.usb(tester);
		ServiceManagerActivity screen = pick(R.id.rb_vol_48, R.id.rb_elec_12);
		assertEquals("售后检测(48V)", Bench.text(screen, R.id.aftersalestest));
		Bench.waitFor(() -> screen.findViewById(R.id.service_battery_btn).isEnabled());
		assertEquals("检测设备与电池之间连接正常", Bench.text(screen, R.id.service_connection_status));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.usb_line_img).getVisibility());
		// 下一步 shows before any check
		screen.findViewById(R.id.service_next_tap).performClick();
		assertEquals(TermOfServiceStatusActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		assertEquals("检测正常 经检测电池各项功能指标均正常,请放心使用。", check(screen, R.id.service_battery_btn));
		View root = screen.getWindow().getDecorView();
		Bench.waitFor(() -> Bench.rows(root, R.id.recy_view_right).toString().contains("放电口电压"));
		assertFalse(tester.isLoadOn());
		List<String> left = Bench.rows(root, R.id.recy_view);
		// Array position 12 shows as the first row, cell 1.
		assertEquals(".电芯1电压:" + Bench.idle(55) / 1000f + "V", left.get(0));
		// Rows 14 and 15 follow the 13 cells and the row between them. The voltage difference is
		// 60 % minus 55 % in volts.
		assertEquals(List.of(".△SOC值:5%", "最大电压差" + (Bench.idle(60) - Bench.idle(55)) / 1000f + "V"),
				left.subList(14, 16));
		List<String> right = Bench.rows(root, R.id.recy_view_right);
		assertEquals(".电芯1电压:" + Bench.loaded(46) / 1000f + "V", right.get(0));
		// Integer tenths of a volt: the sum of the 13 loaded cells in mV divided by 100, printed
		// divided by 10.0.
		int outVolt = (12 * Bench.loaded(50) + Bench.loaded(46)) / 100;
		assertEquals(List.of(".△SOC值:4%", "最大电压差" + (Bench.loaded(50) - Bench.loaded(46)) / 1000f + "V",
				"放电口电压:" + outVolt / 10.0 + "V"), right.subList(14, 17));
		// the BMS's own values, asked over the cable, are handed on
		screen.findViewById(R.id.service_next_tap).performClick();
		String result = shadowOf(screen).getNextStartedActivity().getStringExtra("result");
		// These BMS values come from the smart pack's own replies over the cable, not from the
		// cell rows.
		assertTrue(result.contains("温度:25.0度\n总电压:" + (12 * Bench.idle(60) + Bench.idle(55)) / 1000.0 + "V\n"));
		assertTrue(result.endsWith("SOH:95.0%\n软件版本:V3"));
	}

	/** The load-failure dialog once it shows; its button waits out a countdown of 10 s. */
	static void retryAfterCountdown() {
		// Waits out the 10 s countdown (2 s checked disabled, then 8.5 s more) and taps the entry
		// button to retry.
		Bench.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("打开负载失败", Bench.text(dialog.getWindow().getDecorView(), R.id.alert_title));
		Bench.pass(2000);
		assertFalse(dialog.findViewById(R.id.dialog_button_entry).isEnabled());
		Bench.pass(8500);
		dialog.findViewById(R.id.dialog_button_entry).performClick();
	}

	@Test
	public void refusedLoadOverUsbRetriesOncePerCheck() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		tester.battery = pack(Bench.cells(Bench.idle(60)), Bench.cells(Bench.loaded(50)));
		// One refusal per check: the retry succeeds, and the check ends normally.
		tester.loadFailures = 1;
		bench.usb(tester);
		ServiceManagerActivity screen = pick(R.id.rb_vol_48, R.id.rb_elec_12);
		Bench.waitFor(() -> screen.findViewById(R.id.service_battery_btn).isEnabled());
		screen.findViewById(R.id.service_battery_btn).performClick();
		retryAfterCountdown();
		View root = screen.getWindow().getDecorView();
		Bench.waitFor(() -> Bench.rows(root, R.id.recy_view_right).toString().contains("放电口电压"));
		assertEquals("检测正常", Bench.text(screen, R.id.service_connection_result_flag));

		// the next check asks for the same load, and a second refusal ends it with code 007
		tester.loadFailures = 2;
		screen.findViewById(R.id.service_battery_btn).performClick();
		retryAfterCountdown();
		Bench.waitFor(() -> "放电口检测失败!".equals(Host.dialogMessage()));
		Bench.waitForText(screen, R.id.service_connection_result_flag, "检测故障");
		List<String> loads = new java.util.ArrayList<>();
		// Only frames with this prefix are kept. Four equal frames mean each check asked for the
		// same load twice, once refused and once retried.
		for (String frame : tester.received()) {
			if (frame.startsWith("3a 01 51")) {
				loads.add(frame);
			}
		}
		assertEquals(List.of("3a 01 51 19", "3a 01 51 19", "3a 01 51 19", "3a 01 51 19"), loads);
		screen.findViewById(R.id.service_next_tap).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The code handed on for the load failure.
		assertEquals("007", next.getStringExtra("batteryBadCode"));
		assertTrue(next.getStringExtra("emCheckJson").contains(".电芯1电压"));
		assertTrue(next.getStringExtra("fullCheckJson").startsWith("{"));
	}

	/** Checks, and waits for the output voltage that ends the load test; returns the verdict. */
	static String checkUnderLoad(Activity screen) {
		// check returns when the button is back. The verdict is read again after the output
		// voltage appears, so it reflects the finished load pass.
		check(screen, R.id.service_battery_btn);
		View root = screen.getWindow().getDecorView();
		Bench.waitFor(() -> Bench.rows(root, R.id.recy_view_right).toString().contains("放电口电压"));
		return Bench.text(screen, R.id.service_connection_result_flag) + " "
				+ Bench.text(screen, R.id.service_result_content);
	}

	@Test
	public void eachPassIsGradedByItsOwnTableAndValues() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		// each cell falls from 60 % idle to 30 % under load, 30 points, under the limit of 45
		tester.battery = pack(Bench.cells(Bench.idle(60)), Bench.cells(Bench.loaded(30)));
		bench.usb(tester);
		ServiceManagerActivity screen = pick(R.id.rb_vol_48, R.id.rb_elec_12);
		Bench.waitFor(() -> screen.findViewById(R.id.service_battery_btn).isEnabled());
		assertEquals("检测正常 经检测电池各项功能指标均正常,请放心使用。", checkUnderLoad(screen));

		// a ΔSOC of 12 under load: the idle pass of the next check grades the idle values alone
		int[] loaded = Bench.cells(Bench.loaded(50));
		// One loaded cell at 38 % against 50 % gives a ΔSOC of 12 under load.
		loaded[5] = Bench.loaded(38);
		tester.battery = pack(Bench.cells(Bench.idle(60)), loaded);
		String first = checkUnderLoad(screen);
		// Two checks of the same pack must give the same verdict. What one check measured under
		// load must not change the next check's idle grading.
		assertEquals(first, checkUnderLoad(screen));
	}

	/** Checks the first port, moves the cable to the second, checks it, and waits for the output voltage. */
	static void checkBothPorts(final ServiceAllManagerActivity screen, BatteryTester tester) {
		screen.findViewById(R.id.service_battery_btnall).performClick();
		// The prompt shows when the first port's pass is done.
		Bench.waitFor(() -> screen.findViewById(R.id.promptall).getVisibility() == View.VISIBLE);
		// Moved before the prompt is tapped, so the second pass reads port 2.
		tester.port = 2;
		screen.findViewById(R.id.promptall).performClick();
		Bench.waitFor(() -> screen.findViewById(R.id.service_battery_btnallt).isEnabled());
		screen.findViewById(R.id.service_battery_btnallt).performClick();
		// The loaded report ends with the output voltage once the second port's load pass has
		// finished.
		Bench.waitFor(() -> Bench.text(screen, R.id.service_connection_report_content_load_txtall).contains("放电口电压"));
	}

	@Test
	public void theSecondScreenComparesIdleAndLoadedCellsByTheirOwnTables() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		tester.battery = pack(Bench.cells(Bench.idle(60)), Bench.cells(Bench.loaded(30)));
		// 13 positions with only indices 2 to 4 set, giving three more cells for 16 in all.
		tester.battery.port2 = new int[13];
		tester.battery.port2Loaded = new int[13];
		for (int i = 2; i <= 4; i++) {
			tester.battery.port2[i] = Bench.idle(60);
			tester.battery.port2Loaded[i] = Bench.loaded(30);
		}
		bench.usb(tester);
		ServiceAllManagerActivity screen = pick(R.id.rb_vol_60, R.id.rb_elec_12);
		Bench.waitFor(() -> screen.findViewById(R.id.service_battery_btnall).isEnabled());
		checkBothPorts(screen, tester);
		// Idle and loaded cells are graded by their own tables, so 60 % idle against 30 % loaded
		// is not a fault.
		assertEquals("检测正常", Bench.text(screen, R.id.service_connection_result_flagall));
	}

	@Test
	public void smartPackUnder60VOverBluetooth() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		int[] idle = Bench.cells(Bench.idle(60));
		idle[0] = Bench.idle(54);
		int[] loaded = Bench.cells(Bench.loaded(50));
		loaded[0] = Bench.loaded(36);
		tester.battery = pack(idle, loaded);
		tester.battery.smart = true;
		// Pairing, and the stored tester at the same address, both come before the screen opens.
		bench.pair(ADDRESS);
		new BlueToothListManager(RuntimeEnvironment.getApplication()).insertBlueTooth("BT-Tester", ADDRESS);
		ServiceManagerActivity screen = pick(R.id.rb_vol_48, R.id.rb_elec_12);
		// Waits until the screen's socket is connected, then connects the tester to its streams.
		bench.serveSocket(tester, screen);
		Bench.waitFor(() -> screen.findViewById(R.id.service_battery_btn).isEnabled());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bluetooth_line_img).getVisibility());

		// under load one cell falls 14 % behind: a fault, and the tester is asked the pack's number
		assertEquals("存在故障 经检测电池存在故障，需要进行更换处理", check(screen, R.id.service_battery_btn));
		// The pack number arrives after the verdict, so it is polled.
		Bench.waitFor(() -> "12345678".equals(((StarApplication) screen.getApplication()).getBatteryNum()));
		View root = screen.getWindow().getDecorView();
		// Array position 0 shows as cell 13 (row 12).
		assertEquals(".电芯13电压:" + Bench.idle(54) / 1000f + "V", Bench.rows(root, R.id.recy_view).get(12));
		assertEquals(".△SOC值:14%", Bench.rows(root, R.id.recy_view_right).get(14));

		screen.findViewById(R.id.service_next_tap).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		double total = (12 * Bench.idle(60) + Bench.idle(54)) / 1000.0;
		assertTrue(next.getStringExtra("result").contains("温度:25.0度\n总电压:" + total + "V\n剩余容量:10.0Ah\n"
				+ "满电容量:12.0Ah\n循环次数:12周\n最近充电间隔:24.0h\n最大充电间隔:72.0h\n"));
		assertTrue(next.getStringExtra("result").endsWith("SOH:95.0%\n软件版本:V3"));
		assertTrue(next.getStringExtra("fullCheckJson").contains("\"SOC\":14.0"));
		// "000" is handed on here even though the verdict is a fault.
		assertEquals("000", next.getStringExtra("batteryBadCode"));
	}

	@Test
	public void packOf60VOnTwoPortsOverUsbPluggedInLater() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		int[] idle2 = new int[13];
		int[] loaded2 = new int[13];
		for (int i = 2; i <= 4; i++) {
			idle2[i] = Bench.idle(58);
			loaded2[i] = Bench.loaded(48);
		}
		tester.battery = pack(Bench.cells(Bench.idle(60)), Bench.cells(Bench.loaded(50)));
		tester.battery.port2 = idle2;
		tester.battery.port2Loaded = loaded2;
		ServiceAllManagerActivity screen = pick(R.id.rb_vol_60, R.id.rb_elec_12);
		assertEquals("售后检测(60V)", Bench.text(screen, R.id.aftersalestestall));
		// the cable goes in after the screen has opened
		Bench.pass(3000);
		bench.usb(tester);
		Bench.waitFor(() -> screen.findViewById(R.id.service_battery_btnall).isEnabled());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.usb_line_imgall).getVisibility());
		// 下一步 shows before any check, and hands on the results TermOfServiceStatusActivity reads
		screen.findViewById(R.id.service_next_tapall).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Before any check, the results handed on are an empty JSON object and an empty string.
		assertEquals("{}", next.getStringExtra("fullCheckJson"));
		assertEquals("", next.getStringExtra("loadresult"));

		screen.findViewById(R.id.service_battery_btnall).performClick();
		Bench.waitFor(() -> screen.findViewById(R.id.promptall).getVisibility() == View.VISIBLE);
		assertEquals("请将检测仪插到第二接口", Bench.text(screen, R.id.promptall));
		tester.port = 2;
		screen.findViewById(R.id.promptall).performClick();
		Bench.waitFor(() -> screen.findViewById(R.id.service_battery_btnallt).isEnabled());
		assertEquals("电池检测(2)", Bench.text(screen, R.id.service_battery_btnallt));
		screen.findViewById(R.id.service_battery_btnallt).performClick();
		Bench.waitFor(() -> Bench.text(screen, R.id.service_connection_report_content_load_txtall).contains("放电口电压"));
		assertEquals("检测正常", Bench.text(screen, R.id.service_connection_result_flagall));
		String idle = Bench.text(screen, R.id.service_connection_report_content_txtall);
		assertTrue(idle.startsWith(".电芯1电压:" + Bench.idle(60) / 1000f + "V\n"));
		// The idle report lists port 1's 13 cells first, then port 2's cells from cell 14 on.
		assertTrue(idle.contains(".电芯13电压:" + Bench.idle(60) / 1000f + "V\n.电芯14电压:" + Bench.idle(58) / 1000f + "V\n"));
		assertTrue(idle.contains(".电芯16电压:" + Bench.idle(58) / 1000f + "V\n"));
		assertTrue(idle.contains(".△SOC值:2%"));
		String loadedReport = Bench.text(screen, R.id.service_connection_report_content_load_txtall);
		assertTrue(loadedReport.contains(".电芯16电压:" + Bench.loaded(48) / 1000f + "V\n"));
		// 13 port-1 cells at 50 % and 3 port-2 cells at 48 %, in tenths of a volt.
		int outVolt = (13 * Bench.loaded(50) + 3 * Bench.loaded(48)) / 100;
		assertTrue(loadedReport.endsWith("放电口电压:" + outVolt / 10.0 + "V"));
	}

	@Test
	public void smartPackOf60VOverUsbReachesTheSecondPort() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		tester.battery = pack(Bench.cells(Bench.idle(60)), Bench.cells(Bench.loaded(50)));
		tester.battery.smart = true;
		bench.usb(tester);
		ServiceAllManagerActivity screen = pick(R.id.rb_vol_60, R.id.rb_elec_12);
		Bench.waitFor(() -> screen.findViewById(R.id.service_battery_btnall).isEnabled());
		// the BMS's queries, idle and under load, go over the cable too
		screen.findViewById(R.id.service_battery_btnall).performClick();
		Bench.waitFor(() -> screen.findViewById(R.id.promptall).getVisibility() == View.VISIBLE);
		int chains = 0;
		// Frames with this prefix counted after the first port's pass; the test's own comment ties
		// the two to the BMS queries idle and under load.
		for (String frame : tester.received()) {
			if (frame.startsWith("3a 02 00 00 00 3a 16 7f")) {
				chains++;
			}
		}
		assertEquals(2, chains);
	}

	@Test
	public void smartPackOf60VOnTwoPortsOverBluetooth() throws Exception {
		Host.startServer();
		BatteryTester tester = new BatteryTester();
		tester.battery = pack(Bench.cells(Bench.idle(60)), Bench.cells(Bench.loaded(50)));
		tester.battery.port2 = new int[13];
		tester.battery.port2Loaded = new int[13];
		for (int i = 2; i <= 4; i++) {
			tester.battery.port2[i] = Bench.idle(58);
			tester.battery.port2Loaded[i] = Bench.loaded(48);
		}
		tester.battery.smart = true;
		bench.pair(ADDRESS);
		new BlueToothListManager(RuntimeEnvironment.getApplication()).insertBlueTooth("BT-Tester", ADDRESS);
		ServiceAllManagerActivity screen = pick(R.id.rb_vol_60, R.id.rb_elec_12);
		bench.serveSocket(tester, screen);
		Bench.waitFor(() -> screen.findViewById(R.id.service_battery_btnall).isEnabled());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bluetooth_line_imgall).getVisibility());
		checkBothPorts(screen, tester);

		assertEquals("检测正常", Bench.text(screen, R.id.service_connection_result_flagall));
		// the BMS's values, idle and under load
		double idle = (13 * Bench.idle(60) + 3 * Bench.idle(58)) / 1000.0;
		double loaded = (13 * Bench.loaded(50) + 3 * Bench.loaded(48)) / 1000.0;
		assertTrue(Bench.text(screen, R.id.service_connection_report_content_txtall).contains(
				".△SOC值:2%\n温度:25.0度\n总电压:" + idle + "V\n剩余容量:10.0Ah\n满电容量:12.0Ah\n循环次数:12周\n"));
		assertTrue(Bench.text(screen, R.id.service_connection_report_content_load_txtall).contains(
				"温度:25.0度\n总电压:" + loaded + "V\n"));
	}
}
