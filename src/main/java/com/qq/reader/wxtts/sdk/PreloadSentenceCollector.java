/*
 * Collects the first split sentences as a preload batch, marking each ready, and on completion
 * moves them all into the controller's pending queue and empties the list. center must be set
 * before the producer calls back.
 */
package com.qq.reader.wxtts.sdk;

import com.com.yuewen.TLog;
import com.qq.reader.wxtts.parse.Sentence;
import com.qq.reader.wxtts.parse.SentenceProducer;

import java.util.List;

class PreloadSentenceCollector implements SentenceProducer.SentenceSplitListener {
    private int sentenceCount;
    ControllerCenter center;

    @Override
    public void onSplit(List<Sentence> items) {
        // The limit is checked per batch, so one batch is taken whole even if it pushes the count
        // past five.
        if (sentenceCount < 5) {
            for (Sentence sentence : items) {
                sentence.setReady(true);
                center.preloadSentences.add(sentence);
                sentenceCount++;
            }
        }

        TLog.log("preload short split sentence ");
    }

    @Override
    public void onComplete() {
        if (center.preloadSentences.size() > 0) {
            for (Sentence sentence : center.preloadSentences) {
                center.pendingSentences.offer(sentence);
            }
            center.preloadSentences.clear();
        }
        TLog.log("preload end split sentence ");
    }

    @Override
    public void onFail(String reason) {
        TLog.log("preload fail split sentence " + reason);
    }
}
