/*
 * Wraps a parent style with one explicit style entry and draws the box that entry decorates. Each
 * resolve or is method reads a value from the entry when its feature id is supported, and
 * otherwise takes the inherited value from base. Additive values such as margins add the entry's
 * length to the value of the style found by getBaseStyle. drawDecoration builds a rounded path
 * from boundingBox, fills it with the entry's background colour, draws any background bitmap over
 * it and then strokes each side with its own Paint and Path. These Paint and Path objects are
 * fields that are reset and refilled on every draw, and colours are parsed against the provider's
 * theme index, or 0 without a provider.
 */
package format.epub.view.style;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.ixlefen.reader.engine.common.IReadSettingProvider;

import format.epub.common.formats.css.StyleSheetTable;
import format.epub.common.text.model.ZLBorderStyleType;
import format.epub.common.text.model.ZLTextMetrics;
import format.epub.common.text.model.ZLTextStyleEntry;
import format.epub.common.text.model.entry.ZLTextCSSStyleEntry;
import format.epub.common.utils.ZLAndroidColorUtil;
import format.epub.common.utils.ZLColor;
import format.epub.options.ZLBoolean3;
import format.epub.paint.BitmapScaleHelper;
import format.epub.paint.ZLPaintContext;
import format.epub.view.ZLTextStyle;

/**
 * Represents a style that has an explicit style entry.
 */
public class ZLTextExplicitlyDecoratedStyle extends ZLTextDecoratedStyle implements ZLTextStyleEntry.Feature, ZLTextStyleEntry.FontModifier {

    /**
     * Source of every explicit value; each feature id checked with isFeatureSupported decides
     * between the entry's value and the one inherited from base.
     */
    private final ZLTextStyleEntry entry;

    /**
     * May be null; every use checks it and then parses colours with theme 0.
     */
    private final IReadSettingProvider readSettingProvider;

    // resolved style; don't use this field directly!
    private ZLTextStyle resolvedStyle;

    public ZLTextExplicitlyDecoratedStyle(Context context, ZLTextStyle parent, ZLTextStyleEntry entry, IReadSettingProvider readSettingProvider) {
        super(context, parent, parent.hyperlink);
        this.entry = entry;
        this.readSettingProvider = readSettingProvider;
        // Field initializers have already run here, so the paints exist. Only the stroke style and
        // antialiasing are set once; width, dash effect and colour are set again on each border
        // draw.
        topBorderPaint.setStyle(Paint.Style.STROKE);
        topBorderPaint.setAntiAlias(true);

        rightBorderPaint.setStyle(Paint.Style.STROKE);
        rightBorderPaint.setAntiAlias(true);

        bottomBorderPaint.setStyle(Paint.Style.STROKE);
        bottomBorderPaint.setAntiAlias(true);

        leftBorderPaint.setStyle(Paint.Style.STROKE);
        leftBorderPaint.setAntiAlias(true);

        // Fill style and colour are set in drawDecoration, and only when the background colour
        // string is valid.
        fillPaint.setAntiAlias(true);
    }

    /**
     * Appends to fillPath, which the caller must reset, an outline that runs clockwise from the
     * top edge. It adds a quarter arc at each corner whose radius is above 0. The radius parameter
     * is the top-left corner; the other three radii are read from the entry. Example with box
     * (0,0,100,50) and all radii 10: it moves to (10,0), draws a line to (90,0), then an arc in
     * (80,0,100,20) from 270 degrees that ends at (100,10). The last arc returns to the start
     * point, and filling closes the contour.
     */
    private void makeRoundedPath(float left, float top, float right, float bottom, int radius) {

        fillPath.moveTo(left + radius, top);

        int topRight = entry.getCornerRadius(19, this.metrics, this.fontSize);
        fillPath.lineTo(right - topRight, top);
        if (topRight > 0) {
            RectF r = new RectF(right - topRight * 2, top, right, top + topRight * 2);
            fillPath.arcTo(r, 270, 90);
        }

        int bottomRight = entry.getCornerRadius(20, this.metrics, this.fontSize);
        fillPath.lineTo(right, bottom - bottomRight);
        if (bottomRight > 0) {
            RectF r = new RectF(right - bottomRight * 2, bottom - bottomRight * 2, right, bottom);
            fillPath.arcTo(r, 0, 90);
        }

        int bottomLeft = entry.getCornerRadius(21, this.metrics, this.fontSize);
        fillPath.lineTo(left + bottomLeft, bottom);
        if (bottomLeft > 0) {
            RectF r = new RectF(left, bottom - bottomLeft * 2, left + bottomLeft * 2, bottom);
            fillPath.arcTo(r, 90, 90);
        }

        fillPath.lineTo(left, top + radius);
        if (radius > 0) {
            RectF r = new RectF(left, top, left + radius * 2, top + radius * 2);
            fillPath.arcTo(r, 180, 90);
        }
    }

    /**
     * With background type 0 it skips exactly two levels (base.base). Otherwise it walks up from
     * base until the root, where style equals its own base. It stops at the first explicit style
     * whose background type differs, or at the second non-explicit style it passes. Example: base
     * is plain A, A.base is explicit E with the same type, and E.base is plain B; the count
     * reaches 2 at B, so B is returned.
     */
    private ZLTextStyle findBaseStyle() {
        if (entry.getBackgroundType() == 0) {
            return base.base;
        }
        ZLTextStyle style = base;
        for (int skipCounter = 0; style != style.base; style = style.base) {
            if (style instanceof ZLTextExplicitlyDecoratedStyle) {
                if (((ZLTextExplicitlyDecoratedStyle) style).entry.getBackgroundType() != entry.getBackgroundType()) {
                    break;
                }
            } else {
                if (++skipCounter > 1) {
                    break;
                }
            }
        }

        return style;
    }


