/*
 * Pairs an app id with a download URL. fastjson converts it to a JSONObject and parses it back
 * from a JSON string, and two items are equal by app id alone.
 */
package com.evvalio.byod.portal.modellib.model;

import com.alibaba.fastjson.JSONObject;

public class DownloadItem {

	private String appId;
	private String downloadUrl;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public JSONObject toJsonObject(){
		return (JSONObject) JSONObject.toJSON(this);
	}

	public static DownloadItem fromJSONString(String jsonStr){
		return JSONObject.parseObject(jsonStr, DownloadItem.class);
	}

	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if (o instanceof DownloadItem) {
			DownloadItem item = (DownloadItem) o;
			if (item.getAppId() != null && this.getAppId() != null) {
				b = item.getAppId().equals(this.getAppId());
			}
		}
		return b;
	}
}
