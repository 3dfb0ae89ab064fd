/*
 * Keeps the device's installed policies in step with the server. After checking that the app is an
 * active device admin, it fetches the server policy list and compares it with the list stored in
 * preferences. On first run every policy is downloaded; otherwise stored policies absent from the
 * server are removed and reported, and new or newer ones are downloaded through ProfileTasks. The
 * server list then replaces the stored one. getUpdatePolicies does the new-or-newer comparison,
 * and policyFileName gives the local file name using the same rule as ConfigUtil, so both find the
 * same files.
 */
package com.evvalio.byod.portal.modellib.policy;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evvalio.byod.portal.modellib.http.ApiCallback;
import com.evvalio.byod.portal.modellib.http.PortalApi;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.http.aslp.ConfigDownloadTask;
import com.evvalio.byod.portal.modellib.policy.download.ProfileDownloadManager;
import com.evvalio.byod.portal.modellib.policy.download.ProfileTasks;
import com.evvalio.byod.portal.modellib.policy.model.Policy;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfigUpdateUtil {

    public static void requestPolicy(final Activity context) {

        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final ComponentName componentName = new ComponentName(context, ReceiverAdmin.class);
        // Without an active admin nothing is fetched; the else branch only asks the user to
        // activate it, so a later call is needed to sync.
        if (policyManager.isAdminActive(componentName)) {
            //获取到配置策略列表，若服务端更新策略配置时间戳大于此设备的lastmodified时间戳时，重新下载配置策略
            PortalApi.getPolicyList(context, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The MDM-update flag is cleared as soon as a successful response arrives,
                    // before the list is processed.
                    PreferenceHelper.setMdmUpdate(context, false);
                    JSONArray policies = response.getJSONArray("policies");
                    String path = context.getFilesDir().getAbsolutePath();
                    String localPolicies = PreferenceHelper.getPolicies(context);//返回的时本地已安装的配置策略集合,用于区分服务端配置策略的lastmodified有没有发生变化

                    JSONArray arr = null;
                    // A missing stored list leaves arr null, which counts as a first run below.
                    if (localPolicies != null) {
                        arr = (JSONArray) JSONArray.parseArray(localPolicies);
                    }

                    List<Policy> policyList=new ArrayList<>();

                    String filePath;
                    for (int i = 0; i < policies.size(); i++) {
                        JSONObject json = policies.getJSONObject(i);
                        Policy policy = Policy.fromJSON(json);
                        // Each server policy gets a path under the files dir named from the last
                        // path part of its name. Example: name "cfg/wifi" gives
                        // "<filesDir>//wifi.mobileconfig"; a null name gives "null.mobileconfig".
                        filePath = path + "//" + policyFileName(policy);
                        policy.getUrl();
                        policy.setSdPath(filePath);
                        policyList.add(policy);
                    }

                    // First run (or an empty stored list): every server policy is queued, and the
                    // whole list goes to each task so the tasks can apply the full set.
                    if (arr == null || arr.isEmpty()) {
                        ProfileDownloadManager downloadManager = new ProfileDownloadManager();
                        ProfileTasks localTask = new ProfileTasks(downloadManager, context);

                        if (policyList.size() > 0) {
                            for (Policy policy : policyList
                                    ) {
                                // Every task receives the full policyList, not just its own
                                // policy, together with that policy's version.
                                localTask.addTask(new ConfigDownloadTask(context, policy.getSdPath(), downloadManager, policyList, policy.getVersion()), policy);
                            }
                        }
                        localTask.executeTasks();
                    } else {

                        List<Policy> deletePolicies = new ArrayList<>();
                        // A stored policy whose id is missing from every server entry is queued
                        // for removal and its file deleted. An empty server list removes every
                        // stored policy.
                        for (int i = 0; i < arr.size(); i++) {
                            JSONObject json = arr.getJSONObject(i);
                            // Despite the names, remote holds the stored entry and local (in the
                            // inner loop) the server entry.
                            Policy remote = Policy.fromJSON(json);
                            String id = remote.getId();
                            for (int j = 0; j < policies.size(); j++) {
                                JSONObject jsonObject = policies.getJSONObject(j);
                                Policy local = Policy.fromJSON(jsonObject);
                                String localpolicyId = local.getId();
                                // A stored id is queued for removal only when the inner loop
                                // reaches the last server entry without a match; a match breaks
                                // out early. Example: stored id B against server ids [A, C] is
                                // removed at j = 1.
                                if (!id.equals(localpolicyId)) {
                                    if(j==policies.size()-1) {
                                        deletePolicies.add(remote);
                                        String path1 = remote.getSdPath();
                                        // The file is found through the path read from the stored
                                        // entry; if that entry yields no path, no file is deleted.
                                        if (path1 != null) {
                                            File file = new File(path1);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                            // With an empty server list the inner loop never runs, so this
                            // separate check does the removal.
                            if (policies.isEmpty()) {
                                deletePolicies.add(remote);
                                String path1 = remote.getSdPath();
                                if (path1 != null) {
                                    new File(path1).delete();
                                }
                            }
                        }
                        System.out.println("6");
                        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                        final ComponentName componentName = new ComponentName(context, ReceiverAdmin.class);
                        // Any removal triggers one restoreConfigPolicy call, then each removed
                        // policy with a non-null id is reported as uninstalled.
                        if (deletePolicies.size() > 0) {
                            PolicyManagerUtil.restoreConfigPolicy(policyManager, componentName);
                            if(deletePolicies!=null&&deletePolicies.size()>0){
                                for (Policy policy : deletePolicies) {
                                    String id = policy.getId();
                                    if(id!=null){
                                        PortalApi.reportPolicyUninstalled(context, id);
                                    }
                                }
                            }
                        }
                        System.out.println("7");
                        // getUpdatePolicies receives the raw server array and the stored array,
                        // which is non-empty in this branch.
                        List<Policy> updatePolicies = getUpdatePolicies(policies, arr, path);
                        // Only one follow-up runs: downloads if anything is new or newer; else,
                        // after removals alone, the remaining server list is reapplied with the
                        // password check on; else only a due or insufficient password brings up
                        // the dialog.
                        if (updatePolicies.size() > 0) {
                            ProfileDownloadManager downloadManager = new ProfileDownloadManager();
                            ProfileTasks task = new ProfileTasks(downloadManager, context);
                            for (Policy updatePolicy : updatePolicies) {
                                task.addTask(new ConfigDownloadTask(context, updatePolicy.getSdPath(), downloadManager, policyList, updatePolicy.getVersion()), updatePolicy);
                            }
                            task.executeTasks();
                        }else if(deletePolicies.size()>0&&updatePolicies.size()==0){
                            ConfigUtil.configPolicy(context,policyList,true);
                        }else if(PreferenceHelper.isPasswordExpiring(context)||!policyManager.isActivePasswordSufficient()){
                            ConfigUtil.showPwdDialog(context);
                        }
                        System.out.println("8");
                    }

                    // The server list replaces the stored list even before downloads finish, so
                    // the next run compares against it. An empty list replaces a stored set too.
                    if(policyList.size()>0 || arr != null){
                        PreferenceHelper.setPolicies(context, JSON.toJSONString(policyList));
                    }
                }

                // Failure and error responses are ignored, so the stored list stays as it was and
                // nothing is removed or downloaded.
                @Override
                public void onFailer(int code, String message) {
                }

                @Override
                public void onError(AslpError error) {
                }
            });
        } else {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
            context.startActivity(intent);
        }
    }


    /**
     * @param arr
     * @param localARR
     * @param path     获取需要更新的配置ID集合，建立于一个配置策略ID对应一个配置策略XML文件
     * @return
     */
    public static List<Policy> getUpdatePolicies(JSONArray arr, JSONArray localARR, String path) {
        // Returns the server entries that are new to the stored list or have a strictly larger
        // lastModified, each with its local file path set. Example: server {A:5, B:2} against
        // stored {A:3} gives A (5 > 3) and B (no stored match). An empty stored array returns
        // nothing, since the inner loop never runs.
        List<Policy> results = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) {
            JSONObject js = arr.getJSONObject(i);
            Policy remotePolicy = Policy.fromJSON(js);
            String id = remotePolicy.getId();
            long lastModified = remotePolicy.getLastModified();
            inner:
            for (int j = 0; j < localARR.size(); j++) {
                JSONObject locolJS = localARR.getJSONObject(j);
                Policy localPolicy = Policy.fromJSON(locolJS);
                String localId = localPolicy.getId();
                long local = localPolicy.getLastModified();
                // A matching id ends the inner search; an equal or older timestamp adds nothing.
                if (localId.equals(id)) {
                    if (lastModified > local) {
                        String filePath = path + "//" + policyFileName(remotePolicy);
                        remotePolicy.setSdPath(filePath);
                        results.add(remotePolicy);
                    }
                    break inner;
                } else {
                    // An id counts as new only once the last stored entry has been checked without
                    // a match.
                    if (j == localARR.size() - 1) {
                        String filePath = path + "//" + policyFileName(remotePolicy);
                        remotePolicy.setSdPath(filePath);
                        results.add(remotePolicy);
                    }
                }
            }
        }
        return results;
    }

    /**
     * new File(name).getName() keeps only the last path part, so the file stays directly in the
     * given directory; this rule must match ConfigUtil's copy.
     */
    private static String policyFileName(Policy policy) {
        String name = policy.getName();
        String fileName = name == null ? null : new File(name).getName();
        return fileName + ".mobileconfig";
    }
}
