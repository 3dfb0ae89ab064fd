/*
 * Applies or resets password and camera policies through DevicePolicyManager for a given admin
 * component, and can remove that admin. Each method does nothing unless its arguments are non-null
 * and the admin is active, so calls made before activation have no effect. ConfigUtil passes it
 * the PasswordCfg and RestrictionCfg it merged.
 */
package com.evvalio.byod.portal.modelkit.common.policy;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.evvalio.byod.portal.modellib.policy.model.PasswordCfg;
import com.evvalio.byod.portal.modellib.policy.model.RestrictionCfg;

/**
 * Lint's NewApi check is turned off for the whole class, so calls here are not flagged against the
 * minimum API level.
 */
@SuppressLint("NewApi")
public class PolicyManagerUtil {

	/**
	 * 设置密码配置策略
	 * @param pc
	 * @param policyManager
	 * @param admin
	 */
	@SuppressWarnings("deprecation")

	public static void setConfigPolicy(PasswordCfg pc,DevicePolicyManager policyManager,ComponentName admin) {
		if(pc!=null&&policyManager!=null&&admin!=null){
			boolean active = policyManager.isAdminActive(admin);
			if (active) {
				// Quality choice: alphanumeric with minComplexChars above 0 gives COMPLEX with at
				// least 1 letter and that many symbols (e.g. 2 gives 2 symbols). Alphanumeric
				// alone gives ALPHANUMERIC; otherwise NUMERIC if a minimum length or history is
				// set, else UNSPECIFIED.
				if(pc.isRequireAlphanumeric()){
					if (pc.getMinComplexChars()!=null&&pc.getMinComplexChars()>0) {
						// 设置密码为复杂密码
						policyManager.setPasswordQuality(admin,
								DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
						// 设置密码中最小字母个数 
						policyManager.setPasswordMinimumLetters(admin, 1);
						// 设置密码中最少数字、符号或标点符号个数
						policyManager.setPasswordMinimumSymbols(admin,
								pc.getMinComplexChars());
					} else {
						policyManager.setPasswordQuality(admin,
								DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
					}
				}else{
					if(pc.getMinLength()!=null||pc.getPinHistory()!=null){
						policyManager.setPasswordQuality(admin,
								DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
						// Zeroing clears letter and symbol minimums left by an earlier COMPLEX
						// configuration.
						policyManager.setPasswordMinimumLetters(admin, 0);
						policyManager.setPasswordMinimumSymbols(admin, 0);
					}else{
						policyManager.setPasswordQuality(admin,
								DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
					}
				}

				// Zero or negative counts are skipped, since 0 means the device is never wiped.
				if(pc.getMaxFailedAttempts()!=null&&pc.getMaxFailedAttempts().intValue()>0){
					policyManager.setMaximumFailedPasswordsForWipe(admin, pc.getMaxFailedAttempts());

				}
				
				if(pc.getMaxInactivity()!=null){
					
					// Minutes become milliseconds, with 1000L making the final product a long,
					// e.g. 5 gives 300000 ms.
					policyManager.setMaximumTimeToLock(admin, pc.getMaxInactivity()*60*1000L);
				}
				
				if(pc.getMaxPINAgeInDays()!=null){
					// Days become milliseconds: days*24*60*60 is computed as an int before the
					// long factor, e.g. 90 gives 7776000000 ms.
					long timeOut = pc.getMaxPINAgeInDays()*24*60*60*1000L;
					policyManager.setPasswordExpirationTimeout(admin, timeOut);
				}
				
				if(pc.getMinLength()!=null){
					policyManager.setPasswordMinimumLength(admin, pc.getMinLength());
				}
				if(pc.getPinHistory()!=null){
					policyManager.setPasswordHistoryLength(admin, pc.getPinHistory());
				}

			}    
		}
		
	}
	
	/**
	 * 设置限制策略（相机）
	 * @param context
	 * @param cfg
	 * @param policyManager
	 * @param admin
	 */
	public static void setConfigRestriction(Context context,RestrictionCfg cfg,DevicePolicyManager policyManager,ComponentName admin) {
		if(cfg!=null&&policyManager!=null&&admin!=null){
			boolean active = policyManager.isAdminActive(admin);
			if (active) {
				if(cfg.isAllowCamera()){
					policyManager.setCameraDisabled(admin, false);
				}else{
					policyManager.setCameraDisabled(admin, true);
				}
			}
			
		}
		
	}
	
	/**
	 * 还原被配置的密码及相机策略
	 * @param policyManager
	 * @param admin
	 */
	public static void restoreConfigPolicy(DevicePolicyManager policyManager,ComponentName admin) {
		if(policyManager!=null&&admin!=null){
			boolean active = policyManager.isAdminActive(admin);
			if (active) {
				
				// Sets each limit that setConfigPolicy can apply, and the camera, back to its
				// unrestricted value of 0 or UNSPECIFIED.
				policyManager.setPasswordQuality(admin, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
				policyManager.setMaximumFailedPasswordsForWipe(admin, 0);
				policyManager.setMaximumTimeToLock(admin, 0);
				policyManager.setPasswordExpirationTimeout(admin, 0);
				policyManager.setPasswordMinimumSymbols(admin, 0);
				policyManager.setPasswordMinimumLength(admin, 0);
				policyManager.setPasswordHistoryLength(admin, 0);
				policyManager.setCameraDisabled(admin, false);
								
			}
		
		}
		
	}

	/**
	 * 删除 激活的 管理员
	 * @param policyManager
	 * @param admin
	 */
	public static void removeActiveAdmin(DevicePolicyManager policyManager,ComponentName admin) {
		if(policyManager!=null&&admin!=null){
			boolean active = policyManager.isAdminActive(admin);
			if (active) {				
				// Once removed, the admin is inactive, so every method in this class does nothing
				// until the admin is activated again.
				policyManager.removeActiveAdmin(admin);							
			}
		}
		
	}

}
