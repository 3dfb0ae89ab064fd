/*
 * Holds the portal's session-wide state in one lazily created instance: session id, user and
 * device, server addresses, banner and chat settings, and a map of available app updates keyed by
 * app id. Many setters write the value both to the field and to PreferenceHelper through the
 * AwsClient context, while a few getters read preferences directly instead of the field.
 * onSaveInstanceState and onRestoreInstanceState carry the in-memory fields across a Bundle,
 * restoring only when no session id is set. setUpdateInfo rebuilds the update map on a background
 * thread, and removeVerInfo drops one app from both the map and the stored installed-apps JSON.
 */
package com.evvalio.byod.portal.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvalio.byod.portal.modellib.AwsClient;
import com.evvalio.byod.portal.modellib.common.LocalAppManager;
import com.evvalio.byod.portal.modellib.model.AppItem;
import com.evvalio.byod.portal.modellib.model.Device;
import com.evvalio.byod.portal.modellib.model.User;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PortalEnv {								
	public static final String ENTADDRESS_PACKAGE_NAME = "com.evvalio.apps.entaddress";

	private static PortalEnv instance;

	public static boolean refresh = false;

	private String sid;

	private String backgroundUrl;

	private String supportTitle;

	private String supportContent;

	private User user;

	private Device device;

	/**
	 * Update entries keyed by app id; every access below synchronizes on this map object, so the
	 * lock object changes when onRestoreInstanceState replaces the map.
	 */
	private HashMap<String, AppItem> mUpdateMap = new HashMap<String, AppItem>();

	private String rongImAppKey;

	/**
	 * Kept in memory only; it is written neither to preferences nor to the saved Bundle.
	 */
	private boolean rongInit = false;
	
	private String bannerUrl;
	
	private String bannerLink;
	
	private String bannerConfig;
	
	private int groupCount;
	
	private int publicCount;

	private boolean enableVoice = false;
	
	private boolean enableVideo = false;
	
	private String naviServer;
	
	private String fileServer;
	
	private String refrushUid;
	
	private boolean showPublicService = false;
	
	private String homeConfig;
	
	private ArrayList<String> marks;
	
	private String enPwd;
	
	private long loginTime;
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards; the private
	 * constructor makes this the only way to obtain it.
	 */
	public static PortalEnv getInstance() {
		if (instance == null) {
			instance = new PortalEnv();
		}
		return instance;
	}

	private PortalEnv() {

	}

	public String getSid() {
		return sid;
	}

	/**
	 * Stores the session id both in memory and in preferences; a non-null sid also stops
	 * onRestoreInstanceState from overwriting the fields.
	 */
	public void setSid(String sid) {
		this.sid = sid;
		PreferenceHelper.setSid(AwsClient.getInstance().getmContext(), sid);
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public String getBackgroundUrl() {
		return backgroundUrl;
	}

	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}

	public String getSupportTitle() {
		return supportTitle;
	}

	public void setSupportTitle(String supportTitle) {
		this.supportTitle = supportTitle;
	}

	public String getSupportContent() {
		return supportContent;
	}

	public void setSupportContent(String supportContent) {
		this.supportContent = supportContent;
	}

	public String getRongImAppKey() {
		return rongImAppKey;
	}

	/**
	 * Writes to preferences before the field, like the other persisting setters below.
	 */
	public void setRongImAppKey(String rongImAppKey) {
		PreferenceHelper.setRongImAppKey(AwsClient.getInstance().getmContext(), rongImAppKey);
		this.rongImAppKey = rongImAppKey;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		PreferenceHelper.setBannerUrl(AwsClient.getInstance().getmContext(), bannerUrl);
		this.bannerUrl = bannerUrl;
	}
	
	public String getBannerLink() {
		return bannerLink;
	}

	public void setBannerLink(String bannerLink) {
		PreferenceHelper.setBannerLink(AwsClient.getInstance().getmContext(), bannerLink);
		this.bannerLink = bannerLink;
	}
	
	public String getBannerConfig() {
		return bannerConfig;
	}

	public void setBannerConfig(String bannerConfig) {
		PreferenceHelper.setBannerConfig(AwsClient.getInstance().getmContext(), bannerConfig);
		this.bannerConfig = bannerConfig;
	}

	/**
	 * Has no backing field: it reads the domain from preferences with the caller's context on
	 * every call.
	 */
	public String getDomain(Context context) {
		return PreferenceHelper.getDomain(context);
	}


	public String getFileServer() {
		return fileServer;
	}

	public void setFileServer(String fileServer) {
		PreferenceHelper.setFileServer(AwsClient.getInstance().getmContext(), fileServer);
		this.fileServer = fileServer;
	}

	public String getNaviServer() {
		return naviServer;
	}

	public void setNaviServer(String naviServer) {
		PreferenceHelper.setNaviServer(AwsClient.getInstance().getmContext(), naviServer);
		this.naviServer = naviServer;
	}

	public boolean isRongInit() {
		return rongInit;
	}

	public void setRongInit(boolean rongInit) {
		this.rongInit = rongInit;
	}
	
	public boolean isEnableVoice() {
		return enableVoice;
	}

	public void setEnableVoice(boolean enableVoice) {
		PreferenceHelper.setEnableVoice(AwsClient.getInstance().getmContext(), enableVoice);
		this.enableVoice = enableVoice;
	}

	public boolean isEnableVideo() {
		return enableVideo;
	}

	public void setEnableVideo(boolean enableVideo) {
		PreferenceHelper.setEnableVideo(AwsClient.getInstance().getmContext(), enableVideo);
		this.enableVideo = enableVideo;
	}

	public int getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	public int getPublicCount() {
		return publicCount;
	}

	public void setPublicCount(int publicCount) {
		this.publicCount = publicCount;
	}

	public String getRefrushUid() {
		return refrushUid;
	}

	public void setRefrushUid(String refrushUid) {
		this.refrushUid = refrushUid;
	}

	/**
	 * Reads the stored preference, not the showPublicService field, so the value comes back even
	 * though the field is not saved to the Bundle.
	 */
	public boolean isShowPublicService() {
		return PreferenceHelper.isShowPublicService(AwsClient.getInstance().getmContext());
	}

	public void setShowPublicService(boolean showPublicService) {
		PreferenceHelper.setShowPublicService(AwsClient.getInstance().getmContext(), showPublicService);
		this.showPublicService = showPublicService;
	}
	
	/**
	 * Like isShowPublicService, this returns the stored preference; the homeConfig field itself is
	 * only read when saving to the Bundle.
	 */
	public String getHomeConfig(){
		return PreferenceHelper.getHomeConfig(AwsClient.getInstance().getmContext());
	}
	
	public void setHomeConfig(String homeConfig){
		PreferenceHelper.setHomeConfig(AwsClient.getInstance().getmContext(), homeConfig);
		this.homeConfig = homeConfig;
	}

	
	/**
	 * enPwd stays in memory only: no preference write, and it is not included in
	 * onSaveInstanceState.
	 */
	public String getEnPwd() {
		return enPwd;
	}

	public void setEnPwd(String enPwd) {
		this.enPwd = enPwd;
	}

	public long getLoginTime() {
		return loginTime;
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
	 * Each key written here must match the key read in onRestoreInstanceState; bannerConfig,
	 * publicCount, refrushUid, enPwd, rongInit and showPublicService are not saved.
	 */
	public void onSaveInstanceState(Bundle outstate) {
		outstate.putParcelable("user", user);
		outstate.putParcelable("device", device);
		outstate.putString("sid", sid);
		outstate.putString("backgroundUrl", backgroundUrl);
		outstate.putString("supportTitle", supportTitle);
		outstate.putString("supportContent", supportContent);
		outstate.putSerializable("UpdateMap", mUpdateMap);
		outstate.putString("rongImAppKey", rongImAppKey);
		outstate.putString("bannerUrl", bannerUrl);
		outstate.putString("bannerLink", bannerLink);
		outstate.putInt("groupCount", groupCount);
		outstate.putBoolean("enableVoice", enableVoice);
		outstate.putBoolean("enableVideo", enableVideo);
		outstate.putString("homeConfig", homeConfig);
		outstate.putString("fileServer", fileServer);
		outstate.putString("naviServer", naviServer);
		outstate.putLong("loginTime", loginTime);
		outstate.putStringArrayList("marks", marks);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState){
		// Loads saved state only while sid is null; once setSid or an earlier restore has set it,
		// the current fields are kept and the Bundle is ignored.
		if (sid == null) {
			user = savedInstanceState.getParcelable("user");
			device = savedInstanceState.getParcelable("device");
			sid = savedInstanceState.getString("sid");
			backgroundUrl = savedInstanceState.getString("backgroundUrl");
			supportTitle = savedInstanceState.getString("supportTitle");
			supportContent = savedInstanceState.getString("supportContent");
			mUpdateMap = (HashMap<String, AppItem>) savedInstanceState.getSerializable("UpdateMap");
			rongImAppKey = savedInstanceState.getString("rongImAppKey");
			bannerUrl = savedInstanceState.getString("bannerUrl");
			bannerLink = savedInstanceState.getString("bannerLink");
			groupCount = savedInstanceState.getInt("groupCount");
			enableVoice = savedInstanceState.getBoolean("enableVoice");
			enableVideo = savedInstanceState.getBoolean("enableVideo");
			homeConfig = savedInstanceState.getString("homeConfig");
			fileServer = savedInstanceState.getString("fileServer");
			naviServer = savedInstanceState.getString("naviServer");
			loginTime = savedInstanceState.getLong("loginTime");
			marks = savedInstanceState.getStringArrayList("marks");
		}
	}
	
	/**
	 * Returns null when the app has no pending update entry.
	 */
	public AppItem getNewVerInfo(String appId) {
		synchronized (mUpdateMap) {
			return mUpdateMap.get(appId);
		}
	}
	
	/**
	 * Drops one app's update entry and also deletes every matching object from the installed-apps
	 * JSON stored in preferences; nothing happens when the map has no entry for the id.
	 */
	public void removeVerInfo(String appId){
		synchronized (mUpdateMap) {
			if(mUpdateMap.containsKey(appId)){
				mUpdateMap.remove(appId);
				
				String installedApps = PreferenceHelper.getInstalledApps(AwsClient.getInstance().getmContext().getApplicationContext());
				boolean isModify = false;
				if (!TextUtils.isEmpty(installedApps)) {
					JSONArray array = JSONArray.parseArray(installedApps);
					// Removing through the iterator lets matching entries be deleted during the
					// walk without a concurrent modification error.
					Iterator<Object> it = array.iterator();
		            while(it.hasNext()){
		                JSONObject object = (JSONObject)it.next();
		                // Null array elements and items that AppItem.fromJSON returns as null are
		                // skipped rather than compared.
		                if(object != null){
		                	AppItem item = AppItem.fromJSON(object);
			                if(item != null && item.getAppId().equals(appId)){
			                	it.remove();
			                	isModify = true;
			                }
		                }
		            }
		            // Preferences are rewritten only when at least one entry was removed.
		            if(isModify){
		            	PreferenceHelper.setInstalledApps(AwsClient.getInstance().getmContext().getApplicationContext(), array.toString());
		            }
				}
			}
		}
	}

	/**
	 * Returns at once; the map is rebuilt and the raw array stored on a new thread, so
	 * getNewVerInfo may still see the old entries right after this call. A null array clears the
	 * map and stores null.
	 */
	public void setUpdateInfo(final JSONArray array) {
		new Thread() {
			public void run() {
				parseUpdateInfo(array);
				if (array != null) {
					PreferenceHelper.setInstalledApps(AwsClient.getInstance().getmContext().getApplicationContext(), array.toString());
				} else {
					PreferenceHelper.setInstalledApps(AwsClient.getInstance().getmContext().getApplicationContext(), null);
				}
				
			};
		}.start();
	}

	private void parseUpdateInfo(JSONArray array) {
		try {
			// Local app pages are initialised before the map is rebuilt, outside the map lock.
			LocalAppManager.getInstance().initLocalAppPages(AwsClient.getInstance().getmContext());
			synchronized (mUpdateMap) {
				// Cleared first so apps absent from the new array lose their entry; if two items
				// share an app id, the later one wins.
				mUpdateMap.clear();
				if (array != null) {
					int size = array.size();
					for (int i = 0; i < size; i++) {
						AppItem item = JSONObject.parseObject(array.getJSONObject(i).toString(), AppItem.class);
						mUpdateMap.put(item.getAppId(), item);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
