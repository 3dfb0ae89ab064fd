/*
 * Holds manual proxy settings for VPNCfg: address, port, and an HTTP proxy username and password,
 * all stored as given with no validation.
 */
package com.evvalio.byod.portal.modellib.policy.model;

/**
 * 1. vpn中的手动代理的配置proxyManual
 *
 */
public class VpnProxyManual{

	private String proxyAddress;
	/**
	 * Boxed Integer, so it is null until set; no port range is enforced.
	 */
	private Integer port;
	private String HTTPProxyUsername;
	private String HTTPProxyPassword;
	public String getProxyAddress() {
		return proxyAddress;
	}
	public void setProxyAddress(String proxyAddress) {
		this.proxyAddress = proxyAddress;
	}
	public Integer getPort() {
		return port;
	}
	public void setPort(Integer port) {
		this.port = port;
	}
	public String getHTTPProxyUsername() {
		return HTTPProxyUsername;
	}
	public void setHTTPProxyUsername(String hTTPProxyUsername) {
		// The parameter differs from the field only in case, which is why the unqualified
		// assignment reaches the field.
		HTTPProxyUsername = hTTPProxyUsername;
	}
	public String getHTTPProxyPassword() {
		return HTTPProxyPassword;
	}
	public void setHTTPProxyPassword(String hTTPProxyPassword) {
		HTTPProxyPassword = hTTPProxyPassword;
	}
	
	
	
	
}
