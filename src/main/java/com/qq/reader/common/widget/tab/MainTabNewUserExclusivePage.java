/*
 * New-user exclusive tab. It inflates its own layout and builds its default drawable from two
 * locally stored images, which TabImageLoadTask downloads, saves and then rebinds. Unlike the
 * other tabs, its initTabInfo sets no position, title, colors or icon, so the MainTabInfo defaults
 * apply (position 0 and the bookstore icon).
 */
package com.qq.reader.common.widget.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.R;
import com.ixlefen.baseutil.YWBitmapUtil;
import com.ixlefen.baseutil.YWDrawableUtil;

/**
 * 新人专享页面
 */
public class MainTabNewUserExclusivePage extends MainTabPagLayout {

    public MainTabNewUserExclusivePage(@NonNull Context context) {
        super(context);
    }

    public MainTabNewUserExclusivePage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabNewUserExclusivePage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setTipVisibility(int state) {
        View tip = getTip();
        if (tip == null) {
            Logger.e("MainTabNewUserExclusivePage", "setTipVisibility tip is null!");
            return;
        }
        // The tip is hidden for every state.
        tip.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initTabInfo(MainTabInfo tabInfo) {
        // These are the same relative paths that TabImageLoadTask saves to.
        Bitmap selectedBitmap = YWBitmapUtil.loadBitmap("newUser/tabImage/select");
        Bitmap normalBitmap = YWBitmapUtil.loadBitmap("newUser/tabImage/normal");

        // Passed selected first and normal second, in the same order as in TabImageLoadTask.
        Drawable defaultDrawable = YWDrawableUtil.createCheckableDrawable(
                new BitmapDrawable(this.getResources(), selectedBitmap),
                new BitmapDrawable(this.getResources(), normalBitmap));

        tabInfo.setDefaultDrawable(defaultDrawable);
    }

    /**
     * 加载新人专享底导布局，并先显示默认图片
     */
    @Override
    protected void initView (){
        // Replaces the base view setup by attaching this tab's own layout to this view. It then
        // assigns the inherited backgroundView and defaultView fields and only after that calls
        // bindData.
        LayoutInflater.from(getContext()).inflate(R.layout.main_tab_new_user_exclusive_page, this, true);
        backgroundView = findViewById(R.id.main_tab_background_view);
        defaultView = (ImageView)findViewById(R.id.default_view);
        bindData();
        MainTabLogger.logInfo("MainTabNewUserExclusivePage", "pag.so is not inject, setDefaultImageView first!");
    }

}
