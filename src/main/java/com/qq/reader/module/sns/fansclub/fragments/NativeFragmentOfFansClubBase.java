/*
 * Runs the lazy loading, header syncing and list paging shared by the fans club tab fragments,
 * whose host activity must implement OnStickyActivityInterface. onLaunchSuccess reads
 * "local_tab_defaultshow" and loads the default tab right away. Any other tab waits for
 * onFragmentSelected, which posts message 500002, and handleMessageImp then calls loadPage once
 * the framework is ready. Pull refresh goes through onFragmentUpdate, which sets isPullLoad.
 * onHandleNewData then merges or replaces mHoldPage and sends bookInfo to the activity, and
 * onUpdateEnd clears the flag. The "fansclub_need_header" argument is set to true for first or
 * forced loads and to false for next-page requests.
 */
package com.qq.reader.module.sns.fansclub.fragments;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qq.reader.module.bookstore.qnative.ServerPageCursorLoader;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonXListFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeCommonServerPage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.sns.fansclub.pages.NativeServerPageOfFansClub;
import com.qq.reader.view.sticky.OnStickyActivityInterface;
import com.qq.reader.view.sticky.OnStickyFragmentInterface;

/**
 * 粉丝圈各tab内容页的公共基类。
 * 它所在的Activity需要实现OnStickyActivityInterface，用于同步滚动状态和刷新头部。
 *
 * */
public abstract class NativeFragmentOfFansClubBase extends NativeCommonXListFragment
        implements OnStickyFragmentInterface {

    /**
     * 代表着本fragment是否默认展示。
     */
    protected boolean isDefaultShow = false;

    /**
     * 代表着本fragment的数据是否已经加载过了（用于懒加载）。(需要适当的控制loadPage的调用时机)
     */
    protected boolean isDataLoaded = false;

    /**
     * 代表着当前请求是否是因为主动刷新被触发的。
     */
    protected boolean isPullLoad = false;

//控制单个fragment生命周期相关-----------------------------------开始------------------------------------


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


//-----------------------------------结束------------------------------------

//定制本fragment对于各种Ui的行为集合-----------------------------------开始------------------------------------


    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        // Only scroll state changes reach the host activity. The cast throws ClassCastException if
        // the activity does not implement OnStickyActivityInterface.
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((OnStickyActivityInterface) activity).onListScrollStateChanged(view, scrollState);
                }
            }

            // Per-item scroll positions are not forwarded.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }


