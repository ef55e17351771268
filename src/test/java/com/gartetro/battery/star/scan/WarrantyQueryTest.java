/*
 * Checks the 保修期查询 screen. A typed or scanned code is looked up, and the screen shows the
 * production date, the warranty end date, the payment status and a verdict text. openQuery starts
 * a server, logs in and opens the screen from the main grid. scan feeds a code through the
 * scanner, and waitForVerdict waits for the server's answer. The dates are read from the code
 * itself first and shown as 年月日 text, then replaced by the server's dashed dates once the answer
 * arrives.
 */
package com.gartetro.battery.star.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.MainPageActivity;
import com.gartetro.battery.star.activity.TermOfServiceStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarrantyQueryTest {

	/** Logs in and opens 保修期查询 from the main page. */
	private static TermOfServiceStatusActivity openQuery(String user) throws Exception {
		Host.startServer();
		HomeActivity home = Host.login(user, "123456");
		MainPageActivity main = Host.openTab(home, "main");
		GridView grid = (GridView) main.findViewById(R.id.main_gridview);
		// The item is found by its text, so its grid position does not matter.
		shadowOf(grid).clickFirstItemContainingText("保修期查询");
		return Host.next();
	}

	private static void scan(TermOfServiceStatusActivity query, String code) throws Exception {
		query.findViewById(R.id.barcode_scanner_btn).performClick();
		Scanner.scan(query, code);
	}

	private static String text(TermOfServiceStatusActivity query, int id) {
		return ((TextView) query.findViewById(id)).getText().toString();
	}

	private static void waitForVerdict(TermOfServiceStatusActivity query, String verdict) {
		Host.waitUntil(() -> verdict.equals(text(query, R.id.term_of_service_status_content)));
	}

	@Test
	public void typedOrScannedCodeShowsDatesPaymentAndVerdict() throws Exception {
		TermOfServiceStatusActivity query = openQuery("orgadmin01");
		assertEquals("保修期查询", text(query, R.id.title_tv));
		EditText code = (EditText) query.findViewById(R.id.barcode_content);
		// The lower-case o and capital O typed here come out as 0, as the next assertion shows.
		code.setText("2016o315A0O101");
		assertEquals("20160315A00101", code.getText().toString());
		query.findViewById(R.id.barcode_scanner_query_btn).performClick();
		// Produced on 2016-03-15 with its end on 2018-06-15, this code is within warranty and
		// within 15 months of use.
		waitForVerdict(query, "经查询，产品在质保期内，使用时间在15个月以内。");
		assertEquals("2016-03-15", text(query, R.id.product_time_of_service_txt));
		assertEquals("2018-06-15", text(query, R.id.term_time_of_service_txt));
		assertEquals("已付款", text(query, R.id.payment_status_txt));

		scan(query, "20150210B00202");
		assertEquals("20150210B00202", code.getText().toString());
		// This code is past its end date of 2017-05-10, and it shows as unpaid.
		waitForVerdict(query, "经查询，产品已经超过保修期限。");
		assertEquals("2015-02-10", text(query, R.id.product_time_of_service_txt));
		assertEquals("2017-05-10", text(query, R.id.term_time_of_service_txt));
		assertEquals("未付款", text(query, R.id.payment_status_txt));
	}

	@Test
	public void verdictFollowsStatusAndTheCodesDates() throws Exception {
		TermOfServiceStatusActivity query = openQuery("dealer01");
		// before the server answers, the screen reads the dates from the code: a Z eight from the
		// end gives 39 months of warranty, an F four from the end 12 months
		scan(query, "20150520Z0A00303");
		// The scanned code replaces what the field held.
		assertEquals("20150520Z0A00303", text(query, R.id.barcode_content));
		assertEquals("2015年05月20日", text(query, R.id.product_time_of_service_txt));
		// For the Z code, 2015-05-20 plus 39 months gives 2018-08-20.
		assertEquals("2018年08月20日", text(query, R.id.term_time_of_service_txt));
		waitForVerdict(query, "经查询，产品在质保期内，使用时间超出15个月。");
		// Once the answer arrives, the same end date is shown in the server's dashed form.
		assertEquals("2018-08-20", text(query, R.id.term_time_of_service_txt));

		scan(query, "20160710S0F404");
		// For the F code, 2016-07-10 plus 12 months gives 2017-07-10.
		assertEquals("2017年07月10日", text(query, R.id.term_time_of_service_txt));
		waitForVerdict(query, "经查询，产品为服务电池，在质保期内。");
		assertEquals("2017-07-10", text(query, R.id.term_time_of_service_txt));
	}

	@Test
	public void unknownBatteryShowsTheServersMessage() throws Exception {
		TermOfServiceStatusActivity query = openQuery("dealer01");
		((EditText) query.findViewById(R.id.barcode_content)).setText("20990101X00000");
		query.findViewById(R.id.barcode_scanner_query_btn).performClick();
		// An unknown code gives only a toast, and the date fields stay empty.
		Host.waitUntil(() -> "未查询到该电池信息".equals(Host.toast()));
		assertEquals("", text(query, R.id.product_time_of_service_txt));
	}
}
