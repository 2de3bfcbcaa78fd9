/*
 * Measures text and images for the epub layout on Android. A TextPaint set up by setFont carries
 * the current font for every string measurement. setViewSize stores the text area, the view size
 * and the margins, from which getWidth and getTextWidth are derived. Image sizes start from the
 * decoded image data, are adjusted by the CSS width and height and the scaling type, and are then
 * capped to the text area. Typefaces come from the config's reader settings when it provides them.
 */
package format.epub.paint;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.ixlefen.reader.engine.common.IReadSettingProvider;
import com.ixlefen.reader.engine.config.FormatRenderConfig;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.common.text.model.ZLTextStyleEntry;
import format.epub.image.ZLAndroidImageData;
import format.epub.view.ZLTextImageElement;
import format.epub.view.ZLTextStyle;

/**
 * The paint context of the epub layout on Android: a TextPaint in the current font measures
 * strings; the text area (width x height) sits in a view of viewWidth x viewHeight between the
 * left and right margins.
 */
public class ZLAndroidPaintContext extends ZLPaintContext {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final FormatRenderConfig config;
    private final float density;
    private int width;
    private int height;
    private int scrollbarWidth;
    private int viewWidth;
    private int viewHeight;
    private int marginLeft;
    private int marginRight;

    public ZLAndroidPaintContext(Context context, FormatRenderConfig config) {
        this.config = config;
        // Without a context the density is taken as 2, which OriginalSize images use as their base
        // scale.
        this.density = context != null ? context.getResources().getDisplayMetrics().density : 2f;
        paint.setLinearText(false);
        paint.setSubpixelText(true);
    }

    public ZLAndroidPaintContext(Context context, int width, int height, int scrollbarWidth, int viewWidth, int viewHeight,
                                 int marginLeft, int marginRight, FormatRenderConfig config) {
        this(context, config);
        setViewSize(width, height, scrollbarWidth, viewWidth, viewHeight, marginLeft, marginRight);
    }

