/*
 * Holds one certificate payload: its type and display name, the UUID that identifies it, the raw
 * certificate bytes and, for a PKCS#12 bundle, the password that opens it.
 */
package com.evvalio.byod.portal.modellib.policy.model;

/**
 * A certificate payload of a profile: a root certificate or a PKCS#12 bundle with its password.
 */
public class Payload {
	private String payloadType;
	private String payloadDisplayName;
	private String payloadUUID;
	/**
	 * The array is stored and returned as the same reference, not copied, so changing the array
	 * returned by getData changes this payload.
	 */
	private byte[] data;
	private String password;

	public void setPayloadType(String payloadType) {
		this.payloadType = payloadType;
	}

	public void setPayloadDisplayName(String payloadDisplayName) {
		this.payloadDisplayName = payloadDisplayName;
	}

	public String getPayloadUUID() {
		return payloadUUID;
	}

	public void setPayloadUUID(String payloadUUID) {
		this.payloadUUID = payloadUUID;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
