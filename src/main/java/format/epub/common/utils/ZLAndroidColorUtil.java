package format.epub.common.utils;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Turns epub CSS colours into Android colours.
 */
public final class ZLAndroidColorUtil {

    private ZLAndroidColorUtil() {
    }

    /** Opaque ARGB of a colour; black for null. */
    public static int toAndroidColor(ZLColor color) {
        if (color == null) {
            return Color.BLACK;
        }
        return Color.rgb(color.Red, color.Green, color.Blue);
    }

    public static int toColorInt(ZLColor color) {
        return toAndroidColor(color);
    }

    /** True when {@link #parseColor} understands the value. */
    public static boolean isValidColor(String value) {
        return parse(value) != null;
    }

    /**
     * A CSS colour ("#rgb", "#rrggbb", "rgb(r, g, b)" or a colour name) as 0xRRGGBB; black when it can't be
     * read. The page theme doesn't change a colour the book sets itself.
     *
     * @param theme index of the reader's theme
     */
    public static int parseColor(String value, int theme) {
        Integer c = parse(value);
        return c == null ? 0 : c & 0xFFFFFF;
    }

    private static Integer parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String v = value.trim().toLowerCase();
        try {
            if (v.startsWith("#") && v.length() == 4) {
                int r = Integer.parseInt(v.substring(1, 2), 16);
                int g = Integer.parseInt(v.substring(2, 3), 16);
                int b = Integer.parseInt(v.substring(3, 4), 16);
                return Color.rgb(r * 17, g * 17, b * 17);
            }
            if (v.startsWith("rgb(") && v.endsWith(")")) {
                String[] parts = v.substring(4, v.length() - 1).split(",");
                if (parts.length != 3) {
                    return null;
                }
                return Color.rgb(channel(parts[0]), channel(parts[1]), channel(parts[2]));
            }
            return Color.parseColor(v);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int channel(String part) {
        String p = part.trim();
        if (p.endsWith("%")) {
            return Math.max(0, Math.min(255, Math.round(Float.parseFloat(p.substring(0, p.length() - 1)) * 255 / 100f)));
        }
        return Math.max(0, Math.min(255, Integer.parseInt(p)));
    }
}
