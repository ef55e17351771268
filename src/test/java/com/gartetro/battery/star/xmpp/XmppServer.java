package com.gartetro.battery.star.xmpp;

import android.app.Application;

import com.gartetro.battery.star.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/**
 * The XMPP server of the customer-service chat, for the tests and the start command: Debian's
 * prosody (apt-get install prosody), run as a child process of the test JVM on the app's settings
 * (xmpp_host, xmpp_port, xmpp_service_name). Its accounts and rosters come from the server
 * stand-in's data, table "xmppaccounts": each row is an account (usercode, the plain password the
 * app logs in to XMPP with, display name) and the codes of its contacts; each account and its
 * contacts form a prosody group (mod_groups), so they are in each other's rosters. The app's
 * connection has TLS off, so plain-text connections with PLAIN authentication are allowed. Each
 * start is fresh (new data directory); a server already running is stopped first.
 */
public class XmppServer {

	/**
	 * One server per JVM: every one uses the app's host and port.
	 */
	private static XmppServer running;

	/**
	 * Deleted and rebuilt on each launch, so no account or stored data carries over.
	 */
	private final File dir = new File("target/xmpp").getAbsoluteFile();
	private final File config = new File(dir, "prosody.cfg.lua");
	private final String host;
	private final int port;
	private final String domain;
	private final Store store;
	private final List<XMPPConnection> clients = new ArrayList<XMPPConnection>();
	private Process process;

	private XmppServer(Store store) {
		Application app = RuntimeEnvironment.getApplication();
		this.host = app.getString(R.string.xmpp_host);
		this.port = app.getResources().getInteger(R.integer.xmpp_port);
		this.domain = app.getString(R.string.xmpp_service_name);
		this.store = store;
	}

	/** Starts prosody with the accounts of the store's "xmppaccounts" table. */
	public static synchronized XmppServer start(Store store) throws Exception {
		if (running != null) {
			running.stop();
		}
		XmppServer server = new XmppServer(store);
		server.launch();
		running = server;
		return server;
	}

