/*
 * Serves book-store tab pages from a TabInfo list to a sliding state pager adapter. getFragment
 * supplies the fragment for a position, and getItemKey supplies the TabInfo that identifies it.
 * Classify pages also receive the ViewPager passed to the constructor.
 */
package com.qq.reader.bookstore.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.bookstore.fragment.NativeBookStoreStackClassifyFragment;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.adapter.SlipedFragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NativeBookStoreFragmentPageAdapter extends
        SlipedFragmentStatePagerAdapter<TabInfo> {

    private List<TabInfo> tabInfos = new ArrayList<TabInfo>();

    private ViewPager viewPager;

    public NativeBookStoreFragmentPageAdapter(FragmentManager fm,
                                              List<TabInfo> newTabInfos) {
        this(fm, newTabInfos, null);
    }

    public NativeBookStoreFragmentPageAdapter(FragmentManager fm,
                                              List<TabInfo> newTabInfos, final ViewPager viewPager) {
        super(fm);
        // Null or empty input leaves the tab list empty; setTabInfos follows the same rule.
        if (newTabInfos != null && newTabInfos.size() > 0) {
            tabInfos.clear();
            tabInfos.addAll(newTabInfos);
        }
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return tabInfos.size();
    }

    @Override
    public BaseFragment getFragment(int pos) {
        // Positions past the end return null. The TabInfo's preset fragment is reused, or one is
        // created reflectively from its class; a creation or cast failure yields null.
        if (tabInfos.size() <= pos) {
            return null;
        }
        TabInfo tabInfo = tabInfos.get(pos);
        BaseFragment fragment;
        try {
            if (tabInfo.mFragment != null) {
                fragment = tabInfo.mFragment;
            } else {
                fragment = (BaseFragment) tabInfo.cls.newInstance();
            }
            // Only NativeBookStoreStackClassifyFragment pages get the pager, and only when one was
            // passed in.
            if (viewPager != null && fragment instanceof NativeBookStoreStackClassifyFragment) {
                ((NativeBookStoreStackClassifyFragment) fragment).setParentViewPager(viewPager);
            }

            // Args are applied on every call, including to a reused preset fragment.
            fragment.setHashArguments(tabInfo.args);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public TabInfo getItemKey(int pos) {
        // Out-of-range positions give a null key instead of throwing.
        if (tabInfos == null || pos < 0 || pos >= tabInfos.size()) {
            return null;
        } else {
            return tabInfos.get(pos);
        }
    }

    public void setTabInfos(List<TabInfo> tabInfoList) {
        // A null or empty list is ignored, so tabs cannot be cleared through this method.
        if (tabInfoList != null && tabInfoList.size() > 0) {
            tabInfos.clear();
            tabInfos.addAll(tabInfoList);
        }
    }

}
