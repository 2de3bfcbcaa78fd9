/*
 * Pages a ViewPager through book-stack tab fragments described by a TabInfo list, and runs the
 * fragment transactions itself. instantiateItem either reattaches a fragment already registered
 * under the position's tag and pushes that tab's current args into it, or builds one through
 * getItem and adds it. It returns an ItemInfo, which ViewPager hands back to destroyItem,
 * isViewFromObject and setPrimaryItem. All of these queue work on curTransaction, and finishUpdate
 * commits it synchronously. setPrimaryItem moves menu visibility, the lifecycle cap or visible
 * hint, and show/hide dispatch from the old current page to the new one.
 */
package com.qq.reader.bookstore.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.qq.reader.bookstore.fragment.NativePageFragmentForLeftTab;
import com.qq.reader.bookstore.manager.IFragmentRefreshListener;
import com.qq.reader.bookstore.manager.ITabDataListener;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.adapter.BaseFragmentPagerAdapter;
import com.qq.reader.module.bookstore.qnative.util.BookStackLogger;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.widget.TabInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 左侧tab 页面 adapter.
 **/
public class NativeBookStackFragmentPagerAdapter extends BaseFragmentPagerAdapter {
    private static final String TAG = "NativeBookStackFragmentPagerAdapter";

    // 管理tab数据 @link TabInfo
    private final List<TabInfo> tabInfos = new ArrayList<>();

    /**
     * One entry per fragment returned by instantiateItem, in the order they were first recorded.
     * destroyItem never removes entries, so detached fragments stay here and refreshFragments
     * still reaches them.
     */
    private final List<ItemInfo> itemInfos = new ArrayList<>();

    // 所有Fragment的父Fragment
    private BaseFragment parentFragment;

    // bookstore tab 数据监听
    private ITabDataListener tabDataListener;

    /**
     * A null or empty list leaves tabInfos empty, so getCount is 0 until setTabInfos supplies
     * tabs.
     */
    public NativeBookStackFragmentPagerAdapter(@NonNull @NotNull FragmentManager fm, int behavior, List<TabInfo> tabInfoList) {
        super(fm, behavior);
        if (tabInfoList != null && tabInfoList.size() > 0) {
            tabInfos.clear();
            tabInfos.addAll(tabInfoList);
        }
    }

    /**
     * For each recorded fragment that implements IFragmentRefreshListener, passes null to
     * updateData and then calls clearData; fragments that do not implement it are skipped.
     */
    public void refreshFragments() {
        if (itemInfos.isEmpty()) {
            return;
        }
        for (ItemInfo itemInfo : itemInfos) {
            if (!(itemInfo.fragment instanceof IFragmentRefreshListener)) {
                continue;
            }
            IFragmentRefreshListener iFragmentRefreshListener = (IFragmentRefreshListener) itemInfo.fragment;
            iFragmentRefreshListener.updateData(null);
            iFragmentRefreshListener.clearData();
        }
    }

    /**
     * pos indexes itemInfos in the order entries were added, not by the ItemInfo.position field,
     * so it matches a pager position only when pages were instantiated in that order; an
     * out-of-range pos returns null.
     */
    public BaseFragment getFragment(int pos) {
        if (itemInfos.size() > pos && pos >= 0 && itemInfos.get(pos) != null) {
            return itemInfos.get(pos).fragment;
        }
        return null;
    }

    @Override
    public void destroyItem(@NonNull @NotNull ViewGroup container, int position, @NonNull @NotNull Object object) {
        // The object is the ItemInfo returned by instantiateItem. Detaching keeps the fragment in
        // the FragmentManager under its tag, so a later instantiateItem at this position finds it
        // by tag and reattaches it instead of creating a new one.
        Fragment fragment = ((ItemInfo) object).fragment;
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        curTransaction.detach(fragment);
        Logger.v(TAG, "destroyItem Detaching position #" + position + "item #" + getItemId(position) + ": f=" + fragment + " v=" + fragment.getView());
        // Clearing currentPrimaryItem makes setPrimaryItem treat the next selection as a change,
        // even when the same fragment is reattached.
        if (fragment.equals(currentPrimaryItem)) {
            currentPrimaryItem = null;
        }
    }

