/*
 * Hosts a view pager of three MonthItemFragment pages, built from bundles of page name, page id
 * and action tag, with the tab strip and title bar hidden and horizontal swiping turned off. The
 * tab list is rebuilt on a main-looper post after the base UI is set up. The starting page comes
 * from saved state, user config, a hashed argument or the VIP selection config, in that order of
 * precedence. currentTabIndex decides which page gets the container's scroll listener, and
 * isVisibleToUser gates the delayed profile request and its refresh. Login, logout and profile
 * callbacks make every month page update, and a one-shot global flag triggers a benefit request
 * that ends in a success dialog.
 */
package com.qq.reader.module.feed.subtab.monthly;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.BaseWebTabFragment;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.define.Constant;
import com.qq.reader.common.imageloader.YWImageOptionUtil;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.model.LoginUser;
import com.qq.reader.common.readertask.protocol.ProfileNetTask;
import com.qq.reader.common.readertask.protocol.ReceiveVipVersionRookieBenefitTask;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.feed.activity.tabfragment.AbsTabFragmentParent;
import com.qq.reader.module.feed.activity.tabfragment.IFeedTabContainerMemberFrag;
import com.qq.reader.module.feed.activity.tabfragment.ListViewScrollListener;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.imageloader.YWImageLoader;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedTabMonthFragment extends BaseWebTabFragment
        implements IEventListener, IFeedTabContainerMemberFrag, ViewPager.OnPageChangeListener {
    /**
     * Bundle key under which onSaveInstanceState stores currentTabIndex and onCreate reads it
     * back.
     */
    protected String SAVE_INDEX_KEY = "SAVE_INDEX_KEY";

    /**
     * Set only by configTopBarOffset and read back through getTopOffset.
     */
    protected int topOffset;
    /**
     * Index of the selected page, written by onCreate, onPageSelected, setCurrentTabIndex and
     * addTabRun. rebindRun reads it to choose which page receives the container's scroll listener.
     */
    protected int currentTabIndex;
    /**
     * Given through setCreateObserver and null-checked before each use, because the scroll
     * listener and title updates both go through it.
     */
    private AbsTabFragmentParent mAbsTabFragmentParent;
    /**
     * Set true on resume, false on pause, and copied from setUserVisibleHint. The delayed profile
     * task and its page refresh each check it before running.
     */
    protected boolean isVisibleToUser;
    /**
     * Stays false until one second after onCreateView. While it is false, onFragmentResume does
     * not push a visible hint to the current page.
     */
    protected boolean mIsNeedExpose = false;
    /** The title bar's title and the line under it (shown by the second page, whose title bar stays). */
    protected TextView mTitleView;
    protected View mTitleBarLine;
    /**
     * Any message sets the flag. onCreateView sends one with a 1000 ms delay, and onDestroy
     * removes anything still pending.
     */
    protected Handler mChangeExposeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mIsNeedExpose = true;
        }
    };

    @Override
    public void setCreateObserver(AbsTabFragmentParent tab) {
        this.mAbsTabFragmentParent = tab;
    }

    public void onRecommendChange() {
    }

    public void onGeneChanged() {
    }

    @Override
    public Activity getFromActivity() {
        return getActivity();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.common_web_tab_layout;
    }

    @Override
    public boolean needImmersive() {
        return true;
    }

    @Override
    protected String getTopBarTitle() {
        return null;
    }

    @Override
    protected void initBaseTabUI(Bundle extra) {
        super.initBaseTabUI(extra);
        mTitleView = (TextView) mRootView.findViewById(R.id.profile_header_title);
        mTitleBarLine = mRootView.findViewById(R.id.title_bar_line);
        // The pages are not switched by the user through tabs, so the tab row is hidden.
        mCommon_tab_tabs_layout.setVisibility(View.GONE);

        // The tab list is filled later by addTabRun on loadingHandler, so the pages appear only
        // after this method has returned.
        postAddTabInfo();
        if (mAdapter != null) {
            mAdapter.setParentFragment(this);
        }

    }

    @Override
    protected void initTabList(Bundle extra) {
        // The slide line and the strip are hidden and swiping is locked, so the page changes only
        // through setCurrentTabIndex.
        pagerSlideTabLine.setVisibility(View.GONE);
        mPagerSlidingTabStrip.setTabList(4, mTabList);
        mPagerSlidingTabStrip.setVisibility(View.GONE);
        mViewPager.setCanHorizontalScroll(false);
        setCommTitlerVisiable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved index wins over the config value, so recreation keeps the page the user was on.
        if (savedInstanceState != null) {
            currentTabIndex = savedInstanceState.getInt(SAVE_INDEX_KEY);
        } else {
            // The config value is treated as one-based and clamped. For example, a stored 2 gives
            // index 1, and a stored 0 gives -1, which clamps to 0.
            currentTabIndex = Math.max(0, Config.UserConfig.getMonthTabPosition(ReaderApplication.getApplicationImp()) - 1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setIsShowNightMask(false);
        mIsNeedExpose = false;
        // The flag is reset and the one-second timer restarted each time the view is created.
        mChangeExposeHandler.sendEmptyMessageDelayed(0, 1000);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mChangeExposeHandler != null) {
            // Passing null clears every pending message, so the flag is not set after destruction.
            mChangeExposeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void setCommTitlerVisiable() {
        // Relies on getView() being non-null at the time initTabList runs.
        getView().findViewById(R.id.common_titler).setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
        }
    }

    public void onFeedTabClick(String key) {
        // A non-month page, or no page at all, is ignored. Otherwise the current page reloads
        // without the pull-down animation and scrolls to the top.
        Fragment ff = getCurFragment();
        if (ff != null && ff instanceof MonthItemFragment) {
            MonthItemFragment monthItemFragment = (MonthItemFragment) ff;
            monthItemFragment.refreshWithoutPulldown(true);
            monthItemFragment.returnTop();
        }
    }

    /**
     * Estimates the list scroll as -top + firstVisiblePosition × first child height, plus the list
     * height once past position 0. For example, position 2, top -30, child height 100 and list
     * height 800 give 30 + 200 + 800 = 1030. With no page, list or child it returns
     * Integer.MAX_VALUE. The cast assumes the current page is a MonthItemFragment or null.
     */
    public int getScrollY() {
        MonthItemFragment currentPageFrag = (MonthItemFragment) getCurFragment();
        if (currentPageFrag != null && currentPageFrag.getXListView() != null) {
            ListView listView = currentPageFrag.getXListView();
            View c = listView.getChildAt(0); // this is the first visible child
            if (c == null) {
                return Integer.MAX_VALUE;
            }
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int top = c.getTop();
            int header = 0;
            // Position 0 adds no header. Any later position adds the full list height, so the
            // value jumps by that height once the first row leaves.
            if (firstVisiblePosition >= 1) {
                header = listView.getHeight();
            }

            return -top + firstVisiblePosition * c.getHeight() + header;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public int getCurrentScrollY() {
        return getScrollY();
    }


    @Override
    public void configTopBarOffset(int topOffset) {
        // The new offset is stored and the scroll listener rebind is scheduled after 200 ms.
        this.topOffset = topOffset;
        reBindFragmentScrollListener(false);
    }

    public int getTopOffset() {
        return topOffset;
    }

    /**
     * Returns the current page's banner colour, or null when the current page is not a month page.
     */
    public Integer getTopTitleBgColor() {
        Fragment curFragment = getCurFragment();
        if (curFragment instanceof MonthItemFragment) {
            return ((MonthItemFragment) curFragment).getBannerBgColor();
        }
        return null;
    }

    @Override
    public boolean getUserVisibleHint() {
        // Reports this fragment's own flag instead of the framework's hint.
        return isVisibleToUser;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isVisibleToUser = true;
        // Schedules the profile request; it fires only if the fragment is still visible two
        // seconds from now.
        getProfileData();
        // 页面重新显示时，对页面重新曝光一次
        if (mAdapter != null) {
            // The loop bound is the adapter count, so every page is marked visible again.
            int len = mAdapter.getCount();
            for (int i = 0; i < len; i++) {
                BaseFragment item = mAdapter.getFragmentAt(i);
                if (item instanceof MonthItemFragment) {
                    ((MonthItemFragment) item).setParentFragmentVisible(true);
                }
            }

        }

        Fragment curFragment = getCurFragment();
        // Before the one-second timer has fired, the current page's hint is left as it is.
        if (mIsNeedExpose && curFragment != null && curFragment instanceof MonthItemFragment) {
            curFragment.setUserVisibleHint(true);
        }
        if (mAbsTabFragmentParent != null) {
            // The container title is recomputed from the current page's scroll estimate.
            mAbsTabFragmentParent.changeContainerTitle(this, getScrollY());
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isVisibleToUser = false;
    }

    /**
     * The response is parsed into the logged-in user, then every month page is refreshed on the
     * main looper if the fragment is still visible. A JSON error prints a stack trace and
     * refreshes nothing, and connection errors are ignored.
     */
    public void getProfileData() {
        ProfileNetTask profileTask = new ProfileNetTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String msg, long costTime) {
                try {
                    JSONObject json = new JSONObject(msg);
                    LoginUser.parseUserData(LoginManager.getLoginUser(), json);
                    Handler handler = new Handler(Looper.getMainLooper());

                    // The page refresh touches views, so it is posted to the main looper instead
                    // of running inside the network callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isVisibleToUser) {
                                for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
                                    if (getFragment(i) instanceof MonthItemFragment) {
                                        ((MonthItemFragment) getFragment(i)).refresh();
                                    }
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception exception) {

            }
        });

        // Each call posts its own 2000 ms run. Pausing within that window leaves the task
        // unqueued, because the run checks isVisibleToUser first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisibleToUser) {
                    ReaderTaskHandler.getInstance().addTask(profileTask);
                }
            }
        }, 2000);
    }

    /**
     * Calls onUpdate on every month page. It needs mViewPager and its adapter to exist, and
     * onLogin, onLogout and onUserProfileBack repeat the same loop.
     */
    public void updatewAllItem() {
        for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
            if (getFragment(i) instanceof MonthItemFragment) {
                ((MonthItemFragment) getFragment(i)).onUpdate();
            }
        }
    }

    @Override
    public void onLogin() {
        for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
            if (getFragment(i) instanceof MonthItemFragment) {
                ((MonthItemFragment) getFragment(i)).onUpdate();
            }
        }
    }

    @Override
    public void onLogout() {
        for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
            if (getFragment(i) instanceof MonthItemFragment) {
                ((MonthItemFragment) getFragment(i)).onUpdate();
            }
        }
    }

    public void setCurrentTabIndex(int index, boolean scrollAnim) {
        // The page switch is never animated. The index is stored first so that the delayed rebind
        // sees it.
        currentTabIndex = index;
        mViewPager.setCurrentItem(index, false);
        reBindFragmentScrollListener(false);
        if (mAbsTabFragmentParent != null) {
            mAbsTabFragmentParent.changeContainerTitle(this, getScrollY());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the index in sync with the pager; it does not rebind the scroll listener by
        // itself.
        currentTabIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The index is written after the base state. If the base call throws, the index is not
        // saved and the exception goes no further.
        try {
            super.onSaveInstanceState(outState);
            outState.putInt(SAVE_INDEX_KEY, currentTabIndex);
        } catch (Exception e) {

        }
    }

    /**
     * Only the page at currentTabIndex gets the container's listener, and every other page gets
     * null, so at most one page reports scrolling. Without an adapter it does nothing.
     */
    private Runnable rebindRun = new Runnable() {
        @Override
        public void run() {
            if (mAdapter == null) return;
            int len = mAdapter.getCount();
            for (int i = 0; i < len; i++) {
                BaseFragment item = mAdapter.getFragmentAt(i);
                if (item instanceof MonthItemFragment) {
                    if (i == currentTabIndex) {
                        ((MonthItemFragment) item).setmOnScrollListener(getParentScrollListener());
                    } else {
                        ((MonthItemFragment) item).setmOnScrollListener(null);
                    }
                } else {
                    continue;
                }
            }
        }
    };

    public ListViewScrollListener getParentScrollListener() {
        // Returns the container's listener for this fragment, or null when there is no container
        // or it has none.
        if (mAbsTabFragmentParent != null && mAbsTabFragmentParent.getScrollListener(this) != null) {
            return mAbsTabFragmentParent.getScrollListener(this);
        } else
            return null;
    }


    /**
     * When arg is true the rebind runs at once; otherwise it runs after 200 ms. Any pending run is
     * removed first, so repeated calls within 200 ms collapse into one. Before the pager exists,
     * nothing happens.
     */
    public void reBindFragmentScrollListener(boolean arg) {
        if (mViewPager != null) {
            mViewPager.removeCallbacks(rebindRun);
            if (arg)
                rebindRun.run();
            else
                mViewPager.postDelayed(rebindRun, 200);
        }
    }

    /**
     * Clears the list and adds three MonthItemFragment tabs at indexes 0 to 2. Each tab carries a
     * bundle under "key_data" holding the page name, page id and action tag. It then notifies the
     * adapter and strip and picks the starting page.
     */
    private Runnable addTabRun = new Runnable() {
        @Override
        public void run() {
            mTabList.clear();
            //插入到列表前面
            HashMap<String, Object> tag1 = new HashMap<>();
            Bundle bundle1 = new Bundle();
            bundle1.putString("KEY_JUMP_PAGENAME", "pn_month_area");
            bundle1.putString("KEY_JUMP_PAGEDID", "monthareaboy");
            bundle1.putString("KEY_ACTIONTAG", "monthareaboy");
            tag1.put("key_data", bundle1);
            mTabList.add(0, new TabInfo(MonthItemFragment.class, null, "男", tag1));

            HashMap<String, Object> tag2 = new HashMap<>();
            Bundle bundle2 = new Bundle();
            bundle2.putString("KEY_JUMP_PAGENAME", "pn_month_area");
            bundle2.putString("KEY_JUMP_PAGEDID", "monthareagirl");
            bundle2.putString("KEY_ACTIONTAG", "monthareagirl");
            tag2.put("key_data", bundle2);
            mTabList.add(1, new TabInfo(MonthItemFragment.class, null, "女", tag2));

            HashMap<String, Object> tag3 = new HashMap<>();
            Bundle bundle3 = new Bundle();
            bundle3.putString("KEY_JUMP_PAGENAME", "pn_month_area");
            bundle3.putString("KEY_JUMP_PAGEDID", "monthareapub");
            bundle3.putString("KEY_ACTIONTAG", "monthareapub");
            tag3.put("key_data", bundle3);
            mTabList.add(2, new TabInfo(MonthItemFragment.class, null, "出版", tag3));
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mPagerSlidingTabStrip != null) {
                mPagerSlidingTabStrip.notifyDataSetChanged();
            }
            try {
                //如果有其它Index指定动作则直接不走这个逻辑
                if (!setInitSelectedIndex()) {
                    // The config override applies only inside MainActivity and only when
                    // setInitSelectedIndex found no valid argument.
                    if (getFromActivity() instanceof MainActivity) {
                        if (mAdapter != null) {
                            int pageCount = mAdapter.getCount();
                            for (int i = 0; i < pageCount; i++) {
                                BaseFragment frag = mAdapter.getFragmentAt(i);
                                if (frag instanceof MonthItemFragment) {
                                    // A config index of -1 keeps the value chosen in onCreate, and
                                    // any other value is clamped at 0. For example, 2 selects the
                                    // third page and -3 selects the first. The loop writes the
                                    // same value once per month page, so its result equals a
                                    // single assignment.
                                    if (Config.VipSelectConfig.getSelectedIndex() == -1) continue;
                                    currentTabIndex = Math.max(0, Config.VipSelectConfig.getSelectedIndex());
                                }
                            }
                        }
                    }

                    // Reached whether or not the config changed the index, so the pager always
                    // moves to currentTabIndex here.
                    setCurrentTabIndex(currentTabIndex, true);
                }
                // The rebind is scheduled whichever branch chose the page.
                reBindFragmentScrollListener(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void postAddTabInfo() {
        // The post puts the tab build after the current main-thread message, behind the rest of
        // initBaseTabUI.
        loadingHandler.post(addTabRun);
    }

    @Override
    protected FragmentManager getSelfFragmentManager() {
        return getChildFragmentManager();
    }

    /**
     * Queues the benefit task. Only code 0 leads to the dialog, and JSONObject.optInt returns 0
     * when "code" is missing, so such a reply also counts. Other codes, parse errors and
     * connection errors show nothing.
     */
    private void obtainVipExperience() {
        ReaderJSONNetTaskListener listener = new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String msg, long costTime) {
                try {
                    JSONObject json = new JSONObject(msg);
                    if (json.optInt("code") == 0) {
                        String desc = json.optString("desc");
                        String endTime = json.optString("endTime");
                        String cardNo = json.optString("cardNo");
                        // The dialog builds views, so it is posted to the main looper.
                        loadingHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                receiveVipExperienceSuccessful("恭喜成为荣耀会员", desc, endTime, cardNo);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception exception) {

            }

        };

        ReceiveVipVersionRookieBenefitTask task = new ReceiveVipVersionRookieBenefitTask(listener);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    private void receiveVipExperienceSuccessful(String userName, String desc, String endTime, String cardNo) {
        // Nothing is shown if the host activity is gone or finishing.
        if (getFromActivity() == null || getFromActivity().isFinishing()) return;
        final Dialog dialog = Utility.createDialog(getFromActivity(), R.layout.receive_vip_experience_successful_window);
        TextView vipTitle = (TextView) dialog.findViewById(R.id.vip_title);
        TextView vipSubTitle = (TextView) dialog.findViewById(R.id.vip_sub_title);
        TextView vipEndDate = (TextView) dialog.findViewById(R.id.vip_end_date);
        ImageView userCion = (ImageView) dialog.findViewById(R.id.user_cion);
        TextView userNick = (TextView) dialog.findViewById(R.id.user_name);

        ImageView closeBtn = (ImageView) dialog.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                EventTrackAgent.onClick(view);
            }
        });
        // Touching outside does not dismiss the dialog; the close button does.
        dialog.setCanceledOnTouchOutside(false);


        vipTitle.setText(userName);
        vipSubTitle.setText(desc);
        vipEndDate.setText(endTime);
        YWImageLoader.loadImage(userCion,LoginManager.getLoginUser().getAvatarUrl(),YWImageOptionUtil.getInstance().userIconDefaultConfig());
        // cardNo is shown in the view with id user_name, while the avatar comes from the logged-in
        // user.
        userNick.setText(cardNo);
        dialog.show();
    }

    /**
     * Main-looper handler used for the tab build, the one-shot benefit check and the success
     * dialog.
     */
    private Handler loadingHandler = new Handler(Looper.getMainLooper());
    private Runnable customActionRunnable = new Runnable() {
        @Override
        public void run() {
            // The global flag is cleared right after the request starts, so later profile
            // callbacks do not request again until something sets it.
            if (Constant.needObtainVipExperience) {
                obtainVipExperience();
                Constant.needObtainVipExperience = false;
            }
        }
    };

    public void onUserProfileBack(String userId) {
        // The benefit check is posted to the main thread, while the page updates below run at
        // once.
        loadingHandler.post(customActionRunnable);
        for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
            if (getFragment(i) instanceof MonthItemFragment) {
                ((MonthItemFragment) getFragment(i)).onUpdate();
            }
        }
    }

    @Override
    public void onLoading() {
        super.onLoading();
    }

    @Override
    public void showProgress(@StringRes int stringId) {
        // The progress dialog is shown through the helper, with this fragment as its owner.
        ProgressDialogHelper.show(this, stringId);
    }

    @Override
    public void doFunction(Bundle bundle) {
        // The bundle is forwarded only when the parent fragment implements IEventListener;
        // otherwise it is dropped.
        if (getParentFragment() instanceof IEventListener) {
            IEventListener listener = (IEventListener) getParentFragment();
            listener.doFunction(bundle);
        }
    }

    /**
     * Reads "main_tab_tag_lv3" and accepts only an Integer in [0, page count). For example, with 3
     * pages a value of 1 selects page 1 and returns true. A value of 3 or a String writes -1 back
     * so that later calls fail, and returns false. If the arguments, adapter or pager is null, it
     * returns false without writing.
     */
    protected boolean setInitSelectedIndex() {
        HashMap<String, Object> hashs = getHashArguments();
        if (hashs == null || mAdapter == null || mViewPager == null) return false;
        Object index = hashs.get("main_tab_tag_lv3");
        if (index instanceof Integer && ((Integer) index) < mAdapter.getCount() && ((Integer) index) >= 0 && mAdapter.getCount() > 0) {
            Integer i = (Integer) index;
            setCurrentTabIndex(i, true);
            return true;
        }
        hashs.put("main_tab_tag_lv3", -1);
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored before the loop, and every month page receives the same visibility
        // value.
        this.isVisibleToUser = isVisibleToUser;
        if (mAdapter != null) {
            int len = mAdapter.getCount();
            for (int i = 0; i < len; i++) {
                BaseFragment item = mAdapter.getFragmentAt(i);
                if (item instanceof MonthItemFragment) {
                    ((MonthItemFragment) item).setParentFragmentVisible(isVisibleToUser);
                }
            }
        }
    }

}
