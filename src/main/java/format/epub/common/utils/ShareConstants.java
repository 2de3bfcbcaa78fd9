package format.epub.common.utils;

/**
 * Paths the epub engine shares: where it caches what it unpacks from books (set when the engine
 * factory learns its cache dir).
 */
public final class ShareConstants {
    /** Folder of the epub cache, ending with "/"; empty until the engine is given a cache dir. */
    public static volatile String epubCachePath = "";
    /** Folder the engine keeps its caches under (no trailing "/"); set with epubCachePath. */
    public static volatile String ROOT_PATH = "";
    /** Prefix of a book's base url, the key its model builders are kept under. */
    public static final String BASE_URL_PREFIX = "epub://";

    private ShareConstants() {
    }
}
