/*
 * Sets up the profile tab: it binds click statistics, fills MainTabInfo with the icon, an optional
 * ad drawable, position, title and text colors, and maps tip states onto the red dot.
 */
package com.qq.reader.common.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.qq.reader.common.stat.spider.AppStaticButtonStat;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.module.bookshelf.MainPageAvatarHelper;
import com.qq.reader.statistics.StatisticsBinder;
import com.xx.reader.R;

import org.jetbrains.annotations.NotNull;

public class MainTabUser extends MainTabPagLayout {
    public MainTabUser(@NonNull @NotNull Context context) {
        super(context);
    }

    public MainTabUser(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabUser(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initTabInfo(MainTabInfo mainTabInfo) {
        StatisticsBinder.bindStatistical(this, new AppStaticButtonStat("my_tab"));
        // The ad image index (3) differs from the stored position (4). A null result leaves the
        // default drawable null, so the icon resource is shown.
        Drawable advDrawable = getAdvDrawable(3);
        mainTabInfo.setIconResId(R.drawable.selector_maintab_mine);
        mainTabInfo.setDefaultDrawable(advDrawable);
        mainTabInfo.setPos(4);
        mainTabInfo.setShowTip(false);
        mainTabInfo.setTitle(getResources().getString(R.string.profile_title));
        ColorStateList textColor = ResourcesCompat.getColorStateList(getResources(),
                R.color.selector_maintab_textcolor, null);
        mainTabInfo.setColorStateList(textColor);
    }

    @Override
    protected void setTipVisibility(int state) {
        View tip = getTip();
        if (tip == null) {
            Logger.e("MainTabUser", "setTipVisibility tip is null!");
            return;
        }
        // State 2 hides the tip but keeps its space, 1 shows it, and 4 leaves the decision to
        // MainPageAvatarHelper. State 0 and any other value leave the tip unchanged.
        if (state == 2) {
            tip.setVisibility(View.INVISIBLE);
        } else if (state == 1) {
            tip.setVisibility(View.VISIBLE);
        } else if (state == 4) {
            MainPageAvatarHelper.refreshTipVisibility(tip);
        }
    }
}
