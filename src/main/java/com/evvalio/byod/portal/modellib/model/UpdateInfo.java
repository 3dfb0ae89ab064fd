/*
 * Carries the three fields of an update check from the reply to whatever shows or downloads the
 * update. All three are plain strings that stay null until set, and this class does not parse or
 * compare the version.
 */
package com.evvalio.byod.portal.modellib.model;

/**
 * The portal app's own latest release, as the update check reads it from "data": version,
 * downloadUrl, releaseNotes.
 */
public class UpdateInfo {
    private String version;
    private String downloadUrl;
    private String releaseNotes;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }
}
