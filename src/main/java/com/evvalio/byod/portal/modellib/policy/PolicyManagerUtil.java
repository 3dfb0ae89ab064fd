/*
 * Applies a password configuration and a camera restriction to the device through
 * DevicePolicyManager for one admin component. It can also put those settings back to defaults or
 * drop the admin. Every method returns silently unless its arguments are non-null and the
 * component is an active device admin, because the policy setters require an active admin.
 * setConfigPolicy turns PasswordCfg fields into quality, complexity, wipe threshold, lock timeout,
 * expiration, length and history, touching only the fields that are set. restoreConfigPolicy
 * resets those settings to zero or unspecified and re-enables the camera.
 */
package com.evvalio.byod.portal.modellib.policy;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.evvalio.byod.portal.modellib.policy.model.PasswordCfg;
import com.evvalio.byod.portal.modellib.policy.model.RestrictionCfg;

/**
 * Description:策略管理
 */
@SuppressLint("NewApi")
public class PolicyManagerUtil {


    public static void setConfigPolicy(PasswordCfg passwordCfg, DevicePolicyManager mDevicePolicyManager, ComponentName mAdminComponentName) {
        if (null == passwordCfg || null == mDevicePolicyManager || null == mAdminComponentName || !mDevicePolicyManager.isAdminActive(mAdminComponentName)) {
            return;
        }

        // Set the password quality to a complex alphabetic pin
        if (passwordCfg.isRequireAlphanumeric()) {
            // PIN has alphabetic characters.
            if (null != passwordCfg.getMinComplexChars() && passwordCfg.getMinComplexChars() > 0) {
                // Alphanumeric with minComplexChars above 0 gives COMPLEX, at least one letter and
                // that many symbols. For example, minComplexChars 2 requires 1 letter and 2
                // symbols. Alphanumeric without it gives plain ALPHANUMERIC.
                mDevicePolicyManager.setPasswordQuality(mAdminComponentName,
                        DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
                // Minimum letters
                mDevicePolicyManager.setPasswordMinimumLetters(mAdminComponentName, 1);
                // Contain special characters
                mDevicePolicyManager.setPasswordMinimumSymbols(mAdminComponentName, passwordCfg.getMinComplexChars());
            } else {
                // No special character
                mDevicePolicyManager.setPasswordQuality(mAdminComponentName,
                        DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
            }
        } else {
            // Not alphanumeric: NUMERIC with the letter and symbol minimums zeroed if a minimum
            // length or a history is configured, otherwise UNSPECIFIED.
            if (null != passwordCfg.getMinLength() || null != passwordCfg.getPinHistory()) {
                // No alphabetic characters
                mDevicePolicyManager.setPasswordQuality(mAdminComponentName,
                        DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
                // Minimum letters
                mDevicePolicyManager.setPasswordMinimumLetters(mAdminComponentName, 0);
                // Contain special characters
                mDevicePolicyManager.setPasswordMinimumSymbols(mAdminComponentName, 0);
            } else {
                // No password
                mDevicePolicyManager.setPasswordQuality(mAdminComponentName,
                        DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            }
        }

        // Set the maximum number of failed password attempts.
        // Default value is 0.
        if (null != passwordCfg.getMaxFailedAttempts() && passwordCfg.getMaxFailedAttempts() > 0) {
            // Applied only when positive. A null or 0 leaves whatever wipe threshold was already
            // set instead of clearing it.
            mDevicePolicyManager.setMaximumFailedPasswordsForWipe(mAdminComponentName,
                    passwordCfg.getMaxFailedAttempts());
        }

        // Set inactive time minutes
        if (null != passwordCfg.getMaxInactivity()) {
            // maxInactivity==0 specifies that the screen lock never occurs automatically
            mDevicePolicyManager.setMaximumTimeToLock(mAdminComponentName, passwordCfg.getMaxInactivity() * 60 * 1000L);
        }
        // Password expiration time
        if (null != passwordCfg.getMaxPINAgeInDays()) {
            // Days become milliseconds as days × 86400 × 1000, computed in double and then cast,
            // so 30 days gives 2,592,000,000 ms. The lock timeout above converts minutes the same
            // way, so 5 gives 300,000 ms.
            mDevicePolicyManager.setPasswordExpirationTimeout(mAdminComponentName,
                    (long) (passwordCfg.getMaxPINAgeInDays() * 86400 * 1e3));
        }
        // Minimum password length
        if (null != passwordCfg.getMinLength()) {
            // Like the other optional fields, a null minLength leaves the previous setting in
            // place rather than resetting it.
            mDevicePolicyManager.setPasswordMinimumLength(mAdminComponentName, passwordCfg.getMinLength());
        }
        // Password history length
        if (null != passwordCfg.getPinHistory()) {
            mDevicePolicyManager.setPasswordHistoryLength(mAdminComponentName, passwordCfg.getPinHistory());
        }
    }

    public static void setConfigRestriction(Context context,
                                            RestrictionCfg restrictionCfg,
                                            DevicePolicyManager mDevicePolicyManager,
                                            ComponentName mAdminComponentName) {
        if (null == restrictionCfg || null == mDevicePolicyManager || null == mAdminComponentName || !mDevicePolicyManager.isAdminActive(mAdminComponentName)) {
            return;
        }
        // The camera is disabled exactly when allowCamera is false, so every call sets the camera
        // state explicitly.
        if (restrictionCfg.isAllowCamera()) {
            mDevicePolicyManager.setCameraDisabled(mAdminComponentName, false);
        } else {
            mDevicePolicyManager.setCameraDisabled(mAdminComponentName, true);
        }
    }

    /**
     * Zero is used here as "no limit" for each setting. The admin stays active, so
     * removeActiveAdmin is a separate step.
     */
    public static void restoreConfigPolicy(DevicePolicyManager mDevicePolicyManager, ComponentName mAdminComponentName) {
        if (null == mDevicePolicyManager || null == mAdminComponentName || !mDevicePolicyManager.isAdminActive(mAdminComponentName)) {
            return;
        }

        // Restore password quality
        mDevicePolicyManager.setPasswordQuality(mAdminComponentName, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);

        mDevicePolicyManager.setMaximumFailedPasswordsForWipe(mAdminComponentName, 0);
        mDevicePolicyManager.setMaximumTimeToLock(mAdminComponentName, 0);
        // no expire
        mDevicePolicyManager.setPasswordExpirationTimeout(mAdminComponentName, 0);
        mDevicePolicyManager.setPasswordMinimumSymbols(mAdminComponentName, 0);
        mDevicePolicyManager.setPasswordMinimumLength(mAdminComponentName, 0);
        mDevicePolicyManager.setPasswordHistoryLength(mAdminComponentName, 0);
        // Re-enable camera
        mDevicePolicyManager.setCameraDisabled(mAdminComponentName, false);
    }

    /**
     * After this call isAdminActive fails for the component, so the methods above do nothing until
     * it is activated again.
     */
    public static void removeActiveAdmin(DevicePolicyManager mDevicePolicyManager, ComponentName mAdminComponentName) {
        if (null == mDevicePolicyManager || null == mAdminComponentName || !mDevicePolicyManager.isAdminActive(mAdminComponentName)) {
            return;
        }
        mDevicePolicyManager.removeActiveAdmin(mAdminComponentName);
    }
}
