/*
 * Requests recommended books for the reading page, naming the book by its id in the bid query
 * parameter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 获取阅读页推荐书籍信息
 */
public class GetReaderPageRecommendBookTask extends ReaderProtocolJSONTask {

    private  String mBid = "";  //记录书籍ID，作为参数
    /**
     * @param mReaderJSONTaskListener  ReaderJSONTaskListener
     * @param bid   bookID
     */
    public GetReaderPageRecommendBookTask(ReaderJSONNetTaskListener mReaderJSONTaskListener, String bid) {
        super(mReaderJSONTaskListener);
        mUrl = OldServerUrl.READER_PAGE_RECOMMEND_BOOK;
        mBid = bid;
        // mUrl is first set to the base address and then extended. For bid 42 it ends as the base
        // plus ?bid=42, and a null bid gives bid=null.
        mUrl = mUrl + "?bid=" + mBid;
    }

}
