package com.gartetro.battery.star.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.XmppConnectionManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Receives the chat messages of the XMPP connection and broadcasts each one as
 * ConstantUtil.NEW_MESSAGE_ACTION with its sender and text.
 */
public class IMChatService extends Service {

	/**
	 * Extras of the NEW_MESSAGE_ACTION broadcast: the sender's address and the message text.
	 * ConstantUtil names no keys for these.
	 */
	public static final String MESSAGE_FROM_KEY = "from";
	public static final String MESSAGE_BODY_KEY = "body";

	private XMPPConnection connection;

	private PacketListener chatListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			// The cast holds because the listener is added only with a MessageTypeFilter for chat
			// messages.
			Message message = (Message) packet;
			// Chat packets without text (e.g. typing notices) carry nothing to show.
			if (message.getBody() == null) {
				return;
			}
			Intent intent = new Intent(ConstantUtil.NEW_MESSAGE_ACTION);
			// The sender address is passed as the packet gives it. No bare-address parsing is done
			// here, unlike the presence broadcast in IMContactService.
			intent.putExtra(MESSAGE_FROM_KEY, message.getFrom());
			intent.putExtra(MESSAGE_BODY_KEY, message.getBody());
			sendBroadcast(intent);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so there is no binder.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A disconnect clears the packet listeners of the connection, and init makes a new
		// connection, so the listener is added again on every start.
		if (connection != null) {
			// Removing from the previous connection first means repeated starts never leave the
			// listener on two connections, or twice on one.
			connection.removePacketListener(chatListener);
		}
		// Looked up on every start, so the listener follows whichever connection is current.
		connection = XmppConnectionManager.getInstance().getConnection();
		connection.addPacketListener(chatListener, new MessageTypeFilter(Message.Type.chat));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (connection != null) {
			connection.removePacketListener(chatListener);
			connection = null;
		}
		super.onDestroy();
	}
}
