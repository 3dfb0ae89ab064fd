/*
 * Holds just the URL of a proxy auto-configuration file, stored and returned as a plain string.
 */
package com.evvalio.byod.portal.modellib.policy.model;

public class ProxyAuto {
	private String proxyPACURL;

	public String getProxyPACURL() {
		return proxyPACURL;
	}

	public void setProxyPACURL(String proxyPACURL) {
		this.proxyPACURL = proxyPACURL;
	}
	
	
}
