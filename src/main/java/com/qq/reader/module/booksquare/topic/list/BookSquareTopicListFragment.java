/*
 * A list screen of discussion topics, built on the page-frame fragment base, which supplies the
 * adapter, the view holder mPageFrameView and loadData. onLaunchSuccess starts the first load, and
 * onDataInit turns each result into one of four screen states: no network, server error, list, or
 * empty. It also stores the cache key of that result. Tapping the create button registers
 * activityEventReceiver on the hosting ReaderBaseActivity. The returned result then inserts a new
 * topic at the top, or removes a deleted topic and drops the stored cache entry. A login broadcast
 * receiver is registered in onCreate, triggers a refresh, and is unregistered in onActivityFinish
 * and onDestroy.
 */
package com.qq.reader.module.booksquare.topic.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.QRToastUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.booksquare.BookSquareBridge;
import com.qq.reader.module.booksquare.topic.TopicData;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.theme.ISkinnableActivityProcesser;
import com.xx.reader.R;
import com.ixlefen.reader.zebra.cache.CacheController;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.List;

@Route(path = "/book_square/topic_list")
public final class BookSquareTopicListFragment extends BasePageFrameFragment<BookSquareTopicListViewDelegate, BookSquareTopicListViewModel> {

    private static final String TAG = "BookSquareMSFragment";
    //保存的缓存key
    @Nullable
    private String cacheKey;

