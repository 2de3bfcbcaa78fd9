/*
 * Applies a parsed ThemeAttr to Android views by recoloring their text and drawables with theme
 * colors from ThemeManager. applyToView picks a routine for each widget type. Text colors go
 * through buildTextColor using the text set, images, thumbs, buttons and progress layers go
 * through applyThemeToDrawables using the drawable set, and backgrounds and tracks use the
 * background set. Drawables are tinted with SRC_IN color filters; when pressed, checked or
 * disabled colors are given, they are wrapped in a StateListDrawable of tinted copies. Each
 * applyToX routine catches and prints its own exceptions, so a failure stops that view's theming
 * partway without reaching the caller.
 */
package com.qq.reader.module.readerui.theme;

import static com.qq.reader.module.readerui.theme.ThemeAttrHelper.THEME_BACKGROUND;
import static com.qq.reader.module.readerui.theme.ThemeAttrHelper.THEME_DRAWABLE;
import static com.qq.reader.module.readerui.theme.ThemeAttrHelper.THEME_STATE_CHECKED;
import static com.qq.reader.module.readerui.theme.ThemeAttrHelper.THEME_STATE_DISABLED;
import static com.qq.reader.module.readerui.theme.ThemeAttrHelper.THEME_STATE_NORMAL;
import static com.qq.reader.module.readerui.theme.ThemeAttrHelper.THEME_STATE_PRESSED;
import static com.qq.reader.module.readerui.theme.ThemeAttrHelper.THEME_TEXT;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.qq.reader.module.readerui.theme.ThemeAttrHelper.ThemeAttr;
import com.qq.reader.module.readerui.theme.ThemeAttrHelper.ThemeAttrPair;
import com.qq.reader.module.readerui.theme.ThemeAttrHelper.ThemeAttrSet;

import java.util.LinkedList;

public final class ThemeHelper {

    /**
     * State specs for StateListDrawable and ColorStateList. A negative attribute id matches when
     * that state is absent, so stateDisabled means "not enabled". stateNone matches every state,
     * so it has to be added last, because the first matching entry wins.
     */
    private static final int[] statePressed = {android.R.attr.state_pressed};
    private static final int[] stateChecked = {android.R.attr.state_checked};
    private static final int[] stateDisabled = {-android.R.attr.state_enabled};
    private static final int[] stateNone = {};

    /**
     * The order of the instanceof checks matters: RadioButton and SwitchCompat are TextViews and
     * SeekBar is a ProgressBar, so the subclasses are tested first. The theme background is set
     * before dispatch, so routines that then retint the background work on that theme drawable.
     */
    public static void applyToView(@NonNull ThemeAttr theme, @NonNull View target) {
        if (theme.applyBackground) {
            target.setBackground(ThemeManager.getInstance().getThemeDrawable());
        }
        if (target instanceof RadioButton) {
            applyToRadioButton(theme, (RadioButton) target);
        } else if (target instanceof SwitchCompat) {
            applyToSwitch(theme, (SwitchCompat) target);
        } else if (target instanceof SeekBar) {
            applyToSeekBar(theme, (SeekBar) target);
        } else if (target instanceof TextView) {
            applyToTextView(theme, (TextView) target);
        } else if (target instanceof ImageView) {
            applyToImageView(theme, (ImageView) target);
        } else if (target instanceof ProgressBar) {
            applyToProgressBar(theme, (ProgressBar) target);
        } else {
            // Any other view only gets its background tinted with the background set.
            target.setBackground(applyThemeToDrawables(theme.getSet(THEME_BACKGROUND), target.getBackground())[0]);
        }
    }

