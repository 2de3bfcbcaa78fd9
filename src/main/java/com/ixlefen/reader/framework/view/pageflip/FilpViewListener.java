package com.ixlefen.reader.framework.view.pageflip;

/**
 * pageFlip 监听，落地业务方回调
 */
public interface FilpViewListener {

    /**
     * 是否缓存了某一页的bitmap
     *
     * @param bufferId
     */
    boolean isPageCached(long bufferId);

    /**
     * 获取是否有下一节
     */
    boolean hasNextPage();

    /**
     * 获取是否有上一节
     */
    boolean hasPrevPage();

    /**
     * 某一页是否可用
     *
     * @param bufferId
     */
    boolean isPageAvailable(long bufferId);

    /**
     * Reports whether flipping is allowed at all, apart from whether a next or previous page
     * exists.
     */
    boolean isFlipEnabled();

    /**
     * 页面改变回调
     *
     * @param bufferId
     */
    void onPageChanged(long bufferId);

}
