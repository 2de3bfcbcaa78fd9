package com.qq.reader.pageframe.view;

import com.qq.reader.pageframe.adapter.base.loadmore.SimpleLoadMoreView;

/**
 * The load-more footer of the common page frames: spinner while loading, retry text on failure, end text.
 */
public class CommonLoadMoreView extends SimpleLoadMoreView {
}
