/*
 * Holds a PPTP VPN profile extending VPNCfg, with server address, account, an RSA flag, a
 * security-level code and a DNS-override code. Unlike L2TPVpn, it has no shared secret.
 */
package com.evvalio.byod.portal.modellib.policy.model;

/**
 * PPTP 配置文件
 *
 */
public class PPTPVpn extends VPNCfg {
	
	private String commRemoteAddress;//服务器地址
	private String authName;//账户
	private boolean RSA;//RSA
	/**
	 * Both codes are boxed Integers that stay null until set, so callers must check them before
	 * unboxing.
	 */
	private Integer securityLevel;//安全级别
	private Integer overridePrimary;//覆盖主DNS
	
	public String getCommRemoteAddress() {
		return commRemoteAddress;
	}
	public void setCommRemoteAddress(String commRemoteAddress) {
		this.commRemoteAddress = commRemoteAddress;
	}
	public String getAuthName() {
		return authName;
	}
	public void setAuthName(String authName) {
		this.authName = authName;
	}
	public boolean isRSA() {
		return RSA;
	}
	public void setRSA(boolean rSA) {
		RSA = rSA;
	}
	public Integer getSecurityLevel() {
		return securityLevel;
	}
	public void setSecurityLevel(Integer securityLevel) {
		this.securityLevel = securityLevel;
	}
	public Integer getOverridePrimary() {
		return overridePrimary;
	}
	public void setOverridePrimary(Integer overridePrimary) {
		this.overridePrimary = overridePrimary;
	}
	
	

}
