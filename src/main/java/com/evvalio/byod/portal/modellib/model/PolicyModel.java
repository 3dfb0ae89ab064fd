/*
 * Pairs a policy entry's kind with where its profile file lives and what was parsed from it. Being
 * Serializable lets it go into an intent extra, which works only if PolicyInfo can be serialized
 * as well.
 */
package com.evvalio.byod.portal.modellib.model;

import java.io.Serializable;

/**
 * One entry of the policy screen: its kind (password, restriction or Wi-Fi), the profile file it
 * comes from and the settings read from it. Passed to the detail screens in an intent.
 */
public class PolicyModel implements Serializable {
    /**
     * The values that type is compared with. They are plain strings, so a type outside these three
     * matches none of them.
     */
    public static final String TYPE_PWD = "pwd";
    public static final String TYPE_CFG = "cfg";
    public static final String TYPE_WIFI = "wifi";

    private String type;
    private String configPath;
    private PolicyInfo info;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public PolicyInfo getInfo() {
        return info;
    }

    public void setInfo(PolicyInfo info) {
        this.info = info;
    }
}
