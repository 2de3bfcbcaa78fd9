package com.qq.reader.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qq.reader.common.widget.PagerSlidingTabStrip;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.adapter.SlipedFragmentStatePagerAdapter;
import com.xx.reader.R;

import java.util.ArrayList;

/**
 * The tab screen of BaseWebTabActivity as a fragment (a tab of a tab container): the layout
 * common_web_tab_layout with its title bar, tab row, tab line and pager, whose pages are built from
 * mTabList. Views are looked up first, then the subclass fills mTabList (initTabList), then the
 * adapter is bound; a subclass that fills mTabList later calls mAdapter.notifyDataSetChanged.
 */
public abstract class BaseWebTabFragment extends ReaderBaseFragment {

    protected View mRootView;
    protected View mCommon_tab_tabs_layout;
    protected PagerSlidingTabStrip mPagerSlidingTabStrip;
    protected View pagerSlideTabLine;
    protected WebAdViewPager mViewPager;

    protected ArrayList<TabInfo> mTabList = new ArrayList<TabInfo>();
    protected SlidViewPagerAdapter mAdapter;

    protected abstract int getLayoutResourceId();

    protected abstract String getTopBarTitle();

    protected abstract void initTabList(Bundle extra);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResourceId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBaseTabUI(savedInstanceState);
    }

    /**
     * Finds the tab views, lets the subclass fill mTabList, then binds the adapter (on
     * getSelfFragmentManager) to the pager and the strip to the pager. With more than one tab the
     * tab row shows.
     */
    protected void initBaseTabUI(Bundle extra) {
        mCommon_tab_tabs_layout = mRootView.findViewById(R.id.common_tab_tabs_layout);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) mRootView.findViewById(R.id.common_tab_tabs);
        pagerSlideTabLine = mRootView.findViewById(R.id.common_tab__line);
        mViewPager = (WebAdViewPager) mRootView.findViewById(R.id.common_tab_viewpager);

        initTabList(extra);

        if (mTabList.size() > 1) {
            mCommon_tab_tabs_layout.setVisibility(View.VISIBLE);
        }
        mAdapter = new SlidViewPagerAdapter(getSelfFragmentManager());
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(mAdapter.getForwardingPageListener());
        mViewPager.setAdapter(mAdapter);
        mPagerSlidingTabStrip.setViewPager(mViewPager);
        View titleView = mRootView.findViewById(R.id.profile_header_title);
        if (titleView instanceof android.widget.TextView && getTopBarTitle() != null) {
            ((android.widget.TextView) titleView).setText(getTopBarTitle());
        }
    }

    /** The manager the pages are added to; the pages of a tab are its child fragments. */
    protected FragmentManager getSelfFragmentManager() {
        return getChildFragmentManager();
    }

    /** The page shown, or null before the adapter is bound or while it is not created. */
    public Fragment getCurFragment() {
        if (mViewPager == null || mAdapter == null) {
            return null;
        }
        return mAdapter.getFragmentOrNull(mViewPager.getCurrentItem());
    }

    /** The created page at index, or null. */
    protected Fragment getFragment(int index) {
        if (mAdapter == null) {
            return null;
        }
        return mAdapter.getFragmentOrNull(index);
    }

    /**
     * Pages from mTabList, read at each call: a preset TabInfo.mFragment is reused, otherwise its
     * class is created; arguments and title come from the TabInfo.
     */
    public class SlidViewPagerAdapter extends SlipedFragmentStatePagerAdapter<TabInfo> {

        public SlidViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTabList == null ? 0 : mTabList.size();
        }

        @Override
        public TabInfo getItemKey(int position) {
            if (mTabList == null || position < 0 || position >= mTabList.size()) {
                return null;
            }
            return mTabList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            TabInfo item = getItemKey(position);
            return item == null ? null : item.title;
        }

        @Override
        public BaseFragment getFragment(int index) {
            TabInfo item = getItemKey(index);
            if (item == null) {
                return null;
            }
            BaseFragment fragment = item.mFragment;
            if (fragment == null) {
                try {
                    fragment = (BaseFragment) item.cls.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            fragment.setHashArguments(item.args);
            fragment.setTitle(item.title);
            return fragment;
        }

        /** The created page at index, or null when it is not (or no longer) created. */
        public BaseFragment getFragmentAt(int index) {
            return getFragmentOrNull(index);
        }
    }
}
