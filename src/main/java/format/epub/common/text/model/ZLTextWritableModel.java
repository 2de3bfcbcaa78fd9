package format.epub.common.text.model;

import format.epub.common.text.model.entry.ZLVideoEntry;

/**
 * A text model the book reader writes into while it parses: paragraphs and their elements. The
 * reader's names (addParagraph, addStyle, ...) hand on to the model's own ones.
 */
public interface ZLTextWritableModel extends ZLTextModel {

    void createParagraph(byte kind);

    void addText(char[] text, int offset, int length);

    void addControl(byte kind, boolean isStart);

    void addHyperlinkControl(byte kind, byte hyperlinkType, String id);

    void addImage(String id, short index);

    void addFixedHSpace(short length);

    void addSpaces(short count);

    void addMark(boolean start);

    void addStyleEntry(ZLTextStyleEntry entry, int depth);

    /** Ends the innermost style opened by addStyleEntry. */
    void addStyleClose();

    void addVideo(ZLVideoEntry entry);

    ZLTextStyleEntry getCurrentStyle();

    void finish();

    default void addParagraph(byte kind) {
        createParagraph(kind);
    }

    default void flush() {
        finish();
    }

    default void addSpace(boolean allowBreak) {
        addSpaces((short) 1);
    }

    default void addFixedSpace(short length) {
        addFixedHSpace(length);
    }

    /** Ends the open paragraph's run with the given number of empty paragraphs; text goes on after them. */
    default void addEmptyLines(short lines) {
        int count = getParagraphCount();
        byte kind = count > 0 ? getParagraph(count - 1).getKind() : 0;
        for (int i = 0; i <= lines; i++) {
            createParagraph(kind);
        }
    }

    default void addImageEntry(String id, short index) {
        addImage(id, index);
    }

    default void addHyperlink(byte kind, byte hyperlinkType, String id) {
        addHyperlinkControl(kind, hyperlinkType, id);
    }

    default void addStyle(ZLTextStyleEntry entry, int depth) {
        addStyleEntry(entry, depth);
    }
}
