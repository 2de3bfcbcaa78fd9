/*
 * A paged follow list with pull-to-load-more that removes an item when a follow-state broadcast
 * names it. loadNextPage builds the next request from a copy of the entry bundle plus the page
 * index and hands it to PageDataLoader with the fragment's handler, setting mCurPageStatus to 1. A
 * non-exported receiver, registered in onCreate and unregistered in onDestroy, removes the
 * matching FollowItemCard from the held page and refreshes the list, but only when the entry
 * bundle's KEY_ACTIONTAG is "1".
 */
package com.qq.reader.module.usercenter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.log.QRLogger;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.usercenter.cards.FollowItemCard;

import java.util.List;

public class NativePageFragmentForFollowList extends NativePageFragmentforOther implements IEventListener {

    private BroadcastReceiver followStateChangeReceiver;

    @Override
    protected Boolean configCanPullLoadMore() {
        return Boolean.TRUE;
    }

    @Override
    public void loadNextPage() {
        // A load starts only while mCurPageStatus is 0; it is set to 1 below, so further load-more
        // calls are ignored while that status holds.
        if (mCurPageStatus == 0) {
            if (mHoldPage.hasNextPage()) {
                // The bundle is copied from enterBundle once and reused for later pages, with its
                // index keys overwritten each time.
                if (mNextBundle == null) {
                    mNextBundle = new Bundle(enterBundle);
                }

                long pageIndex = mHoldPage.getNextPageIndex();
                // When the index is 0 the keys are not written, so the bundle keeps whatever an
                // earlier call put there.
                if (pageIndex != 0) {
                    mNextBundle.putLong("KEY_PAGEINDEX", pageIndex);
                    mNextBundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
                }

                this.mNextPage = PageManager.getInstance().createPage(this.mNextBundle, this);
                mCurPageStatus = 1;
                this.mNextPage.setRefreshMode(1001);
                PageDataLoader.getInstance()
                        .loadPage(getApplicationContext(), this.mNextPage, this.mHandler, false);
            } else if (mXListView != null) {
                mXListView.stopLoadMore();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        followStateChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                QRLogger.log("followStateChangeReceiver");
                // Entry bundles without KEY_ACTIONTAG "1" ignore the broadcast.
                if (enterBundle != null) {
                    String flag = enterBundle.getString("KEY_ACTIONTAG");
                    if (!TextUtils.isEmpty(flag) && flag.equals("1") && mHoldPage != null) {
                        List<BaseCard> cards = mHoldPage.getCards();
                        if (cards != null) {

                            QRLogger.log(mHoldPage.getCards().size());
                            int
                                    listSize = cards.size();
                            BaseCard card;
                            if (listSize > 0) {
                                // Removes only the first FollowItemCard whose item id equals the
                                // broadcast's "itemId" extra, then returns. For example, with ids
                                // "7" and "9" and itemId "9", the card at index 1 is removed.
                                for (int i = 0; i < listSize; i++) {
                                    card = mHoldPage.getCards().get(i);
                                    if (card instanceof FollowItemCard) {
                                        String id = ((FollowItemCard) card).getItemId();
                                        if (intent != null) {
                                            String itemId = intent.getStringExtra("itemId");
                                            QRLogger.log(itemId);
                                            if (id.equals(itemId)) {
                                                mHoldPage.getCards().remove(i);
                                                mAdapter.setPage(mHoldPage);
                                                // The adapter is set again when refreshCards returns
                                                // true or the list has no adapter yet; otherwise a
                                                // data change notification is enough.
                                                if (mAdapter.refreshCards()
                                                        || mXListView.getAdapter() == null) {
                                                    mXListView.setAdapter(mAdapter);
                                                } else {
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast_follow_state_change");
            // RECEIVER_NOT_EXPORTED accepts this action only from broadcasts sent within the app.
            getActivity().registerReceiver(followStateChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Matches the registration in onCreate, which is skipped when there is no activity.
            getActivity().unregisterReceiver(followStateChangeReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
