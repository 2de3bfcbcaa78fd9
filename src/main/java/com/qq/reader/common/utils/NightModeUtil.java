/*
 * Draws a night-mode overlay over an Activity, Dialog or Fragment window, and offers static
 * helpers that tint drawables and image views for night or dark mode. An instance remembers one
 * host and its TYPE_ constant. showMask adds a full-size ImageView to the host window's decor
 * view, or to the view found by containerId, and hideMask removes it again. updateMask picks
 * between the two from NightModeConfig.isNightMode and whether nightModeMask is set. The static
 * addViewMask and removeViewMask work as a pair through the tag "mask*" + view id, and
 * tintDrawableInternal picks one entry from the two-entry colour arrays.
 */
package com.qq.reader.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.qq.reader.common.Init;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.xx.reader.basic.R;
import com.xx.reader.darkmode.DarkModeManager;
import com.ixlefen.baseutil.YWDeviceUtil;

public class NightModeUtil
{
    public static final int TYPE_ACTIVITY = 10001;
    public static final int TYPE_DIALOG = 10002;
    public static final int TYPE_FRAGMENT = 10003;

    /**
     * Each colour array holds two entries; with the flag false, tintDrawableInternal uses index 0
     * when dark mode is off and index 1 when it is on.
     */
    public static final String[] backgroundColors;
    public static final String[] accentColors;
    public static final String[] greyColors;
    public static final String[] surfaceColors;
    public static final String[] maskColors;
    public static final String[] cardColors;
    /**
     * Substrings that make isExcludedUrl match, so updateMaskForUrl leaves the mask untouched for
     * those pages.
     */
    private static final String[] excludedUrlPaths;
    private final String modelName;
    /**
     * Non-null only between a showMask that created the overlay and the hideMask that removes it;
     * both methods use it to tell whether a mask is present.
     */
    private ImageView nightModeMask;
    private Activity activity;
    private Dialog dialog;
    private Fragment fragment;
    /**
     * Only gates showing: updateMask and showMask refuse to add a mask when false, but an existing
     * mask is not removed when this turns false.
     */
    private boolean enabled;
    private int targetType;
    /**
     * -1 means the whole decor view; otherwise showMask and hideMask first look up this id inside
     * the decor view and fall back to the decor view if it is missing.
     */
    private int containerId;

    /**
     * Each constructor stores a single host and its TYPE_ constant; hideMask and showMask switch
     * on that constant to reach the window, and the other two host fields stay null.
     */
    public NightModeUtil(Activity activity, boolean enabled) {
        this.nightModeMask = null;
        this.targetType = -1;
        this.containerId = -1;
        this.modelName = "nightmodel";
        this.activity = activity;
        this.enabled = enabled;
        this.targetType = TYPE_ACTIVITY;
    }



    public NightModeUtil(Dialog dialog, boolean enabled) {
        this.nightModeMask = null;
        this.targetType = -1;
        this.containerId = -1;
        this.modelName = "nightmodel";
        this.dialog = dialog;
        this.enabled = enabled;
        this.targetType = TYPE_DIALOG;
    }

    public NightModeUtil(Fragment fragment, boolean enabled) {
        this.nightModeMask = null;
        this.targetType = -1;
        this.containerId = -1;
        this.modelName = "nightmodel";
        this.fragment = fragment;
        this.enabled = enabled;
        this.targetType = TYPE_FRAGMENT;
    }

    /**
     * Uses backgroundColors, so the background is white-ish in light mode and near-black in dark
     * mode.
     */
    public static void applyDialogMask(Context context, final Dialog dialog, int color, View view) {
        applyDialogMaskColors(context, dialog, color, view, backgroundColors);
    }



