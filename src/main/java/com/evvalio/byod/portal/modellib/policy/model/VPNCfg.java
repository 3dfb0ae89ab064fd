/*
 * Groups the settings for one VPN entry: an identifier, a display name, a proxy type code, and
 * optional automatic and manual proxy settings held in VpnProxyAuto and VpnProxyManual objects.
 * All fields are set and read through plain accessors with no checks.
 */
package com.evvalio.byod.portal.modellib.policy.model;

/**
 * 通过代理设置VPN
 *
 */
public class VPNCfg  {

	private String payloadIdentifier;
	private String  UserDefinedName;
	/**
	 * Integer code that is null until set; this class does not use it to choose between
	 * vpnProxyAuto and vpnProxyManual, so both may be set at once.
	 */
	private Integer proxyType;
	private VpnProxyAuto vpnProxyAuto;
	private VpnProxyManual vpnProxyManual;
	
	private String payloadUUID;
	
	
	public String getPayloadIdentifier() {
		return payloadIdentifier;
	}
	public void setPayloadIdentifier(String payloadIdentifier) {
		this.payloadIdentifier = payloadIdentifier;
	}

	public String getUserDefinedName() {
		return UserDefinedName;
	}
	public void setUserDefinedName(String userDefinedName) {
		UserDefinedName = userDefinedName;
	}
	public Integer getProxyType() {
		return proxyType;
	}
	public void setProxyType(Integer proxyType) {
		this.proxyType = proxyType;
	}
	public VpnProxyAuto getVpnProxyAuto() {
		return vpnProxyAuto;
	}
	public void setVpnProxyAuto(VpnProxyAuto vpnProxyAuto) {
		this.vpnProxyAuto = vpnProxyAuto;
	}
	public VpnProxyManual getVpnProxyManual() {
		return vpnProxyManual;
	}
	public void setVpnProxyManual(VpnProxyManual vpnProxyManual) {
		this.vpnProxyManual = vpnProxyManual;
	}
	public String getPayloadUUID() {
		return payloadUUID;
	}
	public void setPayloadUUID(String payloadUUID) {
		this.payloadUUID = payloadUUID;
	}
	
	
	
	
	
}
