/*
 * Gathers the values of the same passcode settings taken from several policies, with one list per
 * numeric limit and a single flag for each boolean. The static getMax picks the largest value out
 * of any one of those lists.
 */
package com.evvalio.byod.portal.modellib.policy.model;

import java.util.Arrays;
import java.util.List;

public class PasswordCfgs {
    private boolean allowSimples;
    private boolean requireAlphanumerics;//字母或数字
    private List<Integer> maxFailedAttempts;//最大尝试次数
    private List<Integer> maxGracePeriods;//最大宽限期
    private List<Integer> maxInactivitys;//最大失效期（分钟）
    private List<Integer> maxPINAgeInDays;//最大密码期（天）
    private List<Integer> minComplexChars;//最小复杂字符
    private List<Integer> minLengths;//最小密码长度
    private List<Integer> pinHistorys;
	public boolean isAllowSimples() {
		return allowSimples;
	}
	public void setAllowSimples(boolean allowSimples) {
		this.allowSimples = allowSimples;
	}
	public boolean isRequireAlphanumerics() {
		return requireAlphanumerics;
	}
	public void setRequireAlphanumerics(boolean requireAlphanumerics) {
		this.requireAlphanumerics = requireAlphanumerics;
	}
	public List<Integer> getMaxFailedAttempts() {
		return maxFailedAttempts;
	}
	public void setMaxFailedAttempts(List<Integer> maxFailedAttempts) {
		this.maxFailedAttempts = maxFailedAttempts;
	}
	public List<Integer> getMaxGracePeriods() {
		return maxGracePeriods;
	}
	public void setMaxGracePeriods(List<Integer> maxGracePeriods) {
		this.maxGracePeriods = maxGracePeriods;
	}
	public List<Integer> getMaxInactivitys() {
		return maxInactivitys;
	}
	public void setMaxInactivitys(List<Integer> maxInactivitys) {
		this.maxInactivitys = maxInactivitys;
	}
	public List<Integer> getMaxPINAgeInDays() {
		return maxPINAgeInDays;
	}
	public void setMaxPINAgeInDays(List<Integer> maxPINAgeInDays) {
		this.maxPINAgeInDays = maxPINAgeInDays;
	}
	public List<Integer> getMinComplexChars() {
		return minComplexChars;
	}
	public void setMinComplexChars(List<Integer> minComplexChars) {
		this.minComplexChars = minComplexChars;
	}
	public List<Integer> getMinLengths() {
		return minLengths;
	}
	public void setMinLengths(List<Integer> minLengths) {
		this.minLengths = minLengths;
	}
	public List<Integer> getPinHistorys() {
		return pinHistorys;
	}
	public void setPinHistorys(List<Integer> pinHistorys) {
		this.pinHistorys = pinHistorys;
	}
	
	/**
	 * Copies the list to an array, sorts it ascending and returns the last element. For example,
	 * [5, 12, 3] sorts to [3, 5, 12] and returns 12, while the list itself keeps its order. An
	 * empty list makes the index -1 and throws ArrayIndexOutOfBoundsException, and a null element
	 * fails during sorting.
	 */
	public static int getMax(List<Integer> list){
		int max=0; 
		Object []objIndex=list.toArray(); 
		
		Arrays.sort(objIndex); 
        // Turns the largest element into its text, parses that back to an Integer, then unboxes it
        // into the int result.
        max=Integer.valueOf(String.valueOf(objIndex[objIndex.length-1]));
		return max;
	}
	
}
