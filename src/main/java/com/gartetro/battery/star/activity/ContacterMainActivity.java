/*
 * Shows the roster of the shared XMPP connection with each contact's availability, plus a chat
 * pane for the contact picked from that list. loadRoster reads the roster on a worker thread and
 * posts the entries to handler, which swaps in the new list on the main thread; rosterReceiver
 * repeats the load on every roster broadcast. sendMessage sends the typed text on a worker thread
 * and handler lists it after sendPacket returns, while chatReceiver lists incoming messages, both
 * labelled through nameOf. Both receivers are registered in onCreate and unregistered in
 * onDestroy.
 */
package com.gartetro.battery.star.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.service.IMChatService;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.util.XmppConnectionManager;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服联系人列表: the roster of the logged-in XMPP user with each contact's presence. It reloads
 * whenever IMContactService broadcasts a roster change. Tapping a contact picks it to chat with;
 * the messages sent to it and those IMChatService broadcasts are listed with who wrote them.
 */
public class ContacterMainActivity extends BaseActivity {

	/**
	 * Codes the worker threads pass to handler. msg.obj is the new contact list for
	 * LOAD_ROSTER_SUCCESS and the sent text for SEND_MESSAGE_SUCCESS.
	 */
	private static final int LOAD_ROSTER_SUCCESS = 1;
	private static final int SEND_MESSAGE_SUCCESS = 2;
	private static final int SEND_MESSAGE_FAIL = 3;

	private Button backBtn;
	private ListView contacterListView;
	private ContacterAdapter adapter;
	/**
	 * In the shown code it is only replaced, by handler on the main thread, where the adapter, the
	 * item click listener and nameOf read it.
	 */
	private List<Contacter> contacters = new ArrayList<Contacter>();
	private EditText chatEt;
	/**
	 * Holds chat lines of the form "sender：text" in the order they reach the main thread.
	 */
	private ArrayAdapter<String> chatAdapter;
	/** 正在聊天的联系人地址 */
	private String chatUser;

