/*
 * Shows an author's home page in the page-frame base fragment, with a view delegate for the UI and
 * a view model for data and follow state. On launch it starts loading, wires the back, follow and
 * retry clicks, and listens to scrolling to fade the title. Once data arrives, onDataInit stores
 * the author info, passes the follow status to the view model and fills the header. An observer on
 * the view model's follow state keeps the follow button, the push guide and the button's
 * statistics label in step. Follow clicks reach the view model only after author info with a
 * non-null uguid has been stored.
 */
package com.xx.reader.author;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.common.stat.spider.AppStaticPageStat;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWResUtil;
import com.ixlefen.reader.zebra.loader.ObserverEntity;

@Route(path = "/author/homepage_info")
public class XXAuthorHomePageFragment extends BasePageFrameFragment<XXAuthorHomePageViewDelegate, XXAuthorHomePageViewModel> {

    private static final String TAG = "XXAuthorHomePageFragment";

    /**
     * 页面获取到的作者信息
     */
    private AuthorInfo authorInfo;

    @Override
    public void showProgress(@StringRes int id) {
        ProgressDialogHelper.show(this, id);
    }

    @Override
    protected Class<XXAuthorHomePageViewModel> onCreatePageFrameViewModel(@NonNull Bundle arguments) {
        return XXAuthorHomePageViewModel.class;
    }

    @Override
    protected void onLaunchSuccess(@NonNull View containerView, @NonNull Bundle initParams, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG,"onLaunchSuccess: ");
        loadData(0);

        initClickListener();
        initScrollListener();

        //观察作者关注状态
        mViewModel.getFollowState().observe(getViewLifecycleOwner(), integer -> {
            // A null value or any value other than 1 counts as not followed.
            boolean isFollowed = integer != null && integer == 1;
            mPageFrameView.updateFollowButton(isFollowed);
            mPageFrameView.showPushGuide(isFollowed);

            // The statistics label is rebound on every change, so a click is recorded as the
            // action it will perform: cancel_follow while followed, follow otherwise.
            if (isFollowed) {
                StatisticsBinder.bindStatistical(mPageFrameView.getFollowButton(), new AppStaticButtonStat("cancel_follow"));
            } else {
                StatisticsBinder.bindStatistical(mPageFrameView.getFollowButton(), new AppStaticButtonStat("follow"));
            }
        });

        // The title starts fully opaque, and scrollMounting recomputes it on the first scroll.
        mPageFrameView.updateTitleAlpha(1);

        bindStat();
    }

    @Override
    protected XXAuthorHomePageViewDelegate onCreatePageFrameViewDelegate(@NonNull Context context) {
        return new XXAuthorHomePageViewDelegate(context);
    }

    @Override
    public void onDataInit(@NonNull ObserverEntity entity) {
        super.onDataInit(entity);
        // The cast assumes the loader returned an XXAuthorHomePageBean. A null result or any
        // missing level returns early and leaves the previous authorInfo and header untouched.
        XXAuthorHomePageBean data = (XXAuthorHomePageBean) entity.zebra.getData();

        if (data == null || data.getData() == null || data.getData().getAuthorInfo() == null) {
            return;
        }
        authorInfo = data.getData().getAuthorInfo();

        // The view model holds the follow state that the observer registered in onLaunchSuccess
        // watches.
        mViewModel.setFollowState(authorInfo.getFollowStatus());

        mPageFrameView.setAuthorId(authorInfo.getUguid());
        mPageFrameView.showAuthorBasicInfo(authorInfo.getImgUrl(), authorInfo.getName());
    }

    private void initClickListener() {
        if (mPageFrameView.getLeftBackButton() != null) {
            // Records the click, closes the host activity only if the fragment is still attached,
            // then reports the click to the event agent.
            mPageFrameView.getLeftBackButton().setOnClickListener(v -> {
                StatisticsBinder.trackClick(v);
                if (getActivity() != null) {
                    getActivity().finish();
                }
                EventTrackAgent.onClick(v);
            });
        }

        if (mPageFrameView.getFollowButton() != null) {
            mPageFrameView.getFollowButton().setOnClickListener(view -> {
                followAction();
                EventTrackAgent.onClick(view);
            });
        }

        // Only an EmptyView exposes a retry button; tapping it shows the error view and restarts
        // loading with the same argument used at launch.
        if (mPageFrameView.emptyView instanceof EmptyView) {
            ((EmptyView) mPageFrameView.emptyView).getButtonView().setOnClickListener(view -> {
                mPageFrameView.showView(mPageFrameView.errorView);
                loadData(0);
                EventTrackAgent.onClick(view);
            });
        }
    }

    /**
     * 点击关注按钮
     * 关注或者取消关注
     */
    private void followAction() {
        // Clicks are ignored while the fragment is detached, before author info has arrived, or
        // when the author has no uguid.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (authorInfo != null) {
            Long uguid = authorInfo.getUguid();
            if (uguid == null) {
                return;
            }
            mViewModel.followAuthor(activity, uguid);
        }
    }

    private void initScrollListener() {
        // Every scroll event, in either direction, recomputes the title alpha.
        mPageFrameView.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollMounting();
            }
        });
    }

    /**
     * Maps the bottom edge of the view at adapter position 0 to a title alpha: (bottom -
     * common_dp_16) / common_dp_30, clamped to 0..1. With common_dp_16 = a and common_dp_30 = b, a
     * bottom of a + b/2 gives 0.5, a bottom at or below a gives 0, and a bottom at or above a + b
     * gives 1.
     */
    private void scrollMounting() {
        RecyclerView recyclerView = mPageFrameView.recyclerView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // With no children laid out, nothing is updated and the alpha keeps its last value.
            if (layoutManager.getChildCount() > 0) {
                View firstVisiableChildView = layoutManager.findViewByPosition(0);
                if (firstVisiableChildView != null) {
                    float percent = (firstVisiableChildView.getBottom() - YWResUtil.getDimension2(getContext(), R.dimen.common_dp_16))
                            / YWResUtil.getDimension2(getContext(), R.dimen.common_dp_30);
                    if (percent < 0) {
                        percent = 0f;
                    } else if (percent > 1) {
                        percent = 1f;
                    }

                    mPageFrameView.updateTitleAlpha(percent);
                } else {
                    mPageFrameView.updateTitleAlpha(0f);
                }

            }
        }
    }

    /**
     * The follow button is not tagged here, because the follow-state observer binds its label.
     */
    private void bindStat() {
        StatisticsBinder.bindPageStatistical(mPageFrameView.rootView, new AppStaticPageStat("author_home_page"));
        StatisticsBinder.bindStatistical(mPageFrameView.getLeftBackButton(), new AppStaticButtonStat("return"));
    }
}
