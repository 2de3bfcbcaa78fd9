package com.qq.reader.module.vip;

import org.json.JSONObject;

/**
 * Holds the VIP pay info last received for the book being read ("data" of the vip pay info
 * request); until one arrives, or after {@link #clear()}, it is an info without a guide (type 0).
 */
public class VipPayInfoManager {

    private static volatile VipPayInfoManager instance;

    private volatile VipPayInfo payInfo = new VipPayInfo();

    public static VipPayInfoManager getInstance() {
        if (instance == null) {
            synchronized (VipPayInfoManager.class) {
                if (instance == null) {
                    instance = new VipPayInfoManager();
                }
            }
        }
        return instance;
    }

    /** Replaces the info held with the one in data; a null data leaves it unchanged. */
    public void parse(JSONObject data) {
        if (data == null) {
            return;
        }
        VipPayInfo info = new VipPayInfo();
        info.setGuideType(data.optInt("guideType", 0));
        payInfo = info;
    }

    public VipPayInfo getPayInfo() {
        return payInfo;
    }

    void clear() {
        payInfo = new VipPayInfo();
    }
}
