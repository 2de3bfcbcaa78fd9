package com.ixlefen.reader.framework.controller.para;

import android.graphics.Canvas;

import com.ixlefen.reader.framework.entity.ParaEndSignature;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.List;

/**
 * Paragraph-end signatures, keyed by book id, chapter id and paragraph index. Operator is the main
 * entry point. It extends SignatureUpdater, which declares nothing. SignatureRefresh is told when
 * a chapter's signatures change so pages can be redrawn.
 */
public interface IParaEndSignature {

    /**
     * 主操作类
     */
    interface Operator extends IParaEndSignature.SignatureUpdater{

        /**
         * 通过key获取段尾签名
         * @param key 书籍id
         * @param chapterId 章节id
         * @param paraIndex 段落index
         */
        ParaEndSignature getSignature(String key, long chapterId, int paraIndex);
        /**
         * 加载章节，获取某个章节的所有段落尾部签名
         */
        void loadChapter(String bookId, long chapterId);

        /**
         * 绘制签名
         */
        void drawSignatures(Canvas canvas, ReadPageInfo pageInfo);

        /**
         * 移除某个章节的签名信息
         */
        void removeChapter(String key, long chapterId);
        /**
         * 绑定段尾标识到页面
         * @param pages 绘制页面
         * @param currPageInfo 当前渲染页面信息
         * @param hasUpdate 是否有更新
         */
        List<ParaEndSignature> bindSignatures(List<ReadPageInfo<?>> pages, ReadPageInfo currPageInfo, boolean hasUpdate);
    }

    /**
     * 段尾签名更新器
     */
    interface SignatureUpdater {

    }

    /**
     * 段尾签名刷新接口
     */
    interface SignatureRefresh {
        /**
         * 刷新段尾
         * @param bookId 书籍id
         * @param chapterId 章节id
         * @param asyncNotify 是否通知刷新
         */
        void refresh(String bookId, long chapterId, boolean asyncNotify);
    }
}