	private void launch() throws Exception {
		// Something already answering on the port would clash with prosody or take the tests'
		// connections.
		try (Socket socket = new Socket(host, port)) {
			throw new IllegalStateException("port " + port + " is in use (a server left running?)");
		} catch (IOException free) {
			// nothing listens there yet
		}
		delete(dir);
		new File(dir, "data").mkdirs();
		new File(dir, "certs").mkdirs();
		writeConfig();
		writeGroups();
		// Registered before prosody starts; prosodyctl writes accounts straight into data_path.
		for (JsonElement element : store.table("xmppaccounts")) {
			JsonObject account = element.getAsJsonObject();
			run("prosodyctl", "--config", config.getPath(), "register", Store.text(account, "usercode"),
					domain, Store.text(account, "password"));
		}
		// -F keeps prosody in the foreground, so this process is prosody itself and destroying it
		// stops the server.
		process = new ProcessBuilder("prosody", "-F", "--config", config.getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "console.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Up to 15 s for prosody to accept a connection, polling every 50 ms; an exited process
		// fails at once.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			try (Socket socket = new Socket(host, port)) {
				return;
			} catch (IOException e) {
				if (!process.isAlive() || System.currentTimeMillis() > end) {
					process.destroy();
					throw new IllegalStateException("prosody did not start; see " + dir + "/prosody.log", e);
				}
				Thread.sleep(50);
			}
		}
	}

	private void writeConfig() throws IOException {
		List<String> interfaces = new ArrayList<String>();
		// Binds every address the host name resolves to, so the app reaches prosody whichever one
		// it connects to.
		for (InetAddress address : InetAddress.getAllByName(host)) {
			interfaces.add(lua(address.getHostAddress()));
		}
		try (PrintWriter out = new PrintWriter(config, "UTF-8")) {
			out.println("-- made by the tests' XmppServer");
			out.println("run_as_root = true");
			out.println("data_path = " + lua(new File(dir, "data").getPath()));
			out.println("certificates = " + lua(new File(dir, "certs").getPath()));
			out.println("log = { info = " + lua(new File(dir, "prosody.log").getPath()) + " }");
			out.println("interfaces = { " + String.join(", ", interfaces) + " }");
			out.println("c2s_ports = { " + port + " }");
			// With the next two lines this matches the app's TLS-off connection: no encryption
			// demanded and PLAIN allowed without it.
			out.println("c2s_require_encryption = false");
			out.println("allow_unencrypted_plain_auth = true");
			out.println("authentication = \"internal_plain\"");
			// groups is mod_groups; admin_shell serves the prosodyctl shell that drop uses.
			out.println("modules_enabled = { \"roster\", \"saslauth\", \"disco\", \"groups\", \"admin_shell\" }");
			out.println("modules_disabled = { \"s2s\" }");
			out.println("groups_file = " + lua(new File(dir, "groups.txt").getPath()));
			out.println("VirtualHost " + lua(domain));
		}
	}

	/** One group per account with contacts: the account and its contacts, each with its name. */
	private void writeGroups() throws IOException {
		StringBuilder groups = new StringBuilder();
		for (JsonElement element : store.table("xmppaccounts")) {
			JsonObject account = element.getAsJsonObject();
			String contacts = Store.text(account, "contacts");
			if (contacts.isEmpty()) {
				continue;
			}
			String usercode = Store.text(account, "usercode");
			// mod_groups format: a [name] line, then one jid=display name line per member, the
			// account itself included.
			groups.append('[').append(usercode).append("]\n");
			groups.append(member(account));
			for (String contact : contacts.split(",")) {
				groups.append(member(store.find("xmppaccounts", "usercode", contact.trim())));
			}
		}
		Files.write(new File(dir, "groups.txt").toPath(), groups.toString().getBytes(StandardCharsets.UTF_8));
	}

	private String member(JsonObject account) {
		return jid(Store.text(account, "usercode")) + "=" + Store.text(account, "name") + "\n";
	}

	/** The bare address of a user code on this server. */
	public String jid(String usercode) {
		return usercode + "@" + domain;
	}

	/**
	 * A client logged in as the account (password from the data) and available: the other side of
	 * the chat, e.g. the customer-service account. It is closed when the server stops.
	 */
	public XMPPConnection login(String usercode) throws XMPPException {
		ConnectionConfiguration settings = new ConnectionConfiguration(host, port, domain);
		settings.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection client = new XMPPConnection(settings);
		client.connect();
		client.login(usercode, Store.text(store.find("xmppaccounts", "usercode", usercode), "password"));
		client.sendPacket(new Presence(Presence.Type.available));
		clients.add(client);
		return client;
	}

	/**
	 * Closes the user's sessions on the server with a stream error (connection-timeout), as when a
	 * connection is lost; the server stays up.
	 */
	public void drop(String usercode) throws Exception {
		run("prosodyctl", "--config", config.getPath(), "shell", "c2s", "close", jid(usercode),
				"connection lost", "connection-timeout");
	}

	/**
	 * Kills prosody first, so its sockets close: Smack's disconnect waits for its packet reader to
	 * leave a read, which a server that stays up may never end.
	 */
	public synchronized void stop() {
		// destroyForcibly and waitFor leave the port free before a next start binds it.
		process.destroyForcibly();
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (XMPPConnection client : clients) {
			client.disconnect();
		}
		clients.clear();
		// Leaves the static alone if a newer server has already replaced this one.
		synchronized (XmppServer.class) {
			if (running == this) {
				running = null;
			}
		}
	}

	private void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Output is read before waitFor, so a full pipe cannot block the child.
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IllegalStateException(Arrays.toString(command) + " failed: " + output);
		}
	}

	private static String lua(String text) {
		// Backslashes first, or the quotes' escapes would be doubled: text a"b becomes "a\"b",
		// quotes included.
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children first, since File.delete removes only empty directories; a missing directory
		// and failures are ignored.
		file.delete();
	}
}
