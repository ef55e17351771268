/*
 * Checks the home screen and its main tab against the test server, logged in as dealer01 or
 * orgadmin01. The first test opens all three tabs. It then shows that Back on the profile screen
 * starts the home once with the "forward2Maintan" extra and that the home then starts Maintain. It
 * also shows that the home starts nothing once the main page kept in mainTab is destroyed. The
 * second test steps the ad banner by sending its handler message 2 by hand. The third taps each
 * grid cell and expects the matching screen; which cells show depends on the user logged in.
 */
package com.gartetro.battery.star.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.MainPageActivity;
import com.gartetro.battery.star.activity.MaintainActivity;
import com.gartetro.battery.star.activity.MessageActivity;
import com.gartetro.battery.star.activity.MoreActivity;
import com.gartetro.battery.star.activity.UserInfoActivity;
import com.gartetro.battery.star.adapter.MainAdapter;
import com.gartetro.battery.star.bean.MainItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeHoldsTheThreeTabsAndBackFromTheProfileOpensMaintainOnce() throws Exception {
		Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");
		// the main tab, opened as Host.openTab does, kept to be destroyed with the home at the end
		ActivityController<MainPageActivity> mainTab = Robolectric.buildActivity(MainPageActivity.class,
				shadowOf(shadowOf(home.getTabHost()).getSpecByTag("main")).getContentAsIntent()).setup();
		MainPageActivity main = mainTab.get();
		assertTrue(Host.openTab(home, "message") instanceof MessageActivity);
		assertTrue(Host.openTab(home, "more") instanceof MoreActivity);

		// Back on the profile goes home with "forward2Maintan": once, and home sends on to Maintain
		UserInfoActivity profile = Host.open(new Intent(main, UserInfoActivity.class));
		// The profile screen loads behind a progress dialog; Back is pressed only after it has
		// closed.
		Host.waitUntil(() -> !Host.progressShowing());
		// Drains the intents started so far, so that only what Back starts is counted.
		Screens.started();
		Screens.press(profile, KeyEvent.KEYCODE_BACK);
		List<Intent> started = Screens.started();
		assertEquals(1, started.size());
		assertEquals("true", started.get(0).getStringExtra("forward2Maintan"));
		// Opening the started home intent is what makes the home forward to Maintain.
		Host.open(started.get(0));
		Host.waitUntil(() -> true);
		assertEquals(MaintainActivity.class.getName(), Screens.startedOne());

		// a main page that is gone no longer answers
		mainTab.pause().stop().destroy();
		Host.open(new Intent(home, HomeActivity.class).putExtra("forward2Maintan", "true"));
		Host.waitUntil(() -> true);
		// Screens.started() returns every intent started since the last drain, so an empty list
		// means no screen at all was started.
		assertEquals(0, Screens.started().size());
	}

	@Test
	public void mainPageShowsTheNameTheBannerAndTheGridOfTheUsersCodes() throws Exception {
		Host.startServer();
		MainPageActivity main = Host.openTab(Host.login("dealer01", "123456"), "main");
		assertEquals("王经理", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		// The names come from the grid's adapter in order, with blank cells left out by names().
		assertEquals(Arrays.asList("售后检测", "检测记录", "物流管理", "星恒物流", "保修期查询", "统计信息",
				"商城", "电池回收", "联系客服"), names(main));

		// the banner starts on the first ad and its dot, advances with the timer and wraps round
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.ll);
		assertEquals(3, dots.getChildCount());
		// The banner starts at page 1 with dot 0 disabled, so the disabled dot marks the ad on
		// show.
		assertEquals(1, pager.getCurrentItem());
		assertFalse(dots.getChildAt(0).isEnabled());
		// The handler is read by reflection so the test can step the banner instead of waiting on
		// its timer; each message 2 moves the pager one page on.
		Handler handler = (Handler) field(main, "handler");
		List<Integer> pages = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			handler.sendEmptyMessage(2);
			Host.waitUntil(() -> true);
			pages.add(pager.getCurrentItem());
		}
		// Three steps from page 1 reach page 4, where dot 0 is again the disabled one, so page 4
		// shows the first ad again.
		assertEquals(Arrays.asList(2, 3, 4), pages);
		assertFalse(dots.getChildAt(0).isEnabled());
		// 300 ms of the app's clock takes the pager from page 4 back to page 1, after which one
		// step shows the second ad with dot 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(1, pager.getCurrentItem());
		handler.sendEmptyMessage(2);
		Host.waitUntil(() -> true);
		assertEquals(2, pager.getCurrentItem());
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
	}

	@Test
	public void eachGridItemOpensItsScreen() throws Exception {
		Host.startServer();
		MainPageActivity main = Host.openTab(Host.login("dealer01", "123456"), "main");
		String pkg = "com.gartetro.battery.star.";
		// The list's order must match the grid's positions, since the loop taps cell i and expects
		// screens.get(i).
		List<String> screens = Arrays.asList(pkg + "barcodescaner.CaptureActivity",
				pkg + "activity.MaintainActivity", pkg + "activity.TransportActivity",
				pkg + "activity.XHTransportActivity", pkg + "activity.TermOfServiceStatusActivity",
				pkg + "activity.CountActivityNew", pkg + "activity.MallWebActivity",
				pkg + "activity.BatteryRecyclingActivity", pkg + "activity.ContacterMainActivity");
		GridView grid = (GridView) main.findViewById(R.id.main_gridview);
		Screens.started();
		for (int i = 0; i < screens.size(); i++) {
			// Only the position matters to the grid here; no row view is passed.
			grid.performItemClick(null, i, 0);
			assertEquals(screens.get(i), Screens.startedOne());
		}
		main.findViewById(R.id.user_name).performClick();
		assertEquals(pkg + "activity.UpdateUserInfoActivity", Screens.startedOne());
		main.findViewById(R.id.help_btn).performClick();
		List<Intent> help = Screens.started();
		// Only the first intent the help button starts is checked, for from_help_page set to true.
		assertTrue(help.get(0).getBooleanExtra("from_help_page", false));

		// another user's codes show other items
		Host.startServer();
		main = Host.openTab(Host.login("orgadmin01", "123456"), "main");
		assertEquals(Arrays.asList("售后检测", "检测记录", "物流管理", "保修期查询", "统计信息", "联系客服"),
				names(main));
	}

	private static List<String> names(MainPageActivity main) {
		MainAdapter adapter = (MainAdapter) ((GridView) main.findViewById(R.id.main_gridview)).getAdapter();
		List<String> names = new ArrayList<>();
		for (MainItem item : adapter.getMainItems()) {
			// Cells with an empty name are skipped, so only labelled items count.
			if (!item.getItemName().isEmpty()) {
				names.add(item.getItemName());
			}
		}
		return names;
	}

	private static Object field(Object owner, String name) throws Exception {
		// Looks only at fields declared on the owner's own class, so a field declared in a
		// superclass is not found and the lookup throws.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
