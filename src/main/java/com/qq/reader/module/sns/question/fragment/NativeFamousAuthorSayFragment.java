/*
 * Shows a swipe-refresh card list that asks for a second page on its own as soon as the first page
 * arrives. handleMessageImp triggers that load at most once, guarded by a flag that
 * initNextPageBundle can also set. onLoadMore goes ahead only when the held page has more than one
 * card. Scrolling recolors the host activity's tab bar, and resume and pause start and stop a
 * banner card's auto scroll.
 */
package com.qq.reader.module.sns.question.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonSwipeRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.activity.FamousAuthorActivity;
import com.qq.reader.module.sns.question.card.FamousAuthorBannerCard;
import com.qq.reader.module.sns.question.page.NativeFamousAuthorSayPage;
import com.xx.pay.R;

import java.util.List;

public class NativeFamousAuthorSayFragment extends NativeCommonSwipeRefreshListFragment {
    /**
     * Once true, handleMessageImp no longer starts the automatic load; it is set either here in
     * initNextPageBundle or when the first page message is handled.
     */
    boolean hasLoadFirstPage;

    @Override
    public int getLayoutResId() {
        return com.xx.reader.R.layout.famousauthorsaylist_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initListViews(View rootView) {
        super.initListViews(rootView);
    }

    @Override
    protected boolean interceptHandleNewData() {
        return false;
    }

    @Override
    protected void initNextPageBundle(Bundle bundle) {
        super.initNextPageBundle(bundle);
        // Marking the flag after the base setup means the automatic follow-up load in
        // handleMessageImp is skipped once a next-page bundle has been prepared.
        this.hasLoadFirstPage = true;
    }


    @Override
    protected void onLoadMore() {
        NativeBasePage mHoldPage = this.mHoldPage;
        // A missing page, a null card list, or a list of zero or one card skips the load; two or
        // more cards pass to the base implementation.
        if (mHoldPage != null && mHoldPage.getCards() != null && this.mHoldPage.getCards().size() > 1) {
            super.onLoadMore();
        }
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The tab layout is looked up on every scroll callback but used only when the host
                // is a FamousAuthorActivity.
                View mTabLayout = NativeFamousAuthorSayFragment.this.getActivity().findViewById(R.id.common_tab_tabs_layout);
                if (NativeFamousAuthorSayFragment.this.getActivity() instanceof FamousAuthorActivity) {
                    // Any first visible item above 0 gives the tab bar one background; scrolling
                    // back so item 0 is first restores the other.
                    if (firstVisibleItem != 0) {
                        mTabLayout.setBackground(NativeFamousAuthorSayFragment.this.getResources().getDrawable(R.drawable.skin_gray0));
                    } else {
                        mTabLayout.setBackground(NativeFamousAuthorSayFragment.this.getResources().getDrawable(R.drawable.skin_gray100));
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mHoldPage != null) {
            List<BaseCard> cardList = this.mHoldPage.getCards();
            // Only the first card is checked; auto scroll restarts here on every resume and is
            // stopped again in onPause.
            if (cardList.size() > 0) {
                BaseCard card = cardList.get(0);
                if (card instanceof FamousAuthorBannerCard) {
                    ((FamousAuthorBannerCard) card).startAutoScroll();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume so the banner's auto scroll does not keep running while the fragment is
        // paused.
        if (this.mHoldPage != null) {
            List<BaseCard> cardList = this.mHoldPage.getCards();
            if (cardList.size() > 0) {
                BaseCard card = cardList.get(0);
                if (card instanceof FamousAuthorBannerCard) {
                    ((FamousAuthorBannerCard) card).stopAutoScroll();
                }
            }
        }
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        // The base result is returned unchanged; the check below only adds a follow-up load.
        boolean result = super.handleMessageImp(msg);
        // A message with what 500000 or 500001 whose object is a NativeFamousAuthorSayPage
        // reporting itself as the first page triggers one onLoadMore. The flag stops later
        // messages from repeating it.
        if (!this.hasLoadFirstPage && ((msg.what == 500001 || msg.what == 500000) && (msg.obj instanceof NativeFamousAuthorSayPage) && ((NativeFamousAuthorSayPage) msg.obj).isFirstPage())) {
            this.hasLoadFirstPage = true;
            onLoadMore();
        }
        return result;
    }
}
