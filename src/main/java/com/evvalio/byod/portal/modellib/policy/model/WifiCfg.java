/*
 * Holds the Wi-Fi settings shared by the network types: identifiers, SSID, join and hidden flags,
 * password, proxy choice, encryption type and the enterprise marker. The encryption type and
 * enterprise setters are protected, so each subclass constructor fixes both values for its type.
 * Code outside this package and its subclasses can only read them. The class is serializable, and
 * its subclasses inherit that.
 */
package com.evvalio.byod.portal.modellib.policy.model;

import java.io.Serializable;

/**
 * WiFi配置管理
 *
 */
public class WifiCfg  implements Serializable{

	/**
	 * 基础配置管理
	 */
	private String payloadIdentifier;
	
	public String getPayloadIdentifier(){
		return this.payloadIdentifier;
	}
	public void setPayloadIdentifier(String payloadIdentifier){
		this.payloadIdentifier  = payloadIdentifier;
	}
	
	
	
	/**
	 * 设备端配置管理
	 */
	private String SSID_STR;
	
	private boolean AutoJoin;
	
	/**
	 * Primitive flags default to false, so a new instance neither auto-joins nor marks the network
	 * hidden until set.
	 */
	private boolean HIDDEN_NETWORK;
	
	private String password;
	
	/**
	 * Stored as a string code, separate from the proxyAuto and proxyManual objects; nothing here
	 * keeps the three consistent.
	 */
	private String ProxyType;
	
	private ProxyAuto proxyAuto;
	
	private ProxyManual proxyManual;

	//获得SSID_STR的标识
	public String getSSID_STR() {
		return SSID_STR;
	}
	//设置SSID_STR的标识
	public void setSSID_STR(String sSID_STR) {
		SSID_STR = sSID_STR;
	}
	//获得AutoJoin的标识
	public boolean isAutoJoin() {
		return AutoJoin;
	}
	//设置AutoJoin的标识
	public void setAutoJoin(boolean autoJoin) {
		AutoJoin = autoJoin;
	}
	//获得HIDDEN_NETWORK的标识
	public boolean isHIDDEN_NETWORK() {
		return HIDDEN_NETWORK;
	}
	//设置HIDDEN_NETWORK的标识
	public void setHIDDEN_NETWORK(boolean hIDDEN_NETWORK) {
		HIDDEN_NETWORK = hIDDEN_NETWORK;
	}
	//获得密码
	public String getPassword() {
		return password;
	}
	//设置加入这个无线网络的密码
	public void setPassword(String password) {
		this.password = password;
	}
	//获得ProxyType的标识
	public String getProxyType() {
		return ProxyType;
	}
	//设置代理设置
	public void setProxyType(String proxyType) {
		ProxyType = proxyType;
	}
	
	
	/**
	 * 设置默认及Auto代理
	 * @return
	 */
	public ProxyAuto getProxyAuto() {
		return proxyAuto;
	}
	
	public void setProxyAuto(ProxyAuto proxyAuto) {
		this.proxyAuto = proxyAuto;
	}
	/**
	 * 手动设置代理
	 * @return
	 */
	public ProxyManual getProxyManual() {
		return proxyManual;
	}
	
	public void setProxyManual(ProxyManual proxyManual) {
		this.proxyManual = proxyManual;
	}
	
	
/**
 * 企业设置管理
 */

	private String EncryptionType;
	
	private Integer enterprise;

	public String getEncryptionType() {
		return EncryptionType;
	}

	/**
	 * Protected, so a WifiCfg built directly keeps a null encryption type, while each subclass
	 * constructor assigns a fixed string such as "WEP".
	 */
	protected void setEncryptionType(String encryptionType) {
		EncryptionType = encryptionType;
	}
	
	//获得是否是私人标识
	public Integer getEnterprise() {
		return enterprise;
	}
	//设置是否是私人标识
	protected void setEnterprise(Integer enterprise) {
		// Protected like setEncryptionType; the subclasses pass Constant.PRIVATE or
		// Constant.ENTERPRISE, and a plain WifiCfg leaves the value null.
		this.enterprise = enterprise;
	}
	
	
	private String payloadCertificateUUID;
	private String payloadUUID;
	public String getPayloadCertificateUUID() {
		return payloadCertificateUUID;
	}
	public void setPayloadCertificateUUID(String payloadCertificateUUID) {
		this.payloadCertificateUUID = payloadCertificateUUID;
	}
	public String getPayloadUUID() {
		return payloadUUID;
	}
	public void setPayloadUUID(String payloadUUID) {
		this.payloadUUID = payloadUUID;
	}
	
	
	
	
	
}
