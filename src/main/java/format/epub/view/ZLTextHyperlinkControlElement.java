package format.epub.view;

/**
 * Start of a link span: a control element that carries the link.
 */
public class ZLTextHyperlinkControlElement extends ZLTextControlElement {
    public final ZLTextHyperlink hyperlink;

    public ZLTextHyperlinkControlElement(byte kind, byte hyperlinkType, String id) {
        super(kind, true);
        this.hyperlink = new ZLTextHyperlink(hyperlinkType, id);
    }
}
