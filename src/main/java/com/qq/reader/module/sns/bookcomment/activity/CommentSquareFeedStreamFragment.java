/*
 * A community feed fragment that shows a comment-square server page in a list with pull-down
 * refresh and pull-up loading. loadNextPage builds a next-page request from the held page's cursor
 * and position, sets mCurPageStatus to 1 and hands the page to PageDataLoader with mHandler.
 * Results are handled when mHandler delivers message 500000 or 500001: handleMessageImp copies
 * them into mNextPage or mHoldPage. notifyData then either merges the pending next page into
 * mHoldPage while keeping the scroll position, or draws the first page through notifyFirstPage.
 * mCurPageStatus goes back to 0 after every merge, and loadNextPage only starts while it is 0, so
 * one load-more request runs at a time.
 */
package com.qq.reader.module.sns.bookcomment.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.sns.bookcomment.page.NativeServerPageOfCommentSquare;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

import java.util.List;

/**
 * 社区
 *
 */
public class CommentSquareFeedStreamFragment extends NativePageFragmentforOther {

    private String TAG = "CommentSquareFeedStreamFragment";

    /**
     * Handles page results for codes 500000 and 500001 and leaves every other code to the base.
     * For these two codes it returns true even when the page is dropped or an exception is caught
     * and only logged.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            case 500000:
            case 500001:
                mPullDownView.setRefreshing(false);
                try {
                    if (msg.obj != null) {
                        if(msg.obj instanceof NativeServerPageOfCommentSquare){
                            NativeServerPageOfCommentSquare page = (NativeServerPageOfCommentSquare) msg.obj;
                            // A URL containing "nextpage" marks a load-more result; it is the same
                            // word loadNextPage puts under URL_BUILD_PERE_SIGNAL.
                            if (page.getUrl().contains("nextpage")) {
                                // A late load-more result is dropped when no next page is pending
                                // or the state is not 1, e.g. after notifyData has already reset
                                // mCurPageStatus to 0.
                                if (mNextPage == null
                                        || mCurPageStatus != 1)
                                    return true;
                                mNextPage.copyFrom(page);
                            } else {
                                // Any other square-page result replaces the held page's data, and
                                // its rank info may change, so the listener is told.
                                mHoldPage.copyFrom(page);
                                if (mPageRankInfoListener != null) {
                                    mPageRankInfoListener.onRankInfoChanged(this, mHoldPage.getRankInfo());
                                }
                                // For 500001 the first page is drawn directly and notifyData is
                                // skipped; 500000 goes on to notifyData below.
                                if (msg.what == 500001) {
                                    hideLoadingPage();
                                    notifyFirstPage();
                                    return true;
                                }

                            }
                        }else if (msg.obj instanceof NativeBasePage) {
                            NativeBasePage nextPage = (NativeBasePage) msg.obj;
                            mHoldPage.copyFrom(nextPage);
                        }

                        hideLoadingPage();
                        notifyData();

                    } else
                        Logger.d(TAG, "msg.obj == null");
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                }
                return true;
            default:
                return super.handleMessageImp(msg);
        }
    }

    /**
     * Keeps the base list setup and also enables pull-up loading on mXListView.
     */
    @Override
    public void initCardListView(View root, boolean inflateNow) {
        super.initCardListView(root, inflateNow);
        mXListView.setPullLoadEnable(true);
    }

    /**
     * Starts one load-more request, only when the held page is a comment-square page and only
     * while idle (mCurPageStatus 0); a call while a load is pending does nothing.
     */
    @Override
    public void loadNextPage() {
        if (!(mHoldPage instanceof NativeServerPageOfCommentSquare))
            return;
        if (mCurPageStatus == 0) {
            if (mHoldPage.hasNextPage()) {
                // 加载下一页
                if (mNextBundle == null) {
                    // The bundle is copied from enterBundle once and then reused, so later
                    // requests only overwrite the cursor, position and marker keys.
                    mNextBundle = new Bundle(enterBundle);
                }
                mNextBundle.putLong("KEY_PAGE_CURSOR", ((NativeServerPageOfCommentSquare) mHoldPage).getCursor());
                mNextBundle.putString("KEY_PAGE_POSTION", ((NativeServerPageOfCommentSquare) mHoldPage).getPagePosition());
                mNextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
                mNextPage = PageManager.getInstance().createPage(mNextBundle, this);
                // The state is set to 1 before the load starts, so the next result is treated as a
                // load-more.
                mCurPageStatus = 1;
                mNextPage.setRefreshMode(1001);
                PageDataLoader.getInstance().loadPage(
                        getApplicationContext(), mNextPage, mHandler, false);
            } else {
                // With no further page the footer shows that everything is loaded.
                if (mXListView != null)
                    mXListView.showLoadAll();
            }
        }
    }

