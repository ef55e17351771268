/*
 * Checks the launch path on a fresh start: the welcome screen leads to the guide, the guide's last
 * page offers a start button that opens login, and a later launch skips the guide.
 */
package com.gartetro.battery.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.gartetro.battery.star.activity.GuidePageActivity;
import com.gartetro.battery.star.activity.LoginActivity;
import com.gartetro.battery.star.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstStartShowsTheGuideOnceThenLogin() {
		Activity welcome = Host.launch();
		assertTrue(welcome instanceof WelcomeActivity);
		GuidePageActivity guide = Host.next();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// The start button is looked up only after jumping to the last page, and the wait below
		// allows for it to appear after the page change.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		Host.waitUntil(() -> guide.findViewById(R.id.guide_start_btn) != null);
		guide.findViewById(R.id.guide_start_btn).performClick();
		LoginActivity login = Host.next();
		assertTrue(Host.texts(login).contains("登录"));

		// a later start goes from the welcome screen straight to login
		Host.launch();
		// The first run has left the guide marked as seen, so this time the welcome screen should
		// hand over to login.
		Activity second = Host.next();
		assertEquals(LoginActivity.class, second.getClass());
	}
}
