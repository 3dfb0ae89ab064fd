/*
 * Stores one VPN profile of this type as a bean extending VPNCfg, with the same field set as
 * ArubavzaVpn: remote address, credentials, authentication method, certificate payload UUID and
 * on-demand domain lists. All access goes through plain getters and setters that pass references
 * in and out with no checks.
 */
package com.evvalio.byod.portal.modellib.policy.model;

import java.util.List;

public class F5SSLVpn extends VPNCfg {

	private String remoteAddress;
	/**
	 * AuthName and AuthPassword start with a capital letter, which is why their setters write
	 * AuthName = authName without this.
	 */
	private String AuthName;
	private String authenticationMethod;
	/**
	 * This is a primitive boolean, so it reads false when never set, while every other field reads
	 * null.
	 */
	private boolean onDemandEnabled;
	/**
	 * Null until set. The setters keep the caller's list object rather than copying it, so later
	 * edits to that list show up here.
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
