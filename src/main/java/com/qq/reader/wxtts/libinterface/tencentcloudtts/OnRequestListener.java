/*
 * Callback for a single requester's result per sentence: raw audio bytes on success, or an error
 * code on failure.
 */
package com.qq.reader.wxtts.libinterface.tencentcloudtts;

import com.qq.reader.wxtts.parse.Sentence;

public interface OnRequestListener {
    void onRequestSuccess(Sentence sentence, byte[] data);

    void onRequestFailure(Sentence sentence, int errorcode);
}
