/*
 * Holds one organisation's server entry together with the app desktop kept for it. Name and url
 * come from the server list, uid identifies the user on that server, localApps holds the pages of
 * apps and commonApps the common apps. All values are set and read through plain accessors, with
 * no checks.
 */
package com.evvalio.byod.portal.modellib.model;

import java.util.List;

/**
 * One organisation (portal server) of a user with several: its name and url as the server lists
 * them under "mutipleOrg", the user signed in there, and the app desktop kept for it.
 */
public class Org {
    private String name;
    private String url;
    private String uid;
    private String userName;
    private String userPassword;
    /**
     * Stored as given, not copied, so changes made to the list returned by getLocalApps show up in
     * this Org.
     */
    private List<AppPage> localApps;
    /**
     * Like localApps, held by reference: the list returned by getCommonApps is the stored list
     * itself.
     */
    private List<AppItem> commonApps;
    /**
     * A long that reads 0 until setLatestReadApplist is called.
     */
    private long latestReadApplist;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public List<AppPage> getLocalApps() {
        return localApps;
    }

    public void setLocalApps(List<AppPage> localApps) {
        this.localApps = localApps;
    }

    public List<AppItem> getCommonApps() {
        return commonApps;
    }

    public void setCommonApps(List<AppItem> commonApps) {
        this.commonApps = commonApps;
    }

    public long getLatestReadApplist() {
        return latestReadApplist;
    }

    public void setLatestReadApplist(long latestReadApplist) {
        this.latestReadApplist = latestReadApplist;
    }
}
