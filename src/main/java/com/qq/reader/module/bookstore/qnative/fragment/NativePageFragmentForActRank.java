/*
 * Shows a ranking list with its own empty view and a refresh that reuses loaded cards. refresh
 * either updates a common list card in place or rebinds the adapter to the held page.
 * refreshBundleWithFilter copies three filter keys into both the entry bundle and the next-page
 * bundle, so new and next-page loads use the same filter. refreshWithoutPulldown scrolls to the
 * top before handing off to the parent.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardCommon;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfoChagedListener;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.xx.pay.R;

import java.util.List;

public class NativePageFragmentForActRank extends NativePageFragmentforOther {

    protected void configEmptyView() {
        emptyView.setContentTitle("暂无书评区上榜").setIconResource(R.drawable.img_empty).getReloadView().setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) emptyView.getLayoutParams()).topMargin = 0;
        // Marks the empty view as configured so it can be told apart from the default setup.
        configEmpty = true;
    }

    public void refresh() {
        // Status 1 means a page load is running; refreshing now would touch cards that are being
        // replaced.
        if (this.mCurPageStatus == 1) {
            return;
        }
        try {
            if (this.mHoldPage != null) {
                // Cards are rebuilt first so that getCards returns the refreshed set.
                this.mHoldPage.refreshCards();
                List<BaseCard> cards = this.mHoldPage.getCards();
                if ((cards != null) && (cards.size() >= 0)) {
                    ListCardCommon listBookCard = getListBookCard(cards);
                    // A common list card found among the cards is refreshed in place; the adapter
                    // path runs only when none is found.
                    if (listBookCard != null) {
                        listBookCard.refreshData();
                    } else {
                        if (this.mAdapter != null) {
                            this.mAdapter.setPage(this.mHoldPage);
                            // An adapter that has items and is already attached is only notified;
                            // otherwise it is attached to the list again.
                            if ((!this.mAdapter.isEmpty()) && (this.mXListView.getAdapter() != null)) {
                                this.mAdapter.notifyDataSetChanged();
                            } else {
                                this.mXListView.setAdapter(this.mAdapter);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any error during refresh is logged and dropped, leaving the list as it was.
            Logger.d("NativePageFragmentForActRank", e.toString());
        }

    }

    public void onLoading() {
        super.onLoading();
        // The listener installed here does nothing when rank info changes.
        setPageRankInfoListener(new PageRankInfoChagedListener() {
            @Override
            public void onRankInfoChanged(BaseFragment f, PageRankInfo rankInfo) {

            }
        });
    }

    /**
     * Missing keys are still copied: getString gives null and getInt gives 0, so both bundles are
     * overwritten with those values. A bundle that is still null is skipped.
     */
    public void refreshBundleWithFilter(Bundle bundle) {
        if (this.enterBundle != null) {
            this.enterBundle.putString("KEY_JUMP_PAGENAME",
                    bundle.getString("KEY_JUMP_PAGENAME"));
            this.enterBundle.putString("URL_BUILD_PERE_RANK_FAVOR",
                    bundle.getString("URL_BUILD_PERE_RANK_FAVOR"));
            this.enterBundle.putInt("URL_BUILD_PERE_RANK_TYPE",
                    bundle.getInt("URL_BUILD_PERE_RANK_TYPE"));
        }
        if (this.mNextBundle != null) {
            this.mNextBundle.putString("KEY_JUMP_PAGENAME",
                    bundle.getString("KEY_JUMP_PAGENAME"));
            this.mNextBundle.putString("URL_BUILD_PERE_RANK_FAVOR",
                    bundle.getString("URL_BUILD_PERE_RANK_FAVOR"));
            this.mNextBundle.putInt("URL_BUILD_PERE_RANK_TYPE",
                    bundle.getInt("URL_BUILD_PERE_RANK_TYPE"));
        }
    }

    public void refreshWithoutPulldown(boolean showRefreshing) {
        // Scrolling to the top happens before the parent refresh, so reloaded content starts at
        // the first row.
        if ((this.mXListView != null)
                && (this.mXListView.getFirstVisiblePosition() > 0)
                && (this.mXListView.getChildCount() > 0)) {
            this.mXListView.setSelection(0);
        }
        super.refreshWithoutPulldown(showRefreshing);
    }
}
