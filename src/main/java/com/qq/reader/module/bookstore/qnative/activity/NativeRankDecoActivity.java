/*
 * Runs a tabbed decoration screen with four tabs: avatar decoration, user-center background,
 * reading skin and font. onCreate reads the intent extras, fills tabList and picks the start tab
 * before calling super.onCreate. It then refreshes the adapter and selects that tab. The extras
 * carry new-tip codes, theme auto-download settings for the skin tab, and the start index.
 * getLocalTitleView builds each tab title into tabViews, and onPageSelected restyles those views.
 * loginLater makes every RankDecoBaseFragment tab reload its list. finish returns RESULT_CANCELED
 * only when the page opened on the skin tab and the reading skin did not change.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.AbsBaseTabActivity;
import com.qq.reader.appconfig.Config;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookstore.qnative.fragment.AvatarDecoFragment;
import com.qq.reader.module.bookstore.qnative.fragment.RankDecoBaseFragment;
import com.qq.reader.module.bookstore.qnative.fragment.UserCenterBGSelectFragment;
import com.qq.reader.plugin.PluginFontFragment;
import com.qq.reader.plugin.decogift.DecorationGiftPluginData;
import com.qq.reader.view.ProgressDialogHelper;
import com.qq.reader.widget.TabInfo;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.xx.reader.main.usercenter.decorate.readbackground.XXMyReadBackgroundNewFragment;
import com.ixlefen.component.rdm.RDM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 排行勋章页面
 */
