/*
 * Holds an L2TP VPN profile extending VPNCfg: server address, account, shared secret, an RSA flag
 * and a DNS-override code, each behind a plain getter and setter.
 */
package com.evvalio.byod.portal.modellib.policy.model;

public class L2TPVpn extends VPNCfg {
	
	private String commRemoteAddress;//服务器地址
	private String authName;//账户
	private boolean RSA;//RSA
	/**
	 * A boxed Integer, so it reads null until set, while the primitive RSA flag reads false.
	 */
	private Integer overridePrimary;//覆盖主DNS
	private String sharedSecret;//共享密钥
	
	public String getSharedSecret() {
		return sharedSecret;
	}

	public void setSharedSecret(String sharedSecret) {
		this.sharedSecret = sharedSecret;
	}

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

	/**
	 * The parameter rSA differs from the field RSA only in case, so the assignment needs no this.
	 */
	public void setRSA(boolean rSA) {
		RSA = rSA;
	}

	public Integer getOverridePrimary() {
		return overridePrimary;
	}

	public void setOverridePrimary(Integer overridePrimary) {
		this.overridePrimary = overridePrimary;
	}
	
	

}
