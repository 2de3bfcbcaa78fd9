/*
 * Bookshelf tab of the bottom navigation. It fills its MainTabInfo with position 3, the bookshelf
 * icon selector and title, the default text colors and an advertisement-derived default drawable,
 * and it binds a click statistic. Its tip view is hidden for every state it is given.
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
 * 书架
 */
public class MainTabBookShelf extends MainTabPagLayout {

    public MainTabBookShelf(@NonNull @NotNull Context context) {
        super(context);
    }

    public MainTabBookShelf(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabBookShelf(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void setTipVisibility(int state) {
        View tip = getTip();
        if (tip == null) {
            Logger.e("MainTabBookShelf", "setTipVisibility tip is null!");
            return;
        }
        // The state is ignored, so every state MainTabController forwards (only positive ones)
        // hides the tip. INVISIBLE keeps the tip's layout space.
        tip.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initTabInfo(MainTabInfo tabInfo) {
        StatisticsBinder.bindStatistical(this, new AppStaticButtonStat("bookshelf_tab"));
        // This tab passes advertisement index 1 but has position 3; Feed uses 2 with position 1
        // and Homepage 0 with 0, so the two numberings differ.
        Drawable defaultDrawable = getAdvDrawable(1);
        tabInfo.setIconResId(R.drawable.selector_maintab_bookshelf);
        tabInfo.setDefaultDrawable(defaultDrawable);
        // The position is the key MainTabController matches in switchTab, getTabView,
        // setTabTipVisible and setTabTextColor.
        tabInfo.setPos(3);
        tabInfo.setShowTip(false);
        tabInfo.setTitle(getResources().getString(R.string.bookshelf));
        tabInfo.setColorStateList(ResourcesCompat.getColorStateList(getResources(), R.color.selector_maintab_textcolor, null));
    }
}