	/**
	 * Any of the four roster actions triggers a full reload rather than applying the single
	 * change.
	 */
	private BroadcastReceiver rosterReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadRoster();
		}
	};

	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The sender's address ends with its resource (user@domain/resource).
			String from = intent.getStringExtra(IMChatService.MESSAGE_FROM_KEY).split("/")[0];
			// The stripped address is compared with the roster addresses, so a sender not in the
			// roster or without a roster name is shown by its address.
			chatAdapter.add(nameOf(from) + "：" + intent.getStringExtra(IMChatService.MESSAGE_BODY_KEY));
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_ROSTER_SUCCESS:
				// Also closes the progress dialog MainPageActivity shows while it logs in.
				DialogUtil.dismissProgressDialog();
				// The reference is swapped and the adapter notified on the same thread, so the
				// ListView's count and data stay in step.
				contacters = (List<Contacter>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case SEND_MESSAGE_SUCCESS:
				// Reached only after sendPacket returned without exception, so the line is listed
				// only when the connection took it.
				chatAdapter.add("我：" + msg.obj);
				break;
			case SEND_MESSAGE_FAIL:
				toastShort("发送失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacter_main);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		contacterListView = (ListView) findViewById(R.id.contacter_listview);
		contacterListView.setEmptyView(findViewById(R.id.contacter_empty_tv));
		adapter = new ContacterAdapter();
		contacterListView.setAdapter(adapter);
		contacterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stores the roster address; sendMessage reads it when the send button is pressed.
				chatUser = contacters.get(position).user;
				chatEt.setHint("发给" + nameOf(chatUser));
			}
		});
		chatEt = (EditText) findViewById(R.id.chat_et);
		findViewById(R.id.send_btn).setOnClickListener(this);
		// Starts with no items; lines are only appended by handler and chatReceiver.
		chatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.chat_listview)).setAdapter(chatAdapter);

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantUtil.ROSTER_ADDED);
		filter.addAction(ConstantUtil.ROSTER_UPDATED);
		filter.addAction(ConstantUtil.ROSTER_DELETED);
		filter.addAction(ConstantUtil.ROSTER_PRESENCE_CHANGED);
		registerReceiver(rosterReceiver, filter);
		registerReceiver(chatReceiver, new IntentFilter(ConstantUtil.NEW_MESSAGE_ACTION));

		// The first load; later loads come from rosterReceiver.
		loadRoster();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(rosterReceiver);
		unregisterReceiver(chatReceiver);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		case R.id.send_btn:
			sendMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the roster on a worker thread (getRoster waits for the roster while it is loading)
	 * and hands the entries to the handler.
	 */
	private void loadRoster() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Roster roster = XmppConnectionManager.getInstance().getConnection().getRoster();
				List<Contacter> list = new ArrayList<Contacter>();
				// Each entry becomes a Contacter with its address, its roster name (which may be
				// empty) and whether its current presence is available.
				for (RosterEntry entry : roster.getEntries()) {
					Contacter contacter = new Contacter();
					contacter.user = entry.getUser();
					contacter.name = entry.getName();
					contacter.online = roster.getPresence(entry.getUser()).isAvailable();
					list.add(contacter);
				}
				// The list is built off the main thread and handed over whole, so this thread
				// never touches the list the UI reads.
				Message msg = handler.obtainMessage(LOAD_ROSTER_SUCCESS, list);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Sends the typed text to the picked contact as a chat message on a worker thread; the handler
	 * lists it once the connection has taken it.
	 */
	private void sendMessage() {
		// The contact and text are copied into final locals before the thread starts, so a later
		// pick or edit does not change this send.
		final String to = chatUser;
		final String text = chatEt.getText().toString();
		if (to == null) {
			toastShort("请先选择客服");
			return;
		}
		// Text that ConstantUtil.isEmpty rejects is dropped without a message, and the field is
		// left as it is.
		if (ConstantUtil.isEmpty(text)) {
			return;
		}
		// Cleared before sending; if the send fails, only the toast shows and the text is not put
		// back.
		chatEt.setText("");
		new Thread(new Runnable() {

			@Override
			public void run() {
				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(to,
						org.jivesoftware.smack.packet.Message.Type.chat);
				message.setBody(text);
				try {
					XmppConnectionManager.getInstance().getConnection().sendPacket(message);
					handler.sendMessage(handler.obtainMessage(SEND_MESSAGE_SUCCESS, text));
				} catch (IllegalStateException e) {
					// sendPacket throws this while the connection is closed.
					handler.sendEmptyMessage(SEND_MESSAGE_FAIL);
				}
			}
		}).start();
	}

	/** The roster name of the contact with the address, or the address. */
	private String nameOf(String user) {
		// Linear search over the current list: the first contact with this address and a non-empty
		// name wins, otherwise the address itself is returned.
		for (Contacter contacter : contacters) {
			if (contacter.user.equals(user) && !ConstantUtil.isEmpty(contacter.name)) {
				return contacter.name;
			}
		}
		return user;
	}

	/**
	 * One roster row: address, optional display name, and availability at load time.
	 */
	private static class Contacter {
		String user;
		String name;
		boolean online;
	}

	private class ContacterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacters.size();
		}

		@Override
		public Object getItem(int position) {
			return contacters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ContacterMainActivity.this).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			Contacter contacter = contacters.get(position);
			TextView nameTv = (TextView) convertView.findViewById(android.R.id.text1);
			TextView stateTv = (TextView) convertView.findViewById(android.R.id.text2);
			// Entries without a roster name show their address.
			nameTv.setText(ConstantUtil.isEmpty(contacter.name) ? contacter.user : contacter.name);
			// Availability is the value from the last load; a presence change shows only after the
			// broadcast-driven reload.
			stateTv.setText(contacter.online ? "在线" : "离线");
			return convertView;
		}
	}
}
