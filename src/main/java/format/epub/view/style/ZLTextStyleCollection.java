package format.epub.view.style;

import android.content.Context;

/**
 * The styles of one renderer; the base style carries the reader's font settings.
 */
public class ZLTextStyleCollection {
    public final String screen;
    private final ZLTextBaseStyle baseStyle;
    private final java.util.Map<Byte, ZLTextNGStyleDescription> descriptions = new java.util.HashMap<>();

    public ZLTextStyleCollection(Context context, String screen) {
        this.screen = screen;
        baseStyle = new ZLTextBaseStyle(context, "sans-serif");
    }

    /** The style of a text kind (header, emphasis, link, ...), made once per kind. */
    public synchronized ZLTextNGStyleDescription getDescription(byte kind) {
        ZLTextNGStyleDescription description = descriptions.get(kind);
        if (description == null) {
            description = new ZLTextNGStyleDescription(kind);
            descriptions.put(kind, description);
        }
        return description;
    }

    public ZLTextBaseStyle getBaseStyle() {
        return baseStyle;
    }
}