//-----------------------------------结束------------------------------------

    //本身的生命周期控制集合-----------------------------------开始------------------------------------

    /**
     * 重写了loadPage，在onLaunchSuccess（默认展示时）或tab被选中时调用，开始真正地加载数据。
     */
    @Override
    protected void loadPage() {
        // Only the default tab asks for header data here. Other tabs keep whatever flag is already
        // in the arguments.
        if (isDefaultShow) {
            //默认展示的tab，首次加载时需要带上头部数据。
            Bundle argument = mHoldPage.getArguments();
            needHeaderData(argument, true);
        }

        // isDataLoaded is set after the load starts, so later onFragmentSelected calls stop
        // posting message 500002.
        super.loadPage();
        isDataLoaded = true;
    }


    /**
     * 刷新结束时触发此方法
     */
    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();

        isPullLoad = false;
    }

    /**
     * 刷新数据的回调方法，每次加载完数据后都会触发该方法
     */
    @Override
    protected boolean onHandleNewData(NativeCommonServerPage page, boolean fromCache) {
        // A load-more page is appended to the held page. Any other page replaces it and may
        // refresh the header.
        if (page.isLoadMorePage()) {
            //如果后续有新加载的数据
            mHoldPage.addMore(page);
        } else {
            // Copying alone does not carry the page's own bound data, so onPageBound follows it.
            mHoldPage.copyFrom(page);
            // As NativePageFragment binds a loaded page: the page's own data (header, ban) comes over too.
            ((NativeServerPage) mHoldPage).onPageBound(page);

            //更新headerUi
            if (isCanRefreshHeader()) {
                // For example, a tab reached by swiping loads with isPullLoad false and
                // isDefaultShow false, so its header is left unchanged.
                OnStickyActivityInterface parentActivity = (OnStickyActivityInterface) getActivity();
                if (parentActivity != null) {
                    //展开header
                    NativeServerPageOfFansClub pageOfFansClubHost = (NativeServerPageOfFansClub) mHoldPage;
                    // Requires mHoldPage to be a NativeServerPageOfFansClub, or the cast throws.
                    parentActivity.onRefreshHeaderSuccess(pageOfFansClubHost.bookInfo, fromCache);
                }
            }

        }

        // 新数据已在此处理完毕
        return true;
    }


    //将给出的bundle（已由当前loadPage的fragment的基础参数构造好）进行一些处理，即把了下次请求应携带的pageCursorId给予它。
    @Override
    protected void initNextPageBundle(Bundle argument) {
        // The base arguments are built first, and then the header flag is forced to false, so
        // paging requests never ask for header data.
        super.initNextPageBundle(argument);

        //默认来说只有first load的时候要更新headerCard
        needHeaderData(argument, false);

        // The cursor and the "nextpage" signal are added only when the held page supplies a
        // non-empty cursor. Otherwise the request goes out without them.
        if (mHoldPage instanceof ServerPageCursorLoader) {
            String cursor = ((ServerPageCursorLoader) mHoldPage).getCursor();
            if (!TextUtils.isEmpty(cursor)) {

                argument.putString("KEY_PAGE_CURSOR", cursor);
                argument.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
            }
        }
    }

    /**
     * A null bundle is ignored and nothing is written.
     */
    protected void needHeaderData(Bundle argument, boolean need) {
        if (argument == null) {
            return;
        }

        argument.putBoolean("fansclub_need_header", need);
    }

    /**
     * 在触发了ForceRefresh之后，接下来的请求到了之后，是否可以重建（更新)HeadUi
     */
    protected boolean isCanRefreshHeader() {
        // isPullLoad stays true from onFragmentUpdate until onUpdateEnd, so only responses inside
        // that window, or any response for the default tab, update the header.
        return isPullLoad || isDefaultShow;
    }


    @Override
    protected boolean handleMessageImp(Message message) {
        switch (message.what) {
            // If the framework is not ready, the message is still consumed and nothing loads.
            // isDataLoaded then stays false, so the next selection tries again.
            case 500002: {
                if (isFrameworkReady()) {
                    //刷新的就好了
                    loadPage();
                }
                return true;
            }
        }
        return super.handleMessageImp(message);
    }


    @Override
    public void refresh() {
        super.refresh();
        // The success page is shown right after refresh, whatever state the list was in before.
        showSuccessPage();
    }

    /**
     * 当前启动的url请求失败的话，就显示失败页面
     */
    @Override
    public void showFailedPage(NativeCommonServerPage failPage) {
        // The host is told the header refresh failed, with the same cast requirement as the scroll
        // listener.
        super.showFailedPage(failPage);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((OnStickyActivityInterface) activity).onRefreshHeaderFailed();
        }
    }

    @Override
    protected boolean interceptHandleNewData() {
        return true;
    }


//-----------------------------------结束------------------------------------

    //外界控制就绪状态的回调集合-----------------------------------开始------------------------------------

    @Override
    protected void onLaunchSuccess() {
        initViewsDataEvent();


        // getArguments must not be null here. A missing key counts as false, and the tab then
        // waits for selection.
        isDefaultShow = mHoldPage.getArguments()
                .getBoolean("local_tab_defaultshow", false);
        if (isDefaultShow) {
            // 已经在show出去了。立即加载
            loadPage();
        }
    }

    /**
     * 如果是Tab的话就是滑过来时调用。
     */
    @Override
    public void onFragmentSelected() {
        // The load is sent through the handler instead of being called directly, so the readiness
        // check in handleMessageImp runs first.
        if (!isDataLoaded) {
            mHandler.sendEmptyMessage(500002);
        }
    }

    /**
     * 强行刷新自己的屏幕。
     */
    @Override
    public void onFragmentUpdate() {
        // isPullLoad is set before fetching, so the coming response's onHandleNewData is allowed
        // to refresh the header. If mHoldPage is null, the flag stays set and nothing is fetched.
        isPullLoad = true;
        if (mHoldPage != null) {
            mHoldPage.setPageLimit(1001);
            Bundle argument = mHoldPage.getArguments();
            needHeaderData(argument, true);

            tryObtainDataWithNet(false, true);
        }
    }


    /**
     * 子Fragment可以处理滚动问题
     */
    @Override
    public boolean canScrollVertically(int direction) {
        // A list that is not visible reports that it cannot scroll, even if its content could.
        return mXListView.getVisibility() == View.VISIBLE &&
                mXListView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int y, long duration) {
    }

//-----------------------------------结束------------------------------------

}
