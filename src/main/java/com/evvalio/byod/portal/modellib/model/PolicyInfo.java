/*
 * Bundles a list of WifiCfg entries, a PasswordCfg and a RestrictionCfg into one Serializable
 * object with plain getters and setters.
 */
package com.evvalio.byod.portal.modellib.model;

import com.evvalio.byod.portal.modellib.policy.model.PasswordCfg;
import com.evvalio.byod.portal.modellib.policy.model.RestrictionCfg;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfg;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object succeeds only if the list implementation and each referenced
 * config object are Serializable too.
 */
public class PolicyInfo implements Serializable {

    private List<WifiCfg> wifis;
    private PasswordCfg pwd;
    private RestrictionCfg cfg;

    public List<WifiCfg> getWifis() {
        return wifis;
    }

    public void setWifis(List<WifiCfg> wifis) {
        this.wifis = wifis;
    }

    public PasswordCfg getPwd() {
        return pwd;
    }

    public void setPwd(PasswordCfg pwd) {
        this.pwd = pwd;
    }

    public RestrictionCfg getCfg() {
        return cfg;
    }

    public void setCfg(RestrictionCfg cfg) {
        this.cfg = cfg;
    }
}
