/*
 * Holds the settings of a manual proxy: server, port, user name and password. It is Serializable
 * so it can be written with Java serialization. The port is a boxed Integer, so an unset port
 * stays null rather than 0.
 */
package com.evvalio.byod.portal.modellib.policy.model;

import java.io.Serializable;

/**
 * The manual proxy of a Wi-Fi entry (WifiCfg proxy type "Manual").
 */
public class ProxyManual implements Serializable {
	private String proxyServer;
	private Integer proxyServerPort;
	private String proxyUsername;
	private String proxyPassword;

	public void setProxyServer(String proxyServer) {
		this.proxyServer = proxyServer;
	}

	public void setProxyServerPort(Integer proxyServerPort) {
		this.proxyServerPort = proxyServerPort;
	}

	public void setProxyUsername(String proxyUsername) {
		this.proxyUsername = proxyUsername;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}
}
