package format.epub.render;

/** Per-draw parameters of a page: where the visible text of the page ends. */
public class RenderParam {
    /** Absolute offset of the end of the page's text; -1 when not set. */
    private long pageEndOffset = -1;

    public long getPageEndOffset() {
        return pageEndOffset;
    }

    public void setPageEndOffset(long pageEndOffset) {
        this.pageEndOffset = pageEndOffset;
    }

    public void reset() {
        pageEndOffset = -1;
    }
}