    public static void applyToTextView(ThemeAttr theme, TextView tv) {
        try {
            ThemeAttrSet set = theme.getSet(THEME_TEXT);
            if (set != null) {
                ThemeAttrPair pair = set.getPair(THEME_STATE_NORMAL);
                ColorStateList c = buildTextColor(theme.getSet(THEME_TEXT), tv.getTextColors());
                if (c != null) {
                    tv.setTextColor(c);
                } else if (pair != null) {
                    tv.setTextColor(ThemeManager.getInstance().getThemeColorForPair(pair));
                }
            }

            Drawable[] drawables = tv.getCompoundDrawables();
            // getCompoundDrawables gives left, top, right and bottom. setCompoundDrawables draws
            // with each drawable's own bounds, and a new StateListDrawable starts with empty
            // bounds, so the originals' bounds are copied over. A null slot stays null, so
            // drawables[j] exists whenever drawables1[j] does.
            Drawable[] drawables1 = applyThemeToDrawables(theme.getSet(THEME_DRAWABLE), drawables);
            for (int j = 0; j < drawables1.length; j++) {
                if (drawables1[j] != null) {
                    drawables1[j].setBounds(drawables[j].getBounds());
                }
            }
            tv.setCompoundDrawables(drawables1[0], drawables1[1], drawables1[2], drawables1[3]);

            Drawable background = tv.getBackground();
            Drawable[] drawables2 = applyThemeToDrawables(theme.getSet(THEME_BACKGROUND), background);
            tv.setBackground(drawables2[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyToImageView(ThemeAttr theme, @NonNull ImageView theView) {
        try {
            Drawable[] drawables = applyThemeToDrawables(theme.getSet(THEME_DRAWABLE), theView.getDrawable());
            theView.setImageDrawable(drawables[0]);

            Drawable background = theView.getBackground();
            Drawable[] drawables1 = applyThemeToDrawables(theme.getSet(THEME_BACKGROUND), background);
            theView.setBackground(drawables1[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyToProgressBar(ThemeAttr theme, @NonNull ProgressBar theView) {
        try {
            Drawable indeterminateDrawable = theView.getIndeterminateDrawable();
            Drawable[] drawables = applyThemeToDrawables(theme.getSet(THEME_DRAWABLE), indeterminateDrawable);
            theView.setIndeterminateDrawable(drawables[0]);

            // If the progress drawable is not a LayerDrawable, the cast throws and the catch ends
            // the method after the indeterminate drawable has already been replaced.
            LayerDrawable layerDrawable = (LayerDrawable) theView.getProgressDrawable();
            if (layerDrawable != null) {
                Drawable pDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
                Drawable bDrawable = layerDrawable.findDrawableByLayerId(android.R.id.background);

                // The progress layer takes drawable-set colors and the background layer takes
                // background-set colors.
                Drawable[] pDrawables = applyThemeToDrawables(theme.getSet(THEME_DRAWABLE), pDrawable);
                layerDrawable.setDrawableByLayerId(android.R.id.progress, pDrawables[0]);

                Drawable[] bDrawables = applyThemeToDrawables(theme.getSet(THEME_BACKGROUND), bDrawable);
                layerDrawable.setDrawableByLayerId(android.R.id.background, bDrawables[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyToSwitch(ThemeAttr theme, @NonNull SwitchCompat theView) {
        try {
            // The text colors are replaced only when a text set exists and buildTextColor returns
            // a list.
            if (theme.getSet(THEME_TEXT) != null) {
                final ColorStateList tintList = buildTextColor(theme.getSet(THEME_TEXT), theView.getTextColors());
                if (tintList != null) {
                    theView.setTextColor(tintList);
                }
            }

            // The thumb follows the drawable set and the track follows the background set.
            final Drawable thumbDrawable = theView.getThumbDrawable();
            Drawable[] drawables1 = applyThemeToDrawables(theme.getSet(THEME_DRAWABLE), thumbDrawable);
            theView.setThumbDrawable(drawables1[0]);

            final Drawable trackDrawable = theView.getTrackDrawable();
            Drawable[] drawables = applyThemeToDrawables(theme.getSet(THEME_BACKGROUND), trackDrawable);
            theView.setTrackDrawable(drawables[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyToSeekBar(ThemeAttr theme, @NonNull SeekBar theView) {
        try {
            // A null or non-LayerDrawable progress drawable throws here, and the catch then skips
            // the thumb as well.
            LayerDrawable progressDrawables = (LayerDrawable) theView.getProgressDrawable();
            Drawable pDrawable = progressDrawables.findDrawableByLayerId(android.R.id.progress);
            Drawable bDrawable = progressDrawables.findDrawableByLayerId(android.R.id.background);

            Drawable[] pDrawables = applyThemeToDrawables(theme.getSet(THEME_DRAWABLE), pDrawable);
            progressDrawables.setDrawableByLayerId(android.R.id.progress, pDrawables[0]);

            Drawable[] bDrawables = applyThemeToDrawables(theme.getSet(THEME_BACKGROUND), bDrawable);
            progressDrawables.setDrawableByLayerId(android.R.id.background, bDrawables[0]);

            final Drawable thumbDrawable = theView.getThumb();
            Drawable[] drawables = applyThemeToDrawables(theme.getSet(THEME_DRAWABLE), thumbDrawable);
            theView.setThumb(drawables[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyToRadioButton(ThemeAttr theme, @NonNull RadioButton theView) {
        try {
            if (theme.getSet(THEME_TEXT) != null) {
                final ColorStateList tintList = buildTextColor(theme.getSet(THEME_TEXT), theView.getTextColors());
                if (tintList != null) {
                    theView.setTextColor(tintList);
                }
            }

            final Drawable background = theView.getBackground();
            Drawable[] drawables = applyThemeToDrawables(theme.getSet(THEME_BACKGROUND), background);
            theView.setBackground(drawables[0]);

            // CompoundButtonCompat is used because CompoundButton.getButtonDrawable needs API 23.
            final Drawable buttonDrawable = CompoundButtonCompat.getButtonDrawable(theView);
            Drawable[] drawables1 = applyThemeToDrawables(theme.getSet(THEME_DRAWABLE), buttonDrawable);
            theView.setButtonDrawable(drawables1[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same array, unchanged, when the set is null or empty; otherwise it returns a new
     * array of the same length with null slots kept. Example: a set with normal and pressed pairs
     * tints the drawable with the normal color, then makes it the default entry of a
     * StateListDrawable whose pressed entry is a copy tinted with the pressed color.
     */
    @NonNull
    public static Drawable[] applyThemeToDrawables(@Nullable ThemeAttrSet set, @NonNull Drawable... drawables) {
        if (set == null || set.isEmpty()) {
            return drawables;
        }

        int size = drawables.length;
        Drawable[] result = new Drawable[size];
        final int normalState = THEME_STATE_NORMAL;
        final ThemeManager manager = ThemeManager.getInstance();
        for (int i = 0; i < size; i++) {
            Drawable temp = drawables[i];
            if (temp == null) {
                result[i] = null;
                continue;
            }
            // Each drawable is reduced to the drawable its current state shows, so an existing
            // state list is replaced by what it displays now.
            temp = temp.getCurrent();

            ThemeAttrPair pair = set.getPair(normalState);
            if (pair != null) {
                // mutate keeps the filter off other drawables that share the same constant state.
                // SRC_IN keeps the drawable's alpha shape and fills it with the theme color.
                temp.mutate().setColorFilter(manager.getThemeColorForPair(pair), PorterDuff.Mode.SRC_IN);

                // With only the normal pair there are no other states, so no state list is needed.
                if (set.getPairCount() == 1) {
                    result[i] = temp;
                    continue;
                }
            }

            // Entries are added in the order pressed, checked, disabled, and the first match wins,
            // so a view that is both pressed and checked shows the pressed tint.
            StateListDrawable newDrawable = new StateListDrawable();
            ThemeAttrPair pressedPair = set.getPair(THEME_STATE_PRESSED);
            if (pressedPair != null) {
                Drawable tinted = tintDrawable(temp, pressedPair);
                if (tinted != null) {
                    newDrawable.addState(statePressed, tinted);
                }
            }
            ThemeAttrPair checkedPair = set.getPair(THEME_STATE_CHECKED);
            if (checkedPair != null) {
                Drawable tinted = tintDrawable(temp, checkedPair);
                if (tinted != null) {
                    newDrawable.addState(stateChecked, tinted);
                }
            }
            ThemeAttrPair disabledPair = set.getPair(THEME_STATE_DISABLED);
            if (disabledPair != null) {
                Drawable tinted = tintDrawable(temp, disabledPair);
                if (tinted != null) {
                    newDrawable.addState(stateDisabled, tinted);
                }
            }
            // The default entry is the normal-tinted drawable, or the untinted one when there is
            // no normal pair.
            newDrawable.addState(stateNone, temp);
            result[i] = newDrawable;
        }
        return result;
    }

    /**
     * Builds an independent copy from the constant state so each state entry carries its own
     * filter. A drawable without a constant state cannot be copied, and that state's entry is then
     * left out.
     */
    @Nullable
    private static Drawable tintDrawable(@NonNull Drawable drawable, @NonNull ThemeAttrPair colorPair) {
        final Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState == null) {
            return null;
        }
        final Drawable temp = constantState.newDrawable();
        temp.mutate().setColorFilter(ThemeManager.getInstance().getThemeColorForPair(colorPair), PorterDuff.Mode.SRC_IN);
        return temp;
    }

    /**
     * Builds entries in the order pressed, checked, disabled, normal, because a ColorStateList
     * returns the first match and the normal entry matches every state. A state with no theme pair
     * keeps the original's color only when it differs from the original default. Example: original
     * default black with pressed red, plus a set with only a checked pair, gives pressed red,
     * checked theme color, default black.
     */
    private static ColorStateList buildTextColor(@NonNull ThemeAttrSet set, @Nullable ColorStateList original) {
        if (set.isEmpty()) {
            return original;
        }

        LinkedList<StateColor> stateColors = new LinkedList<StateColor>();
        ThemeAttrPair pair = set.getPair(THEME_STATE_PRESSED);
        if (pair != null) {
            stateColors.add(new StateColor(statePressed,
                    ThemeManager.getInstance().getThemeColorForPair(pair)));
        } else if (original != null) {
            int def = original.getDefaultColor();
            int custom = original.getColorForState(statePressed, def);
            if (custom != def) {
                stateColors.add(new StateColor(statePressed, custom));
            }
        }

        pair = set.getPair(THEME_STATE_CHECKED);
        if (pair != null) {
            stateColors.add(new StateColor(stateChecked,
                    ThemeManager.getInstance().getThemeColorForPair(pair)));
        } else if (original != null) {
            int def = original.getDefaultColor();
            int custom = original.getColorForState(stateChecked, def);
            if (custom != def) {
                stateColors.add(new StateColor(stateChecked, custom));
            }
        }

        pair = set.getPair(THEME_STATE_DISABLED);
        if (pair != null) {
            stateColors.add(new StateColor(stateDisabled,
                    ThemeManager.getInstance().getThemeColorForPair(pair)));
        } else if (original != null) {
            int def = original.getDefaultColor();
            int custom = original.getColorForState(stateDisabled, original.getDefaultColor());
            if (custom != def) {
                stateColors.add(new StateColor(stateDisabled, custom));
            }
        }

        pair = set.getPair(THEME_STATE_NORMAL);
        if (pair != null) {
            stateColors.add(new StateColor(stateNone,
                    ThemeManager.getInstance().getThemeColorForPair(pair)));
        } else if (original != null) {
            stateColors.add(new StateColor(stateNone, original.getDefaultColor()));
        }

        // Happens only when the original is null and the set holds none of the four state pairs.
        if (stateColors.isEmpty()) {
            return original;
        }

        final int[][] states = new int[stateColors.size()][];
        final int[] colors = new int[stateColors.size()];

        int i = 0;
        for (StateColor item : stateColors) {
            states[i] = item.states;
            colors[i] = item.color;
            i++;
        }
        return new ColorStateList(states, colors);
    }

    /**
     * Holds one state spec and its color until the list is copied into the parallel arrays.
     */
    private static class StateColor {
        private int[] states;
        private int color;

        public StateColor(int[] states, int color) {
            this.states = states;
            this.color = color;
        }
    }
}
