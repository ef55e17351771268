package com.gartetro.battery.star.util;

import com.gartetro.battery.star.bean.LoginConfig;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.bytestreams.ibb.provider.CloseIQProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.DataPacketProvider;
import org.jivesoftware.smackx.bytestreams.ibb.provider.OpenIQProvider;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;

/**
 * Holds the one XMPP connection of the app (customer-service chat). init builds a new connection
 * from the server settings of a LoginConfig; the login itself is done by the callers.
 */
public class XmppConnectionManager {

	private static final String NAMESPACE_IBB = "http://jabber.org/protocol/ibb";

	private static XmppConnectionManager xmppConnectionManager;

	private XMPPConnection connection;
	private LoginConfig loginConfig;

	private XmppConnectionManager() {
	}

	public static synchronized XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	/**
	 * Replaces the connection with a new, not yet connected one to the server named in the config.
	 * The config object is kept, so getConnection can build again from it.
	 */
	public synchronized void init(LoginConfig loginConfig) {
		// The config is stored first so that getConnection can rebuild from it later.
		this.loginConfig = loginConfig;
		ConnectionConfiguration connectionConfig = new ConnectionConfiguration(
				loginConfig.getXmppHost(), loginConfig.getXmppPort(),
				loginConfig.getXmppServiceName());
		connectionConfig.setSecurityMode(SecurityMode.disabled);
		// ReConnectService does the reconnecting, so Smack's own reconnection stays off.
		connectionConfig.setReconnectionAllowed(false);
		// This is a new object, so listeners added to the old one are not moved over.
		// ReConnectService reattaches on its next start.
		connection = new XMPPConnection(connectionConfig);
	}

	/**
	 * Returns the current connection, building it from the last config when there is none yet.
	 */
	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			// init must have run once before this. Otherwise a null config reaches init.
			init(loginConfig);
		}
		return connection;
	}

	/**
	 * Closes the connection (sending unavailable presence when it is open).
	 */
	public synchronized void disconnect() {
		if (connection != null) {
			// The object is kept, so getConnection returns this closed connection rather than a
			// fresh one.
			connection.disconnect();
		}
	}

	/**
	 * Registers the packet providers that file transfer reads (stream initiation, SOCKS5 and
	 * in-band bytestreams, service discovery and data forms), and announces the file transfer
	 * features of the current connection through service discovery.
	 */
	public void initFileTransport() {
		// Providers are process-wide and apply to every connection, including ones built later by
		// init.
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
				new DiscoverInfoProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
		pm.addIQProvider("si", "http://jabber.org/protocol/si",
				new StreamInitiationProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams",
				new BytestreamsProvider());
		pm.addIQProvider("open", NAMESPACE_IBB, new OpenIQProvider());
		pm.addIQProvider("data", NAMESPACE_IBB, new DataPacketProvider());
		pm.addIQProvider("close", NAMESPACE_IBB, new CloseIQProvider());
		// In-band data can arrive as an IQ or inside a message, so it is registered both ways.
		pm.addExtensionProvider("data", NAMESPACE_IBB, new DataPacketProvider());

		// Service discovery and file transfer are set up per connection. Call this again after
		// init replaces the connection.
		XMPPConnection con = getConnection();
		// At most one ServiceDiscoveryManager is created per connection.
		if (ServiceDiscoveryManager.getInstanceFor(con) == null) {
			new ServiceDiscoveryManager(con);
		}
		FileTransferNegotiator.setServiceEnabled(con, true);
	}
}