    public void setViewSize(int width, int height, int scrollbarWidth, int viewWidth, int viewHeight, int marginLeft, int marginRight) {
        this.width = width;
        this.height = height;
        this.scrollbarWidth = scrollbarWidth;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    public TextPaint getPaint() {
        return paint;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /** The whole width the page draws on: the view's, else the text area's with its margins. */
    @Override
    public int getWidth() {
        // When a view width is set, the scrollbar is taken off it; otherwise the result is the
        // text width plus both margins, for example 600 + 30 + 30 = 660.
        return viewWidth > 0 ? viewWidth - scrollbarWidth : width + marginLeft + marginRight;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getTextWidth() {
        // A non-positive stored width falls back to the page width less both margins.
        return width > 0 ? width : getWidth() - marginLeft - marginRight;
    }

    @Override
    public int getLeftMargin() {
        return marginLeft;
    }

    @Override
    public int getRightMargin() {
        return marginRight;
    }

    @Override
    public int getLeftPadding() {
        return 0;
    }

    @Override
    public int getRightPadding() {
        return 0;
    }

    private IReadSettingProvider settings() {
        return config != null ? config.getReadSettingProvider() : null;
    }

    @Override
    public void setFont(String family, int size, boolean bold, boolean italic, boolean underline,
                        boolean strikeThrough, int fontEffect) {
        IReadSettingProvider settings = settings();
        Typeface typeface = settings != null ? settings.getTypeface(family) : null;
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        // With no typeface from the settings, the family name is resolved by the platform. A
        // typeface from the settings has the bold and italic style applied on top of it.
        if (typeface == null) {
            typeface = Typeface.create(family, style);
        } else if (style != 0) {
            typeface = Typeface.create(typeface, style);
        }
        paint.setTypeface(typeface);
        if (size > 0) {
            paint.setTextSize(size);
        }
        paint.setUnderlineText(underline);
        paint.setStrikeThruText(strikeThrough);
        // Fake bold is used only when bold is asked for and the chosen typeface has no bold style
        // of its own, so bold is not applied twice.
        paint.setFakeBoldText(bold && (typeface.getStyle() & Typeface.BOLD) == 0);
    }

    @Override
    public float getStringWidth(char[] chars, int offset, int length) {
        if (length <= 0) {
            return 0;
        }
        return paint.measureText(chars, offset, length);
    }

    @Override
    public float getStringHeight() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Ascent is negative, so the difference is the full height from the top of the glyphs to
        // the bottom.
        return fm.descent - fm.ascent;
    }

    @Override
    public float getFontLineHeight() {
        // Returns the recommended spacing between lines for the current font, which includes its
        // leading.
        return paint.getFontMetricsInt(null);
    }

    /** The extra space between lines: the reader's text size over the font's own line gap, at least 0. */
    @Override
    public float getExtraLineSpace() {
        IReadSettingProvider settings = settings();
        if (settings == null) {
            return 0;
        }
        // Gives half the reader's text size, so a size of 40 gives 20; without settings it gives
        // 0.
        return Math.max(0, settings.getTextSize() * 0.5f);
    }

    /**
     * Returns -1 when there is no CSS length, which the callers' "> 0" checks treat as unset. A
     * percentage is taken of full with integer division, so 50% of 600 is 300.
     */
    private int fixed(ZLTextStyleEntry.Length length, ZLTextMetrics metrics, int full, int featureId) {
        if (length == null) {
            return -1;
        }
        if (length.unit == ZLTextStyleEntry.SizeUnit.PERCENT) {
            return length.size * full / 100;
        }
        return ZLTextStyleEntry.compute(null, length, metrics, (int) paint.getTextSize(), featureId);
    }

    /** The size an image is drawn at: {width, height}. */
    private int[] imageSize(ZLTextImageElement image, ZLTextMetrics metrics, ScalingType scaling) {
        ZLAndroidImageData data = image.imageData;
        int w = data != null ? data.getWidth() : 0;
        int h = data != null ? data.getHeight() : 0;
        if (w <= 0 || h <= 0) {
            return new int[]{0, 0};
        }
        int maxW = getTextWidth();
        int maxH = getHeight();
        int cssW = fixed(image.cssWidth, metrics, maxW, 11);
        int cssH = fixed(image.cssHeight, metrics, maxH, 11);
        switch (scaling) {
            case OriginalSize:
                // Scales the pixel size by density / 2, so at density 3 a 100-pixel side becomes
                // 150.
                w = Math.round(w * density / 2f);
                h = Math.round(h * density / 2f);
                break;
            case FULLSCREEN:
            case FILLSCREEN: {
                // FILLSCREEN and FULLSCREEN both scale by the smaller ratio here, so the whole
                // image fits inside the text area.
                float ratio = Math.min((float) maxW / w, (float) maxH / h);
                w = Math.round(w * ratio);
                h = Math.round(h * ratio);
                break;
            }
            case SCALEWIDTH:
                if (cssW > 0 && cssH > 0) {
                    w = cssW;
                    h = cssH;
                } else if (cssW > 0) {
                    h = h * cssW / w;
                    w = cssW;
                } else if (cssH > 0) {
                    w = w * cssH / h;
                    h = cssH;
                }
                break;
            case IntegerCoefficient: {
                int coefficient = 1;
                // Uses an integer divisor: 1300x500 in a 600x900 area needs 3, giving 433x166.
                while (w / coefficient > maxW || h / coefficient > maxH) {
                    coefficient++;
                }
                w /= coefficient;
                h /= coefficient;
                break;
            }
            case FitMaximum:
            default:
                break;
        }
        // Anything still larger than the text area is fitted into it keeping the ratio: 1200x800
        // in 600x900 gets ratio 0.5 and becomes 600x400.
        if (w > maxW || h > maxH) {
            float ratio = Math.min((float) maxW / w, (float) maxH / h);
            w = Math.max(1, Math.round(w * ratio));
            h = Math.max(1, Math.round(h * ratio));
        }
        return new int[]{w, h};
    }

    @Override
    public int getImageWidth(ZLTextImageElement image, ZLTextMetrics metrics, ScalingType scaling, ZLTextStyle style) {
        // Each call reads the image data and recomputes the whole size, so asking for width and
        // height costs two computations.
        return imageSize(image, metrics, scaling)[0];
    }

    @Override
    public int getImageHeight(ZLTextImageElement image, ZLTextMetrics metrics, ScalingType scaling) {
        return imageSize(image, metrics, scaling)[1];
    }
}
