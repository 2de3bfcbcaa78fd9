/*
 * Shows a paged list of posts on top of the page-frame base. onLaunchSuccess binds statistics,
 * starts the loading animation and calls loadData(0). The first page of results arrives in
 * onDataInit and later pages arrive in onDataAddMore. Both handlers pass the response's next
 * cursor to the view model, and they mark load-more as complete or ended depending on whether that
 * cursor is empty. Failures and empty results switch the frame to its empty view, which initUI
 * restyles and which reloads when clicked. While the view exists, an activity event receiver
 * reloads the list after certain activity results.
 */
package com.qq.reader.module.booksquare.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.QRToastUtil;
import com.qq.reader.module.booksquare.BookSquareBridge;
import com.qq.reader.module.booksquare.post.list.BookSquarePostListNetResponse;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.theme.ISkinnableActivityProcesser;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.baseutil.YWKotlinExtensionKt;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

import java.util.List;

public final class BookSquareMinePostListFragment extends BasePageFrameFragment<BookSquareMinePostListViewDelegate, BookSquareMinePostListViewModel> {
    private static final String TAG = "BookSquareMinePostListFragment";
    /**
     * Added to the host activity in onActivityCreated and removed in onDestroyView. It reacts only
     * to event code 1001 when the data is an ActivityResult with one of three result codes, and
     * calls loadData(1) in that case.
     */
    final EventReceiver<Object> mActivityEventReceiver = new EventReceiver<Object>() {

        @Override
        public void onEvent(int eventCode, @Nullable Object eventData) {
            // Assigned inside the condition below. The instanceof test runs first, so the cast
            // cannot fail, and short-circuiting skips the result-code checks when that test is
            // false.
            ReaderBaseActivity.ActivityResult result;
            // reload the list when returning from a page that changed posts
            if (eventCode == 1001 && (eventData instanceof ReaderBaseActivity.ActivityResult) && ((result = (ReaderBaseActivity.ActivityResult) eventData).resultCode == 5105 || result.resultCode == 5103 || result.resultCode == 5104)) {
                BookSquareMinePostListFragment.this.loadData(1);
            }
        }
    };

    /**
     * Used by the empty view's click listener: it reloads with loadData(1) and then records the
     * click for statistics.
     */
    private void onReloadClick(final View view) {
        loadData(1);
        EventTrackAgent.onClick(view);
    }

    private void showView(View view) {
        this.mPageFrameView.showView(view);
    }

