/*
 * Checks the repair records screen, which groups repairs by month. The first page of ten repairs
 * splits into this month's group and a group for the month 13 months back. Pulling up loads a
 * second page: its repair of that older month joins the existing group, and its older month adds a
 * new group. Each repair shows a status text and colour, and tapping one opens its detail with the
 * same status and the repair's data.
 */
package com.gartetro.battery.star.business;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.MaintainActivity;
import com.gartetro.battery.star.activity.MaintainDetailActivity;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class MaintainTest {

	@Test
	public void repairsGroupedByMonthWithStatusColoursAndDetail() throws Exception {
		Host.startServer();
		MaintainActivity screen = Biz.openGridItem(Host.login("dealer01", "123456"), "检测记录");
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pull_maintain_list_view);
		final ListView list = pull.getRefreshableView();
		// Two list items on the first page, not ten, because each list item is a month.
		Host.waitUntil(() -> list.getAdapter().getCount() == 2);

		// page 1 (10 repairs): this month's 6, and 4 of the month 13 months ago, which has 5
		View thisMonth = list.getAdapter().getView(0, null, list);
		// This month's title has no year, while the older group's title below carries one.
		assertEquals(LocalDate.now().getMonthValue() + "月", XHTransportTest.text(thisMonth, R.id.maintain_title_month));
		assertEquals("共维修：6组电池", XHTransportTest.text(thisMonth, R.id.maintain_title_num));
		ViewGroup repairs = (ViewGroup) thisMonth.findViewById(R.id.maintain_item_content);
		assertEquals(6, repairs.getChildCount());
		// newest first: repairs 6 (超15个月), 4 (15个月内), 3 (超过质保期)
		assertStatus(repairs.getChildAt(0), "(超15个月)", Color.rgb(218, 156, 97), View.VISIBLE);
		// With newest first, child 0 is repair 6, child 2 is repair 4 and child 3 is repair 3.
		assertStatus(repairs.getChildAt(2), "(15个月内)", Color.GREEN, View.VISIBLE);
		// For a repair past its warranty, the status text says so itself and the separate label is
		// invisible rather than gone.
		assertStatus(repairs.getChildAt(3), "超过质保期", Color.RED, View.INVISIBLE);
		LocalDate earlier = LocalDate.now().minusMonths(13);
		View older = list.getAdapter().getView(1, null, list);
		assertEquals(earlier.getYear() + "年" + earlier.getMonthValue() + "月",
				XHTransportTest.text(older, R.id.maintain_title_month));
		assertEquals("共维修：5组电池", XHTransportTest.text(older, R.id.maintain_title_num));
		// 6 + 4 makes the ten repairs of page 1; the fifth repair of that month comes with page 2.
		assertEquals(4, ((ViewGroup) older.findViewById(R.id.maintain_item_content)).getChildCount());

		// page 2 joins its repair of that month to the group, and adds the month before
		Host.pullUp(pull);
		Host.waitUntil(() -> list.getAdapter().getCount() == 3);
		older = list.getAdapter().getView(1, null, list);
		// The group is rebuilt with five rows instead of a second group appearing for the same
		// month, so the list grows only to three items.
		assertEquals(5, ((ViewGroup) older.findViewById(R.id.maintain_item_content)).getChildCount());
		assertEquals("共维修：1组电池", XHTransportTest.text(list.getAdapter().getView(2, null, list),
				R.id.maintain_title_num));

		// the oldest repair of this month, repair 1, opens its detail
		repairs.getChildAt(5).performClick();
		MaintainDetailActivity detail = Host.next();
		final TextView status = (TextView) detail.findViewById(R.id.battery_maintain_status_tv);
		Host.waitUntil(() -> status.getText().length() > 0);
		assertEquals("15个月内", status.getText().toString());
		// The detail uses the same green as the list does for this status.
		assertEquals(Color.GREEN, status.getCurrentTextColor());
		assertEquals("20160315A00101", BatteryRecyclingTest.text(detail, R.id.battery_num_tv));
		assertEquals("E03 电芯压差过大", BatteryRecyclingTest.text(detail, R.id.error_code_tv));
		assertEquals("王经理", BatteryRecyclingTest.text(detail, R.id.maintain_user_tv));
		assertEquals("赵先生", BatteryRecyclingTest.text(detail, R.id.customer_name_tv));
		assertEquals("已更换", BatteryRecyclingTest.text(detail, R.id.replace_battery_tv));
	}

	/**
	 * Checks one repair row: its status text, the text colour, and the visibility of the
	 * out-of-warranty label.
	 */
	private static void assertStatus(View repair, String text, int colour, int warrantyLabel) {
		TextView status = (TextView) repair.findViewById(R.id.service_status_txt);
		assertEquals(text, status.getText().toString());
		assertEquals(colour, status.getCurrentTextColor());
		assertEquals(warrantyLabel, repair.findViewById(R.id.out_of_service_txt).getVisibility());
	}
}
