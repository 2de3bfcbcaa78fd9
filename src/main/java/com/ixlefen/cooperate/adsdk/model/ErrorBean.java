package com.ixlefen.cooperate.adsdk.model;

/**
 * An ad failure: its message, its code (Integer.MIN_VALUE while unknown) and the context of the ad
 * that failed.
 */
public class ErrorBean extends ProguardKeeper {
    private String errorMsg;
    private int errorCode = Integer.MIN_VALUE;
    private AdContextInfo adContextInfo;
    private boolean configError;

    public ErrorBean(String errorMsg, AdContextInfo adContextInfo) {
        this.errorMsg = errorMsg;
        this.adContextInfo = adContextInfo;
    }

    public ErrorBean(String errorMsg, AdContextInfo adContextInfo, boolean configError) {
        this(errorMsg, adContextInfo);
        this.configError = configError;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public AdContextInfo getAdContextInfo() {
        return adContextInfo;
    }

    public void setAdContextInfo(AdContextInfo adContextInfo) {
        this.adContextInfo = adContextInfo;
    }

    /** True when the failure came from missing or bad ad configuration, not from a platform. */
    public boolean isConfigError() {
        return configError;
    }

    @Override
    public String toString() {
        return "ErrorBean{errorMsg='" + errorMsg + "', errorCode=" + errorCode + '}';
    }
}
