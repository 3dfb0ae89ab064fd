/*
 * Collects the profile-wide identification fields of a configuration: display name, identifier,
 * UUID, version, description, organisation and whether removal is disallowed. Every field is a
 * plain value filled through its setter.
 */
package com.evvalio.byod.portal.modellib.policy.model;

/**
 * The general part of a configuration profile.
 */
public class CommonCfg {
	private String payloadDisplayName;
	private String payloadIdentifier;
	private String payloadUUID;
	/**
	 * A primitive, so it reads false until it is set.
	 */
	private boolean payloadRemovalDisallowed;
	/**
	 * Boxed, so a version that is never given stays null rather than 0.
	 */
	private Integer payloadVersion;
	private String payloadDescription;
	private String payloadOrganization;

	public void setPayloadDisplayName(String payloadDisplayName) {
		this.payloadDisplayName = payloadDisplayName;
	}

	public void setPayloadIdentifier(String payloadIdentifier) {
		this.payloadIdentifier = payloadIdentifier;
	}

	public void setPayloadUUID(String payloadUUID) {
		this.payloadUUID = payloadUUID;
	}

	public void setPayloadRemovalDisallowed(boolean payloadRemovalDisallowed) {
		this.payloadRemovalDisallowed = payloadRemovalDisallowed;
	}

	public void setPayloadVersion(Integer payloadVersion) {
		this.payloadVersion = payloadVersion;
	}

	public void setPayloadDescription(String payloadDescription) {
		this.payloadDescription = payloadDescription;
	}

	public void setPayloadOrganization(String payloadOrganization) {
		this.payloadOrganization = payloadOrganization;
	}
}
