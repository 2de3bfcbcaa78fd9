/*
 * Shows a tabbed web page for the user's account. onCreate reads the title, starting tab and tab
 * list from the intent's "info" bundle, then lets the parent create the screen. After that it
 * selects the starting tab and routes tab changes to doTabStat. initTabList styles the tab strip,
 * and onResume calls doExposureRootStat. Both statistics methods are empty and public here.
 */
package com.xx.reader.main.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.activity.BaseWebTabActivity;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;

public class XXMyAccountActivity extends BaseWebTabActivity {
    /**
     * Defaults to the first tab when no "info" bundle is passed.
     */
    protected int selectedIndex = 0;
    protected String pageTitle;

    @Override
    protected String getTopBarTitle() {
        return pageTitle;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.common_web_tab_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so pageTitle and tabList are already set if the parent's
        // creation calls getTopBarTitle or initTabList.
        Bundle args = getIntent().getBundleExtra("info");
        if (args != null) {
            pageTitle = args.getString("title");
            selectedIndex = args.getInt("select");
            tabList = (ArrayList) args.getSerializable("tablist");
        }
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, once the pager exists; ViewPager clamps an index beyond the
        // tab count.
        viewPager.setCurrentItem(selectedIndex);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only page selection is reported; the scroll callbacks do nothing.
                doTabStat(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    protected void initTabList(Bundle savedInstanceState) {
        tabsLayout.setVisibility(View.VISIBLE);

        View titleBar = findViewById(R.id.common_titler);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackgroundResource(R.drawable.skin_gray0);
        tabsLayout.setBackgroundResource(R.drawable.skin_gray0);

        tabStrip.initTabs(4,tabList);
        tabStrip.setTextColor(getResources().getColor(R.color.common_color_gray300));
        tabStrip.setTextSize((int)getResources().getDimension(R.dimen.text_size_class_3));
        tabStrip.setSelectedTextSize((int)getResources().getDimension(R.dimen.text_size_class_4));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.common_color_gray900));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.common_color_red500));

        // The indicator is 4dp high and 16dp wide, converted to pixels for the screen density.
        tabStrip.setIndicatorHeight(YWCommonUtil.dpToPx(4));
        tabStrip.setIndicatorWidth(YWCommonUtil.dpToPx(16));

        // The cast requires tabsLayout's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabsLayout
                .getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.original_titlerbar_height);
    }

    @Override
    public boolean iSsetCurrentTitle() {
        return true;
    }

    @Override
    public View getLocalTitleView(int index) {
        return null;
    }

    public void doTabStat(int position){

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reports selectedIndex, the starting tab, on every resume, not the tab currently shown.
        doExposureRootStat(selectedIndex);
    }

    public void doExposureRootStat(int position){

    }
    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int message) {
        ProgressDialogHelper.show(this, message);
    }
}
