/*
 * Base fragment for a list screen that loads one page object and shows it. tryObtainDataWithNet
 * asks PageDataLoader to load mHoldPage, with results posted back to mHandler. handleMessageImp
 * clears the matching loading flag, then routes a success through handleNewData, notifyData,
 * showSuccessPage and handleFooterViewStatus, or routes a failure to the failed view. Subclasses
 * supply the layout, new-data handling and footer state, and may override the view hooks, which
 * are empty here. isDBLoading and isNetLoading are shared state read by canReleasePullDown, and
 * pending handler messages are dropped in onDestroy.
 */
package com.qq.reader.module.findpage.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;

import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPage;
import com.qq.reader.module.findpage.card.impl.ICardProperty;
import com.qq.reader.module.findpage.card.impl.ITopCardClassify;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.R;

/**
 * 首页和分区的列表界面公共基类。
 *
 */
public abstract class FindNativeCommonFragment extends ReaderBaseFragment {

    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    protected View mRootView;

    /**
     * 当前界面的page
     */
    public NativeBasePage mHoldPage = null;

    /**
     * 加载失败的layout
     */
    protected View mFailedLayout = null;

    /**
     * 下一页的page
     */
    public NativeBasePage mNextPage = null;

    /**
     * DB数据标记表示
     */
    public boolean isDBLoading = false;
    /**
     * 网络数据标记表示
     */
    public boolean isNetLoading = false;

    protected boolean mIsFrameworkReady = false; //用于Fragment中页面框架是否初始化

    /**
     * Stays "-1" until loadNextDbData finds a last card that exposes a property value.
     */
    protected String mEndCardDbID = "-1"; //用于局部刷新时，找到最后一个卡片的唯一ID

    public boolean isFrameworkReady() {
        return mIsFrameworkReady;
    }

    /**
     * 加载页面的错误处理
     * @param page	当前发生错误的page
     */
    protected void onLoadFailed(NativeServerPage page) {
        onUpdateEnd();
        showFailedPage(page);
    }

    /**
     * Looks only at the last card: for 5 cards it checks index 4, and it records that card's
     * property value only when the card is not a top classify card and implements ICardProperty.
     * An empty or null card list, or a last card that fails either check, keeps the previous ID.
     * mHoldPage must already be set.
     */
    protected void loadNextDbData() {
        if (mHoldPage.getCards() != null
                && mHoldPage.getCards().size() > 0) {
            int index = mHoldPage.getCards().size() - 1;
            BaseCard card = mHoldPage.getCards().get(index);
            if (!(card instanceof ITopCardClassify)) {
                if (card instanceof ICardProperty) {
                    mEndCardDbID = ((ICardProperty) card)
                            .getPropertyValue();
                }
            }
        }
    }
    /**
     * 加载下一页数据
     */
    protected void onLoadMore() {
        // Here this only records the end card ID; a subclass that needs to fetch the next page
        // must override it.
        loadNextDbData();
    }

        /**
     * 没有数据库或网络加载进行中时才可结束下拉刷新
     *
     * @return
     */
    protected boolean canReleasePullDown() {
        return !isDBLoading && !isNetLoading;
    }

    /**
     * 加载数据成功
     * @param page	加载数据的page
     */
    private void onLoadSuccess(NativeServerPage page, int from, int hadVolume) {
        // Any exception from the subclass steps is logged and turned into the failed view instead
        // of reaching the handler.
        try {
            handleNewData(page, from);
            notifyData();
            showSuccessPage();
            // 判断追加底部布局是否显示
            handleFooterViewStatus(from, hadVolume);
        } catch (Exception e) {
            Logger.e(TAG,	e.getMessage());
            showFailedPage(page);
        }

        // Runs on both success and failure paths, so the pull-down indicator can always be
        // released.
        onUpdateEnd();
    }

    /**
     * 处理加载到的新数据显示
     *
     * @param page
     * @param from 数据来源
     */
    protected abstract void handleNewData(NativeServerPage page, int from);

    /**
     * 处理底部显示状态
     *
     * @param from      数据来源
     * @param hadVolume 加载到的
     */
    protected abstract void handleFooterViewStatus(int from, int hadVolume);

