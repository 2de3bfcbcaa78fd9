/*
 * Sets up the virtual-character tab. It fills MainTabInfo with its icon, an optional ad drawable,
 * position 2, the title and text colors, and starts with the tip shown. It binds both a button
 * statistic and a custom statistic that adds fixed page fields. Tip states 1 and 2 show or hide
 * the red dot.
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
import com.qq.reader.statistics.StatisticsBinder;
import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;
import com.xx.reader.R;

import org.jetbrains.annotations.NotNull;

public class MainTabVChat extends MainTabPagLayout {
    public MainTabVChat(@NonNull @NotNull Context context) {
        super(context);
    }

    public MainTabVChat(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabVChat(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initTabInfo(MainTabInfo mainTabInfo) {
        StatisticsBinder.bindStatistical(this, new AppStaticButtonStat("MainTabVChat"));
        // Ad images are read at index 2; when they are missing, null is stored and the selector
        // icon is displayed instead.
        Drawable advDrawable = getAdvDrawable(2);
        mainTabInfo.setIconResId(R.drawable.selector_maintab_virtual_character);
        mainTabInfo.setDefaultDrawable(advDrawable);
        mainTabInfo.setPos(2);
        mainTabInfo.setShowTip(true);
        mainTabInfo.setTitle(getResources().getString(R.string.virtualcharacter));
        ColorStateList textColor = ResourcesCompat.getColorStateList(getResources(),
                R.color.selector_maintab_textcolor, null);
        mainTabInfo.setColorStateList(textColor);
        // The collector writes the same three fixed key-value pairs into every DataSet it is
        // given.
        StatisticsBinder.bindStatistical(this, new IStatistical() {
            @Override
            public void collect(DataSet dataSet) {
                dataSet.put("did", "ai_tab");
                dataSet.put("x2", "3");
                dataSet.put("pdid", "ai_page");
            }
        });
    }

    @Override
    protected void setTipVisibility(int state) {
        View tip = getTip();
        if (tip == null) {
            Logger.e("MainTabVChat", "setTipVisibility tip is null!");
            return;
        }
        // Unlike the profile tab, this has no state 4 branch, so state 4 leaves the tip as it is,
        // as do 0 and any other value.
        if (state == 2) {
            tip.setVisibility(View.INVISIBLE);
        } else if (state == 1) {
            tip.setVisibility(View.VISIBLE);
        }
    }
}
