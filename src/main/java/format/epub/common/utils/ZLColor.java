/*
 * Holds an opaque colour as three channels in 0–255, built from separate values or from a packed
 * 0xRRGGBB int. Equality and the hash both follow the packed value.
 */
package format.epub.common.utils;

/**
 * An opaque RGB colour.
 */
public final class ZLColor {
    public final short Red;
    public final short Green;
    public final short Blue;

    public ZLColor(int r, int g, int b) {
        // Only the low byte of each argument is kept, so 300 becomes 44 and -1 becomes 255.
        Red = (short) (r & 0xFF);
        Green = (short) (g & 0xFF);
        Blue = (short) (b & 0xFF);
    }

    /** From 0xRRGGBB (an alpha byte is ignored). */
    public ZLColor(int intValue) {
        Red = (short) ((intValue >> 16) & 0xFF);
        Green = (short) ((intValue >> 8) & 0xFF);
        Blue = (short) (intValue & 0xFF);
    }

    /** As 0xRRGGBB. */
    public int intValue() {
        // Each channel is at most 255, so the sum packs them without overlap; for example 255,
        // 128, 0 gives 0xFF8000.
        return (Red << 16) + (Green << 8) + Blue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ZLColor)) {
            return false;
        }
        ZLColor c = (ZLColor) o;
        return c.Red == Red && c.Green == Green && c.Blue == Blue;
    }

    @Override
    public int hashCode() {
        return intValue();
    }
}