    @NonNull
    @NotNull
    @Override
    public BaseFragment getItem(int position) {
        // A position past the end of the tab list yields null.
        if (tabInfos.size() <= position) {
            return null;
        }
        TabInfo tabInfo = tabInfos.get(position);
        try {
            // A fragment preset on the TabInfo is reused; otherwise one is created reflectively
            // from tabInfo.cls with its no-arg constructor. Any creation failure or a class that
            // is not a BaseFragment is caught, and the method returns null.
            BaseFragment newFragment = tabInfo.mFragment;
            if (newFragment == null) {
                newFragment = (BaseFragment) tabInfo.cls.newInstance();
            }
            if (this.tabDataListener != null && newFragment instanceof NativePageFragmentForLeftTab) {
                ((NativePageFragmentForLeftTab) newFragment).registerTabDataListener(tabDataListener);
            }
            Logger.d(TAG, "getItem fragment: " + newFragment + " position: " + position);
            // Args are set on every call, so a reused preset fragment also receives the tab's
            // current args.
            newFragment.setHashArguments(tabInfo.args);
            return newFragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When false, setPrimaryItem returns at once, so the current page stays as it is and no
     * show/hide events fire until this is set back to true.
     */
    boolean needSetVisible = true;

    public void setNeedSetVisible(boolean need) {
        needSetVisible = need;
    }

    @Override
    public void finishUpdate(@NonNull @NotNull ViewGroup container) {
        // Commits synchronously so fragments added or attached in this pass are in place before
        // ViewPager continues, and allows state loss so a commit after the state is saved does not
        // throw. The committing flag stops a nested finishUpdate from committing again while a
        // commit runs, and curTransaction is dropped in both cases.
        if (curTransaction != null) {
            if (!committing) {
                committing = true;
                try {
                    curTransaction.commitNowAllowingStateLoss();
                } finally {
                    committing = false;
                }
            }
            curTransaction = null;
        }
    }

    public void setParentFragment(BaseFragment fragment) {
        parentFragment = fragment;
    }

    @Override
    public int getCount() {
        return tabInfos.size();
    }

    public void setTabDataListener(ITabDataListener listener) {
        this.tabDataListener = listener;
    }

    public void updateFragmentData(final Fragment fragment, final int position) {
        // Pushes the tab's current args into a reattached fragment; position must lie within
        // tabInfos. Fragments that do not implement IFragmentRefreshListener are left unchanged. A
        // null TabInfo or null args makes the fragment show its load error instead.
        if (position >= tabInfos.size() || position < 0) {
            Logger.e(TAG, "updateFragmentData position : " + position + " error. mTabInfos.size(): " + tabInfos.size());
            return;
        }
        if (fragment instanceof IFragmentRefreshListener) {
            IFragmentRefreshListener fragmentListener = (IFragmentRefreshListener) fragment;
            TabInfo tabInfo = tabInfos.get(position);
            if (tabInfo == null) {
                fragmentListener.loadViewError();
                Logger.e(TAG, "updateFragmentData tabInfo is null!");
                return;
            }
            HashMap<String, Object> newArgs = tabInfo.getArgs();
            if (newArgs == null) {
                fragmentListener.loadViewError();
                Logger.e(TAG, "updateFragmentData args is null!");
                return;
            }
            fragmentListener.updateData(newArgs);
            fragmentListener.refreshUI();
            Logger.d(TAG, "updateFragmentData updateData: fragmentListener: " + fragmentListener);
        }
    }

    @NonNull
    @NotNull
    @Override
    public Object instantiateItem(@NonNull @NotNull ViewGroup container, final int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // getItemId returns the position, so the tag is tied to the position and not to the tab
        // content. If setTabInfos changes the tab at a position, the fragment found here keeps its
        // class and only receives the new tab's args through updateFragmentData.
        final long itemId = getItemId(position);
        String tag = makeFragmentName(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            Logger.v(TAG, "instantiateItem Attaching position #" + position + "item #" + itemId + ": f=" + fragment);
            curTransaction.attach(fragment);
            updateFragmentData(fragment, position);
        } else {
            fragment = getItem(position);
            // The new fragment is recorded here, so the tag search below returns the first entry
            // with this tag instead of appending a second one.
            itemInfos.add(new ItemInfo((BaseFragment) fragment, position, tag));
            Logger.v(TAG, "instantiateItem Adding position #" + position + "item #" + itemId + ": f=" + fragment);
            curTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
        }
        // Every page except the current one starts out as non-primary; setPrimaryItem later
        // promotes the selected page.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            // behavior 为 1 时仅当前 Fragment 进入 RESUMED
            if (behavior == 1) {
                curTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            } else {
                fragment.setUserVisibleHint(false);
            }
        }
        // Returns the first recorded entry whose tag matches, so a reattached fragment maps back
        // to its existing ItemInfo; an entry is appended only when no tag matches.
        if (itemInfos.isEmpty()) {
            return addItemInfo((BaseFragment) fragment, position, tag);
        }
        int i = 0;
        while (i < itemInfos.size()) {
            ItemInfo itemInfo = itemInfos.get(i);
            if (itemInfo != null) {
                if (itemInfo.tag == null) {
                    continue;
                }
                if (itemInfo.tag.equals(tag)) {
                    return itemInfos.get(i);
                }
                i++;
            }
        }
        return addItemInfo((BaseFragment) fragment, position, tag);
    }

    private ItemInfo addItemInfo(BaseFragment fragment, int position, String tag) {
        ItemInfo itemInfo = new ItemInfo(fragment, position, tag);
        itemInfos.add(itemInfo);
        return itemInfo;
    }

    @Override
    public boolean isViewFromObject(@NonNull @NotNull View view, @NonNull @NotNull Object object) {
        // Compares the fragment's view by identity with the view ViewPager holds; a fragment whose
        // view is not yet created matches nothing.
        return ((ItemInfo) object).fragment.getView() == view;
    }

    /**
     * Null or empty input is ignored and the previous tabs are kept. Pages pick up the change
     * after notifyDataSetChanged, which, given getItemPosition, re-instantiates every page.
     */
    public void setTabInfos(List<TabInfo> tabInfoList) {
        if (tabInfoList != null && tabInfoList.size() > 0) {
            tabInfos.clear();
            tabInfos.addAll(tabInfoList);
        }
    }

    @Override
    public void setPrimaryItem(@NonNull @NotNull ViewGroup container, int position, @NonNull @NotNull Object object) {
        if (!needSetVisible) {
            BookStackLogger.info(TAG, "setPrimaryItem mNeedSetVisible is false return!");
            return;
        }
        BaseFragment fragment = ((ItemInfo) object).fragment;
        // Nothing happens when the given page is already current, so repeated setPrimaryItem calls
        // do not resend show events.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                // With behavior 1 the outgoing page is capped at STARTED in the pending
                // transaction, which finishUpdate commits; otherwise its user-visible hint is
                // cleared.
                if (behavior == 1) {
                    if (curTransaction == null) {
                        curTransaction = fragmentManager.beginTransaction();
                    }
                    curTransaction.setMaxLifecycle(currentPrimaryItem, Lifecycle.State.STARTED);
                } else {
                    currentPrimaryItem.setUserVisibleHint(false);
                }
                if (currentPrimaryItem instanceof BaseFragment) {
                    // Hide and show callbacks are sent only when there is no parent fragment or
                    // the parent has already been resumed.
                    if (parentFragment == null || parentFragment.hasCallOnResumed()) {
                        ((BaseFragment) currentPrimaryItem).dispatchOnHide();
                    }
                }
            }
            fragment.setMenuVisibility(true);
            if (behavior == 1) {
                if (curTransaction == null) {
                    curTransaction = fragmentManager.beginTransaction();
                }
                curTransaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else {
                fragment.setUserVisibleHint(true);
            }
            if (parentFragment == null || parentFragment.hasCallOnResumed()) {
                fragment.dispatchShow();
            }
            // The parent is told which child is current even when show was not dispatched.
            currentPrimaryItem = fragment;
            if (parentFragment != null) {
                parentFragment.mCurrentChildFragment = fragment;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so fragment tags stay the same per position across data
        // changes.
        return position;
    }

    @Override
    public int getItemPosition(@NonNull @NotNull Object object) {
        // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged. destroyItem only detaches, so instantiateItem reattaches the same
        // fragments and refreshes their args.
        return POSITION_NONE;
    }

    @Override
    public void restoreState(@Nullable @org.jetbrains.annotations.Nullable Parcelable state, @Nullable @org.jetbrains.annotations.Nullable ClassLoader loader) {

    }

    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * The page object handed to ViewPager: the fragment, the position it was created for, and its
     * FragmentManager tag, which instantiateItem uses to match entries.
     */
    static class ItemInfo {
        BaseFragment fragment;
        int position;
        String tag;

        public ItemInfo(BaseFragment fragment, int position, String tag) {
            this.fragment = fragment;
            this.position = position;
            this.tag = tag;
        }
    }
}
