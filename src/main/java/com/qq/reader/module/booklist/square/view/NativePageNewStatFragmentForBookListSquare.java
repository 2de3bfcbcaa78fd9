/*
 * Adds exposure statistics to the book-list-square fragment. The held page's stat flag follows
 * fragment resume and pause, and when the page becomes visible it reports which list rows are on
 * screen. The activity-wide isFistStatLoad flag makes the first exposure also mark the page
 * visible. The flag is then cleared, so later exposures only report the page stat.
 */
package com.qq.reader.module.booklist.square.view;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeStatServerPage;

public class NativePageNewStatFragmentForBookListSquare
        extends NativePageFragmentforOther {
    /**
     * Returns false when there is no activity or the activity is of another type.
     */
    private boolean isFirstLoad() {
        return (getActivity() != null) && ((getActivity() instanceof NativeBookListSquareActivity)) ? ((NativeBookListSquareActivity) getActivity()).isFistStatLoad : false;
    }

    private void setPageVisible(boolean visible) {
        if (this.mHoldPage == null) {
            return;
        }
        if (this.mHoldPage instanceof NativeStatServerPage) {
            NativeStatServerPage statPage = (NativeStatServerPage) this.mHoldPage;
            if (statPage == null) {
                return;
            }
            statPage.setStatFlag(visible);
            if (visible && (this.mXListView != null)) {
                int headerCount = this.mXListView.getHeaderViewsCount();
                // Positions are shifted by the header count so they index page data. For example,
                // first 1 and last 6 with 2 headers reports 0 to 4, with the first clamped at 0.
                statPage.onStatEvent(Math.max(this.mXListView.getFirstVisiblePosition() - headerCount, 0), this.mXListView.getLastVisiblePosition() - headerCount);
            }
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        setPageVisible(false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        setPageVisible(true);
    }

    public void setPageExposureFromFragment(boolean exposed) {
        if ((this.mHoldPage != null) && exposed) {
            this.mHoldPage.reportStat();
            if (isFirstLoad()) {
                setPageVisible(true);
                if (getActivity() == null) {
                    return;
                }
                if ((getActivity() instanceof NativeBookListSquareActivity)) {
                    ((NativeBookListSquareActivity) getActivity()).isFistStatLoad = false;
                }
            }
        }
    }
}
