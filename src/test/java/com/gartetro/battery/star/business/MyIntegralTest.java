/*
 * Opens the points screen from the more tab and checks the total and the history rows. Each kind
 * of row has its own text colour, and the amount is signed by its kind; a zero amount is shown
 * without a sign and in gray.
 */
package com.gartetro.battery.star.business;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.MyIntegralActivity;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyIntegralTest {

	@Test
	public void totalAndHistoryWithEachKindsSign() throws Exception {
		Host.startServer();
		Host.openTab(Host.login("dealer01", "123456"), "more").findViewById(R.id.myintegral).performClick();
		MyIntegralActivity screen = Host.next();
		final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_integral_listview))
				.getRefreshableView();
		// 5 + 120 - 50 + 30 - 10 + 8 + 15 + 0
		Host.waitUntil(() -> "118".equals(BatteryRecyclingTest.text(screen, R.id.integraltext)));
		// Expected rows in list order: kind text, amount text, colour.
		Object[][] rows = {
				{ "打卡积分", "+5", Color.YELLOW },
				{ "购买获取积分(订单号DD20160501001)", "+120", Color.GREEN },
				{ "购买消耗积分(订单号DD20160428002)", "-50", Color.RED },
				{ "人工增加积分", "+30", Color.BLUE },
				{ "人工扣除积分", "-10", Color.BLACK },
				{ "维修检测积分", "+8", Color.rgb(148, 0, 211) },
				{ "电池回收积分", "+15", Color.rgb(0, 191, 255) },
				{ "打卡积分", "0", Color.GRAY } };
		// The count check rules out any rows beyond the eight expected.
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], XHTransportTest.text(row, R.id.integraltypeid));
			TextView points = (TextView) row.findViewById(R.id.integralnumid);
			assertEquals(rows[i][1], points.getText().toString());
			// Colours compare as packed ints, so the rgb values must match exactly.
			assertEquals(rows[i][2], points.getCurrentTextColor());
		}
	}
}
