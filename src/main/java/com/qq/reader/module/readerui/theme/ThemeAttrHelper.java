/*
 * Reads a view's XML theme attributes into a ThemeAttr. For each of three regions (text, drawable,
 * background) and four states, it looks up a theme color name and a fraction, and keeps only the
 * states whose color name is set. Each region constant is combined with a state constant by
 * bitwise OR into one key, which the two lookup switches map to the matching styleable index.
 * ThemeAttr holds one ThemeAttrSet per region, and each set holds ThemeAttrPairs by state;
 * ThemeHelper later reads this tree to tint views.
 */
package com.qq.reader.module.readerui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xx.reader.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ThemeAttrHelper {

    /**
     * Region keys fill the low two bits.
     */
    static final int THEME_TEXT = 0;
    static final int THEME_DRAWABLE = 1;
    static final int THEME_BACKGROUND = 2;

    /**
     * State keys step by 4, so they sit in bits 2 and 3 and never overlap a region key; where |
     * state is therefore distinct for each of the twelve pairs. Examples: THEME_DRAWABLE |
     * THEME_STATE_CHECKED = 1 | 8 = 9, and THEME_BACKGROUND | THEME_STATE_DISABLED = 2 | 12 = 14.
     */
    static final int THEME_STATE_NORMAL = 0;
    static final int THEME_STATE_PRESSED = 4;
    static final int THEME_STATE_CHECKED = 8;
    static final int THEME_STATE_DISABLED = 12;

    /**
     * Source-retained IntDefs let lint check the int parameters and leave nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({THEME_TEXT, THEME_DRAWABLE, THEME_BACKGROUND})
    private @interface ThemeWhere {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({THEME_STATE_NORMAL, THEME_STATE_PRESSED, THEME_STATE_CHECKED, THEME_STATE_DISABLED})
    private @interface ThemeState {}

    /**
     * 根据主题设置三个区域，一个区域四个状态一共十二种color来决定主题
     */
    @NonNull
    public static ThemeAttr fromAttributes(@NonNull final Context context, @Nullable AttributeSet attrs) {

        // Without attributes the result has theming off and no sets, so ThemeHelper leaves the
        // view's colors and drawables as they are.
        if (attrs == null) {
            return new ThemeAttr(false);
        }

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeGroup);
        if (a == null) {
            return new ThemeAttr(false);
        }

        // The background flag comes from enable_theme, which defaults to false when it is unset.
        final ThemeAttr theme = new ThemeAttr(isThemeEnabled(a));
        final int[] stateValue = {THEME_STATE_NORMAL, THEME_STATE_PRESSED, THEME_STATE_CHECKED, THEME_STATE_DISABLED};
        final int[] where = {THEME_TEXT, THEME_DRAWABLE, THEME_BACKGROUND};
        for (int i = 0; i < where.length; i++) {
            int whereV = where[i];
            ThemeAttrSet set = new ThemeAttrSet();
            for (int j = 0; j < stateValue.length; j++) {
                int stateV = stateValue[j];

                String colorName = getStateColorName(a, whereV, stateV);
                // The state is skipped when its attribute is unset or holds an unknown value, and
                // no fraction is read for it.
                if (TextUtils.isEmpty(colorName)) {
                    continue;
                }

                float colorFraction = getStateFraction(a, whereV, stateV);
                ThemeAttrPair pair = new ThemeAttrPair(colorName, colorFraction);
                set.setPair(stateV, pair);
            }

            // Regions with no states are not stored, so getSet returns null for them.
            if (!set.isEmpty()) {
                theme.setSet(whereV, set);
            }
        }

        // Recycled only after all twelve lookups, because the TypedArray must not be read after
        // recycle.
        a.recycle();
        return theme;
    }

    /**
     * Maps the combined key to that region and state's enum attribute. An unset attribute reads as
     * -1, which colorNameFor turns into null, and keys outside the twelve also return null.
     */
    private static String getStateColorName(@NonNull TypedArray attrs, @ThemeWhere int where, @ThemeState int state) {
        String themeColorName = null;
        switch (where | state) {
            case THEME_TEXT:
                themeColorName = colorNameFor(attrs.getInt(R.styleable.ThemeGroup_kt_text_color__normal, -1));
                break;
            case THEME_TEXT | THEME_STATE_PRESSED:
                themeColorName = colorNameFor(attrs.getInt(R.styleable.ThemeGroup_kt_text_color__pressed, -1));
                break;
            case THEME_TEXT | THEME_STATE_CHECKED:
                themeColorName = colorNameFor(attrs.getInt(R.styleable.ThemeGroup_kt_text_color__checked, -1));
                break;
            case THEME_TEXT | THEME_STATE_DISABLED:
                themeColorName = colorNameFor(attrs.getInt(R.styleable.ThemeGroup_kt_text_color__disabled, -1));
                break;

            case THEME_DRAWABLE:
                themeColorName = colorNameFor(attrs.getInt(R.styleable.ThemeGroup_kd_drawable_color__normal, -1));
                break;
            case THEME_DRAWABLE | THEME_STATE_PRESSED:
                themeColorName = colorNameFor(attrs.getInt(R.styleable.ThemeGroup_kd_drawable_color__pressed, -1));
                break;
            case THEME_DRAWABLE | THEME_STATE_CHECKED:
                themeColorName = colorNameFor(attrs.getInt(R.styleable.ThemeGroup_kd_drawable_color__checked, -1));
                break;
            case THEME_DRAWABLE | THEME_STATE_DISABLED:
                themeColorName = colorNameFor(attrs.getInt(R.styleable.ThemeGroup_kd_drawable_color__disabled, -1));
                break;

            case THEME_BACKGROUND:
                themeColorName = colorNameFor(attrs.getInt(R.styleable.ThemeGroup_kb_background__normal, -1));
                break;
            case THEME_BACKGROUND | THEME_STATE_PRESSED:
                themeColorName = colorNameFor(attrs.getInt(R.styleable.ThemeGroup_kb_background__pressed, -1));
                break;
            case THEME_BACKGROUND | THEME_STATE_CHECKED:
                themeColorName = colorNameFor(attrs.getInt(R.styleable.ThemeGroup_kb_background__checked, -1));
                break;
            case THEME_BACKGROUND | THEME_STATE_DISABLED:
                themeColorName = colorNameFor(attrs.getInt(R.styleable.ThemeGroup_kb_background__disabled, -1));
                break;
        }

        return themeColorName;
    }

    /**
     * With base and pbase both 1, getFraction returns the plain fraction, so "50%" and "50%p" both
     * give 0.5. Unset attributes give 1.0f, and keys outside the twelve reach 1.0f through the
     * default branch.
     */
    private static float getStateFraction(@NonNull TypedArray attrs, @ThemeWhere int where, @ThemeState int state) {
        float colorFraction;
        switch (where | state) {
            case THEME_TEXT:
                colorFraction = attrs.getFraction(R.styleable.ThemeGroup_kt_text_fraction__normal, 1, 1, 1.0f);
                break;
            case THEME_TEXT | THEME_STATE_PRESSED:
                colorFraction = attrs.getFraction(R.styleable.ThemeGroup_kt_text_fraction__pressed, 1, 1, 1.0f);
                break;
            case THEME_TEXT | THEME_STATE_CHECKED:
                colorFraction = attrs.getFraction(R.styleable.ThemeGroup_kt_text_fraction__checked, 1, 1, 1.0f);
                break;
            case THEME_TEXT | THEME_STATE_DISABLED:
                colorFraction = attrs.getFraction(R.styleable.ThemeGroup_kt_text_fraction__disabled, 1, 1, 1.0f);
                break;

            case THEME_DRAWABLE:
                colorFraction = attrs.getFraction(R.styleable.ThemeGroup_kd_drawable_fraction__normal, 1, 1, 1.0f);
                break;
            case THEME_DRAWABLE | THEME_STATE_PRESSED:
                colorFraction = attrs.getFraction(R.styleable.ThemeGroup_kd_drawable_fraction__pressed, 1, 1, 1.0f);
                break;
            case THEME_DRAWABLE | THEME_STATE_CHECKED:
                colorFraction = attrs.getFraction(R.styleable.ThemeGroup_kd_drawable_fraction__checked, 1, 1, 1.0f);
                break;
            case THEME_DRAWABLE | THEME_STATE_DISABLED:
                colorFraction = attrs.getFraction(R.styleable.ThemeGroup_kd_drawable_fraction__disabled, 1, 1, 1.0f);
                break;

            case THEME_BACKGROUND:
                colorFraction = attrs.getFraction(R.styleable.ThemeGroup_kb_background_fraction__normal, 1, 1, 1.0f);
                break;
            case THEME_BACKGROUND | THEME_STATE_PRESSED:
                colorFraction = attrs.getFraction(R.styleable.ThemeGroup_kb_background_fraction__pressed, 1, 1, 1.0f);
                break;
            case THEME_BACKGROUND | THEME_STATE_CHECKED:
                colorFraction = attrs.getFraction(R.styleable.ThemeGroup_kb_background_fraction__checked, 1, 1, 1.0f);
                break;
            case THEME_BACKGROUND | THEME_STATE_DISABLED:
                colorFraction = attrs.getFraction(R.styleable.ThemeGroup_kb_background_fraction__disabled, 1, 1, 1.0f);
                break;
            default:
                colorFraction = 1.0f;

        }
        return colorFraction;
    }

    private static boolean isThemeEnabled(@NonNull TypedArray a) {
        return a.getBoolean(R.styleable.ThemeGroup_enable_theme, false);
    }

    /**
     * Turns the attribute's enum int into a theme color name. The unset value -1, and any value
     * other than 0 to 3, give null, which makes fromAttributes skip that state.
     */
    private static String colorNameFor(int value) {
        String themeColorName;
        switch (value) {
            case 0:
                themeColorName = "THEME_COLOR_PRIMARY";
                break;
            case 1:
                themeColorName = "THEME_COLOR_SECONDARY";
                break;
            case 2:
                themeColorName = "THEME_COLOR_LAYER_BG";
                break;
            case 3:
                themeColorName = "THEME_COLOR_HIGHLIGHT";
                break;
            default:
                themeColorName = null;
        }
        return themeColorName;
    }

    /**
     * Theme for one view: whether the theme background is applied, plus up to three ThemeAttrSets
     * keyed by region constant.
     */
    public static final class ThemeAttr {
        public final boolean applyBackground;
        private final SparseArray<ThemeAttrSet> sets = new SparseArray<>(3);

        private ThemeAttr(boolean applyBackground) {
            this.applyBackground = applyBackground;
        }

        /**
         * Returns null when the region has no set.
         */
        public ThemeAttrSet getSet(int index) {
            return sets.get(index, null);
        }

        public void removeSet(int index) {
            sets.remove(index);
        }

        /**
         * Creates the region's set on demand, and a null pair with no set is a no-op. Removing a
         * pair never drops the set, so a region can stay stored while empty; ThemeHelper treats an
         * empty set like a missing one.
         */
        public void setPair(int where, int state, @Nullable ThemeAttrPair pair) {
            ThemeAttrSet set = sets.get(where);
            if (set == null && pair == null) {
                return;
            }
            if (set == null) {
                set = new ThemeAttrSet();
            }
            set.setPair(state, pair);
            setSet(where, set);
        }

        /**
         * A null set removes the region.
         */
        public void setSet(int index, @Nullable ThemeAttrSet set) {
            if (set == null) {
                removeSet(index);
            } else {
                sets.put(index, set);
            }
        }
    }

    /**
     * Pairs for one region, keyed by state constant (0, 4, 8 or 12). pairs is public and can also
     * be changed directly.
     */
    public static final class ThemeAttrSet {
        public final SparseArray<ThemeAttrPair> pairs = new SparseArray<>(4);

        private void removePair(int index) {
            pairs.remove(index);
        }

        public ThemeAttrPair getPair(int index) {
            return pairs.get(index, null);
        }

        public void setPair(int index, @Nullable ThemeAttrPair pair) {
            if (pair == null) {
                removePair(index);
            } else {
                pairs.put(index, pair);
            }
        }

        /**
         * ThemeHelper uses a count of 1 together with a normal pair to skip building a state list.
         */
        public int getPairCount() {
            return pairs.size();
        }

        public boolean isEmpty() {
            return pairs.size() == 0;
        }
    }

    /**
     * Theme color name and fraction for one region and state; ThemeHelper passes the whole pair to
     * ThemeManager.getThemeColorForPair to get the actual color.
     */
    public static class ThemeAttrPair {
        public final String colorName;
        public final float fraction;

        public ThemeAttrPair(String colorName, float fraction) {
            this.colorName = colorName;
            this.fraction = fraction;
        }
    }
}
