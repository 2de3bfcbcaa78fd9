/*
 * Shows a page of rank data as swipeable tabs, with a loading view, a failure view and a title
 * bar. onCreate makes sure the intent extras are never null before calling super.onCreate. It then
 * runs initViews, and loadPage turns a copy of the extras into the shared NativeBasePage. loadData
 * asks PageDataLoader for that page: ready data goes straight into notifyData, which rebuilds
 * tabList and the adapter. Otherwise results arrive later as handler messages, which
 * handleMessageImp merges into the same page before rebuilding or refreshing. initViews must run
 * before loadPage, because the show and hide methods use the layouts that initLoadingViews finds.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.qq.reader.activity.AbsBaseTabActivity;
import com.qq.reader.ad.R;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.common.utils.LottieUtil;
import com.qq.reader.common.widget.magicindicator.MagicIndicatorDelegate;
import com.qq.reader.common.widget.magicindicator.OriginRankMagicIndicatorDelegate;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.PageDataLoader;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragment;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.view.IComponentData;
import com.qq.reader.view.ReaderToast;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.qq.reader.widget.titler.CustomTypeFaceTextView;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class NativeBookStorePreviousJournalActivity extends AbsBaseTabActivity implements
        IEventListener {
    /**
     * Created in initTabViews and refreshed in notifyAdapterChanged; it stays null until
     * initTabViews runs, which is why the refresh call is null-checked.
     */
    private MagicIndicatorDelegate indicatorDelegate;
    
    /**
     * The single page object the tabs are built from; it is created in loadPage and later results
     * are merged into it with copyFrom.
     */
    protected NativeBasePage page;
    
    private Button rankButton;// 排行榜入口
    
    /**
     * Replaced from the rank info in notifyData; tabs per action are only built when this list is
     * non-empty.
     */
    private List<PageRankInfo.ActionID> actionIds = new ArrayList<>();
    
    protected MagicIndicator magicIndicator;
    
    /**
     * pageTitle and actionId are set only in doFunction, and actionTag only in onCreate; all three
     * are passed to the rank page.
     */
    private String pageTitle;
    
    private String bottomBtnTitle;
    
    private String actionId;
    
    private String actionTag;
    
    /**
     * If doFunction has not run yet, pageTitle and actionId are still null when passed on.
     */
    private void openRankPage() {
        JumpActivityUtil.goRankPage(this, actionTag, actionId, pageTitle, null);
    }
    
    /**
     * Reads extras, which onCreate guarantees non-null, and ends by finding the loading layouts
     * that every show or hide method relies on.
     */
    private void initViews() {
        ImageView tapBack = findViewById(R.id.profile_header_left_back);
        tapBack.setVisibility(View.VISIBLE);
        tapBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeBookStorePreviousJournalActivity.this.finish();
                EventTrackAgent.onClick(v);
            }
        });
        
        rankButton = findViewById(com.xx.reader.R.id.origin_rank_btn);
        rankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRankPage();
                EventTrackAgent.onClick(v);
            }
        });
        rankButton.setText("");
        // An alpha of 230 out of 255 leaves the button background about 90% opaque.
        rankButton.getBackground().setAlpha(230);
        // The button is hidden here and again at the end of every notifyData, so no path in this
        // class makes it visible.
        rankButton.setVisibility(View.GONE);
        // Attaches fixed data fields to the button, which the statistics framework collects when
        // it reports the button.
        StatisticsBinder.bind(rankButton, new IComponentData() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("dt", "txt");
                dataSet.put("did", "查看");
            }
        });
        
        Window window = getWindow();
        window.setBackgroundDrawableResource(com.xx.pay.R.drawable.skin_gray0);
        
        View titleBar = findViewById(com.xx.reader.R.id.common_titler);
        tapBack.setImageResource(com.xx.pay.R.drawable.ic_common_titlebar_back_24dp);
        View llTitle = findViewById(com.xx.pay.R.id.ll_profile_header_title);
        // The same 50dp padding goes on the left and right so the title area stays symmetric; the
        // top and bottom padding are kept.
        final int padding = YWCommonUtil.dpToPx(50f);
        llTitle.setPadding(padding, llTitle.getPaddingTop(), padding, llTitle.getPaddingBottom());
        // The cast assumes titleView is a CustomTypeFaceTextView; a different view type would
        // throw ClassCastException here.
        if (this.extras.getBoolean("LOCAL_STORE_USE_DEFAULT_TYPEFACE", false)) {
            ((CustomTypeFaceTextView) titleView).setDefaultTypeFace();
        }
        // A missing or empty title leaves the title view unchanged; notifyData may later replace
        // it with the rank title.
        title = extras.getString("LOCAL_STORE_IN_TITLE");
        if (title != null && title.length() > 0) {
            titleView.setText(title);
        }
        initLoadingViews();
    }
    
    protected View loadingLayout = null;
    
    protected View loadingFailedLayout = null;
    
    View contentLayout = null;
    
    protected Bundle extras = null;
    
    private Context appContext;
    
    protected String title = "";
    
    @Override
    public Activity getFromActivity() {
        return NativeBookStorePreviousJournalActivity.this;
    }
    
    private void showToast(String msg) {
        ReaderToast.makeTextWithMessage(getApplicationContext(), msg,
                Toast.LENGTH_SHORT).show();
    }
    
    /**
     * useCache defaults to true and is only turned off by an explicit false in the extras. A true
     * result from loadPage means the data is already available, so tabs are built at once;
     * otherwise the loading view stays up until handleMessageImp receives a result.
     */
    private void loadData() {
        boolean useCache = true;
        Bundle b = extras;
        if (b != null) {
            useCache = b.getBoolean("GO_TWOLEVEL_ACT_USE_CACHE", true);
        }
        boolean isReady = PageDataLoader.getInstance()
                .loadPage(appContext, page, mHandler, useCache);
        if (isReady) {
            notifyData();
            showContent();
        } else {
            showLoadingPage();
        }
    }
    
    /**
     * A null bundle changes nothing. A missing title falls back to a fixed default, and a missing
     * action id becomes an empty string, never null.
     */
    @Override
    public void doFunction(Bundle data) {
        if (data == null) {
            return;
        }
        bottomBtnTitle = data.getString("rank_bottom_btn_title");
        pageTitle = data.getString("third_page_title");
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = "风云榜";
        }
        actionId = data.getString("third_page_action_id");
        if (TextUtils.isEmpty(actionId)) {
            actionId = "";
        }
    }
    
    /**
     * Every message, including unknown codes, is reported as handled. Codes 500000 and 500001
     * carry a loaded page, 500004 is a failure, the two 12345xxx codes only show a toast, and
     * 500009 closes the screen. For example, with a page limit of 1002, three existing tabs and a
     * result that does not rank below the current page, only the current fragment is refreshed and
     * the tabs are kept.
     */
    @Override
    protected boolean handleMessageImp(Message message) {
        switch (message.what) {
            case 500000:
            case 500001: {
                boolean flag = false;
                if (message.obj instanceof NativeBasePage) {
                    NativeBasePage np = (NativeBasePage) message.obj;
                    // The rank comparison is taken before copyFrom, because copying would make the
                    // two pages alike.
                    flag = page.isHigherRankThan(np);
                    page.copyFrom(np);
                }
                if (page != null && page.getPageLimit() == 1002
                        && tabList.size() > 0
                        && flag == false) {
                    // showContent runs here only if the current fragment is a NativePageFragment;
                    // otherwise the visible views stay as they are.
                    if (getCurFragment() != null
                            && getCurFragment() instanceof NativePageFragment) {
                        ((NativePageFragment) getCurFragment()).refresh();
                        showContent();
                    }
                } else {
                    // Skips view updates once the activity is finishing.
                    if (!isFinishing()) {
                        showContent();
                        notifyData();
                    }
                }
                return true;
            }
            case 500004: {
                showLoadFailed();
                return true;
            }
            case 12345010: {
                showToast("网络异常，请稍后重试");
                return true;
            }
            case 12345011: {
                showToast("出错啦，请稍后重试");
                return true;
            }
            case 500009: {
                super.finish();
                return true;
            }
            default:
        }
        return true;
    }
    
    protected void hideLoadingFailedLayout() {
        loadingFailedLayout.setVisibility(View.GONE);
    }
    
    protected void showContent() {
        hideLoadingFailedLayout();
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }
    
    /**
     * Removing the key from a copy keeps it in extras, which notifyData later copies into each
     * tab's arguments.
     */
    protected void loadPage(Bundle bundle) {
        if (bundle != null) {
            Bundle wsbunld = new Bundle(bundle);
            wsbunld.remove("addcomment");
            page = PageManager.getInstance().createPage(wsbunld, this);
            Logger.i("PAGE", "origin rank page = " + page.toString());
        }
        loadData();
    }
    
    /**
     * A tap on the failure view retries through reLoadData.
     */
    protected void initLoadingViews() {// 初始化没有网络提示和loading界面
        contentLayout = findViewById(com.xx.pay.R.id.content_layout);
        loadingLayout = findViewById(com.xx.reader.R.id.loading_layout);
        loadingFailedLayout = findViewById(com.xx.reader.R.id.loading_failed_layout);
        LottieAnimationView lottieAnimationView = this.findViewById(com.xx.reader.R.id.default_progress);
        LottieUtil.applyLoadingAnimation(this,lottieAnimationView);
        loadingFailedLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                reLoadData();
                EventTrackAgent.onClick(v);
            }
        });
    }
    
    /**
     * A failure that arrives after content is already visible is ignored, so the loaded content
     * stays on screen.
     */
    protected void showLoadFailed() {
        if (contentLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        loadingFailedLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }
    
    @Override
    public void showProgress(@StringRes int resId) {
        ProgressDialogHelper.show(this, resId);
    }
    
    @Override
    public void notifyAdapterChanged() {
        // The adapter is attached lazily, in case the pager lost it or never had one.
        if (viewPager != null && viewPager.getAdapter() == null) {
            viewPager.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        // The indicator is refreshed after the adapter so that its tab titles follow the rebuilt
        // tabList.
        if (indicatorDelegate != null) {
            indicatorDelegate.refresh();
        }
    }
    
    /**
     * Title priority is the rank title, then the subtitle, then, when there is no rank info, the
     * title in the page arguments. Each action tag becomes one tab. For example, with three tags
     * where the second holds the page, tabs 0 and 2 get a column id, action id and index to load
     * their own data, tab 1 reuses the loaded page, and the pager switches to tab 1. Without rank
     * info or action ids, a single tab holds the page and the raw extras.
     */
    protected void notifyData() {
        if (page != null) {
            Class fragment = page.getFragmentClass();// 获取当前fragment
            tabList.clear();// 清空数据
            if (page != null) {
                PageRankInfo info = page.getRankInfo();
                if (info != null) {
                    if (!TextUtils.isEmpty(info.getRankTitle())) {
                        titleView.setText(info.getRankTitle());
                    } else if (info.getRankSubTitle().length() > 0) {
                        titleView.setText(info.getRankSubTitle());
                    }
                    actionIds = info.getActionIds();
                } else if (page.getArguments() != null) {
                    String titleStr = page.getArguments()
                            .getString("LOCAL_STORE_IN_TITLE");
                    if (!TextUtils.isEmpty(titleStr)) {
                        titleView.setText(titleStr);
                    }
                }
                if (info != null && actionIds != null && actionIds.size() > 0) {
                    List<PageRankInfo.ActionTag> actions = info.getActionTags();
                    String mainActionID = info.getActionId();
                    for (int i = 0; i < actions.size(); i++) {
                        HashMap<String, Object> map = new HashMap<>();
                        PageRankInfo.ActionTag action = actions.get(i);
                        // Each tab gets its own copy of extras, so keys added for one tab never
                        // leak into another.
                        Bundle data = new Bundle(extras);
                        if (action.holdPage) {
                            map.put("LOCAL_STORE_HOLD_PAGE", page);
                        } else {
                            data.putString("rank_origin_tab_column_id", action.columnId);
                            data.putString("KEY_ACTIONID", mainActionID);
                            data.putString("rank_index", action.index);
                        }
                        map.put("key_data", data);
                        // tabList was cleared above, so inserting at index i is the same as
                        // appending.
                        tabList.add(i,
                                new TabInfo(fragment, action.columnId, action.title, map));
                    }
                    // The tab strip appears only when there is more than one tab; a single tab
                    // hides it.
                    if (actions.size() > 1 && tabList.size() > 1) {
                        titleBarLine.setVisibility(View.GONE);
                        tabsLayout.setVisibility(View.VISIBLE);
                    } else {
                        tabsLayout.setVisibility(View.GONE);
                    }
                    notifyAdapterChanged();
                    // Runs after notifyAdapterChanged so the pager already holds the new items;
                    // only the first holdPage tab is selected.
                    for (int i = 0; i < actions.size(); i++) {
                        PageRankInfo.ActionTag action = actions.get(i);
                        if (action.holdPage) {
                            viewPager.setCurrentItem(i);
                            break;
                        }
                    }
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("LOCAL_STORE_HOLD_PAGE", page);
                    map.put("key_data", extras);
                    tabList.add(new TabInfo(fragment, "", "", map));
                    notifyAdapterChanged();
                }
            }
        }
        if (rankButton != null) {
            rankButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Left empty; tabs are built in notifyData once the page data is available.
     */
    @Override
    protected void initTabList(Bundle bundle) {
    
    }
    
    @Override
    protected void initTabViews(Bundle bundle) {
        tabsLayout = findViewById(com.xx.pay.R.id.common_tab_tabs_layout);
        magicIndicator = findViewById(com.xx.pay.R.id.common_tab_tabs);
        tabLine = findViewById(com.xx.pay.R.id.common_tab__line);
        viewPager = findViewById(com.xx.pay.R.id.common_tab_viewpager);
        viewPager = findViewById(com.xx.pay.R.id.common_tab_viewpager);
    
        // Adds 4dp to the existing left and right padding of the pager.
        int dimens = (int) getResources().getDimension(com.xx.pay.R.dimen.common_dp_4);
        viewPager.setPadding(viewPager.getPaddingLeft() + dimens,  viewPager.getPaddingTop(),
                viewPager.getPaddingRight() + dimens, viewPager.getPaddingBottom());
        // The tab strip is 54dp tall, and the indicator fills it and is centred inside it.
        tabsLayout.getLayoutParams().height = getResources().getDimensionPixelSize(com.xx.pay.R.dimen.common_dp_54);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) magicIndicator.getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        magicIndicator.setLayoutParams(layoutParams);

        initTabList(bundle);
    
        if (this.tabList != null && this.tabList.size() > 0) {
            this.tabsLayout.setVisibility(View.VISIBLE);
            this.titleBarLine.setVisibility(View.GONE);
        }
    
        mAdapter = new SlidViewPagerAdapter(getSupportFragmentManager());
        // Keeps up to five pages on each side of the current one alive, so switching between
        // nearby tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(this.mAdapter.getForwardingPageListener());
        viewPager.setAdapter(this.mAdapter);
    
        if (tabList == null || tabList.size() <= 1) {
            if (tabsLayout == null) {
                tabsLayout = findViewById(com.xx.reader.R.id.common_titler);
            } else {
                tabsLayout.setVisibility(View.GONE);
            }
        }
    

        // The delegate gets this activity's tabList; notifyData only clears and refills that list,
        // and notifyAdapterChanged asks the delegate to refresh afterwards.
        indicatorDelegate = new OriginRankMagicIndicatorDelegate(
                getContext(),
                magicIndicator,
                viewPager,
                this.tabList);
        indicatorDelegate.initNavigator();
        tabLine.setBackground(ResourcesCompat.getDrawable(getResources(), com.xx.reader.R.drawable.xx_divider_line, null));
        RelativeLayout.LayoutParams lineLayoutParams = (RelativeLayout.LayoutParams) tabLine.getLayoutParams();
        // The divider under the tabs is 6dp tall and spans the full width.
        lineLayoutParams.height = getResources().getDimensionPixelSize(com.xx.pay.R.dimen.common_dp_6);
        lineLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        tabLine.setLayoutParams(lineLayoutParams);
    }
    
    @Override
    protected int getLayoutResourceId() {
        return com.xx.reader.R.layout.origin_rank_viewpager_layout;
    }
    
    @Override
    protected String getTopBarTitle() {
        return null;
    }
    
    /**
     * extras is filled before super.onCreate. initViews must precede loadPage, because loadData
     * immediately shows either content or the loading view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = getApplicationContext();
        extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        super.onCreate(savedInstanceState);
        
        initViews();
        Bundle bundle = this.extras;
        if (bundle != null) {
            loadPage(bundle);
        }
        // Read last because it is only needed later, when the rank button is clicked.
        actionTag = this.extras.getString("rank_action_tag");
    }
    
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // 重建时，不保存fragment
    }
    
    /**
     * Resets the page limit to 1000 before loading again; handleMessageImp compares this limit
     * with 1002 to choose between refreshing the current fragment and rebuilding all tabs.
     */
    public void reLoadData() {
        page.setPageLimit(1000);
        loadData();
    }
    
    @Override
    public void onUserInteraction() {
        // The monitor is told about the interaction before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
    
    /**
     * Hides both the failure view and the content, leaving only the loading animation visible.
     */
    protected void showLoadingPage() {
        hideLoadingFailedLayout();
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }
}
