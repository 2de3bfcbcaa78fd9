/*
 * Holds shared instances of elements that carry no data. Since they are compared by identity, code
 * must use these objects rather than new elements with the same name.
 */
package format.epub.view;

/** The shared elements that carry no data of their own; compared by identity. */
public final class ZLTextElementConst {
    /**
     * SPACE and HSPACE count one character of text. The others are built with the one-argument
     * constructor and count zero.
     */
    public static final ZLTextElement SPACE = new ZLTextElement("Space", 1);
    public static final ZLTextElement HSPACE = new ZLTextElement("HSpace", 1);
    public static final ZLTextElement INDENT = new ZLTextElement("Indent");
    public static final ZLTextElement STYLE_CLOSE = new ZLTextElement("StyleClose");
    public static final ZLTextElement STYLE_END = new ZLTextElement("StyleEnd");
    public static final ZLTextElement AFTER_PARAGRAPH = new ZLTextElement("AfterParagraph");
    public static final ZLTextElement BREAK_MARK = new ZLTextElement("BreakMark");
    public static final ZLTextElement START_MARK = new ZLTextElement("StartMark");
    public static final ZLTextElement END_MARK = new ZLTextElement("EndMark");

    private ZLTextElementConst() {
    }
}
