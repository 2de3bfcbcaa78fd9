package format.epub.common.formats.css;

/**
 * Value holders of the epub CSS that a style entry carries: a box side's border and a text shadow.
 * Sizes are kept as written (size and unit, see ZLTextStyleEntry's size units) until a style resolves
 * them to pixels for the current metrics.
 */
public class StyleSheetTable {

    /** One side of a box border. */
    public static class Border {
        public short width;
        public byte widthUnit;
        /** One of ZLBorderStyleType's values. */
        public byte style;
        /** CSS colour as written, e.g. "#ff0000" or "red". */
        public String color = "";
        public short radius;
        public byte radiusUnit;
    }

    /** A CSS text-shadow: offsets and blur as written, and their pixel values once resolved. */
    public static class TextShadow {
        public short offsetXSize;
        public byte offsetXUnit;
        public short offsetYSize;
        public byte offsetYUnit;
        public short blurSize;
        public byte blurUnit;
        /** CSS colour as written. */
        public String colorValue = "";

        /** Resolved horizontal offset (px). */
        public int offsetX;
        /** Resolved vertical offset (px). */
        public int offsetY;
        /** Resolved blur radius (px). */
        public int blurRadius;
        /** Resolved colour (ARGB). */
        public int color;
    }
}
