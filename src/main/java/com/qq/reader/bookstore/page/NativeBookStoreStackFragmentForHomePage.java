/*
 * Home-page version of the book-stack fragment. It adds a title-bar search icon that opens audio,
 * comic or general search depending on the selected second-level tab. It turns broadcasts about
 * reading preference, free type and ads into work on the UI thread. It also drives the main-tab
 * dialog queue. Receivers live from onViewCreated to onDestroyView. Each IOnResume updates theme
 * and statistics, schedules an ad refresh through handler message 1 and posts a dialog check.
 * Listeners registered from outside are told the current page's default sub-tab index whenever the
 * reading preference changes.
 */
package com.qq.reader.bookstore.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.bookstore.fragment.NativeBookStoreStackClassifyFragment;
import com.qq.reader.bookstore.fragment.NativeBookStoreStackFragment;
import com.qq.reader.bookstore.manager.BookStackTabHandler;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.common.config.NativePageName;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.Utility;
import com.qq.reader.common.utils.ViewHolder;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.cservice.adv.AdvertisementHandle;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.api.model.LoginUser;
import com.qq.reader.module.bookstore.qnative.business.stack.StackTabSelectForHomePage;
import com.qq.reader.module.bookstore.qnative.listener.IPreferenceChangeListener;
import com.qq.reader.module.bookstore.qnative.model.BookStackTabInfo;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.medal.MedalPopupController;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.view.dialog.Dialog4TabManager;
import com.qq.reader.view.dialog.handler.MainTabDialogControl;
import com.qq.reader.view.dialog.handler.MainTabDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor;
import com.tencent.theme.ISkinnableActivityProcessor;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.common.Constant;
import com.xx.reader.common.stat.ServerLog;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class NativeBookStoreStackFragmentForHomePage extends NativeBookStoreStackFragment
        implements View.OnClickListener, MainTabDialogControl {

    private static final String TAG = "NativeBookStoreStackFra";

    public static final String INTENT_CATEGORY_TYPE_KEY = "categoryType";

    /**
     * A HashSet, so registering the same listener twice still notifies it once per change, and the
     * notification order is unspecified.
     */
    private HashSet<IPreferenceChangeListener> preferenceChangeListeners = new HashSet<>();

    ImageView ivSearchIcon;

    /**
     * Action matching is case-insensitive; the ad broadcast only queues message 8012, which
     * handleMessageImp turns into a request for dialog type 16 on the handler's thread.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentString = intent.getAction();
            if ("com.xx.reader.all.adv".equalsIgnoreCase(intentString)) {
                mHandler.sendEmptyMessage(8012);
            }
        }
    };

    /**
     * One receiver serves two actions; doRegistReceiver registers it twice, once per IntentFilter,
     * and the two action checks are independent.
     */
    private BroadcastReceiver mSwitchUserLikeReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Constant.ACTION_SWITCH_USER_LIKE.equals(action)) {
                        updateUserReadingPreference();
                    }
                    if (CommonConstant.ACTION_FREE_TYPE_CHANGED.equals(action)) {
                        updateUserFreeType();
                    }
                }
            };

    /**
     * Runs from onViewCreated; with no attached activity nothing is registered, and the matching
     * unregister happens in onDestroyView.
     */
    private void doRegistReceiver() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ReceiverMonitor.registerReceiver(
                    activity,
                    mSwitchUserLikeReceiver,
                    new IntentFilter(Constant.ACTION_SWITCH_USER_LIKE));
            ReceiverMonitor.registerReceiver(
                    activity,
                    mSwitchUserLikeReceiver,
                    new IntentFilter(CommonConstant.ACTION_FREE_TYPE_CHANGED));
            ReceiverMonitor.registerReceiver(
                    activity,
                    myBroadcastReceiver,
                    new IntentFilter("com.xx.reader.all.adv"));
        }
    }

    /**
     * Uses the same null-activity guard as doRegistReceiver; one unregister call per receiver
     * object covers mSwitchUserLikeReceiver's two filter registrations.
     */
    private void doUnregistReceiver() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ReceiverMonitor.unregisterReceiver(activity, mSwitchUserLikeReceiver);
            ReceiverMonitor.unregisterReceiver(activity, myBroadcastReceiver);
        }
    }

    private void notifyPreferenceChanged(int uiPreferenceId) {
        for (IPreferenceChangeListener preferenceChangeListener : preferenceChangeListeners) {
            preferenceChangeListener.onPreferenceChanged(uiPreferenceId);
        }
    }

    /**
     * Runs 600 ms after the broadcast on the ViewPager's thread. A logged-out user or a VIP user
     * is moved to page 1, anyone else to page 0. setCurrentFragment ignores the request when that
     * page is already selected.
     */
    private void updateUserFreeType() {
        mViewPager.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        LoginUser user = LoginManager.getLoginUser();
                        // This starting value is always overwritten by one of the two branches
                        // below.
                        int index = 1;
                        if (user == null || user.isVip(getApplicationContext())) {
                            index = 1;
                        } else {
                            index = 0;
                        }
                        setCurrentFragment(index);
                    }
                },
                600);
    }

    /**
     * Posted, so it runs after the current UI message; the id sent to listeners is mTabSelect's
     * default sub-tab for the currently selected top-level page.
     */
    private void updateUserReadingPreference() {
        mViewPager.post(
                new Runnable() {
                    @Override
                    public void run() {
                        int preferenceId = mTabSelect.getDefaultSubTabIndex(mCurFragmentIndex);
                        notifyPreferenceChanged(preferenceId);
                    }
                });
    }

    /**
     * Marks ad slot 2 as hidden while paused; IOnResume sets the same slot visible again.
     */
    @Override
    public void IOnPause() {
        super.IOnPause();
        AdvertisementHandle.setPageVisible(
                2, false);
        Logger.i(TAG, "IOnPause");
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        updateTheme();
        StatisticsManager.getInstance().flush();
        // The bounds check stops an index beyond the page-name table from throwing; such pages
        // just keep the previous current-page name.
        if (mCurFragmentIndex < NativePageName.bookLibPageNames.length) {
            StatisticsManager.getInstance().setCurrentPage(
                    NativePageName.bookLibPageNames[mCurFragmentIndex]);
        }
        // Message 1 fires 1.5 s after resume and, only when the network is up, refreshes
        // advertisements and the medal popup in handleMessageImp.
        mHandler.sendEmptyMessageDelayed(1, 1500);
        // Posted rather than called inline, so the dialog check runs after the rest of this resume
        // work has finished.
        mHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        show4TabDialog(getActivity());
                    }
                });
        AdvertisementHandle.setPageVisible(
                2, true);
        // An extra statistic is sent only while page index 4 is selected.
        if (mCurFragmentIndex == 4) {
            RDM.stat("event_B283", null, getApplicationContext());
        }

        RDM.stat("event_D321", new HashMap<String, String>(), ReaderApplication.getApplicationImp());
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
    }

    @Override
    protected boolean isHomePage() {
        return true;
    }

    @Override
    protected boolean rememberSelectedTabPosition() {
        return true;
    }

    /**
     * Receivers are tied to the view's lifecycle rather than the fragment's, so they stop with
     * onDestroyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        doRegistReceiver();
    }

    /**
     * The casts assume the icon's parent gives it margin layout params and the tab strip sits in a
     * RelativeLayout. Margins are set in pixels: 6 dp for the icon and the common_dp_16 dimension
     * for the strip.
     */
    @Override
    protected void changeUiStyle(View view) {
        ivSearchIcon = (ImageView) ViewHolder.findCachedView(view, R.id.title_right);
        ivSearchIcon.setOnClickListener(this);
        ivSearchIcon.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) ivSearchIcon.getLayoutParams();
        params.rightMargin = YWCommonUtil.dpToPx(6.0F);
        ivSearchIcon.setLayoutParams(params);

        if (mPagerSlidingTabStrip != null) {
            RelativeLayout.LayoutParams tabLayoutParams =
                    (RelativeLayout.LayoutParams) mPagerSlidingTabStrip.getLayoutParams();
            tabLayoutParams.leftMargin =
                    getResources().getDimensionPixelSize(R.dimen.common_dp_16);
            mPagerSlidingTabStrip.setLayoutParams(tabLayoutParams);
        }
        // Swaps in the home-page variant of the younger-mode mask, so the base class shows that
        // view instead of the common one.
        mYoungerModeMaskCommonView = mYoungerModeMaskHomeView;
    }

    /**
     * Only the post-change hook does work, reapplying this fragment's theme once the new skin is
     * in place.
     */
    @Override
    protected ISkinnableActivityProcessor.Callback createThemeChangeCallBack() {
        return new ISkinnableActivityProcessor.Callback() {
            @Override
            public void onPreThemeChanged() {}

            @Override
            public void onPostThemeChanged() {
                updateTheme();
            }
        };
    }

    /**
     * Messages 1 and 8012 are consumed here and report true; every other message goes to the base
     * class, whose result is returned.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case 1:
                if (Utility.isNetworkAvailable(getApplicationContext())) {
                    AdvertisementHandle.getInstance(getApplicationContext()).refreshAdvertisements();
                    MedalPopupController.getPopupMedal();
                }
                break;
            case 8012:
                show4TabDialog(getActivity(), 16);
                break;
            default:
                result = super.handleMessageImp(msg);
                break;
        }
        return result;
    }

    /**
     * The search target comes from the second-level tab's Chinese name. It starts as "男生", which
     * falls through to general search. Example: with three top-level tabs, page 1 selected and its
     * classify fragment on sub-tab 2 of three, the name is taken from subTabs[2]. Any page that is
     * not a classify fragment, or any out-of-range index, keeps the default.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right) {
            String tabLvl2Name = "男生";
            List<BookStackTabInfo.TabLv1> list =
                    BookStackTabHandler.getInstance().getTabLv1List();
            if (list.size() > mCurFragmentIndex) {
                BaseFragment fragment = mPagerAdapter.getFragment(mCurFragmentIndex);
                if (fragment instanceof NativeBookStoreStackClassifyFragment) {
                    List<BookStackTabInfo.TabLv2> tabLv2List = list.get(mCurFragmentIndex).getSubTabs();
                    int curFragmentIndex =
                            ((NativeBookStoreStackClassifyFragment) fragment).getCurFragmentIndex();
                    if (curFragmentIndex >= 0 && curFragmentIndex < tabLv2List.size()) {
                        tabLvl2Name = tabLv2List.get(curFragmentIndex).getChineseName();
                    }
                }
            }

            // Only the exact names "听书" (audiobooks) and "漫画" (comics) get dedicated search
            // screens; every other name opens general search, all with source "3".
            if ("听书".equals(tabLvl2Name)) {
                JumpActivityUtil.goAudioSearch(getActivity(), "", "3");
            } else if ("漫画".equals(tabLvl2Name)) {
                JumpActivityUtil.goComicSearch(getActivity(), "", "3");
            } else {
                JumpActivityUtil.goSearch(getActivity(),
                        "", "3");
            }
            RDM.stat("event_z346", null, getActivity());
            StatisticsManager.getInstance()
                    .onEvent(
                            "event_z346",
                            null);
        }
        // Click tracking runs for every view routed here, not only the search icon.
        EventTrackAgent.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built after super.onCreate from the entry bundle and the current tab list.
        // updateUserReadingPreference depends on it, so it must exist before any preference
        // broadcast arrives.
        mTabSelect =
                new StackTabSelectForHomePage(
                        getEnterBundle(), BookStackTabHandler.getInstance().getTabLv1List());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        doUnregistReceiver();
    }

    /**
     * Back is always consumed. Inside MainActivity it logs the exit and switches to the bookstand
     * tab instead of closing. In any other activity it finishes that activity. Menu is also
     * consumed, and all other keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getActivity() != null && getActivity() instanceof MainActivity) { // 点击返回键退出时，记录退出打点
                ServerLog.record(
                        21, 2);
                RDM.stat("event_C22", null, getApplicationContext());
                ((MainActivity) getActivity()).goOtherTabWithOutUser("bookstand_tab");
            } else if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return false;
    }

    /**
     * Intentionally does nothing; category switching by type has no effect on this page.
     */
    public void switchCategoryByType(String categoryType) {}

    /**
     * Negative indexes and the already-selected index are ignored. The switch also needs the
     * ViewPager's adapter to have more than index pages.
     */
    public void setCurrentFragment(int index) {
        // 直接调用setCurrentItem
        if (index >= 0 && index != mCurFragmentIndex) {
            // Guards against a missing pager or adapter and an index past the last page; with
            // three pages, index 3 is ignored.
            if (mViewPager != null && mViewPager.getAdapter() != null
                    && mViewPager.getAdapter().getCount() > index) {
                mViewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * Add and remove lock on the set itself.
     */
    public void registerPreferenceChangeListener(IPreferenceChangeListener preferenceChangeListener) {
        synchronized (preferenceChangeListeners) {
            preferenceChangeListeners.add(preferenceChangeListener);
        }
    }

    public void unregisterPreferenceChangeListener(IPreferenceChangeListener preferenceChangeListener) {
        synchronized (preferenceChangeListeners) {
            preferenceChangeListeners.remove(preferenceChangeListener);
        }
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();
    }

    /**
     * Always returns -1, whatever category type is passed.
     */
    public static int getCategoryShowIndex(String categoryType) {
        return -1;
    }

    // --------- 主页弹窗 Start -------------

    @Override
    public int getSupportDialogType() {
        // Clears every bit set in 0x1022c from ALL_MASK, so those dialog types are not offered on
        // this tab while all others are.
        return Dialog4TabManager.ALL_MASK
                & ~0x1022c;
    }

    @Override
    public int[] getSupportDialogOrder() {
        // Uses the helper's default order, computed for this fragment.
        return MainTabDialogHelper.getDefaultDialogOrder(this);
    }

    /**
     * Passes this fragment as the dialog control to MainTabDialogHelper, which decides which
     * dialogs to show.
     */
    public void show4TabDialog(Activity activity) {
        MainTabDialogHelper.showTabDialogs(this, activity);
    }

    @Override
    public void show4TabDialog(Activity activity, int dialogType) {
        // Requests one specific dialog type, as in message 8012's type 16.
        MainTabDialogHelper.showTabDialogOfType(this, activity, dialogType);
    }

    @Override
    public void showProgress(@StringRes int msg) {
        // The progress dialog is shown with this fragment as its host and the given string
        // resource as its text.
        ProgressDialogHelper.show(this, msg);
    }

    // --------- 主页弹窗 End -------------

}
