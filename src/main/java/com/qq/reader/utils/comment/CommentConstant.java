/*
 * Shared send-frequency checkers: one allows a send per minute without resetting on a refusal, and
 * three use a seven-second wait that each refused attempt restarts.
 */
package com.qq.reader.utils.comment;

public class CommentConstant {

    public static SendFrequencyChecker minuteSendChecker = new SendFrequencyChecker(60 * 1000L, false);
    public static SendFrequencyChecker commentSendChecker = new SendFrequencyChecker(7 * 1000L, true);
    public static SendFrequencyChecker replySendChecker = new SendFrequencyChecker(7 * 1000L, true);
    public static SendFrequencyChecker topicSendChecker = new SendFrequencyChecker(7 * 1000L, true);
}
