/*
 * Holds a single string for an automatic proxy configuration URL used by VPNCfg, stored and
 * returned without parsing or validation.
 */
package com.evvalio.byod.portal.modellib.policy.model;

/**
 * 2. vpn中的自动代理设置proxyAuto
 *
 */
public class VpnProxyAuto  {

	private String proxyAutoConfigURLString;

	public String getProxyAutoConfigURLString() {
		return proxyAutoConfigURLString;
	}

	public void setProxyAutoConfigURLString(String proxyAutoConfigURLString) {
		this.proxyAutoConfigURLString = proxyAutoConfigURLString;
	}
	
	
	
}
