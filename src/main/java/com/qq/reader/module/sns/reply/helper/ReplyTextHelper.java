package com.qq.reader.module.sns.reply.helper;

/**
 * Text of comments and replies as the comment models keep it for display.
 */
public class ReplyTextHelper {

    /**
     * The reply text the server sent, as the models keep it: a missing text is "". Pictures are
     * not part of it (the cards add their marks from the original content).
     */
    public static String formatReplyContent(String content) {
        return content == null ? "" : content;
    }
}
