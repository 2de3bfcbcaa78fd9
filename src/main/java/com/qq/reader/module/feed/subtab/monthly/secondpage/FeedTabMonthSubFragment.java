/*
 * Builds a second-level members' area page with three tabs, labelled "男", "女" and "出版", each a
 * MonthItemSubFragment given its own page id plus an optional "scrollTo" value read from this
 * fragment's arguments. After the view is created, onPreloadData picks the starting tab, rebuilds
 * mTabList, refreshes the adapter and tab strip, and selects the tab. Only the selected child
 * receives the shared TitleChangeWrapper, so only its list scrolling drives the title bar's
 * colours and alpha. reBindFragmentScrollListener hands the wrapper out again on each tab change
 * and once more after two queued posts. The main-tab dialog contract is answered by delegating to
 * MainTabDialogHelper.
 */
package com.qq.reader.module.feed.subtab.monthly.secondpage;

import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.qq.reader.appconfig.Config.UserConfig;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.feed.subtab.monthly.FeedTabMonthFragment;
import com.qq.reader.view.dialog.Dialog4TabManager;
import com.qq.reader.view.dialog.handler.MainTabDialogControl;
import com.qq.reader.view.dialog.handler.MainTabDialogHelper;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.titler.TitleChangeWrapper;
import com.xx.pay.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWDeviceUtil;

import java.util.HashMap;

public class FeedTabMonthSubFragment extends FeedTabMonthFragment implements MainTabDialogControl {

    private ImageView mBack;
    private View mTitleBarView;
    private TextView mTitleBarTitle;
    private TitleChangeWrapper mTitleChangeWrapper;

    @Override
    public void IOnPause() {
        // The parent's pause handling runs first, then onFragmentPause; IOnResume below follows
        // the same order.
        super.IOnPause();
        onFragmentPause();
    }

    @Override
    public void IOnResume() {
        super.IOnResume();
        onFragmentResume();
    }

