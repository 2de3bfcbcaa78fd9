package format.epub.view;

import format.epub.common.text.model.ZLTextStyleEntry;
import format.epub.image.ZLAndroidImageData;

/**
 * An image in a paragraph. kind says how it sits: 0 in the text, 1 floats left, 2 floats right,
 * 3 spans the whole width (both edges), 4 at the top of the page. fitMode 1 fixes the width,
 * 2 the height, 3 fits the image into the text area.
 */
public class ZLTextImageElement extends ZLTextElement {
    public static final byte KIND_INLINE = 0;
    public static final byte KIND_FLOAT_LEFT = 1;
    public static final byte KIND_FLOAT_RIGHT = 2;
    public static final byte KIND_FULL_WIDTH = 3;
    public static final byte KIND_TOP = 4;

    public final String id;
    public final ZLAndroidImageData imageData;
    /** The image's uri (see ZLFileImage), opened by the image viewer. */
    public final String url;
    public final boolean isFullScreen;
    public final String tag;
    public final boolean overlay;
    public final boolean centered;
    public boolean inline;
    public int align;
    public int fitMode = 3;
    public boolean fitToMaximum = true;
    /** Where a tap leads: the original image and the link the image sits in. */
    public String source;
    public String link;
    public String annotation;
    public ZLTextStyleEntry.Length cssWidth;
    public ZLTextStyleEntry.Length cssHeight;
    private boolean loaded;
    private int lineCount;
    private byte kind;
    private String caption;
    private int verticalAlign;

    public ZLTextImageElement(String id, ZLAndroidImageData imageData, String url, boolean fullScreen,
                              String tag, boolean overlay, boolean centered) {
        super("Image", 1);
        this.id = id;
        this.imageData = imageData;
        this.url = url;
        this.isFullScreen = fullScreen;
        this.tag = tag;
        this.overlay = overlay;
        this.centered = centered;
        this.inline = !fullScreen && !centered && !overlay;
    }

    public boolean isBlock() {
        return !inline;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setKind(byte kind) {
        this.kind = kind;
        if (kind == KIND_FLOAT_LEFT || kind == KIND_FLOAT_RIGHT) {
            align = kind;
            inline = false;
        } else if (kind != KIND_INLINE) {
            inline = false;
        }
    }

    public byte getKind() {
        return kind;
    }

    /** The caption doubles as the alt text shown on a tap. */
    public void setCaption(String caption) {
        this.caption = caption;
        if (annotation == null) {
            annotation = caption;
        }
    }

    public String getCaption() {
        return caption;
    }

    public boolean hasAlt() {
        return caption != null && caption.trim().length() > 0;
    }

    public String getAlt() {
        return caption;
    }

    public boolean hasSource() {
        return source != null && source.trim().length() > 0;
    }

    public byte getFloatType() {
        return kind == KIND_FLOAT_LEFT || kind == KIND_FLOAT_RIGHT ? kind : 0;
    }

    public boolean alignsToLeftEdge() {
        return kind == KIND_FULL_WIDTH;
    }

    public boolean alignsToRightEdge() {
        return kind == KIND_FULL_WIDTH;
    }

    public boolean alignsToTop() {
        return kind == KIND_TOP;
    }

    public boolean isWidthFixed() {
        return fitMode == 1 || cssWidth != null;
    }

    public boolean isHeightFixed() {
        return fitMode == 2 || cssHeight != null;
    }

    public void setVerticalAlign(int verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public int getVerticalAlign() {
        return verticalAlign;
    }
}
