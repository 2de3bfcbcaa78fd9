/*
 * A single members' area tab list that forwards its scroll events to whatever title wrapper
 * FeedTabMonthSubFragment has assigned it. It hides or shows the vip_area_bg background depending
 * on scroll direction. Once, after the first non-empty data load, it jumps to the first card whose
 * type matches the "scrollTo" argument. The parent link works only when getParentFragment is a
 * FeedTabMonthSubFragment; otherwise no parent instance is reported and tab switches requested
 * from inside are ignored.
 */
package com.qq.reader.module.feed.subtab.monthly.secondpage;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.feed.subtab.monthly.FeedTabMonthFragment;
import com.qq.reader.module.feed.subtab.monthly.MonthItemFragment;
import com.qq.reader.widget.titler.TitleChangeWrapper;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWDeviceUtil;

import java.util.List;

public class MonthItemSubFragment extends MonthItemFragment {

    /**
     * 需要滑动到的免费卡片类型
     */
    public static String SCROLL_VIP_FREE = "free";
    /**
     * 需要滑动到的折扣卡片类型
     */
    public static String SCROLL_VIP_DISCOUNT = "discount";

    private String scrollPos ;
    /**
     * Set in initViewsDataEvent and cleared after the first scroll, so later refreshes do not jump
     * again.
     */
    private boolean needScroll = false ;

    private TitleChangeWrapper mTitleChangeWrapper;

    @Override
    protected FeedTabMonthFragment getInstanceFromParentType() {
        if (getParentFragment() instanceof FeedTabMonthSubFragment) {
            return (FeedTabMonthSubFragment) getParentFragment();
        }
        return null;
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        // The wrapper may be null for unselected tabs, so only the selected tab updates the title.
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mTitleChangeWrapper != null) {
                    mTitleChangeWrapper.getScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                mPullDownView.setListScrollDist(getListScrollDist());
                // Rows in the same first position are compared by pixel offset against
                // mScrollThreshold; otherwise the first visible index is compared. For example,
                // offsets 100 then 40 with threshold 20 give a delta of 60, and the falling value
                // hides the background. The background reappears only when the first row is back
                // at the top and isExist is 0.
                if (totalItemCount != 0) {
                    if (isSameRow(firstVisibleItem)) {
                        int newScrollY = getTopItemScrollY();
                        boolean isSignificantDelta = Math.abs(mLastScrollY - newScrollY) > mScrollThreshold;
                        if (isSignificantDelta) {
                            if (mLastScrollY > newScrollY) {
                                if (isExist == 0) {
                                    mRootView.findViewById(R.id.vip_area_bg).setVisibility(View.GONE);
                                }
                            } else {
                                if (isExist == 0 && firstVisibleItem == 0) {
                                    mRootView.findViewById(R.id.vip_area_bg).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // mLastScrollY is updated even when the delta is below the threshold, so
                        // the threshold applies to each callback's change, not to a running total.
                        mLastScrollY = newScrollY;
                    } else {
                        if (firstVisibleItem > mPreviousFirstVisibleItem) {
                            if (isExist == 0) {
                                mRootView.findViewById(R.id.vip_area_bg).setVisibility(View.GONE);
                            }
                        } else {
                            if (isExist == 0 && firstVisibleItem == 0) {
                                mRootView.findViewById(R.id.vip_area_bg).setVisibility(View.VISIBLE);
                            }
                        }
                        mLastScrollY = getTopItemScrollY();
                        mPreviousFirstVisibleItem = firstVisibleItem;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The scroll state is kept in the inherited field before it is forwarded.
                state = scrollState;
                if (mTitleChangeWrapper != null) {
                    mTitleChangeWrapper.getScrollListener().onScrollStateChanged(view, scrollState);
                }
            }
        };
    }

    public void setOnTitlerChagerListener(TitleChangeWrapper titlerChanger) {
        mTitleChangeWrapper = titlerChanger;
    }


    @Override
    protected void doFuctionSwithTab(int idx) {
        // The parent clamps idx, so an out-of-range index selects the stored month tab or the
        // first tab.
        if (getParentFragment() instanceof FeedTabMonthSubFragment) {
            ((FeedTabMonthSubFragment) getParentFragment()).setCurrentTabIndex(idx, false);
        }
    }


    @Override
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    @Override
    public int getTopOffset() {
        // A zero offset is computed lazily: 48dp, plus the status bar height on API 19 and above,
        // then cached. Passing 0 to setTopOffset forces a recompute on the next call.
        if (topOffset == 0) {
            if (Build.VERSION.SDK_INT >= 19) {
                topOffset = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(com.xx.pay.R.dimen.common_dp_48) + YWDeviceUtil.getStatusBarHeight();
            } else {
                topOffset = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(com.xx.pay.R.dimen.common_dp_48);
            }
        }
        return topOffset;
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        Bundle bundle = mHoldPage.getArguments();
        //需要滑动到指定位置
        if (bundle != null) {
            scrollPos = bundle.getString("scrollTo");
        }
        // A missing bundle or an empty or null scrollTo means no scroll.
        needScroll = !TextUtils.isEmpty(scrollPos);
    }

    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
        // If the first update yields an empty page, needScroll stays true and the next update
        // tries again.
        if (needScroll && mHoldPage != null && !mHoldPage.isEmpty()) {
            scrollToTargetPos(scrollPos);
            needScroll = false;
        }
    }

    private void scrollToTargetPos(String scrollPos) {
        // Values other than the two constants do nothing, although needScroll is still cleared by
        // the caller.
        if (SCROLL_VIP_FREE.equals(scrollPos) || SCROLL_VIP_DISCOUNT.equals(scrollPos)) {
            List<BaseCard> cards = mHoldPage.getCards();
            if (cards != null) {
                // If no card type matches, target stays 0 and the list goes to the top. For card
                // types [a, free, b] with "free", position 1 is placed 70dp below the list top.
                int target = 0;
                for (int i = 0; i < cards.size(); i++) {
                    BaseCard card = cards.get(i);
                    if (scrollPos.equals(card.getType())) {
                        target = i;
                        break;
                    }
                }
                int topOffsetNew = YWCommonUtil.dpToPx(70f);
                mXListView.setSelectionFromTop(target, topOffsetNew);
            }
        }
    }

}
