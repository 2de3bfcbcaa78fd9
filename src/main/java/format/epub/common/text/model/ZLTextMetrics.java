package format.epub.common.text.model;

/**
 * The measures that CSS lengths of an epub page are resolved against: screen dpi, the text area's
 * width and height (px) and the base font size (px). Styles recompute their cached values when these
 * change, so equality compares every field.
 */
public final class ZLTextMetrics {
    public final int dpi;
    public int fullWidth;
    public final int fullHeight;
    public final int fontSize;

    public ZLTextMetrics(int dpi, int fullWidth, int fullHeight, int fontSize) {
        this.dpi = dpi;
        this.fullWidth = fullWidth;
        this.fullHeight = fullHeight;
        this.fontSize = fontSize;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ZLTextMetrics)) {
            return false;
        }
        ZLTextMetrics m = (ZLTextMetrics) o;
        return dpi == m.dpi && fullWidth == m.fullWidth && fullHeight == m.fullHeight && fontSize == m.fontSize;
    }

    @Override
    public int hashCode() {
        return dpi + 13 * (fullWidth + 13 * (fullHeight + 13 * fontSize));
    }
}
