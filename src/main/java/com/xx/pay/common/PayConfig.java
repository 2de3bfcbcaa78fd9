package com.xx.pay.common;

/**
 * The pay channel the user picked (1 Alipay, 2 WeChat Pay, 4 QQ Wallet); WeChat Pay until a
 * channel is picked.
 */
public class PayConfig {
    private static volatile int channelId = 2;

    public static int getChannelId() {
        return channelId;
    }

    public static void setChannelId(int id) {
        channelId = id;
    }
}
