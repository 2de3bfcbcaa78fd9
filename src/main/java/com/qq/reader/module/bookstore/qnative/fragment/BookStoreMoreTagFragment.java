/*
 * A tag list page shown as a child tab of a container. It gives the container fixed top-bar colors
 * and its scroll position through the ChildConfig methods. When an observer has been set through
 * setObserver, the fragment notifies it on view creation and on each fragment resume. On resume it
 * redraws through the existing adapter, or calls notifyData when no adapter exists yet. It uses
 * its own layout and a skin background set in init.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.activity.tabfragment.ImmConfigConstruct;
import com.qq.reader.widget.NotifyErrorLoggedAdapter;
import com.qq.reader.widget.TabInfo;
import com.xx.pay.R;

public final class BookStoreMoreTagFragment extends BookStackRightListFragment implements ImmConfigConstruct.ChildConfig {
    private static final String TAG = "FeedFreeFragment";

    private int lastScrollY = 0;
    private ImmConfigConstruct.ParentObserver parentObserver;


    @Override
    public int getLastScrollY() {
        return lastScrollY;
    }

    @Override
    public int getRedDotColor() {
        return getResources().getColor(R.color.keep_red500);
    }

    @Override
    public int[] getTopColorsNoScrollTop() {
        // The third entry is a drawable resource id, not a resolved color like the other three.
        // This array matches the one in getTopColorsScrollTop, so the top bar looks the same
        // whether or not the page is scrolled to the top.
        return new int[]{getResources().getColor(R.color.common_color_blue500), getResources().getColor(R.color.common_color_gray900),
                R.drawable.skin_gray100, getResources().getColor(R.color.common_color_gray900)};
    }

    @Override
    public int[] getTopColorsScrollTop() {
        return new int[]{getResources().getColor(R.color.common_color_blue500), getResources().getColor(R.color.common_color_gray900),
                R.drawable.skin_gray100, getResources().getColor(R.color.common_color_gray900)};
    }

    @Override
    public boolean needImm() {
        return false;
    }

    @Override
    protected void init(View root) {
        super.init(root);
        root.setBackground(getActivity().getResources().getDrawable(R.drawable.skin_gray0));
    }

    @Override
    public void initCardListView(View root, boolean flushFlag) {
        super.initCardListView(root, flushFlag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFragmentResume() {
        // The observer is only called when setObserver came first, and it receives the current
        // lastScrollY, which starts at 0.
        super.onFragmentResume();
        if (parentObserver != null) {
            parentObserver.changeContainerTitle(this, lastScrollY, true);
        }
    }

    /**
     * Login and logout are ignored, so this page does not reload when the account changes.
     */
    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is copied to a local before the null check and the call.
        NotifyErrorLoggedAdapter adapter = this.mAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            notifyData();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after the parent has bound page statistics to the view.
        super.onViewCreated(view, savedInstanceState);
        if (parentObserver != null) {
            parentObserver.onViewCreated(view, this);
        }
    }

    @Override
    public void reRefresh() {
        // Only stops the pull-down spinner and starts no reload.
        mPullDownView.setRefreshing(false);
    }

    public void setHoldPage(NativeBasePage mHoldPage) {
        this.mHoldPage = mHoldPage;
    }

    @Override
    public void setObserver(ImmConfigConstruct.ParentObserver observer) {
        parentObserver = observer;
    }

    /**
     * Tab info is accepted and discarded.
     */
    @Override
    public void setTabInfo(TabInfo info) {
    }

    @Override
    public void showFailedPage() {
        super.showFailedPage();
    }

    @Override
    public int getLayoutResourceId() {
        return com.xx.reader.R.layout.native_book_store_more_tags_layout;
    }
}
