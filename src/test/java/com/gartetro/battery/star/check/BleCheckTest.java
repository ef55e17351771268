package com.gartetro.battery.star.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.BlueToothList4Activity;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.db.BlueToothListManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tester.BatteryTester;

/** Issue 6: choosing the tester, and the battery check over Bluetooth LE. */
@RunWith(RobolectricTestRunner.class)
public class BleCheckTest {

	static final String ADDRESS = "00:15:83:00:4A:21";
	final Bench bench = new Bench();

	@After
	public void close() {
		bench.close();
	}

	@Test
	public void chooseTheTesterFromMyAccount() throws Exception {
		Host.startServer();
		Bench.Ble ble = bench.ble(new BatteryTester(), "BT-Tester", ADDRESS);
		HomeActivity home = Host.login("dealer01", "123456");
		Host.openTab(home, "more").findViewById(R.id.blue_tooth_settting_layout).performClick();
		BlueToothList4Activity list = bench.next();
		assertEquals("暂无选择锂电检测仪", Bench.text(list, R.id.blue_tooth_name_tv));

		list.findViewById(R.id.search_blue_tooth_btn).performClick();
		ble.advertise();
		final ListView found = (ListView) list.findViewById(R.id.blue_tooth_list);
		Bench.waitFor(() -> found.getAdapter().getCount() == 1);
		shadowOf(found).populateItems();
		assertTrue(Host.texts(list).contains("BT-Tester"));
		shadowOf(found).performItemClick(0);
		Bench.waitForText(list, R.id.blue_tooth_name_tv, "BT-Tester");
		assertEquals(ADDRESS, new BlueToothListManager(list).queryBlueTooth().getBlueToothAddress());

		// the stored one shows when the screen opens again; delete removes it
		list.findViewById(R.id.back_btn).performClick();
		Host.openTab(home, "more").findViewById(R.id.blue_tooth_settting_layout).performClick();
		BlueToothList4Activity again = bench.next();
		assertEquals("BT-Tester", Bench.text(again, R.id.blue_tooth_name_tv));
		again.findViewById(R.id.delete_bluetooth).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Bench.pass(100);
		assertEquals("暂无选择锂电检测仪", Bench.text(again, R.id.blue_tooth_name_tv));
		assertEquals(View.GONE, again.findViewById(R.id.delete_bluetooth).getVisibility());
		assertFalse(ADDRESS.equals(new BlueToothListManager(again).queryBlueTooth().getBlueToothAddress()));
	}
}
