/*
 * Models an IPsec VPN profile as a bean extending VPNCfg. It carries the server address, an
 * extended-auth account name, an encryption type code, a group marker, a shared secret or
 * certificate payload UUID, hybrid and prompt flags, and on-demand domain lists. Unlike the other
 * vendor VPN beans here, it has no password or authentication-method string. Every member is a
 * private field behind a plain getter and setter with no checks.
 */
package com.evvalio.byod.portal.modellib.policy.model;

import java.util.List;

public class IPsecVpn extends VPNCfg {
	private String remoteAddress;
	private String xAuthName;
	/**
	 * Integer rather than int, so an unset type reads null and must be null-checked before
	 * unboxing.
	 */
	private Integer encryptionType;
	private String groupMarker;
	/**
	 * The four booleans (hybrid, Prompt, onDemandEnabled, promptForVPNPIN) all default to false.
	 */
	private boolean hybrid;
	/**
	 * This is a capitalised field; setPrompt assigns it without this. and isPrompt reads it.
	 */
	private boolean Prompt;
	private String sharedSecret;
	private String payloadCertificateUUID;
	private boolean onDemandEnabled;
	private List<String> onDemandMatchDomainsAlways;
	private List<String> onDemandMatchDomainsNevers;
	private List<String> onDemandMatchDomainsOnRetrys;
	private boolean promptForVPNPIN;
	
	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	/**
	 * The accessors spell the property with a lowercase x after get and set, so bean tools derive
	 * the property name xAuthName from them.
	 */
	public String getxAuthName() {
		return xAuthName;
	}

	public void setxAuthName(String xAuthName) {
		this.xAuthName = xAuthName;
	}

	public Integer getEncryptionType() {
		return encryptionType;
	}

	public void setEncryptionType(Integer encryptionType) {
		this.encryptionType = encryptionType;
	}

	public String getGroupMarker() {
		return groupMarker;
	}

	public void setGroupMarker(String groupMarker) {
		this.groupMarker = groupMarker;
	}

	public boolean isHybrid() {
		return hybrid;
	}

	public void setHybrid(boolean hybrid) {
		this.hybrid = hybrid;
	}

	public boolean isPrompt() {
		return Prompt;
	}

	public void setPrompt(boolean prompt) {
		Prompt = prompt;
	}

	public String getSharedSecret() {
		return sharedSecret;
	}

	public void setSharedSecret(String sharedSecret) {
		this.sharedSecret = sharedSecret;
	}

	public String getPayloadCertificateUUID() {
		return payloadCertificateUUID;
	}

	public void setPayloadCertificateUUID(String payloadCertificateUUID) {
		this.payloadCertificateUUID = payloadCertificateUUID;
	}

	public boolean isOnDemandEnabled() {
		return onDemandEnabled;
	}

	public void setOnDemandEnabled(boolean onDemandEnabled) {
		this.onDemandEnabled = onDemandEnabled;
	}

	public List<String> getOnDemandMatchDomainsAlways() {
		return onDemandMatchDomainsAlways;
	}

	public void setOnDemandMatchDomainsAlways(
			List<String> onDemandMatchDomainsAlways) {
		this.onDemandMatchDomainsAlways = onDemandMatchDomainsAlways;
	}

	public List<String> getOnDemandMatchDomainsNevers() {
		return onDemandMatchDomainsNevers;
	}

	public void setOnDemandMatchDomainsNevers(
			List<String> onDemandMatchDomainsNevers) {
		this.onDemandMatchDomainsNevers = onDemandMatchDomainsNevers;
	}

	public List<String> getOnDemandMatchDomainsOnRetrys() {
		return onDemandMatchDomainsOnRetrys;
	}

	public void setOnDemandMatchDomainsOnRetrys(
			List<String> onDemandMatchDomainsOnRetrys) {
		this.onDemandMatchDomainsOnRetrys = onDemandMatchDomainsOnRetrys;
	}
	
	public boolean isPromptForVPNPIN() {
		return promptForVPNPIN;
	}

	public void setPromptForVPNPIN(boolean promptForVPNPIN) {
		this.promptForVPNPIN = promptForVPNPIN;
	}

}
