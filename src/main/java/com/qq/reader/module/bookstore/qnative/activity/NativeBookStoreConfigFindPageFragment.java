package com.qq.reader.module.bookstore.qnative.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.findpage.fragment.FindNativeCommonSwipeRefreshListFragment;
import com.qq.reader.view.videoplayer.manager.VideoPlayerManager;
import com.qq.reader.view.videoplayer.view.VideoPlayerView;
import com.xx.reader.R;

/**
 * The find page ("Find_HomePage", NativeServerPageOfFindPage) in its pull-down card list, as
 * FindActivity shows it: the page loads when the view is made, a pull reloads it, the list's end
 * asks for the next part, and a refresh card ("from_singlecard") reloads it from the top.
 */
public class NativeBookStoreConfigFindPageFragment extends FindNativeCommonSwipeRefreshListFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.find_page_fragment_layout;
    }

    @Override
    protected String getListViewCrashTag() {
        return "FindPage";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // makes the page and gives the list its adapter, then loads it (cache first)
        initRefreshBundle();
        tryObtainDataWithNet(true, false);
    }

    /** A page loaded from the server replaces the shown one; a next part is added under it. */
    @Override
    protected void handleNewData(NativeServerPage page, int from) {
        if (page == null || mHoldPage == null) {
            return;
        }
        if (page != mHoldPage) {
            if (page.isLoadMorePage()) {
                mHoldPage.addMore(page);
            } else {
                mHoldPage.copyFrom(page);
            }
        }
        if (mAdapter != null) {
            mAdapter.setPage(mHoldPage);
        }
    }

    /** The footer stops loading; a page without a next part takes the load-more away. */
    @Override
    protected void handleFooterViewStatus(int from, int hadVolume) {
        if (mXListView == null) {
            return;
        }
        mXListView.stopLoadMore();
        mXListView.setPullLoadEnable(mHoldPage != null && mHoldPage.hasNextPage());
    }

    @Override
    public void doFunction(Bundle message) {
        if (message != null && message.getBoolean("from_singlecard")) {
            if (mXListView != null) {
                mXListView.setSelection(0);
            }
            onUpdate();
            return;
        }
        Logger.d(TAG, "doFunction not handled " + message);
    }

    /** A playing card video follows the network: restarted on Wi-Fi, kept on mobile data only while playing. */
    @Override
    public void onNetworkChange(VideoPlayerView.NetworkStatus status) {
        VideoPlayerView player = VideoPlayerManager.getInstance().getCurrentPlayer();
        if (!isDisplay || player == null) {
            return;
        }
        switch (status) {
            case CONNECTED_WIFI:
                player.restart();
                player.setNetWorkCurrentState(VideoPlayerView.NetworkStatus.CONNECTED_WIFI);
                break;
            case CONNECTED_4G:
                player.setNetWorkCurrentState(VideoPlayerView.NetworkStatus.CONNECTED_4G);
                break;
            default:
                break;
        }
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }
}
