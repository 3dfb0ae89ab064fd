/*
 * Plain holder linking one Policy to the ConfigDownloadTask that fetches it and to its current
 * status, which ProfileDownloadManager matches by policy id and updates.
 */
package com.evvalio.byod.portal.modellib.policy.download;

import com.evvalio.byod.portal.modellib.http.aslp.ConfigDownloadTask;
import com.evvalio.byod.portal.modellib.policy.model.Policy;

/**
 * downloader for profile config
 */
public class ProfileDownloader {
    private Policy policy;
    private ConfigDownloadTask policyTask;
    /**
     * Holds one of ProfileDownloadManager's status constants; it is null until set, and
     * ProfileTasks sets START when it creates the entry.
     */
    private Integer downloadStatus;

    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public ConfigDownloadTask getPolicyTask() {
        return policyTask;
    }

    public void setPolicyTask(ConfigDownloadTask policyTask) {
        this.policyTask = policyTask;
    }

    public Integer getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(Integer downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
