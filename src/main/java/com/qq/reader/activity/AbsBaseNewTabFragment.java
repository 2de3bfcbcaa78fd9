/*
 * A base fragment for screens with a tab row and a paging area of child fragments. The subclass
 * supplies the layout, fills mTabList in initTabList, and builds each indicator and title view.
 * When the view is created, initBaseTabUI looks up the tab views, asks the subclass for its tabs,
 * and binds the pager adapter and the indicator delegate to that same list. Page-change events go
 * to the three abstract onViewPage hooks. Each fragment the adapter creates also goes to
 * getAdapterItem, so subclasses can set it up.
 */
package com.qq.reader.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.bookstore.adapter.NativeBookStoreFragmentPageAdapter;
import com.qq.reader.common.widget.magicindicator.MagicIndicatorDelegate;
import com.qq.reader.module.bookstore.qweb.InnerNestedViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.adapter.SlipedFragmentStatePagerAdapter;
import com.xx.pay.R;
import com.xx.reader.common.Constant;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * fragment 结构头部为title，中间为tab。带有ViewPager
 *
 */
public abstract class AbsBaseNewTabFragment extends ReaderBaseFragment {

    protected View mRootView;

    protected View mTitleBarLine;

    protected ImageView mTopBarLeftView;
    protected TextView mTitleView;


    protected ArrayList<TabInfo> mTabList = new ArrayList<TabInfo>();
    protected NativeBookStoreFragmentPageAdapter mAdapter;

    protected InnerNestedViewPager mViewPager;

    protected MagicIndicator mPagerSlidingTabStrip;

    protected View mCommon_tab_tabs_layout;

    protected View pagerSlideTabLine;

    /**
     * Stays -1 until the page listener in initBaseTabUI sees a selection; after that it holds the
     * last selected page index.
     */
    protected int mCurFragmentIndex = -1;

    protected ArrayList<View> mTitlelist = new ArrayList<>();

    public Fragment getCurFragment() {
        // Before initBaseTabUI runs, the adapter is null, so this returns null. mViewPager is
        // assigned before mAdapter, so once the adapter exists the pager does too.
        if(mAdapter == null){
            return null;
        }
        return mAdapter.getFragmentOrNull(mViewPager.getCurrentItem());
    }

    protected abstract String getTopBarTitle();

    protected abstract int getLayoutResourceId();

    protected abstract void initTabList(Bundle savedInstanceState);

    protected abstract IPagerIndicator getLocalPagerIndicator(Context context);

    protected abstract IPagerTitleView getPageTitleView(Context context, final int index);

    protected abstract void onViewPageScrollStateChanged(int state);

    protected abstract void onViewPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    protected abstract void onViewPageSelected(int position);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached in a field, so a later call to onCreateView returns the same
        // view instead of inflating a new one. It is inflated with no parent, so no container
        // layout params are applied.
        if(mRootView == null) {
            mRootView = inflater.inflate(getLayoutResourceId(), null);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host window gets hardware acceleration unless the device model key equals the one
        // excluded model string, or no activity is attached.
        if(!"Meizu_M040".equals(Constant.deviceModelKey)) {
            if (getActivity() != null) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }

        initBaseTabUI(savedInstanceState);

    }

    protected void initBaseTabUI(Bundle savedInstanceState) {

        mCommon_tab_tabs_layout = mRootView.findViewById(R.id.common_tab_tabs_layout);
        mPagerSlidingTabStrip = (MagicIndicator) mRootView.findViewById(R.id.common_tab_tabs);
        pagerSlideTabLine = mRootView.findViewById(R.id.common_tab__line);
        mViewPager = (InnerNestedViewPager) mRootView.findViewById(R.id.common_tab_viewpager);

        // The views are looked up first and the subclass fills mTabList next, because the
        // visibility check, the adapter and the delegate below all read that list.
        initTabList(savedInstanceState);//initTabList

        // With an empty list, the tab layout keeps whatever visibility the layout file gives it.
        if (mTabList != null && mTabList.size() > 0) {
            mCommon_tab_tabs_layout.setVisibility(View.VISIBLE);
        }

        // The adapter is built on the child fragment manager, the same one that
        // getSelfFragmentManager returns. Every fragment it hands out passes through
        // getAdapterItem first.
        mAdapter = new NativeBookStoreFragmentPageAdapter(getChildFragmentManager(), mTabList) {
            @Override
            public BaseFragment getFragment(int i) {
                BaseFragment fragment = super.getFragment(i);
                getAdapterItem(fragment, i);
                return fragment;
            }

        };
        // Keeps up to two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        // 首次布局后即移除自身
        mPagerSlidingTabStrip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mPagerSlidingTabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        magicIndicatorDelegate = new AbsMagicIndicatorDelegate(getContext(), mPagerSlidingTabStrip, mViewPager, mTabList);

        // 绑定适配器
        mViewPager.setAdapter(mAdapter);
        // The navigator is built only after the adapter is set, so it sees the final tab list.
        mAdapter.notifyDataSetChanged();
        magicIndicatorDelegate.initNavigator();
        // Removing the previous listener means a second run of this method, on the cached root and
        // pager, does not register duplicate listeners.
        if (mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                onViewPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                onViewPageScrolled( position,  positionOffset,  positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int i) {
                // The pager is told its current page and the index is recorded before the subclass
                // hook runs, so the hook can read mCurFragmentIndex.
                mViewPager.setCurrent(i);
                mCurFragmentIndex = i;
                onViewPageSelected(i);
            }
        };
        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private AbsMagicIndicatorDelegate magicIndicatorDelegate;

    /**
     * Must run after initBaseTabUI, because it uses mViewPager and mAdapter without null checks.
     * Setting the adapter again makes the pager rebuild its pages, and the navigator refresh keeps
     * the titles in step with the list.
     */
    public void  notifyAdapterChanged(){

        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        if (mPagerSlidingTabStrip != null) {
            mPagerSlidingTabStrip.getNavigator().notifyDataSetChanged();
        }
    }

    /**
     * Empty by default. The anonymous adapter calls it with every fragment it returns, together
     * with that fragment's index.
     */
    protected void getAdapterItem(BaseFragment fragment, int index) {
    }


    /**
     * Sends the creation of the indicator and of each title view to the subclass's abstract
     * methods, and reports adjust mode as off to the base delegate.
     */
    protected class AbsMagicIndicatorDelegate extends MagicIndicatorDelegate {
        public AbsMagicIndicatorDelegate(Context context, MagicIndicator magicIndicator, ViewPager viewPager, List<TabInfo> dataList) {
            super(context, magicIndicator, viewPager, dataList);
        }

        @Override
        protected IPagerIndicator createIndicator(Context context) {
            return getLocalPagerIndicator(context);
        }

        @Override
        protected boolean isAdjustMode() {
            return false;
        }

        @Override
        protected IPagerTitleView createTitleView(Context context, final int index) {
            return getPageTitleView( context,  index);
        }
    }

    /**
     * The child manager, which is also the one the pager adapter uses.
     */
    protected FragmentManager getSelfFragmentManager() {
        return getChildFragmentManager();
    }

    protected Fragment getFragment(int index) {
        // Throws if called before initBaseTabUI, because mAdapter is still null.
        return mAdapter.getFragmentOrNull(index);
    }

    @Override
    public void showProgress(@StringRes int resId) {
        // Shows a progress dialog for the given string resource, bound to this fragment.
        ProgressDialogHelper.show(this, resId);
    }

}
