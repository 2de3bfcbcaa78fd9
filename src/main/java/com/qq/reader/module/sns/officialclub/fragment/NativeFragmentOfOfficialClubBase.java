/*
 * Shared base for the official club's list tabs, hosted in an activity that implements
 * OnStickyActivityInterface. The page loads lazily: at launch when the arguments flag
 * local_tab_defaultshow, otherwise on first selection through a handler message. Header data is
 * requested only on the first load or on a pull refresh. New pages are merged into mHoldPage by
 * hand, appended for load-more and copied otherwise, and a full load from a pull or default show
 * passes the header book to the activity. isPullLoad is set by onFragmentUpdate and cleared in
 * onUpdateEnd, and the fragment listens for comment edits from view creation until view
 * destruction.
 */
package com.qq.reader.module.sns.officialclub.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qq.reader.common.emotion.CommentPublisher;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonXListFragment;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.officialclub.page.NativeServerPageOfOfficialClub;
import com.qq.reader.view.sticky.OnStickyActivityInterface;
import com.qq.reader.view.sticky.OnStickyFragmentInterface;

import org.json.JSONObject;

public abstract class NativeFragmentOfOfficialClubBase extends NativeCommonXListFragment implements OnStickyFragmentInterface, CommentPublisher.ICommentEditListener {
    /**
     * Set once loadPage has run; onFragmentSelected checks it, so selecting the tab again does not
     * reload.
     */
    protected boolean isDataLoaded = false;
    /**
     * Copied from the local_tab_defaultshow argument in onLaunchSuccess; it makes loadPage ask for
     * header data and lets a full load update the activity header.
     */
    protected boolean isDefaultShow = false;
    /**
     * True from onFragmentUpdate until onUpdateEnd, marking the data that arrives in between as a
     * pull refresh.
     */
    protected boolean isPullLoad = false;

    @Override
    public abstract void onEditTrigger(boolean z, JSONObject jSONObject, String str, int i);

    @Override
    public void onFlingOver(int i, long j) {
    }

    @Override
    public boolean canScrollVertically(int i) {
        // 0 is View.VISIBLE; while the list is hidden this returns false for every direction.
        if (this.mXListView.getVisibility() == 0) {
            return this.mXListView.canScrollVertically(i);
        }
        return false;
    }

    @Override
    protected boolean interceptHandleNewData() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View plus = super.onCreateView(layoutInflater, viewGroup, bundle);
        // Registered here and removed in onDestroyView, so edit events reach this fragment only
        // while it has a view.
        CommentPublisher.CommentEditListenerManager.getInstance().addListener(this);
        return plus;
    }

    @Override
    protected boolean onHandleNewData(NativeCommonServerPage nativeCommonServerPage, boolean z) {
        // A load-more page is appended to the held page; any other page replaces the held page's
        // content.
        if (nativeCommonServerPage.isLoadMorePage()) {
            this.mHoldPage.addMore(nativeCommonServerPage);
        } else {
            this.mHoldPage.copyFrom(nativeCommonServerPage);
            // As NativePageFragment binds a loaded page: the page's own data (header, ban) comes over too.
            ((NativeServerPage) this.mHoldPage).onPageBound(nativeCommonServerPage);
            // The header is updated only for full loads started by a pull or by the default-shown
            // tab; a lazy load on tab selection leaves it alone.
            if (this.isPullLoad || this.isDefaultShow) {
                // Assumes the host implements OnStickyActivityInterface and the held page is a
                // NativeServerPageOfOfficialClub, since bookForCommonZone is read from it.
                OnStickyActivityInterface onStickyActivityInterface = (OnStickyActivityInterface) getActivity();
                if (onStickyActivityInterface != null) {
                    onStickyActivityInterface.onRefreshHeaderSuccess(((NativeServerPageOfOfficialClub) this.mHoldPage).bookForCommonZone, z);
                }
            }
        }
        return true;
    }

    @Override
    public void onFragmentUpdate() {
        this.isPullLoad = true;
        NativeBasePage nativeBasePage = this.mHoldPage;
        if (nativeBasePage != null) {
            nativeBasePage.setPageLimit(1001);
            // A pull refresh asks for the header again before fetching from the network.
            needHeaderData(this.mHoldPage.getArguments(), true);
            tryObtainDataWithNet(false, true);
        }
    }

    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
        this.isPullLoad = false;
    }

    @Override
    protected void onLaunchSuccess() {
        initViewsDataEvent();
        // Defaults to false, so a tab without the flag waits for onFragmentSelected before
        // loading.
        boolean defaultShow = this.mHoldPage.getArguments().getBoolean("local_tab_defaultshow", false);
        this.isDefaultShow = defaultShow;
        if (defaultShow) {
            loadPage();
        }
    }

    @Override
    protected void loadPage() {
        if (this.isDefaultShow) {
            needHeaderData(this.mHoldPage.getArguments(), true);
        }
        super.loadPage();
        // Set only after super.loadPage returns.
        this.isDataLoaded = true;
    }

    @Override
    protected void initNextPageBundle(Bundle bundle) {
        super.initNextPageBundle(bundle);
        if (bundle != null) {
            // Follow-up pages always have fansclub_need_header set to false, so only a first load
            // carries the header.
            needHeaderData(bundle, false);
        }
    }

    @Override
    public void onFragmentSelected() {
        if (!this.isDataLoaded) {
            // Loading is posted through the handler, not done directly; see handleMessageImp.
            this.mHandler.sendEmptyMessage(500002);
        }
    }

    @Override
    protected boolean handleMessageImp(Message message) {
        if (message.what != 500002) {
            return super.handleMessageImp(message);
        }
        // If the framework is not ready, the message is consumed without loading and isDataLoaded
        // stays false, so the next selection tries again.
        if (isFrameworkReady()) {
            loadPage();
        }
        return true;
    }

    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                FragmentActivity activity = NativeFragmentOfOfficialClubBase.this.getActivity();
                // Only scroll-state changes are forwarded to the activity; onScroll does nothing.
                if (activity != null) {
                    ((OnStickyActivityInterface) activity).onListScrollStateChanged(absListView, i);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public void refresh() {
        super.refresh();
        showSuccessPage();
    }

    /**
     * Writes fansclub_need_header into the given bundle; a null bundle is ignored.
     */
    protected void needHeaderData(Bundle bundle, boolean z) {
        if (bundle != null) {
            bundle.putBoolean("fansclub_need_header", z);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        CommentPublisher.CommentEditListenerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void showFailedPage(NativeCommonServerPage nativeCommonServerPage) {
        super.showFailedPage(nativeCommonServerPage);
        FragmentActivity activity = getActivity();
        // Any failed load also tells the sticky activity that its header refresh failed.
        if (activity != null) {
            ((OnStickyActivityInterface) activity).onRefreshHeaderFailed();
        }
    }
}
