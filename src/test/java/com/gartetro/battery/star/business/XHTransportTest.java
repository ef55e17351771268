/*
 * Checks the shipments screen opened from the home grid. It shows two shipments with the newest
 * first, a detail screen with battery counts and barcode rows, and a tracking screen opened from
 * the waybill number. After the server's shipment table is emptied, reopening the screen shows the
 * hint in place of the list.
 */
package com.gartetro.battery.star.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.TransportInfoActivity;
import com.gartetro.battery.star.activity.XHTransportActivity;
import com.gartetro.battery.star.activity.XHTransportDetailActivity;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StarServer;

@RunWith(RobolectricTestRunner.class)
public class XHTransportTest {

	@Test
	public void shipmentsOpenTheirBatteriesAndWaybillAndNoneShowTheHint() throws Exception {
		StarServer server = Host.startServer();
		HomeActivity home = Host.login("dealer01", "123456");
		XHTransportActivity xh = Biz.openGridItem(home, "星恒物流");
		final ListView list = ((PullToRefreshListView) xh.findViewById(R.id.list_view)).getRefreshableView();
		// The adapter may still be unset when the wait begins, so it is checked for null before
		// its count.
		Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		// newest shipment first, with its new and service battery counts
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("顺丰速运", text(row, R.id.xh_logistics_company_txt));
		assertEquals("SF2000000101", text(row, R.id.xh_waybill_num_txt));
		assertEquals("2组", text(row, R.id.xh_new_battery_num_txt));
		assertEquals("1组", text(row, R.id.xh_service_battery_num_txt));

		row.performClick();
		XHTransportDetailActivity detail = Host.next();
		// The detail counts are looked up from the window's decor view, since text() takes a view.
		assertEquals("2组", text(detail.getWindow().getDecorView(), R.id.new_battery_num));
		assertEquals("1组", text(detail.getWindow().getDecorView(), R.id.fw_battery_num));
		assertEquals("1组", text(detail.getWindow().getDecorView(), R.id.return_battery_num));
		assertEquals("0组", text(detail.getWindow().getDecorView(), R.id.change_battery_num));
		ListView codes = (ListView) detail.findViewById(R.id.list_view);
		assertEquals(4, codes.getAdapter().getCount());
		View first = codes.getAdapter().getView(0, null, codes);
		// Each barcode row pairs two codes: the battery's own and the new one.
		assertEquals("20150812C00301", text(first, R.id.detail_battery_barcode_txt));
		assertEquals("20160401D00401", text(first, R.id.detail_new_barcode_txt));
		assertEquals(3, ((ListView) detail.findViewById(R.id.count_list)).getAdapter().getCount());

		row.findViewById(R.id.xh_waybill_num_txt).performClick();
		TransportInfoActivity info = Host.next();
		// The waybill number is passed to the tracking screen in the "flg" extra and is shown
		// there.
		assertEquals("SF2000000101", info.getIntent().getStringExtra("flg"));
		assertTrue(Host.texts(info).stream().anyMatch(t -> t.contains("SF2000000101")));

		// a user with no shipments sees the hint instead of the list
		while (server.store().table("xhshipments").size() > 0) {
			server.store().table("xhshipments").remove(0);
		}
		XHTransportActivity empty = Biz.openGridItem(home, "星恒物流");
		final View hint = empty.findViewById(R.id.no_data_hint_txt);
		Host.waitUntil(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.list_view).getVisibility());
	}

	/**
	 * Reads a text view found under any view as a string; the row checks of the other tests use it
	 * too.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
