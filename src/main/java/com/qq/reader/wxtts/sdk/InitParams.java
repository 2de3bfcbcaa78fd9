/*
 * Holds the configuration supplied when initialising the TTS SDK: identity and device strings,
 * logging options, offline resource and native library paths, and playback speed.
 * CommonReqPara.fromInitParams reads its identity fields to build request parameters. setAppKey,
 * setLogEnabled, setLogger and setOfflineResPath return this for chaining; the other setters
 * return void. Identity strings start empty, while appKey, channel, logger and offlineResPath
 * start null until set.
 */
package com.qq.reader.wxtts.sdk;

import com.com.yuewen.TtsLogReport;
import com.qq.reader.wxtts.log.ILogger;

public class InitParams {
    private String userId = "";
    private String guid = "";
    private String phoneModel = "";
    private String clientVersion = "";
    // 是否开启上报
    private boolean logReportEnabled = false;
    private String sdkChannel = "";
    private String deviceId = "";
    private String appKey;
    private String channel;
    private ILogger logger;
    private boolean logEnabled;
    private String offlineResPath;
    private String soDir = "";
    private float speed = 1.0f;

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSdkChannel() {
        return sdkChannel;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Package-private, so only classes in the sdk package can read the logger.
     */
    ILogger getLogger() {
        return logger;
    }

    public String getOfflineResPath() {
        return offlineResPath;
    }

    public float getSpeed(){
        return speed;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSoDir() {
        return soDir;
    }

    public String getGuid() {
        return guid;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isLogReportEnabled() {
        return logReportEnabled;
    }

    public InitParams setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public InitParams setLogEnabled(boolean enable) {
        logEnabled = enable;
        return this;
    }

    public InitParams setLogger(ILogger logger) {
        this.logger = logger;
        return this;
    }

    public InitParams setOfflineResPath(String offlineResPath) {
        this.offlineResPath = offlineResPath;
        return this;
    }

    /**
     * Zero or negative speeds are ignored and the previous value is kept. For example, setSpeed(0)
     * leaves 1.0, and setSpeed(1.5) stores 1.5.
     */
    public void setSpeed(float speed) {
        if (speed > 0) this.speed = speed;
    }

    /**
     * Replaces all seven identity fields at once, nulls included, so a caller must pass every
     * value it wants kept.
     */
    public void setDeviceInfo(String userId, String guid, String phoneModel, String clientVersion, String channel, String sdkChannel, String deviceId) {
        this.userId = userId;
        this.guid = guid;
        this.phoneModel = phoneModel;
        this.clientVersion = clientVersion;
        this.channel = channel;
        this.sdkChannel = sdkChannel;
        this.deviceId = deviceId;
    }

    /**
     * Shows only the offline resource path and native library directory, so identity fields stay
     * out of the string.
     */
    @Override
    public String toString() {
        return "InitParams{" +
                "offlineResPath='" + offlineResPath + '\'' +
                ", soDir='" + soDir + '\'' +
                '}';
    }

    /**
     * Besides storing the flag, pushes it to the TtsLogReport singleton so that reporting switches
     * at once.
     */
    public void setLogReportEnabled(boolean enabled) {
        logReportEnabled = enabled;
        TtsLogReport.getInstance().setEnabled(logReportEnabled);
    }

    public void setSoDir(String s) {
        soDir = s;
    }
}
