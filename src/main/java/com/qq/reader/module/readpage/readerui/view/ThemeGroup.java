/*
 * Applies one set of theme attributes, read from this helper's own XML attributes, to each sibling
 * view the helper references inside its ConstraintLayout parent. The attributes are read in init,
 * and the referenced views are gathered and themed when the helper is attached to a window. Every
 * later theme-changed event from ThemeManager re-themes the same gathered views.
 */
package com.qq.reader.module.readpage.readerui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.qq.reader.module.readpage.readerui.theme.ReaderUiListener;
import com.qq.reader.module.readpage.readerui.theme.ThemeApplier;
import com.qq.reader.module.readpage.readerui.theme.ThemeAttrs;
import com.qq.reader.module.readpage.readerui.theme.ThemeManager;
import com.xx.reader.R;
import com.ixlefen.skinengine.SkinnableView;

import java.util.Set;

/**
 * A helper that applies its theme attributes to every view it references.
 */
public final class ThemeGroup extends ConstraintHelper implements SkinnableView {

    /**
     * Holds the views gathered on attach; because it is a set, gathering again on a later attach
     * adds no duplicates.
     */
    private final Set<View> views = new ArraySet<>(20);
    private final ReaderUiListener themeListener = ((eventType, data) -> {
        // 1: theme changed
        if (eventType == 1) {
            onThemeChanged();
        }
    });

    /**
     * Filled by init, which the ConstraintHelper constructors call before this class's field
     * initializers run, so giving this field an initializer would overwrite the value just read.
     */
    private ThemeAttrs.ThemeAttrSet themeAttrs;

    public ThemeGroup(Context context) {
        super(context);
        // The listener field initializer has already run once super returns, so the registered
        // listener is never null.
        registerListener();
    }

    public ThemeGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListener();
    }

    public ThemeGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerListener();
    }

    private void registerListener() {
        ThemeManager.getInstance().addListener(themeListener);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        themeAttrs = ThemeAttrs.obtain(getContext(), attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Views are gathered before theming so that the first apply reaches them.
        collectViews();
        applyTheme();
    }

    private void collectViews() {
        final ViewParent parent = getParent();
        // Without a ConstraintLayout parent there are no referenced views to gather, and the set
        // keeps whatever it held before.
        if (!(parent instanceof ConstraintLayout)) return;

        ConstraintLayout layout = (ConstraintLayout) parent;
        View[] viewList = getViews(layout);
        for (View view : viewList) {
            // getViews can hold a null entry for a referenced id the layout cannot find, so such
            // entries are skipped.
            if (view != null) {
                view.setTag(R.string.qk, 1);
                this.views.add(view);
            }
        }
    }

    private void onThemeChanged() {
        applyTheme();
    }

    private void applyTheme() {
        for (View view : views) {
            // Each view is themed in its own try block, so a failure on one view still lets the
            // rest be themed.
            try {
                ThemeApplier.apply(themeAttrs, view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
