package com.gartetro.battery.star.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.XmppConnectionManager;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Listens to the roster of the XMPP connection and tells the screens about changes through the
 * ConstantUtil ROSTER_* broadcasts: the added, updated and deleted addresses as a string list,
 * and the bare address whose presence changed.
 */
public class IMContactService extends Service {

	private Roster roster;

	private RosterListener rosterListener = new RosterListener() {

		@Override
		public void entriesAdded(Collection<String> addresses) {
			sendRosterBroadcast(ConstantUtil.ROSTER_ADDED, ConstantUtil.ROSTER_ADDED_KEY,
					addresses);
		}

		@Override
		public void entriesUpdated(Collection<String> addresses) {
			sendRosterBroadcast(ConstantUtil.ROSTER_UPDATED, ConstantUtil.ROSTER_UPDATED_KEY,
					addresses);
		}

		@Override
		public void entriesDeleted(Collection<String> addresses) {
			sendRosterBroadcast(ConstantUtil.ROSTER_DELETED, ConstantUtil.ROSTER_DELETED_KEY,
					addresses);
		}

		@Override
		public void presenceChanged(Presence presence) {
			Intent intent = new Intent(ConstantUtil.ROSTER_PRESENCE_CHANGED);
			intent.putExtra(ConstantUtil.ROSTER_PRESENCE_CHANGED_KEY,
					StringUtils.parseBareAddress(presence.getFrom()));
			sendBroadcast(intent);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each login makes a new roster (a disconnect drops the old one), so the listener is moved
		// to the current roster on every start. getRoster may wait for the roster to load, so this
		// runs off the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				attachRoster();
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Synchronized because every start launches its own thread. Without it, two threads could both
	 * see a new roster and add the listener twice.
	 */
	private synchronized void attachRoster() {
		Roster current = XmppConnectionManager.getInstance().getConnection().getRoster();
		// This is the same roster as before, so the listener is already on it. Repeated starts add
		// nothing and send no broadcast.
		if (current == roster) {
			return;
		}
		if (roster != null) {
			roster.removeRosterListener(rosterListener);
		}
		roster = current;
		roster.addRosterListener(rosterListener);
		// Entries that arrived before the listener was added are announced as updated, so an open
		// contact list shows them.
		ArrayList<String> addresses = new ArrayList<String>();
		for (RosterEntry entry : roster.getEntries()) {
			addresses.add(entry.getUser());
		}
		sendRosterBroadcast(ConstantUtil.ROSTER_UPDATED, ConstantUtil.ROSTER_UPDATED_KEY,
				addresses);
	}

	private void sendRosterBroadcast(String action, String key, Collection<String> addresses) {
		Intent intent = new Intent(action);
		// Copied into an ArrayList because putStringArrayListExtra takes one, while the roster's
		// collection may be of another type.
		intent.putStringArrayListExtra(key, new ArrayList<String>(addresses));
		sendBroadcast(intent);
	}

	@Override
	public synchronized void onDestroy() {
		if (roster != null) {
			roster.removeRosterListener(rosterListener);
			roster = null;
		}
		super.onDestroy();
	}
}
