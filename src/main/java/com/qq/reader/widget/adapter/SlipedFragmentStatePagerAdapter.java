/*
 * Pages fragments in a ViewPager, keeping each page as an ItemInfo (fragment, data key, position)
 * in a list indexed by position, and saving a destroyed page's fragment state for later restore.
 * instantiateItem and destroyItem queue adds and removes on one shared transaction, which
 * finishUpdate commits and executes. Data loading is deferred: a MSG_LOAD is posted 100 ms later,
 * and only the newest one runs, loading the current page at once and the others with delay, unless
 * a swipe is under way. The page listener feeds in the current position and scroll state, so it
 * must be registered with the ViewPager.
 */
package com.qq.reader.widget.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.Init;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.view.ReaderToast;
import com.tencent.qmethod.pandoraex.monitor.ReflectMonitor;
import com.xx.reader.appconfig.Debug;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class SlipedFragmentStatePagerAdapter<T> extends PagerAdapter implements android.os.Handler.Callback {
    private static final String TAG = "SlipedFragmentStatePagerAdapter";
    private static final int MSG_LOAD = 10001;
    private static final int DELAY_MS = 100;
    /**
     * When true, getItemPosition treats every tracked page as moved or removed even if its key is
     * unchanged. notifyDataSetChanged clears it after that pass.
     */
    public boolean forceReload = false;
    private ViewPager.OnPageChangeListener pageChangeHandler;
    private ViewPager.OnPageChangeListener forwardingListener;
    private boolean scrolling = false;
    private FragmentManager fragmentManager;
    /**
     * Opened lazily by instantiateItem or destroyItem and shared between them until finishUpdate
     * commits it and sets it back to null.
     */
    private FragmentTransaction currentTransaction = null;//当前的事物
    /**
     * The position last reported by onPageSelected. loadRunnable loads this page immediately and
     * delays the others.
     */
    private int currentPosition = 0;
    private BaseFragment parentFragment;
    /**
     * Indexed by page position, where a null slot means no saved state. The list only grows, apart
     * from restoreState replacing it.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();//这是一个页面的SavedState存储的集合，里面包含了很多页面的SavedState
    /**
     * Slot i holds the entry for position i, or null. After getItemPosition an entry's position
     * field may differ from its slot until reindexItems runs.
     */
    private ArrayList<ItemInfo<T>> items = new ArrayList<>();//存放已经添加的Fragment的集合
    private Fragment currentPrimaryFragment = null;//这个是一个全局的记录当前primary的fragment
    /**
     * Set by getItemPosition, so reindexItems rebuilds the list only after a position check has
     * happened.
     */
    private boolean dataChanged = false;
    private Handler handler;
    /**
     * Token for MSG_LOAD: each post increments it and sends it as arg2, so only the newest
     * message's arg2 matches.
     */
    private int requestIndex = 0;

    public SlipedFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        handler = new Handler(Looper.getMainLooper(), this);
    }

    /**
     * In the test environment only, shows a warning toast and log when neither page listener has
     * ever been requested. Without a listener, scrolling and currentPosition are never updated.
     */
    private void checkViewPagerBinding() {
        if (Debug.isTestEnvironment()) {
            if (pageChangeHandler == null && forwardingListener == null) {
                ReaderToast.makeTextWithMessage(Init.applicationContext, "警告,该页面ViewPager没有和SlipedFragmentStatePagerAdapter滑动关联,请核对", 0).show();
                Logger.w(TAG, "该页面ViewPager没有和SlipedFragmentStatePagerAdapter滑动关联,请核对");
            } else {
                Logger.i(TAG, pageChangeHandler + " |==========| " + forwardingListener);
            }
        }
    }

    /**
     * 按position重新排列items
     */
    private void reindexItems() {
        if (!dataChanged) {
            return;
        }
        dataChanged = false;
        // The new list starts at the old size filled with nulls, and each entry is put at its own
        // position, growing the list when needed. Entries with a negative position such as
        // POSITION_NONE are dropped. For example, [A, B, C] with A set to POSITION_NONE, B moved
        // to 0 and C kept at 2 becomes [B, null, C].
        ArrayList<ItemInfo<T>> newItems = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            newItems.add(null);
        }
        for (ItemInfo<T> ii : items) {
            if (ii != null) {
                int pos = ii.position;
                if (pos >= 0) {
                    while (newItems.size() <= pos) {
                        newItems.add(null);
                    }
                    newItems.set(pos, ii);
                }
            }
        }
        items = newItems;
    }

    /**
     * 反射 获取  obj的field字段 其中的method 并且执行
     *
     * @param obj
     * @param field
     * @param method
     * @param args
     */
    private void invokeFieldMethod(Object obj, String field, String method, Object... args) {
        // The field is looked up only among fields declared by obj's own class, and the method
        // only among zero-parameter methods declared by the field value's class. args are passed
        // to the call, and every failure is printed and swallowed.
        try {
            Field f = obj.getClass().getDeclaredField(field);
            f.setAccessible(true);
            Object fieldObj = f.get(obj);
            Method m = fieldObj.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            ReflectMonitor.invoke(m, fieldObj, args);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a tag from the container id's resource entry name and the page position; for example,
     * a container named pager at position 3 gives android:switcher:pager:3. If the lookup fails or
     * yields an empty name, -1 is used in its place.
     */
    private static String makeFragmentName(int viewId, long id) {
        String name = null;
        try {
            name = Init.application.getResources().getResourceEntryName(viewId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(name)) {
            return "android:switcher:-1:" + id;
        }
        return "android:switcher:" + name + ":" + id;
    }

    /**
     * Two nulls match, one null never matches, and otherwise equals decides.
     */
    private boolean objectsEqual(T a, T b) {
        if (a == null && b == null) {
            return true;
        }
        return a != null && b != null && a.equals(b);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ItemInfo ii = (ItemInfo) object;
        // Stops any pending data load of the page before removing it.
        ii.fragment.cancelLoadData();
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // savedStates grows with nulls so the slot for position exists. State is saved only while
        // the fragment is still added; otherwise the slot is cleared to null.
        while (savedStates.size() <= position) {// 对后面移动了 空间
            savedStates.add(null);
        }

        savedStates.set(position, ii.fragment.isAdded()
                ? fragmentManager.saveFragmentInstanceState(ii.fragment) : null);

        // Freeing the slot makes instantiateItem create a new entry for this position next time.
        if (items != null && items.size() > position) {
            items.set(position, null);
        }
        // The removal is only queued here and takes effect in finishUpdate.
        currentTransaction.remove(ii.fragment);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (currentTransaction != null) {
            // Commits while allowing state loss, then runs pending transactions immediately so the
            // adds and removes are done before the delayed load fires. A failure of that immediate
            // run is printed and ignored.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            try {
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.i(TAG, "finishUpdate  ");
            handler.removeMessages(MSG_LOAD);
            // Replaces any queued load with one 100 ms out, carrying currentPosition in arg1 and a
            // new requestIndex in arg2.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_LOAD, currentPosition, ++requestIndex), DELAY_MS);
        }
    }

    @Override
    public final int getItemPosition(@NonNull Object object) {
        // ViewPager calls this for each page during notifyDataSetChanged. Setting dataChanged lets
        // the following reindexItems take effect.
        dataChanged = true;
        ItemInfo<?> itemInfo = (ItemInfo<?>) object;
        // ItemInfo does not override equals, so only the exact object returned by instantiateItem
        // is found. Unknown objects are reported unchanged.
        int index = items.indexOf(itemInfo);
        if (index >= 0) {
            // A page keeps its place when its stored key still equals getItemKey at its slot and
            // no forced reload is pending.
            if (objectsEqual((T) itemInfo.item, getItemKey(index)) && forceReload == false) {
                return POSITION_UNCHANGED;
            } else {
                ItemInfo item = items.get(index);
                // Otherwise the subclass says where the key now lives, and any negative answer
                // becomes POSITION_NONE. The result is written into the entry so that reindexItems
                // can move or drop it.
                int position = resolveItemPosition((T) itemInfo.item);
                if (position < 0) {
                    position = POSITION_NONE;
                }
                if (item != null) {
                    item.position = position;
                }

                return position;
            }
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == MSG_LOAD) {
            // A message whose arg2 is not the latest requestIndex has been superseded and is
            // ignored.
            if (msg.arg2 != requestIndex) {
                Logger.i(TAG, "msg.arg1=" + msg.arg1 + " mCurrPosition=" + currentPosition + " msg.arg2=" + msg.arg2 + " requestIndex=" + requestIndex);
                return false;
            }
            loadRunnable.run();
        }
        return false;
    }

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Logger.i(TAG, "延时xxx毫秒之后的  Runnable begin " + scrolling);
                // Nothing loads while a swipe is in progress; the next idle state posts a new
                // load. The page at currentPosition loads immediately and every other tracked page
                // uses executeLoadDataWithDelay.
                if (!scrolling) {
                    for (ItemInfo<T> info : items) {
                        if (info != null) {
                            if (info.position == currentPosition) {
                                info.fragment.executeLoadData();
                            } else {
                                info.fragment.executeLoadDataWithDelay();
                            }
                        }
                    }
                    Logger.i(TAG, "延时xxx毫秒之后的  Runnable end");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @SuppressLint("CommitTransaction")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // Any scheduled load is cancelled here. A new one is posted either below for a reused page
        // or by finishUpdate after the transaction commits.
        handler.removeMessages(MSG_LOAD);
        if (items.size() > position) {
            ItemInfo ii = items.get(position);
            if (ii != null) {
                // An entry is reused only if it still belongs to this position. Otherwise the list
                // is reindexed first and a new entry is created for the position.
                if (ii.position == position) {
                    Logger.i(TAG, "instantiateItem  return ii ");
                    configureFragment(ii.fragment, getItemKey(position));
                    handler.removeMessages(MSG_LOAD);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_LOAD, currentPosition, ++requestIndex), DELAY_MS);
                    return ii;
                } else {
                    reindexItems();
                }
            }
        }


        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // getFragment supplies the fragment; the version shown returns the one already held in
        // this slot of items, and subclasses can override it.
        BaseFragment fragment = getFragment(position);// 获取 fragment
        if (fragment != null) {
            // Auto-loading on create is turned off, so data loading goes through the delayed
            // MSG_LOAD path.
            fragment.setAutoLoadOnCreate(false);// 禁止自动加载 在oncreate的时候不加载
            // Restores the state that destroyItem saved for this position, if there is any.
            if (savedStates.size() > position) {
                Fragment.SavedState fss = savedStates.get(position);
                if (fss != null) {
                    fragment.setInitialSavedState(fss);
                }
            }
            while (items.size() <= position) {
                items.add(null);
            }
            // New pages start hidden, and setPrimaryItem makes the selected one visible.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        // The key is captured now so that getItemPosition can later tell whether the data at this
        // position changed.
        ItemInfo<T> ii = new ItemInfo<>(fragment, getItemKey(position), position);

        items.set(position, ii);

        // The add is only queued on the shared transaction, and finishUpdate commits it.
        currentTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), position));//添加
        Logger.i(TAG, "instantiateItem  return iiNew ");
        return ii;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page object matches a view when that view is its fragment's root view.
        return ((ItemInfo)object).fragment.getView() == view;
    }

    /**
     * @param position 位置
     * @return position对应的数据
     * @see #getItemPosition(Object)
     */
    @Nullable
    public T getItemKey(int position) {
        // Subclasses return the data key for a position. With this default every key is null, so
        // pages stay unchanged unless forceReload is set.
        return null;
    }

    /**
     * @param item 数据
     * @return item position    返回值为数据对应的位置
     * @see #getItemPosition(Object)
     */
    protected int resolveItemPosition(T item) {
        // Subclasses return the key's new position, or a negative value when it is gone. This
        // default removes every page whose key no longer matches.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // forceReload must still be set while super.notifyDataSetChanged drives getItemPosition.
        // It is cleared afterwards, and the list is then reindexed to the positions found.
        super.notifyDataSetChanged();
        if (forceReload) {
            forceReload = false;
        }
        reindexItems();
        checkViewPagerBinding();
    }

    /**
     * 根据position返回对应的Fragment
     * 获取 fragment
     *
     * @param position
     * @return
     */
    @Nullable
    public BaseFragment getFragmentOrNull(int position) {
        // Returns null for a negative or out-of-range position and for an empty slot.
        return items != null && items.size() > position && position >= 0 && items.get(position) != null ? items.get(position).fragment : null;
    }

    /**
     * 根据position返回对应的Fragment
     * 获取 fragment
     *
     * @param position
     * @return
     */
    @Nullable
    public BaseFragment getFragment(int position) {
        // Same lookup as getFragmentOrNull; instantiateItem also calls it for the page it adds.
        return items != null && items.size() > position && position >= 0 && items.get(position) != null ? items.get(position).fragment : null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        // A null state is ignored and the current lists are kept.
        if (state != null) {
            try {
                Bundle bundle = (Bundle) state;
                bundle.setClassLoader(loader);
                Parcelable[] fss = bundle.getParcelableArray("states");//获取之前保存的state
                // Both lists are replaced by the bundle's contents. "states" fills savedStates,
                // and each key "f<index>" puts the stored fragment back at that index.
                savedStates.clear();
                items.clear();
                if (fss != null) {
                    for (int i = 0; i < fss.length; i++) {
                        savedStates.add((Fragment.SavedState) fss[i]);
                    }
                }
                Iterator<String> keys = bundle.keySet().iterator();

                while (keys.hasNext()) {
                    String key = keys.next();

                    if (key.startsWith("f")) {
                        // A key that starts with f but is not followed by a number throws here and
                        // lands in the catch below.
                        int index = Integer.parseInt(key.substring(1));
                        Fragment f = fragmentManager.getFragment(bundle, key);//从fm中取回fragment
                        if (f != null) {
                            while (items.size() <= index) {
                                items.add(null);
                            }

                            f.setMenuVisibility(false);
                            ItemInfo<T> ii = new ItemInfo<>((BaseFragment) f, getItemKey(index), index);
                            items.set(index, ii);
                        } else {
                            Logger.i(TAG, "Bad fragment at key " + key);
                        }
                    }
                }
            } catch (Exception e) {
                // On any failure the restored lists are emptied. Through reflection, clear is then
                // called on the manager's mAdded and mActive fields.
                try {
                    e.printStackTrace();

                    savedStates.clear();
                    items.clear();
                    invokeFieldMethod(fragmentManager, "mAdded", "clear");//反射将fragmentManager中的mAdded清空
                    invokeFieldMethod(fragmentManager, "mActive", "clear");//反射将fragmentManager中的mActive清空
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }//ignore state.
    }

    /**
     * ViewPager 滑动监听
     *
     * @return
     */
    public ViewPager.OnPageChangeListener getForwardingPageListener() {
        // Created once and forwards every callback to getInternalPageListener; either one can be
        // registered with the ViewPager.
        if (forwardingListener == null) {
            forwardingListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    getInternalPageListener().onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    getInternalPageListener().onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    getInternalPageListener().onPageSelected(position);
                }
            };
        }
        return forwardingListener;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // The bundle stays null when there is neither saved state nor an added fragment, so null
        // is returned.
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);//转换
            state.putParcelableArray("states", fss);//保存所有的状态集合
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == null) {
                continue;
            }
            BaseFragment f = items.get(i).fragment;
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // The key uses the list index, which restoreState parses back into the index.
                String key = "f" + i;
                try {
                    fragmentManager.putFragment(state, key, f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return state;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof ItemInfo) {
            ItemInfo ii = (ItemInfo) object;
            // Visibility changes only when the primary fragment actually changes. Hide and show
            // callbacks run only when there is no parent fragment or
            // parentFragment.hasCallOnResumed() is true.
            if (ii.fragment != currentPrimaryFragment) {//手动管理 生命周期
                if (currentPrimaryFragment != null) {
                    currentPrimaryFragment.setMenuVisibility(false);
                    currentPrimaryFragment.setUserVisibleHint(false);
                    if (currentPrimaryFragment instanceof BaseFragment) {
                        if (parentFragment == null || parentFragment.hasCallOnResumed()) {
                            ((BaseFragment) currentPrimaryFragment).dispatchOnHide();
                        }
                    }
                }
                if (ii.fragment != null) {//设置可见 并且 执行show
                    ii.fragment.setMenuVisibility(true);
                    ii.fragment.setUserVisibleHint(true);
                    if (ii.fragment instanceof BaseFragment) {
                        if (parentFragment == null || parentFragment.hasCallOnResumed()) {
                            ii.fragment.dispatchShow();
                        }
                    }
                }
                currentPrimaryFragment = ii.fragment;
                if (parentFragment != null) {
                    // Keeps the parent's record of its visible child in step with the primary
                    // page.
                    parentFragment.mCurrentChildFragment = ii.fragment;
                }
            }
        }
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
    }

    /**
     * Leaving the idle scroll state cancels the pending load and marks scrolling. Returning to
     * idle clears scrolling and posts a new load 100 ms later for the current position.
     */
    public ViewPager.OnPageChangeListener getInternalPageListener() {
        if (pageChangeHandler == null) {
            pageChangeHandler = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    Logger.i(TAG, "onPageSelected " + currentPosition);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        scrolling = false;
                        Logger.i(TAG, "onPageScrollStateChanged  idle");
                        handler.removeMessages(MSG_LOAD);
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_LOAD, currentPosition, ++requestIndex), DELAY_MS);
                    } else {
                        scrolling = true;
                        Logger.i(TAG, "onPageScrollStateChanged  scroll");
                        handler.removeMessages(MSG_LOAD);
                    }
                }
            };
        }
        return pageChangeHandler;
    }

    /**
     * parentFragment gates hide/show dispatch in setPrimaryItem and is told which child is
     * current.
     */
    public void setParentFragment(BaseFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Hook called when an existing page is reused in instantiateItem, with the key currently at
     * that position.
     */
    protected void configureFragment(BaseFragment fragment, T item) {
        //do nothing
    }

    /**
     * This is the object handed to ViewPager for each page; getItemPosition updates position when
     * the page moves.
     */
    static class ItemInfo<T> {
        BaseFragment fragment;
        T item;
        int position;

        public ItemInfo(BaseFragment fragment, T item, int position) {
            this.fragment = fragment;
            this.item = item;
            this.position = position;
        }
    }
}
