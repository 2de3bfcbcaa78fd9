package com.qq.reader.module.bookstore.qnative.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.AbsBaseTabActivity;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.PageManager;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.widget.TabInfo;
import com.xx.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A second-level screen of tabs over one native page: the page that the intent's bundle names
 * (KEY_JUMP_PAGENAME, created by PageManager) gives one tab per action tag of its rank info, each
 * a fragment of the page's fragment class; a page without action tags is shown as one tab.
 */
public class NativeNewTabTwoLevelActivity extends AbsBaseTabActivity implements IEventListener,
        ViewPager.OnPageChangeListener {
    private static final String TAG = "NativeNewTabTwoLevelActivity";

    protected Bundle enterBundle;
    protected Bundle pageArgs;
    protected String pageName;
    protected NativeBasePage page;
    /** The selected tab. */
    protected int currentIndex;
    protected int currentTabIndex;
    /** The tab to open on. */
    protected int tabIndex;
    /** Set when every tab is to reload; reloadedPages holds the tabs that did. */
    protected boolean reloadAll;
    protected List<Integer> reloadedPages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enterBundle = getIntent().getExtras();
        if (enterBundle == null) {
            enterBundle = new Bundle();
        }
        pageArgs = enterBundle;
        pageName = enterBundle.getString("KEY_JUMP_PAGENAME");
        super.onCreate(savedInstanceState);
        if (tabStrip != null) {
            tabStrip.setOnPageChangeListener(this);
        }
        setupTabClickStat(enterBundle);
        loadPage(enterBundle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (viewPager != null && mAdapter != null && tabIndex > 0 && tabIndex < mAdapter.getCount()) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    protected int getLayoutId() {
        return R.layout.common_web_tab_layout;
    }

    @Override
    protected int getLayoutResourceId() {
        return getLayoutId();
    }

    @Override
    protected String getTopBarTitle() {
        return enterBundle == null ? "" : enterBundle.getString("LOCAL_STORE_IN_TITLE", "");
    }

    @Override
    protected void initTabList(Bundle savedInstanceState) {
        prepareData(savedInstanceState);
    }

    /** Runs before the tabs are bound; subclasses read what they need from the saved state. */
    protected void prepareData(Bundle savedInstanceState) {
    }

    /** Where subclasses set the tab strip's click statistics. */
    protected void setupTabClickStat(Bundle bundle) {
    }

    /** Creates the page the bundle names and builds the tabs from it. */
    public void loadPage(Bundle bundle) {
        if (bundle != null) {
            page = PageManager.getInstance().createPage(new Bundle(bundle), this);
            notifyData();
        }
    }

    /** Builds the tabs from the page: one per action tag of its rank info, else one holding the page. */
    public void notifyData() {
        if (page == null) {
            return;
        }
        Class fragment = page.getFragmentClass();
        PageRankInfo info = page.getRankInfo();
        List<PageRankInfo.ActionTag> actionTags = info == null ? null : info.getActionTags();
        tabList.clear();
        if (actionTags != null && actionTags.size() > 0) {
            for (int i = 0; i < actionTags.size(); i++) {
                PageRankInfo.ActionTag actionTag = actionTags.get(i);
                Bundle bundle = new Bundle(pageArgs);
                bundle.putString("KEY_ACTIONTAG", actionTag.tag);
                bundle.putString("KEY_ACTIONID", info.getActionId());
                HashMap<String, Object> args = new HashMap<>();
                args.put("key_data", bundle);
                tabList.add(new TabInfo(fragment, actionTag.tag, actionTag.title, args));
                if (actionTag.selected) {
                    tabIndex = i;
                }
            }
            if (tabsLayout != null) {
                tabsLayout.setVisibility(View.VISIBLE);
            }
        } else {
            HashMap<String, Object> args = new HashMap<>();
            args.put("LOCAL_STORE_HOLD_PAGE", page);
            args.put("key_data", pageArgs);
            tabList.add(new TabInfo(fragment, "", "", args));
        }
        notifyAdapterChanged();
    }

    /** The title bar row of the screen's layout (common_titler), over the tab row. */
    public View getTitleBar() {
        return findViewById(R.id.common_titler);
    }

    /** Asks the page to load again. */
    public void reLoadData() {
        loadPage(pageArgs);
    }

    @Override
    public void doFunction(Bundle bundle) {
        if (bundle != null && "detail_2_openvip".equals(bundle.getString("KEY_ACTION"))) {
            JumpActivityUtil.goOpenVip(this, bundle.getString("type_paysource"));
            return;
        }
        Logger.d(TAG, "doFunction not handled " + bundle);
    }

    @Override
    public Activity getFromActivity() {
        return this;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        currentTabIndex = position;
        tabIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