    /**
     * 需要更新界面
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        // The loading flags are cleared before dispatch, so canReleasePullDown inside onUpdateEnd
        // already sees this load as finished. The network success path passes from = 1 and
        // hadVolume = 0, while the cache paths pass arg1 and arg2 from the message.
        switch (msg.what) {
            //网络
            case 500001:
                isNetLoading = false;
                onLoadSuccess((NativeServerPage) msg.obj, 1, 0);
                return true;

            //加载失败
            case 500004:
                isNetLoading = false;
                onLoadFailed((NativeServerPage) msg.obj);
                return true;

            //加载更多
            case 500005:
                onLoadMore();
                return true;

            //数据库缓存
            case 32000001:
                isDBLoading = false;
                onLoadSuccess((NativeServerPage) msg.obj, msg.arg1, msg.arg2);
                return true;

            //数据库缓存
            case 32000002:
                isDBLoading = false;
                onLoadSuccess((NativeServerPage) msg.obj, msg.arg1, msg.arg2);
                return true;

            default:
                // Any code not listed falls through to the parent fragment's handling.
                return super.handleMessageImp(msg);
        }
    }

    /**
     * 向下一页传递初始化的bundle
     * @param bundle
     */
    protected void initNextPageBundle(Bundle bundle){
        // The next page receives the current page's version under the page-index key.
        bundle.putLong("KEY_PAGEINDEX", mHoldPage.getVersion());
        bundle.putString("URL_BUILD_PERE_SIGNAL", "nextpage");
    }

    /**
     * 需要在此方法内初始化HoldPage，以便刷新机制的接口可以调插入到刷新,取增量的参数
     */
    protected void initRefreshBundle() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        // Views are set up before the root is returned, so subclass overrides of initViews can
        // rely on mRootView.
        initViews(mRootView);
        return mRootView;
    }

    /**
     * 将数据刷新到界面上，由子类实现
     */
    public void notifyData() {
        ;
    }

    /**
     * 初始化错误提示跳转的listener
     * @param rootView
     */
    protected void initViews(final View rootView) {
        mFailedLayout = rootView
                .findViewById(R.id.loading_failed_layout);
        // Layouts without a failed layout simply get no retry click.
        if (mFailedLayout != null)
            mFailedLayout.setOnClickListener(v -> {
                reLoadData();
                EventTrackAgent.onClick(v);
            });

    }

    /**
     * 重新加载时数据
     */
    public void reLoadData() {
        initRefreshBundle();
        // 重新加载模式
        mHoldPage.setRefreshMode(1000);
        // Not a refresh, so the result of the cache lookup decides between the content view and
        // the loading view.
        tryObtainDataWithNet(false, false);
    }

    /**
     * 更新数据
     *
     */
    public void onUpdate() {
        initRefreshBundle();
        // Passing refreshing = true leaves view visibility alone, so the content and the pull
        // indicator stay as they are.
        tryObtainDataWithNet(false, true);
    }

    /**
     * 结束更新
     *
     */
    public void onUpdateEnd() {
        ;
    }

    /**
     * 刷新数据
     */
    public void refresh() {
    	notifyData();
    }

    /**
     * 显示错误页面
     *
     * @param page
     */
    public void showFailedPage(NativeServerPage page) {
        showBasicFailedView();
    }

    /**
     * 显示loading
     */
    public void showLoadingPage() {
        showBasicLoadingView();
    }

    /**
     * 显示成功
     */
    public void showSuccessPage() {
        showBasicSuccessView();
    }

    /**
     * 初次进入界面的view加载
     * 先从本地缓存获取数据，
     * 如果有数据就刷新显示（网络同步逻辑仍旧继续）
     * 如果没有数据，就开始同步数据（并且显示loading框）
     */
    protected void tryObtainDataWithNet(boolean useCache, boolean refreshing) {
        // A true result is treated as cached data being available, which shows content at once;
        // false shows the loading view. Either way, the final results arrive later as handler
        // messages.
        boolean isFromDb = PageDataLoader.getInstance().loadPage(getApplicationContext(), mHoldPage,
                mHandler, false);
        if (!refreshing) {
            if (isFromDb) {
                showSuccessPage();
            } else {
                showLoadingPage();
            }
        }
    }



    /**
     * 基础的成功view
     */
    protected void showBasicSuccessView(){}

    /**
     * 基础的失败view
     */
    protected void showBasicFailedView(){}

    /**
     * 基础的加载view
     */
    protected void showBasicLoadingView(){}

    @Override
    public void showProgress(@StringRes int id) {
        ProgressDialogHelper.show(this, id);
    }

    protected abstract int getLayoutResId();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops loader results still queued, so none are handled against a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }
}
