/*
 * Robolectric tests of the customer-service chat against a running XMPP server. Before each test a
 * fresh backend is started and an XmppServer is built over its store; after it, the app's
 * services, the server and the connection held by XmppConnectionManager are torn down.
 * contactCustomerService logs kefu in and logs the dealer into the app, then taps 联系客服. It keeps
 * running AppServices until three services run and the contact list shows kefu online, and every
 * test starts from there. The tests then act as kefu or through the shadow ConnectivityManager,
 * and read the app's reaction from its screen or its broadcasts.
 */
package com.gartetro.battery.star.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.ContacterMainActivity;
import com.gartetro.battery.star.activity.HomeActivity;
import com.gartetro.battery.star.activity.LoginActivity;
import com.gartetro.battery.star.activity.MainPageActivity;
import com.gartetro.battery.star.activity.MoreActivity;
import com.gartetro.battery.star.adapter.MainAdapter;
import com.gartetro.battery.star.service.IMChatService;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.XmppConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 联系客服 against the XMPP server (prosody) with the accounts of the data. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceChatTest {

	private XmppServer xmpp;
	/**
	 * Robolectric only records startService and stopService, so the tests call run() to carry out
	 * those requests.
	 */
	private final AppServices services = new AppServices();
	private HomeActivity home;
	/**
	 * kefu's own connection, which the tests use to send to the dealer and to watch the dealer's
	 * presence and messages.
	 */
	private XMPPConnection kefu;

	@Before
	public void startServers() throws Exception {
		// Each test gets its own backend store, and the XMPP accounts are taken from it.
		xmpp = XmppServer.start(Host.startServer().store());
	}

	@After
	public void stopServers() {
		// Services are destroyed first, then the server is stopped, and then the manager's
		// connection is disconnected so the next test does not find it still open.
		services.stopAll();
		xmpp.stop();
		XmppConnectionManager.getInstance().disconnect();
	}

	/**
	 * With customer service (kefu) online, logs in, taps 联系客服 on the main page and waits for
	 * the services and the contact list.
	 */
	private ContacterMainActivity contactCustomerService() throws Exception {
		// kefu logs in before the dealer, so the contact list can show it as online.
		kefu = xmpp.login("kefu");
		home = Host.login("dealer01", "123456");
		MainPageActivity main = Host.openTab(home, "main");
		GridView grid = (GridView) main.findViewById(R.id.main_gridview);
		MainAdapter adapter = (MainAdapter) grid.getAdapter();
		// The grid is searched by item name, and the matching cell's view is clicked at its
		// position.
		for (int i = 0; i < adapter.getCount(); i++) {
			if ("联系客服".equals(adapter.getMainItems().get(i).getItemName())) {
				grid.performItemClick(adapter.getView(i, null, grid), i, i);
			}
		}
		ContacterMainActivity contacts = Host.next();
		Host.waitUntil(() -> {
			// run() is called inside the condition so that start requests made while waiting are
			// carried out as they arrive.
			services.run();
			return services.count() == 3 && Host.texts(contacts).contains("客服")
					&& Host.texts(contacts).contains("在线");
		});
		return contacts;
	}

	@Test
	public void contactCustomerServiceLogsInAndListsTheUsersContacts() throws Exception {
		contactCustomerService();
		// The dealer's presence showing as available on kefu's roster shows that the app signed in
		// over XMPP.
		Host.waitUntil(() -> kefu.getRoster().getPresence(xmpp.jid("dealer01")).isAvailable());
	}

	@Test
	public void messagesTypedToThePickedContactReachItAndItsRepliesShow() throws Exception {
		ContacterMainActivity chat = contactCustomerService();
		List<String> received = new CopyOnWriteArrayList<>();
		// Smack calls the listener on its own thread while the test reads the list, hence the
		// CopyOnWriteArrayList.
		kefu.addPacketListener(p -> received.add(((Message) p).getBody()), new MessageTypeFilter(Message.Type.chat));
		ListView contacts = (ListView) chat.findViewById(R.id.contacter_listview);
		// The first contact is picked as the chat partner.
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		for (String text : new String[] { "电池不充电", "型号48V20AH" }) {
			((EditText) chat.findViewById(R.id.chat_et)).setText(text);
			chat.findViewById(R.id.send_btn).performClick();
			// Each text must show locally, prefixed 我：, before the next one is sent.
			Host.waitUntil(() -> Host.texts(chat).contains("我：" + text));
		}
		Host.waitUntil(() -> received.size() == 2);
		// Both bodies arrive, in the order they were sent.
		assertEquals(List.of("电池不充电", "型号48V20AH"), received);

		Message reply = new Message(xmpp.jid("dealer01"), Message.Type.chat);
		reply.setBody("请把电池送到网点检测");
		kefu.sendPacket(reply);
		// kefu's reply shows in the chat prefixed 客服：.
		Host.waitUntil(() -> Host.texts(chat).contains("客服：请把电池送到网点检测"));
	}

	@Test
	public void aDroppedConnectionIsReconnectedAndMessagesAreBroadcast() throws Exception {
		contactCustomerService();
		// The server cuts the dealer's session without the app asking.
		xmpp.drop("dealer01");
		// The reconnect result is read from the app's broadcast, and success carries true.
		Host.waitUntil(() -> broadcast(ConstantUtil.ACTION_RECONNECT_STATE) != null);
		assertEquals(ConstantUtil.RECONNECT_STATE_SUCCESS, broadcast(ConstantUtil.ACTION_RECONNECT_STATE)
				.getBooleanExtra(ConstantUtil.RECONNECT_STATE, false));

		Message message = new Message(xmpp.jid("dealer01"), Message.Type.chat);
		message.setBody("您好，请问有什么可以帮您？");
		kefu.sendPacket(message);
		Host.waitUntil(() -> broadcast(ConstantUtil.NEW_MESSAGE_ACTION) != null);
		Intent received = broadcast(ConstantUtil.NEW_MESSAGE_ACTION);
		assertEquals("您好，请问有什么可以帮您？", received.getStringExtra(IMChatService.MESSAGE_BODY_KEY));
		// The sender arrives as a full JID, so only the part before "/" is compared with kefu's
		// bare JID.
		assertEquals(xmpp.jid("kefu"), received.getStringExtra(IMChatService.MESSAGE_FROM_KEY).split("/")[0]);
	}

	@Test
	public void aConnectionDroppedOfflineIsReconnectedWhenTheNetworkReturns() throws Exception {
		contactCustomerService();
		// The connection is taken before the drop; the same object is later checked as
		// authenticated again.
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the reconnect attempt fails and its broadcast carries false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		xmpp.drop("dealer01");
		Host.waitUntil(() -> broadcast(ConstantUtil.ACTION_RECONNECT_STATE) != null);
		assertEquals(ConstantUtil.RECONNECT_STATE_FAIL, broadcast(ConstantUtil.ACTION_RECONNECT_STATE)
				.getBooleanExtra(ConstantUtil.RECONNECT_STATE, true));
		assertFalse(connection.isConnected());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The network is restored and the app is told with the system's connectivity broadcast.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// broadcast() returns the latest match, so this waits for a later reconnect broadcast that
		// carries true.
		Host.waitUntil(() -> broadcast(ConstantUtil.ACTION_RECONNECT_STATE)
				.getBooleanExtra(ConstantUtil.RECONNECT_STATE, false));
		assertTrue(connection.isAuthenticated());
	}

	@Test
	public void logOutStopsTheServicesAndClosesTheConnection() throws Exception {
		contactCustomerService();
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		MoreActivity more = Host.openTab(home, "more");
		more.findViewById(R.id.exit_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button confirms the exit in this dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.<LoginActivity>next();
		// run() carries out the stop requests made by logging out, which leaves no service
		// running.
		services.run();
		assertEquals(0, services.count());
		assertFalse(connection.isConnected());
		// kefu sees the dealer go unavailable once the app's connection has closed.
		Host.waitUntil(() -> !kefu.getRoster().getPresence(xmpp.jid("dealer01")).isAvailable());
	}

	/** The latest broadcast the app sent with the action, or null. */
	private static Intent broadcast(String action) {
		// Every match overwrites the last one, so the latest wins; with no match the result is
		// null.
		Intent found = null;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found = intent;
			}
		}
		return found;
	}
}
