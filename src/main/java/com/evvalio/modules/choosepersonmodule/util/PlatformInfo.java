/*
 * Process-wide holder for the current session: server domain, token, user id and name, secret key,
 * login time, marks and two flags. Callers write it through the setters or setData and read it
 * anywhere via getInstance. onSaveInstanceState and onRestoreInstanceState copy six of these
 * values into and out of a Bundle so they can be recovered after the process is recreated.
 */
package com.evvalio.modules.choosepersonmodule.util;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * 工作台信息
 *
 */
public class PlatformInfo {
	private static PlatformInfo instance;
	
	private PlatformInfo() {
	}
	
	public static PlatformInfo getInstance(){
		if(instance==null){
			instance = new PlatformInfo();
		}
		return instance;
	}
	
	/**
	 * Sets domain and token together, the two values that onRestoreInstanceState checks.
	 */
	public void setData(String domain,String token){
		this.setDomain(domain);
		this.setToken(token);
	}
	
	private String domain;//地址
	private String token;
	private String uid;
	private String uname;
	private long loginTime;
	private String secretKey;
	private ArrayList<String> marks;
	private boolean sslTrust;
	
	/**
	 * Defaults to true until setOrder changes it.
	 */
	private boolean isOrder = true;
	
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public long getLoginTime() {
		return this.loginTime;
	}
	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
	
	public ArrayList<String> getMarks() {
		return marks;
	}
	public void setMarks(ArrayList<String> marks) {
		this.marks = marks;
	}

	/**
	 * Writes domain, token, secret key, uid, login time and marks; uname and the two flags are not
	 * written.
	 */
	public void onSaveInstanceState(Bundle outState){
		outState.putString(KEY_DOMIAN, domain);
		outState.putString(KEY_APP_TOKEN, token);
		outState.putString(KEY_SECRET_KEY, secretKey);
		outState.putString(KEY_UID, uid);
		outState.putLong("loginTime", loginTime);
		outState.putStringArrayList("marks", marks);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState){
		// Restores only when domain or token is missing, so values already set in this process are
		// not overwritten; a missing loginTime key reads back as 0.
		if(domain==null || token==null){
			domain = savedInstanceState.getString(KEY_DOMIAN);
			token = savedInstanceState.getString(KEY_APP_TOKEN);
			secretKey = savedInstanceState.getString(KEY_SECRET_KEY);
			uid = savedInstanceState.getString(KEY_UID);
			loginTime = savedInstanceState.getLong("loginTime");
			marks = savedInstanceState.getStringArrayList("marks");
		}
	}
	
	public String getSecretKey() {
		return secretKey;
	}
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	
	/**
	 * Bundle keys shared by save and restore; changing one makes earlier saved states unreadable
	 * for that value.
	 */
	public static final String KEY_DOMIAN="domain";//域名
	public static final String KEY_APP_TOKEN="token";
	public static final String KEY_SECRET_KEY="secretKey";
	public static final String KEY_UID="uid";
	public static final String KEY_UName="uname";
	
	public static final String ENTADDRESS_PACKAGE_NAME="com.evvalio.apps.entaddress";
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public boolean isSslTrust() {
		return sslTrust;
	}
	public void setSslTrust(boolean sslTrust) {
		this.sslTrust = sslTrust;
	}
	
	public boolean isOrder() {
		return isOrder;
	}
	
	public void setOrder(boolean isOrder) {
		this.isOrder = isOrder;
	}
}