public class NativeRankDecoActivity extends AbsBaseTabActivity implements
    ViewPager.OnPageChangeListener, RankDecoBaseFragment.ILoginLaterAction {
    //头像框在tab中的位置 seq
    private static final int AVATAR_DECO_TAB_POS = 0;
    // 用户页背景在tab中的位置 seq
    private static final int USER_CENTER_BG_TAB_POS = 1;
    // 皮肤商城在tab中的位置 seq
    private static final int SKIN_TAB_POS = 2;

    /**
     * Set by onPageSelected, including the direct call made at the end of onCreate.
     */
    private int currentPageIndex;
    private String title;
    /**
     * Set only when the delayed tab refresh has run, so later resumes skip it. A second resume
     * within 500 ms can still post another refresh.
     */
    private boolean delayedInitDone;
    /**
     * Positions of tabs that show a new-tip marker until that tab is selected.
     */
    private ArrayList<Integer> newTipTabIndexes = new ArrayList<>();
    /**
     * Captured at the end of onCreate and compared in finish.
     */
    private String initialReadConfig = "";//打开该Activity时的阅读皮肤
    // 打开时默认选中的tab
    private int initialTabIndex = 0;

    /**
     * Rebuilds the list from the codes. A null array gives an empty list, and unknown codes are
     * ignored.
     */
    private void parseNewTipTabs(String[] newTipTabCodeArray) {
        if (newTipTabIndexes == null) {
            newTipTabIndexes = new ArrayList<>();
        } else {
            newTipTabIndexes.clear();
        }

        for (int i = 0; newTipTabCodeArray != null && i < newTipTabCodeArray.length; i++) {
            // Maps 201 to the avatar tab, 203 to the user-center tab and 202 to the skin tab. For
            // example, ["203","999"] gives [1].
            if (String.valueOf(201).equals(newTipTabCodeArray[i])) {
                newTipTabIndexes.add(AVATAR_DECO_TAB_POS);
            } else if (String.valueOf(203).equals(newTipTabCodeArray[i])) {
                newTipTabIndexes.add(USER_CENTER_BG_TAB_POS);
            } else if (String.valueOf(202).equals(newTipTabCodeArray[i])) {
                newTipTabIndexes.add(SKIN_TAB_POS);
            }
        }
    }

    @Override
    protected String getTopBarTitle() {
        return title;
    }

    @Override
    public void finish() {
        /**
         * 初始tab为皮肤tab且阅读皮肤与打开时相同，设置为RESULT_CANCELED，否则为RESULT_OK
         * */
        if (initialTabIndex == SKIN_TAB_POS && initialReadConfig.equals(
            Config.ReadConfig.getReadSkin(getApplicationContext()))) {
            // Example: opened with index "2" and the skin unchanged gives RESULT_CANCELED. Opened
            // at tab 0, the result is always RESULT_OK.
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    public int getCurrentPageIndex() {
        return this.currentPageIndex;
    }

    @Override
    public View getLocalTitleView(int index) {
        TabInfo tabInfo = tabList.get(index);
        View view = getLayoutInflater().inflate(R.layout.rank_deco_tab_item_title_view, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        ImageView imgNewTip = (ImageView) view.findViewById(R.id.img_newtip);
        // The marker is only made visible here; onPageSelected hides it once its tab is selected.
        if (newTipTabIndexes != null && newTipTabIndexes.contains(index)) {
            imgNewTip.setVisibility(ImageView.VISIBLE);
        }
        textView.setText(tabInfo.title);
        // Stores the view at its tab index so onPageSelected can style it. If the list is short,
        // it is padded with nulls first. For example, size 1 and index 3 adds nulls at 1 to 3,
        // then sets index 3.
        if (tabViews.size() > index) {
            tabViews.set(index, view);
        } else {
            while (tabViews.size() <= index) {
                tabViews.add(null);
            }
            tabViews.set(index, view);
        }
        return view;
    }

    @Override
    public void initTabList(Bundle bundle) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabsLayout
            .getLayoutParams();
        tabStrip.setOnPageChangeListener(this);
        tabsLayout.setVisibility(View.VISIBLE);
        // The usual title bar is hidden. The tab strip, with its left icon hidden, takes the title
        // bar's height in its place.
        findViewById(R.id.common_titler).setVisibility(View.GONE);
        // A limit of 3 keeps all four pages alive from any position.
        viewPager.setOffscreenPageLimit(3);
        ImageView leftImgView = (ImageView) tabsLayout.findViewById(com.xx.pay.R.id.title_left);
        leftImgView.setVisibility(View.GONE);
        layoutParams.height = getResources()
            .getDimensionPixelOffset(
                com.xx.pay.R.dimen.original_titlerbar_height);
        tabStrip.setShouldExpand(false);
        tabStrip.setTabList(3, tabList);

    }
    @Override
    public void loginLater(RankDecoBaseFragment fragment, DecorationGiftPluginData data) {
        // Tabs whose fragment is not a RankDecoBaseFragment are skipped.
        if(tabList != null){
            for(int i = 0; i < tabList.size(); i++){
                TabInfo tabInfo = tabList.get(i);
                if(tabInfo != null && tabInfo.mFragment instanceof RankDecoBaseFragment){
                    RankDecoBaseFragment tab = (RankDecoBaseFragment) tabInfo.mFragment;
                    /**
                     * data赋值给了发起该次登录的那个Fragment，其它Fragment只需要请求一次接口
                     */
                    if(tab == fragment)
                    {
                        tab.pullDecoList(data);
                    }else {
                        tab.pullDecoList(null);
                    }

                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These codes decide which tab titles show the new-tip marker.
        String[] newTipTabs = getIntent().getStringArrayExtra("RANK_DECO_JUMP_EXTRA_KEY");
        parseNewTipTabs(newTipTabs);

        title = getString(R.string.rank_deco_title);
        String idThemeAutoLocation = getIntent().getStringExtra("id_theme_auto_location");
        boolean themeAutoDownload = getIntent().getBooleanExtra("theme_auto_download", false);
        // The theme auto-download extras are wrapped under "key_data" and passed only to the skin
        // tab.
        Bundle data = new Bundle();
        data.putString("id_theme_auto_location", idThemeAutoLocation);
        data.putBoolean("theme_auto_download", themeAutoDownload);
        HashMap<String, Object> dataObj = new HashMap<>();
        dataObj.put("key_data", data);

        TabInfo tabInfo = new TabInfo(new AvatarDecoFragment(), "",
                                      this.getString(R.string.rank_deco_tab_name_avatar_deco), null);
        tabList.add(tabInfo);
        tabInfo = new TabInfo(new UserCenterBGSelectFragment(), "",
                              this.getString(R.string.rank_deco_tab_name_user_center_bg), null);
        tabList.add(tabInfo);
        tabInfo = new TabInfo(new XXMyReadBackgroundNewFragment(), "", getString(R.string.rank_deco_tab_name_skin), dataObj);
        tabList.add(tabInfo);

        // The font tab gets its own "key_data" bundle.
        Bundle data2 = new Bundle();
        data2.putInt("fromActivity", 11);
        data2.putString("PLUGIN_TYPE", "2");
        HashMap<String, Object> dataObj2 = new HashMap<>();
        dataObj2.put("key_data", data2);
        tabInfo = new TabInfo(new PluginFontFragment(), "", getString(R.string.rank_deco_tab_name_front), dataObj2);
        tabList.add(tabInfo);

        // The start tab arrives as a string. A non-numeric value is logged and leaves the start
        // tab at 0.
        String strDefaultTabIndex = getIntent().getStringExtra("index");
        try {
            if (!TextUtils.isEmpty(strDefaultTabIndex)) {
                initialTabIndex = Integer.parseInt(strDefaultTabIndex);
            }
        } catch (Exception e) {
            Logger.e("Error", e.getMessage());
        }
        super.onCreate(savedInstanceState);
        // After the parent setup, the adapter is refreshed and the start tab selected.
        // onPageSelected is called directly so title styling and the stat also run for the start
        // tab.
        mAdapter.notifyDataSetChanged();
        tabStrip.setCurrentItem(initialTabIndex);
        onPageSelected(initialTabIndex);
        // Read after setup, so finish compares against the skin that was active when the page
        // opened.
        initialReadConfig = Config.ReadConfig.getReadSkin(
                getApplicationContext());//保存初始的阅读设置，用于finish时判断阅读皮肤是否改变
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The selected title gets the larger select text size and the keep_gray0 color, and its
        // new-tip marker is hidden. Other titles get the class-3 size and a gray color.
        currentPageIndex = position;
        // Assumes every entry in tabViews has been filled by getLocalTitleView.
        for (int index = 0; tabViews != null && index < tabViews.size(); index++) {
            View view = tabViews.get(index);
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            ImageView imgNewTip = (ImageView) view.findViewById(R.id.img_newtip);
            if (position == index) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(
                            R.dimen.rankboard_title_select_textsize));
                tv.setTextColor(getResources().getColor(com.xx.pay.R.color.keep_gray0));
                imgNewTip.setVisibility(View.GONE);
            } else {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(
                            com.xx.pay.R.dimen.text_size_class_3));
                tv.setTextColor(
                    getResources().getColor(
                            com.xx.pay.R.color.common_color_gray0_p60));
            }
        }
        Map<String, String> param = new HashMap<>();
        // The stat origin is 1-based. For example, position 0 is sent as "1".
        param.put("origin", String.valueOf(position + 1));
        RDM.stat("event_Z141", param, ReaderApplication.getApplicationImp());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPostThemeChanged() {
        super.onPostThemeChanged();
        // The tab bar background and the indicator, selected and normal text colors are reapplied
        // from skin resources after a theme change.
        tabsLayout.setBackgroundResource(
            com.xx.pay.R.drawable.skin_gray100);
        tabStrip
            .setIndicatorColorResource(com.xx.pay.R.color.skin_set_common_textcolor);
        tabStrip.setSelectedTextColor(getResources().getColor(com.xx.pay.R.color.skin_set_common_textcolor));
        tabStrip.setTextColor(getResources().getColor(com.xx.pay.R.color.common_color_gray400));
    }

    @Override
    public void onPreThemeChanged() {
        super.onPreThemeChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!delayedInitDone) {
            // Refreshes the tab strip 500 ms after the first resume.
            this.tabStrip.postDelayed(new Runnable() {

                @Override
                public void run() {
                    tabStrip.notifyDataSetChanged();
                    delayedInitDone = true;
                }
            }, 500L);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.rank_deco_layout;
    }

    @Override public void showProgress(@StringRes int i) {
        ProgressDialogHelper.show(this, i);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
