package format.epub.paint;

/**
 * What the epub layout measures text with: the page size and margins, the current font and the
 * widths and heights of strings in it. The Android implementation draws on a Paint.
 */
public abstract class ZLPaintContext {

    /** How an image is fitted into the text area. */
    public enum ScalingType {
        OriginalSize, IntegerCoefficient, FitMaximum, FULLSCREEN, FILLSCREEN, SCALEWIDTH
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getLeftMargin();

    public abstract int getRightMargin();

    public abstract int getLeftPadding();

    public abstract int getRightPadding();

    /** Width of the area text is laid out in: the width less both margins. */
    public int getTextWidth() {
        return getWidth() - getLeftMargin() - getRightMargin();
    }

    public int getTextHeight() {
        return getHeight();
    }

    public abstract void setFont(String family, int size, boolean bold, boolean italic, boolean underline,
                                 boolean strikeThrough, int fontEffect);

    public abstract float getStringWidth(char[] chars, int offset, int length);

    public float getStringWidth(String text) {
        return getStringWidth(text.toCharArray(), 0, text.length());
    }

    /** Width of one space in the current font. */
    public float getSpaceWidth() {
        return getStringWidth(new char[]{' '}, 0, 1);
    }

    /** Width an image is drawn at in the text area. */
    public abstract int getImageWidth(format.epub.view.ZLTextImageElement image, format.epub.common.text.model.ZLTextMetrics metrics,
                                      ScalingType scaling, format.epub.view.ZLTextStyle style);

    /** Height an image is drawn at in the text area. */
    public abstract int getImageHeight(format.epub.view.ZLTextImageElement image, format.epub.common.text.model.ZLTextMetrics metrics,
                                       ScalingType scaling);

    /** Height of a line of text in the current font (ascent to descent). */
    public abstract float getStringHeight();

    /** Height of a line in the current font including its leading. */
    public abstract float getFontLineHeight();

    /** Extra space the reader settings put between lines. */
    public abstract float getExtraLineSpace();

    /** Height of a line of the base font with the line spacing of the settings. */
    public float getDefaultLineHeight() {
        return getFontLineHeight() + getExtraLineSpace();
    }
}
