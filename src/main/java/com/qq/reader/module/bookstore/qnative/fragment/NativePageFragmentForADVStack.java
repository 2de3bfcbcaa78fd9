/*
 * Shows an ADV stack list with a filter button that opens a popup of sort choices. Confirming in
 * the popup stores the chosen model in the held page's arguments under "searchParams" and
 * refreshes the list from the top. Each next-page request takes the current sort model from the
 * page, so later pages keep the same filter. mSelectModel and isClickOkButton are shared between
 * the button, the popup's OK callback and its dismiss listener. After new data and after each
 * dismiss, the button text is rebuilt from the page's sort model.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.model.BookAdvSortSelectModel;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageOfADVStack;
import com.qq.reader.module.bookstore.qnative.view.BookAdvSortSelectPopWindow;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.io.Serializable;

public class NativePageFragmentForADVStack extends NativePageFragmentforOther implements
        BookAdvSortSelectPopWindow.OnOkButtonClickListener {
    private BookAdvSortSelectPopWindow mPopupWindow = null;
    private View mTopSelectorLayout = null;
    private TextView topSelectorFiltrate;
    private TextView topSelectorTitle;
    /**
     * Set by the OK callback just before dismissing, then read and cleared by the dismiss
     * listener, so that listener can tell a confirm from a cancel.
     */
    private boolean isClickOkButton = false;
    /**
     * Selection shown in the popup; it may hold choices that were not yet applied, until it is
     * reloaded from the page.
     */
    private BookAdvSortSelectModel mSelectModel = null;

    @Override
    protected Boolean configCanPullLoadMore() {
        return true;
    }

    @Override
    protected void init(View view) {
        super.init(view);
        mTopSelectorLayout = view.findViewById(R.id.top_selector);
        // The default is true, so the selector stays visible unless the entry bundle sets this key
        // to false.
        if (!enterBundle.getBoolean("SPECIAL_SHOW_CONDITION", true)) {
            mTopSelectorLayout.setVisibility(View.GONE);
        }
        topSelectorFiltrate = (TextView) view
                .findViewById(R.id.top_selector_filtrate);
        topSelectorTitle = (TextView) view
                .findViewById(R.id.top_selector_title);

        setFiltrateButtonText("筛选", com.xx.pay.R.color.common_color_gray400,
                R.drawable.ic_book_list_filtrate_un);
        mPopupWindow = new BookAdvSortSelectPopWindow(getActivity());
        mPopupWindow.setOkButtonClickListener(this);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                // A dismiss without OK asks the page for its sort model again, so edits made in
                // the popup are dropped.
                if (!isClickOkButton) {
                    if (mHoldPage instanceof NativeServerPageOfADVStack) {
                        mSelectModel = ((NativeServerPageOfADVStack) mHoldPage).refreshSortSelectModel();
                    }
                }
                isClickOkButton = false;
                // resetFiltrateButton then reloads mSelectModel from the page's current sort model
                // and updates the button.
                resetFiltrateButton();
            }
        });
        topSelectorFiltrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The button toggles the popup: a second tap while it is open just closes it.
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    if (mSelectModel == null) {
                        // This cast assumes the held page is an ADV stack page, since it is not
                        // checked here.
                        mSelectModel = ((NativeServerPageOfADVStack) mHoldPage).getSortSelectModel();
                    }
                    mPopupWindow.updateData(mSelectModel);
                    mPopupWindow.showAsDropDown(mTopSelectorLayout,
                            0, 0);
                    StatManager.reportClickWithoutColumn("pn_thirdpage_aid", "", "筛选", "","",null);
                }
                EventTrackAgent.onClick(clickedView);
            }
        });
    }

    private void setFiltrateButtonText(String text, int color, int icon) {
        topSelectorFiltrate.setText(text);
        topSelectorFiltrate.setTextColor(getResources().getColor(color));
        Drawable drawable = getResources().getDrawable(icon);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to 16dp square
        // first.
        drawable.setBounds(0, 0, YWCommonUtil.dpToPx(16.0F), YWCommonUtil.dpToPx(16.0F));
        topSelectorFiltrate.setCompoundDrawables(drawable, null, null, null);
        topSelectorFiltrate.setCompoundDrawablePadding(4);
    }

    public void addSerializableToBundle(String key,
            Serializable value) {
        // Writes into the held page's arguments, which must not be null.
        mHoldPage.getArguments().putSerializable(key, value);
    }

    public void onClick(View view,
            BookAdvSortSelectModel selectModel) {
        // Set before the dismiss so the dismiss listener keeps this selection instead of reloading
        // it.
        isClickOkButton = true;
        mSelectModel = selectModel;
        if (mHoldPage instanceof NativeServerPageOfADVStack) {
            if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
                mPopupWindow.dismiss();
            }
            // The new model replaces the search params the page will use on reload.
            addSerializableToBundle("searchParams", selectModel);
            refreshWithoutPulldown(true);
        }
    }

    /**
     * After the parent's refresh, this returns early when there is no pull view or one is already
     * refreshing. Otherwise it scrolls to the top, and with showRefreshing true it shows the
     * spinner and delays reRefresh by 500 ms; with false it posts reRefresh at once.
     */
    public void refreshWithoutPulldown(final boolean showRefreshing) {
        super.refreshWithoutPulldown(showRefreshing);
        long l = 0L;
        if ((mPullDownView == null) || (mPullDownView.isRefreshing())) {
            return;
        }
        if ((mXListView != null) && (mXListView.getFirstVisiblePosition() > 0)
                && (mXListView.getChildCount() > 0)) {
            mXListView.setSelection(0);
        }
        if (showRefreshing) {
            mPullDownView.setRefreshing(true);
        }
        if (showRefreshing) {
            l = 500L;
        }
        // No reload is posted once the fragment is detached.
        if (!isDetached()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reRefresh();
                }
            }, l);
        }
    }

    public void loadNextPage() {
        // Only an idle status of 0 starts a load; it becomes 1 below until the load result is
        // handled.
        if (mCurPageStatus != 0) {
            return;
        }
        // When the page reports no newer version, the footer is stopped and no request is made.
        if (!mHoldPage.isNewerVersion()) {
            if (mXListView != null) {
                mXListView.stopLoadMore();
            }
            return;
        }
        if (mNextBundle == null) {
            // Copied from the entry bundle once and reused, so keys written here carry over
            // between page loads.
            mNextBundle = new Bundle(enterBundle);
        }
        long l = mHoldPage.getVersion();
        // A version of 0 sends the request without the page index and next-page signal.
        if (l != 0L) {
            mNextBundle.putLong("KEY_PAGEINDEX", l);
            mNextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
        }
        // Always refreshed from the page's current model, so a filter applied since the last load
        // is used.
        mNextBundle.putSerializable("searchParams",
                ((NativeServerPageOfADVStack) mHoldPage)
                        .getSortSelectModel());
        mNextPage = PageManager.getInstance().createPage(mNextBundle, this);
        mCurPageStatus = 1;
        mNextPage.setPageLimit(1001);
        PageDataLoader.getInstance().loadPage(getApplicationContext(),
                mNextPage, mHandler, false);
    }

    public void notifyData() {
        super.notifyData();
        topSelectorTitle
                .setText(((NativeServerPageOfADVStack) mHoldPage)
                        .getHeaderTitle());
        resetFiltrateButton();
    }

    /**
     * Counts the selected sorts: a selected keyword containing 全部 adds 100 and puts its first two
     * characters on the button, and any other selected keyword adds 1. Only a count of 0 restores
     * the default 筛选 style; for example, two plain selections give 2 and leave the text as it was.
     * A keyword containing 全部 has at least two characters, so the substring cannot go out of
     * range.
     */
    public void resetFiltrateButton() {

        mSelectModel = ((NativeServerPageOfADVStack) mHoldPage)
                .getSortSelectModel();
        if (mSelectModel == null) {
            return;
        }
        int j = 0;
        for (int i = 0; i < mSelectModel.getSize(); i ++) {
            BookAdvSortSelectModel.Sort sort = mSelectModel.get(i);
            if (sort.selected) {
                if (sort.keyword.contains("全部")) {
                    j += 100;
                    topSelectorFiltrate
                            .setText(sort.keyword.substring(0, 2));
                } else {
                    ++j;
                }
            }
        }
        if (j == 0) {
            setFiltrateButtonText("筛选", com.xx.pay.R.color.common_color_gray400,
                    R.drawable.ic_book_list_filtrate_un);
        }
    }

    public int getLayoutResourceId() {
        return R.layout.bookadv_stack_layout;
    }
}
