/*
 * Shows a paged list of the user's collected items, book lists or topics chosen by the
 * KEY_ACTIONTAG entry of the entry bundle, and removes an entry in place when doFunction receives
 * a collection id. init sets the empty-state view for the tag type. loadNextPage builds the next
 * request from a copy of the entry bundle, using the held page's version as the page index, and
 * hands it to PageDataLoader with mHandler. tryObtainDataWithNet loads the held page and either
 * shows cached data at once or shows the loading screen.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.pay.R;

import java.util.List;

/**
 * 我的收藏列表
 */
public class NativePageFragmentForMyCollection extends NativePageFragmentforOther implements IEventListener {

    /**
     * Removes the first card whose id equals the bundle's key_data string and rebinds the adapter,
     * on the UI thread because the card list and adapter are touched there. A missing or empty id,
     * or no matching card, changes nothing.
     */
    @Override
    public void doFunction(final Bundle bundle) {
        if (getFromActivity() == null) {
            return;
        }
        // 取消收藏
        getFromActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String collectionId = bundle.getString("key_data");
                if (TextUtils.isEmpty(collectionId)) {
                    return;
                }

                List<BaseCard> datas = mHoldPage.getCards();
                // The loop breaks right after removing, so the index shift caused by remove never
                // skips a card and at most one card goes.
                for (int i = 0; i < datas.size(); i++) {
                    if (collectionId.equals(datas.get(i).getCardId())) {
                        datas.remove(i);
                        mAdapter.setPage(mHoldPage);
                        mAdapter.needResetAdapter();
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
    }

    /**
     * 可以上拉加载更多
     *
     * @return
     */
    @Override
    protected Boolean configCanPullLoadMore() {
        return Boolean.TRUE;
    }

    @Override
    protected void init(View view) {
        super.init(view);
        emptyView.setIconResource(R.drawable.img_empty);
        if (enterBundle != null) {
            final String tagType = enterBundle.getString("KEY_ACTIONTAG");
            if ("myCollection_bookList".equals(tagType)) {
                // Book-list collections get an empty view with a button that opens the book-list
                // square; a failed URL dispatch is only printed, and the click is tracked either
                // way.
                emptyView.setViewType(4).setButtonText("去书单广场逛逛").setContentTitle("暂无收藏的书单").setContentText(null);
                emptyView.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            URLCenter.excuteURL(getFromActivity(), "uniteqqreader://nativepage/booklist/booklistSquare?tabIndex=0");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EventTrackAgent.onClick(v);
                    }
                });
            } else if ("myCollection_subject".equals(tagType)) {
                emptyView.setViewType(1).setContentTitle("暂无收藏的专题").setContentText(null);
            }
        }
        mRootView.setBackground(getResources().getDrawable(R.drawable.skin_gray100));
    }

    @Override
    public void loadNextPage() {
        // Only starts a request when the status is 0; setting it to 1 below makes further calls do
        // nothing here while that load is pending.
        if (mCurPageStatus == 0) {
            if (mHoldPage.isNewerVersion()) {
                if (mNextBundle == null) {
                    // The next-page bundle is copied from the entry bundle once and reused for
                    // later pages.
                    mNextBundle = new Bundle(enterBundle);
                }
                long ver = mHoldPage.getVersion();
                // A version of 0 adds no page index or nextpage signal, so the bundle keeps
                // whatever it already holds.
                if (ver != 0) {
                    mNextBundle.putLong("KEY_PAGEINDEX", ver);
                    mNextBundle.putString("URL_BUILD_PERE_SIGNAL",
                            "nextpage");
                }
                mNextPage = PageManager.getInstance().createPage(
                        mNextBundle, NativePageFragmentForMyCollection.this);
                mCurPageStatus = 1;
                mNextPage.setPageLimit(1001);
                PageDataLoader.getInstance().loadPage(getApplicationContext(),
                        mNextPage, mHandler, false);
            } else {
                // With no newer version, the footer shows that nothing more can be loaded.
                if (mXListView != null) {
                    mXListView.showFooterNoMore();
                }
            }
        }
    }

    @Override
    protected void tryObtainDataWithNet(boolean needReset, boolean fromMainThread) {
        // loadPage returns whether cached data was used; when this is not called from the main
        // thread, cached data is bound at once and the loading screen hidden, otherwise the
        // loading screen is shown. From the main thread neither view change happens here.
        boolean useCache = PageDataLoader.getInstance().loadPage(getApplicationContext(), mHoldPage, mHandler, false);
        if (!fromMainThread) {
            if (useCache) {
                notifyData();
                hideLoadingPage();
            } else {
                showLoadingPage();
            }
        }
    }
}