    /**
     * After a skin change, every bound row is rebound through notifyDataSetChanged so that rows
     * pick up the new theme's resources.
     */
    @Override
    protected ISkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcesser.Callback() {
            @Override
            public void onPreThemeChanged() {

            }

            @Override
            public void onPostThemeChanged() {
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Runs after the base setup and only adjusts views that the page frame already holds; each
     * view is null-checked except loadingView.
     */
    @Override
    protected void initUI() {
        super.initUI();
        if (getActivity() != null && getActivity().getWindow() != null) {
            //始终隐藏软键盘
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        if (mPageFrameView.swipeRefreshLayout != null) {
            mPageFrameView.swipeRefreshLayout.setRefreshAnimationStyle(2);
        }
        if (mPageFrameView.emptyView instanceof EmptyView) {
            EmptyView emptyView = (EmptyView) mPageFrameView.emptyView;
            emptyView.setRetryClickListener(view -> onEmptyRetryClick(view));
        }
        View postButton = mPageFrameView.getSubmitTopicButton();
        if (postButton != null) {
            StatisticsBinder.bindButtonStat(postButton, new AppStaticButtonStat("create_topic"));
            // The create button starts hidden and is shown again only by onDataInit, and only
            // after a successful load (list or empty state).
            postButton.setVisibility(View.GONE);
            postButton.setOnClickListener(view -> onCreateTopicClick(view));
        }
        // The Lottie loading animation is applied only when the loading layout contains the
        // default_progress view.
        LottieAnimationView lottieAnimationView = mPageFrameView.loadingView.findViewById(R.id.default_progress);
        if (lottieAnimationView != null) {
            LottieUtil.applyLoadingAnimation(getContext(), lottieAnimationView);
        }
    }

    @Override
    protected Class<BookSquareTopicListViewModel> onCreatePageFrameViewModel(@NonNull Bundle extras) {
        return BookSquareTopicListViewModel.class;
    }

    /**
     * The passed context is not used; the delegate is built from the fragment's own getContext().
     */
    @Override
    protected BookSquareTopicListViewDelegate onCreatePageFrameViewDelegate(Context context) {
        return new BookSquareTopicListViewDelegate(getContext());
    }

    /**
     * Branches are checked in order, so a failed request wins over any response code, and a
     * nonzero code wins over any items. A successful response with code 0 but no items, or a null
     * response with no items, falls through to the empty state. The cache key is saved at the end
     * in every branch.
     */
    @Override
    public void onDataInit(ObserverEntity entity) {
        //noinspection unchecked
        BookSquareTopicListNetResponse netResponse = (BookSquareTopicListNetResponse) entity.zebra.getData();
        //noinspection unchecked
        List<BookSquareTopicListItemView> topicViewInfoList = (List<BookSquareTopicListItemView>) entity.zebra.getViewBindItems();
        EmptyView emptyView = (EmptyView) mPageFrameView.emptyView;
        // Network failure: shows the retry empty view whatever is in the adapter, and hides the
        // create button.
        if (!entity.isSuccess()) {
            //无网
            emptyView.setButtonText("重新加载");
            emptyView.setContentText("网络不好,请检查网络设置");
            emptyView.setViewType(2);
            mPageFrameView.showView(emptyView);
            if (mPageFrameView.getSubmitTopicButton() != null) {
                mPageFrameView.getSubmitTopicButton().setVisibility(View.GONE);
            }
        } else if (netResponse != null && netResponse.getCode() != 0) {
            //异常
            if (TextUtils.isEmpty(netResponse.getMsg())) {
                QRToastUtil.showNetError();
            } else {
                QRToastUtil.show(netResponse.getMsg());
            }
            // A server error only replaces the screen when nothing is loaded yet. For example, a
            // refresh that fails with 20 topics already shown only raises the toast and leaves
            // those 20 rows visible.
            if (mAdapter.getItemCount() == 0) {
                emptyView.setButtonText("重新加载");
                emptyView.setContentText("网络不好,请检查网络设置");
                emptyView.setViewType(2);
                mPageFrameView.showView(emptyView);
                if (mPageFrameView.getSubmitTopicButton() != null) {
                    mPageFrameView.getSubmitTopicButton().setVisibility(View.GONE);
                }
            }
        } else if (topicViewInfoList != null && !topicViewInfoList.isEmpty()) {
            // The new list replaces the old adapter data rather than appending to it, and the
            // load-more state is closed.
            mAdapter.setNewData((List) topicViewInfoList);
            mAdapter.loadMoreComplete();
            mPageFrameView.showView(mPageFrameView.recyclerView);
            if (mPageFrameView.getSubmitTopicButton() != null) {
                mPageFrameView.getSubmitTopicButton().setVisibility(View.VISIBLE);
            }
        } else {
            //空
            emptyView.setIconResource(com.xx.pay.R.drawable.img_empty);
            // Unlike the error states, the empty state keeps the create button visible, so a topic
            // can still be posted when the list is empty.
            emptyView.setContentText("暂无话题，赶快抢沙发吧");
            emptyView.setViewType(0);
            mPageFrameView.showView(emptyView);
            if (mPageFrameView.getSubmitTopicButton() != null) {
                mPageFrameView.getSubmitTopicButton().setVisibility(View.VISIBLE);
            }
        }
        //保存的缓存key
        cacheKey = entity.zebra.getCacheKey();
    }

    /**
     * Switches to the loading view before the request so that the empty view is not shown while
     * the reload runs; the reload passes 1, whereas the first load passes 0.
     */
    private void onEmptyRetryClick(View view) {
        mPageFrameView.showView(mPageFrameView.loadingView);
        loadData(1);
        EventTrackAgent.onClick(view);
    }

    /**
     * Listens for activity results relayed by ReaderBaseActivity. It is added only in
     * onCreateTopicClick and removed in onDestroy, or by itself once a matching result arrives.
     */
    final EventReceiver<Object> activityEventReceiver = new EventReceiver<Object>() {
        @Override
        public void onEvent(int action, @Nullable Object obj) {
            if (action == 1001 && obj instanceof ReaderBaseActivity.ActivityResult) {
                ReaderBaseActivity.ActivityResult result = (ReaderBaseActivity.ActivityResult) obj;
                // Each matching branch unregisters the receiver before reading the extras, so a
                // result with a missing intent, bundle or topic still detaches it.
                if (result.requestCode == 5102 && result.resultCode == 5302) {
                    //新建话题返回
                    result.activity.removeEventReceiver(this);
                    Intent intent = result.data;
                    if (intent == null) {
                        return;
                    }
                    Bundle bundle = intent.getBundleExtra("BookSquareCommitTopicFragment/params");
                    if (bundle == null) {
                        return;
                    }
                    TopicData topicData = bundle.getParcelable("BookSquareCommitTopicFragment/params/topicData");
                    if (topicData == null) {
                        return;
                    }
                    //回到顶部
                    scrollToTop();
                    // The list is scrolled to the top first so that the topic inserted at index 0
                    // is in view.
                    addTopicToTop(topicData);
                } else if (result.requestCode == 5103 && result.resultCode == 5303) {
                    //话题删除返回
                    result.activity.removeEventReceiver(this);
                    Intent intent = result.data;
                    if (intent == null) {
                        return;
                    }
                    Bundle bundle = intent.getBundleExtra("BookSquarePostListFragment/params");
                    if (bundle == null) {
                        return;
                    }
                    TopicData topicData = bundle.getParcelable("BookSquarePostListFragment/params/topicData");
                    if (topicData == null) {
                        return;
                    }
                    // After the row is removed locally, the cache entry saved under the key from
                    // the last onDataInit is removed as well; cacheKey is null if no load has
                    // finished yet.
                    delTopicFromList(topicData);
                    //删除缓存
                    CacheController.getInstance().remove(cacheKey);
                }
            }
        }
    };

    /**
     * A null topic is ignored; otherwise a new row wrapping the topic is inserted at adapter
     * position 0.
     */
    private void addTopicToTop(TopicData topicData) {
        if (topicData != null) {
            //noinspection unchecked
            mAdapter.addData(0, new BookSquareTopicListItemView(topicData));
        }
    }

    @Override
    public void showProgress(@StringRes int messageResId) {
        ProgressDialogHelper.show(this, messageResId);
    }

    /**
     * Unregisters here and again in onDestroy; unregisterReceiver catches the exception Android
     * throws when the receiver is already unregistered.
     */
    @Override
    public void onActivityFinish() {
        super.onActivityFinish();
        unregisterReceiver();
    }

    /**
     * Also detaches activityEventReceiver so that the activity no longer holds it after this
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        FragmentActivity activity = getActivity();
        if (activity instanceof ReaderBaseActivity) {
            ((ReaderBaseActivity) activity).removeEventReceiver(activityEventReceiver);
        }
    }

    /**
     * loginReceiver is a field initializer, so it already exists when it is registered here; both
     * login and logout actions trigger the same refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.xx.reader.loginok");
            intentFilter.addAction("com.xx.reader.login.out");
            getActivity().registerReceiver(loginReceiver, intentFilter);
        }
    }

    private void scrollToTop() {
        mPageFrameView.scrollToTop();
    }

    /**
     * Any matching broadcast reloads the list through the base onRefresh, whatever extras the
     * intent carries.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    /**
     * 删除话题
     *
     * @param topicData 话题
     */
    @SuppressWarnings("unchecked")
    private void delTopicFromList(TopicData topicData) {
        // Linear scan for the first topic row whose id equals the deleted topic's id; rows of
        // other types are skipped. For example, with ids [a, b, c] and b deleted, delIndex becomes
        // 1 and only that row is removed. When no id matches, delIndex stays -1 and the list is
        // untouched.
        int itemCount = mAdapter.getData().size();
        int delIndex = -1;
        for (int i = 0; i < itemCount; i++) {
            if (mAdapter.getItem(i) instanceof BookSquareTopicListItemView) {
                BookSquareTopicListItemView itemView = (BookSquareTopicListItemView) mAdapter.getItem(i);
                if (itemView != null) {
                    BookSquareTopicListItemView.IBookSquareViewData data = itemView.getData();
                    if (data.getId().equals(topicData.getId())) {
                        delIndex = i;
                        break;
                    }
                }
            }
        }
        if (delIndex >= 0) {
            mAdapter.remove(delIndex);
        }

    }

    /**
     * Opens the create-topic screen only when hosted by a ReaderBaseActivity; otherwise nothing
     * opens, but the click is still tracked.
     */
    private void onCreateTopicClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ReaderBaseActivity) {
            ReaderBaseActivity baseActivity = (ReaderBaseActivity) activity;
            // Removing before adding keeps the receiver registered once even after repeated taps.
            baseActivity.removeEventReceiver(activityEventReceiver);
            baseActivity.addEventReceiver(activityEventReceiver);
            //跳转新建话题区
            BookSquareBridge.jumpToCommitTopic(activity);
        }
        EventTrackAgent.onClick(view);
    }

    /**
     * The log text names onActivityFinish even when the call comes from onDestroy.
     */
    private void unregisterReceiver() {
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(loginReceiver);
            } catch (Exception e) {
                Logger.e(TAG, "onActivityFinish | error = " + e.getMessage());
            }
        }
    }

    /**
     * Binds the page exposure stat to the root view, then starts the first load with 0.
     */
    @Override
    protected void onLaunchSuccess(@NonNull View rootView, @NonNull Bundle extras, @Nullable Bundle savedInstanceState) {
        StatisticsBinder.bindStatistical(mPageFrameView.rootView, new AppStaticPageStat("topic_list_page"));
        loadData(0);
    }
}
