/*
 * Root layout of the reader page that publishes its own size as the screen size whenever that size
 * changes.
 */
package com.qq.reader.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class ReaderPageActivityRootView extends HookRelativeLayout {
    public ReaderPageActivityRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderPageActivityRootView(Context context) {
        super(context);
    }

    public ReaderPageActivityRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The static fields get the raw size on every change, while the stored config is written
        // only for a dimension that differs. For example, a height change from 1920 to 1800 with
        // an unchanged width writes only the height.
        CommonConstant.screenHeight = h;
        CommonConstant.screenWidth = w;
        int orignW = Config.ReaderPageScreenSizeConfig.getScreenWidth();
        int orignH = Config.ReaderPageScreenSizeConfig.getScreenHeight();
        if (w != orignW) {
            Config.ReaderPageScreenSizeConfig.setScreenWidth(w);
        }
        if (h != orignH) {
            Config.ReaderPageScreenSizeConfig.setScreenHeight(h);
        }
    }
}
