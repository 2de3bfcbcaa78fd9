package format.epub.common.utils;

/**
 * Packs an epub text position into one long: html file index (10 bits), paragraph index in the
 * file (20 bits), element index in the paragraph (21 bits) and char index in the element (12
 * bits), from high to low. Positions compare in reading order as plain longs.
 */
public final class EPubPosUtil {

    private static final int CHAR_BITS = 12;
    private static final int ELEMENT_BITS = 21;
    private static final int PARAGRAPH_BITS = 20;
    private static final int HTML_BITS = 10;

    private static final int ELEMENT_SHIFT = CHAR_BITS;
    private static final int PARAGRAPH_SHIFT = ELEMENT_SHIFT + ELEMENT_BITS;
    private static final int HTML_SHIFT = PARAGRAPH_SHIFT + PARAGRAPH_BITS;

    private EPubPosUtil() {
    }

    private static long field(long value, int bits) {
        return Math.max(0L, Math.min(value, (1L << bits) - 1));
    }

    /** Values out of range are clamped into their field. */
    public static long makePosition(int htmlIndex, int paragraphIndex, int elementIndex, int charIndex) {
        return (field(htmlIndex, HTML_BITS) << HTML_SHIFT)
                | (field(paragraphIndex, PARAGRAPH_BITS) << PARAGRAPH_SHIFT)
                | (field(elementIndex, ELEMENT_BITS) << ELEMENT_SHIFT)
                | field(charIndex, CHAR_BITS);
    }

    public static int getHtmlIndex(long position) {
        return (int) ((position >>> HTML_SHIFT) & ((1L << HTML_BITS) - 1));
    }

    public static int getParagraphIndex(long position) {
        return (int) ((position >>> PARAGRAPH_SHIFT) & ((1L << PARAGRAPH_BITS) - 1));
    }

    public static int getElementIndex(long position) {
        return (int) ((position >>> ELEMENT_SHIFT) & ((1L << ELEMENT_BITS) - 1));
    }

    public static int getCharIndex(long position) {
        return (int) (position & ((1L << CHAR_BITS) - 1));
    }
}
