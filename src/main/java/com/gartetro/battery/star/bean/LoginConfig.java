package com.gartetro.battery.star.bean;

/**
 * XMPP login settings: the server (host, port, service name) from the resources and the account
 * typed on the login screens. XmppConnectionManager.init reads it.
 */
public class LoginConfig {

	private String xmppHost;
	/**
	 * No defaults are set here, so host and service name stay null and the port stays 0 until the
	 * setters run before XmppConnectionManager.init reads them.
	 */
	private int xmppPort;
	private String xmppServiceName;
	private String username;
	private String password;

	public String getXmppHost() {
		return xmppHost;
	}

	public void setXmppHost(String xmppHost) {
		this.xmppHost = xmppHost;
	}

	public int getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(int xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getXmppServiceName() {
		return xmppServiceName;
	}

	public void setXmppServiceName(String xmppServiceName) {
		this.xmppServiceName = xmppServiceName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
