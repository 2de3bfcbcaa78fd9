/*
 * Builds the bookshelf tab titles on top of MagicIndicatorDelegate. Each tab gets a
 * BookStackPagerTitleView that wraps an inflated simple_pager_title_layout, and its text comes
 * from the shared tabInfos list. The title listener switches the text color, weight and rounded
 * background between a gray normal style and a bold blue style. Tapping a title moves the
 * ViewPager to that tab, and no sliding indicator is drawn.
 */
package com.qq.reader.common.widget.magicindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qq.reader.module.bookstore.qnative.view.BookStackPagerTitleView;
import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.widget.TabInfo;
import com.xx.reader.R;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * 书架Tab切换
 */
public class BookStackMagicIndicatorDelegate extends MagicIndicatorDelegate {


    public BookStackMagicIndicatorDelegate(Context context, MagicIndicator indicator, ViewPager viewPager, List<TabInfo> tabs) {
        super(context, indicator, viewPager, tabs);
    }

    @Override
    protected IPagerTitleView createTitleView(Context context, int index) {
        BookStackPagerTitleView titleView = new BookStackPagerTitleView(context);
        // The layout is inflated with a null parent, so it takes no layout params from a container
        // before being handed to setContentView.
        View commonPagerLayout = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_layout, null);
        final TextView titleText = (TextView) commonPagerLayout.findViewById(com.xx.pay.R.id.title_text);
        // index is the navigator's position, so tabInfos must hold at least index + 1 entries when
        // this title is requested.
        titleText.setText(tabInfos.get(index).getTitle());
        titleView.setContentView(commonPagerLayout);
        titleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
            @Override
            public void a(int index, int totalCount) {
                // a restores the plain look: gray700 text, normal weight and the gray rounded
                // background.
                titleText.setTextColor(context.getResources().getColor(com.xx.pay.R.color.common_color_gray700));
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                titleText.setBackgroundResource(R.drawable.bookstack_round_corner_rect_gray_8dp);
            }

            @Override
            public void c(int index, int totalCount, float leavePercent, boolean leftToRight) {

            }

            @Override
            public void e(int index, int totalCount) {
                // e applies the opposite style to the one set in a: keep_gray0 bold text on the
                // blue rounded background.
                titleText.setTextColor(context.getResources().getColor(com.xx.pay.R.color.keep_gray0));
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleText.setBackgroundResource(R.drawable.round_corner_rect_blue_8dp);
            }

            @Override
            public void f(int index, int totalCount, float enterPercent, boolean leftToRight) {

            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The one-argument setCurrentItem uses ViewPager's default smooth scroll once the
                // pager has been laid out. The click is then reported to EventTrackAgent.
                viewPager.setCurrentItem(index);
                EventTrackAgent.onClick(v);
            }
        });
        return titleView;
    }

    @Override
    protected IPagerIndicator createIndicator(Context context) {
        // Returning null leaves the strip without a sliding indicator, so the current tab shows
        // only through its title style.
        return null;
    }
}
