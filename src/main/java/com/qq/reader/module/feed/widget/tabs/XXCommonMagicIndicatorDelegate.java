/*
 * Builds a tab bar for a MagicIndicator bound to a ViewPager, with one XXCommonPagerTitleView per
 * entry in tabInfos and a short rounded line as the indicator. Each title view is stored by
 * position as it is created, so onPageSelected can look it up later. Clicking a title moves the
 * ViewPager to that position and logs the click. Selecting a page calls
 * updateTitleAndRedPoint(false, ...) on that title, which strips a "(...)" suffix and hides its
 * red point.
 */
package com.qq.reader.module.feed.widget.tabs;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.common.widget.magicindicator.MagicIndicatorDelegate;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.widget.TabInfo;
import com.xx.reader.basic.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class XXCommonMagicIndicatorDelegate extends MagicIndicatorDelegate {
    /**
     * Tab position to title view, filled by createTitleView(Context, int) and read by
     * onPageSelected; building a title again for the same position replaces the entry.
     */
    private HashMap<Integer, XXCommonPagerTitleView> titleViews2 = new HashMap();
    /**
     * Stays null until setClickTabItemListener is called; notifyTabClick does nothing while it is
     * null.
     */
    private IClickTabItemListener clickListener;

    public XXCommonMagicIndicatorDelegate(Context context, MagicIndicator indicator, ViewPager pager, List<TabInfo> tabInfos) {
        super(context, indicator, pager, tabInfos);
    }

    private void notifyTabClick(View v, int position) {
        if (clickListener == null) {
            return;
        }
        clickListener.onTabClick(v, position);

    }

    @Override
    protected boolean isAdjustMode() {
        // Always true here, so every instance uses adjust mode unless a subclass overrides this.
        return true;
    }

    @Override
    protected IPagerIndicator createIndicator(Context context) {
        final XXCommonPagerIndicator pagerIndicator = new XXCommonPagerIndicator(context);
        pagerIndicator.setColors(context.getResources().getColor(R.color.primary_content));
        pagerIndicator.setLineHeight(YWCommonUtil.dpToPx(3.0f));
        pagerIndicator.setLineWidth(YWCommonUtil.dpToPx(14.0f));
        pagerIndicator.setYOffset(YWCommonUtil.dpToPx(0.0f));
        // The radius is half the line height so both ends are fully round: a 3dp line gives a
        // 1.5dp radius.
        pagerIndicator.setRoundRadius(pagerIndicator.getLineHeight() / 2f);
        return pagerIndicator;
    }


    @Override
    protected IPagerTitleView createTitleView(Context context, final int position) {

        // Goes through the overridable no-arg factory so a subclass can supply its own title view
        // type while keeping the setup below.
        final XXCommonPagerTitleView pagerTitleView = createTitleView();
        final TabInfo tabInfo = tabInfos.get(position);
        pagerTitleView.setText(tabInfo.getTitle());
        // The red point starts from the tab's own flag; with the flag false, a "(...)" suffix is
        // cut from the text set just above.
        pagerTitleView.updateTitleAndRedPoint(tabInfo.isShowRedPoint(), tabInfo.getTitle());
        pagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
            @Override
            public void a(int index, int totalCount) {
            }

            @Override
            public void e(int index, int totalCount) {
            }

            @Override
            public void c(int index, int totalCount, float enterPercent, boolean leftToRight) {
            }

            @Override
            public void f(int index, int totalCount, float leavePercent, boolean leftToRight) {
            }
        });
        pagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured position ties each click to its own tab, and the ViewPager switches
                // to that page.
                viewPager.setCurrentItem(position);
                EventTrackAgent.onClick(v);
            }
        });
        notifyTabClick(pagerTitleView, position);
        titleViews2.put(position, pagerTitleView);
        return pagerTitleView;
    }

    protected XXCommonPagerTitleView createTitleView() {
        return new XXCommonPagerTitleView(context);
    }

    public void setClickTabItemListener(IClickTabItemListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // This may be null if no title view has been built for the position yet.
        XXCommonPagerTitleView view = titleViews2.get(position);
        // The tabInfos lookup comes before the null check, so a position outside tabInfos throws
        // even when no view exists.
        TabInfo tabInfo = tabInfos.get(position);
        // Passing false means that once a tab is visited, its suffix is cut and its red point is
        // hidden.
        if (view != null) view.updateTitleAndRedPoint(false, tabInfo.title);

    }

    /**
     * Callers register one of these through setClickTabItemListener; it gets the title view and
     * its position.
     */
    public interface IClickTabItemListener {
        void onTabClick(View v, int position);
    }
}