    @Override
    protected void setCommTitlerVisiable() {
        // getView() is null before the view is created, so an early call does nothing.
        if (getView() != null) {
            getView().findViewById(com.xx.reader.R.id.common_titler).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setCurrentTabIndex(int index, boolean isTurn) {
        // The raw index is written to the shared field first, because reBindFragmentScrollListener
        // reads currentTabIndex to choose which child gets the wrapper. isTurn is not read here.
        currentTabIndex = index;
        // An index below zero or at or above the adapter count falls back to the stored month-area tab
        // minus one, and to 0 if that is out of range too. Callers may pass -1 or any stored
        // value.
        if (currentTabIndex < 0 || (mAdapter != null && currentTabIndex >= mAdapter.getCount())) {
            // With three tabs, index 5 falls back to a stored position of 2, giving 1. A stored
            // position of 0 gives -1, which the next check turns into 0. While mAdapter is null,
            // only negative values are corrected.
            currentTabIndex = UserConfig.getMonthTabPosition(ReaderApplication.getApplicationImp()) - 1;
            if (currentTabIndex < 0 || (mAdapter != null && currentTabIndex >= mAdapter.getCount())) {
                currentTabIndex = 0;
            }
        }
        if (mViewPager != null) {
            // The switch is made without animation, and the rebind then gives the title wrapper to
            // the newly shown child and takes it from the others.
            mViewPager.setCurrentItem(currentTabIndex, false);
            reBindFragmentScrollListener();
        }
    }

    @Override
    public void doFunction(Bundle bundle) {
        // The bundle goes only to a hosting activity that implements IEventListener; otherwise it
        // is dropped.
        if (getFromActivity() instanceof IEventListener) {
            ((IEventListener) getFromActivity()).doFunction(bundle);
        }
    }

    @Override
    protected void initBaseTabUI(Bundle bundle) {
        // The title views can only be looked up after the base UI has inflated mRootView. If
        // common_titler is missing, mTitleChangeWrapper stays null and every child is given null.
        super.initBaseTabUI(bundle);
        mTitleBarView = mRootView.findViewById(com.xx.reader.R.id.common_titler);
        mTitleBarTitle = (TextView) mRootView.findViewById(com.xx.reader.R.id.profile_header_title);
        mBack = (ImageView) mRootView.findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        final int black = ReaderApplication.getApplicationImp().getResources().getColor(com.xx.reader.R.color.black);
        final int gray = ReaderApplication.getApplicationImp().getResources().getColor(R.color.keep_gray0);
        if (mTitleBarView != null) {
            mTitleChangeWrapper = new TitleChangeWrapper(mTitleBarView, mTitleBarLine, new TitleChangeWrapper.Config(black,gray),true) {
                @Override
                protected void onTopTitleStyle(int color, LightingColorFilter colorFilter) {
                    if (mTitleBarLine != null) {
                        mTitleBarLine.setVisibility(View.INVISIBLE);
                    }
                    if (mTitleBarTitle != null) {
                        mTitleBarTitle.setAlpha(1);
                        mTitleBarTitle.setTextColor(color);
                    }
                    if (mBack != null) {
                        mBack.setImageResource(com.xx.reader.R.drawable.titlebar_icon_white_selector);
                    }
                }

                @Override
                protected void onScrolledTitleStyle(int color, LightingColorFilter colorFilter) {
                    if (mTitleBarLine != null) {
                        mTitleBarLine.setVisibility(View.VISIBLE);
                    }
                    if (mTitleBarTitle != null) {
                        mTitleBarTitle.setTextColor(color);
                    }
                    if (mBack != null) {
                        mBack.setImageResource(R.drawable.titlebar_icon_back_selector);
                    }
                }

                @Override
                protected void onTitleAlphaChanged(float alpha) {
                    // Alpha is applied to the inherited mTitleView, not to mTitleBarTitle.
                    mTitleView.setAlpha(alpha);
                }
            };
        }
    }


    /**
     * The list is cleared before the three tabs are added, so running this again after the view is
     * recreated leaves exactly three tabs. The tabs share a page name but differ in page id and
     * action tag. All three receive the same scrollTo value, so whichever tab opens can jump to
     * the requested card.
     */
    private void onPreloadData() {
        getCurrentIndex();
        mTabList.clear();
        // An empty scrollTo reaches MonthItemSubFragment as "no scroll", because that class checks
        // it with TextUtils.isEmpty.
        String scrollTo = "";
        HashMap<String, Object> arguments = getHashArguments();
        if (arguments != null) {
            Bundle params = (Bundle) arguments.get("key_data");
            if (params != null) {
                if (params.containsKey("scrollTo")) {
                    scrollTo = params.getString("scrollTo");
                }
            }
        }
        HashMap<String, Object> maleArgument = new HashMap<>();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_JUMP_PAGENAME", "pn_month_second_area");
        bundle.putString("KEY_JUMP_PAGEDID", "monthareaboy");
        bundle.putString("KEY_ACTIONTAG", "monthareaboy");
        bundle.putString("scrollTo", scrollTo);
        maleArgument.put("key_data", bundle);
        mTabList.add(0, new TabInfo(MonthItemSubFragment.class, null, "男", maleArgument));

        HashMap<String, Object> femaleArgument = new HashMap<>();
        Bundle bundle2 = new Bundle();
        bundle2.putString("KEY_JUMP_PAGENAME", "pn_month_second_area");
        bundle2.putString("KEY_JUMP_PAGEDID", "monthareagirl");
        bundle2.putString("KEY_ACTIONTAG", "monthareagirl");
        bundle2.putString("scrollTo", scrollTo);
        femaleArgument.put("key_data", bundle2);
        mTabList.add(1, new TabInfo(MonthItemSubFragment.class, null, "女", femaleArgument));

        HashMap<String, Object> pubArgument = new HashMap<>();
        Bundle bundle3 = new Bundle();
        bundle3.putString("KEY_JUMP_PAGENAME", "pn_month_second_area");
        bundle3.putString("KEY_JUMP_PAGEDID", "monthareapub");
        bundle3.putString("KEY_ACTIONTAG", "monthareapub");
        bundle3.putString("scrollTo", scrollTo);
        pubArgument.put("key_data", bundle3);
        mTabList.add(2, new TabInfo(MonthItemSubFragment.class, null, "出版", pubArgument));

        // Both the adapter and the tab strip are notified, so the pages and the tab labels reflect
        // the new list together.
        mAdapter.notifyDataSetChanged();
        mPagerSlidingTabStrip.notifyDataSetChanged();

        if (mAdapter.getCount() > 0) {
            // currentTabIndex comes from getCurrentIndex and is not range-checked there;
            // setCurrentTabIndex clamps it to the three tabs.
            setCurrentTabIndex(currentTabIndex, true);
        }

        if (mViewPager != null) {
            // The rebind is repeated two message-queue turns later. This lets children that the
            // pager creates during its pending layout also receive the wrapper.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (mViewPager != null) {
                        Handler handler = mViewPager.getHandler();
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    reBindFragmentScrollListener();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onPreloadData();
    }

    /**
     * The index comes from "main_tab_tag_lv3" in the key_data Bundle when present. Otherwise it is
     * the stored month tab position minus one; for example, a stored 2 selects index 1.
     */
    private void getCurrentIndex() {
        HashMap<String, Object> map = getHashArguments();
        if (map != null) {
            Bundle bundle = (Bundle) map.get("key_data");
            if (bundle != null) {
                if (bundle.containsKey("main_tab_tag_lv3")) {
                    currentTabIndex = bundle.getInt("main_tab_tag_lv3");
                } else {
                    currentTabIndex = UserConfig.getMonthTabPosition(ReaderApplication.getApplicationImp()) - 1;
                }
            } else {
                currentTabIndex = UserConfig.getMonthTabPosition(ReaderApplication.getApplicationImp()) - 1;
            }
        } else {
            currentTabIndex = UserConfig.getMonthTabPosition(ReaderApplication.getApplicationImp()) - 1;
        }
    }


    private void reBindFragmentScrollListener() {
        if (mAdapter != null) {
            // Each page is fetched with getFragmentAt first, falling back to getFragment when that
            // returns null.
            int len = mAdapter.getCount();
            for (int i = 0; i < len; i++) {
                BaseFragment fragment = mAdapter.getFragmentAt(i);
                if (fragment == null) {
                    fragment = mAdapter.getFragment(i);
                }
                if (fragment instanceof MonthItemSubFragment) {
                    // -1 is mapped to 0 and written back to the shared field, so the first tab
                    // gets the wrapper.
                    currentTabIndex = currentTabIndex == -1 ? 0 : currentTabIndex;
                    if (i == currentTabIndex) {
                        ((MonthItemSubFragment) fragment).setOnTitlerChagerListener(mTitleChangeWrapper);
                    } else {
                        ((MonthItemSubFragment) fragment).setOnTitlerChagerListener(null);
                    }
                }
            }
        }
    }

    @Override
    public int getTopOffset() {
        // On API 19 and above the offset is the title bar height plus the status bar height; below
        // that it is the title bar height alone.
        int surplusOffset = ReaderApplication.getApplicationImp().getResources().getDimensionPixelSize(R.dimen.bookstore_titlerbar_height);
        if (Build.VERSION.SDK_INT >= 19) {
            return YWDeviceUtil.getStatusBarHeight() + surplusOffset;
        } else {
            return surplusOffset;
        }

    }

    @Override
    protected String getTopBarTitle() {
        return "会员专区";
    }

    @Override
    protected int getLayoutResourceId() {
        return com.xx.reader.R.layout.feed_month_tab_second_layout;
    }

    @Override
    public int getScrollY() {
        // Always 0, whatever the children have scrolled.
        return 0;
    }

    // =================start============MainTabDialogControl============

    @Override
    public boolean isNeedShowBrandExpansion(Activity activity) {
        return super.isNeedShowBrandExpansion(activity);
    }

    @Override
    public int[] getSupportDialogOrder() {
        return MainTabDialogHelper.getDefaultDialogOrder(this);
    }

    @Override
    public int getSupportDialogType() {
        // The bits of the fixed mask are cleared from ALL_MASK, so those dialog types are not
        // supported on this page.
        return Dialog4TabManager.ALL_MASK & ~0x1020c;
    }

    /**
     * This overload shows every supported dialog through the helper; the override below shows one
     * given type.
     */
    public void show4TabDialog(Activity activity) {
        MainTabDialogHelper.showTabDialogs(this, activity);
    }

    @Override
    public void show4TabDialog(Activity activity, int type) {
        MainTabDialogHelper.showTabDialogOfType(this, activity, type);
    }

    @Override
    public void postAddTabInfo() {
    }

    @Override
    public void showProgress(@StringRes int stringId) {
        ProgressDialogHelper.show(this, stringId);
    }
}