    @Override
    protected ISkinnableActivityProcesser.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcesser.Callback() {

            @Override
            public void onPreThemeChanged() {
            }

            @Override
            public void onPostThemeChanged() {
                // Rebinds the list rows after a theme switch so they redraw with the new skin.
                BookSquareMinePostListFragment.this.mAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    protected void initUI() {
        super.initUI();
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN | SOFT_INPUT_ADJUST_RESIZE
        getActivity().getWindow().setSoftInputMode(19);
        // swipeRefreshLayout and emptyView are each null-checked, so a frame without them skips
        // this styling.
        if (this.mPageFrameView.swipeRefreshLayout != null) {
            this.mPageFrameView.swipeRefreshLayout.setRefreshAnimationStyle(2);
        }
        if (this.mPageFrameView.emptyView != null) {
            // A click anywhere on the empty view reloads. The EmptyView button gets its own
            // listener later, in onDataInit, when the list comes back empty.
            this.mPageFrameView.emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onReloadClick(view);
                }
            });
        }
        if (this.mPageFrameView.emptyView instanceof EmptyView) {
            EmptyView emptyView = (EmptyView) this.mPageFrameView.emptyView;
            TextView buttonView = emptyView.getButtonView();
            if (buttonView != null) {
                ViewGroup.LayoutParams buttonLayoutParams = buttonView.getLayoutParams();
                // If the button's params are not margin params, new 138x40 dp MarginLayoutParams
                // replace them, so the later cast cannot fail. Otherwise the existing params are
                // resized in place. Either way the top margin is set to 24 dp.
                if (!(buttonLayoutParams instanceof ViewGroup.MarginLayoutParams)) {
                    buttonLayoutParams = new ViewGroup.MarginLayoutParams(YWCommonUtil.dpToPx(138.0f), YWCommonUtil.dpToPx(40.0f));
                } else {
                    buttonLayoutParams.width = YWCommonUtil.dpToPx(138.0f);
                    buttonLayoutParams.height = YWCommonUtil.dpToPx(40.0f);
                }
                ((ViewGroup.MarginLayoutParams) buttonLayoutParams).topMargin = YWCommonUtil.dpToPx(24.0f);
                buttonView.setLayoutParams(buttonLayoutParams);
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension value is applied as raw
                // pixels.
                buttonView.setTextSize(0, com.ixlefen.baseutil.YWResUtil.getDimension2(getContext(), R.dimen.text_size_class_3));
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is attached only when the host is a ReaderBaseActivity, and onDestroyView
        // removes it under the same check.
        if (getActivity() instanceof ReaderBaseActivity) {
            ((ReaderBaseActivity) getActivity()).addEventReceiver(this.mActivityEventReceiver);
        }
    }

    @Override
    protected Class<BookSquareMinePostListViewModel> onCreatePageFrameViewModel(@NonNull Bundle savedInstanceState) {
        return BookSquareMinePostListViewModel.class;
    }

    @Override
    public void onDataAddMore(ObserverEntity observerEntity) {
        // Any failure before the payload is read marks load-more as failed. Rows already shown
        // stay in place and the cursor is not changed.
        if (observerEntity == null || !observerEntity.isSuccess() || observerEntity.zebra == null) {
            this.mAdapter.loadMoreFail();
            return;
        }
        BookSquarePostListNetResponse netResponse = (BookSquarePostListNetResponse) observerEntity.zebra.getData();
        // A non-zero code also counts as failure. An empty page ends paging without touching the
        // cursor.
        if (netResponse == null || netResponse.getCode() != 0) {
            this.mAdapter.loadMoreFail();
        } else if (observerEntity.zebra.getViewBindItems() == null || observerEntity.zebra.getViewBindItems().isEmpty()) {
            this.mAdapter.loadMoreEnd();
        } else {
            this.mAdapter.addData(observerEntity.zebra.getViewBindItems());
            // Example: a nextCursor of "abc" keeps load-more open and stores "abc" in the view
            // model. Null data or an empty cursor ends paging, and that null or empty cursor is
            // still stored.
            String cursor = netResponse.getData() != null ? netResponse.getData().getNextCursor() : null;
            if (TextUtils.isEmpty(cursor)) {
                this.mAdapter.loadMoreEnd();
            } else {
                this.mAdapter.loadMoreComplete();
            }
            this.mViewModel.setCursor(cursor);
        }
    }

    @Override
    public void onDataInit(ObserverEntity observerEntity) {
        // The entity and its zebra are dereferenced before any check, so both must be non-null
        // here.
        BookSquarePostListNetResponse netResponse = (BookSquarePostListNetResponse) observerEntity.zebra.getData();
        List data = observerEntity.zebra.getViewBindItems();
        // There are three outcomes. A failed request shows the network-error empty state. Success
        // with code 0, or with no parsed response, fills the list or shows the empty prompt. Any
        // other code shows a toast plus the server message.
        if (!observerEntity.isSuccess()) {
            showView(this.mPageFrameView.emptyView);
            if (this.mPageFrameView.emptyView instanceof EmptyView) {
                EmptyView emptyView = (EmptyView) this.mPageFrameView.emptyView;
                emptyView.setViewType(1);
                emptyView.setContentText("网络不好，请检查网络设置");
            }
        } else if (netResponse == null || netResponse.getCode() == 0) {
            if (data == null || data.isEmpty()) {
                showView(this.mPageFrameView.emptyView);
                if (this.mPageFrameView.emptyView instanceof EmptyView) {
                    EmptyView emptyView2 = (EmptyView) this.mPageFrameView.emptyView;
                    emptyView2.setViewType(3);
                    emptyView2.setIconResource(R.drawable.img_empty);
                    // The prompt depends on the view model's showType: "2" and "3" each have their
                    // own message, and any other value leaves it blank.
                    emptyView2.setContentText("2".equals(this.mViewModel.getShowType()) ? "暂无发表的帖子" : "3".equals(this.mViewModel.getShowType()) ? "低版本收藏的书单，会显示在这里" : "");
                    emptyView2.setButtonText("去书荒广场看看");
                    emptyView2.setButtonClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The button leads to the topic list through BookSquareBridge, with
                            // this fragment's activity as the starting point.
                            BookSquareBridge.jumpToTopicList(BookSquareMinePostListFragment.this.getActivity());
                            EventTrackAgent.onClick(view);
                        }
                    });
                }
                // Returning here skips the cursor update, so the view model keeps whatever cursor
                // it already had.
                return;
            }
            // setNewData replaces any earlier rows, unlike addData in onDataAddMore. The cursor
            // handling that follows mirrors onDataAddMore, and then the recycler view is shown.
            this.mAdapter.setNewData(data);
            String cursor = netResponse != null && netResponse.getData() != null ? netResponse.getData().getNextCursor() : null;
            if (TextUtils.isEmpty(cursor)) {
                this.mAdapter.loadMoreEnd();
            } else {
                this.mAdapter.loadMoreComplete();
            }
            this.mViewModel.setCursor(cursor);
            showView(this.mPageFrameView.recyclerView);
        } else {
            // An empty server message falls back to the default error toast, but that same
            // possibly empty message is still written into the empty view.
            if (TextUtils.isEmpty(netResponse.getMsg())) {
                QRToastUtil.showDefaultErrorToast();
            } else {
                QRToastUtil.showToast(netResponse.getMsg());
            }
            showView(this.mPageFrameView.emptyView);
            if (this.mPageFrameView.emptyView instanceof EmptyView) {
                EmptyView emptyView3 = (EmptyView) this.mPageFrameView.emptyView;
                emptyView3.setViewType(1);
                emptyView3.setContentText(netResponse.getMsg());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof ReaderBaseActivity) {
            ((ReaderBaseActivity) getActivity()).removeEventReceiver(this.mActivityEventReceiver);
        }
    }

    @Override
    protected void onLaunchSuccess(@NonNull View rootView, @NonNull Bundle arguments, @Nullable Bundle savedInstanceState) {
        Bundle mBundle = getArguments();
        // Statistics binding is skipped when there are no arguments or no showType. This null
        // check also lets the equals calls on showType below run without a null error.
        if (!(mBundle == null || mBundle.getString("showType") == null)) {
            final String showType = mBundle.getString("showType");
            StatisticsBinder.bind(this.mPageFrameView.rootView, new IStatistical() {

                @Override
                public void collect(DataSet ds) {
                    // showType "2" and "3" map to distinct page ids. Any other value reports only
                    // x2, which is always "0".
                    if (showType.equals("2")) {
                        ds.put("pdid", "invitation_comment_page");
                    } else if (showType.equals("3")) {
                        ds.put("pdid", "invitation_collect_page");
                    }
                    ds.put("x2", "0");
                }
            });
        }
        // The cast requires the loading view to hold a LottieAnimationView under default_progress,
        // an id taken from a different R class than the imported one.
        LottieUtil.applyLoadingAnimation(getContext(), (LottieAnimationView) this.mPageFrameView.loadingView.findViewById(com.xx.reader.R.id.default_progress));
        loadData(0);
    }

    @Override
    protected BookSquareMinePostListViewDelegate onCreatePageFrameViewDelegate(Context context) {
        // The context passed in is ignored; the fragment's own getContext() is used instead.
        return new BookSquareMinePostListViewDelegate(getContext());
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
}
