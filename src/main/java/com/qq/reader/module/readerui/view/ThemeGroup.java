/*
 * A ConstraintHelper that themes the sibling views it references inside its parent
 * ConstraintLayout rather than itself. Theme attributes are parsed in init and the receiver is
 * registered in every constructor. On attach, collectViews gathers the referenced views into a set
 * and tags each one. applyTheme then styles every collected view, and event type 1 re-runs
 * applyTheme over the same set.
 */
package com.qq.reader.module.readerui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qq.reader.module.readerui.theme.ThemeAttrHelper;
import com.qq.reader.module.readerui.theme.ThemeEventReceiver;
import com.qq.reader.module.readerui.theme.ThemeHelper;
import com.qq.reader.module.readerui.theme.ThemeManager;
import com.xx.reader.R;
import com.ixlefen.skinengine.IThemeAble;

import java.util.Set;

public final class ThemeGroup extends ConstraintHelper implements IThemeAble {
    private final ThemeEventReceiver themeReceiver = (eventType, data) -> onThemeEvent(eventType, data);
    /**
     * Assigned in init, which ConstraintHelper's constructors call before this class's field
     * initializers run. Giving this field an initializer would therefore overwrite the parsed
     * value.
     */
    private ThemeAttrHelper.ThemeAttr themeAttr;
    /**
     * collectViews only adds to this set, so a repeated attach does not duplicate entries. A view
     * collected on an earlier attach stays in the set.
     */
    private final Set<View> views = new ArraySet<>(20);

    public ThemeGroup(Context context) {
        super(context);
        registerThemeReceiver();
    }

    public ThemeGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerThemeReceiver();
    }

    public ThemeGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerThemeReceiver();
    }

    /**************************************************************
     * private method
     **************************************************************/
    private void onThemeEvent(int eventType, ThemeManager.ThemeData data) {
        if (eventType == 1) {
            onThemeUpdated();
        }
    }

    private void registerThemeReceiver() {
        ThemeManager.getInstance().registerReceiver(themeReceiver);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        themeAttr = ThemeAttrHelper.fromAttributes(getContext(), attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        collectViews();
        applyTheme();
    }

    /**
     * 收集父布局中引用的View，并标记为不参与默认换肤
     */
    private void collectViews() {
        // With any other parent nothing is collected, and applyTheme loops over an empty set.
        if (!(getParent() instanceof ConstraintLayout)) {
            return;
        }
        ConstraintLayout layout = (ConstraintLayout) getParent();
        for (View view : getViews(layout)) {
            // getViews can yield null for a referenced id that has no view in the layout.
            if (view != null) {
                view.setTag(R.string.ignore_skin, 1);
                views.add(view);
            }
        }
    }

    private void onThemeUpdated() {
        applyTheme();
    }

    private void applyTheme() {
        for (View view : views) {
            try {
                // Each view gets its own try, so one failing view does not stop the rest from
                // being themed.
                ThemeHelper.applyToView(themeAttr, view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