    /**
     * Returns without drawing for a null or recycled bitmap. Background type 2 scales the bitmap
     * to the whole scene through BitmapScaleHelper. Any other type stretches the bitmap into
     * boundingBox, which drawDecoration has already shifted and clamped.
     */
    private void drawBackgroundImage(Canvas canvas, int sceneWidth, int sceneHeight, Bitmap bitmap, IReadSettingProvider readSettingProvider) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        if (entry.getBackgroundType() == 2) {
        	Rect rect = BitmapScaleHelper.getScaledRect(bitmap, sceneWidth, sceneHeight, 0,
        			sceneHeight, ZLPaintContext.ScalingType.FILLSCREEN, readSettingProvider);
        	// Position 1 moves the scaled rect up to y 0 and keeps its height. Any other position
        	// centres it vertically and uses rect.bottom as the height; for sceneHeight 800 and
        	// bottom 600 the result is top 100, bottom 700.
        	if(entry.getBackgroundPosition() == 1){
        		// align to the top
        		rect.bottom -= rect.top;
        		rect.top = 0;
        	}else{
        		int height = rect.bottom;
        		rect.top = (sceneHeight - height)/2;
        		rect.bottom = height + (sceneHeight - height)/2;
        	}
        	
        	// A null source rect draws the whole bitmap, scaled into rect.
        	canvas.drawBitmap(bitmap, null,rect, fillPaint);
        } else{
            canvas.drawBitmap(bitmap, null, boundingBox, fillPaint);
        }
    }

    /**
     * Draws top, bottom, left and right in that order. For each side whose style is doubleType, it
     * draws a second stroke inset by the same width value that side uses for its stroke. Example:
     * a top width of 4 gives a second top line at top+4, running from left+4 to right-4.
     */
    private void drawBorders(Canvas canvas, float left, float top, float right, float bottom) {
        drawTopBorder(canvas, left, top, right);
        if (entry.getBorderStyle(18) == ZLBorderStyleType.doubleType) {
            float offset = getPaddingTopValue();
            drawTopBorder(canvas, left + offset, top + offset, right - offset);
        }

        drawBottomBorder(canvas, left, right, bottom);
        if (entry.getBorderStyle(20) == ZLBorderStyleType.doubleType) {
            float offset = getBottomMarginValue();
            drawBottomBorder(canvas, left + offset, right - offset, bottom - offset);
        }

        drawLeftBorder(canvas, left, top, bottom);
        if (entry.getBorderStyle(21) == ZLBorderStyleType.doubleType) {
            float offset = getTopSpacing();
            drawLeftBorder(canvas, left + offset, top + offset, bottom - offset);
        }

        drawRightBorder(canvas, top, right, bottom, readSettingProvider);
        if (entry.getBorderStyle(19) == ZLBorderStyleType.doubleType) {
            float offset = getBottomSpacing();
            drawRightBorder(canvas, top + offset, right - offset, bottom - offset, readSettingProvider);
        }
    }

    /**
     * Builds the bottom edge from right to left. Each end gets a 45-degree arc, half of the
     * corner, so each corner is split between its two sides at the diagonal. addArc starts a new
     * contour rather than joining the line.
     */
    private void drawBottomBorder(Canvas canvas, float left, float right, float bottom) {

        bottomBorderPath.reset();

        final StyleSheetTable.Border bottomBorder = entry.borders[2];
        int bottomRight = entry.getCornerRadius(20, this.metrics, this.fontSize);

        bottomBorderPath.moveTo(right - bottomRight, bottom);
        if (bottomRight > 0) {
            RectF r = new RectF(right - bottomRight * 2, bottom - bottomRight * 2, right, bottom);
            bottomBorderPath.addArc(r, 45, 45);
        }

        int bottomLeft = entry.getCornerRadius(21, this.metrics, this.fontSize);
        bottomBorderPath.lineTo(left + bottomLeft, bottom);
        if (bottomLeft > 0) {
            RectF r = new RectF(left, bottom - bottomLeft * 2, left + bottomLeft * 2, bottom);
            bottomBorderPath.addArc(r, 90, 45);
        }

        // The stroke width comes from getBottomMarginValue. Nothing is drawn when the width is 0
        // or less, or when the style is defaultType.
        int width = getBottomMarginValue();
        if (width > 0) {
            bottomBorderPaint.setStrokeWidth(width);
            byte styleType = entry.getBorderStyle(20);
            if (styleType != ZLBorderStyleType.defaultType) {
                if (styleType == ZLBorderStyleType.doubleType) {
                    // Both lines of a double border are 1-pixel hairlines; drawBorders supplies
                    // the inset line.
                    bottomBorderPaint.setStrokeWidth(1);
                }
                // makeDashEffect returns null for solid and double styles, which clears any dash
                // left on this reused paint by an earlier draw.
                bottomBorderPaint.setPathEffect(makeDashEffect(styleType, width));
                final String colorValue = bottomBorder.color;
                int theme = 0;
                if (readSettingProvider != null) {
                    theme = readSettingProvider.getThemeIndex();
                }
                // The colour string from borders[2] is parsed per theme, then converted to an
                // Android colour int.
                int colorInt = ZLAndroidColorUtil.parseColor(colorValue, theme);
                ZLColor color = new ZLColor(colorInt);
                final int topColor = ZLAndroidColorUtil.toAndroidColor(color);
                bottomBorderPaint.setColor(topColor);
                canvas.drawPath(bottomBorderPath, bottomBorderPaint);
            }
        }
    }

    /**
     * The straight left segment runs between the two corner radii. The half-corner arcs, 180 to
     * 225 at the top and 135 to 180 at the bottom, are added as separate contours.
     */
    private void drawLeftBorder(Canvas canvas, float left, float top, float bottom) {
        leftBorderPath.reset();

        final StyleSheetTable.Border leftBorder = entry.borders[3];
        int topLeft = entry.getCornerRadius(18, this.metrics, this.fontSize);
        leftBorderPath.moveTo(left, top + topLeft);
        int bottomLeft = entry.getCornerRadius(21, this.metrics, this.fontSize);
        leftBorderPath.lineTo(left, bottom - bottomLeft);
        if (topLeft > 0) {
            RectF r = new RectF(left, top, left + topLeft * 2, top + topLeft * 2);
            leftBorderPath.addArc(r, 180, 45);
        }

        if (bottomLeft > 0) {
            RectF r = new RectF(left, bottom - bottomLeft * 2, left + bottomLeft * 2, bottom);
            leftBorderPath.addArc(r, 135, 45);
        }

        // The width comes from getTopSpacing, which drawBorders also uses as the inset for a
        // double left border.
        int width = getTopSpacing();
        if (width > 0) {
            leftBorderPaint.setStrokeWidth(width);
            byte styleType = entry.getBorderStyle(21);
            if (styleType != ZLBorderStyleType.defaultType) {
                if (styleType == ZLBorderStyleType.doubleType) {
                    leftBorderPaint.setStrokeWidth(1);
                }
                leftBorderPaint.setPathEffect(makeDashEffect(styleType, width));
                final String colorValue = leftBorder.color;
                int theme = 0;
                if (readSettingProvider != null) {
                    theme = readSettingProvider.getThemeIndex();
                }
                int colorInt = ZLAndroidColorUtil.parseColor(colorValue, theme);
                ZLColor color = new ZLColor(colorInt);
                final int topColor = ZLAndroidColorUtil.toAndroidColor(color);
                leftBorderPaint.setColor(topColor);
                canvas.drawPath(leftBorderPath, leftBorderPaint);
            }
        }
    }

    /**
     * Draws the right edge from top to bottom. The half-corner arcs run 315 to 360 and 0 to 45
     * degrees. The provider parameter shadows the field but is the same object passed in by
     * drawBorders.
     */
    private void drawRightBorder(Canvas canvas, float top, float right, float bottom, IReadSettingProvider readSettingProvider) {

        rightBorderPath.reset();

        final StyleSheetTable.Border rightBorder = entry.borders[1];
        int topRight = entry.getCornerRadius(19, this.metrics, this.fontSize);
        rightBorderPath.moveTo(right, top + topRight);
        if (topRight > 0) {
            RectF r = new RectF(right - topRight * 2, top, right, top + topRight * 2);
            rightBorderPath.addArc(r, 315, 45);
        }

        int bottomRight = entry.getCornerRadius(20, this.metrics, this.fontSize);
        rightBorderPath.lineTo(right, bottom - bottomRight);
        if (bottomRight > 0) {
            RectF r = new RectF(right - bottomRight * 2, bottom - bottomRight * 2, right, bottom);
            rightBorderPath.addArc(r, 0, 45);
        }

        // The width comes from getBottomSpacing; 0 or less skips the side, as on the other three
        // sides.
        int width = getBottomSpacing();
        if (width > 0) {
            rightBorderPaint.setStrokeWidth(width);
            byte styleType = entry.getBorderStyle(19);
            if (styleType != ZLBorderStyleType.defaultType) {
                if (styleType == ZLBorderStyleType.doubleType) {
                    rightBorderPaint.setStrokeWidth(1);
                }
                rightBorderPaint.setPathEffect(makeDashEffect(styleType, width));
                final String colorValue = rightBorder.color;
                int theme = 0;
                if (readSettingProvider != null) {
                    theme = readSettingProvider.getThemeIndex();
                }
                int colorInt = ZLAndroidColorUtil.parseColor(colorValue, theme);
                ZLColor color = new ZLColor(colorInt);
                final int topColor = ZLAndroidColorUtil.toAndroidColor(color);
                rightBorderPaint.setColor(topColor);
                canvas.drawPath(rightBorderPath, rightBorderPaint);
            }
        }
    }

    /**
     * The top edge starts after the top-left radius. The arcs 225 to 270 and 270 to 315 cover the
     * top halves of the two upper corners.
     */
    private void drawTopBorder(Canvas canvas, float left, float top, float right) {
        topBorderPath.reset();

        final StyleSheetTable.Border topBorder = entry.borders[0];
        int topLeft = entry.getCornerRadius(18, this.metrics, this.fontSize);
        topBorderPath.moveTo(left + topLeft, top);
        if (topLeft > 0) {
            RectF r = new RectF(left, top, left + topLeft * 2, top + topLeft * 2);
            topBorderPath.addArc(r, 225, 45);
        }

        int topRight = entry.getCornerRadius(19, this.metrics, this.fontSize);
        topBorderPath.lineTo(right - topRight, top);
        if (topRight > 0) {
            RectF r = new RectF(right - topRight * 2, top, right, top + topRight * 2);
            topBorderPath.addArc(r, 270, 45);
        }

        // The width comes from getPaddingTopValue, the same value drawBorders uses as the inset
        // for a double top border.
        int width = getPaddingTopValue();
        if (width > 0) {
            topBorderPaint.setStrokeWidth(width);
            byte styleType = entry.getBorderStyle(18);
            if (styleType != ZLBorderStyleType.defaultType) {
                if (styleType == ZLBorderStyleType.doubleType) {
                    topBorderPaint.setStrokeWidth(1);
                }
                topBorderPaint.setPathEffect(makeDashEffect(styleType, width));
                final String colorValue = topBorder.color;
                int theme = 0;
                if (readSettingProvider != null) {
                    theme = readSettingProvider.getThemeIndex();
                }
                int colorInt = ZLAndroidColorUtil.parseColor(colorValue, theme);
                ZLColor color = new ZLColor(colorInt);
                final int topColor = ZLAndroidColorUtil.toAndroidColor(color);
                topBorderPaint.setColor(topColor);
                canvas.drawPath(topBorderPath, topBorderPaint);
            }
        }
    }

    /**
     * All Paint and Path objects are shared by every call on this instance and are reset or
     * reconfigured at the start of each draw.
     */
    private final Paint fillPaint = new Paint();
    private final Path fillPath = new Path();

    private final Paint topBorderPaint = new Paint();
    private final Paint rightBorderPaint = new Paint();
    private final Paint bottomBorderPaint = new Paint();
    private final Paint leftBorderPaint = new Paint();

    private final Path topBorderPath = new Path();
    private final Path rightBorderPath = new Path();
    private final Path bottomBorderPath = new Path();
    private final Path leftBorderPath = new Path();

    /**
     * Fixed pattern of 10 on and 10 off, used for the dotted style whatever the border width.
     */
    private final DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 0);

    /**
     * The dashed style gets segments as long as the width, so width 3 gives 3 on and 3 off. Any
     * other style returns null, which removes the path effect.
     */
    private DashPathEffect makeDashEffect(int styleType, int width) {

        if (styleType == ZLBorderStyleType.dottedType) {
            return dashEffect;
        } else if (styleType == ZLBorderStyleType.dashedType) {
            return new DashPathEffect(new float[]{width, width}, 0);
        }
        return null;
    }

    /**
     * The entry holds three states: an explicit true or false wins, and any other value inherits
     * from base. The same pattern is used for italic (mask 2), strike-through (mask 8) and
     * underline (mask 4).
     */
    @Override
    protected boolean isBoldValue() {
        switch (entry.getFontModifier((byte) 1)) {
            case B3_TRUE:
                return true;
            case B3_FALSE:
                return false;
            default:
                return base.isBold();
        }
    }

    @Override
    protected boolean isItalicValue() {
        // Mask 2 is the entry's italic modifier; an unset value inherits base.isItalic().
        switch (entry.getFontModifier((byte) 2)) {
            case B3_TRUE:
                return true;
            case B3_FALSE:
                return false;
            default:
                return base.isItalic();
        }
    }

    @Override
    protected boolean isStrikeThroughValue() {
        // Mask 8 is read for strike-through; anything but an explicit value defers to base.
        switch (entry.getFontModifier((byte) 8)) {
            case B3_TRUE:
                return true;
            case B3_FALSE:
                return false;
            default:
                return base.isStrikeThrough();
        }
    }

    @Override
    protected boolean isUnderlinedValue() {
        // Mask 4 is read for underline; anything but an explicit value defers to base.
        switch (entry.getFontModifier((byte) 4)) {
            case B3_TRUE:
                return true;
            case B3_FALSE:
                return false;
            default:
                return base.isUnderlined();
        }
    }

    @Override
    public void drawDecoration(Canvas canvas, int sceneWidth, int sceneHeight, int topLimit, int leftOffset, int bottomMargin, int totalSpacingValue, float verticalOffset) {
        // Nothing is drawn until layout has set boundingBox.
        if (boundingBox != null) {

            // makeRoundedPath only appends, so the path from the previous draw must be cleared.
            fillPath.reset();
            boolean needFill = false;
            if (entry.isFeatureSupported(22)) {
                String ss = entry.getBackgroundColorValue();
                // An invalid colour string leaves needFill false, so the box gets no fill.
                if (ZLAndroidColorUtil.isValidColor(ss)) {
                    int theme = 0;
                    if (readSettingProvider != null) {
                        theme = readSettingProvider.getThemeIndex();
                    }
                    int bgColor = ZLAndroidColorUtil.toAndroidColor(new ZLColor(ZLAndroidColorUtil.parseColor(ss, theme)));

                    fillPaint.setColor(bgColor);
                    fillPaint.setStyle(Paint.Style.FILL);
                    needFill = true;
                }
            }

            boolean background = false;
            Bitmap bitmap = null;
            if (entry.isFeatureSupported(24) && entry.getBackgroundImage() != null) {
                background = true;
                // Background type 2 loads the bitmap at full scene size. Other types first grow
                // the box to scaledBitmapHeight when that is taller. This growth stays in
                // boundingBox after the call, because bottom is saved only afterwards.
                if (entry.getBackgroundType() == 2) {
                    bitmap = entry.getBackgroundImage().getBitmap(sceneWidth, sceneHeight, ZLPaintContext.ScalingType.FILLSCREEN);
                } else {
                    if (scaledBitmapHeight > (boundingBox.bottom - boundingBox.top)) {
                        boundingBox.bottom = boundingBox.top + scaledBitmapHeight;
                    }

                    bitmap = entry.getBackgroundImage().getBitmap((int) (boundingBox.right - boundingBox.left), (int) (boundingBox.bottom - boundingBox.top),
                            ZLPaintContext.ScalingType.FILLSCREEN);
                }
            }

            // Saves the layout top and bottom, then shifts the box by verticalOffset for drawing.
            // Only top and bottom are put back at the end; the left and right set by mode 2
            // remain.
            float top = boundingBox.top;
            float bottom = boundingBox.bottom;
            boundingBox.top = top + verticalOffset;
            boundingBox.bottom = bottom + verticalOffset;


            // Background mode 2 covers the whole scene. Otherwise the box is clamped to the page
            // area; with sceneHeight 1000 and bottomMargin 40, a bottom of 1020 becomes 960, and a
            // top above topLimit becomes topLimit.
            if (getBackgroundMode() == 2) {
                boundingBox.left = 0;
                boundingBox.top = 0;
                boundingBox.bottom = sceneHeight;
                boundingBox.right = sceneWidth;
            } else {
                float tempHeight = boundingBox.bottom;
                float maxHeight = sceneHeight - bottomMargin;
                if (tempHeight > maxHeight) {
                    boundingBox.bottom = maxHeight;
                }

                float tempTop = boundingBox.top;
                if (tempTop < topLimit) {
                    boundingBox.top = topLimit;

                }

            }

            // The fill path uses the clamped box. Its top-left radius comes from id 18, the same
            // id the border draw methods use for that corner.
            makeRoundedPath(boundingBox.left, boundingBox.top, boundingBox.right, boundingBox.bottom, entry.getCornerRadius(18, this.metrics, this.fontSize));
            if (needFill) {

                canvas.drawPath(fillPath, fillPaint);
            }


            // Order matters: the fill is drawn first, the image covers it, and the borders are
            // drawn last so they sit on top of both.
            if (background) {
                drawBackgroundImage(canvas, sceneWidth, sceneHeight, bitmap, readSettingProvider);
            }


            drawBorders(canvas, boundingBox.left, boundingBox.top, boundingBox.right, boundingBox.bottom);

            // 重新恢复之前的坐标
            boundingBox.top = top;
            boundingBox.bottom = bottom;

        }
    }

    @Override
    public int getFirstLineIndent(ZLTextMetrics metrics) {
        ZLTextStyleEntry.Length indent = entry.getFirstLineIndent();
        if (indent == null) {
            return base.getFirstLineIndent(metrics);
        }
        return ZLTextStyleEntry.compute(context, indent, metrics, getFontSize(metrics), 4);
    }

    public boolean hasFeature(int feature) {
        return entry.isFeatureSupported(feature);
    }

    public int getBackgroundMode() {
        return entry.backgroundMode;
    }

    /**
     * Stays -1 until scaleBitmapHeight succeeds; drawDecoration grows the box only when this value
     * exceeds the box height.
     */
    private float scaledBitmapHeight = -1;

    /**
     * Returns the height that keeps the original bitmap's aspect ratio at the given width; for
     * example, a 200x100 bitmap at width 600 gives 300. It also stores the result for
     * drawDecoration. With no image feature or no original bitmap it returns -1 and leaves the
     * stored value unchanged.
     */
    public float scaleBitmapHeight(float sceneWidth) {
        if (entry.isFeatureSupported(24) && entry.getBackgroundImage() != null) {
            Bitmap bitmap = entry.getBackgroundImage().getOriginalBitmap();
            if (bitmap == null) {
                return -1;
            }
            float width = sceneWidth;
            scaledBitmapHeight = width * bitmap.getHeight() / bitmap.getWidth();
            return scaledBitmapHeight;
        }
        return -1;
    }

    public ZLTextStyleEntry getEntry() {
        return entry;
    }

    /**
     * Computed once and cached, so later changes to the base chain do not affect the result.
     */
    public ZLTextStyle getBaseStyle() {
        if (this.resolvedStyle == null) {
            this.resolvedStyle = findBaseStyle();
        }
        return this.resolvedStyle;
    }

    @Override
    public float getLeftEdge() {
        // Element kind 53 takes no left edge at all, and no inherited edge either.
        if (entry.getElementKind() == 53) {
            return 0;
        }
        return super.getLeftEdge();
    }

    public boolean isVisible() {
        // Only visibility value 1 counts as visible; every other value hides the element.
        return entry.getVisibility() == 1;
    }

    @Override
    public float getRightEdge() {
        if (entry.getElementKind() == 53) {
            return 0;
        }
        return super.getRightEdge();
    }

    // features of the explicitly decorated style

    @Override
    protected int resolveTopMargin(ZLTextMetrics metrics, int fontSize) {
        // For CSS entries, the CSS margins option gates this value. When the option is off or the
        // feature is absent, the result falls back to base's font-size value.
        if ((entry instanceof ZLTextCSSStyleEntry) && !styleOptions.useCssMarginsOption.getValue()) {
            return base.getFontSize(metrics);
        }
        if (!entry.isFeatureSupported(4)) {
            return base.getFontSize(metrics);
        }
        return entry.getLength(4, metrics, fontSize);
    }

    @Override
    public String resolveFontFamily() {
        // Feature 13 replaces the family outright; no part of the family is merged with base.
        if (entry.isFeatureSupported(13)) {
            return entry.getFontFamily();
        }
        return base.getFontFamily();
    }

    @Override
    protected int resolveFontSize(ZLTextMetrics metrics) {
        // When the CSS font-size option is off, CSS entries keep base's size.
        if ((entry instanceof ZLTextCSSStyleEntry) && !styleOptions.useCssFontSizeOption.getValue()) {
            return base.getFontSize(metrics);
        }

        // Sizes start from getBaseStyle rather than base. Modifier 0x20 keeps the size, 0x80
        // scales it by 120/100 and 0x40 by 100/120, all in integer division; 20 becomes 24 or 16.
        // Otherwise length 9 is resolved against this starting size.
        int tempFontSize = getBaseStyle().getFontSize(metrics);
        if (entry.isFeatureSupported(14)) {
            if (entry.getFontModifier((byte) 0x20) == ZLBoolean3.B3_TRUE) {
                return tempFontSize;
            } else if (entry.getFontModifier((byte) 0x80) == ZLBoolean3.B3_TRUE) {
                return tempFontSize * 120 / 100;
            } else if (entry.getFontModifier((byte) 0x40) == ZLBoolean3.B3_TRUE) {
                return tempFontSize * 100 / 120;
            }
        }
        if (entry.isFeatureSupported(9)) {
            return entry.getLength(9, metrics, tempFontSize);
        }
        return base.getFontSize(metrics);
    }

    @Override
    protected int resolveVerticalAlignment(ZLTextMetrics metrics, int fontSize) {
        // When feature 21 is present, its border width is added to the base style's bottom margin;
        // otherwise base's value is used unchanged.
        if (!entry.isFeatureSupported(21)) {
            return base.getBottomMargin(metrics);
        }

        return getBaseStyle().getBottomMargin(metrics) + entry.getBorderWidth(21, metrics, fontSize);
    }

    @Override
    public int resolveSpaceBefore(ZLTextMetrics metrics, int fontSize) {
        // The CSS margins option and the feature both gate this value. When the entry applies, its
        // length is added to the getBaseStyle value, so nested explicit styles accumulate. The
        // fallback uses base, which can differ from getBaseStyle.
        if ((entry instanceof ZLTextCSSStyleEntry) && !styleOptions.useCssMarginsOption.getValue()) {
            return base.getBeforeHeight(metrics);
        }
        if (!entry.isFeatureSupported(2)) {
            return base.getBeforeHeight(metrics);
        }

        return getBaseStyle().getBeforeHeight(metrics) + entry.getLength(2, metrics, fontSize);
    }

    @Override
    public int resolveWordSpacing(ZLTextMetrics metrics, int fontSize) {
        // Same gating as resolveSpaceBefore, here with feature 0 added to the base style's
        // after-height.
        if ((entry instanceof ZLTextCSSStyleEntry) && !styleOptions.useCssMarginsOption.getValue()) {
            return base.getAfterHeight(metrics);
        }
        if (!entry.isFeatureSupported(0)) {
            return base.getAfterHeight(metrics);
        }
        return getBaseStyle().getAfterHeight(metrics) + entry.getLength(0, metrics, fontSize);
    }

    @Override
    public byte getAlignmentKind() {
        // With CSS alignment disabled, or feature 12 absent, the alignment comes from base.
        if ((entry instanceof ZLTextCSSStyleEntry) && !styleOptions.useCssAlignmentOption.getValue()) {
            return base.getAlignmentKind();
        }
        return entry.isFeatureSupported(12) ? entry.getAlignmentType() : base.getAlignmentKind();
    }

    @Override
    protected float resolveLineSpacing() {
        // Line spacing is never taken from the entry; it always follows base.
        return base.getLineHeightFactor();
    }

    @Override
    public final int getLeftPadding() {
        if (entry.getPositionMode() != 0) {
            return getExtraTop() + getTopSpacing() + getExtraWidth();
        }

        int padding = getExtraTop() + getTopSpacing() + getExtraWidth();
        ZLTextStyle style = getBaseStyle();
        // The root is added once; it is detected by style equal to its own base.
        while (style != null) {
            padding += (style.getExtraTop() + style.getTopSpacing() + style.getExtraWidth());
            if (style instanceof ZLTextExplicitlyDecoratedStyle) {
                if (((ZLTextExplicitlyDecoratedStyle) style).getEntry().getPositionMode() == 0) {
                    style = ((ZLTextExplicitlyDecoratedStyle) style).getBaseStyle();
                    continue;
                }
                break;
            }
            final ZLTextStyle baseStyle = style.base;
            if (style == baseStyle) {
                break;
            }
            style = baseStyle;
        }
        return padding;
    }

    @Override
    public int resolveLeftIndent(ZLTextMetrics metrics, int fontSize) {
        // When feature 19 is present, its border width is added to the base style's right margin.
        if (!entry.isFeatureSupported(19)) {
            return base.getRightMargin(metrics);
        }
        return getBaseStyle().getRightMargin(metrics) + entry.getBorderWidth(19, metrics, fontSize);
    }

    @Override
    public final int getRightPadding() {

        // Mirrors getLeftPadding with the right-side values, and uses the same rules for stopping
        // and continuing.
        if (entry.getPositionMode() != 0) {
            return getExtraRight() + getBottomSpacing() + getTopInset();
        }

        int padding = getExtraRight() + getBottomSpacing() + getTopInset();
        ZLTextStyle style = getBaseStyle();
        while (style != null) {
            padding += (style.getExtraRight() + style.getBottomSpacing() + style.getTopInset());
            if (style instanceof ZLTextExplicitlyDecoratedStyle) {
                if (((ZLTextExplicitlyDecoratedStyle) style).getEntry().getPositionMode() == 0) {
                    style = ((ZLTextExplicitlyDecoratedStyle) style).getBaseStyle();
                    continue;
                }
                break;
            }
            final ZLTextStyle baseStyle = style.base;
            if (style == baseStyle) {
                break;
            }
            style = baseStyle;
        }
        return padding;
    }

    @Override
    public int resolveSpaceAfter(ZLTextMetrics metrics, int fontSize) {
        // Same gating as the other margins: feature 3's length is added to the getBaseStyle left
        // margin.
        if ((entry instanceof ZLTextCSSStyleEntry) && !styleOptions.useCssMarginsOption.getValue()) {
            return base.getLeftMarginSize(metrics);
        }
        if (!entry.isFeatureSupported(3)) {
            return base.getLeftMarginSize(metrics);
        }
        return getBaseStyle().getLeftMarginSize(metrics) + entry.getLength(3, metrics, fontSize);
    }

    @Override
    public ZLColor getBackground() {
        // Feature 15 parses the entry's colour for the current theme. Any exception during parsing
        // is swallowed, and the background is then inherited from base.
        if (entry.isFeatureSupported(15)) {
            int theme = 0;
            try {
                if (readSettingProvider != null) {
                    theme = readSettingProvider.getThemeIndex();
                }
                return new ZLColor(ZLAndroidColorUtil.parseColor(entry.getColorValue(), theme));
            } catch (Exception e) {
            }
        }
        return base.getBackground();
    }

    @Override
    public int resolveLeftMargin(ZLTextMetrics metrics, int fontSize) {
        // Feature 1's length is added to the getBaseStyle inner margin, gated by the CSS margins
        // option like the other margins.
        if ((entry instanceof ZLTextCSSStyleEntry) && !styleOptions.useCssMarginsOption.getValue()) {
            return base.getInnerMargin(metrics);
        }
        if (!entry.isFeatureSupported(1)) {
            return base.getInnerMargin(metrics);
        }

        return getBaseStyle().getInnerMargin(metrics) + entry.getLength(1, metrics, fontSize);
    }

    @Override
    public int resolvePaddingTop(ZLTextMetrics metrics, int fontSize) {
        // Unlike the margins, these per-box values are not inherited: a missing feature yields 0.
        if (entry.isFeatureSupported(20)) {
            return entry.getBorderWidth(20, metrics, fontSize);
        }
        return 0;
    }

    @Override
    public int resolveExtraTop(ZLTextMetrics metrics, int fontSize) {
        // Border width 21 when supported, else 0.
        if (entry.isFeatureSupported(21)) {
            return entry.getBorderWidth(21, metrics, fontSize);
        }
        return 0;
    }

    @Override
    public int resolveExtraRight(ZLTextMetrics metrics, int fontSize) {
        // Border width 19 when supported, else 0.
        if (entry.isFeatureSupported(19)) {
            return entry.getBorderWidth(19, metrics, fontSize);
        }
        return 0;
    }

    @Override
    public int resolveExtraLeft(ZLTextMetrics metrics, int fontSize) {
        // Border width 18 when supported, else 0.
        if (entry.isFeatureSupported(18)) {
            return entry.getBorderWidth(18, metrics, fontSize);
        }
        return 0;
    }

    @Override
    public int resolveTopSpacing(ZLTextMetrics metrics, int fontSize) {
        // Length 6 when supported, else 0, with no fallback to base.
        if (entry.isFeatureSupported(6)) {
            return entry.getLength(6, metrics, fontSize);
        }
        return 0;
    }

    @Override
    public int resolveExtraWidth(ZLTextMetrics metrics, int fontSize) {
        // Reads length 2, the same feature resolveSpaceBefore adds to inherited spacing.
        if (entry.isFeatureSupported(2)) {
            return entry.getLength(2, metrics, fontSize);
        }
        return 0;
    }

    @Override
    public int resolveTopInset(ZLTextMetrics metrics, int fontSize) {
        // Reads length 3, the same feature resolveSpaceAfter adds.
        if (entry.isFeatureSupported(3)) {
            return entry.getLength(3, metrics, fontSize);
        }
        return 0;
    }

    @Override
    public int resolveBorderTop(ZLTextMetrics metrics, int fontSize) {
        // Length 5 when supported, else 0.
        if (entry.isFeatureSupported(5)) {
            return entry.getLength(5, metrics, fontSize);
        }
        return 0;
    }

    @Override
    public int resolveBottomSpacing(ZLTextMetrics metrics, int fontSize) {
        // Length 8 when supported, else 0.
        if (entry.isFeatureSupported(8)) {
            return entry.getLength(8, metrics, fontSize);
        }
        return 0;
    }

    @Override
    public int resolveExtraBottom(ZLTextMetrics metrics, int fontSize) {
        // Length 0 when supported, else 0.
        if (entry.isFeatureSupported(0)) {
            return entry.getLength(0, metrics, fontSize);
        }
        return 0;
    }

    public int resolveRightPaddingValue(ZLTextMetrics metrics, int fontSize) {
        // Length 1 when supported, else 0.
        if (entry.isFeatureSupported(1)) {
            return entry.getLength(1, metrics, fontSize);
        }
        return 0;
    }

    @Override
    public int resolveBottomPadding(ZLTextMetrics metrics, int fontSize) {
        // Length 7 when supported, else 0.
        if (entry.isFeatureSupported(7)) {
            return entry.getLength(7, metrics, fontSize);
        }
        return 0;
    }

    @Override
    public int resolveLineSpacingExtra(ZLTextMetrics metrics, int fontSize) {
        int elementKind = entry.getElementKind();
        // Kind 54 in normal flow (position mode 0) gets 0.
        if (elementKind == 54) {
            if (entry.getPositionMode() == 0) {
                return 0;
            }
        }

        // The paddings are the base style's extra width plus its top inset.
        int paddings = getBaseStyle().getExtraWidth()
                + getBaseStyle().getTopInset();
        // For feature 11, the reference width is the base style's width mode, or metrics.fullWidth
        // when that is 0 or less. metrics.fullWidth is set to the reference width minus the
        // paddings while getLength runs, for example 600 - 40 = 560, and is then restored, because
        // the metrics object is shared.
        if (entry.isFeatureSupported(11)) {
            int base = getBaseStyle().getWidthMode();
            if (base <= 0) {
                base = metrics.fullWidth;
            }
            // temporarily narrow the metrics width by the parent's paddings
            int temp = metrics.fullWidth;
            if (base > 0) {
                metrics.fullWidth = base - paddings;
            }
            int value = entry.getLength(11, metrics, fontSize);
            metrics.fullWidth = temp;
            return value;
        } else if (elementKind == 53) {
            // A positioned kind-53 element without feature 11 logs its kind and gets 0.
            if (entry.getPositionMode() != 0) {
                Log.e("style", "textKind : " + elementKind);
                return 0;
            }
        }
        // Without feature 11, the result is the base style's width minus its paddings.
        return getBaseStyle().getWidthMode() - paddings;
    }

    @Override
    public StyleSheetTable.TextShadow resolveTextShadow(ZLTextMetrics metrics, int fontSize) {
        // Feature 25 turns each size and unit pair of the shadow into pixels with this style's
        // font size. The results are written into the returned shadow object's offsetX, offsetY
        // and blurRadius, with its colour parsed for the current theme. A null shadow is returned
        // as null.
        if (entry.isFeatureSupported(25)) {
            StyleSheetTable.TextShadow shadow = entry.getTextShadow();

            if (shadow != null) {
                ZLTextStyleEntry.Length offsetXValue = new ZLTextStyleEntry.Length(shadow.offsetXSize, shadow.offsetXUnit);
                shadow.offsetX = ZLTextStyleEntry.compute(context, offsetXValue, metrics, fontSize, 9);

                offsetXValue = new ZLTextStyleEntry.Length(shadow.offsetYSize, shadow.offsetYUnit);
                shadow.offsetY = ZLTextStyleEntry.compute(context, offsetXValue, metrics, fontSize, 9);

                offsetXValue = new ZLTextStyleEntry.Length(shadow.blurSize, shadow.blurUnit);
                shadow.blurRadius = ZLTextStyleEntry.compute(context, offsetXValue, metrics, fontSize, 9);

                int theme = 0;
                if (readSettingProvider != null) {
                    theme = readSettingProvider.getThemeIndex();
                }
                shadow.color = ZLAndroidColorUtil.toAndroidColor(new ZLColor(ZLAndroidColorUtil.parseColor(shadow.colorValue, theme)));
            }
            return shadow;
        }

        return null;
    }


    @Override
    protected int resolveBaseFontSize(ZLTextMetrics metrics, int fontSize) {
        // Length 10 wins. Otherwise feature 16 maps change 0 to a length of -50 and change 1 to
        // +50, both in unit 2. Any other change, or no feature, inherits base.getBlockWidth.
        if (entry.isFeatureSupported(10)) {
            return entry.getLength(10, metrics, fontSize);
        }
        if (entry.isFeatureSupported(16)) {
            switch (entry.getFontSizeChange()) {
                case 0:
                    return ZLTextStyleEntry.compute(context, new ZLTextStyleEntry.Length((short) -50, (byte) 2), metrics, fontSize, 10);
                case 1:
                    return ZLTextStyleEntry.compute(context, new ZLTextStyleEntry.Length((short) 50, (byte) 2), metrics, fontSize, 10);
                default:
                    return base.getBlockWidth(metrics);
            }
        }
        return base.getBlockWidth(metrics);
    }

    // The names QEPubFormatter lays floats and boxes out with.
    private byte floatType;
    private int nodeIndex;

    /**
     * The metrics argument is not read; the offset is the summed padding from getLeftPadding.
     */
    public int getLeftBoxOffset(ZLTextMetrics metrics) {
        return getLeftPadding();
    }

    /**
     * Likewise equal to getRightPadding, whatever metrics is passed.
     */
    public int getRightBoxOffset(ZLTextMetrics metrics) {
        return getRightPadding();
    }

    public void setFloatType(byte floatType) {
        this.floatType = floatType;
    }

    /** A positioned box does not take its ancestors' spacing. */
    public boolean isIsolated() {
        // Uses the same non-zero position-mode test that stops the padding sums in getLeftPadding
        // and getRightPadding.
        return entry.getPositionMode() != 0;
    }

    /** Index of this style's box among the page's style nodes; 0 when not set. */
    public int getNodeIndex() {
        return nodeIndex;
    }

    /** The CSS height of the box in pixels, 0 when it has none. */
    public float computeHeight(int fullWidth) {
        // Also returns 0 while metrics is null. Otherwise the height is computed with this style's
        // fontSize.
        if (entry.getHeightValue() == null || metrics == null) {
            return 0;
        }
        return ZLTextStyleEntry.compute(context, entry.getHeightValue(), metrics, fontSize, 0);
    }

    @Override
    public boolean hasFlag(int flag) {
        // A flag is treated as an entry feature id, so this gives the same answer as hasFeature.
        return hasFeature(flag);
    }
}
