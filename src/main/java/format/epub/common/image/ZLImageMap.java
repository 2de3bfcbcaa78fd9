package format.epub.common.image;

import java.util.HashMap;

/** The images of a book by their id. */
public final class ZLImageMap extends HashMap<String, ZLImage> {

    public ZLImage getImage(String id) {
        return get(id);
    }
}
