/*
 * Contract for turning chapter text into Sentence objects. Implementations in this package send
 * sentences in batches through onSplit, then call onComplete, or report errors through onFail.
 */
package com.qq.reader.wxtts.parse;

import android.content.Context;

import com.qq.reader.wxtts.sdk.CommonReqPara;

import java.util.List;

public interface SentenceProducer {

    /**
     * 分句获取音频URL
     */
    void split(String text, int startIndex, String bookId, String chapterId, Context context, CommonReqPara commonReqPara, int voiceType, SentenceProducer.SentenceSplitListener listener);

    /**
     * 分句监听
     */
    interface SentenceSplitListener {
        void onSplit(List<Sentence> sentences);

        void onComplete();

        void onFail(String err);
    }
}
