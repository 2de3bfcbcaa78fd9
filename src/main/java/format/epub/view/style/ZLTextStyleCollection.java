package format.epub.view.style;

import android.content.Context;

/**
 * The styles of one renderer; the base style carries the reader's font settings.
 */
public class ZLTextStyleCollection {
    public final String screen;
    private final ZLTextBaseStyle baseStyle;

    public ZLTextStyleCollection(Context context, String screen) {
        this.screen = screen;
        baseStyle = new ZLTextBaseStyle(context, "sans-serif");
    }

    public ZLTextBaseStyle getBaseStyle() {
        return baseStyle;
    }
}
