/*
 * Runs the same failure on four paged lists: shipments, repairs, recycling records and points.
 * Each list loads its first page, then the server is stopped and a pull-up must fall back from the
 * loading footer to the idle one. Each failure stops the server it is handed, so the server the
 * helper returns is passed on to the next list.
 */
package com.gartetro.battery.star.business;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StarServer;

/** A page that fails to load ends the "加载中..." of the pull, so the user can pull again. */
@RunWith(RobolectricTestRunner.class)
public class PullFailureTest {

	@Test
	public void aFailedPageEndsThePullOnEachList() throws Exception {
		StarServer server = Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");

		Activity shipments = Biz.openGridItem(home, "星恒物流");
		server = failPull(server, shipments, R.id.list_view);

		Activity repairs = Biz.openGridItem(home, "检测记录");
		server = failPull(server, repairs, R.id.pull_maintain_list_view);

		Biz.openGridItem(home, "电池回收").findViewById(R.id.record_recyl).performClick();
		server = failPull(server, Host.next(), R.id.pull_record_list_view);

		Host.openTab(home, "more").findViewById(R.id.myintegral).performClick();
		failPull(server, Host.next(), R.id.pull_integral_listview);
	}

	/** Waits for the list's first page, stops the server, pulls; returns a new server. */
	private static StarServer failPull(StarServer server, final Activity screen, int id) throws Exception {
		final PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(id);
		// The first page must be in before the pull, so that the pull asks for a further page.
		Host.waitUntil(() -> pull.getRefreshableView().getChildCount() > 0);
		server.stop();
		Host.pullUp(pull);
		// Read right after the pull, before the failed request ends.
		assertTrue(Host.texts(screen).contains("加载中..."));
		Host.waitUntil(() -> Host.texts(screen).contains("上拉加载更多"));
		// A fresh server is started so the next list can load its first page.
		return Host.startServer();
	}
}
