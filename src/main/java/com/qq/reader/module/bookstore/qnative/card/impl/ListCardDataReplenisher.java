package com.qq.reader.module.bookstore.qnative.card.impl;

/**
 * 为了让一些卡片在没有数据或有一些额外数据时，卡片能够合理的处理情况
 */
public interface ListCardDataReplenisher {
    /**
     * 请求无数据
     */
    public void onNoData() ;
    /**
     * 追加数据
     */
    public void appendData(Object data) ;
}
