/*
 * Keeps the banner's indicator dots in step with the pager and triggers exposure reporting. On
 * each page selection every dot is unselected and set to 4dp wide, the dot for the page is
 * selected and widened to 10dp, its index is stored in FeedBannerCard.currentIndex, and the
 * owner's reportCurrentBanner runs.
 */
package com.qq.reader.module.feed.card;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ixlefen.baseutil.YWCommonUtil;

class FeedBannerCardPageChangeListener implements ViewPager.OnPageChangeListener {
    LinearLayout indicatorLayout;
    FeedBannerCard owner;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View indicator = indicatorLayout.getChildAt(i);
            indicator.setSelected(false);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            lp.width = YWCommonUtil.dpToPx(4.0F);
            indicator.setLayoutParams(lp);
        }
        // The pager position can exceed the dot count, so it is wrapped: position 7 with 3 dots
        // selects dot 1.
        FeedBannerCard.currentIndex =  position % indicatorLayout.getChildCount();
        View indicator = indicatorLayout.getChildAt(FeedBannerCard.currentIndex);
        // The null check covers a missing child at the computed index, in which case only the
        // reset widths remain.
        if (indicator != null) {
            indicator.setSelected(true);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            lp.width = YWCommonUtil.dpToPx(10.0F);
            indicator.setLayoutParams(lp);
        }
        owner.reportCurrentBanner();
    }
}
