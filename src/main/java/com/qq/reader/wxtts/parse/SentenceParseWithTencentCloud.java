/*
 * Splits text into short sentences by submitting a task to ExecutorHandler. The task looks up the
 * book's language from the voice database and passes it to SentenceUtils.splitSentences. All
 * listener calls come from that task, not from split itself.
 */
package com.qq.reader.wxtts.parse;

import android.content.Context;

import com.com.yuewen.TLog;
import com.qq.reader.wxtts.handler.ExecutorHandler;
import com.qq.reader.wxtts.sdk.CommonReqPara;
import com.qq.reader.wxtts.sdk.voice.YWVoiceDbHandler;
import com.qq.reader.wxtts.util.AbsRunnable;

public class SentenceParseWithTencentCloud implements SentenceProducer {

    @Override
    public void split(final String text, final int startIndex, final String bookId, final String chapterId, final Context context, CommonReqPara commonReqPara, int voiceType, final SentenceSplitListener listener) {

        ExecutorHandler.getInstance().submit(new AbsRunnable() {
            @Override
            public void runTask() {
                int lang = YWVoiceDbHandler.getInstance(context).getBookLang(bookId);
                TLog.log("short start split sentence ");
                // A splitPoint of 0 turns off the forced first segment, and startIndex is added to
                // every sentence offset.
                SentenceUtils.splitSentences(text, 0, startIndex, lang, bookId, chapterId, listener);
                TLog.log("short end split sentence ");
            }
        });

    }
}
