package com.qq.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.offlinewebview.offline.OfflinePackManager;
import com.qq.reader.pageframe.BasePageFrameFragment;
import com.qq.reader.pageframe.LaunchParams;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.app.TrailModeHandler;
import com.xx.reader.inter.ITabViewApi;
import com.xx.reader.launch.AgreementUtil;
import com.xx.reader.launch.CommonAgreementDialog;
import com.xx.reader.launch.LaunchConfig;
import com.xx.reader.launch.SplashViewModel;
import com.xx.reader.main.IMainTabContainer;
import com.xx.reader.main.usercenter.olduser.MainActivityDelegate;

/**
 * The main screen: the bottom tab bar and the page of the selected tab. Each tab's page is created from its class
 * name; a tab whose page class is not in the build shows an empty page. Until the user agrees to the privacy
 * agreement it shows the agreement over the tabs (refusing offers the trial mode), and once agreed it starts its
 * delegate (install attribution, new-user gifts, old-user migration).
 */
public class MainActivity extends ReaderBaseActivity implements ITabViewApi {

    private static final String TAG = "MainActivity";

    private static final String[] TAB_NAMES = {"bookstand_tab", "bookweb_recommend_tab", "usercenter_tab",
            "virtual_character_tab"};
    private static final int[] TAB_TITLES = {R.string.bookshelf, R.string.bookstore, R.string.profile_title,
            R.string.virtual_character};
    private static final String[] TAB_PAGES = {
            "com.xx.reader.bookshelf.fragment.XXBookshelfFragment",
            "com.xx.reader.main.bookstore.BookstoreMainFragment",
            "com.xx.reader.main.usercenter.XXUserCenterFragment",
            "com.xx.reader.virtualcharacter.ui.VirtualCharacterFragment"};

    private static final String KEY_TAB_INDEX = "main_tab_index";

