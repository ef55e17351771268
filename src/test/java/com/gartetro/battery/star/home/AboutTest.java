/*
 * Drives the About screen of the More tab against the test server. It checks the version text,
 * that a tap on the phone number starts a call to that number, and that the update check shows a
 * dialog with the newer release's notes whose positive button opens its download address. A second
 * visit shows the new-version hint straight away. Once the last row of the server's "appversions"
 * table is removed, the check ends with its progress dialog still the latest dialog.
 */
package com.gartetro.battery.star.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.AboutActivity;
import com.gartetro.battery.star.activity.MoreActivity;
import com.gartetro.battery.star.util.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonArray;

import server.StarServer;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsTheVersionCallsTheServiceAndOffersTheNewerVersion() throws Exception {
		StarServer server = Host.startServer();
		MoreActivity more = Host.openTab(Host.login("dealer01", "123456"), "more");
		AboutActivity about = openAbout(more);
		assertEquals("版本号：3.6", Screens.text(about, R.id.version_id_tv));
		about.findViewById(R.id.tv_tel).performClick();
		// openAbout drained the intents started before, so the first one here is the one the tap
		// on the number started.
		Intent call = Screens.started().get(0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + Screens.text(about, R.id.tv_tel), call.getDataString());

		assertEquals("检查更新", Screens.text(about, R.id.download_btn));
		about.findViewById(R.id.download_btn).performClick();
		Host.waitUntil(() -> !Host.progressShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("1. 新增电池回收记录查询\n2. 修复已知问题", Host.dialogMessage());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> true);
		Intent download = Screens.started().get(0);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://localhost:18080/sal/files/star-3.7.apk", download.getDataString());

		// known now: the next visit says so at once
		AboutActivity again = openAbout(more);
		assertEquals("有新版本~~~", Screens.text(again, R.id.new_version_hint_txt));

		// with the app's own version the latest, the check offers nothing
		JsonArray versions = server.store().table("appversions");
		// The table belongs to the running server's store, so the next check sees it without its
		// last version.
		versions.remove(versions.size() - 1);
		again.findViewById(R.id.download_btn).performClick();
		assertTrue(Host.progressShowing());
		Host.waitUntil(() -> !Host.progressShowing());
		// No dialog was created after the progress dialog, which is how the test sees that nothing
		// was offered.
		assertSame(DialogUtil.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static AboutActivity openAbout(MoreActivity more) {
		// Drains earlier started intents, so later reads of Screens.started() hold only what the
		// About screen starts.
		Screens.started();
		more.findViewById(R.id.about_app_layout).performClick();
		return Host.next();
	}
}
