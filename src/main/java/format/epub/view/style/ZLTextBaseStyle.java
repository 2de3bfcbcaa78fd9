package format.epub.view.style;

import android.content.Context;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.options.ZLBooleanOption;
import format.epub.options.ZLStringOption;
import format.epub.options.ZLIntegerRangeOption;
import format.epub.view.ZLTextStyle;

/**
 * The root of the style tree: the reader's font, its size and line spacing. Decorated styles of
 * the book's CSS stand on it; margins and widths here are those of the plain text area.
 */
public class ZLTextBaseStyle extends ZLTextStyle {
    private static final int DEFAULT_FONT_SIZE = 18;

    public final ZLIntegerRangeOption fontSizeOption = new ZLIntegerRangeOption(5, 144, DEFAULT_FONT_SIZE);
    public final ZLIntegerRangeOption lineSpaceOption = new ZLIntegerRangeOption(50, 300, 120);
    /** The style value (font family) text of the book's own style uses; empty for the base font. */
    public final ZLStringOption defaultOption = new ZLStringOption("");
    public final ZLBooleanOption useCssMarginsOption = new ZLBooleanOption(true);
    public final ZLBooleanOption useCssFontSizeOption = new ZLBooleanOption(true);
    public final ZLBooleanOption useCssAlignmentOption = new ZLBooleanOption(true);
    private final String fontFamily;

    public ZLTextBaseStyle(Context context, String fontFamily) {
        super(context, null, null);
        this.fontFamily = fontFamily;
    }

    /** Font size in pixels set by the reader settings. */
    public int getDefaultFontSize() {
        return fontSizeOption.getValue();
    }

    /** Line height as a percentage of the font height. */
    public int getLineSpacePercent() {
        return lineSpaceOption.getValue();
    }

    @Override
    public byte getAlignmentKind() {
        return 4; // justify
    }

    @Override
    public String getFontFamily() {
        return fontFamily;
    }

    @Override
    public int getFontSize(ZLTextMetrics metrics) {
        return getDefaultFontSize();
    }

    @Override
    public int getWidthMode() {
        return 0;
    }

    @Override
    public float getLineHeightFactor() {
        return getLineSpacePercent() / 100.0F;
    }

    @Override
    public int getLineWidth(ZLTextMetrics metrics) {
        return metrics.fullWidth;
    }

    @Override
    public int getFirstLineWidth(ZLTextMetrics metrics) {
        return metrics.fullWidth;
    }

    @Override
    public int getBlockWidth(ZLTextMetrics metrics) {
        return metrics.fullWidth;
    }

    @Override
    public int getBottomMargin(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public int getTopMargin(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public int getBeforeHeight(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public int getAfterHeight(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public int getInnerMargin(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public int getRightMargin(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public int getLeftMarginSize(ZLTextMetrics metrics) {
        return 0;
    }

    @Override
    public boolean isBold() {
        return false;
    }

    @Override
    public boolean isItalic() {
        return false;
    }

    @Override
    public boolean isUnderlined() {
        return false;
    }

    @Override
    public boolean isStrikeThrough() {
        return false;
    }
}