    private LinearLayout mTabBar;
    private View mNightMask;
    private int mCurrentTabIndex = -1;
    private int mPreviousTabIndex;
    private MainActivityDelegate mDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabBar = findViewById(R.id.main_tab_bar);
        mNightMask = findViewById(R.id.main_night_mask);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            TextView tab = new TextView(this);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(14);
            tab.setText(TAB_TITLES[i]);
            final int index = i;
            tab.setOnClickListener(v -> switchTab(index, null));
            mTabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        int index = savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_TAB_INDEX, 0);
        switchTab(index, getIntent().getExtras());
        String tab = getIntent().getStringExtra(JumpActivityUtil.EXTRA_MAIN_TAB);
        if (savedInstanceState == null && tab != null) {
            goOtherTabWithOutUser(tab);
        }
        if (Config.isProtocolAgreed()) {
            startDelegate();
        } else if (TrailModeHandler.INSTANCE.isTrailMode()) {
            // In trial mode the home page reminds of the trial; leaving it is agreeing.
            TrailModeHandler.INSTANCE.showTrailDialogIfNeeded(this, stayInTrial -> {
                if (!stayInTrial) {
                    onAgreementAccepted();
                }
            });
        } else {
            showPrivacyAgreement();
        }
    }

    /**
     * The privacy agreement of the first start: the latest text the server gave (SplashViewModel saves it), else
     * the built-in one. Agreeing records it and runs the start-up work that waits for it; refusing offers the trial
     * mode, whose refusal closes the app.
     */
    private void showPrivacyAgreement() {
        new ViewModelProvider(this).get(SplashViewModel.class).queryLatestAgreement();
        String content = LaunchConfig.Companion.getAgreementContent();
        CommonAgreementDialog[] dialog = new CommonAgreementDialog[1];
        dialog[0] = new CommonAgreementDialog.Builder(this)
                .setTitle("用户协议与隐私政策")
                .setContent(TextUtils.isEmpty(content) ? AgreementUtil.INSTANCE.getPrivacyAgreementHtml() : content)
                .setAgree("同意", v -> {
                    dialog[0].dismiss();
                    onAgreementAccepted();
                    EventTrackAgent.onClick(v);
                })
                .setDontAgree("不同意", v -> {
                    dialog[0].dismiss();
                    TrailModeHandler.INSTANCE.showLaunchTrailDialog(this, startTrial -> {
                        if (!startTrial) {
                            finish();
                        }
                    });
                    EventTrackAgent.onClick(v);
                })
                .build();
        dialog[0].show();
    }

    private void onAgreementAccepted() {
        Config.setProtocolAgreed(true);
        ReaderApplication.hasInitThirdSDK = false;
        ReaderApplication.getApplicationImp().lazyInitAfterAcceptAgreement();
        startDelegate();
    }

    private void startDelegate() {
        mDelegate = new MainActivityDelegate(this);
        mDelegate.start();
        // The offline web package's update check (its manager's message 1001), whose answer downloads and installs
        // the packages that the server lists.
        new Handler(Looper.getMainLooper(), OfflinePackManager.getInstance()).sendEmptyMessage(1001);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDelegate != null) {
            mDelegate.stop();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String tab = intent.getStringExtra(JumpActivityUtil.EXTRA_MAIN_TAB);
        if (tab != null) {
            goOtherTabWithOutUser(tab);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TAB_INDEX, mCurrentTabIndex);
    }

    /**
     * Shows the tab of the given name ("bookstand_tab", "bookweb_recommend_tab", "usercenter_tab",
     * "virtual_character_tab"); an unknown name
     * changes nothing.
     */
    public void goOtherTabWithOutUser(String tabName) {
        for (int i = 0; i < TAB_NAMES.length; i++) {
            if (TAB_NAMES[i].equals(tabName)) {
                switchTab(i, null);
                return;
            }
        }
        Log.w(TAG, "goOtherTabWithOutUser unknown tab " + tabName);
    }

    private void switchTab(int index, Bundle data) {
        if (index == mCurrentTabIndex) {
            Fragment same = getCurFragment();
            if (same instanceof IMainTabContainer) {
                ((IMainTabContainer) same).onSameMainTabTabClick();
            }
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment last = getCurFragment();
        if (last != null) {
            transaction.hide(last);
        }
        Fragment page = getSupportFragmentManager().findFragmentByTag(TAB_NAMES[index]);
        if (page == null) {
            try {
                page = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), TAB_PAGES[index]);
                if (page instanceof BasePageFrameFragment) {
                    // A page-frame tab (the mine tab) gets its launch params as its pages do; its list comes whole.
                    page.setArguments(new LaunchParams.Builder().setLoadMoreEnable(false).build().toPageFrameBundle());
                }
                transaction.add(R.id.main_tab_content, page, TAB_NAMES[index]);
            } catch (Fragment.InstantiationException e) {
                Log.e(TAG, "tab page not in the build: " + TAB_PAGES[index], e);
            }
        } else {
            transaction.show(page);
        }
        transaction.commitNowAllowingStateLoss();
        mPreviousTabIndex = Math.max(mCurrentTabIndex, 0);
        mCurrentTabIndex = index;
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            TextView tab = (TextView) mTabBar.getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(ContextCompat.getColor(this,
                    i == index ? R.color.start_main_tab_text_selected : R.color.start_main_tab_text));
        }
        if (page instanceof IMainTabContainer) {
            ((IMainTabContainer) page).onTabClicked(data);
        }
    }

    /**
     * The page of the selected tab, or null before the first tab is shown or when its page is not in the build.
     */
    public Fragment getCurFragment() {
        if (mCurrentTabIndex < 0) {
            return null;
        }
        return getSupportFragmentManager().findFragmentByTag(TAB_NAMES[mCurrentTabIndex]);
    }

    /**
     * Index of the selected tab, -1 before any tab is shown.
     */
    public int getmCurrentTabIndex() {
        return mCurrentTabIndex;
    }

    /**
     * Lays the night mask over the whole screen, or takes it away.
     */
    public void showNightMode(boolean night) {
        mNightMask.setVisibility(night ? View.VISIBLE : View.GONE);
    }

    public void setTabViewVisibility(int visibility) {
        mTabBar.setVisibility(visibility);
    }

    @Override
    public void setTabviewVisibility(int visibility) {
        setTabViewVisibility(visibility);
    }

    /** Goes back to the tab shown before the current one (the characters tab does when its agreement is refused). */
    @Override
    public void backPreviousTab() {
        switchTab(mPreviousTabIndex, null);
    }

    /** The bookstore tab (a tap on the shelf's blank area). */
    @Override
    public void goRecommendTab() {
        goOtherTabWithOutUser("bookweb_recommend_tab");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment page = getCurFragment();
        if (page instanceof IMainTabContainer && ((IMainTabContainer) page).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
