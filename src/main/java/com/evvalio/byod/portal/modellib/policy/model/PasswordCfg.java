/*
 * Carries one device passcode policy: simplicity and alphanumeric flags, numeric limits on failed
 * attempts, grace period, inactivity, passcode age, complex characters, length and history, plus a
 * payload UUID. Because it implements Serializable, it can go through Java serialization, which
 * works here because every field is a boolean, an Integer or a String.
 */
package com.evvalio.byod.portal.modellib.policy.model;

import java.io.Serializable;

public class PasswordCfg implements Serializable{
    /**
     * The two flags are primitive booleans that default to false. The numeric limits are Integers
     * and read null when a policy leaves them unset, so null and zero are distinct values.
     */
    private boolean allowSimple;
    private boolean requireAlphanumeric;//字母或数字
    private Integer maxFailedAttempts;//最大尝试次数
    private Integer maxGracePeriod;//最大宽限期
    private Integer maxInactivity;//最大失效期（分钟）
    private Integer maxPINAgeInDays;//最大密码期（天）
    private Integer minComplexChars;//最小复杂字符
    private Integer minLength;//最小密码长度
    /**
     * Stored and returned as given; nothing in this class bounds it.
     */
    private Integer pinHistory;
    
    /**
     * Identifies the payload; any string is accepted.
     */
    private String payloadUUID;
    
	public boolean isAllowSimple() {
		return allowSimple;
	}
	public void setAllowSimple(boolean allowSimple) {
		this.allowSimple = allowSimple;
	}
	public boolean isRequireAlphanumeric() {
		return requireAlphanumeric;
	}
	public void setRequireAlphanumeric(boolean requireAlphanumeric) {
		this.requireAlphanumeric = requireAlphanumeric;
	}
	public Integer getMaxFailedAttempts() {
		return maxFailedAttempts;
	}
	public void setMaxFailedAttempts(Integer maxFailedAttempts) {
		this.maxFailedAttempts = maxFailedAttempts;
	}
	public Integer getMaxGracePeriod() {
		return maxGracePeriod;
	}
	public void setMaxGracePeriod(Integer maxGracePeriod) {
		this.maxGracePeriod = maxGracePeriod;
	}
	public Integer getMaxInactivity() {
		return maxInactivity;
	}
	public void setMaxInactivity(Integer maxInactivity) {
		this.maxInactivity = maxInactivity;
	}
	public Integer getMaxPINAgeInDays() {
		return maxPINAgeInDays;
	}
	public void setMaxPINAgeInDays(Integer maxPINAgeInDays) {
		this.maxPINAgeInDays = maxPINAgeInDays;
	}
	public Integer getMinComplexChars() {
		return minComplexChars;
	}
	public void setMinComplexChars(Integer minComplexChars) {
		this.minComplexChars = minComplexChars;
	}
	public Integer getMinLength() {
		return minLength;
	}
	public void setMinLength(Integer minLength) {
		this.minLength = minLength;
	}
	public Integer getPinHistory() {
		return pinHistory;
	}
	public void setPinHistory(Integer pinHistory) {
		this.pinHistory = pinHistory;
	}
	public String getPayloadUUID() {
		return payloadUUID;
	}
	public void setPayloadUUID(String payloadUUID) {
		this.payloadUUID = payloadUUID;
	}
	
	
}
