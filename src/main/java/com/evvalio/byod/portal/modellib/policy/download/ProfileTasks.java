/*
 * Creates START-state ProfileDownloader entries in a shared ProfileDownloadManager, then starts
 * the task of every entry not yet finished, passing the policy's URL and id. addTask must come
 * before executeTasks. The policies list is only stored and returned here.
 */
package com.evvalio.byod.portal.modellib.policy.download;

import android.content.Context;

import com.evvalio.byod.portal.modellib.http.aslp.ConfigDownloadTask;
import com.evvalio.byod.portal.modellib.policy.model.Policy;

import java.util.List;

public class ProfileTasks {

    private ProfileDownloadManager manager;
    private List<Policy> policies;
    private Context context;

    public ProfileTasks(ProfileDownloadManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    /**
     * With a null manager the task is dropped silently.
     */
    public void addTask(ConfigDownloadTask configDownloadTask, Policy policy) {
        if (manager != null) {
            ProfileDownloader downloader = new ProfileDownloader();
            downloader.setDownloadStatus(ProfileDownloadManager.PROFILE_DOWNLOAD_START);
            downloader.setPolicy(policy);
            downloader.setPolicyTask(configDownloadTask);
            manager.addDownload(downloader);
        }
    }

    /**
     * Starts every entry not in OVER state, so FAIL entries run again along with new ones.
     */
    public void executeTasks() {
        if (manager.getDownloads().size() > 0) {
            for (ProfileDownloader download : manager.getDownloads()) {
                if (!download.getDownloadStatus().equals(ProfileDownloadManager.PROFILE_DOWNLOAD_OVER)) {
                    download.getPolicyTask().execute(download.getPolicy().getUrl(), download.getPolicy().getId());
                }
            }
        }
    }

    public List<Policy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<Policy> policies) {
        this.policies = policies;
    }
}
