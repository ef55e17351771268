/*
 * Checks the statistics screen opened from the home grid. For a dealer it shows this month's
 * figures along with the recycling row. After a month is picked in the month picker, the screen
 * reloads that month's figures and shows the month on the date button. For the other user the
 * recycling row is hidden, and cancelling the picker opened from the other button enables that
 * button again.
 */
package com.gartetro.battery.star.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.CountActivityNew;
import com.gartetro.battery.star.widget.MonPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class CountTest {

	@Test
	public void aPickedMonthShowsItsFigures() throws Exception {
		Host.startServer();
		CountActivityNew screen = Biz.openGridItem(Host.login("dealer01", "123456"), "统计信息");
		// The month count is the wait signal; the other figures are read only after it has its
		// expected value.
		Host.waitUntil(() -> "3组".equals(BatteryRecyclingTest.text(screen, R.id.month_changed_nums)));
		assertEquals("12组", BatteryRecyclingTest.text(screen, R.id.threemonths_changed_nums));
		assertEquals("2组", BatteryRecyclingTest.text(screen, R.id.received_nums));
		assertEquals("1组", BatteryRecyclingTest.text(screen, R.id.bp_nums));
		assertEquals("25.5元", BatteryRecyclingTest.text(screen, R.id.ems_money));
		assertEquals("0.0元", BatteryRecyclingTest.text(screen, R.id.hs_money));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.batteryrecyid).getVisibility());

		// last month: its own figures and the battery recycled then
		LocalDate last = LocalDate.now().minusMonths(1);
		screen.findViewById(R.id.date_button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof MonPickerDialog);
		// The picker's month is zero-based, so the month value is lowered by one; the day is left
		// at 1.
		picker.updateDate(last.getYear(), last.getMonthValue() - 1, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for a month count different from this month's 3 shows that the new figures have
		// arrived.
		Host.waitUntil(() -> "5组".equals(BatteryRecyclingTest.text(screen, R.id.month_changed_nums)));
		// The button shows year and month as the first seven characters of the ISO date, in the
		// form yyyy-MM.
		assertEquals(last.toString().substring(0, 7), BatteryRecyclingTest.text(screen, R.id.date_button));
		assertEquals("15组", BatteryRecyclingTest.text(screen, R.id.threemonths_changed_nums));
		assertEquals("4组", BatteryRecyclingTest.text(screen, R.id.received_nums));
		assertEquals("30.0元", BatteryRecyclingTest.text(screen, R.id.hs_money));
		assertTrue(screen.findViewById(R.id.date_button).isEnabled());
	}

	@Test
	public void noRecyclingRowWithoutCode7000AndACancelledPickerLeavesTheButtons() throws Exception {
		Host.startServer();
		CountActivityNew screen = Biz.openGridItem(Host.login("orgadmin01", "123456"), "统计信息");
		Host.waitUntil(() -> "12组".equals(BatteryRecyclingTest.text(screen, R.id.month_changed_nums)));
		assertEquals(View.GONE, screen.findViewById(R.id.batteryrecyid).getVisibility());

		screen.findViewById(R.id.arr_button).performClick();
		// The button stays disabled while its picker is open and is enabled again only after the
		// cancel.
		assertFalse(screen.findViewById(R.id.arr_button).isEnabled());
		ShadowDialog.getLatestDialog().cancel();
		Host.waitUntil(() -> screen.findViewById(R.id.arr_button).isEnabled());
		assertTrue(screen.findViewById(R.id.date_button).isEnabled());
	}
}
