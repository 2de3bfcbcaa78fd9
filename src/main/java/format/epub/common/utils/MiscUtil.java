package format.epub.common.utils;

/** Small helpers of the epub engine. */
public final class MiscUtil {
    private MiscUtil() {
    }

    /** Equal, where two nulls are equal. */
    public static <T> boolean isEqual(T a, T b) {
        return a == null ? b == null : a.equals(b);
    }
}
