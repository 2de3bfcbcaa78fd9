/*
 * Lists the push channels, each with a numeric code and a lowercase name, and maps a byte channel
 * id to one of them.
 */
package com.ixlefen.push.message;

public enum YWPushServerType {
    XingGe(22, "xingge"),
    XIAOMI(23, "xiaomi"),
    JPush(24, "jpush"),
    GeTui(25, "getui"),
    OPPO(26, "oppo"),
    HUAWEI(28, "huawei"),
    VIVO(29, "vivo"),
    HONOR(40, "honor");

    private int mCode;
    private String mValue;

    YWPushServerType(int code, String value) {
        mCode = code;
        mValue = value;
    }

    public int code() {
        return mCode;
    }

    public String value() {
        return mValue;
    }

    /**
     * Ids 0 to 4 and 6 map to listed channels. 5, negatives and any other byte fall back to JPush,
     * so XingGe and GeTui never come out of this mapping.
     */
    public static YWPushServerType getPushSDKType(byte type) {
        switch (type) {
            case 0:
                return JPush;
            case 1:
                return XIAOMI;
            case 2:
                return HUAWEI;
            case 3:
                return VIVO;
            case 4:
                return OPPO;
            case 6:
                return HONOR;
        }
        return JPush;
    }

}
