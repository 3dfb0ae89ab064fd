/*
 * Reads encrypted policy files and applies or displays their contents. Each file at a policy's
 * sdPath is decrypted with a key from generateSecretKey into a scratch path, parsed by
 * MobileConfigGenerator, and its Wi-Fi, certificate, password and restriction settings are taken
 * out. configPolicy merges these across all policies, pushes them to the device through
 * PolicyManagerUtil and WifiAdmin, then stores the list in preferences. The get...PolicyInfo
 * methods build display models from the same files. The stored list and the file-name rule are
 * shared with ConfigUpdateUtil.
 */
package com.evvalio.byod.portal.modellib.policy;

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
import com.evvalio.byod.portal.modellib.R;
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
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.SecretKey;

public class ConfigUtil {

    public static void configPolicy(Context context, List<Policy> policies, boolean ischeckPwd) {
        context.getCacheDir();
        // Decrypted copies are written to the cache dir and removed again once each has been
        // parsed.
        String dir = context.getCacheDir().getAbsolutePath();
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, ReceiverAdmin.class);
        // Set only by an exception; it blocks storing the list at the end.
        boolean failed = false;
        try {
            List<ConfigModel> configModels = new ArrayList<>();
            PasswordCfg pwdCfg = new PasswordCfg();
            RestrictionCfg resCfg = new RestrictionCfg();
            PasswordCfgs pwdCfgs = new PasswordCfgs();
            RestrictionCfgs resCfgs = new RestrictionCfgs();
            // Camera starts allowed; getRes turns it off if any policy disallows it.
            resCfgs.setAllowCameras(true);
            // The key is derived once and used for every file in this call.
            SecretKey secretKey = FileUtils.generateKey(generateSecretKey(context));
            boolean isPwd = false;
            // -1 means this call has not touched the minimum length; 0 records that it was raised
            // from 0 to 1, which the insufficient-password branch puts back.
            int oldMinLen = -1;
            // Below API 18 the lock-screen check is turned off entirely.
            if (Build.VERSION.SDK_INT < 18) {
                ischeckPwd =false;
            }
            for (int i = 0; i < policies.size(); i++) {
                //一组配置策略集合分开取值
                ConfigModel configModel = new ConfigModel();
                Policy policy = policies.get(i);
                String descrMPath = dir + "//" + policyFileName(policy);
                // decrypedFile is the encrypted source at the policy's stored path; descrMFile is
                // the decrypted output in the cache dir.
                File decrypedFile = new File(policy.getSdPath());
                File descrMFile = new File(descrMPath);
                //解密
                FileUtils.decodeFile(context, decrypedFile, descrMFile, secretKey);
                MobileConfigGenerator config = new MobileConfigGenerator();
                config.loadConfig(descrMPath);

                //获取wifi参数
                List<WifiCfg> wifiCfgs = config.getConfigWIFI();
                //获取密码强度参数
                PasswordCfg oldPwdCfg = config.getConfigPassword();
                // This policy's password values are added to pwdCfgs before the lock-screen check,
                // which may still stop the loop.
                getPWDs(oldPwdCfg, pwdCfgs);

                //检查手机是否有设置锁屏密码
                if (ischeckPwd&&config.isWIFICert() && Build.VERSION.SDK_INT >= 18) {
                    // An unset minimum (0) is raised to 1 before isActivePasswordSufficient is
                    // asked.
                    if (policyManager.getPasswordMinimumLength(componentName) == 0) {
                        oldMinLen = 0;
                        policyManager.setPasswordMinimumLength(componentName, 1);
                    }
                    if (!policyManager.isActivePasswordSufficient()) {
                        isPwd = true;
                        // The first insufficient result stops the loop; later policies are not
                        // read and nothing gathered so far is applied.
                        break;
                    }
                }

                configModel.setWifis(wifiCfgs);
                configModel.setCaCers(config.getConfigCA());
                configModel.setP12Cers(config.getConfigP12());
                configModels.add(configModel);
                // The last-config time is set to now plus one minute (60,000 ms), again for each
                // policy read.
                PreferenceHelper.setLastConfigModifi(context, (System.currentTimeMillis() + 1 * 60 * 1000));
                RestrictionCfg oldResCfg = config.getConfigRestriction();
                getRes(oldResCfg, resCfgs);
                File file = new File(descrMPath);
                if (file.exists()) {
                    file.delete();
                }
            }

            // On an insufficient password the temporary minimum length is reset to 0, the user is
            // sent to the set-password screen, and the method returns before applying or storing
            // anything.
            if (isPwd) {
                if (oldMinLen != -1) {
                    policyManager.setPasswordMinimumLength(componentName, 0);
                }
                Toast.makeText(context, R.string.portal_device_suoping, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                // An Activity gets request code 4 so its onActivityResult can react; other
                // contexts just start the screen.
                if(context instanceof Activity){
                    ((Activity)context).startActivityForResult(intent, 4);
                }else{
                    context.startActivity(intent);
                }
                return;
            }

            // pwdCfgs is created above and never reassigned, so this block always runs; the
            // boolean rules are copied as getPWDs merged them.
            if (pwdCfgs != null) {
                pwdCfg.setAllowSimple(pwdCfgs.isAllowSimples());
                pwdCfg.setRequireAlphanumeric(pwdCfgs.isRequireAlphanumerics());
                // For each numeric password rule, the strictest value across the policies is
                // applied: the smallest for the "max" limits, the largest for the others. Example:
                // minimum lengths [4, 6] give 6. An empty list leaves the default.
                if (pwdCfgs.getMaxFailedAttempts().size() > 0) {
                    // getPWDs never adds null, so Collections.min sees only real values.
                    Integer max = Collections.min(pwdCfgs.getMaxFailedAttempts());
                    pwdCfg.setMaxFailedAttempts(max);
                }
                if (pwdCfgs.getMaxGracePeriods().size() > 0) {
                    Integer max = Collections.min(pwdCfgs.getMaxGracePeriods());
                    pwdCfg.setMaxGracePeriod(max);
                }
                if (pwdCfgs.getMaxInactivitys().size() > 0) {
                    Integer max = Collections.min(pwdCfgs.getMaxInactivitys());
                    pwdCfg.setMaxInactivity(max);
                }
                if (pwdCfgs.getMaxPINAgeInDays().size() > 0) {
                    Integer max = Collections.min(pwdCfgs.getMaxPINAgeInDays());
                    pwdCfg.setMaxPINAgeInDays(max);
                }
                if (pwdCfgs.getMinComplexChars().size() > 0) {
                    Integer max = PasswordCfgs.getMax(pwdCfgs.getMinComplexChars());
                    pwdCfg.setMinComplexChars(max);
                }
                if (pwdCfgs.getMinLengths().size() > 0) {
                    Integer max = PasswordCfgs.getMax(pwdCfgs.getMinLengths());
                    pwdCfg.setMinLength(max);
                }
                if (pwdCfgs.getPinHistorys().size() > 0) {
                    Integer max = PasswordCfgs.getMax(pwdCfgs.getPinHistorys());
                    pwdCfg.setPinHistory(max);
                }
                // One merged PasswordCfg is applied for all policies together.
                PolicyManagerUtil.setConfigPolicy(pwdCfg, policyManager, componentName);
            }

            if(resCfgs!=null){
                // Only the camera flag is carried into the restriction config.
                resCfg.setAllowCamera(resCfgs.isAllowCameras());
                PolicyManagerUtil.setConfigRestriction(context, resCfg, policyManager,componentName);
            }

            if(configModels.size()>0){
                // Each policy's Wi-Fi networks and certificates are opened by its own WifiAdmin,
                // in list order.
                for (ConfigModel configModel : configModels
                        ) {
                    new WifiAdmin(context, configModel.getWifis(), configModel.getCaCers(), configModel.getP12Cers()).openWifi();
                }
            }
        } catch (Exception e) {
            // Any exception skips the remaining steps and blocks storing the list, but the
            // password prompt below still runs.
            failed = true;
            e.printStackTrace();
        }

        // The cast needs an Activity whenever ischeckPwd is true and a password is due or
        // insufficient; below API 18 ischeckPwd is already false.
        if ((PreferenceHelper.isPasswordExpiring(context) || !policyManager.isActivePasswordSufficient()) && ischeckPwd) {
            showPwdDialog((Activity) context);
        }
        // The given list is stored only after a run without exceptions and when it is not empty.
        if (!failed && policies.size() > 0) {
            PreferenceHelper.setPolicies(context, JSON.toJSONString(policies));
        }
    }