    @Override
    public void notifyData() {
        // Skips all UI work once the fragment is detached.
        if (isDetached())
            return;
        // A pending load-more (mNextPage set and state 1) is merged into the list; otherwise the
        // first page is drawn.
        if (mNextPage != null && mCurPageStatus == 1) {
            // An empty next page only switches the footer to all-loaded; the state is still reset
            // below.
            if (mNextPage.getCards().size() <= 0) {
                mXListView.showLoadAll();
            } else {
                // If addMore rejects the page, the state is reset first so that loadNextPage's
                // idle check passes and another page is requested at once, without updating the
                // list.
                if (!mHoldPage.addMore(mNextPage)) {
                    mNextPage = null;
                    mCurPageStatus = 0;
                    loadNextPage();
                    return;
                }
                mXListView.stopLoadMore();
                if (mAdapter == null) {
                }
                else
                {
                    try
                    {
                        // Saves the scroll position before the adapter changes: count is the index
                        // of the old last item, and top is the offset of the second-to-last
                        // visible child. With 20 items, count is 19; after a merge to 35 items the
                        // list is reselected at 19 with that offset.
                        int count = mAdapter.getCount() - 1;

                        int topPosition = mXListView.getChildCount() - 2;
                        int top = 0;
                        View topView ;
                        if (topPosition >= 0 && topPosition < mXListView.getChildCount()
                                && ((topView = mXListView.getChildAt(topPosition)) != null ))
                        {
                            top = topView.getTop();
                        }

                        mAdapter.setPage(mHoldPage);
                        // Setting a new adapter resets the scroll, so the saved position is
                        // restored afterwards, but only while count is still a valid index.
                        if (mAdapter.refreshCards() || mXListView.getAdapter() == null) {
                            mXListView.setAdapter(mAdapter);

                            if (count < 0 || count >= mAdapter.getCount())
                            {

                            } else {
                                mXListView.setSelectionFromTop(count, top);
                            }
                        } else {
                            // Otherwise the existing views are only refreshed in place.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    catch(Exception e)
                    {
                        Logger.e("CommentSquareFeedStreamFragment",e.getMessage());
                    }
                }

                // After a merge the footer switches to all-loaded when the held page has no
                // further page.
                if (!mHoldPage.hasNextPage()) {
                    mXListView.showLoadAll();
                }
            }
            // Returns to the idle state after every merge so the next pull-up can load again.
            mNextPage = null;
            mCurPageStatus = 0;
        } else {
            if (mHoldPage != null)
                notifyFirstPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //上报社区页活跃
        RDM.stat("event_Z172",null,ReaderApplication.getApplicationImp());
    }

    /**
     * Draws mHoldPage as the first page, switching between the empty view and the card list.
     */
    private void notifyFirstPage() {
        List<BaseCard> list = mHoldPage.getCards();
        if (mHoldPage != null)
            configEmptyView();
        // A null or empty card list shows the empty view. Pull-down refresh stays enabled so the
        // user can retry.
        if (list == null || list.size() <= 0) {
            if (mPullDownView != null)
                mPullDownView.setEnabled(true);
            if (emptyView != null)
                emptyView.setVisibility(View.VISIBLE);
            if (mXListView != null)
                mXListView.setVisibility(View.GONE);
        } else {
            // The cards (a list card among them) are shown through the base's card list.
            initConfigBookCardUI(mRootView, list);
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
            if (mXListView != null)
                mXListView.setVisibility(View.VISIBLE);
        }
    }
}
