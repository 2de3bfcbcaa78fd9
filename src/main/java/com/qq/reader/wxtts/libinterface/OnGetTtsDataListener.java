/*
 * Callback that receives, for one sentence, a status code with its synthesized audio and content
 * type, or with an error and no audio.
 */
package com.qq.reader.wxtts.libinterface;

import com.qq.reader.wxtts.parse.Sentence;

public interface OnGetTtsDataListener {
    void onTtsData(int statuscode, Sentence sentence, byte[] audiodata, String contentType);
}
