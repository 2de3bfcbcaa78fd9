/*
 * Shows the ranking page. After the view is created it requests the rank catalog through an
 * activity-scoped view model, and the observed result flows through receiveData into refreshUI,
 * which builds one tab view and one ViewPager2 page per catalog entry. Tab clicks and page swipes
 * both call selectRankTab and store currentTabIndex, which keeps the tab strip and the pager in
 * step and lets a theme change restore the selection. A null catalog, null tabs, a missing
 * activity or a view model error switch the delegate to its loading-failed layout, whose button
 * starts the request again. The delegate is created in onCreateView, and every later method
 * depends on it.
 */
package com.xx.reader.rank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.common.stat.spider.AppStaticUtils;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.theme.ISkinnableActivityProcessor;
import com.xx.reader.rank.bean.RankTabBean;
import com.xx.reader.rank.bean.XXRankCatalogDataBean;
import com.xx.reader.rank.board.XXRankBoardFragment;
import com.xx.reader.rank.view.XXRankTabItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Route(path = "/bookstore/rank")
public class XXRankFragment extends ReaderBaseFragment {
    private static final String TAG = "XXRankFragment";
    /**
     * Set in onAttach and used to build the delegate and each tab item, so it must be set before
     * onCreateView runs.
     */
    private Context mContext;
    private XXRankViewDelegate mViewDelegate;
    private XXRankViewModel mViewModel;
    private LaunchParams mLaunchParams;

    // 记录当前页面的ViewPager2的页面，在切变主题的时候重新设置榜单的选择位置。
    private int currentTabIndex = 0;

