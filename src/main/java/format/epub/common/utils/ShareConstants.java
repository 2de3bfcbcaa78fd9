package format.epub.common.utils;

/**
 * Paths the epub engine shares: where it caches what it unpacks from books (set when the engine
 * factory learns its cache dir).
 */
public final class ShareConstants {
    /** Folder of the epub cache, ending with "/"; empty until the engine is given a cache dir. */
    public static volatile String epubCachePath = "";

    private ShareConstants() {
    }
}
