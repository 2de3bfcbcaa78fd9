/*
 * Shows the medal hall as four tabs, each backed by a MedalItemFragment inside the base tab
 * activity. onCreate fills tabList and parses the starting tab before calling super.onCreate, and
 * uses tabStrip and mAdapter after it. loadPage builds a NativeServerPageMedalHall and hands it,
 * together with mHandler, to PageDataLoader. Delivered pages reach handleMessageImp, which passes
 * the same page to every fragment along with that fragment's index and refreshes the count text
 * and the share URL. Pull-to-refresh and a tap on the failure layout both reload, and each
 * fragment can enable or disable pull-to-refresh through SwipeFreshCallback.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.AbsBaseTabActivity;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.utils.SpecialScreenUtils;
import com.qq.reader.common.widget.SwipeRefreshLayout;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.fragment.MedalItemFragment;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.impl.NativeServerPageMedalHall;
import com.qq.reader.module.medal.MedalUtils;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.titler.GrayBgEnableImageButton;
import com.xx.pay.R;

public class MedalHallActivity extends AbsBaseTabActivity implements ViewPager.OnPageChangeListener, IEventListener {
    /**
     * Parsed from the "LOCAL_STORE_IN_TAB_INDEX" string extra. A non-numeric value is logged and
     * leaves this at 0, while "2" selects the third tab; the range is not checked here.
     */
    private int tabIndex = 0;
    /**
     * Replaced with a new page on every loadPage call.
     */
    public NativeServerPageMedalHall mHoldPage = null;
    private View titleBar;
    private String title;
    private Bundle extras;
    private SwipeRefreshLayout refreshLayout;
    private TextView quantityText;
    /**
     * Stays null until the first page is delivered, and initShareButton hides the button while it
     * is empty.
     */
    private String shareUrl;

    private View loadingLayout;
    LottieAnimationView loadingAnimView;
    private View failedLayout;

    @Override
    protected String getTopBarTitle() {
        return title;
    }

    @Override
    protected int getLayoutResourceId() {
        return com.xx.reader.R.layout.medal_hall_layout;
    }

    /**
     * The offscreen limit of 3 keeps all four tab fragments alive from any position. For example,
     * from tab 0, tabs 1 to 3 all fall within the limit.
     */
    @Override
    protected void initTabList(Bundle savedInstanceState) {
        LinearLayout.LayoutParams mLpTabs = (LinearLayout.LayoutParams) tabsLayout
                .getLayoutParams();
        tabStrip.setOnPageChangeListener(this);
        tabsLayout.setVisibility(View.VISIBLE);
        titleBarLine.setVisibility(View.GONE);
        viewPager.setOffscreenPageLimit(3);
        ImageView titleLeft = (ImageView) tabsLayout.findViewById(R.id.title_left);
        titleLeft.setVisibility(View.GONE);
        mLpTabs.height = getResources().getDimensionPixelOffset(
                R.dimen.original_titlerbar_height);
        tabStrip.setShouldExpand(false);
        tabStrip.setTabList(5, tabList);
        tabStrip.setTextColor(getResources().getColor(com.xx.reader.R.color.medal_indicator_textcolor));
        tabStrip.setTabPaddingLeftRight(0);
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen.text_size_class_3));
        tabStrip.setSelectedTextSize((int) getResources()
                .getDimension(R.dimen.text_size_class_4));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.keep_gray0));
    }

    /**
     * Codes 500000 and 500001 share the delivery path, and 500004 means loading failed. Any other
     * code returns false, which reports the message as not handled.
     */
    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // page data delivered
            case 500000:
            case 500001: {
                updateTabPages((NativeServerPageMedalHall) msg.obj);
                // Only the loading layout is hidden here; the failure layout is cleared by
                // showLoadingPage before each retry.
                loadingLayout.setVisibility(View.GONE);
                quantityText.setText(((NativeServerPageMedalHall) msg.obj).getMedalCountIntro());
                shareUrl = ((NativeServerPageMedalHall) msg.obj).getShareData();
                // Runs again now that shareUrl may be set, so the share button can appear after
                // data arrives.
                initShareButton();
                return true;
            }
            // loading failed
            case 500004: {
                showFailedPage();
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressLint("ResourceType")
    public void onCreate(Bundle savedInstanceState) {

        extras = getIntent().getExtras();
        title = getString(com.xx.reader.R.string.medal_hall);
        // The order of these adds fixes the tab indices 0 to 3 that updateTabPages passes to each
        // fragment.
        tabList.add(new TabInfo(new MedalItemFragment(), "", getString(com.xx.reader.R.string.medal_tab_main), null));
        tabList.add(new TabInfo(new MedalItemFragment(), "", getString(com.xx.reader.R.string.medal_tab_gam), null));
        tabList.add(new TabInfo(new MedalItemFragment(), "", getString(com.xx.reader.R.string.medal_tab_book), null));
        tabList.add(new TabInfo(new MedalItemFragment(), "", getString(com.xx.reader.R.string.medal_tab_unipue), null));

        String tabIndexStr = getIntent().getStringExtra(
                "LOCAL_STORE_IN_TAB_INDEX");
        try {
            if (!TextUtils.isEmpty(tabIndexStr)) {
                tabIndex = Integer.parseInt(tabIndexStr);
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
        // Runs after tabList and tabIndex are ready; the tab strip, adapter and findViewById
        // lookups below depend on it having run.
        super.onCreate(savedInstanceState);
        tabStrip.setCurrentItem(tabIndex);
        onPageSelected(tabIndex);
        mAdapter.notifyDataSetChanged();
        loadingLayout = findViewById(com.xx.reader.R.id.medal_hall_loading);
        loadingAnimView = loadingLayout.findViewById(com.xx.reader.R.id.default_progress);
        failedLayout = findViewById(com.xx.reader.R.id.medal_hall_failed_layout);
        titleBar = findViewById(com.xx.reader.R.id.common_titler);
        refreshLayout = findViewById(R.id.pull_down_list);
        refreshLayout.setBackgroundColor(getResources().getColor(com.xx.reader.R.color.medal_hall));
        refreshLayout.setRefreshAnimationStyle(1);
        ImageView titleBack = (ImageView) findViewById(com.qq.reader.ad.R.id.profile_header_left_back);
        titleBack.setImageResource(R.drawable.titlebar_icon_back_selector_white);
        // shareUrl is still null at this point, so this call hides the share button until data
        // arrives.
        initShareButton();
        failedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying hides the failure layout and shows the loading animation before a new
                // page request.
                showLoadingPage();
                loadData();
                EventTrackAgent.onClick(v);
            }
        });
        quantityText = findViewById(com.xx.reader.R.id.medal_quatity);
        TextView titleTextView = (TextView) findViewById(com.xx.reader.R.id.profile_header_title);
        findViewById(R.id.common_tab__line).setVisibility(View.GONE);
        titleTextView.setTextColor(getResources().getColor(R.color.keep_gray0));
        titleTextView.setTypeface(Typeface.DEFAULT);
        titleBar.setBackgroundColor(getResources().getColor(com.xx.reader.R.color.medal_hall));
        bindSwipeCallbacks();
        showLoadingPage();
        loadData();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Calls loadData once per tab, so four page requests are issued and mHoldPage ends
                // up holding the last page created.
                for (int i = 0; i < tabList.size(); i++) {
                    loadData();
                }
            }
        });
    }

    /**
     * The click handler checks shareUrl again at click time instead of capturing its value when
     * the listener is set.
     */
    private void initShareButton() {
        ImageButton shareButton = (GrayBgEnableImageButton) findViewById(R.id.profile_header_right_collect);
        if (!TextUtils.isEmpty(shareUrl)) {
            shareButton.setBackgroundResource(com.xx.reader.R.drawable.titlebar_icon_share_selector_white);
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(shareUrl)) {
                        MedalUtils.shareMedalHall(MedalHallActivity.this, shareUrl);
                    }
                    EventTrackAgent.onClick(v);
                }
            });
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Lets each fragment turn pull-to-refresh on or off; the null check covers calls made before
     * refreshLayout is set.
     */
    private void bindSwipeCallbacks() {
        for (int i = 0; i < tabList.size(); i++) {
            ((MedalItemFragment) tabList.get(i).mFragment)
                    .setSwipeFreshCallback(new SwipeFreshCallback() {
                        @Override
                        public void setSwipeEnabled(boolean isSroll) {
                            if (refreshLayout != null) {
                                refreshLayout.setEnabled(isSroll);
                            }
                        }
                    });
        }
    }

    private void showFailedPage() {
        failedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the refresh spinner and passes the same page to every fragment along with its tab
     * index, such as index 2 for the third tab.
     */
    private void updateTabPages(NativeServerPageMedalHall page) {
        for (int i = 0; i < tabList.size(); i++) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
            ((MedalItemFragment) tabList.get(i).mFragment).notifyData(page, i);
        }
    }

    private void showLoadingPage() {
        failedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        LottieUtil.applyLoadingAnimation(this, loadingAnimView);
    }

    /**
     * Keeps any existing page data (holdExist true) and updates views on this thread (backThread
     * false).
     */
    private void loadData() {
        loadPage(true, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SpecialScreenUtils.onPause(this);
    }

    /**
     * If PageDataLoader reports that the data can be applied right away, the tabs are filled at
     * once; otherwise the loading state is shown and handleMessageImp handles later messages.
     * Exceptions are printed and swallowed, which leaves the current views as they are.
     */
    protected void loadPage(boolean holdExist, boolean backThread) {
        try {
            mHoldPage = (NativeServerPageMedalHall) PageManager.getInstance()
                    .createPage(extras, this);
            boolean updateImmediately = PageDataLoader.getInstance().loadPage(
                    getApplicationContext(), mHoldPage, mHandler, holdExist);
            if (!backThread) {
                if (updateImmediately) {
                    updateTabPages(mHoldPage);
                } else {
                    showLoadingPage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress(@StringRes int msgId) {
        ProgressDialogHelper.show(this, msgId);
    }

    @Override
    public void doFunction(Bundle mFromBundle) {

    }

    /**
     * Returns this activity as the context that IEventListener callers act on.
     */
    @Override
    public Activity getFromActivity() {
        return this;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Implemented per fragment in bindSwipeCallbacks, which maps the flag directly to
     * refreshLayout.setEnabled.
     */
    public interface SwipeFreshCallback {
        public void setSwipeEnabled(boolean isSroll);
    }
}
