package format.epub.common.utils;

/** Growing arrays: a copy of the first `length` items in an array of newLength. */
public final class ZLArrayUtils {
    private ZLArrayUtils() {
    }

    public static byte[] copyBytes(byte[] array, int length, int newLength) {
        byte[] result = new byte[newLength];
        if (length > 0) {
            System.arraycopy(array, 0, result, 0, Math.min(length, newLength));
        }
        return result;
    }

    public static char[] copyChars(char[] array, int length, int newLength) {
        char[] result = new char[newLength];
        if (length > 0) {
            System.arraycopy(array, 0, result, 0, Math.min(length, newLength));
        }
        return result;
    }
}
