/*
 * Featured tab of the bottom navigation. It fills its MainTabInfo with position 1, the bookstore
 * icon selector and title, the default text colors and an advertisement-derived default drawable,
 * and it binds a click statistic. It is the one tab in this package whose tip can be made visible.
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
import com.xx.reader.R;

import org.jetbrains.annotations.NotNull;

/**
 * 精选
 */
public class MainTabFeed extends MainTabPagLayout {

    public MainTabFeed(@NonNull @NotNull Context context) {
        super(context);
    }

    public MainTabFeed(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabFeed(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setTipVisibility(int state) {
        View tip = getTip();
        if (tip == null) {
            Logger.e("MainTabFeed", "setTipVisibility tip is null!");
            return;
        }
        // State 1 shows the tip and 2 hides it. Any other value leaves the visibility as it is,
        // e.g. 3 changes nothing.
        if (state == 2) {
            tip.setVisibility(View.INVISIBLE);
        } else if (state == 1) {
            tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initTabInfo(MainTabInfo tabInfo) {
        StatisticsBinder.bindStatistical(this, new AppStaticButtonStat("selection_tab"));
        // Advertisement index 2 for this tab, while its position is 1.
        Drawable defaultDrawable = getAdvDrawable(2);
        tabInfo.setIconResId(R.drawable.selector_maintab_bookstore);
        tabInfo.setDefaultDrawable(defaultDrawable);
        tabInfo.setPos(1);
        // The info starts with no tip even though setTipVisibility can show one later.
        tabInfo.setShowTip(false);
        tabInfo.setTitle(getResources().getString(R.string.bookstore));
        tabInfo.setColorStateList(ResourcesCompat.getColorStateList(getResources(), R.color.selector_maintab_textcolor, null));
    }
}
