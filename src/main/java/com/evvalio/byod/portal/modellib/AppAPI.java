/*
 * Manages the portal's apps: installing them, pausing and resuming their downloads, uninstalling
 * them and listing them. The static entry points all forward to one lazily created instance.
 * Installs, single-app lookups and list refreshes are posted to AwsClient's work handler, while
 * uninstall, pause, resume and the recommended-app fetch run on the caller's thread. Every path
 * branches on the item's resource type: empty or "package", "h5plus", and "h5url" or "weex".
 * LocalAppManager is the shared local registry, DownloadManager holds downloads keyed by app id,
 * and PortalApi reports each install or uninstall to the server, whose reply is forwarded to the
 * caller's callback. For downloaded types, a first install call with no download record starts a
 * download, and a later call made after that download reports state 2 unpacks the app or opens the
 * system installer.
 */
package com.evvalio.byod.portal.modellib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.common.ItemChange;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.download.DownloadManager;
import com.evvalio.byod.portal.modellib.download.Downloader;
import com.evvalio.byod.portal.modellib.http.aslp.AslpError;
import com.evvalio.byod.portal.modellib.http.LocalAppLoadTask;
import com.evvalio.byod.portal.modellib.http.JsonResultCallback;
import com.evvalio.byod.portal.modellib.http.ApiCallback;
import com.evvalio.byod.portal.modellib.http.PortalApi;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.util.H5PlusAppHelper;
import com.evvalio.byod.portal.util.JsonUtil;
import com.evvalio.byod.portal.util.PackageUtil;
import com.evvalio.byod.portal.util.PortalEnv;
import com.evvalio.byod.portal.util.PreferenceHelper;
import com.evvalio.byod.portal.util.UriUtils;
import com.evvalio.byod.portal.util.ZipUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AppAPI {

	/**
	 * The holder class is only initialised the first time getInstance or a static entry point
	 * reads instance, so the single AppAPI is built lazily, and the JVM's class-initialisation
	 * rules make that creation happen exactly once.
	 */
	private static class SingletonHolder {
		static AppAPI instance = new AppAPI();
	}
	
	public static AppAPI getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * The private constructor leaves the holder as the only way to get an instance.
	 */
	private AppAPI () {}
	
	
	/**
	 * Null listeners are silently ignored by the instance method, so passing null here is a no-op.
	 */
	public static void addAppitemListener(AwsClient.AppitemStatusListener observer) {
		SingletonHolder.instance.addAppitemListenerSDK(observer);
	}
	public static void deleteAppitemListener(AwsClient.AppitemStatusListener observer) {
		SingletonHolder.instance.deleteAppitemListenerSDK(observer);
	}
	/**
	 * Returns -1 for resource types that have no download (for example "h5url"), -2 when no
	 * download record exists for the app id, and otherwise the downloader's own state value.
	 */
	public static int getApkDownloadAppState(AppItem item) {
		return SingletonHolder.instance.getDownloadAppStateSDK(item);
	}
	/**
	 * Goes through installAppPri, which calls getInstance; that returns the same object as
	 * SingletonHolder.instance.
	 */
	public static void installApp(AppItem item, AwsClient.InstallAppCallback callback) {
		SingletonHolder.instance.installAppPri(item,callback);
	}
	/**
	 * Only has an effect when a download exists and is in state 0.
	 */
	public static void pauseDownloadingApp(AppItem item, AwsClient.InstallAppCallback callback) {
		SingletonHolder.instance.pauseDownloadingAppSDK(item,callback);
	}
	/**
	 * Like pause, this only acts on a download in state 0.
	 */
	public static void resumeDownloadApp(AppItem item, AwsClient.InstallAppCallback callback) {
		SingletonHolder.instance.resumeDownloadAppSDK(item,callback);
	}
	/**
	 * Runs on the caller's thread. For a native package it only opens the system uninstall screen
	 * and reports nothing to the callback.
	 */
	public static void deleteApp(AppItem item, AwsClient.DeleteAppCallback callback) {
		SingletonHolder.instance.deleteAppSDK(item,callback);
	}
	/**
	 * The callback gets either the server-merged list through LocalAppLoadTask or, on any failure,
	 * the flattened local categories.
	 */
	public static void getMyApps(AwsClient.ResultCallback<List<AppItem>> callback) {
		SingletonHolder.instance.getMyAppsSDK(callback);
	}
	public static void getApp(String appId, AwsClient.ResultCallback<AppItem> callback) {
		SingletonHolder.instance.getAppSDK(appId,callback);
	}
	public static void getAllApps(AwsClient.ResultCallback<List<AppItem>> callback) {
		SingletonHolder.instance.getAllAppsSDK(callback);
	}

	private void installAppPri(AppItem item, AwsClient.InstallAppCallback callback) {
		AppAPI.getInstance().installAppSDK(item, callback);
	}
	/**
	 * 获取h5应用中安装的
	 */
	public static void getH5InstalledApps(AwsClient.ResultCallback<List<AppItem>> callback) {
		SingletonHolder.instance.getH5IntalledAppsSDK(callback);
	}

	/**
	 * 获取应用下载状态
	 */
	private int getDownloadAppStateSDK(AppItem item) {
		// -1 is what callers get for "h5url", "weex" or any other type that skips the branch
		// below.
		int state = -1;
		if (TextUtils.isEmpty(item.getResourceType()) || item.getResourceType().equals("package") || item.getResourceType().equals("h5plus"))
		{
			Downloader download = DownloadManager.getInstance().getDownload(item.getAppId());
			// This has a side effect: even a read-only state query sets the passed item's state to
			// 2 before the download lookup.
			item.setState(2);
			if (download != null)
				state = download.getState();
			else
				state = -2;
		}
		return state;
	}
	private void addAppitemListenerSDK(AwsClient.AppitemStatusListener listener) {
		if (listener != null) 
			LocalAppManager.getInstance().addObserver(listener);
	}
	private void deleteAppitemListenerSDK(AwsClient.AppitemStatusListener listener) {
		if (listener != null) 
			LocalAppManager.getInstance().deleteObserver(listener);
	}
	
	
	/**
	 * The whole install runs as one task on the work handler. Callbacks fire either on that thread
	 * or from PortalApi's reply, depending on the branch.
	 */
	private void installAppSDK(final AppItem item, final  AwsClient.InstallAppCallback callback) {
		AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            public void run() {
            	// A null or empty resource type is handled like "package"; later checks still tell
            	// null and "" apart.
            	if (TextUtils.isEmpty(item.getResourceType()) || item.getResourceType().equals("package") || item.getResourceType().equals("h5plus")) { // APK和h5plus应用安装
            		if(item.isHtml5())//h5应用
            		{
            			// When the registry already holds this html5 item, nothing is added or
            			// reported, and the callback is never invoked.
            			if(!LocalAppManager.getInstance().containsApp(item)){
            				// The item is marked installed before it is registered, so the
            				// registry keeps the installed flag.
            				item.setInstalled(true);
							LocalAppManager.getInstance().addAppItem(item);

							ApiCallback apiCallback = new ApiCallback() {
								@Override
								public void onSuccess(JSONObject json) {
									callback.onSuccess(item);

								}

								@Override
								public void onFailer(int errcode, String errmsg) {
									callback.onError(new AslpError(errcode, errmsg));
								}

								@Override
								public void onError(AslpError err) {
									callback.onError(err);
								}
							};

							PortalApi.reportAppInstalled(AwsClient.getInstance().getmContext(),item.getAppId(),
									PortalEnv.getInstance().getDevice().getDeviceId(),item.getVersion(), apiCallback);
						}

					} else {
            			// Downloads are looked up by app id, so a second install call for the same
            			// app finds the download the first call created.
            			Downloader download = DownloadManager.getInstance().getDownload(item.getAppId());
            			item.setState(2);
						if (download != null) {
							// State 0 only attaches the callback to the running download; nothing
							// is restarted or re-registered.
							if (download.getState() == 0) {
								download.addObserver(callback);
							} else if (download.getState() == 1) {
								download.addObserver(callback);
								if (!LocalAppManager.getInstance().containsApp(item)) {
									LocalAppManager.getInstance().addAppItem(item);
								} else {
									LocalAppManager.getInstance().updateAppItem(item);
								}
								item.setState(2);
								download.resume();
							} else if (download.getState() == 2) {
								download.addObserver(callback);
								// A null type takes the APK branch below, while an empty string
								// passes this check. For example, "" is neither "package" nor
								// "h5plus", so it ends at state 4 with onSuccess and nothing is
								// unpacked.
								if (item.getResourceType() != null && !item.getResourceType().equals("package")) {
									if (item.getResourceType().equals("h5plus")) {
										try {
											// Metadata from the item stored with the download
											// replaces the caller's copy, and the registry entry's
											// version is updated first, so both copies match
											// before saveLocalAppPages persists them.
											AppItem downloadItem = download.getAppItem();

											if (null != downloadItem) {
												//可能版本号等信息有变化
												LocalAppManager.getInstance().getAppById(item.getAppId()).setVersion(downloadItem.getVersion());

												item.setVersion(downloadItem.getVersion());
												// Null name, icon and download URL values are stored
												// as empty strings.
												item.setName(downloadItem.getName()==null?"":downloadItem.getName());
												item.setIconUrl(downloadItem.getIconUrl()==null?"":downloadItem.getIconUrl());
												item.setDownloadUrl(downloadItem.getDownloadUrl()==null?"":downloadItem.getDownloadUrl());
												item.setSso(downloadItem.isSso());
												item.setCascadeRemove(downloadItem.isAutoDistribute());

												LocalAppManager.getInstance().saveLocalAppPages();
											}


											// The archive is read from the download's own output
											// folder as appId + ".zip"; for app id "demo" that is
											// outputFolder + "demo.zip". It is unpacked into the
											// H5Plus app root.
											ZipUtil.unzip(download.getOutputFolder()+item.getAppId()+".zip",
													H5PlusAppHelper.getAppRoot(AwsClient.getInstance().getmContext()), false);

											// Success is judged by checking the unpacked app in
											// the app root, not by whether unzip returned
											// normally.
											if (H5PlusAppHelper.appInstalled(AwsClient.getInstance().getmContext(),item)) {
												PortalEnv.getInstance().removeVerInfo(item.getAppId()); //清除版本信息
												item.setInstalled(true);

												ApiCallback apiCallback = new ApiCallback() {
													@Override
													public void onSuccess(JSONObject json) {
														// Once the server accepts the report, the item goes
														// to state 0 and both the download record and its
														// file are removed. The callback is only invoked if
														// the download record still exists at that moment.
														item.setState(0);
														Downloader download = DownloadManager.getInstance().getDownload(item.getAppId());

														if (download != null) {
															DownloadManager.getInstance().removeDownload(download);
															download.removePhysicalFile();
															callback.onSuccess(item);
														}
													}

													@Override
													public void onFailer(int errcode, String errmsg) {
														callback.onError(new AslpError(errcode, errmsg));
													}

													@Override
													public void onError(AslpError err) {
														callback.onError(err);
													}
												};

												PortalApi.reportAppInstalled(AwsClient.getInstance().getmContext(), item.getAppId(),
														PortalEnv.getInstance().getDevice().getDeviceId(), item.getVersion(), apiCallback);
											} else {
												//再尝试下
												try {
													ZipUtil.unzip(download.getOutputFolder()+item.getAppId()+".zip",
															H5PlusAppHelper.getAppRoot(AwsClient.getInstance().getmContext()), false);
												}catch (Exception e){
													e.printStackTrace();
												}



												// This second successful check reports the install
												// but, unlike the first, does not reset state or
												// remove the download record and its zip.
												if (H5PlusAppHelper.appInstalled(AwsClient.getInstance().getmContext(),item)) {
													PortalEnv.getInstance().removeVerInfo(item.getAppId()); //清除版本信息
													item.setInstalled(true);

													ApiCallback apiCallback = new ApiCallback() {
														@Override
														public void onSuccess(JSONObject json) {

															callback.onSuccess(item);
														}

														@Override
														public void onFailer(int errcode, String errmsg) {
															callback.onError(new AslpError(errcode, errmsg));
														}

														@Override
														public void onError(AslpError err) {
															callback.onError(err);
														}
													};

													PortalApi.reportAppInstalled(AwsClient.getInstance().getmContext(), item.getAppId(),
															PortalEnv.getInstance().getDevice().getDeviceId(), item.getVersion(), apiCallback);
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
											callback.onFail(-1, e.getMessage());
										}
									} else {
										item.setState(4);
										callback.onSuccess(item);
									}
								} else { // apk下载成功后，调起安装界面
									// The APK is handed to the system package installer as a new
									// task, since the context here isn't necessarily an Activity.
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

									// The APK path uses the default download folder, not
									// download.getOutputFolder(). App id "com.x" resolves to
									// defaultFolder + "com.x.apk".
									String fileName = DownloadManager.getDefaultDownloadFolder(AwsClient.getInstance().getmContext()) + item.getAppId() +
											".apk";
									File file = new File(fileName);
									intent.setDataAndType(UriUtils.getFileUri(AwsClient.getInstance().getmContext(), file), "application/vnd.android.package-archive");
									if (Build.VERSION.SDK_INT >= 24) {
										//Android 7.0需要临时添加读取Url的权限
										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									}
									// State 4 is set and the item is queued with addToInstallApp
									// around launching the installer. The download record is then
									// dropped without calling removePhysicalFile, so the APK stays
									// on disk for the installer.
									item.setState(4);
									AwsClient.getInstance().getmContext().startActivity(intent);
									LocalAppManager.getInstance().addToInstallApp(item);
									DownloadManager.getInstance().removeDownload(DownloadManager.getInstance().getDownload(item.getAppId()));
								}
							}
						} else {
							// With no download record, any leftover appId + ".apk" is deleted
							// first. An h5plus zip of the same app isn't touched here.
							File file = new File(DownloadManager.getDefaultDownloadFolder(AwsClient.getInstance().getmContext()) + item.getAppId() + ".apk");
							if (file.exists())
							{
								file.delete();
							}
							// If verifyURL returns null, the method ends without starting a
							// download or invoking the callback.
							URL verifiedUrl = DownloadManager.verifyURL(item.getDownloadUrl());

							if (verifiedUrl != null) {
								// 有保存的下载信息时，从已下载的大小继续下载
								SharedPreferences sp = AwsClient.getInstance().getmContext().getSharedPreferences("downLoadInfo",Context.MODE_PRIVATE);
								// Saved progress is a JSON string under the app id in the
								// "downLoadInfo" preferences. Its "downloadSize" becomes the
								// starting offset, so a record holding 5000 resumes at byte 5000.
								String jsonInfo = sp.getString(item.getAppId(), null);
								Downloader oldDownloader = null;

								if (jsonInfo != null) {
									try {
										// h5plus apps download as appId + ".zip", which is the
										// name the state-2 branch unzips; every other type uses
										// DownloadManager.getFileName.
										String fileName = "";
										if(TextUtils.isEmpty(item.getResourceType())== false
												&& item.getResourceType().equals("h5plus"))
										{
											fileName = item.getAppId()+".zip";
										}
										else
										 	fileName = DownloadManager.getFileName(item.getAppId());

										// If the saved JSON fails to parse, the empty catch leaves
										// oldDownloader null, and a fresh download from offset 0
										// is created below.
										JSONObject jsonObject = JSONObject.parseObject(jsonInfo);
										long downloadSize = jsonObject.getLong("downloadSize");

										oldDownloader = DownloadManager.getInstance().createDownload(AwsClient.getInstance().getmContext(),item.getAppId(),
												verifiedUrl, DownloadManager.getDefaultDownloadFolder(AwsClient.getInstance().getmContext()),fileName,
												downloadSize,item);

									} catch (JSONException e) {

									}
								}

								// The same file name is computed again here for the fresh-download
								// case.
								String fileName = "";
								if(TextUtils.isEmpty(item.getResourceType())== false
										&& item.getResourceType().equals("h5plus"))
								{
									fileName = item.getAppId()+".zip";
								}
								else
									fileName = DownloadManager.getFileName(item.getAppId());

								if (oldDownloader == null) {
									oldDownloader = DownloadManager.getInstance().createDownload(AwsClient.getInstance().getmContext(), item.getAppId(),verifiedUrl,DownloadManager.getDefaultDownloadFolder(AwsClient.getInstance().getmContext()),
											fileName,0,item);
								}
								// The item's long size is narrowed to int for the downloader. The
								// callback is attached before download() is called.
								oldDownloader.setFileSize((int) item.getSize());
								oldDownloader.addObserver(callback);
								oldDownloader.download();
								// If the app is already registered and installed, the entry is
								// flagged as an upgrade to the new version; either way it moves to
								// state 2. An unregistered item is added as is.
								if (LocalAppManager.getInstance().containsApp(item)) {
									AppItem localApp = LocalAppManager.getInstance().getAppById(item.getAppId());
									if (localApp.isInstalled()) {
										localApp.setUpgrade(true);
										localApp.setNewVersion(item.getVersion());
									}
									localApp.setState(2);
								} else {
									LocalAppManager.getInstance().addAppItem(item);
								}


							}
						}
					}
				} else if (item.getResourceType().equals("h5url") || item.getResourceType().equals("weex")) {
            		// WEB和WEEX应用安装
					if (!LocalAppManager.getInstance().containsApp(item)) {
						// Web and weex apps have nothing to download, so installing only means
						// registering them locally and reporting to the server.
						item.setInstalled(true);
						LocalAppManager.getInstance().addAppItem(item);
						LocalAppManager.getInstance().saveLocalAppPages();
					} else { // 更新应用
						// An existing entry takes every field from the new item, with null strings
						// stored as "". Version info is cleared only on this update path.
						LocalAppManager.getInstance().getAppById(item.getAppId()).setInstalled(true);
						LocalAppManager.getInstance().getAppById(item.getAppId()).setVersion(item.getVersion() ==null? "":item.getVersion());
						LocalAppManager.getInstance().getAppById(item.getAppId()).setName(item.getName() ==null? "":item.getName());
						LocalAppManager.getInstance().getAppById(item.getAppId()).setIconUrl(item.getIconUrl() ==null? "":item.getIconUrl());
						LocalAppManager.getInstance().getAppById(item.getAppId()).setDownloadUrl(item.getDownloadUrl() ==null? "":item.getDownloadUrl());
						LocalAppManager.getInstance().getAppById(item.getAppId()).setSso(item.isSso());
						LocalAppManager.getInstance().getAppById(item.getAppId()).setCascadeRemove(item.isCascadeRemove());
						LocalAppManager.getInstance().getAppById(item.getAppId()).setAutoDistribute(item.isAutoDistribute());

						LocalAppManager.getInstance().saveLocalAppPages();

						PortalEnv.getInstance().removeVerInfo(item.getAppId()); //清除版本信息
					}

					// The report is sent for both new and updated entries. Resource types other
					// than those handled above fall through without any callback.
					ApiCallback apiCallback = new ApiCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							callback.onSuccess(item);
						}

						@Override
						public void onFailer(int errcode, String errmsg) {
							callback.onError(new AslpError(errcode, errmsg));
						}

						@Override
						public void onError(AslpError err) {
							callback.onError(err);
						}
					};
			PortalApi.reportAppInstalled(AwsClient.getInstance().getmContext(), item.getAppId(),
					PortalEnv.getInstance().getDevice().getDeviceId(), item.getVersion(), apiCallback);
            	}
			}
		});
	}
	
	
	private void pauseDownloadingAppSDK(AppItem item, AwsClient.InstallAppCallback callback) {
		
		// The item's state goes to 2 even when nothing is paused. Only a download in state 0 is
		// paused, and then the item moves to state 3.
		Downloader download = DownloadManager.getInstance().getDownload(item.getAppId());
		item.setState(2);
		if (download != null) {
			if (download.getState() == 0) {
				if (callback != null) {
					download.addObserver(callback);
				}
				item.setState(3);
				download.pause();
			}
		}
		
	}
	
	/**
	 * Resume also acts only on state 0, unlike the install path, which resumes a download in state
	 * 1.
	 */
	private void resumeDownloadAppSDK(AppItem item, AwsClient.InstallAppCallback callback) {
		Downloader download = DownloadManager.getInstance().getDownload(item.getAppId());
		item.setState(2);
		if (download != null) {
			if (download.getState() == 0) {
				if (callback != null) {
					download.addObserver(callback);
				}
				if (!LocalAppManager.getInstance().containsApp(item)) {
					LocalAppManager.getInstance().addAppItem(item);
				} else {
					LocalAppManager.getInstance().updateAppItem(item);
				}
				item.setState(2);
				download.resume();
			}
		}
		
		
	}
	
	private void deleteAppSDK(final AppItem item, final AwsClient.DeleteAppCallback callback) {
		// Uninstalls run on the caller's thread. Each handled branch reports to the server and
		// then removes the local entry at once, without waiting for the reply.
		if (TextUtils.isEmpty(item.getResourceType()) ||  item.getResourceType().equals("package")) { // APK应用卸载
			if (item.isHtml5()) {
				LocalAppManager.getInstance().removeAppItem(item);
			} else {
				// The system uninstall screen targets the real app id as the package name, so
				// "com.x" becomes the URI "package:com.x".
				Uri packageUri = Uri.parse("package:"+item.getRealAppId());
				Intent uninstallIntent =new Intent(Intent.ACTION_DELETE, packageUri);
				uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The item is recorded as pending uninstall before the system screen opens, so it
				// is already registered when the uninstall flow starts.
				LocalAppManager.getInstance().setToUninstallApp(item);
				AwsClient.getInstance().getmContext().startActivity(uninstallIntent);
				// The user may still cancel the system uninstall; the package-removed receiver
				// reports it and drops the app once the package is really gone.
				return;
			}

			// This report is reached only for html5-flagged items, which have already been removed
			// from the registry above.
			ApiCallback apiCallback = new ApiCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					callback.onSuccess(item);
				}
				@Override
				public void onFailer(int errcode, String errmsg) {
					callback.onFail(errcode, errmsg);
				}
				@Override
				public void onError(AslpError err) {
					callback.onError(err);
				}
			};
			PortalApi.uninstallApp(AwsClient.getInstance().getmContext(), item.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId(), apiCallback);

			LocalAppManager.getInstance().removeAppItem(item);
           } else if (item.getResourceType().equals("h5url") || item.getResourceType().equals("weex")) {
           	// Web and weex apps have nothing on the device to delete, so removing the registry
           	// entry is enough.
           	ApiCallback apiCallback = new ApiCallback() {
					@Override
					public void onSuccess(JSONObject json) {
						callback.onSuccess(item);
					}
					@Override
					public void onFailer(int errcode, String errmsg) {
						callback.onFail(errcode, errmsg);
					}
					@Override
					public void onError(AslpError err) {
						callback.onError(err);
					}
				};
				PortalApi.uninstallApp(AwsClient.getInstance().getmContext(), item.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId(), apiCallback);
				
				LocalAppManager.getInstance().removeAppItem(item);
           } else if (item.getResourceType().equals("h5plus")) {

           	// h5plus apps are also dropped from the registry, and their unpacked files under the
           	// app root are deleted. Resource types not matched by any branch are ignored with no
           	// callback.
           	PortalApi.uninstallApp(AwsClient.getInstance().getmContext(), item.getAppId(), PortalEnv.getInstance().getDevice().getDeviceId(), new ApiCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					callback.onSuccess(item);
				}
				@Override
				public void onFailer(int errcode, String errmsg) {
					callback.onFail(errcode, errmsg);
				}

				@Override
				public void onError(AslpError err) {
					callback.onError(err);
				}
			});

           	LocalAppManager.getInstance().removeAppItem(item);
           	H5PlusAppHelper.deleteApp(AwsClient.getInstance().getmContext(), item.getAppId());
           }
	}
	
	private void getMyAppsSDK(final AwsClient.ResultCallback<List<AppItem>> callback) {
		// On success the raw response is cached in preferences and its "apps" array is merged into
		// the registry. LocalAppLoadTask then rechecks install states and delivers the list to the
		// same callback.
		ApiCallback apiCallback = new ApiCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				PreferenceHelper.setRecommendApps(AwsClient.getInstance().getmContext(), json.toJSONString());
				List<AppItem> recommendItems = JsonUtil.jsonArrayToList(json.getJSONArray("apps"));

				LocalAppManager.getInstance().mergeRecommendApps(AwsClient.getInstance().getmContext(), recommendItems);

				// 拿到配置后去更新本地是否安装应用状态
				LocalAppLoadTask localAppLoadTask = new LocalAppLoadTask(AwsClient.getInstance().getmContext(), callback);
				localAppLoadTask.execute();

			}
			@Override
			public void onFailer(int errcode, String errmsg) {
				// The fallback flattens the locally cached categories in order, skipping null or
				// empty groups. For example, [[a,b],[],[c]] gives [a,b,c]. It is still delivered
				// through onSuccess.
				List<List<AppItem>> list = LocalAppManager.getInstance().getCategoryLocalAppItems(AwsClient.getInstance().getmContext());
				List<List<AppItem>> datasList = new ArrayList<List<AppItem>>();
				datasList.addAll(list);
				List<AppItem> datas = new ArrayList<AppItem>();
				for (List<AppItem> dataList : datasList) {
					AppItem appItem = new AppItem();
					if (dataList != null && dataList.size() > 0) {
						appItem.setCategory(TextUtils.isEmpty(dataList.get(0).getCategory()) ? AwsClient.getInstance().getmContext().getString(R.string.app_other) : dataList.get(0).getCategory());
						appItem.setRecylerItemType("CAT_" + appItem.getCategory());
						datas.addAll(dataList);
					}
				}
				callback.onSuccess(datas);
			}
			@Override
			public void onError(AslpError err) {
				// Errors take the same local fallback as onFailer, so callers never see a failure
				// from this method.
				List<List<AppItem>> list = LocalAppManager.getInstance().getCategoryLocalAppItems(AwsClient.getInstance().getmContext());
				List<List<AppItem>> datasList = new ArrayList<List<AppItem>>();
				datasList.addAll(list);
				List<AppItem> datas = new ArrayList<AppItem>();
				for (List<AppItem> dataList : datasList) {
					AppItem appItem = new AppItem();
					if (dataList != null && dataList.size() > 0) {
						appItem.setCategory(TextUtils.isEmpty(dataList.get(0).getCategory()) ? AwsClient.getInstance().getmContext().getString(R.string.app_other) : dataList.get(0).getCategory());
						appItem.setRecylerItemType("CAT_" + appItem.getCategory());
						datas.addAll(dataList);
					}
				}
				callback.onSuccess(datas);
			}
		};
		PortalApi.getRecommendApps(AwsClient.getInstance().getmContext(), apiCallback);
	}
	
	private void getAppSDK(final String appId,final AwsClient.ResultCallback<AppItem> callback) {
		AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            public void run() {
		// The lookup runs on the work handler, so it is ordered after any install tasks already
		// posted there.
		AppItem appItem = LocalAppManager.getInstance().getAppById(appId);
		callback.onSuccess(appItem);
            }
		});
	}
	
	private void getAllAppsSDK(final AwsClient.ResultCallback<List<AppItem>> callback) {
		AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            public void run() {
	                ApiCallback apiCallback = new ApiCallback() {
	                    @Override
	                    public void onSuccess(JSONObject json) {
	                        if (json != null) {
	                            // The read time is recorded only when a response body arrived. A
	                            // null json invokes no callback at all.
	                            PreferenceHelper.setLatestReadApplist(AwsClient.getInstance().getmContext(), System.currentTimeMillis());
	                            final List<AppItem> apps = JSONArray.parseArray(json.getJSONArray("apps").toString(), AppItem.class);
	                            // The comparison against the local cache runs on a new thread.
	                            // Change notices and the final callback are posted back to the
	                            // work handler, so listeners and the caller are called on that
	                            // thread.
	                            new Thread(new Runnable() {
	                            	@Override
	                            	public void run() {
				                        for (int i = 0; i < apps.size(); i++) {
			                                AppItem newItem = apps.get(i);
			                                boolean changed = false;
			                                AppItem cacheItem = LocalAppManager.getInstance().getAppById(newItem.getAppId());
			                                if (cacheItem != null) {
			                                	// For native packages, install state comes from the
			                                	// device itself: the version is read by package
			                                	// name, using the real app id when set and the app
			                                	// id otherwise. An empty version means the package
			                                	// is not installed.
			                                	if ((TextUtils.isEmpty(newItem.getResourceType()) ||  newItem.getResourceType().equals("package")))
			                                	{
				                                    //更新应用安装状态和版本
				                                    String appPkgName = TextUtils.isEmpty(newItem.getRealAppId()) ? newItem.getAppId() : newItem.getRealAppId();
				                                    String appVersion = PackageUtil.getAppVersion(AwsClient.getInstance().getmContext(), appPkgName);
				                                    if (!TextUtils.isEmpty(appVersion)) {
				                                        if (!cacheItem.isInstalled()) {
				                                            changed = true;
				                                            // setInstalledWithoutNotify changes the flag without
				                                            // notifying anyone; the single notifyDataSetChanged
				                                            // posted below reports all changes to this item at
				                                            // once.
				                                            cacheItem.setInstalledWithoutNotify(true);
				                                        }
				                                        if (!appVersion.equals(cacheItem.getVersion())) {
				                                            cacheItem.setVersion(appVersion);
				                                            changed = true;
				                                        }
				                                    } else {
				                                        if (cacheItem.isInstalled()) {
				                                            changed = true;
				                                            cacheItem.setInstalledWithoutNotify(false);
				                                        }
				                                    }
			                                	}
			                                    if (!cacheItem.getDownloadUrl().equals(newItem.getDownloadUrl())) {
			                                        changed = true;
			                                        cacheItem.setDownloadUrl(newItem.getDownloadUrl());
			                                    }
			                                    if (!cacheItem.getIconUrl().equals(newItem.getIconUrl())) {
			                                        changed = true;
			                                        cacheItem.setIconUrl(newItem.getIconUrl());
			                                    }
			                                    if (!cacheItem.getName().equals(newItem.getName())) {
			                                        changed = true;
			                                        cacheItem.setName(newItem.getName());
			                                    }
			                                    // An entry that isn't installed takes size, URL and
			                                    // version from the server. For an installed package,
			                                    // the version found on the device is kept.
			                                    if (!cacheItem.isInstalled()) {
			                                        changed = true;
			                                        cacheItem.setSize(newItem.getSize());
			                                        cacheItem.setDownloadUrl(newItem.getDownloadUrl());
			                                        cacheItem.setVersion(newItem.getVersion());
			                                    }
			                                    if (changed) {
			                                        // A final copy is needed because the posted Runnable
			                                        // captures it. One notice is queued per changed
			                                        // item.
			                                        final AppItem appItem = cacheItem;
			                                        AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
			                                            @Override
			                                            public void run() {
			                                                // 更新本地应用状态
			                                                LocalAppManager.getInstance().notifyDataSetChanged(new ItemChange(appItem, 3));
			                                            }
			                                        });
			                                    }
			                                }
			                            }// for apps

			                            // This is posted after every per-item notice from the
			                            // loop, and a Handler runs posted tasks in order, so
			                            // listeners see all changes before the callback. The
			                            // callback receives the parsed server list, not the cached
			                            // items.
			                            AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
			                                @Override
			                                public void run() {
			                                    // 触发onSuccess回调
			                                    callback.onSuccess(apps);
			                                }

		                            	});		                            	
	                                }
	                            }).start();
	                        }
	                    }
	                    @Override
	                    public void onFailer(int errcode, String errmsg) {
	                        // Server-side failures are wrapped as an AslpError, so callers only
	                        // need to handle onError.
	                        callback.onError(new AslpError(errcode, errmsg));
	                    }
	                    @Override
	                    public void onError(AslpError err) {
	                        callback.onError(err);
	                    }
	                };
	                // The override only calls super, so the JSON string is processed exactly as
	                // the base JsonResultCallback does it before apiCallback is called.
	                JsonResultCallback jsonCallback = new JsonResultCallback(AwsClient.getInstance().getmContext(), apiCallback) {
	                    @Override
	                    public void onSuccess(String jsonString) {
	                        super.onSuccess(jsonString);
	                    }
	                };
	                PortalApi.listApps(AwsClient.getInstance().getmContext(), 2, 1, null, null, jsonCallback);
            }
		});
	}
	
	private void getH5IntalledAppsSDK(final AwsClient.ResultCallback<List<AppItem>> callback) {
		AwsClient.getInstance().getmWorkHandler().post(new Runnable() {
            public void run() {
            	// Runs on the work handler after any installs already queued there. A null
            	// callback is allowed, and the lookup still runs.
            	List<AppItem> appItems = LocalAppManager.getInstance().getH5InstalledApp();
        		if (callback != null) {
        			callback.onSuccess(appItems);
        		}
            }
		});
	}	
}
