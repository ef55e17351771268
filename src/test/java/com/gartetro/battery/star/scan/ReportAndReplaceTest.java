/*
 * Covers the report screen TermOfServiceStatusActivity when a check screen opens it. openReport
 * builds the intent with a fixed result and cell readings. fillCustomer waits for the customer
 * form and the car list, types a name and phone, and picks a car type, after which the report
 * button sends the report. What the button does depends on the logged-in user. For dealer01 the
 * report is stored in testuploads and answered with a replacement dialog that leads to
 * ChangeBatteryInfoActivity, while for orgadmin01 the data only goes to repdetections. Each test
 * starts its own server and reads its store to check what was sent.
 */
package com.gartetro.battery.star.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.AreaListActivity;
import com.gartetro.battery.star.activity.ChangeBatteryInfoActivity;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.TermOfServiceStatusActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.StarServer;

@RunWith(RobolectricTestRunner.class)
public class ReportAndReplaceTest {

	/**
	 * Sent as both result and batteryResult; the stored upload's result field must equal this text
	 * exactly.
	 */
	private static final String RESULT = "电芯1电压:3.45V\n总电压:48.3V\n.△SOC值:15.0%\n最大电压差:0.4V";
	/**
	 * The cell voltages as JSON, sent as emCheckJson; the data-only submit must store this text
	 * unchanged as noloaddata.
	 */
	private static final String CELLS = "{\"1\":3.45,\"2\":3.05}";

