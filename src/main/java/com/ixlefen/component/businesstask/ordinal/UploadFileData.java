/*
 * Mutable holder for one upload item, with no checks on its values. Several accessors are
 * different names for one field: getMimeType and getContentType share mimeType, and getUrl,
 * getImgUrl, setUploadedUrl and setFileUrl all share url.
 */
package com.ixlefen.component.businesstask.ordinal;

/**
 * One file of an upload: its local path and name, MIME type, form field name, size in pixels
 * (images) and, once uploaded, its URL.
 */
public class UploadFileData {
    private String fileName;
    private String filePath;
    private String mimeType;
    private String formName;
    private String url;
    /**
     * width and height are public fields with no accessors and default to 0. ReaderUploadTask
     * never reads them.
     */
    public int width;
    public int height;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getContentType() {
        return mimeType;
    }

    public void setContentType(String contentType) {
        this.mimeType = contentType;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return url;
    }

    public void setUploadedUrl(String url) {
        this.url = url;
    }

    public void setFileUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // formName, width and height are left out, and null fields print as "null".
        return "UploadFileData{" + fileName + ", " + filePath + ", " + mimeType + ", " + url + "}";
    }
}
