package format.epub.view;

/**
 * A link of epub text: its type (1 a link into the book, 2 a link out of it; 0 none) and its target.
 */
public class ZLTextHyperlink {
    public static final ZLTextHyperlink NO_HYPERLINK = new ZLTextHyperlink((byte) 0, null);

    public final byte type;
    public final String target;

    public ZLTextHyperlink(byte type, String target) {
        this.type = type;
        this.target = target;
    }
}