	/** Opens the report screen as a check screen does with its results (FG_BatteryCheck_V1). */
	private static TermOfServiceStatusActivity openReport(String code) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermOfServiceStatusActivity.class);
		intent.putExtra("result", RESULT);
		intent.putExtra("loadresult", "");
		// The stored upload's errorcode is checked against this value, "000".
		intent.putExtra("batteryBadCode", "000");
		intent.putExtra("barCode", code);
		intent.putExtra("batteryResult", RESULT);
		intent.putExtra("batteryReResult", "");
		intent.putExtra("outVol", "");
		// emCheck carries the same two readings as CELLS in map form; the stored data is checked
		// only against the JSON one.
		intent.putExtra("emCheck", "{1=3.45, 2=3.05}");
		intent.putExtra("fullCheck", "");
		intent.putExtra("emCheckJson", CELLS);
		return Host.open(intent);
	}

	/** Fills in the customer and picks the car type from the car list. */
	private static void fillCustomer(TermOfServiceStatusActivity report) {
		// The form becomes visible and the private carInfos list fills after the screen opens, so
		// the test waits for both. carInfos is read by reflection, and waiting on it means the car
		// picker opened below has rows to choose from.
		Host.waitUntil(() -> report.findViewById(R.id.customer_info_layout).getVisibility() == View.VISIBLE
				&& !((List<?>) ReflectionHelpers.getField(report, "carInfos")).isEmpty());
		((EditText) report.findViewById(R.id.change_battery_username)).setText("陈先生");
		((EditText) report.findViewById(R.id.change_battery_phone)).setText("13900000009");
		report.findViewById(R.id.change_battery_car_info).performClick();
		// The car button opens AreaListActivity as a picker; the row is picked by its text, and
		// Host.result passes the choice back to the report.
		AreaListActivity cars = Host.next();
		shadowOf((ListView) cars.findViewById(R.id.area_listview)).clickFirstItemContainingText("远航");
		Host.result(cars, report);
		// The report shows the picked name "远航", while the upload stores carType "2".
		assertEquals("远航", ((TextView) report.findViewById(R.id.change_battery_car_info)).getText().toString());
	}

	/** Reports the battery as dealer01 (function code 2003) and waits for the replacement dialog. */
	private static AlertDialog reportForReplacement(String code) {
		Host.login("dealer01", "123456");
		TermOfServiceStatusActivity report = openReport(code);
		fillCustomer(report);
		report.findViewById(R.id.change_battery_btn).performClick();
		// The answer comes as a dialog after a progress dialog; messageDialog ignores the progress
		// one, so this waits for the real answer.
		Host.waitUntil(() -> messageDialog() != null);
		return messageDialog();
	}

	/** The latest alert dialog that is not a progress dialog, or null. */
	private static AlertDialog messageDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so without this check the latest dialog during a
		// request would be the progress dialog.
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	@Test
	public void dealerReportStoresItAndOffersTheReplacement() throws Exception {
		StarServer server = Host.startServer();
		AlertDialog dialog = reportForReplacement("20160315A00101");
		// This title and message mark the answer as the replacement offer rather than an error.
		assertEquals("星恒电源授权更换", shadowOf(dialog).getTitle().toString());
		assertEquals("请为消费者更换全新电池。", Host.dialogMessage());
		JsonObject stored = server.store().find("testuploads", "equidcode", "20160315A00101");
		assertEquals("陈先生", stored.get("customername").getAsString());
		assertEquals("13900000009", stored.get("phone").getAsString());
		assertEquals("2", stored.get("carType").getAsString());
		assertEquals("dealer01", stored.get("usercode").getAsString());
		assertEquals("000", stored.get("errorcode").getAsString());
		assertEquals(RESULT, stored.get("result").getAsString());
		// A fresh upload is stored with status "0".
		assertEquals("0", stored.get("status").getAsString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent change = Scanner.started();
		assertEquals(ChangeBatteryInfoActivity.class.getName(), change.getComponent().getClassName());
		// The replacement screen receives the stored upload's id, which ties the new battery to
		// this report.
		assertEquals(stored.get("id").getAsString(), change.getStringExtra("id"));
		assertEquals("20160315A00101", change.getStringExtra("barcode"));
	}

	@Test
	public void dataOnlyUserSubmitsTheCheckWithoutReplacement() throws Exception {
		StarServer server = Host.startServer();
		Host.login("orgadmin01", "123456");
		TermOfServiceStatusActivity report = openReport("20150210B00202");
		fillCustomer(report);
		TextView submit = (TextView) report.findViewById(R.id.change_battery_btn);
		// For this user the same button reads "数据提交" and only submits the data.
		assertEquals("数据提交", submit.getText().toString());
		submit.performClick();
		Host.waitUntil(() -> "数据提交成功,请返回!".equals(Host.toast()));
		JsonObject stored = server.store().find("repdetections", "barCodeStr", "20150210B00202");
		assertEquals("orgadmin01", stored.get("usercode").getAsString());
		assertEquals(CELLS, stored.get("noloaddata").getAsString());
		assertEquals("2", stored.get("carType").getAsString());
		// No message dialog is left: the latest dialog is a progress dialog, and the next line
		// checks that it has closed.
		assertEquals(null, messageDialog());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void refusedReportShowsTheServersMessage() throws Exception {
		StarServer server = Host.startServer();
		Host.login("dealer01", "123456");
		TermOfServiceStatusActivity report = openReport("20990101X00000");
		// The unknown code is already refused with a toast when the screen opens; pressing the
		// report button then shows the same message as a dialog.
		Host.waitUntil(() -> "未查询到该电池信息".equals(Host.toast()));
		report.findViewById(R.id.change_battery_btn).performClick();
		Host.waitUntil(() -> messageDialog() != null);
		assertEquals("未查询到该电池信息", Host.dialogMessage());
		// Nothing is uploaded for a refused code.
		assertEquals(0, server.store().table("testuploads").size());
	}

	@Test
	public void replacementRecordsTheNewCodeButRefusesTheOldOne() throws Exception {
		StarServer server = Host.startServer();
		reportForReplacement("20160315A00101").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ChangeBatteryInfoActivity change = Host.next();

		// Each new code comes from the scanner that scanner_barcode_btn opens.
		change.findViewById(R.id.scanner_barcode_btn).performClick();
		Scanner.scan(change, "20160315A00101");
		change.findViewById(R.id.change_battery_btn).performClick();
		// Giving the faulty battery's own code as the new one is refused with a toast, and the
		// test goes on with another scan on the same screen.
		assertEquals("新电池条码与故障电池条码相同", Host.toast());

		change.findViewById(R.id.scanner_barcode_btn).performClick();
		Scanner.scan(change, "20170301A00505");
		change.findViewById(R.id.change_battery_btn).performClick();
		// After a successful replacement the app starts HomeActivity with forward2Maintan set to
		// "true".
		Intent home = Scanner.started();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("true", home.getStringExtra("forward2Maintan"));
		assertEquals("电池更换成功", Host.toast());
		// The old battery's row records the new code in newidcode.
		assertEquals("20170301A00505", server.store().find("batteries", "idcode", "20160315A00101")
				.get("newidcode").getAsString());
	}
}
