package com.ixlefen.pagebenchmark.model;

/**
 * Data of one page benchmark report: error codes of a blank page, or the launch time of a page.
 */
public class YWPageBenchmarkReportModel {
    private int httpErrorCode;
    private int businessErrorCode;
    private int pageErrorCode;
    private String errorMessage;
    private long codeLaunchTime;
    private long hotLaunchTime;

    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    public void setHttpErrorCode(int httpErrorCode) {
        this.httpErrorCode = httpErrorCode;
    }

    public int getBusinessErrorCode() {
        return businessErrorCode;
    }

    public void setBusinessErrorCode(int businessErrorCode) {
        this.businessErrorCode = businessErrorCode;
    }

    public int getPageErrorCode() {
        return pageErrorCode;
    }

    public void setPageErrorCode(int pageErrorCode) {
        this.pageErrorCode = pageErrorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** Time of a cold launch of the page, in ms. */
    public long getCodeLaunchTime() {
        return codeLaunchTime;
    }

    public void setCodeLaunchTime(long codeLaunchTime) {
        this.codeLaunchTime = codeLaunchTime;
    }

    public long getHotLaunchTime() {
        return hotLaunchTime;
    }

    public void setHotLaunchTime(long hotLaunchTime) {
        this.hotLaunchTime = hotLaunchTime;
    }
}
