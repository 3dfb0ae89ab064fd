/*
 * Holds the settings of one VPN profile as a plain bean extending VPNCfg: server address, account
 * name and password, authentication method, a certificate payload UUID, and on-demand rules kept
 * as three domain lists. Each getter returns the field as stored and each setter overwrites it,
 * with no validation and no defaults beyond Java's own.
 */
package com.evvalio.byod.portal.modellib.policy.model;

import java.util.List;

public class ArubavzaVpn extends VPNCfg{
	
	private String remoteAddress;
	/**
	 * AuthName and AuthPassword keep a capital first letter, so their setters assign them without
	 * this. while the accessors are still named getAuthName and getAuthPassword.
	 */
	private String AuthName;
	private String authenticationMethod;
	/**
	 * Defaults to false, so on-demand stays off until setOnDemandEnabled(true) is called.
	 */
	private boolean onDemandEnabled;
	/**
	 * The three domain lists start null, so a caller must set them before iterating; the getters
	 * hand back the same list object, so changes made through it affect this bean.
	 */
	private List<String> onDemandMatchDomainsAlways;
	private List<String> onDemandMatchDomainsNevers;
	private List<String> onDemandMatchDomainsOnRetrys;
	private String payloadCertificateUUID;
	private String AuthPassword;
	
	public String getRemoteAddress() {
		return remoteAddress;
	}
	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}
	public String getAuthName() {
		return AuthName;
	}
	public void setAuthName(String authName) {
		AuthName = authName;
	}
	public String getAuthenticationMethod() {
		return authenticationMethod;
	}
	public void setAuthenticationMethod(String authenticationMethod) {
		this.authenticationMethod = authenticationMethod;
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
	public void setOnDemandMatchDomainsNevers(List<String> onDemandMatchDomainsNevers) {
		this.onDemandMatchDomainsNevers = onDemandMatchDomainsNevers;
	}
	public List<String> getOnDemandMatchDomainsOnRetrys() {
		return onDemandMatchDomainsOnRetrys;
	}
	public void setOnDemandMatchDomainsOnRetrys(
			List<String> onDemandMatchDomainsOnRetrys) {
		this.onDemandMatchDomainsOnRetrys = onDemandMatchDomainsOnRetrys;
	}
	public String getPayloadCertificateUUID() {
		return payloadCertificateUUID;
	}
	public void setPayloadCertificateUUID(String payloadCertificateUUID) {
		this.payloadCertificateUUID = payloadCertificateUUID;
	}
	public String getAuthPassword() {
		return AuthPassword;
	}
	public void setAuthPassword(String authPassword) {
		AuthPassword = authPassword;
	}
	
	
}
