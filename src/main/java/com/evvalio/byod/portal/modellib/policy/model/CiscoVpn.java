/*
 * Describes a VPN profile extending VPNCfg with the same fields as the Aruba and F5 beans here,
 * plus a free-form vendorConfig string. Every member is a private field with a plain getter and
 * setter, and nothing is computed, checked or defaulted. Unset strings and lists therefore read
 * back as null, and onDemandEnabled reads back as false.
 */
package com.evvalio.byod.portal.modellib.policy.model;

import java.util.List;

public class CiscoVpn extends VPNCfg {
	private String remoteAddress;
	/**
	 * This is a capitalised field name. The setters for AuthName and AuthPassword assign without
	 * this. because the parameter names differ only in case.
	 */
	private String AuthName;
	private String authenticationMethod;
	private boolean onDemandEnabled;
	private List<String> onDemandMatchDomainsAlways;
	private List<String> onDemandMatchDomainsNevers;
	private List<String> onDemandMatchDomainsOnRetrys;
	private String payloadCertificateUUID;
	private String AuthPassword;
	/**
	 * Stored and returned verbatim. Its format is whatever the caller supplies, since no parsing
	 * happens in this class.
	 */
	private String vendorConfig;

	public String getVendorConfig() {
		return vendorConfig;
	}

	public void setVendorConfig(String vendorConfig) {
		this.vendorConfig = vendorConfig;
	}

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

	/**
	 * Returns the stored list itself, so callers that add or remove domains change this bean's
	 * state.
	 */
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
