package com.qq.reader.view.videoplayer.listener;

import android.view.View;

public interface OnPagerListener {

    /**
     * scrollToTop is true when the last recorded scroll delta was zero or positive, and false when
     * it was negative.
     */
    void onPageDetached(View itemView, boolean scrollToTop, int position);

    void onPageAttached(View itemView);

    void onPageSelected(View itemView, int position);

    /**
     * 滑动到第1个页面的回调
     */
    void onFirstPageReached();

    /**
     * 滑动到接近末尾页面的回调
     */
    void onLastPageReached();

    /**
     * 有2个页面的回调
     *
     * @param position position
     */
    void onTwoPagesSelected(View itemView, int position);

    /**
     * 有1个页面的回调
     *
     * @param itemView itemView
     * @param position position
     * @param isBottom isBottom
     */
    void onSinglePageSelected(View itemView, int position, boolean isBottom);
}
