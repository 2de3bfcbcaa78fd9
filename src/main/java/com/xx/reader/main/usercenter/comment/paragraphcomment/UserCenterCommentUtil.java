/*
 * Bit helpers for page type: 0x1 marks book review and 0x2 marks reply, so type 1 with the reply
 * flag becomes 3.
 */
package com.xx.reader.main.usercenter.comment.paragraphcomment;

public class UserCenterCommentUtil {
    public static boolean isBookReview(int type) {
        return (type & 0x1) == 0x1;
    }

    static int withReplyFlag(int type) {
        return type | 0x2;
    }

    public static int getTypeBit(int type) {
        return type & 0x1;
    }

    public static boolean isReplyType(int type) {
        return (type & 0x2) == 0x2;
    }
}
