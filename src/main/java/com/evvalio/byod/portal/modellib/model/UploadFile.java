/*
 * Describes one upload job as four strings. This class applies no default itself: an unset
 * uploadUrl stays null here, and the fallback to the portal address described below happens
 * outside this class.
 */
package com.evvalio.byod.portal.modellib.model;

/**
 * A file to upload: where it is, the name it is sent under, the address it goes to (the portal's
 * upload address when none is set) and the id it is filed under.
 */
public class UploadFile {
    private String filePath;
    private String fileName;
    private String uploadUrl;
    private String fileId;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
