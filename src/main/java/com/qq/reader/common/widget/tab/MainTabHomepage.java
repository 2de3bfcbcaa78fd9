/*
 * Home tab of the bottom navigation, at position 0. It uses advertisement index 0, the homepage
 * icon selector and title, and the default text colors. Its click statistic adds a page id to each
 * collected data set, and its tip is hidden for every state.
 */
package com.qq.reader.common.widget.tab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.xx.reader.R;

/**
 * 首页
 */
public class MainTabHomepage extends MainTabPagLayout {

    public MainTabHomepage(@NonNull Context context) {
        super(context);
    }

    public MainTabHomepage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabHomepage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setTipVisibility(int state) {
        View tip = getTip();
        if (tip == null) {
            Logger.e("MainTabHomepage", "setTipVisibility tip is null!");
            return;
        }
        // The state is ignored and the tip is always set to INVISIBLE.
        tip.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initTabInfo(MainTabInfo tabInfo) {
        // 底导统计
        StatisticsBinder.bindStatistical(this, new AppStaticButtonStat("home_tab") {
            @Override
            public void collect(@Nullable DataSet data) {
                // The base collect runs first, and then the page id is added only when a data set
                // exists; a null set is passed on to super and left alone.
                super.collect(data);
                if (data != null) {
                    data.put("pdid", "home_page");
                }
            }
        });
        // On this tab the advertisement index and the position are both 0.
        Drawable defaultDrawable = getAdvDrawable(0);
        tabInfo.setIconResId(R.drawable.selector_maintab_homepage);
        tabInfo.setDefaultDrawable(defaultDrawable);
        tabInfo.setPos(0);
        tabInfo.setShowTip(false);
        tabInfo.setTitle(getResources().getString(R.string.homepage));
        tabInfo.setColorStateList(ResourcesCompat.getColorStateList(getResources(), R.color.selector_maintab_textcolor, null));
    }
}
