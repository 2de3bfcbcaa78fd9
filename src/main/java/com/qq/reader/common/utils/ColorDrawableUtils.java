/*
 * Tints drawables, scales a colour's alpha, turns drawables into bitmaps and builds
 * GradientDrawable shapes. tintDrawables applies an SRC_IN colour filter and recurses into
 * selector children. drawableToBitmap tries three sources in order: an existing bitmap, then the
 * router's app client, then drawing the drawable itself. ShapeDrawableBuilder stores values from
 * chained setters, and build() turns them into a new GradientDrawable.
 */
package com.qq.reader.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.qq.reader.api.IAppClientApi;
import com.ixlefen.component.router.YWRouter;
import com.ixlefen.skinengine.SkinnableBitmapDrawable;

public class ColorDrawableUtils {
    /**
     * State sets for StateListDrawable entries; an entry matches when every listed state is
     * present on the view.
     */
    public static final int[] STATE_ENABLED = new int[]{android.R.attr.state_enabled};
    public static final int[] STATE_PRESSED_ENABLED = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] STATE_SELECTED_ENABLED = new int[]{android.R.attr.state_selected, android.R.attr.state_enabled};
    /**
     * A negated attribute id matches when that state is absent, so this entry applies to disabled
     * views.
     */
    public static final int[] STATE_DISABLED = new int[]{-android.R.attr.state_enabled};
    /** Any state: the fallback entry of a selector, after the specific ones. */
    public static final int[] STATE_NORMAL = new int[]{};

    /**
     * Null elements are skipped, and the same array is returned, or null if none was given. Each
     * drawable keeps its shape but its opaque pixels take the given colour.
     */
    public static Drawable[] tintDrawables(@ColorInt int color, Drawable... drawables) {
        if (drawables == null) return null;
        for (Drawable drawable : drawables) {
            if (drawable == null) {
                continue;
            }
            // Skinnable wrappers are tinted through their inner drawable, not the wrapper.
            if (drawable instanceof SkinnableBitmapDrawable) {
                //noinspection ConstantConditions
                ((SkinnableBitmapDrawable) drawable).getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else if (drawable instanceof StateListDrawable) {
                StateListDrawable stateListDrawable = (StateListDrawable) drawable;
                for (int i = 0; i < stateListDrawable.getStateCount(); i++) {
                    // Recursion tints every state child, not just the current one, so the tint
                    // survives state changes.
                    tintDrawables(color, stateListDrawable.getStateDrawable(i));
                }
            } else {
                // mutate() gives this drawable its own state, so the filter does not spread to
                // other drawables loaded from the same resource.
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
        return drawables;
    }

    /**
     * Only alpha is scaled, and the cast truncates: alpha 255 with ratio 0.5 gives 127.5, which
     * becomes 127, while RGB stay unchanged.
     */
    public static int applyAlpha(@ColorInt int color, float ratio) {
        return Color.argb((int) (Color.alpha(color) * ratio), Color.red(color), Color.green(color), Color.blue(color));
    }

    // Converts a drawable to a bitmap.
    // For selectors the current state drawable is used; drawables without bounds are
    // drawn at their intrinsic size (at least 2x2).
    @SuppressWarnings("WeakerAccess")
    public static Bitmap drawableToBitmap(@Nullable Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // Only the child shown now is converted, so the result depends on the selector's state at
        // call time.
        if (drawable instanceof StateListDrawable) {
            drawable = drawable.getCurrent();
        }
        if (drawable instanceof BitmapDrawable) {
            // The existing bitmap is handed back directly, without any drawing.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // The router's app client gets the first chance; a missing provider or a null result falls
        // through to local drawing.
        IAppClientApi clientApi = YWRouter.getProvider(IAppClientApi.class);
        if (clientApi != null) {
            Bitmap result = clientApi.drawableToBitmap(drawable);
            if (result != null) {
                return result;
            }
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable is reduced to a 2x2 bitmap filled with its colour.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                bitmap.eraseColor(((ColorDrawable) drawable).getColor());
            } else if (drawable.getBounds().isEmpty()) {
                // Intrinsic size is -1 for drawables without one, so max(...,2) keeps each side at
                // least 2: width -1 becomes 2. setBounds below leaves the drawable sized to this
                // bitmap afterwards.
                bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 2), Math.max(drawable.getIntrinsicHeight(), 2), BITMAP_CONFIG);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getBounds().width(), drawable.getBounds().height(), BITMAP_CONFIG);
                Canvas canvas = new Canvas(bitmap);
                // The translation puts the bounds' top-left corner at the bitmap origin: bounds
                // (10,20,50,60) give a 40x40 bitmap drawn shifted by (-10,-20).
                canvas.translate(-drawable.getBounds().left, -drawable.getBounds().top);
                drawable.draw(canvas);
            }
            return bitmap;
        } catch (Exception e) {
            // Exceptions from creating or drawing the bitmap are printed and turn into a null
            // result.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ARGB_8888 keeps an alpha channel, so transparent areas stay transparent.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Unset fields stay 0 or null, so a bare build() gives a transparent shape with square corners
     * and a zero-width stroke.
     */
    public static class ShapeDrawableBuilder {
        int cornerRadius;
        float[] cornerRadii;
        int solidColor;
        int[] gradientColors;
        GradientDrawable.Orientation orientation;
        int strokeColor;
        int strokeWidth;

        public GradientDrawable build() {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(cornerRadius);
            if (cornerRadii != null) {
                // When per-corner radii are set, they replace the single radius set just above.
                gradientDrawable.setCornerRadii(cornerRadii);
            }
            gradientDrawable.setStroke(strokeWidth, strokeColor);
            // Gradient colours win over the solid colour; if both are set, the solid colour is
            // ignored.
            if (gradientColors != null) {
                gradientDrawable.setColors(gradientColors);
                gradientDrawable.setOrientation(orientation);
            } else {
                gradientDrawable.setColor(solidColor);
            }
            return gradientDrawable;
        }

        public ShapeDrawableBuilder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public ShapeDrawableBuilder setCornerRadius(float cornerRadius) {
            // The float is truncated, so 4.7f becomes radius 4.
            return setCornerRadius((int) cornerRadius);
        }

        public ShapeDrawableBuilder setCornerRadii(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
            // GradientDrawable reads x,y pairs in the order top-left, top-right, bottom-right,
            // bottom-left, so each corner gets the same radius on both axes.
            this.cornerRadii = new float[]{
                    topLeftRadius, topLeftRadius,
                    topRightRadius, topRightRadius,
                    bottomRightRadius, bottomRightRadius,
                    bottomLeftRadius, bottomLeftRadius
            };
            return this;
        }

        public ShapeDrawableBuilder setSolidColor(int solidColor) {
            this.solidColor = solidColor;
            return this;
        }

        public ShapeDrawableBuilder setGradientColors(int[] gradientColors, GradientDrawable.Orientation orientation) {
            this.gradientColors = gradientColors;
            this.orientation = orientation;
            return this;
        }

        public ShapeDrawableBuilder setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public ShapeDrawableBuilder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public ShapeDrawableBuilder setStrokeWidth(float strokeWidth) {
            // Truncated like the radius: 1.9f becomes width 1.
            return setStrokeWidth((int) strokeWidth);
        }
    }
}
