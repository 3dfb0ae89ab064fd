/*
 * Extends the shared Wi-Fi settings with enterprise authentication data: accepted EAP type codes,
 * EAP-FAST PAC flags, TTLS inner authentication, user credentials, and trust settings naming
 * certificate UUIDs and server names. It sets no encryption type or enterprise marker itself, so a
 * direct instance leaves both null and the subclasses supply them. The list fields are kept by
 * reference, and no field is checked against another.
 */
package com.evvalio.byod.portal.modellib.policy.model;

import java.util.List;

public class WifiCfgEnterprise extends WifiCfg{
	
	/**
	 * EAP协议设置
	 */
	private List<Integer>  acceptEAPTypes;
	
	/**
	 * The three PAC flags default to false and are stored independently; no rule ties provisioning
	 * to usePAC.
	 */
	private boolean EAPFASTUsePAC;
	private boolean EAPFASTProvisionPAC;
	private boolean EAPFASTProvisionPACAnonymously;
	
	//TTLS内连接
	private String TTLSInnerAuthentication;
	/**
	 * Stored apart from userPassword; setting it true does not clear the stored password.
	 */
	private boolean oneTimeUserPassword;
	private String userName;
	private String userPassword;
	
	// 设置 信任
	private String outerIdentity;//外部的身份信任的设置
	/**
	 * These lists are null until set, not empty, so readers need a null check before iterating
	 * them.
	 */
	private List<String> payloadCertificateAnchorUUID;//该设备信任的证书
	private List<String> TLSTrustedServerNames;//该设备信任的服务器的名字
	

	/**
	 * 
	 * @return acceptEAPTypes
	 */
	public List<Integer> getAcceptEAPTypes() {
		// Returns the stored list itself, so changes made through the result alter this object's
		// settings.
		return acceptEAPTypes;
	}
	/**
	 * 设置可接受的EAP认证方式
	 */
	public void setAcceptEAPTypes(List<Integer> acceptEAPTypes) {
		// Keeps the caller's list reference rather than a copy, so later changes to that list show
		// up here; null and duplicate codes are accepted.
		this.acceptEAPTypes = acceptEAPTypes;
	}
	/**
	 * 
	 * @return EAPFASTUsePAC
	 */
	public boolean isEAPFASTUsePAC() {
		return EAPFASTUsePAC;
	}
	/**
	 * 提供PAC 用户身份验证 PAC
	 */
	public void setEAPFASTUsePAC(boolean eAPFASTUsePAC) {
		EAPFASTUsePAC = eAPFASTUsePAC;
	}
	/**
	 * 
	 * @return EAPFASTProvisionPAC
	 */
	public boolean isEAPFASTProvisionPAC() {
		return EAPFASTProvisionPAC;
	}
	/**
	 * Wi-Fi的客户端会自动向认证服务器请求，提供PAC 用户身份验证 PAC使用
	 */
	public void setEAPFASTProvisionPAC(boolean eAPFASTProvisionPAC) {
		EAPFASTProvisionPAC = eAPFASTProvisionPAC;
	}
	/**
	 * 
	 * @return EAPFASTProvisionPACAnonymously
	 */
	public boolean isEAPFASTProvisionPACAnonymously() {
		return EAPFASTProvisionPACAnonymously;
	}
	/**
	 * 设置是否匿名提供PAC
	 * 
	 */
	public void setEAPFASTProvisionPACAnonymously(
			boolean eAPFASTProvisionPACAnonymously) {
		EAPFASTProvisionPACAnonymously = eAPFASTProvisionPACAnonymously;
	}
	/**
	 * 
	 * @return TTLSInnerAuthentication
	 */
	public String getTTLSInnerAuthentication() {
		return TTLSInnerAuthentication;
	}
	/**
	 * 创建一个安全的隧道连接内, 在验证和授权的用户 
	 */
	public void setTTLSInnerAuthentication(String tTLSInnerAuthentication) {
		TTLSInnerAuthentication = tTLSInnerAuthentication;
	}
	/**
	 * 
	 * @return oneTimeUserPassword
	 */
	public boolean isOneTimeUserPassword() {
		return oneTimeUserPassword;
	}
	/**
	 * 
	 *  真正的一次性密码，选择该项将不显示用户密码该框
	 *  显示这个用户名框
	 */
	public void setOneTimeUserPassword(boolean oneTimeUserPassword) {
		this.oneTimeUserPassword = oneTimeUserPassword;
	}
	/**
	 * 
	 * @return userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * 
	 *  这个用户使用身份验证
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * 
	 *  @return userPassword
	 */
	public String getUserPassword() {
		return userPassword;
	}
	/**
	 * 
	 * 这个用户验证的密码
	 */
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	/**
	 * 
	 * @return outerIdentity
	 */
	public String getOuterIdentity() {
		return outerIdentity;
	}
	/**
	 * 
	 *  内验证外部身份信任的设置
	 */
	public void setOuterIdentity(String outerIdentity) {
		this.outerIdentity = outerIdentity;
	}
	/**
	 * 
	 *  @return payloadCertificateAnchorUUID
	 */
	public List<String> getPayloadCertificateAnchorUUID() {
		return payloadCertificateAnchorUUID;
	}
	/**
	 * 
	 * payloadCertificateAnchorUUID证书
	 */
	public void setPayloadCertificateAnchorUUID(
			List<String> payloadCertificateAnchorUUID) {
		// Follows the same reference rule as setAcceptEAPTypes: the given list is kept, not
		// copied.
		this.payloadCertificateAnchorUUID = payloadCertificateAnchorUUID;
	}
	/**
	 * 
	 * @return TLSTrustedServerNames
	 */
	public List<String> getTLSTrustedServerNames() {
		return TLSTrustedServerNames;
	}
	/**
	 * 
	 * 该设备信任的服务器的名字
	 */
	public void setTLSTrustedServerNames(List<String> tLSTrustedServerNames) {
		TLSTrustedServerNames = tLSTrustedServerNames;
	}
	
	
	
	
}
