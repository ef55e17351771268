/*
 * Checks the web-backed screens against a local StarServer: the help and agreement pages, the mall
 * and the orders page. Each test logs in as dealer01 and opens a screen. loaded then reads the
 * address that screen's WebView was told to load, and Screens.fetch fetches it so the page the
 * server returns can be checked. The mall and orders tests then send key presses to see which keys
 * act and which leave the screen as it is.
 */
package com.gartetro.battery.star.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.MainPageActivity;
import com.gartetro.battery.star.activity.MallWebActivity;
import com.gartetro.battery.star.activity.MyOrderActivity;
import com.gartetro.battery.star.activity.WebInfoDisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	/**
	 * The userPwd value that the mall and orders addresses must carry for dealer01; changing its
	 * first character turns the mall's answer into a failed login.
	 */
	private static final String MD5 = "e10adc3949ba59abbe56e057f20f883e";

	@Test
	public void helpAndAgreementPagesLoadFromTheSite() throws Exception {
		Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");
		MainPageActivity main = Host.openTab(home, "main");
		// Screens.started is called here to take what has been started so far, so that later reads
		// only see what follows.
		Screens.started();
		main.findViewById(R.id.help_btn).performClick();
		WebInfoDisplayActivity help = Host.next();
		assertEquals("使用指南", Screens.text(help, R.id.select_area));
		// The title check proves that the server serves the right page, not just that the address
		// was set.
		assertTrue(Screens.fetch(loaded(help, R.id.web_info)).contains("<title>使用指南</title>"));
		// a finished load closes the progress the start of the load opened
		shadowOf((WebView) help.findViewById(R.id.web_info)).performSuccessfulPageLoadClientCallbacks();
		Host.waitUntil(() -> !Host.progressShowing());

		// Opened with no extras, WebInfoDisplayActivity loads the agreement page instead of the
		// help page.
		WebInfoDisplayActivity agreement = Host.open(new Intent(home, WebInfoDisplayActivity.class));
		assertTrue(Screens.fetch(loaded(agreement, R.id.web_info)).contains("<title>用户注册协议</title>"));
	}

	@Test
	public void theMallSignsTheUserInAndBackActsOnce() throws Exception {
		Host.startServer();
		MainPageActivity main = Host.openTab(Host.login("dealer01", "123456"), "main");
		Screens.started();
		((GridView) main.findViewById(R.id.main_gridview)).performItemClick(null, 6, 0);
		// Grid position 6 is clicked to reach the mall, so the test depends on the grid's order.
		MallWebActivity mall = Host.next();
		String address = loaded(mall, R.id.mallweb_info);
		// The address signs the user in by carrying userCode and the password value as query
		// parameters.
		assertEquals("http://localhost:18080/sal/appnt/mobilelogin?userCode=dealer01&userPwd=" + MD5, address);
		assertTrue(Screens.fetch(address).contains("欢迎您,王经理"));
		// Replacing the first character of the password value with 0 gives a value the server
		// rejects, so it answers with its failure page.
		assertTrue(Screens.fetch(address.replace(MD5, "0" + MD5.substring(1))).contains("登录失败"));

		// two pages further on (the front page, then a product), Back goes back one page
		WebView web = (WebView) mall.findViewById(R.id.mallweb_info);
		// Three history entries are pushed so the web view has pages to go back to; the first is
		// the login address itself.
		shadowOf(web).pushEntryToHistory(address);
		shadowOf(web).pushEntryToHistory("http://localhost:18080/sal/appnt/front");
		shadowOf(web).pushEntryToHistory("http://localhost:18080/sal/appnt/goods?id=1");
		Screens.press(mall, KeyEvent.KEYCODE_BACK);
		// With history present, Back calls goBack once and leaves the screen open.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(mall.isFinishing());
		// a volume key does nothing
		Screens.press(mall, KeyEvent.KEYCODE_VOLUME_DOWN);
		// The count staying at 1 shows the volume key is not handled.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// Back on the front page goes home, to Maintain, once
		Screens.started();
		Screens.press(mall, KeyEvent.KEYCODE_BACK);
		List<Intent> started = Screens.started();
		assertEquals(1, started.size());
		// The extra is the string "true", so it is read with getStringExtra.
		assertEquals("true", started.get(0).getStringExtra("forward2Maintan"));
	}

	@Test
	public void myOrdersShowTheUsersOrdersAndOnlyBackCloses() throws Exception {
		Host.startServer();
		Screens.started();
		Host.openTab(Host.login("dealer01", "123456"), "more").findViewById(R.id.myorder).performClick();
		MyOrderActivity orders = Host.next();
		String address = loaded(orders, R.id.myorder_info);
		// The orders page is signed in the same way as the mall, at app_readorder.
		assertEquals("http://localhost:18080/sal/appnt/app_readorder?userCode=dealer01&userPwd=" + MD5, address);
		String page = Screens.fetch(address);
		// The first two order numbers belong to dealer01, and the third must be left out of this
		// user's page.
		assertTrue(page.contains("DD201605010001") && page.contains("DD201605080002"));
		assertFalse(page.contains("DD201605090003"));

		// A volume key leaves the orders screen running; only Back finishes it.
		Screens.press(orders, KeyEvent.KEYCODE_VOLUME_UP);
		assertFalse(orders.isFinishing());
		Screens.press(orders, KeyEvent.KEYCODE_BACK);
		assertTrue(orders.isFinishing());
	}

	/** The address the screen's web view was told to load. */
	private static String loaded(android.app.Activity activity, int webViewId) {
		// getLastLoadedUrl gives the address passed to the web view, so no real page load is
		// needed to check it.
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}
}
