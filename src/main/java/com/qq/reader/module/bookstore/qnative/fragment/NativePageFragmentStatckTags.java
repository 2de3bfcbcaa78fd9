/*
 * Shows a native bookstore list with no pagination and a header layout, and takes its page id from
 * the bundled category value when one is present. The list gets a footer built with pagination off
 * and a 28dp bottom padding, and its scroll position decides whether pull-to-refresh is enabled.
 * Tapping the visible tab again refreshes without the pull gesture and jumps to the first row.
 * After each refresh, an empty held page shows the no-more footer, and otherwise a footer in state
 * 5 is reset.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.module.bookstore.qnative.view.GeneralXListFooter;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class NativePageFragmentStatckTags extends NativeCommonSwipeRefreshListFragment {

    public boolean supportPagination() {
        return false;
    }

    protected GeneralXListFooter.XListFooterParams createFooterParams() {
        return new GeneralXListFooter.XListFooterParams(supportPagination());
    }

    @Override
    public String getDynamicPageId() {
        // The arguments entry is cast to a Bundle; when it is missing or its category string is
        // empty, the page id comes from the superclass.
        Bundle bundle = (Bundle) getHashArguments().get("key_data");
        if (bundle != null) {
            String pereCategory = bundle.getString("URL_BUILD_PERE_CATEGORY");
            if (!TextUtils.isEmpty(pereCategory)) {
                return pereCategory;
            }
        }
        return super.getDynamicPageId();
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.localbooklist_withheader_layout;
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
    }

    @Override
    protected void initListViews(View view) {
        super.initListViews(view);
        // The footer params come from supportPagination(), which returns false here, so the footer
        // is built without pagination.
        mXListView.setXListFooter(new GeneralXListFooter(mXListView.getContext(), createFooterParams()));
        int bottomGap = YWCommonUtil.dpToPx(28f);
        mXListView.setPadding(mXListView.getPaddingLeft(), mXListView.getPaddingTop(), mXListView.getPaddingRight(), bottomGap);
        // Turning off clipping lets rows scroll through the bottom padding instead of being cut
        // off above it.
        mXListView.setClipToPadding(false);
        this.mXListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem,
                                         int visibleItemCount,
                                         int totalItemCount) {
                        // Scroll events that arrive before the fragment has resumed are ignored,
                        // which leaves the pull-down state unchanged.
                        if (hasCallOnResumed()) {
                            View firstView = (view != null
                                    && view.getChildCount() > 0) ? view.getChildAt(0)
                                    : null;
                            int position = 0;
                            if (firstView != null) {
                                // Each earlier item counts as 100, plus the percentage of the
                                // first child scrolled off. For example, a 200px row with its top
                                // at -50 and firstVisibleItem 0 gives 25, which disables pull. The
                                // int cast turns offsets under 1% into 0.
                                position = (int) (Math.abs(firstView.getTop())
                                        * 100F / firstView.getHeight()
                                        + firstVisibleItem * 100);
                            }
                            // pull-to-refresh only while the list is scrolled to the very top
                            mPullDownView.setEnabled(position == 0);
                        }
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {

                    }
                });
    }


    @Override
    protected String getListViewCrashTag() {
        return null;
    }

    @Override
    protected boolean showFooter() {
        return false;
    }

    @Override
    protected void showBasicSuccessView() {
        super.showBasicSuccessView();
    }

    @Override
    protected void showBasicFailedView() {
        super.showBasicFailedView();
    }

    @Override
    public void showLoadingPage() {
        super.showLoadingPage();
    }

    @Override
    public void notifyData() {
        super.notifyData();
    }

    /**
     * 再次点击切换到当前tab时回调
     */
    @Override
    public void onSameTabClick() {
        // When the fragment is not visible, a repeated tab click does nothing.
        if (isVisible()) {
            refreshWithoutPulldown(false);
            if (mXListView != null) {
                mXListView.setSelection(0);
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // If no held page exists after the superclass refresh, the footer is left as it is.
        if (mHoldPage == null) {
            return;
        }
        if (mHoldPage.isEmpty()) {
            mXListView.showFooterNoMore();
        } else if (mXListView.getXListFooter().getState() == 5) {
            mXListView.resetFooter();
        }
    }


}
