package com.tencent.qcloud.tuikit.tuichat.util;

import java.util.ArrayDeque;

/**
 * Limits how fast the user may send chat messages: at most MAX_COUNT sends within WINDOW_MS.
 * canSendMsg() both checks the limit and, when it allows the send, counts it.
 */
public class SendMsgFrequencyLimitUtil {
    private static final int MAX_COUNT = 5;
    private static final long WINDOW_MS = 10_000L;
    private static final ArrayDeque<Long> SEND_TIMES = new ArrayDeque<>();

    public static synchronized boolean canSendMsg() {
        long now = System.currentTimeMillis();
        while (!SEND_TIMES.isEmpty() && now - SEND_TIMES.peekFirst() > WINDOW_MS) {
            SEND_TIMES.pollFirst();
        }
        if (SEND_TIMES.size() >= MAX_COUNT) {
            return false;
        }
        SEND_TIMES.addLast(now);
        return true;
    }

    public static String getChatFrequencyTips() {
        return "发送太频繁了，请稍后再试";
    }
}
