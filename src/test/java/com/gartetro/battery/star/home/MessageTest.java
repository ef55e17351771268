/*
 * Logs in as orgadmin01 and then dealer01. On the message tab it checks that only dealer01's three
 * unread messages show, newest first, and that the type picker filters them. It then reads one
 * message from the full list and expects both the server's store and the phone's unread count to
 * record it. Finally it deletes one message by a long press, which removes it from the list and
 * from the phone's store.
 */
package com.gartetro.battery.star.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.MessageActivity;
import com.gartetro.battery.star.activity.TestActivity;
import com.gartetro.battery.star.bean.MessageBean;
import com.gartetro.battery.star.db.UserAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StarServer;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Test
	public void theUsersMessagesFilteredByTypeATapReadsOneALongPressDeletesOne() throws Exception {
		StarServer server = Host.startServer();
		// Logging in as another user first means the list must still hold only dealer01's
		// messages.
		Host.login("orgadmin01", "123456");
		MessageActivity messages = Host.openTab(Host.login("dealer01", "123456"), "message");
		ListView list = (ListView) messages.findViewById(R.id.message_listview);
		// only this user's messages, newest first, all unread
		assertEquals(Arrays.asList("财务消息", "物流通知", "返厂提醒"), titles(list));
		assertEquals(3, new UserAccountManager(messages).queryMessageUnReadCount("dealer01"));

		messages.findViewById(R.id.message_type_layout).performClick();
		Screens.clickText(Screens.root(ShadowAlertDialog.getLatestAlertDialog()), "物流通知");
		assertEquals("物流通知", ((TextView) messages.findViewById(R.id.message_type_tv)).getText().toString());
		assertEquals(Arrays.asList("物流通知"), titles(list));

		// 全部消息 stays all after a message is read and the list comes back
		messages.findViewById(R.id.all_message_btn).performClick();
		assertEquals(3, titles(list).size());
		// Position 1 of the full list is the second row, 物流通知, which the server holds under id
		// "2".
		list.performItemClick(null, 1, 1);
		TestActivity detail = Host.next();
		assertTrue(Host.texts(detail).containsAll(Arrays.asList("物流通知",
				"您的补赔电池已发货,运单号SF1000000001。", "2016-05-04 15:00:00")));
		Host.waitUntil(() -> "1".equals(server.store().find("messages", "id", "2").get("read").getAsString()));
		// The phone's unread count falls from 3 to 2 once the detail has been shown.
		assertEquals(2, new UserAccountManager(messages).queryMessageUnReadCount("dealer01"));
		detail.findViewById(R.id.back_btn).performClick();
		Host.back(messages);
		assertEquals(3, titles(list).size());

		// a long press deletes the message from the list and the phone
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除该消息吗？", Host.dialogMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> true);
		assertEquals(Arrays.asList("财务消息", "返厂提醒"), titles(list));
		List<String> stored = new ArrayList<>();
		for (MessageBean bean : new UserAccountManager(messages).queryAllMessage("dealer01")) {
			stored.add(bean.getMessageTitle());
		}
		assertEquals(Arrays.asList("财务消息", "返厂提醒"), stored);
		// Confirming the delete also closes the dialog.
		assertFalse(confirm.isShowing());
	}

	/** The titles the list shows. */
	private static List<String> titles(ListView list) {
		// Has the shadow build the list's rows from its adapter, so the child views read below
		// exist; only rows built this way are counted.
		shadowOf(list).populateItems();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.message_title_tv)).getText().toString());
		}
		return titles;
	}
}
