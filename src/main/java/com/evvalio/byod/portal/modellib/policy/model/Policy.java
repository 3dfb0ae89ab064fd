/*
 * Turns one server policy entry, or one entry of a stored list, into an object whose server fields
 * have no setters. Only sdPath can change after fromJSON, through setSdPath.
 */
package com.evvalio.byod.portal.modellib.policy.model;

import com.alibaba.fastjson.JSONObject;

/**
 * One device policy as the server lists it (id, name, the url its profile downloads from, version,
 * lastModified, allowRoot) plus the local path of its profile file. fromJSON reads the same names
 * that JSON.toJSONString writes, so a stored list reads back.
 */
public class Policy {
    private String id;
    private String name;
    private String url;
    private int version;
    private long lastModified;
    private boolean allowRoot;
    /**
     * The only field with a setter. fromJSON reads it too, so a list saved after setSdPath keeps
     * the local paths when it is read back.
     */
    private String sdPath;

    /**
     * Reads by key through fastjson: missing strings come back null and missing numbers as 0. So
     * an entry without version or lastModified gets 0 for both.
     */
    public static Policy fromJSON(JSONObject json) {
        Policy policy = new Policy();
        policy.id = json.getString("id");
        policy.name = json.getString("name");
        policy.url = json.getString("url");
        policy.version = json.getIntValue("version");
        policy.lastModified = json.getLongValue("lastModified");
        // A policy that does not say so does not allow root.
        policy.allowRoot = json.getBooleanValue("allowRoot");
        policy.sdPath = json.getString("sdPath");
        return policy;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isAllowRoot() {
        return allowRoot;
    }

    public String getSdPath() {
        return sdPath;
    }

    public void setSdPath(String sdPath) {
        this.sdPath = sdPath;
    }
}
