/*
 * End-to-end Robolectric flows through the transport screens for both roles: a dealer adds return
 * shipments and signs for compensation, and an organisation admin signs returns and sends
 * compensation. Each test opens TransportActivity through Logistics.open and drives the child
 * activities it starts. The child's result is handed back with Host.result, and the test reloads
 * the list, then reads the server store's returnfactory, bpitems and bpshipments rows through
 * Logistics.rows and Logistics.field to see what was written. In TransportActivity's list, row 0
 * is the header holding the tab's buttons and search fields, so shipments start at index 1.
 * Network work finishes asynchronously, so every check after a click polls with Host.waitUntil.
 */
package com.gartetro.battery.star.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.AddReturnFactoryActivity;
import com.gartetro.battery.star.activity.LogisticsTrackingInfoActivity;
import com.gartetro.battery.star.activity.PayBatteryHistroyActivity;
import com.gartetro.battery.star.activity.PayForBatteryActivity;
import com.gartetro.battery.star.activity.PayForSendBatteryHistroyActivity;
import com.gartetro.battery.star.activity.PrePayListActivity;
import com.gartetro.battery.star.activity.SendBatteryHistroyActivity;
import com.gartetro.battery.star.activity.SignBatteryHistroyActivity;
import com.gartetro.battery.star.activity.SignBatteryResultActivity;
import com.gartetro.battery.star.activity.SignReturnFactoryBatteryActivity;
import com.gartetro.battery.star.activity.TransportActivity;
import com.gartetro.battery.star.activity.TransportInfoActivity;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;
import com.gartetro.battery.star.scan.Scanner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	@Test
	public void dealerSendsAReturnShipmentAndPagesThroughTheList() throws Exception {
		TransportActivity transport = Logistics.open("dealer01");
		ListView list = Logistics.list(transport);
		// the add header, then the first page of the dealer's returns on the way
		assertEquals(11, list.getAdapter().getCount());
		assertTrue(Logistics.texts(Logistics.row(list, 1)).contains("SF1605010001"));

		Logistics.row(list, 0).findViewById(R.id.add_return_factory_btn).performClick();
		AddReturnFactoryActivity add = Host.next();
		Spinner carrier = (Spinner) add.findViewById(R.id.add_transport_name_txt);
		// The carrier spinner gets its adapter only once the dictionary has loaded, so the test
		// waits for it.
		Host.waitUntil(() -> carrier.getAdapter() != null);
		// The add screen shows the organisation that serves the dealer's area.
		assertTrue(Host.texts(add).contains("苏州服务中心"));
		// Item 1 is the carrier stored later as logistics_company. The always-true wait gives the
		// selection a turn to be handled before its text is checked.
		carrier.setSelection(1);
		Host.waitUntil(() -> true);
		assertTrue(Host.readsWhole(Host.chosen(carrier)));
		add.findViewById(R.id.barcode_btn).performClick();
		// The waybill is entered by scanning after the barcode button, not by typing.
		Scanner.scan(add, "ZT1606010099");
		((EditText) add.findViewById(R.id.add_battery_num)).setText("3");
		add.findViewById(R.id.sure_return_factory_btn).performClick();
		// The screen finishes only when the server accepted the return, so waiting for it is the
		// success check.
		Host.waitUntil(add::isFinishing);

		// The new row is found by its waybill. usercode is the logged-in dealer, and allnums is
		// the typed count stored as a string.
		JsonObject sent = Logistics.rows("returnfactory", "waybillnum", "ZT1606010099").get(0);
		assertEquals("dealer01", Logistics.field(sent, "usercode"));
		assertEquals("1", Logistics.field(sent, "orgid"));
		assertEquals("zhongtong", Logistics.field(sent, "logistics_company"));
		assertEquals("3", Logistics.field(sent, "allnums"));
		// The add screen's result makes TransportActivity reload, so the new return leads the list
		// at row 1 with its carrier name and count.
		Host.result(add, transport);
		Host.waitUntil(() -> !Host.progressShowing());
		assertTrue(Logistics.texts(Logistics.row(list, 1)).containsAll(Arrays.asList("ZT1606010099", "中通快递", "3组")));

		// pulling up past the end brings the next page under the first
		Host.pullUp((PullToRefreshListView) transport.findViewById(R.id.list_view));
		// The count goes from 11 to 13, so the second page adds two returns below the first ten;
		// row 12 is the last of them.
		Host.waitUntil(() -> list.getAdapter().getCount() == 13);
		assertTrue(Logistics.texts(Logistics.row(list, 12)).contains("ZT1605010011"));
	}

	@Test
	public void organisationSignsAReturnShipmentWithTheCountsOfEachCode() throws Exception {
		TransportActivity transport = Logistics.open("orgadmin01");
		// For an organisation admin the same button is labelled for signing complaint batteries,
		// and both dealer-only tabs are hidden.
		assertEquals("签收客诉电池", Logistics.text(transport, R.id.return_factory_btn));
		assertEquals(View.GONE, transport.findViewById(R.id.wait_for_sign_btn).getVisibility());
		assertEquals(View.GONE, transport.findViewById(R.id.done_sign_btn).getVisibility());
		ListView list = Logistics.list(transport);
		assertEquals(11, list.getAdapter().getCount());

		// the waybill typed into the header filters the list
		View header = Logistics.row(list, 0);
		((EditText) header.findViewById(R.id.barcode_edit)).setText("SF1605010001");
		header.findViewById(R.id.query_battery_btn).performClick();
		// The filtered list holds the header and the single matching shipment, hence a count of 2.
		Host.waitUntil(() -> !Host.progressShowing() && list.getAdapter().getCount() == 2);
		View shipment = Logistics.row(list, 1);
		// The row shows the dealer's name with phone, the province and city, and the 6 groups
		// sent.
		assertTrue(Logistics.texts(shipment).containsAll(Arrays.asList("王经理(13800000001)", "江苏省-苏州市", "6组")));

		shipment.findViewById(R.id.sign_btn).performClick();
		SignReturnFactoryBatteryActivity sign = Host.next();
		Host.waitUntil(() -> !Host.progressShowing());
		assertTrue(Host.texts(sign).contains("SF1605010001"));
		// Three codes are scanned and three are typed, so both entry paths feed the same list of
		// six.
		for (String code : Arrays.asList("20160401C00301", "20160401C00302", "20160401C00303")) {
			sign.findViewById(R.id.barcode_battery_code_btn).performClick();
			Scanner.scan(sign, code);
		}
		for (String code : Arrays.asList("20160401C00304", "20160401C00305", "20160401C00306")) {
			sign.findViewById(R.id.write_barcode_battery_code_btn).performClick();
			Logistics.type(code);
		}
		sign.findViewById(R.id.sure_sign_battery_btn).performClick();

		// by the dealer's records: one new, one service, one pre-compensated, one recycled, and
		// two without a record, which count as returned as they are until rechecked
		SignBatteryResultActivity result = Host.next();
		// Sent and received are both 6, so the difference is 0.
		assertEquals("6组", Logistics.text(result, R.id.send_battery_num));
		assertEquals("6组", Logistics.text(result, R.id.received_battery_num));
		assertEquals("0", Logistics.text(result, R.id.difference_num_tv));
		assertEquals("1组", Logistics.text(result, R.id.new_battery_num));
		assertEquals("1组", Logistics.text(result, R.id.service_battery_num));
		assertEquals("1", Logistics.text(result, R.id.pre_pay_battery_num_tv));
		assertEquals("1", Logistics.text(result, R.id.recyling_nums));
		assertEquals("2组", Logistics.text(result, R.id.orginal_return_battery_num));
		assertEquals("2", Logistics.text(result, R.id.no_battery_num_tv));
		ListView recheck = (ListView) result.findViewById(R.id.no_used_battery_listview);
		// Row 1 of the recheck list is C00305, one of the two codes without a record, showing
		// 检测正常.
		View faulty = Logistics.row(recheck, 1);
		assertTrue(Logistics.texts(faulty).containsAll(Arrays.asList("20160401C00305", "检测正常")));
		faulty.findViewById(R.id.check_battery_result_layout).performClick();
		// Option 1 of the check-result picker moves this code from returned-as-is to new: new goes
		// from 1 to 2, returned-as-is from 2 to 1.
		Logistics.choose(1);
		assertEquals("2", Logistics.text(result, R.id.new_battery_num));
		assertEquals("1组", Logistics.text(result, R.id.orginal_return_battery_num));
		Logistics.row(recheck, 1).findViewById(R.id.change_battery_layout).performClick();
		// Option 1 of the change picker then moves the same code from new to service: new goes
		// back to 1, and service rises to 2.
		Logistics.choose(1);
		assertEquals("1", Logistics.text(result, R.id.new_battery_num));
		assertEquals("2", Logistics.text(result, R.id.service_battery_num));

		result.findViewById(R.id.ok).performClick();
		Host.waitUntil(result::isFinishing);
		// Results are passed back innermost first, result screen to signing, then signing to the
		// list, so each parent sees its child's outcome before its own parent does.
		Host.result(result, sign);
		Host.result(sign, transport);
		Host.waitUntil(() -> !Host.progressShowing());
		JsonObject signed = Logistics.rows("returnfactory", "id", "1").get(0);
		// Status "1" marks the return as signed, and sjnums is the 6 received.
		assertEquals("1", Logistics.field(signed, "status"));
		assertEquals("6", Logistics.field(signed, "sjnums"));
		// A code-to-kind map is built, and the TreeMap sorts it by code, so the string comparison
		// does not depend on the store's row order. Four codes get an item; C00303 and C00304, the
		// pre-compensated and recycled ones, get none.
		Map<String, String> owed = new HashMap<>();
		for (JsonObject item : Logistics.rows("bpitems", "returnid", "1")) {
			owed.put(Logistics.field(item, "idcode"), Logistics.field(item, "kind"));
		}
		assertEquals("{20160401C00301=全新电池, 20160401C00302=服务电池, 20160401C00305=服务电池, 20160401C00306=原样返回}",
				new TreeMap<>(owed).toString());

		// the lists: no longer to sign, and among the signed
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			assertFalse(Logistics.texts(Logistics.row(list, i)).contains("SF1605010001"));
		}
		// The header's history link opens the list of signed returns, with the newest at row 0.
		Logistics.row(list, 0).findViewById(R.id.sign_battery_histroy_tv).performClick();
		SignBatteryHistroyActivity history = Host.next();
		Host.waitUntil(() -> !Host.progressShowing());
		View latest = Logistics.row(Logistics.list(history), 0);
		assertTrue(Logistics.texts(latest).containsAll(Arrays.asList("SF1605010001", "6组", "0组")));
		latest.findViewById(R.id.transport_num).performClick();
		TransportInfoActivity info = Host.next();
		assertEquals("SF1605010001", Logistics.text(info, R.id.transport_info_waybill_tv));
	}

	@Test
	public void organisationSendsCompensationAndTheDealersWaitingCountsDrop() throws Exception {
		TransportActivity transport = Logistics.open("orgadmin01");
		// The send tab lists the dealers who are owed compensation.
		transport.findViewById(R.id.return_factory_send_btn).performClick();
		Host.waitUntil(() -> !Host.progressShowing());
		ListView list = Logistics.list(transport);
		// A count of 3 is the header plus two dealers.
		assertEquals(3, list.getAdapter().getCount());
		// owed: 2 new, 1 service, 1 to return as it is; 4 that may be pre-compensated
		assertEquals("王经理(13800000001)", Logistics.text(Logistics.row(list, 1), R.id.tab2_send_username_tv));
		assertEquals(Arrays.asList("2组", "1组", "1组", "4组"), waiting(Logistics.row(list, 1)));

		Logistics.row(list, 0).findViewById(R.id.pre_query_battery_btn).performClick();
		PrePayListActivity prePay = Host.next();
		// The pre-compensation list shows the dealer's 4 pre-compensable groups and a second count
		// of 2.
		assertTrue(Logistics.texts(Logistics.row((ListView) prePay.findViewById(R.id.pre_pay_listview), 0)).containsAll(Arrays.asList("王经理", "4组", "2组")));

		View header = Logistics.row(list, 0);
		((EditText) header.findViewById(R.id.pre_business_name_et)).setText("王");
		header.findViewById(R.id.query_business_btn).performClick();
		// Filtering by the name fragment 王 leaves the header and one dealer.
		Host.waitUntil(() -> !Host.progressShowing() && list.getAdapter().getCount() == 2);
		Logistics.row(list, 1).findViewById(R.id.pay_for_battery_btn).performClick();

		PayForBatteryActivity pay = Host.next();
		Spinner carrier = (Spinner) pay.findViewById(R.id.send_transport_name_txt);
		LinearLayout prePaid = (LinearLayout) pay.findViewById(R.id.pre_pay_num_list);
		// The loop below skips child 0 of the pre-paid panel, which leaves four code rows,
		// matching the 4 pre-compensable groups.
		Host.waitUntil(() -> carrier.getAdapter() != null && prePaid.getChildCount() == 5);
		// The returned-as-is panel holds its heading and the one code owed back.
		assertEquals(Arrays.asList("原样返回电池条码", "20160201E00501"), Logistics.texts(pay.findViewById(R.id.orginal_num_list)));
		carrier.setSelection(1);
		Host.waitUntil(() -> true);
		assertTrue(Host.readsWhole(Host.chosen(carrier)));
		pay.findViewById(R.id.pay_barcode_btn).performClick();
		Scanner.scan(pay, "ZT1606020001");
		// Children 1 and up are searched, and only the row for F00601 is ticked for
		// pre-compensation.
		for (int i = 1; i < prePaid.getChildCount(); i++) {
			if (Logistics.texts(prePaid.getChildAt(i)).contains("20160410F00601")) {
				prePaid.getChildAt(i).findViewById(R.id.battery_select_checkbox).performClick();
			}
		}
		pay.findViewById(R.id.send_barcode_battery_code_btn).performClick();
		// One code is scanned and two are typed; E00501 is the code owed back as it is.
		Scanner.scan(pay, "20160501D00401");
		for (String code : Arrays.asList("20160501D00402", "20160201E00501")) {
			pay.findViewById(R.id.write_barcode_battery_code_btn).performClick();
			Logistics.type(code);
		}
		pay.findViewById(R.id.send_sure_sign_battery_btn).performClick();
		Host.waitUntil(() -> String.valueOf(Host.dialogMessage()).startsWith("本次补赔"));
		// The confirmation counts the one ticked pre-paid code as new, no service, and three codes
		// sent; it is polled because it appears after a server reply.
		assertEquals("本次补赔：预补全新电池1组，预补服务电池0组，共发出电池3组，确认发货？", Host.dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(pay::isFinishing);

		JsonObject sent = Logistics.rows("bpshipments", "waybillnum", "ZT1606020001").get(0);
		assertEquals("dealer01", Logistics.field(sent, "usercode"));
		assertEquals("zhongtong", Logistics.field(sent, "logistics_company"));
		// Codes are stored comma-joined in the order they were entered, and originalnums counts
		// the one returned-as-is code.
		assertEquals("20160501D00401,20160501D00402,20160201E00501", Logistics.field(sent, "codes"));
		assertEquals("2", Logistics.field(sent, "bpnewnums2"));
		assertEquals("1", Logistics.field(sent, "originalnums"));
		Host.result(pay, transport);
		Host.waitUntil(() -> !Host.progressShowing());
		// now 1 new, 1 service, none to return, 3 that may be pre-compensated
		assertEquals(Arrays.asList("1组", "1组", "0组", "3组"), waiting(Logistics.row(list, 1)));

		Logistics.row(list, 0).findViewById(R.id.pay_battery_histroy_tv).performClick();
		PayForSendBatteryHistroyActivity history = Host.next();
		Host.waitUntil(() -> !Host.progressShowing());
		View latest = Logistics.row(Logistics.list(history), 0);
		// The latest compensation sent shows as not yet signed (未签收), with its waybill and the
		// dealer.
		assertTrue(Logistics.texts(latest).containsAll(Arrays.asList("ZT1606020001", "未签收", "2组", "王经理(13800000001)")));
		latest.findViewById(R.id.transport_num).performClick();
		TransportInfoActivity info = Host.next();
		assertEquals("ZT1606020001", Logistics.text(info, R.id.transport_info_waybill_tv));
	}

	@Test
	public void dealerSignsForCompensationAndItMovesToTheHistory() throws Exception {
		TransportActivity transport = Logistics.open("dealer01");
		// The dealer's waiting-to-sign tab lists compensation shipments sent to them.
		transport.findViewById(R.id.wait_for_sign_btn).performClick();
		Host.waitUntil(() -> !Host.progressShowing());
		ListView list = Logistics.list(transport);
		// The header plus one shipment.
		assertEquals(2, list.getAdapter().getCount());
		View shipment = Logistics.row(list, 1);
		assertTrue(Logistics.texts(shipment).containsAll(Arrays.asList("ZT1605200001", "中通快递", "苏州服务中心", "1组")));
		// Tapping the waybill opens tracking, which gets the carrier's code and the waybill.
		shipment.findViewById(R.id.transport_num).performClick();
		LogisticsTrackingInfoActivity tracking = Host.next();
		assertEquals("zhongtong", Logistics.text(tracking, R.id.logistics_company_tv));
		assertEquals("ZT1605200001", Logistics.text(tracking, R.id.logistics_waybill_tv));

		shipment.findViewById(R.id.sign_btn).performClick();
		// After signing, the shipment leaves the list, so only the header remains; the store marks
		// it with status "4".
		Host.waitUntil(() -> !Host.progressShowing() && list.getAdapter().getCount() == 1);
		assertEquals("4", Logistics.field(Logistics.rows("bpshipments", "id", "1").get(0), "status"));

		Logistics.row(list, 0).findViewById(R.id.pay_histroy_tv).performClick();
		PayBatteryHistroyActivity history = Host.next();
		Host.waitUntil(() -> !Host.progressShowing());
		ListView signed = Logistics.list(history);
		// The signed compensation history holds two shipments, the newest at row 0.
		assertEquals(2, signed.getAdapter().getCount());
		View latest = Logistics.row(signed, 0);
		assertTrue(Logistics.texts(latest).containsAll(Arrays.asList("ZT1605200001", "苏州服务中心(0512-66000001)")));
		latest.findViewById(R.id.transport_num).performClick();
		TransportInfoActivity info = Host.next();
		assertEquals("ZT1605200001", Logistics.text(info, R.id.transport_info_waybill_tv));
	}

	@Test
	public void dealerSeesTheReturnsSignedForAndTheirWaybills() throws Exception {
		TransportActivity transport = Logistics.open("dealer01");
		// The header's link opens the history of the dealer's returns that were signed for.
		Logistics.row(Logistics.list(transport), 0).findViewById(R.id.send_battery_histroy_tv).performClick();
		SendBatteryHistroyActivity history = Host.next();
		Host.waitUntil(() -> !Host.progressShowing());
		ListView signed = Logistics.list(history);
		assertEquals(2, signed.getAdapter().getCount());
		View latest = Logistics.row(signed, 0);
		// The row shows the receiving organisation's address together with its phone in brackets.
		assertTrue(Logistics.texts(latest).containsAll(Arrays.asList("SF1603010012", "顺丰速运", "4组", "苏州市吴中区宝带西路18号(0512-66000001)")));
		latest.findViewById(R.id.tab2_battery_transport_num_tv).performClick();
		TransportInfoActivity info = Host.next();
		assertEquals("SF1603010012", Logistics.text(info, R.id.transport_info_waybill_tv));
	}

	/** A dealer's row of compensation waiting: new, service, to return as they are, pre-compensable. */
	private static List<String> waiting(View dealer) {
		// The returned-as-is count is read from the view with id tab2_send_city_tv.
		return Arrays.asList(Logistics.text(dealer, R.id.tab2_need_for_pay_new_battery_num_tv),
				Logistics.text(dealer, R.id.tab2_need_for_pay_service_battery_num_tv),
				Logistics.text(dealer, R.id.tab2_send_city_tv), Logistics.text(dealer, R.id.tab2_pre_pay_battery_tv));
	}
}
