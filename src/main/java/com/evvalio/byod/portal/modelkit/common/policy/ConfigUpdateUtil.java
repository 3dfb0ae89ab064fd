/*
 * Fetches the device's configuration policies from the server and reconciles them with the list
 * stored on the previous run. If the app is not an active device admin, it only opens the system
 * screen that asks for admin activation. On a successful response it clears the MDM update flag
 * and builds Policy objects whose local file paths sit under the app's files directory. With no
 * stored list, it downloads every policy. Otherwise it deletes policies that disappeared (file,
 * config restore, server report) and downloads the new or newer ones from getUpdatePolicies. The
 * fetched list is then saved as JSON for the next comparison.
 */
package com.evvalio.byod.portal.modelkit.common.policy;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evvalio.byod.portal.modelkit.application.MyApplication;
import com.evvalio.byod.portal.modelkit.common.http.HttpCallBack;
import com.evvalio.byod.portal.modelkit.common.http.RequestHelper;
import com.evvalio.byod.portal.modelkit.common.http.aslp.PolicyAsyncTask;
import com.evvalio.byod.portal.modellib.policy.download.ProfileDownloadManager;
import com.evvalio.byod.portal.modelkit.common.policy.download.ProfileTasks;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;
import com.evvalio.byod.portal.modellib.policy.model.Policy;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConfigUpdateUtil {

	/**
	 * The Activity serves both as the Context for services and preferences and as the launcher of
	 * the admin-activation intent.
	 */
	public static void requestPolicy(final Activity context) {
		final DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		final ComponentName componentName = new ComponentName(context, ReceiverAdmin.class);
		if (policyManager.isAdminActive(componentName)) {   //判断超级管理员是否激活

			HttpCallBack successRunnable = new HttpCallBack() {

				@Override
				public void onSuccess(JSONObject result) {

					// The flag is cleared as soon as a response arrives, before any policy is
					// processed.
					PreferenceHelper.setMdmUpdate(context, false);


					final JSONArray array = result.getJSONArray("policies");
					final File encodefile = context.getFilesDir();
					final String path = encodefile.getAbsolutePath();
					// A null value means nothing was stored before, which selects the first-run
					// path that downloads everything.
					String lastPoliciesJson = PreferenceHelper.getPolicies(MyApplication.getInstance());
					JSONArray oldArray = null;


					if (lastPoliciesJson != null) {
						oldArray = JSONArray.parseArray(lastPoliciesJson);
					}

					List<Policy> policies = new ArrayList<>();
									int i = 0;
									for (i = 0; i < array.size(); i++) {
										JSONObject poliJson = array.getJSONObject(i);
										Policy policy = Policy.fromJSON(poliJson);
										// For example, files dir "/f" and policy name "wifi" give
										// "/f//wifi.mobileconfig".
										String outputPath = path + "//"+policy.getName()+".mobileconfig";
										policy.getUrl();
										policy.setSdPath(outputPath);
										policies.add(policy);
									}

					// First run: one download task per fetched policy; executeTasks is still
					// called when the list is empty.
					if (oldArray == null) {

						ProfileDownloadManager manager = new ProfileDownloadManager();
						ProfileTasks tasks = new ProfileTasks(manager,context);
						if (policies.size() > 0) {
							for (final Policy p : policies) {
								// Each task gets its own target path and version plus the full
								// fetched list.
								PolicyAsyncTask task = new PolicyAsyncTask(context,p.getSdPath(),manager,policies,p.getVersion());
								tasks.addTask(task, p);
							}
						}
						tasks.executeTasks();

					} else {
						List<Policy> delPoliList = new ArrayList<>();
						// An old policy whose id matches no new id is queued for removal and its
						// file is deleted. With an empty new array every old policy is removed.
						for (i = 0; i < oldArray.size(); i++) {
							JSONObject oldPoliJson = oldArray.getJSONObject(i);
							Policy oldPoli = Policy.fromJSON(oldPoliJson);
							String oldPoliId = oldPoli.getId();
							int j;
							for (j = 0; j < array.size(); j++) {
								JSONObject poliJson = array.getJSONObject(j);
								Policy policy = Policy.fromJSON(poliJson);
								String policyId = policy.getId();
								if (oldPoliId.equals(policyId)) {
									break;
								}
							}
							// j reaches array.size() only when the inner loop found no new policy
							// with the same id.
							if (j == array.size()) {
								delPoliList.add(oldPoli);
								// A null path skips file deletion, but the policy stays queued for
								// removal.
								String filePath = oldPoli.getSdPath();
								if (filePath != null) {
									File file = new File(filePath);
									//判断文件是否存在,若存在即将老的配置文件删除
									if (file.exists()) {
										file.delete();
									}
								}
							}
						}

						System.out.println("6");
						// 设备删除老文件中的描述文件
						DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
						ComponentName componentName = new ComponentName(context, ReceiverAdmin.class);
						// The config restore runs once for all removals, then each removed policy
						// with a non-null id is reported to the server as uninstalled.
						if (delPoliList.size() > 0) {
							PolicyManagerUtil.restoreConfigPolicy(policyManager, componentName);
							for (Policy policy : delPoliList) {
								String pId = policy.getId();
								if (pId != null)
									RequestHelper.postPolicyUnnstalled(context, pId);
							}
						}

						System.out.println("7");
						// 获得当前需要安装的描述文件--更新 或 新增

						List<Policy> updatePoliList = getUpdatePolicies(array, oldArray, path);
						// With nothing new or newer, the else-if below has a second test that is
						// always false here, so it runs only when nothing was deleted. For
						// example, no deletions leads to the password check, while two deletions
						// and no updates reach configPolicy with the full fetched list.
						if (updatePoliList.size() > 0) {
							ProfileDownloadManager manager = new ProfileDownloadManager();
							ProfileTasks tasks = new ProfileTasks(manager,context);
							for (final Policy p : updatePoliList) {
								// Like the first-run path, each task receives the full fetched
								// list rather than just the update list.
								PolicyAsyncTask task = new PolicyAsyncTask(context,p.getSdPath(),manager,policies,p.getVersion());
								tasks.addTask(task, p);
							}
							tasks.executeTasks();
						} else if (!(delPoliList.size() > 0) || !(updatePoliList.size() == 0)) {
							// Prompts for a password when it is expiring or the active password is
							// not sufficient for the policy manager.
							if (PreferenceHelper.isPasswordExpiring(context) || !policyManager.isActivePasswordSufficient()) {
								ConfigUtil.showPwdDialog(context);
							}
						} else {
							// Re-applies the configuration from the remaining fetched policies
							// after the deletions.
							ConfigUtil.configPolicy(context,policies,true);

						}

						System.out.println("8");



					}

					// The new list is always stored, even when it is empty.
						PreferenceHelper.setPolicies(context, JSON.toJSONString(policies));


				}
			};

			//向服务器请求策略
			RequestHelper.getPolicy(context,successRunnable);

		} else {
			// Without active admin rights no request is sent; the user is sent to the system
			// activation screen for ReceiverAdmin.
			Intent policyIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			policyIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
			context.startActivity(policyIntent);
		}
	}


	/**
	 * Returns, in array order, each fetched policy whose id is missing from oldArray or whose
	 * lastModified is strictly greater than the stored one, with its local file path set. For
	 * example, old {A:100} and new {A:200, B:50} yield A and B, while new {A:100} yields nothing.
	 * Policies only in oldArray are ignored. An empty oldArray returns every fetched policy.
	 */
	public static List<Policy> getUpdatePolicies(JSONArray array, JSONArray oldArray,String path) {
		List<Policy> ps = new ArrayList<>();
		for (int i = 0; i < array.size(); i++) {
			JSONObject poliJson = array.getJSONObject(i);
			Policy policy =  Policy.fromJSON(poliJson);

			String policyId = policy.getId();


			long lastModified = policy.getLastModified();
			int j;
			for (j = 0; j < oldArray.size(); j++) {
				JSONObject oldPoliJson = oldArray.getJSONObject(j);
				Policy oldPolicy =  Policy.fromJSON(oldPoliJson);
				String oldPolicyId = oldPolicy.getId();
				long lastModifiedOld = oldPolicy.getLastModified();

				if (oldPolicyId.equals(policyId)) {//比较相同id下的更新时间
					if (lastModified > lastModifiedOld) {//新下载的文件更新
						policy.setSdPath(path + "//"+policy.getName()+".mobileconfig");
						ps.add(policy);//放进更新列表--新的数据--配置下载
					}
					// The first id match ends the search, so j stays below oldArray.size() and the
					// new-policy branch is skipped, even when the timestamp is equal or older.
					break;
				}
			}
			//系统未安装且新添加
			if (j == oldArray.size()) {
				policy.setSdPath(path + "//"+policy.getName()+".mobileconfig");
				ps.add(policy);
			}
		}
		return ps;
	}



}
