/*
 * Implements the book-stack main tab and overrides only initTabInfo. It fills the tab descriptor
 * with its icon background drawable, index -2, the stack tab id, a non-default flag, the
 * book-stack title and the shared main-tab text color selector. Unlike the free tab, its colors do
 * not depend on the current skin.
 */
package com.qq.reader.common.widget.tab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;

import com.qq.reader.common.utils.BookStoreTableIds;
import com.xx.reader.R;

public class MainTabStack extends MainTabPagLayout {

    public MainTabStack(Context context) {
        super(context);
    }

    public MainTabStack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabStack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initTabInfo(MainTabInfo info) {
        Drawable defaultColor = ResourcesCompat.getDrawable(getResources(), R.drawable.maintab_stack_icon_bg, null);
        info.setDefaultDrawable(defaultColor);
        info.setTabIndex(-2);
        info.setTabId(BookStoreTableIds.MainTab.STACK);
        info.setDefaultTab(false);
        info.setTitle(getResources().getString(R.string.bookstack));
        info.setColorStateList(ResourcesCompat.getColorStateList(getResources(), R.color.selector_maintab_textcolor, null));
    }
}
