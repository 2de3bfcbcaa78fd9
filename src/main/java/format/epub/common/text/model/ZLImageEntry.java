/*
 * Describes one image to place in the text: its id, layout options such as fullscreen, overlay,
 * centering and fit mode, and an optional source, link, caption, line count and kind. getImage
 * resolves the image only when it is called. It checks the shared image map first; if the image is
 * not there, it builds a file image from the id-to-path map and stores it in the image map, so
 * later lookups find it there.
 */
package format.epub.common.text.model;

import format.epub.common.filesystem.ZLFile;
import format.epub.common.image.ZLFileImage;
import format.epub.common.image.ZLImage;
import format.epub.common.image.ZLImageMap;

import java.util.Map;

public final class ZLImageEntry {
    public final String id;
    private final ZLImageMap imageMap;
    private final Map<String, String> imageFiles;
    public final boolean fullscreen;
    public final short style;
    public String tag = "";
    public String sourceUrl;
    public String linkUrl;
    private boolean loaded;
    private int lineCount;
    private byte kind;
    /**
     * Fit mode used when no fit option is given.
     */
    public int fitMode = 3;
    private String caption;
    public final boolean overlay;
    public final boolean centered;

    ZLImageEntry(ZLImageMap imageMap, Map<String, String> imageFiles, String id, short style, boolean fullscreen, String tag, boolean overlay, boolean centered) {
        this.imageMap = imageMap;
        this.imageFiles = imageFiles;
        this.id = id;
        this.style = style;
        this.fullscreen = fullscreen;
        this.tag = tag;
        this.overlay = overlay;
        this.centered = centered;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    public byte getKind() {
        return this.kind;
    }

    /**
     * Returns null when the id is in neither the image map nor the path map.
     */
    public ZLImage getImage() {
        ZLImage image = this.imageMap.getImage(this.id);
        if (image == null) {
            String path = this.imageFiles.get(this.id);
            if (path != null) {
                // The format is left as image/auto rather than taken from the path.
                ZLFileImage fileImage = new ZLFileImage("image/auto", ZLFile.fromPath(path));
                this.imageMap.put(this.id, fileImage);
                return fileImage;
            }
        }
        return image;
    }

    public String getCaption() {
        return this.caption;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setLineCount(int i) {
        this.lineCount = i;
    }

    public void setKind(byte b) {
        this.kind = b;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
