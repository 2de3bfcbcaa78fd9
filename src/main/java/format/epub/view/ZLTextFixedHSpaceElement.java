/*
 * Hands out fixed-space elements through get, reusing one instance per length for lengths 0 to 19.
 */
package format.epub.view;

/** A run of fixed (unbreakable) spaces of the given length; one shared instance per length. */
public final class ZLTextFixedHSpaceElement extends ZLTextElement {
    private static final ZLTextFixedHSpaceElement[] CACHE = new ZLTextFixedHSpaceElement[20];

    public final short length;

    private ZLTextFixedHSpaceElement(short length) {
        super("FixedHSpace", length);
        this.length = length;
    }

    public static ZLTextFixedHSpaceElement get(short length) {
        // For example, get(5) returns the same object on every call, but get(25) or a negative
        // length builds a new one each time, so identity only holds within the cache.
        if (length < 0 || length >= CACHE.length) {
            return new ZLTextFixedHSpaceElement(length);
        }
        // Locking on the array makes concurrent first calls for one length end up with a single
        // shared instance.
        synchronized (CACHE) {
            ZLTextFixedHSpaceElement element = CACHE[length];
            if (element == null) {
                element = new ZLTextFixedHSpaceElement(length);
                CACHE[length] = element;
            }
            return element;
        }
    }
}
