/*
 * Decrypts each stored policy profile into the cache directory, reads its password, restriction,
 * WiFi and certificate settings through MobileConfigGenerator, and applies the combined result
 * through DevicePolicyManager. configPolicy feeds each profile's password fields into a
 * PasswordCfgs collector via getPWDs and its camera flag into RestrictionCfgs via getRes. After
 * the loop it reduces the collectors to one PasswordCfg and one RestrictionCfg, which
 * PolicyManagerUtil applies, and WifiAdmin opens each profile's networks. The get*PolicyInfo
 * methods decode the same files to report their contents without applying anything. Every decode
 * uses the key built from generateSecretKey, which mixes the package name and the device id.
 */
package com.evvalio.byod.portal.modelkit.common.policy;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.evvalio.apps.tools.crypto.Crypto;
import com.evvalio.apps.tools.crypto.MD5;
import com.evvalio.byod.portal.modelkit.R;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.modellib.model.PolicyInfo;
import com.evvalio.byod.portal.modellib.model.PolicyModel;
import com.evvalio.byod.portal.modellib.policy.model.ConfigModel;
import com.evvalio.byod.portal.modellib.policy.model.PasswordCfg;
import com.evvalio.byod.portal.modellib.policy.model.PasswordCfgs;
import com.evvalio.byod.portal.modellib.policy.model.Policy;
import com.evvalio.byod.portal.modellib.policy.model.RestrictionCfg;
import com.evvalio.byod.portal.modellib.policy.model.RestrictionCfgs;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfg;
import com.evvalio.byod.portal.modellib.policy.wifi.WifiAdmin;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigUtil {

	/**
	 * 采用合并配置的方式进行配置
	 * 
	 * @param context
	 * @param policies
	 * @param isCheckPwd
	 */
	public static void configPolicy(Context context, List<Policy> policies,
			boolean isCheckPwd) {

		// Decrypted profiles are written here as plaintext and deleted once parsed in the loop
		// below.
		File cacheDir = context.getCacheDir();
		String path = cacheDir.getAbsolutePath();
		DevicePolicyManager policyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Identifies the device-admin receiver that every DevicePolicyManager call in this method
		// is made for.
		ComponentName componentName = new ComponentName(context,
				ReceiverAdmin.class);
		// Set only when the try block throws; it stops the policy list from being saved at the
		// end.
		boolean failed = false;
		try {
			List<ConfigModel> configModels = new ArrayList<ConfigModel>();
			PasswordCfg pwdCfg = new PasswordCfg();
			RestrictionCfg restrictionCfg = new RestrictionCfg();
			// Collectors gather every profile's password values and camera flag so they can be
			// merged once after the loop.
			PasswordCfgs pwdCfgs = new PasswordCfgs();
			RestrictionCfgs restrictionCfgs = new RestrictionCfgs();
			// The camera starts allowed, and getRes can only turn it off, so one profile that
			// denies the camera disables it in the merged result.
			restrictionCfgs.setAllowCameras(true);
			// One key serves all profiles; if it cannot be built, the catch sets failed and
			// nothing is applied.
			Key key = FileUtils.generateKey(generateSecretKey(context));
			// The sufficiency check below is skipped under API 18, and clearing isCheckPwd also
			// suppresses the password dialog at the end.
			if (Build.VERSION.SDK_INT < 18) {
				isCheckPwd = false;
			}
			// -1 means the minimum length was left alone; 0 means it was 0 and was raised to 1 for
			// the check, so it must be set back if the check fails.
			int tempLen = -1;
			// Cleared when a WiFi-certificate profile finds the current lock screen insufficient;
			// this stops the loop and sends the user to set a password.
			boolean pwdLock= true;
			for (int i = 0; i < policies.size(); i++) {
				ConfigModel cm = new ConfigModel();
				// decodeFile uses only the file name from getSdPath and reads it from the app's
				// private files directory; the plaintext goes to cache/<name>.mobileconfig.
				String decodePath = path + "//" + policies.get(i).getName()
						+ ".mobileconfig";
				FileUtils.decodeFile(context, new File(policies.get(i)
						.getSdPath()), new File(decodePath), key);
				MobileConfigGenerator util = new MobileConfigGenerator();
				util.loadConfig(decodePath);
				List<WifiCfg> wifis = util.getConfigWIFI();
				// 密码
				PasswordCfg pwd = util.getConfigPassword();

				// Appends this profile's non-null password limits to the lists in pwdCfgs.
				getPWDs(pwd, pwdCfgs);
				// Profiles with certificate-based WiFi require the current screen lock to meet the
				// admin policy before anything is applied.
				if (isCheckPwd && util.isWIFICert()
						&& Build.VERSION.SDK_INT >= 18) {
					
					// A zero minimum length is raised to 1 so the sufficiency check requires some
					// password; tempLen records that this was done.
					if(policyManager.getPasswordMinimumLength(componentName) == 0){
						tempLen = 0;
						policyManager.setPasswordMinimumLength(componentName, 1);
					}
					// Stops at the first profile that fails the check, so later profiles are never
					// decoded.
					if(!policyManager.isActivePasswordSufficient()){
						pwdLock = false;
						break;
					}
				}
				cm.setWifis(wifis);// wifi配置
				cm.setCaCers(util.getConfigCA());// CA证书
				cm.setP12Cers(util.getConfigP12());// P12证书
				configModels.add(cm);
				// Stores a time 60000 ms (one minute) in the future; it is rewritten for each
				// profile, so the last one's time remains.
				PreferenceHelper.setLastConfigModifi(context,
						System.currentTimeMillis()+60000);
				// 限制
				RestrictionCfg cfg = util.getConfigRestriction();

				// Any profile that disallows the camera sets the merged flag to false.
				getRes(cfg, restrictionCfgs);
				// Removes the plaintext copy once its data is held in cm and the collectors.
				File decodeFile = new File(decodePath);
				if (decodeFile.exists()) {
					decodeFile.delete();
				}
			}
			// Restores a zero minimum length if it was raised, then opens the set-password screen.
			// context must be an Activity; otherwise the cast throws and the catch sets failed.
			if(!pwdLock){
				if(tempLen!= -1){
					policyManager.setPasswordMinimumLength(componentName, 0);
				}
				Toast.makeText(context, R.string.portal_device_suoping, Toast.LENGTH_SHORT)
				.show();
				// Request code 4 is the value the Activity gets back in onActivityResult.
				Intent localIntent1 = new Intent(
						"android.app.action.SET_NEW_PASSWORD");
				((Activity) context).startActivityForResult(
						localIntent1, 4);
				// Returns before any policy is applied, before the dialog check, and without
				// saving the policy list.
				return;
			}
			// getPWDs only ever writes true into the two flags, so one profile that allows simple
			// passwords or requires alphanumerics is enough to set the merged flag.
			pwdCfg.setAllowSimple(pwdCfgs.isAllowSimples());
			pwdCfg.setRequireAlphanumeric(pwdCfgs.isRequireAlphanumerics());
			// Upper limits merge to the smallest value, e.g. max failed attempts of 10 and 5 give
			// 5; lower limits use PasswordCfgs.getMax. Each size check guards Collections.min,
			// which throws on an empty list.
			if (pwdCfgs.getMaxFailedAttempts().size() > 0) {
				pwdCfg.setMaxFailedAttempts(Collections.min(pwdCfgs
						.getMaxFailedAttempts()));
			}
			if (pwdCfgs.getMaxGracePeriods().size() > 0) {
				pwdCfg.setMaxGracePeriod(Collections.min(pwdCfgs
						.getMaxGracePeriods()));
			}
			if (pwdCfgs.getMaxInactivitys().size() > 0) {
				pwdCfg.setMaxInactivity(Collections.min(pwdCfgs
						.getMaxInactivitys()));
			}
			if (pwdCfgs.getMaxPINAgeInDays().size() > 0) {
				pwdCfg.setMaxPINAgeInDays(Collections.min(pwdCfgs
						.getMaxPINAgeInDays()));
			}
			if (pwdCfgs.getMinComplexChars().size() > 0) {
				pwdCfg.setMinComplexChars(PasswordCfgs.getMax(pwdCfgs
						.getMinComplexChars()));
			}
			if (pwdCfgs.getMinLengths().size() > 0) {
				pwdCfg.setMinLength(PasswordCfgs.getMax(pwdCfgs.getMinLengths()));
			}
			if (pwdCfgs.getPinHistorys().size() > 0) {
				pwdCfg.setPinHistory(PasswordCfgs.getMax(pwdCfgs
						.getPinHistorys()));
			}
			// Applied once, after every profile is merged, so each setter sees the combined value.
			PolicyManagerUtil.setConfigPolicy(pwdCfg, policyManager,
					componentName);
			restrictionCfg.setAllowCamera(restrictionCfgs.isAllowCameras());
			PolicyManagerUtil.setConfigRestriction(context, restrictionCfg,
					policyManager, componentName);
			// WiFi is not merged; each profile's networks are opened with that profile's own CA
			// and P12 certificates.
			if (configModels.size() > 0) {
				for (ConfigModel cm : configModels) {
					new WifiAdmin(context, cm.getWifis(), cm.getCaCers(),
							cm.getP12Cers()).openWifi();
				}
			}

		} catch (Exception e) {
			// Any exception, such as a failed decode or parse, skips the rest of the loop and the
			// saving step, but the password check below still runs.
			failed = true;
			e.printStackTrace();
		}
		// Prompts for a new password when it is flagged as expiring or no longer meets the policy,
		// but only if isCheckPwd got past the API-level gate.
		if ((PreferenceHelper.isPasswordExpiring(context)||!policyManager
				.isActivePasswordSufficient())&& isCheckPwd) {
			showPwdDialog((Activity) context);
		}
		// Saved list is what getPolicyPreference reads back; an empty input or a failure above
		// leaves the previous saved list in place.
		if (!failed && policies.size() > 0) {
			PreferenceHelper.setPolicies(context,
					JSON.toJSONString(policies));
		}

	}

	/**
	 * 获取密码配置的策略信息
	 * @param context
	 * @param policies
	 * @param encodePath
	 * @param decodePath
	 * @return
	 */
	public static List<PolicyModel> getPasswordPolicyInfo(Context context,
			List<Policy> policies, String encodePath, String decodePath) {
		// Produces one TYPE_PWD model per profile, holding that profile's own unmerged password
		// config and its encrypted-file path. An exception ends the loop and returns the models
		// built so far.
		List<PolicyModel> pms = new ArrayList<PolicyModel>();
		try {
			Key key = FileUtils.generateKey(generateSecretKey(context));
			for (Policy p : policies) {
				String path = decodePath + "//" + p.getName() + ".mobileconfig";
				FileUtils
						.decodeFile(context, new File(p.getSdPath()),
								new File(path), key);
				MobileConfigGenerator util = new MobileConfigGenerator();
				util.loadConfig(path);
				PolicyModel pm = new PolicyModel();
				pm.setType(PolicyModel.TYPE_PWD);
				pm.setConfigPath(p.getSdPath());
				PolicyInfo pi = new PolicyInfo();
				pi.setPwd(util.getConfigPassword());
				pm.setInfo(pi);
				pms.add(pm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pms;
	}

	/**
	 * 获取限制配置的策略信息
	 * @param context
	 * @param policies
	 * @param encodePath
	 * @param decodePath
	 * @return
	 */
	public static List<PolicyModel> getRestrictionPolicyInfo(Context context,
			List<Policy> policies, String encodePath, String decodePath) {
		// Like the password variant, but it records restriction config and gives every model
		// encodePath as configPath instead of the profile's own path.
		List<PolicyModel> pms = new ArrayList<PolicyModel>();
		try {
			Key key = FileUtils.generateKey(generateSecretKey(context));
			for (Policy p : policies) {
				String path = decodePath + "//" + p.getName() + ".mobileconfig";
				FileUtils
						.decodeFile(context, new File(p.getSdPath()),
								new File(path), key);
				MobileConfigGenerator util = new MobileConfigGenerator();
				util.loadConfig(path);
				PolicyModel pm = new PolicyModel();
				pm.setType(PolicyModel.TYPE_CFG);
				pm.setConfigPath(encodePath);
				PolicyInfo pi = new PolicyInfo();
				pi.setCfg(util.getConfigRestriction());
				pm.setInfo(pi);
				pms.add(pm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pms;
	}

	/**
	 * 获取WIFI配置的策略信息
	 * @param context
	 * @param policies
	 * @param encodePath
	 * @param decodePath
	 * @return
	 */
	public static PolicyModel getWifiPolicyInfo(Context context,
			List<Policy> policies, String encodePath, String decodePath) {
		// Unlike the list variants, it joins all profiles' WiFi entries into one TYPE_WIFI model;
		// after an exception the model still returns the networks read so far.
		PolicyModel pm = new PolicyModel();
		pm.setType(PolicyModel.TYPE_WIFI);
		pm.setConfigPath(encodePath);
		List<WifiCfg> wifis = new ArrayList<WifiCfg>();
		try {
			Key key = FileUtils.generateKey(generateSecretKey(context));
			for (Policy p : policies) {
				String path = decodePath + "//" + p.getName() + ".mobileconfig";
				FileUtils
						.decodeFile(context, new File(p.getSdPath()),
								new File(path), key);
				MobileConfigGenerator util = new MobileConfigGenerator();
				util.loadConfig(path);
				wifis.addAll(util.getConfigWIFI());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		PolicyInfo pi = new PolicyInfo();
		pi.setWifis(wifis);
		pm.setInfo(pi);
		return pm;
	}

	/**
	 * 找到 更新前的策略的集合
	 * @param context
	 * @return
	 */
	public static List<Policy> getPolicyPreference(Context context) {
		// A missing preference gives a null string, so oldArray stays null and the method returns
		// an empty list.
		String lastPoliciesJson = PreferenceHelper.getPolicies(context);
		JSONArray oldArray = null;
		if (lastPoliciesJson != null) {
			oldArray = JSONArray.parseArray(lastPoliciesJson);
		}
		List<Policy> policies = new ArrayList<Policy>();

		File filesDir = context.getFilesDir();
		String encodePath = filesDir.getAbsolutePath();
		// Each saved sdPath is replaced with files-dir/<name>.mobileconfig, the directory
		// decodeFile reads from.
		for (int i = 0; oldArray != null && i < oldArray.size(); i++) {
			JSONObject poliJson = oldArray.getJSONObject(i);
			Policy policy = Policy.fromJSON(poliJson);
			String outputPath = encodePath + "//" + policy.getName()
					+ ".mobileconfig";
			policy.setSdPath(outputPath);
			policies.add(policy);
		}
		return policies;
	}

	/**
	 * 找到 可更新的在文件列表中的位置
	 * @param policies
	 * @param p
	 * @return
	 */
	public static int getUpdatePolicyIndex(List<Policy> policies, Policy p) {
		// Returns -1 for a null policy or id. The loop does not stop at a match, so with duplicate
		// ids the last one wins: ids [a, b, a] searched for a give 2.
		int index = -1;
		String pId = p != null ? p.getId() : null;
		if (p == null || pId == null) {
			return index;
		}
		for (int i = 0; i < policies.size(); i++) {
			Policy poli = policies.get(i);
			if (poli.getId().equals(pId)) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * 给 policy p 设置本地路径
	 * @param context
	 * @param poli
	 * @return
	 */
	public static Policy setPolicyPath(Context context, Policy poli) {
		// Builds the same files-dir/<name>.mobileconfig path as getPolicyPreference, then changes
		// and returns the object it was given.
		File filesDir = context.getFilesDir();
		String encodePath = filesDir.getAbsolutePath();
		String outputPath = encodePath + "//" + poli.getName()
				+ ".mobileconfig";
		poli.setSdPath(outputPath);
		return poli;
	}

	/**
	 * The secret comes from the package name and PortalEnv's device id; FileUtils.generateKey
	 * turns it into the AES key used for every profile decode.
	 */
	public static String generateSecretKey(Context context) {
		String appId = context.getApplicationContext().getPackageName();
		String deviceId = PortalEnv.getInstance().getDevice().getDeviceId();
		return Crypto.encrypt(context, appId,
				MD5.MD5_32(appId + deviceId));
	}

	/**
	 * Both flags are written only when true, so across profiles they act as a logical OR. Each
	 * numeric field is appended to its list when non-null, so ConfigUtil can later take the min or
	 * max.
	 */
	public static void getPWDs(PasswordCfg cfg, PasswordCfgs cfgs) {
		if (cfg.isAllowSimple()) {

			cfgs.setAllowSimples(cfg.isAllowSimple());
		}
		if (cfg.isRequireAlphanumeric()) {

			cfgs.setRequireAlphanumerics(cfg.isRequireAlphanumeric());
		}
		// Each numeric field follows the same pattern: create the list if it is absent, then add
		// only non-null values, so a profile without the field does not affect the merge.
		if (cfgs.getMaxFailedAttempts() != null) {
			if (cfg.getMaxFailedAttempts() != null) {
				cfgs.getMaxFailedAttempts().add(cfg.getMaxFailedAttempts());
			}
		} else {
			List<Integer> maxFailedAttempts = new ArrayList<Integer>();
			if (cfg.getMaxFailedAttempts() != null) {
				maxFailedAttempts.add(cfg.getMaxFailedAttempts());
			}
			cfgs.setMaxFailedAttempts(maxFailedAttempts);
		}
		if (cfgs.getMaxGracePeriods() != null) {
			if (cfg.getMaxGracePeriod() != null) {
				cfgs.getMaxGracePeriods().add(cfg.getMaxGracePeriod());
			}
		} else {
			List<Integer> periods = new ArrayList<Integer>();
			if (cfg.getMaxGracePeriod() != null) {
				periods.add(cfg.getMaxGracePeriod());
			}
			cfgs.setMaxGracePeriods(periods);
		}
		if (cfgs.getMaxInactivitys() != null) {
			if (cfg.getMaxInactivity() != null) {
				cfgs.getMaxInactivitys().add(cfg.getMaxInactivity());
			}
		} else {
			List<Integer> inactivitys = new ArrayList<Integer>();
			if (cfg.getMaxInactivity() != null) {
				inactivitys.add(cfg.getMaxInactivity());
			}
			cfgs.setMaxInactivitys(inactivitys);
		}
		if (cfgs.getMaxPINAgeInDays() != null) {
			if (cfg.getMaxPINAgeInDays() != null) {
				cfgs.getMaxPINAgeInDays().add(cfg.getMaxPINAgeInDays());
			}
		} else {
			List<Integer> pinAgeInDays = new ArrayList<Integer>();
			if (cfg.getMaxPINAgeInDays() != null) {
				pinAgeInDays.add(cfg.getMaxPINAgeInDays());
			}
			cfgs.setMaxPINAgeInDays(pinAgeInDays);
		}
		if (cfgs.getMinComplexChars() != null) {
			if (cfg.getMinComplexChars() != null) {
				cfgs.getMinComplexChars().add(cfg.getMinComplexChars());
			}
		} else {
			List<Integer> complexChars = new ArrayList<Integer>();
			if (cfg.getMinComplexChars() != null) {
				complexChars.add(cfg.getMinComplexChars());
			}
			cfgs.setMinComplexChars(complexChars);
		}
		if (cfgs.getMinLengths() != null) {
			if (cfg.getMinLength() != null) {
				cfgs.getMinLengths().add(cfg.getMinLength());
			}
		} else {
			List<Integer> minLengths = new ArrayList<Integer>();
			if (cfg.getMinLength() != null) {
				minLengths.add(cfg.getMinLength());
			}
			cfgs.setMinLengths(minLengths);
		}
		if (cfgs.getPinHistorys() != null) {
			if (cfg.getPinHistory() != null) {
				cfgs.getPinHistorys().add(cfg.getPinHistory());
			}
		} else {
			List<Integer> pinHistories = new ArrayList<Integer>();
			if (cfg.getPinHistory() != null) {
				pinHistories.add(cfg.getPinHistory());
			}
			cfgs.setPinHistorys(pinHistories);
		}

	}

	/**
	 * Only a disallowed camera is copied, so once the merged flag is false, later profiles cannot
	 * set it back to true.
	 */
	public static void getRes(RestrictionCfg cfg, RestrictionCfgs cfgs) {
		if (!cfg.isAllowCamera()) {
			cfgs.setAllowCameras(cfg.isAllowCamera());
		}
	}

	/**
	 * 密码过期需要修改密码
	 * @param context
	 */
	public static void showPwdDialog(final Activity context) {
		final DevicePolicyManager policyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		final ComponentName componentName = new ComponentName(context,
				ReceiverAdmin.class);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.portal_device_suopingxiu);
		builder.setMessage(R.string.portal_device_suopingguoqi);
		builder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent(
								DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
						// NEW_TASK lets the password settings screen start as its own task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						policyManager.setPasswordQuality(componentName,
								policyManager.getPasswordQuality(componentName));
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
		// The dialog is not shown on an activity that is already finishing.
		if(!context.isFinishing()){
			builder.show();
		}
	}
}
