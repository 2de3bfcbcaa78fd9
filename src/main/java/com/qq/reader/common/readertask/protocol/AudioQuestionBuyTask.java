/*
 * Buys an audio question by requesting the purchase URL with the question id appended directly,
 * and passes the result to the given listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class AudioQuestionBuyTask extends ReaderProtocolJSONTask {

    public AudioQuestionBuyTask(String qid, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.AUDIO_QUESTION_BUY_URL + qid;
    }
}
