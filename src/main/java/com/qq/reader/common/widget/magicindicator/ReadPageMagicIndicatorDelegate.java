/*
 * Supplies the indicator and tab titles for a pager on the reading page. The indicator is an arc
 * drawn in the theme highlight colour with a 3 dp stroke. Each title takes its selected and
 * unselected colours from titleColors when at least two are given, otherwise from the theme. It
 * starts in the colour that matches the pager's current item, and is added to the inherited
 * titleViews list.
 */
package com.qq.reader.common.widget.magicindicator;

import android.content.Context;
import android.view.View;

import com.qq.reader.module.feed.widget.tabs.ArcPageIndicator;
import com.qq.reader.module.feed.widget.tabs.FeedCommonPagerTitleView;
import com.qq.reader.module.feed.widget.tabs.SimpleTitlePositionProvider;
import com.qq.reader.module.readerui.theme.ThemeManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.ixlefen.baseutil.YWCommonUtil;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ReadPageMagicIndicatorDelegate extends MagicIndicatorDelegate {

    @Override
    protected IPagerIndicator createIndicator(Context context) {
        ArcPageIndicator indicator = new ArcPageIndicator(context);
        indicator.setColor(ThemeManager.getInstance().getThemeColor("THEME_COLOR_HIGHLIGHT"));
        indicator.setStrokeWidth(YWCommonUtil.dpToPx(3.0f));
        return indicator;
    }

    @Override
    protected IPagerTitleView createTitleView(final Context context, final int index) {
        FeedCommonPagerTitleView simplePagerTitleView = new FeedCommonPagerTitleView(context);
        simplePagerTitleView.setContentPositionDataProvider(new SimpleTitlePositionProvider(0));
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果页面距离大于1，取消平滑滚动直接跳转到新页面
                if (Math.abs(viewPager.getCurrentItem() - index) > 1) {
                    viewPager.setCurrentItem(index, false);
                } else {
                    viewPager.setCurrentItem(index, true);
                }
                EventTrackAgent.onClick(v);
            }
        });
        simplePagerTitleView.setText(tabInfos.get(index).getTitle());
        // Index 0 holds the selected colour and index 1 the unselected one, as the initial
        // colouring below shows.
        int[] colors = new int[2];
        // Only the first two entries of titleColors are used; a shorter or null array falls back
        // to the theme.
        if (titleColors != null && titleColors.length >= 2) {
            colors[0] = titleColors[0];
            colors[1] = titleColors[1];
        } else {
            colors[0] = ThemeManager.getInstance().getThemeColor("THEME_COLOR_HIGHLIGHT");
            // The unselected colour is the theme primary colour scaled by 0.4.
            colors[1] = ThemeManager.getInstance().getThemeColorScaled("THEME_COLOR_PRIMARY", 0.4f);
        }

        simplePagerTitleView.setTitleColors(colors);
        if (viewPager.getCurrentItem() == index) {
            simplePagerTitleView.setTitleColor(colors[0]);
        } else {
            simplePagerTitleView.setTitleColor(colors[1]);
        }
        titleViews.add(simplePagerTitleView);
        return simplePagerTitleView;
    }

    /**
     * Passes null for every argument of the parent constructor, so the context, indicator, pager
     * and tab list are not set here.
     */
    protected ReadPageMagicIndicatorDelegate() {
        super(null, null, null, null);
    }

}
