/*
 * Customizes the feed channel tabs with an arc indicator from ArcPageIndicator and
 * FeedCommonPagerTitleView titles. The selected and unselected title colors come from titleColors
 * or fall back to built-in defaults. Each created title is added to the base class's titleViews
 * list, so setRedDotColor and applyTitleColors can reach it later.
 */
package com.qq.reader.common.widget.magicindicator;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.module.feed.widget.tabs.ArcPageIndicator;
import com.qq.reader.module.feed.widget.tabs.FeedCommonPagerTitleView;
import com.qq.reader.module.feed.widget.tabs.SimpleTitlePositionProvider;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.widget.TabInfo;
import com.xx.reader.basic.R;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Feed Channel 及 Tab 样式定制
 */
public class FeedMagicIndicatorDelegate extends MagicIndicatorDelegate {


    public FeedMagicIndicatorDelegate(Context context, MagicIndicator indicator, ViewPager viewPager, List<TabInfo> tabs) {
        super(context, indicator, viewPager, tabs);
    }

    @Override
    protected IPagerIndicator createIndicator(Context context) {
        // Starts as blue500 with a 3dp stroke. Because this is an ArcPageIndicator, the base
        // class's setIndicatorColor can recolor it later.
        ArcPageIndicator indicator = new ArcPageIndicator(context);
        indicator.setColor(context.getResources().getColor(R.color.common_color_blue500));
        indicator.setStrokeWidth(YWCommonUtil.dpToPx(3F));
        return indicator;
    }

    @Override
    protected IPagerTitleView createTitleView(Context context, int index) {
        FeedCommonPagerTitleView titleView = new FeedCommonPagerTitleView(context);
        titleView.setContentPositionDataProvider(new SimpleTitlePositionProvider(0));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps of more than one page skip the animation. From page 0, tapping index 3
                // gives a distance of 3, so the pager switches directly, while tapping index 1
                // slides.
                if (Math.abs(viewPager.getCurrentItem() - index) > 1) {
                    viewPager.setCurrentItem(index, false);
                } else {
                    viewPager.setCurrentItem(index, true);
                }
                EventTrackAgent.onClick(v);
            }
        });
        titleView.setText(tabInfos.get(index).getTitle());
        int[] colors = new int[2];
        // colors[0] is the selected color and colors[1] the unselected one. A null titleColors or
        // one shorter than two entries falls back to blue500 and gray900, and the values are
        // copied into a fresh array.
        if (titleColors != null && titleColors.length >= 2) {
            colors[0] = titleColors[0];
            colors[1] = titleColors[1];
        } else {
            colors[0] = context.getResources().getColor(R.color.common_color_blue500);
            colors[1] = context.getResources().getColor(R.color.common_color_gray900);
        }
        titleView.setTitleColors(colors);
        // The starting color follows the pager's current item, so a title built while another page
        // is shown gets the unselected color.
        if (viewPager.getCurrentItem() == index) {
            titleView.setTitleColor(colors[0]);
        } else {
            titleView.setTitleColor(colors[1]);
        }
        // The base class's refresh clears this list before calling e on the adapter.
        titleViews.add(titleView);
        return titleView;
    }

    /**
     * Reaches only the titles currently held in titleViews.
     */
    public void setRedDotColor(int color) {
        for (FeedCommonPagerTitleView view : titleViews) {
            view.setRedDotColor(color);
        }
    }
}
