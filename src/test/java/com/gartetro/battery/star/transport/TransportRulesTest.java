/*
 * Robolectric tests of the refusal and validation paths of the transport screens. Each test opens
 * TransportActivity as one of the store's accounts through Logistics.open, clicks list rows into
 * the add-return, signing and compensation activities, and checks the toast or dialog text that
 * each rule produces. To force a failure, some steps replace an endpoint's reply with
 * Logistics.server.on or edit a store table directly. Afterwards the test checks that a refusal
 * wrote no row and opened no next screen. A table edited in one step keeps its change for the
 * steps after it, which is why a removed organisation is added back.
 */
package com.gartetro.battery.star.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.AddReturnFactoryActivity;
import com.gartetro.battery.star.activity.PayForBatteryActivity;
import com.gartetro.battery.star.activity.SignReturnFactoryBatteryActivity;
import com.gartetro.battery.star.activity.TransportActivity;
import com.gartetro.battery.star.activity.UpdateUserDetailInfoActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class TransportRulesTest {

	@Test
	public void aDealerWithoutBankCardOrTaobaoIsSentToTheProfileFirst() throws Exception {
		TransportActivity transport = Logistics.open("dealer02");
		// For a dealer, the top button reads as the batteries they sent, and the send tab's button
		// is hidden.
		assertEquals("您发出的电池", Logistics.text(transport, R.id.return_factory_btn));
		assertEquals(View.GONE, transport.findViewById(R.id.return_factory_send_btn).getVisibility());
		ListView list = Logistics.list(transport);
		// The count of 2 is the header at index 0 plus one shipment at index 1.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(Logistics.texts(Logistics.row(list, 1)).contains("DB1605030015"));

		// For this dealer, tapping add in the header opens the profile editor, not the add screen.
		Logistics.row(list, 0).findViewById(R.id.add_return_factory_btn).performClick();
		Intent[] next = new Intent[1];
		// getNextStartedActivity hands each intent out once, so the lambda keeps the one it found
		// in a one-element array; a plain local could not be assigned from inside the lambda.
		Host.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(UpdateUserDetailInfoActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void aReturnNeedsWaybillAndCountAndANewWaybill() throws Exception {
		TransportActivity transport = Logistics.open("dealer01");
		Logistics.row(Logistics.list(transport), 0).findViewById(R.id.add_return_factory_btn).performClick();
		AddReturnFactoryActivity add = Host.next();
		Host.waitUntil(() -> ((Spinner) add.findViewById(R.id.add_transport_name_txt)).getAdapter() != null);
		View submit = add.findViewById(R.id.sure_return_factory_btn);
		// With both fields empty, the waybill check runs first, so the toast names the waybill
		// number field.
		submit.performClick();
		assertEquals("运单号码", Host.toast());
		((EditText) add.findViewById(R.id.add_transport_num_txt)).setText("ZT1605010002");
		((EditText) add.findViewById(R.id.add_battery_num)).setText("0");
		// A count of 0 is refused before any request is sent, which is why no progress dialog
		// shows afterwards.
		submit.performClick();
		assertEquals("电池数量要大于0", Host.toast());
		assertFalse(Host.progressShowing());

		// the server refuses a waybill it has already
		((EditText) add.findViewById(R.id.add_battery_num)).setText("2");
		// Once the count is valid the request goes out. ZT1605010002 already exists on the server,
		// so its refusal is toasted and the screen stays open.
		submit.performClick();
		Host.waitUntil(() -> !Host.progressShowing());
		assertEquals("该运单号已存在", Host.toast());
		assertFalse(add.isFinishing());
		// The table still holds 15 rows, the number it starts with, so the refused return added
		// nothing.
		assertEquals(15, Logistics.server.store().table("returnfactory").size());
	}

	@Test
	public void signingAndCompensationCheckTheirCodesBeforeSubmitting() throws Exception {
		TransportActivity transport = Logistics.open("orgadmin01");
		ListView list = Logistics.list(transport);
		// Row 1 is the first shipment under the header, and its sign button opens the signing
		// screen.
		Logistics.row(list, 1).findViewById(R.id.sign_btn).performClick();
		SignReturnFactoryBatteryActivity sign = Host.next();
		Host.waitUntil(() -> !Host.progressShowing());
		// Submitting before any code is scanned is refused locally.
		sign.findViewById(R.id.sure_sign_battery_btn).performClick();
		assertEquals("请至少扫描一个电池条码", Host.toast());
		// a check that fails on the way closes the dialog
		Logistics.server.on("/star/checkEdu.do", r -> "");
		sign.findViewById(R.id.write_barcode_battery_code_btn).performClick();
		Logistics.type("20160401C00301");
		sign.findViewById(R.id.sure_sign_battery_btn).performClick();
		Host.waitUntil(() -> !Host.progressShowing());
		// A null here means no result screen was started after the failed check.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The send tab is opened because its rows carry the compensation buttons.
		transport.findViewById(R.id.return_factory_send_btn).performClick();
		Host.waitUntil(() -> !Host.progressShowing());
		// (the carrier list can't be had: that is said, and the dialog closes)
		Logistics.server.on("/SystemWeb/getAllSystemDict.do", r -> Store.reply(true, "数据字典暂不可用"));
		Logistics.row(list, 2).findViewById(R.id.pay_for_battery_btn).performClick();
		PayForBatteryActivity pay = Host.next();
		Host.waitUntil(() -> !Host.progressShowing());
		assertEquals("数据字典暂不可用", Host.toast());
		View submit = pay.findViewById(R.id.send_sure_sign_battery_btn);
		submit.performClick();
		// With no codes entered, the compensation submit is refused before any request.
		assertEquals("请至少扫入一组电池", Host.toast());

		// an unknown code turns red; a known one, though sent before, does not
		for (String code : Arrays.asList("20169999Z99999", "20160301H00801")) {
			pay.findViewById(R.id.write_barcode_battery_code_btn).performClick();
			Logistics.type(code);
		}
		ListView codes = (ListView) pay.findViewById(R.id.send_listview);
		// Rows 1 and 2 hold the two codes in the order they were typed.
		TextView unknown = (TextView) Logistics.row(codes, 1).findViewById(R.id.battery_barcode_tv);
		// The red colour appears only after the code's lookup returns, so it is polled; the code
		// that was sent before stays black.
		Host.waitUntil(() -> unknown.getCurrentTextColor() == Color.RED);
		TextView sentBefore = (TextView) Logistics.row(codes, 2).findViewById(R.id.battery_barcode_tv);
		assertEquals(Color.BLACK, sentBefore.getCurrentTextColor());

		submit.performClick();
		// A missing waybill is reported in an alert dialog, not a toast.
		assertEquals("运单号不能为空", Host.dialogMessage());
		((EditText) pay.findViewById(R.id.send_transport_num_txt)).setText("DB1606030001");
		submit.performClick();
		// The dialog comes after the server's reply, so it is polled. The server names the unknown
		// code first.
		Host.waitUntil(() -> String.valueOf(Host.dialogMessage()).contains("不存在"));
		assertEquals("电池条码20169999Z99999不存在", Host.dialogMessage());
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		// The refusal dialog offers only a way back: the negative button is hidden and the
		// positive one is labelled 返回.
		assertEquals(View.GONE, refusal.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals("返回", refusal.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// without the unknown code, the one sent before is refused
		Logistics.row(codes, 1).findViewById(R.id.delete_battery_num_tv).performClick();
		Host.waitUntil(() -> codes.getAdapter().getCount() == 2);
		submit.performClick();
		Host.waitUntil(() -> String.valueOf(Host.dialogMessage()).contains("已补赔发出"));
		assertEquals("电池20160301H00801已补赔发出", Host.dialogMessage());
		// bpshipments still holds its 2 rows, so neither refused submit created a shipment.
		assertEquals(2, Logistics.server.store().table("bpshipments").size());
	}

	@Test
	public void refusalsFromTheServerAreShownAndCloseTheDialog() throws Exception {
		TransportActivity transport = Logistics.open("dealer01");
		ListView list = Logistics.list(transport);

		// no organisation serves the dealer's area
		JsonArray orgs = Logistics.server.store().table("orgs");
		// With the first organisation removed, none serves the dealer's area. The element is kept
		// so it can be restored for the later steps.
		JsonElement org = orgs.remove(0);
		Logistics.row(list, 0).findViewById(R.id.add_return_factory_btn).performClick();
		Host.waitUntil(() -> !Host.progressShowing());
		assertEquals("您所在区域暂无服务网点", Host.toast());
		orgs.add(org);

		// the carrier list can't be had
		Logistics.server.on("/SystemWeb/getAllSystemDict.do", r -> Store.reply(true, "数据字典暂不可用"));
		Logistics.row(list, 0).findViewById(R.id.add_return_factory_btn).performClick();
		AddReturnFactoryActivity add = Host.next();
		Host.waitUntil(() -> !Host.progressShowing());
		assertEquals("数据字典暂不可用", Host.toast());
		// The add screen is closed before the test goes back to the transport list.
		add.finish();

		// the compensation was signed for meanwhile
		transport.findViewById(R.id.wait_for_sign_btn).performClick();
		Host.waitUntil(() -> !Host.progressShowing());
		// The store is changed after the list has loaded, so the row still offers signing. A
		// dealer's own signing also writes status "4", as TransportTest checks.
		Logistics.server.store().find("bpshipments", "id", "1").addProperty("status", "4");
		Logistics.row(list, 1).findViewById(R.id.sign_btn).performClick();
		Host.waitUntil(() -> !Host.progressShowing());
		assertEquals("该补赔已签收", Host.toast());
	}
}
