package com.gartetro.battery.star.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.XmppConnectionManager;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * Watches the XMPP connection and the network. When the connection is lost by an error, or the
 * network comes back while the connection is down, it connects and logs in again with the user
 * code and password stored in the "Star" preferences (the ones the customer-service login uses),
 * and broadcasts ConstantUtil.ACTION_RECONNECT_STATE with RECONNECT_STATE true or false.
 */
public class ReConnectService extends Service {

	private static final String TAG = "ReConnectService";

	private XMPPConnection connection;

	/**
	 * Only a close on error starts a reconnect. The other callbacks stay empty because
	 * XmppConnectionManager.init turns Smack's own reconnection off.
	 */
	private ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void connectionClosed() {
			// A normal close is a log-out; nothing to restore.
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.i(TAG, "connection closed on error: " + e.getMessage());
			// Without a network a retry could only fail, so the failure is reported now.
			// networkReceiver retries when the network comes back.
			if (isNetworkConnected()) {
				startReconnect();
			} else {
				sendReconnectState(ConstantUtil.RECONNECT_STATE_FAIL);
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}
	};

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				return;
			}
			XMPPConnection con = XmppConnectionManager.getInstance().getConnection();
			if (con.isConnected() && con.isAuthenticated()) {
				return;
			}
			if (isNetworkConnected()) {
				startReconnect();
			} else {
				sendReconnectState(ConstantUtil.RECONNECT_STATE_FAIL);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
		// once. A start with the connection down therefore tries straight away.
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// init makes a new connection, so the listener follows the current one on every start.
		XMPPConnection current = XmppConnectionManager.getInstance().getConnection();
		// The connections are compared by identity because init replaces the object. The old
		// connection loses the listener, so its errors no longer start a reconnect.
		if (current != connection) {
			if (connection != null) {
				connection.removeConnectionListener(connectionListener);
			}
			connection = current;
			connection.addConnectionListener(connectionListener);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(networkReceiver);
		if (connection != null) {
			connection.removeConnectionListener(connectionListener);
			connection = null;
		}
		super.onDestroy();
	}

	private boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private void startReconnect() {
		// connect and login block on the network. onReceive runs on the main thread, where network
		// I/O is not allowed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				reconnect();
			}
		}).start();
	}

	/**
	 * Synchronized so that two triggers run one after the other. The second finds the connection
	 * authenticated and returns.
	 */
	private synchronized void reconnect() {
		XMPPConnection con = XmppConnectionManager.getInstance().getConnection();
		if (con.isConnected() && con.isAuthenticated()) {
			return;
		}
		SharedPreferences sharedPreferences = getSharedPreferences("Star", MODE_PRIVATE);
		String username = sharedPreferences.getString("usercode", "");
		String psd = sharedPreferences.getString("password", "");
		try {
			if (!con.isConnected()) {
				// After a lost connection Smack logs in again by itself inside connect.
				con.connect();
			}
			if (!con.isAuthenticated()) {
				con.login(username, psd);
				con.sendPacket(new Presence(Presence.Type.available));
			}
			sendReconnectState(ConstantUtil.RECONNECT_STATE_SUCCESS);
		} catch (XMPPException e) {
			Log.i(TAG, "reconnect failed: " + e.getMessage());
			sendReconnectState(ConstantUtil.RECONNECT_STATE_FAIL);
		}
	}

	private void sendReconnectState(boolean state) {
		Intent intent = new Intent(ConstantUtil.ACTION_RECONNECT_STATE);
		intent.putExtra(ConstantUtil.RECONNECT_STATE, state);
		sendBroadcast(intent);
	}
}
