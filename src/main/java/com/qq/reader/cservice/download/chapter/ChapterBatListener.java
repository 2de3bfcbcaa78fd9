package com.qq.reader.cservice.download.chapter;

import com.qq.reader.cservice.buy.chapter.ChapterPayResult;

/**
 * 章节批量任务监听
 */
public interface ChapterBatListener {

    /**
     * 批任务开始
     */
    void onChapterDownloadBegin();

    /**
     * 需要检查网络
     */
    void onChapterDownloadCheckNet();

    /**
     * 需要付费
     */
    void onChapterPayConfirm(ChapterPayResult result);

    /**
     * 支付失败
     */
    void onChapterPayFailed(ChapterPayResult result);

    /**
     * 支付成功
     */
    void onChapterPaySuccess(ChapterPayResult result);

    /**
     * 下载错误
     */
    void onChapterDownloadFailed(int code, String msg);

}
