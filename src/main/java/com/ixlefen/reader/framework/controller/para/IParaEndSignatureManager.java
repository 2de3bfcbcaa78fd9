/*
 * Contract the signature controller relies on: requestSignatures fetches one chapter's
 * paragraph-end signatures and reports back through Callback, attachSignatures binds the
 * signatures matched for a page onto its page info, and drawSignatures paints a given list on a
 * canvas.
 */
package com.ixlefen.reader.framework.controller.para;

import android.graphics.Canvas;

import com.ixlefen.reader.framework.entity.ParaEndSignature;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.List;

public interface IParaEndSignatureManager {

    /**
     * 根据章节id获取段落尾部签名信息
     */
    void requestSignatures(String bookId, long chapterId, Callback callback);

    /**
     * 根据本章的签名，将其绑定到对应的pageInfo上
     */
    void attachSignatures(List<ReadPageInfo<?>> pages, ReadPageInfo currentPageInfo, List<ParaEndSignature> signatures);

    /**
     * 绘制签名
     */
    void drawSignatures(Canvas canvas, List<ParaEndSignature> signatures);


    /**
     * Receives the outcome of requestSignatures, echoing the book and chapter ids it was made for.
     */
    interface Callback{
        /**
         * 请求结果失败回调
         */
        void onRequestFailed(String bookId, long chapterId, String msg, int code);


        /**
         * 成功
         *
         * @param bookId     书籍id
         */
        void onRequestSuccess(String bookId, long chapterId, List<ParaEndSignature> signatures);
    }
}
