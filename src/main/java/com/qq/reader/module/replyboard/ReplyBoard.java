package com.qq.reader.module.replyboard;

/**
 * The reply board a text selection opens (CommonReplyDialog): it hears the host activity's
 * permission answers for its tools.
 */
public interface ReplyBoard {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