    /**
     * Kept so that refreshUI can unregister the previous callback before it registers a new one;
     * otherwise each refresh would add one more listener.
     */
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView invoked", true);
        // The fragment lifecycle runs onAttach before this point, so mContext is already set here.
        this.mViewDelegate = new XXRankViewDelegate(this.mContext);
        return mViewDelegate.getRootView();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.i(TAG, "onViewCreated invoked", true);
        super.onViewCreated(view, savedInstanceState);
        // Registers the observer against the view lifecycle owner, which exists only once the view
        // has been created, so this cannot run earlier than onViewCreated.
        initViewModel();
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Kept for createXXRankBoardFragment, which copies these extras into every board page.
            mLaunchParams = LaunchParams.parse(bundle);
        }
        if(mViewModel != null) {
            // The result is not returned here; it arrives later through the LiveData observed in
            // initViewModel.
            mViewModel.requestRankCatalogData(getActivity());
        }
        this.initOnClickListener();
        StatisticsBinder.bindPageStatistical(mViewDelegate.getRootView(), dataSet -> {
            if(dataSet != null) {
                dataSet.put("pdid","ranking_list_page");
            }
        });
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }

    // 刷新页面UI，根据目录接口数据设置ViewPager2
    void refreshUI(@NotNull XXRankCatalogDataBean data, @NotNull FragmentActivity activity) {
        // A null list is treated as a failure. An empty list goes through and produces no tabs and
        // a pager with zero items.
        List<RankTabBean> tabs = data.getRankTabs();
        if(tabs == null) {
            mViewDelegate.setOnlyVisibleView(mViewDelegate.getLoadingFailedLayout());
            Logger.e(TAG, "refreshUI tabs is null", true);
            return;
        }
        LinearLayout container = mViewDelegate.getTabContainer();
        if(container != null) {
            // refreshUI runs on every LiveData emission, such as after a retry, so the old tabs
            // are cleared first to avoid adding them twice.
            container.removeAllViews();
            for (int i = 0; i < tabs.size(); i++) {
                container.addView(createXXRankTabItem(i, tabs.get(i)));
            }
            // Restores the earlier selection. For example, index 2 stays selected after a refresh.
            selectRankTab(currentTabIndex);
        }
        XXRankBoardFragment.Companion.setSCId(null);
        ViewPager2 viewPager2 = mViewDelegate.getViewPager();
        if(viewPager2 != null) {
            // A new adapter is created on each refresh. Passing this fragment ties the pages to
            // its child fragment manager and lifecycle.
            viewPager2.setAdapter(new FragmentStateAdapter(this) {
                @NonNull
                @Override
                public Fragment createFragment(int position) {
                    // The page position equals the tab index, so page i shows the board for
                    // tabs.get(i).
                    return createXXRankBoardFragment(tabs.get(position));
                }

                @Override
                public int getItemCount() {
                    return tabs.size();
                }
            });
            if(mPageChangeCallback != null) {
                viewPager2.unregisterOnPageChangeCallback(mPageChangeCallback);
            }
            mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    XXRankFragment.this.selectRankTab(position);
                    // Swipes also update the saved index, so onPostThemeChanged restores the page
                    // the user actually reached.
                    currentTabIndex = position;
                }
            };
            viewPager2.registerOnPageChangeCallback(mPageChangeCallback);
        }
    }

    /**
     * 根据每一个tabbean创建一个tabItemView
     */
    private XXRankTabItem createXXRankTabItem(int current, RankTabBean tabBean) {
        // current is captured by the click lambda, so each tab jumps to its own page.
        XXRankTabItem tabItem = new XXRankTabItem(this.mContext);
        tabItem.setData(tabBean.getTabName());
        tabItem.setOnClickListener(v -> {
            selectRankTab(current);
            ViewPager2 viewPager2 = mViewDelegate.getViewPager();
            if(viewPager2 != null) {
                // false switches the page without the scroll animation.
                viewPager2.setCurrentItem(current, false);
            }
            currentTabIndex = current;
            StatisticsBinder.trackClick(v);
            EventTrackAgent.onClick(v);
        });
        // Attaches the click statistics for this tab; the tab name goes into x5 as JSON under the
        // key "cate".
        StatisticsBinder.bindStatistical(tabItem, dataSet -> {
            if(dataSet != null) {
                dataSet.put("did","cate");
                dataSet.put("x2", "3");
                dataSet.put("x5", AppStaticUtils.buildKeyValueJson("cate", tabBean.getTabName()));
            }
        });
        return tabItem;
    }

    /**
     * 设置返回按钮，设置刷新按钮，设置滚动控制渐变边界的展示
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initOnClickListener() {
        // Back finishes the whole hosting activity instead of only leaving this fragment.
        if(mViewDelegate.getLeftBackImg() != null) {
            mViewDelegate.getLeftBackImg().setOnClickListener(v -> {
                if(getActivity() != null) {
                    getActivity().finish();
                }
                EventTrackAgent.onClick(v);
            });
        }
        // Only an EmptyView exposes a retry button; any other failed layout gets no retry handler.
        if(mViewDelegate.getLoadingFailedLayout() instanceof EmptyView) {
            ((EmptyView) mViewDelegate.getLoadingFailedLayout()).getButtonView().setOnClickListener(v -> {
                // Shows the loading layout while the request runs; receiveData later swaps in the
                // content or the failed layout.
                mViewDelegate.setOnlyVisibleView(mViewDelegate.getLoadingLayout());
                if(mViewModel == null) {
                    // The view model is null when initViewModel failed earlier, so a retry
                    // attempts to set it up again before requesting.
                    initViewModel();
                }
                if(mViewModel != null) {
                    mViewModel.requestRankCatalogData(getActivity());
                }
                EventTrackAgent.onClick(v);
            });
        }
        //设置滚动的渐变色展示
        if(mViewDelegate.getTabScroll() != null) {
            // View.setOnScrollChangeListener needs API 23, which is why this method and
            // onViewCreated carry @RequiresApi.
            mViewDelegate.getTabScroll().setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // The left fade is hidden only when the strip sits at its left edge.
                mViewDelegate.setLeftGradientVisibility(scrollX == 0 ? View.GONE : View.VISIBLE);
                if(mViewDelegate.getTabContainer() != null) {
                    // The right edge is reached when scrollX plus the viewport width equals the
                    // content width. For example, with a container of 1000, a viewport of 400 and
                    // scrollX of 600, the right fade is hidden.
                    int visibility = scrollX + v.getWidth() == mViewDelegate.getTabContainer().getWidth() ? View.GONE : View.VISIBLE;
                    mViewDelegate.setRightGradientVisibility(visibility);
                }
            });
        }
    }

    // 初始化ViewModel
    private void initViewModel() {
        try {
            FragmentActivity activity = getActivity();
            if(activity != null) {
                // Scoping the view model to the activity lets the last loaded catalog outlive this
                // view. Observing with the view lifecycle owner stops delivery once the view is
                // destroyed, and a new observer receives the latest value.
                this.mViewModel = new ViewModelProvider(activity).get(XXRankViewModel.class);
                this.mViewModel.getCatalogLiveData().observe(this.getViewLifecycleOwner(), data -> {
                    receiveData(data);
                });
                Logger.i(TAG, "onViewCreated success", true);
            } else {
                mViewDelegate.setOnlyVisibleView(mViewDelegate.getLoadingFailedLayout());
                Logger.e(TAG, "onViewCreated getActivity is null", true);
            }
        } catch (Exception e) {
            // Any exception from creating or observing the view model leaves the page on the
            // failed layout instead of crashing.
            mViewDelegate.setOnlyVisibleView(mViewDelegate.getLoadingFailedLayout());
            Logger.e(TAG, "onViewCreated error: " + e.getMessage(), true);
            e.printStackTrace();
        }
    }

    private void receiveData(XXRankCatalogDataBean data) {
        if(data == null) {
            mViewDelegate.setOnlyVisibleView(mViewDelegate.getLoadingFailedLayout());
            Logger.e(TAG, "reveiceData bean is null", true);
        } else {
            FragmentActivity activity = this.getActivity();
            if(activity == null) {
                mViewDelegate.setOnlyVisibleView(mViewDelegate.getLoadingFailedLayout());
                Logger.e(TAG, "reveiceData getActivity is null", true);
            } else {
                this.refreshUI(data, activity);
                mViewDelegate.setOnlyVisibleView(mViewDelegate.getContentView());
            }
        }
    }

    // 创建内容的Fragment给ViewPager2使用
    private XXRankBoardFragment createXXRankBoardFragment(RankTabBean tabBean) {
        XXRankBoardFragment boardFragment = new XXRankBoardFragment();
        LaunchParams launchParams;
        Bundle args;
        // Copying into a new Bundle means adding rank_tab_data does not change the extras held by
        // mLaunchParams.
        if(mLaunchParams != null) {
            args = new Bundle(mLaunchParams.getExtras());
        } else {
            args = new Bundle();
        }
        args.putSerializable("rank_tab_data", tabBean);
        // The tab bean and launch extras are nested inside the LaunchParams extras, and the
        // LaunchParams is the only fragment argument, under PAGE_FRAME_FRAGMENT_PARAMS.
        // Pull-to-refresh and load-more are turned on.
        launchParams = new LaunchParams.Builder().setPullRefreshEnable(true).setLoadMoreEnable(true).setExtras(args).build();
        args = new Bundle();
        args.putParcelable("PAGE_FRAME_FRAGMENT_PARAMS", launchParams);
        boardFragment.setArguments(args);
        return boardFragment;
    }

    /**
     * 控制指定位置的Tab为当前选中的Tab，并控制HorizontalScrollView滚动到恰当的位置展示当前选中的Tab
     *
     * @param tabIndex 当前选中的Tab
     */
    private void selectRankTab(int tabIndex) {
        LinearLayout container = mViewDelegate.getTabContainer();
        if(container != null) {
            // Marks exactly the child at tabIndex as selected; an index out of range leaves every
            // tab unselected.
            for(int i = 0; i < container.getChildCount(); i++) {
                if(container.getChildAt(i) instanceof XXRankTabItem) {
                    ((XXRankTabItem) container.getChildAt(i)).setIsSelected(i == tabIndex);
                }
            }
            HorizontalScrollView scrollView = mViewDelegate.getTabScroll();
            if(scrollView != null && container.getChildAt(tabIndex) != null) {
                // Centres the tab in the viewport. For example, a tab at x 500 with width 100 in a
                // 400-wide viewport gives 500 + 50 - 200 = 350. HorizontalScrollView clamps
                // targets below zero or past the end.
                scrollView.smoothScrollTo((int) container.getChildAt(tabIndex).getX() + container.getChildAt(tabIndex).getWidth()/2 - scrollView.getWidth()/2,0);
            }
        }
    }

    @Override
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcessor.Callback() {
            @Override
            public void onPreThemeChanged() {
                //白天夜间模式切换准备
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onPostThemeChanged() {
                // Reapplies the gradient colours and the selected-tab styling after a day or night
                // switch, using the saved index.
                if(mViewDelegate != null) {
                    mViewDelegate.updateGradientBackground();
                    selectRankTab(currentTabIndex);
                }
            }
        };
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both overloads store the context, so mContext is set on whichever one the system calls.
        this.mContext = context;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }
}
