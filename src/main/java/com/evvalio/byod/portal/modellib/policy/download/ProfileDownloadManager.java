/*
 * Keeps an in-memory list of ProfileDownloader entries, looked up by policy id, each with a status
 * that is one of the three integer constants. Lookups scan the list in order and act on the first
 * match, so an id added twice is found, updated or removed one entry at a time. Every entry must
 * hold a policy with a non-null id, or the scans throw.
 */
package com.evvalio.byod.portal.modellib.policy.download;

import java.util.ArrayList;
import java.util.List;

/**
 * ProfileDownload Manager
 */
public class ProfileDownloadManager {

    // The configuration is downloading
    public static final Integer PROFILE_DOWNLOAD_START = 1;

    // Configuration download completion
    public static final Integer PROFILE_DOWNLOAD_OVER = 2;

    // Configuration download failed
    public static final Integer PROFILE_DOWNLOAD_FAIL = 3;

    // Configuration download task queue
    private List<ProfileDownloader> downloaders = new ArrayList<ProfileDownloader>();

    /**
     * Returns the live list, not a copy, so callers such as ProfileTasks iterate it directly and
     * see later changes.
     */
    public List<ProfileDownloader> getDownloads() {
        return downloaders;
    }

    public ProfileDownloader getDownload(String policyId) {
        for (ProfileDownloader download : downloaders) {
            if (download.getPolicy().getId().equals(policyId)) {
                return download;
            }
        }
        return null;
    }

    public boolean containsDownloader(String policyId) {
        ProfileDownloader profileDownloader = getDownload(policyId);
        return profileDownloader != null;
    }

    public void removeDownload(String policyId) {
        ProfileDownloader download = getDownload(policyId);
        if (download != null) {
            downloaders.remove(download);
        }
    }

    /**
     * An unknown id is ignored. The set call stores back the same object that was already changed
     * in place.
     */
    public void setDownloadStatus(String policyId, Integer profileDownloadStatus) {
        int position = -1;
        for (int i = 0; i < downloaders.size(); i++) {
            if (downloaders.get(i).getPolicy().getId().equals(policyId)) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            ProfileDownloader download = downloaders.get(position);
            download.setDownloadStatus(profileDownloadStatus);
            downloaders.set(position, download);
        }
    }

    public void addDownload(ProfileDownloader profileDownloader) {
        downloaders.add(profileDownloader);
    }

    /**
     * Returns true for an empty list and when every entry is OVER or FAIL. Statuses are Integer
     * objects, so equals is used rather than ==.
     */
    public boolean checkDownloadStatus() {
        for (ProfileDownloader profileDownloader : downloaders) {
            if (profileDownloader.getDownloadStatus().equals(PROFILE_DOWNLOAD_START)) {
                return false;
            }
        }
        return true;
    }
}