    /**
     * @return 返回解析了的配置信息
     */
    public static List<PolicyModel> getPasswordPolicyInfo(Context context, List<Policy> policies, String sdPath, String dir) {
        // Builds one TYPE_PWD model per policy, holding the encrypted file's path and the parsed
        // password settings. Decrypted copies go into dir under the policy's file name; an
        // exception ends the loop and returns the models built before it.
        List<PolicyModel> models = new ArrayList<>();
        try {
            String dirPath = dir + "//";
            SecretKey secretKey = FileUtils.generateKey(generateSecretKey(context));
            for (Policy policy : policies
                    ) {
                PolicyModel model=null;
                String descrMPath = dirPath + policyFileName(policy);
                //解密
                File decrypedFile = new File(policy.getSdPath());
                File descrMFile = new File(descrMPath);
                FileUtils.decodeFile(context, decrypedFile, descrMFile, secretKey);

                //生成用于解析的XML文件
                MobileConfigGenerator config = new MobileConfigGenerator();
                // loadConfig reads the decrypted copy, so decodeFile must finish first.
                config.loadConfig(descrMPath);

                model = new PolicyModel();
                model.setType(PolicyModel.TYPE_PWD);
                model.setConfigPath(policy.getSdPath());
                PolicyInfo policyInfo = new PolicyInfo();
                policyInfo.setPwd(config.getConfigPassword());
                model.setInfo(policyInfo);
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    public static List<PolicyModel> getRestrictionPolicyInfo(Context context, List<Policy> policies, String sdPath, String dir) {
        // Works like the password reader but yields TYPE_CFG models with the parsed restrictions;
        // each model's configPath is the sdPath argument rather than the policy's own path.
        List<PolicyModel> models = new ArrayList<>();
        try {
            String dirPath = dir + "//";
            SecretKey secretKey = FileUtils.generateKey(generateSecretKey(context));
            for (Policy policy : policies
                    ) {
                PolicyModel model=null;
                String descrMPath = dirPath + policyFileName(policy);
                //解密
                File decrypedFile = new File(policy.getSdPath());
                File descrMFile = new File(descrMPath);
                FileUtils.decodeFile(context, decrypedFile, descrMFile, secretKey);

                //生成用于解析的XML文件
                MobileConfigGenerator config = new MobileConfigGenerator();
                config.loadConfig(descrMPath);

                model = new PolicyModel();
                model.setType(PolicyModel.TYPE_CFG);
                model.setConfigPath(sdPath);
                PolicyInfo policyInfo = new PolicyInfo();
                policyInfo.setCfg(config.getConfigRestriction());
                model.setInfo(policyInfo);
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return models;
    }

    public static PolicyModel getWifiPolicyInfo(Context context, List<Policy> policies, String sdPath, String dir) {
        // Returns a single TYPE_WIFI model holding the Wi-Fi entries of every policy, in order; on
        // an exception it keeps those gathered so far.
        PolicyModel model = new PolicyModel();
        model.setType(PolicyModel.TYPE_WIFI);
        model.setConfigPath(sdPath);
        List<WifiCfg> wifiCfgs = new ArrayList<>();
        try {
            String dirPath = dir + "//";
            SecretKey secretKey = FileUtils.generateKey(generateSecretKey(context));
            for (Policy policy : policies
                    ) {
                String descrMPath = dirPath + policyFileName(policy);
                //解密
                File decrypedFile = new File(policy.getSdPath());
                File descrMFile = new File(descrMPath);
                FileUtils.decodeFile(context, decrypedFile, descrMFile, secretKey);

                MobileConfigGenerator config = new MobileConfigGenerator();
                config.loadConfig(descrMPath);
                wifiCfgs.addAll(config.getConfigWIFI());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PolicyInfo policyInfo = new PolicyInfo();
        policyInfo.setWifis(wifiCfgs);
        model.setInfo(policyInfo);
        return model;
    }

    public static List<Policy> getPolicyPreference(Context context) {
        // Rebuilds the stored list. Each path is recomputed from the files dir and the name, so it
        // matches the paths ConfigUpdateUtil downloads to; no stored value gives an empty list.
        String localPolicies = PreferenceHelper.getPolicies(context);
        JSONArray arr = null;
        if (localPolicies != null) {
            arr = (JSONArray) JSONArray.parseArray(localPolicies);
        }
        List<Policy> policies = new ArrayList<>();
        String sdPath = context.getFilesDir().getAbsolutePath();
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JSONObject json = arr.getJSONObject(i);
            Policy policy = Policy.fromJSON(json);
            String localPath = sdPath + "//" + policyFileName(policy);
            policy.setSdPath(localPath);
            policies.add(policy);
        }
        return policies;
    }

    /**
     * Returns the index of the last entry whose id equals the policy's, or -1 when none does or
     * the id is null. Example: ids [a, b, a] and id a give 2, because the loop does not stop at
     * the first match.
     */
    public static int getUpdatePolicyIndex(List<Policy> policyList, Policy policy) {
        String id = policy.getId();
        int index = -1;
        if (policy != null && id != null) {
            for (int i = 0; i < policyList.size(); i++) {
                Policy temp = policyList.get(i);
                String policyId = temp.getId();
                if (policyId.equals(id)) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Sets the path on the given object itself and returns that same object.
     */
    public static Policy setPolicyPath(Context context, Policy policy) {
        String sdPath = context.getFilesDir().getAbsolutePath();
        String path = sdPath + "//" + policyFileName(policy);
        policy.setSdPath(path);
        return policy;
    }

    /**
     * Keeps only the last part of the name so the file stays in the target dir; a null name gives
     * "null.mobileconfig". This must match ConfigUpdateUtil's copy.
     */
    private static String policyFileName(Policy policy) {
        String name = policy.getName();
        String fileName = name == null ? null : new File(name).getName();
        return fileName + ".mobileconfig";
    }

    /**
     * The key string comes from Crypto.encrypt over the package name and the MD5_32 of package
     * name plus device id; every reader here passes its result to FileUtils.generateKey the same
     * way.
     */
    public static String generateSecretKey(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        return Crypto.encrypt(context, packageName, MD5.MD5_32(packageName + PortalEnv.getInstance().getDevice().getDeviceId()));
    }

    /**
     * Folds one policy's password settings into the running totals. A boolean is copied only when
     * true, so once any policy sets it, it stays set. Each non-null number is appended to its
     * list, which is created on first use. Example: minimum lengths 4, none and 6 over three calls
     * give [4, 6].
     */
    public static void getPWDs(PasswordCfg pwdCfg, PasswordCfgs pwdCfgs) {
        if (pwdCfg.isAllowSimple()) {
            pwdCfgs.setAllowSimples(pwdCfg.isAllowSimple());
        }

        if (pwdCfg.isRequireAlphanumeric()) {
            pwdCfgs.setRequireAlphanumerics(pwdCfg.isRequireAlphanumeric());
        }

        if (pwdCfgs.getMaxFailedAttempts() != null) {
            if (pwdCfg.getMaxFailedAttempts() != null) {
                pwdCfgs.getMaxFailedAttempts().add(pwdCfg.getMaxFailedAttempts());
            }
        } else {
            List<Integer> max = new ArrayList<>();
            if (pwdCfg.getMaxFailedAttempts() != null) {
                max.add(pwdCfg.getMaxFailedAttempts());
            }
            pwdCfgs.setMaxFailedAttempts(max);
        }

        if (pwdCfgs.getMaxGracePeriods() != null) {
            if (pwdCfg.getMaxGracePeriod() != null) {
                pwdCfgs.getMaxGracePeriods().add(pwdCfg.getMaxGracePeriod());
            }
        } else {
            List<Integer> max = new ArrayList<>();
            if (pwdCfg.getMaxGracePeriod() != null) {
                max.add(pwdCfg.getMaxGracePeriod());
            }
            pwdCfgs.setMaxGracePeriods(max);
        }

        if (pwdCfgs.getMaxInactivitys() != null) {
            if (pwdCfg.getMaxInactivity() != null) {
                pwdCfgs.getMaxInactivitys().add(pwdCfg.getMaxInactivity());
            }
        } else {
            List<Integer> max = new ArrayList<>();
            if (pwdCfg.getMaxInactivity() != null) {
                max.add(pwdCfg.getMaxInactivity());
            }
            pwdCfgs.setMaxInactivitys(max);
        }

        if (pwdCfgs.getMaxPINAgeInDays() != null) {
            if (pwdCfg.getMaxPINAgeInDays() != null) {
                pwdCfgs.getMaxPINAgeInDays().add(pwdCfg.getMaxPINAgeInDays());
            }
        } else {
            List<Integer> max = new ArrayList<>();
            if (pwdCfg.getMaxPINAgeInDays() != null) {
                max.add(pwdCfg.getMaxPINAgeInDays());
            }
            pwdCfgs.setMaxPINAgeInDays(max);
        }

        if (pwdCfgs.getMinComplexChars() != null) {
            if (pwdCfg.getMinComplexChars() != null) {
                pwdCfgs.getMinComplexChars().add(pwdCfg.getMinComplexChars());
            }
        } else {
            List<Integer> max = new ArrayList<>();
            if (pwdCfg.getMinComplexChars() != null) {
                max.add(pwdCfg.getMinComplexChars());
            }
            pwdCfgs.setMinComplexChars(max);
        }

        if (pwdCfgs.getMinLengths() != null) {
            if (pwdCfg.getMinLength() != null) {
                pwdCfgs.getMinLengths().add(pwdCfg.getMinLength());
            }
        } else {
            List<Integer> max = new ArrayList<>();
            if (pwdCfg.getMinLength() != null) {
                max.add(pwdCfg.getMinLength());
            }
            pwdCfgs.setMinLengths(max);
        }

        if (pwdCfgs.getPinHistorys() != null) {
            if (pwdCfg.getPinHistory() != null) {
                pwdCfgs.getPinHistorys().add(pwdCfg.getPinHistory());
            }
        } else {
            List<Integer> max = new ArrayList<>();
            if (pwdCfg.getPinHistory() != null) {
                max.add(pwdCfg.getPinHistory());
            }
            pwdCfgs.setPinHistorys(max);
        }
    }

    public static void getRes(RestrictionCfg resCfg, RestrictionCfgs resCfgs) {
        // Only a false flag is copied, so the camera stays allowed unless some policy disallows
        // it.
        if (!resCfg.isAllowCamera()) {
            resCfgs.setAllowCameras(resCfg.isAllowCamera());
        }
    }


    /**
     * Shows a prompt whose OK button re-applies the current password quality and opens the
     * set-password screen in a new task; the dialog is not shown on a finishing Activity.
     */
    public static void showPwdDialog(final Activity context) {
        final DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final ComponentName componentName = new ComponentName(context, ReceiverAdmin.class);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.portal_device_suopingxiu);
        dialog.setMessage(R.string.portal_device_suopingguoqi);
        dialog.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        //重新设置当前的密码强度
                        policyManager.setPasswordQuality(componentName,
                                policyManager.getPasswordQuality(componentName));
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                });

        if(!context.isFinishing()){
            dialog.show();
        }
    }
}
