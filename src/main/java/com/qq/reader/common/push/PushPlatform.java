package com.qq.reader.common.push;

/**
 * 推送平台
 */
public enum PushPlatform {

    IXLEFEN("ixlefen"),
    /**
     * 不使用推送
     */
    NONE("none");

    private String platform;

    PushPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Returns the lowercase key, not the constant name, e.g. IXLEFEN gives "ixlefen".
     */
    @Override
    public String toString() {
        return platform;
    }

}
