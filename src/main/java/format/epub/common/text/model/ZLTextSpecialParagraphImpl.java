/*
 * Paragraph that reports the kind byte it was built with instead of the base class's 0.
 */
package format.epub.common.text.model;

class ZLTextSpecialParagraphImpl extends ZLTextParagraphImpl {
    private final byte kind;

    ZLTextSpecialParagraphImpl(byte b, ZLTextModel model, int i) {
        super(model, i);
        this.kind = b;
    }

    public byte getKind() {
        return this.kind;
    }
}