    /**
     * The int passed as color is resolved as a drawable resource id through getNightDrawable, and
     * the tinted result becomes the background of view. The tag "mask*" + color marks that view.
     */
    public static void applyDialogMaskColors(Context context, Dialog dialog, int color, View view,  String[] colorPair) {
        if (context == null || dialog == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        final ViewGroup decorView = (ViewGroup)window.getDecorView();
        if (decorView == null) {
            return;
        }
        final boolean showMask = NightModeConfig.isNightMode;
        Drawable drawable = getNightDrawable(color, false, colorPair);
        if (drawable != null) {
            final HookImageView view2 = new HookImageView(context);
            view2.setBackgroundDrawable(drawable);
            view.setTag("mask*" + color);
            view.setBackground(drawable);
        }
    }


    /**
     * Works only in night mode and only for a view that already has a parent. The parent should be
     * a RelativeLayout, since the mask's layout rules align it to view_id.
     */
    public static void addViewMask(Context context, View view, int view_id, int drawable_id) {
        if (!NightModeConfig.isNightMode) {
            return;
        }
        if (context == null || view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent == null) {
            return;
        }
        // maskColors is tinted from the resource drawable_id, and the alpha is lowered before the
        // mask is added on top of the target view.
        Drawable drawable = getNightDrawable(drawable_id, false, maskColors);
        drawable.setAlpha(77);
        ImageView mask = new HookImageView(context);
        mask.setBackgroundDrawable(drawable);
        // Mask covers the target view's bounds inside a RelativeLayout parent
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
        lp.addRule(5, view_id);
        lp.addRule(7, view_id);
        lp.addRule(6, view_id);
        lp.addRule(8, view_id);
        // removeViewMask finds the mask again through this tag. Each call adds another mask, so
        // repeated calls stack several tagged views.
        mask.setTag("mask*" + view_id);
        parent.addView(mask, lp);
    }

    /**
     * The resource is loaded through the application context, so the caller's context and theme
     * play no part. The result is tinted like tintDrawableInternal.
     */
    public static Drawable resolveNightDrawable(int resId, boolean forceApply, boolean mutate, String[] colorPair) {
        Drawable raw = Init.applicationContext.getResources().getDrawable(resId);
        return tintDrawableInternal(raw, forceApply, mutate, colorPair);
    }


    /**
     * Always mutates, so the tint does not spread to other users of the same cached resource
     * drawable.
     */
    public static Drawable getNightDrawable(int drawable_id, boolean apply, String[] colors) {
        return resolveNightDrawable(drawable_id, apply, true, colors);
    }

    public static Drawable tintDrawable(Drawable drawable, final boolean b) {
        return tintDrawableWith(drawable, b, backgroundColors);
    }




    /**
     * Picks array[0] when isDarkMode() equals the flag, and array[1] otherwise. For example, with
     * the flag false and dark mode on, true != false selects array[1], which is "#1A1A1A" for
     * backgroundColors; with the flag true, the choice flips. array needs at least two entries.
     * SRC_ATOP paints the colour only where the drawable has pixels, keeping its transparency.
     */
    public static Drawable tintDrawableInternal(Drawable drawable, final boolean b, final boolean b2, final String[] array) {
        if (drawable == null) {
            return null;
        }
        String s = array[0];
        if (isDarkMode() != b) {
            s = array[1];
        }
        // mutate() gives the wrapped drawable its own state, so the colour filter does not change
        // other drawables loaded from the same resource; without it, they would share the tint.
        if (b2) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        else {
            drawable = DrawableCompat.wrap(drawable);

        }
        drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(s), PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }

    public static Drawable tintDrawableWith(final Drawable drawable, final boolean b, final String[] array) {
        return tintDrawableInternal(drawable, b, true, array);
    }


    /**
     * Passes the same colour constant that applyNightFilter uses, so the two behave the same on an
     * ImageView.
     */
    public static void applyDefaultMask(ImageView underline) {
        applyMask(underline, 1996488704);
    }

    public static void applyNightFilter(final ImageView imgView) {
        if (imgView == null) {
            return;
        }
        try {
            // Clearing the filter outside night mode lets the same call be repeated after the mode
            // changes, switching the image both ways.
            if (NightModeConfig.isNightMode) {
                imgView.setColorFilter(new PorterDuffColorFilter(1996488704, PorterDuff.Mode.SRC_ATOP));
            }
            else {
                imgView.clearColorFilter();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void applyMask(final ImageView imgView, final int color) {
        if (imgView == null) {
            return;
        }
        try {
            if (NightModeConfig.isNightMode) {
                imgView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));

            }
            else {
                imgView.clearColorFilter();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isNightMode() {
        return NightModeConfig.isNightMode;
    }

    public static boolean isDarkMode() {
        return DarkModeManager.isDarkMode();
    }

    /**
     * Plain substring test against excludedUrlPaths: a URL containing "/h5/" anywhere returns
     * true. Null or empty input returns false.
     */
    public static boolean isExcludedUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (int arrlen = NightModeUtil.excludedUrlPaths.length, i = 0; i < arrlen; ++i) {
                if (url.contains(NightModeUtil.excludedUrlPaths[i])) {
                    return true;
                }
            }
        }
        return false;
    }


    public static void removeViewMask(Context context, View view, int view_id) {
        if (context == null || view == null) {
            return;
        }
        final ViewGroup viewGroup = (ViewGroup)view.getParent();
        if (viewGroup == null) {
            return;
        }
        View imageView = null;
        // Scans from the last child, so with stacked masks for the same id the most recently added
        // one is removed first, one per call.
        for (int i = viewGroup.getChildCount() - 1; i >= 0; --i) {
            final View child = viewGroup.getChildAt(i);
            if (child.getTag() != null && child.getTag().equals("mask*" + view_id)) {
                imageView = child;
                break;
            }
        }
        if (imageView != null) {
            viewGroup.removeView(imageView);
        }
    }


    public static void releaseDialogMask(final Context context, final Dialog dialog, final int n) {
    }



    public void hideMaskWithoutAnimation() {
        this.hideMask(false);
    }

    /**
     * The flag only chooses whether the fade-out animation starts. Removal happens either way, and
     * clearing nightModeMask lets a later showMask create a fresh overlay.
     */
    public void hideMask(boolean b) {
        if (this.nightModeMask == null) {
            return;
        }
        Window window = null;
        switch (this.targetType) {
            case TYPE_ACTIVITY: {
                if (this.activity == null) {
                    return;
                }
                window = this.activity.getWindow();
                break;
            }
            case TYPE_DIALOG: {
                if (this.dialog == null) {
                    return;
                }
                window = this.dialog.getWindow();
                break;
            }
            case TYPE_FRAGMENT: {
                if (this.fragment == null || this.fragment.getActivity() == null) {
                    return;
                }
                window = this.fragment.getActivity().getWindow();
                break;
            }
        }
        if (this.nightModeMask == null || window == null) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup)window.getDecorView();
        // The lookup uses containerId at the time of hiding, so the id should not change while a
        // mask is shown, or a different group is searched.
        if (this.containerId != -1) {
            ViewGroup c_group = (ViewGroup)viewGroup.findViewById(this.containerId);
            if (c_group != null) {
                viewGroup = c_group;
            }
        }
        if (b) {
            final Animation loadAnimation = AnimationUtils.loadAnimation(viewGroup.getContext(), R.anim.alpha_out);
            this.nightModeMask.startAnimation(loadAnimation);
        }
        viewGroup.removeView(this.nightModeMask);
        this.nightModeMask = null;
    }

    public void setEnabled(boolean v) {
        this.enabled = v;
    }

    public void setContainerId(int id) {
        this.containerId = id;
    }

    /**
     * Applies the mask inside the view with this id instead of the whole window.
     */
    public void bindNightModeView(int id) {
        // refreshMask does not move a mask that is already shown, so the new container takes
        // effect only for the next mask created.
        setContainerId(id);
        refreshMask();
    }

    public void refreshMask() {
        this.updateMask(false);
    }

    public void updateMaskForUrl(String url) {
        if (isExcludedUrl(url)) {
            return;
        }
        this.updateMask(false);
    }

    /**
     * Shows the mask only when none exists, night mode is on and the instance is enabled. It hides
     * the mask only when one exists and night mode is off. All other combinations leave things as
     * they are.
     */
    public void updateMask(final boolean b) {
        if (this.nightModeMask != null) {
            if (!NightModeConfig.isNightMode) {
                this.hideMask(b);
            }
        }
        else if (NightModeConfig.isNightMode && this.enabled) {
            this.showMask(b);
        }
    }

    /**
     * With the flag true, the alpha_in animation runs on the new mask. A Dialog host takes its
     * context from the dialog, and a Fragment host takes its window from its activity.
     */
    public void showMask(final boolean b) {
        if (this.nightModeMask != null || !this.enabled) {
            return;
        }
        Context context = null;
        Window window = null;
        if (this.targetType == TYPE_ACTIVITY) {
            context = this.activity;
            window = this.activity.getWindow();
        }
        else if (this.targetType == TYPE_DIALOG) {
            context = this.dialog.getContext();
            window = this.dialog.getWindow();
        }
        else {
            if (this.targetType != TYPE_FRAGMENT) {
                return;
            }
            context = this.fragment.getContext();
            window = this.fragment.getActivity().getWindow();
        }
        try {
            if (this.nightModeMask != null) {
                return;
            }
            if (context == null) {
                return;
            }
            (this.nightModeMask = new HookImageView(context)).setId(R.id.nightmodemask);
            this.nightModeMask.setImageDrawable(new ColorDrawable(Color.parseColor("#77000000")));
            this.nightModeMask.setPadding(0, 0, 0, 0);
            this.nightModeMask.setScaleType(ImageView.ScaleType.FIT_XY);
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.nightModeMask.setLayoutParams(layoutParams);
            ViewGroup decorView = (ViewGroup)window.getDecorView();
            ViewGroup viewGroup = null;
            if (this.containerId != -1) {
                viewGroup = (ViewGroup)decorView.findViewById(this.containerId);
            }
            if (viewGroup == null) {
                viewGroup = decorView;
            }
            if (b) {
                final Animation loadAnimation = AnimationUtils.loadAnimation(viewGroup.getContext(), R.anim.alpha_in);
                this.nightModeMask.startAnimation(loadAnimation);
            }
            // The height fix is attached to the decor view even when the mask goes into a
            // container view.
            if (YWDeviceUtil.hasNavigationBar(this.activity)) {
                final ViewGroup vg = decorView;
                // Once the decor view is laid out, stretch the mask to its full measured height
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            if (NightModeUtil.this.nightModeMask != null) {
                                int measuredHeight = vg.getMeasuredHeight();
                                // A height of half the screen or less is treated as not yet laid
                                // out, so the listener waits for a later pass. With a 2000-pixel
                                // screen, a measured height of 1900 is over 1000 and becomes the
                                // mask height, then the listener removes itself.
                                if (measuredHeight > YWDeviceUtil.getScreenHeight() / 2) {
                                    layoutParams.height = measuredHeight;
                                    vg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    NightModeUtil.this.nightModeMask.requestLayout();
                                }
                            } else {
                                // The mask was hidden before layout finished, so the listener
                                // detaches itself instead of resizing anything.
                                vg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                        catch (Exception exn) {
                            exn.printStackTrace();
                        }
                    }
                });
            }
            viewGroup.addView(this.nightModeMask, this.nightModeMask.getLayoutParams());
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static {
        // Index 0 of each pair is the light-mode colour and index 1 the dark-mode colour, as read
        // by tintDrawableInternal with the flag false.
        backgroundColors = new String[] { "#FFFFFF", "#1A1A1A" };
        accentColors = new String[] { "#0BAFFF", "#19AFF8" };
        greyColors = new String[] { "#ACAEB0", "#838587" };
        surfaceColors = new String[] { "#F7F7F7", "#191919" };
        maskColors = new String[] { "#00000000", "#ff000000" };
        cardColors = new String[] { "#faffffff", "#222426" };
        excludedUrlPaths = new String[] { "/android/", "/common/common/", "/h5/" };
    }

    /** Tints the image view's icon with the colour resource (the title bar icons take the title colour). */
    public static void setImageTint(ImageView imageView, int colorRes) {
        if (imageView == null) {
            return;
        }
        // SRC_IN keeps the icon's shape from its alpha and fills it entirely with the resolved
        // colour.
        imageView.setColorFilter(imageView.getResources().getColor(colorRes), PorterDuff.Mode.SRC_IN);
    }
}
