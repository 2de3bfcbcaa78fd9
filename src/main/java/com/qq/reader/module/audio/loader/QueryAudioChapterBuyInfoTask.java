/*
 * JSON protocol task whose URL is the audio chapter buy-info endpoint with the book id appended as
 * bid, not URL-encoded.
 */
package com.qq.reader.module.audio.loader;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QueryAudioChapterBuyInfoTask extends
        ReaderProtocolJSONTask {
    public QueryAudioChapterBuyInfoTask(String bookId) {
        this.mUrl = OldServerUrl.AUDIO_CHAPTER_BUY_INFO + "bid=" + bookId;
    }
}
