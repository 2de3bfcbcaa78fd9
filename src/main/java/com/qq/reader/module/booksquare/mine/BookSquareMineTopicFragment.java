/*
 * Builds a nested two-tab pager of BookSquareMineTopicListFragment instances, each given a
 * LaunchParams bundle and a showType of "2" or "3". The indicator is pinned to the bottom left of
 * the title area. onCreateView inflates the root only once. Every call then runs initView, which
 * creates a new child-fragment adapter and links the pager to the parent pager, and then initData,
 * which rebuilds the tab list and notifies that adapter. setParentViewPager has to be called
 * before onCreateView for the link to reach the inner pager.
 */
package com.qq.reader.module.booksquare.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.bookstore.adapter.NativeBookStoreFragmentPageAdapter;
import com.qq.reader.common.widget.magicindicator.BookStackMenuIndicatorDelegate;
import com.qq.reader.module.bookstore.qweb.InnerNestedViewPager;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.RankBoardViewPage;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.ZipTabInfo;
import com.xx.pay.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BookSquareMineTopicFragment extends ReaderBaseFragment {
    protected MagicIndicator mIndicator;
    protected NativeBookStoreFragmentPageAdapter mPagerAdapter;
    private View mRootView;
    protected InnerNestedViewPager mViewPager;
    private BookStackMenuIndicatorDelegate magicIndicatorDelegate;
    /**
     * Set from outside through setParentViewPager and read only in initView. It stays null if it
     * is never set.
     */
    private ViewPager parentViewPager;
    private List<TabInfo> mTabList = new ArrayList<>();

    private void initData() {
        // onCreateView reruns initData on each view creation while mTabList persists, so clearing
        // it stops the tabs from doubling.
        mTabList.clear();
        Bundle spBundle = new Bundle();
        // The first tab's params enable only pull-to-refresh; the second tab's also enable
        // load-more.
        LaunchParams.Builder builder = new LaunchParams.Builder();
        builder.setPullRefreshEnable(true);
        builder.setPullRefreshEnable(true);
        spBundle.putParcelable("PAGE_FRAME_FRAGMENT_PARAMS", builder.build());
        spBundle.putString("showType", "2");
        BookSquareMineTopicListFragment fragment = new BookSquareMineTopicListFragment();
        fragment.setArguments(spBundle);
        mTabList.add(new TabInfo(fragment, null, "我发表的", null));
        // A fresh bundle and builder keep the second tab's arguments separate from the first
        // tab's.
        spBundle = new Bundle();
        builder = new LaunchParams.Builder();
        builder.setLoadMoreEnable(true);
        builder.setPullRefreshEnable(true);
        spBundle.putParcelable("PAGE_FRAME_FRAGMENT_PARAMS", builder.build());
        spBundle.putString("showType", "3");
        fragment = new BookSquareMineTopicListFragment();
        fragment.setArguments(spBundle);
        mTabList.add(new TabInfo(fragment, null, "我关注的", null));
        mPagerAdapter.setTabInfos(mTabList);
        mPagerAdapter.notifyDataSetChanged();
    }

    private void initView() {
        mViewPager = (InnerNestedViewPager) mRootView.findViewById(R.id.common_tab_viewpager);
        mViewPager.setViewPager(parentViewPager);
        // The child fragment manager is used because the tab fragments live inside this fragment.
        // setParentFragment gives the adapter a reference back to this fragment.
        mPagerAdapter = new NativeBookStoreFragmentPageAdapter(getChildFragmentManager(), mTabList);
        mPagerAdapter.setParentFragment(this);
        mViewPager.addOnPageChangeListener(mPagerAdapter.getForwardingPageListener());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setEnableScroll(true);
        // With two tabs, keeping one page off screen keeps both tab fragments alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.initViewPager();
        mViewPager.setShouldIntercept(new RankBoardViewPage.ShouldIntercept() {
            @Override
            public void reset() {
            }

            @Override
            public boolean shouldIntercept() {
                return true;
            }
        });
        mIndicator = (MagicIndicator) mRootView.findViewById(R.id.common_tab_tabs);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIndicator.getLayoutParams();
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.common_dp_12);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT. The left and bottom margins come from the
        // common_dp_12 and common_dp_10 dimension resources.
        lp.height = -2;
        // drop CENTER_IN_PARENT, align the tabs to the parent's bottom
        lp.removeRule(13);
        lp.addRule(12);
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        mIndicator.setLayoutParams(lp);
        magicIndicatorDelegate = new BookStackMenuIndicatorDelegate(getActivity(), mIndicator, mViewPager, mTabList, new BookStackMenuIndicatorDelegate.IIndicatorListener() {
            @Override
            public void onZipTabSelected(ZipTabInfo tagInfo) {
            }
        });
        magicIndicatorDelegate.initNavigator();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        mRootView.findViewById(R.id.common_tab__line).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated root is kept in the field and reused on later calls, yet initView and
        // initData still run every time.
        if (this.mRootView == null) {
            this.mRootView = inflater.inflate(R.layout.common_magicindirator_tab_layout, container, false);
        }
        initView();
        initData();
        return this.mRootView;
    }

    public void setParentViewPager(ViewPager parentViewPager) {
        this.parentViewPager = parentViewPager;
    }

    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
}
