/*
 * Checks that reading a battery code opens BatteryCheckActivity with the pack's volt, elec and
 * barCode extras. The code can come from the main page's scanner or be typed into the type query
 * screen. An unknown code instead shows a toast. Scanner.started reads the intent the app starts
 * without opening the check screen, so only its target and extras are tested.
 */
package com.gartetro.battery.star.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.BatteryTypeQueryActivity;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.MainPageActivity;
import com.gartetro.battery.star.activity.check.BatteryCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AfterSalesCheckTest {

	/** Clicks 售后检测 on the main page and shows the code to the scanner it opens. */
	private static void scanFromMainPage(MainPageActivity main, String code) throws Exception {
		// The item is found by its shown text, so its grid position does not matter; the click
		// opens the scanner that Scanner.scan then feeds the code to.
		GridView grid = (GridView) main.findViewById(R.id.main_gridview);
		shadowOf(grid).clickFirstItemContainingText("售后检测");
		Scanner.scan(main, code);
	}

	@Test
	public void mainPageScanOpensTheCheckForThePackType() throws Exception {
		Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");
		MainPageActivity main = Host.openTab(home, "main");
		scanFromMainPage(main, "20160315A00101");
		Intent check = Scanner.started();
		// volt and elec differ by code: this code gives 48 and 12, and the code typed in the last
		// test gives 48 and 20.
		assertEquals(BatteryCheckActivity.class.getName(), check.getComponent().getClassName());
		assertEquals("48", check.getStringExtra("volt"));
		assertEquals("12", check.getStringExtra("elec"));
		assertEquals("20160315A00101", check.getStringExtra("barCode"));
	}

	@Test
	public void unknownCodeShowsItsMessage() throws Exception {
		Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");
		MainPageActivity main = Host.openTab(home, "main");
		scanFromMainPage(main, "20990101X00000");
		// An unknown code starts no screen, so the test waits for the toast instead.
		Host.waitUntil(() -> "未读出正确条码".equals(Host.toast()));
	}

	@Test
	public void typeQueryOpensTheCheckForThePackType() throws Exception {
		Host.startServer();
		Host.login("dealer01", "123456");
		// The query screen is opened directly by intent after login rather than through a menu.
		BatteryTypeQueryActivity query = Host.open(new Intent(RuntimeEnvironment.getApplication(),
				BatteryTypeQueryActivity.class));
		((EditText) query.findViewById(R.id.barcode_content)).setText("20150520Z0A00303");
		// Typing a code and pressing query leads to the same check screen and extras as a scan
		// does.
		query.findViewById(R.id.query_battery_type).performClick();
		Intent check = Scanner.started();
		assertEquals(BatteryCheckActivity.class.getName(), check.getComponent().getClassName());
		assertEquals("48", check.getStringExtra("volt"));
		assertEquals("20", check.getStringExtra("elec"));
		assertEquals("20150520Z0A00303", check.getStringExtra("barCode"));
	}
}
