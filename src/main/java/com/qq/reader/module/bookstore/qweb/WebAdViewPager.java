package com.qq.reader.module.bookstore.qweb;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.reader.widget.RankBoardViewPage;

/**
 * The pager of the book store's tab pages: a RankBoardViewPage whose pages turn at an even pace
 * once initViewPager has set it up.
 */
public class WebAdViewPager extends RankBoardViewPage {

    public WebAdViewPager(Context context) {
        super(context);
    }

    public WebAdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While the month area tab shows, its pages take horizontal moves (their banners): the pager
     * holds back its own swipe until disableWebAdMode.
     */
    public void enableWebAdMode() {
        setCanHorizontalScroll(false);
    }

    public void disableWebAdMode() {
        setCanHorizontalScroll(true);
    }

    /** Gives the pager its fixed-speed scroller. */
    public void initViewPager() {
        setFixedSpeedScroller();
    }
}
