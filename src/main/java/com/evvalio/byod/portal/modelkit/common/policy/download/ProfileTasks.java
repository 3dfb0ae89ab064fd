/*
 * Collects download tasks paired with their policies and starts them in one pass. addTask
 * registers each policy with the given ProfileDownloadManager as started and keeps the task and
 * the policy side by side. executeTasks then walks both lists together, skips policies the manager
 * already holds as over, and runs the rest with the policy's URL and id.
 */
package com.evvalio.byod.portal.modelkit.common.policy.download;

import android.content.Context;

import com.evvalio.byod.portal.modelkit.common.http.aslp.PolicyAsyncTask;
import com.evvalio.byod.portal.modellib.policy.download.ProfileDownloadManager;
import com.evvalio.byod.portal.modellib.policy.download.ProfileDownloader;
import com.evvalio.byod.portal.modellib.policy.model.Policy;

import java.util.ArrayList;
import java.util.List;

/**
 * One round of policy profile downloads run by PolicyAsyncTask: each added policy is marked as
 * started in the manager, and executeTasks starts the downloads not yet over. Each task marks its
 * policy as over in the manager; the last one to finish applies the policies. (The client
 * library's ProfileTasks does the same for its own download task.)
 */
public class ProfileTasks {

    private final ProfileDownloadManager manager;
    private final List<PolicyAsyncTask> tasks = new ArrayList<>();
    private final List<Policy> policies = new ArrayList<>();

    public ProfileTasks(ProfileDownloadManager manager, Context context) {
        this.manager = manager;
    }

    public void addTask(PolicyAsyncTask task, Policy policy) {
        // With no manager nothing is recorded, so executeTasks later has nothing to start.
        if (manager != null) {
            ProfileDownloader downloader = new ProfileDownloader();
            downloader.setDownloadStatus(ProfileDownloadManager.PROFILE_DOWNLOAD_START);
            downloader.setPolicy(policy);
            manager.addDownload(downloader);
            // Task and policy are added together, so the same index in both lists always names one
            // pair; executeTasks depends on that.
            tasks.add(task);
            policies.add(policy);
        }
    }

    /**
     * Starts each added download whose policy the manager does not hold as over; the task gets
     * the policy's URL and id.
     */
    public void executeTasks() {
        for (int i = 0; i < tasks.size(); i++) {
            Policy policy = policies.get(i);
            ProfileDownloader downloader = manager.getDownload(policy.getId());
            // A policy the manager no longer holds (null downloader) is started as well.
            if (downloader != null && ProfileDownloadManager.PROFILE_DOWNLOAD_OVER.equals(downloader.getDownloadStatus())) {
                continue;
            }
            tasks.get(i).execute(policy.getUrl(), policy.getId());
        }
    }
}
