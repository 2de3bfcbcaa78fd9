/*
 * Loads one paragraph of a ZLTextModel into a list of elements and steps between paragraphs. Each
 * create call builds a new cursor and loads its elements, so next and previous return fresh
 * objects rather than shared ones. Code that compares cursors by identity therefore sees two
 * cursors for one paragraph as different.
 */
package format.epub.view;

import format.epub.common.text.model.DataZLTextParagraph;
import format.epub.common.text.model.ZLTextModel;

import java.util.ArrayList;

public final class ZLTextParagraphCursor {
    private static final char[] spaceChars = new char[]{' '};
    public final ZLTextModel model;
    public final int index;
    private final ArrayList<ZLTextElement> elements = new ArrayList<>();
    private boolean paragraphEnd;

    private ZLTextParagraphCursor(ZLTextModel model, int index) {
        this.model = model;
        // The index is capped at the last paragraph. With no paragraphs it becomes -1, and load
        // returns before reading anything.
        this.index = Math.min(index, model.getParagraphCount() - 1);
        this.load();
    }

    public static ZLTextParagraphCursor create(ZLTextModel model, int index) {
        return new ZLTextParagraphCursor(model, index);
    }

    /**
     * Only appends to elements, so it expects to run once, as the constructor does.
     */
    void load() {
        if (model.getParagraphCount() == 0) {
            return;
        }
        DataZLTextParagraph paragraph = (DataZLTextParagraph) model.getParagraph(index);
        switch (paragraph.getKind()) {
            case 0:
                elements.addAll(paragraph.getElements());
                if (paragraph.isEndsWithBreak()) {
                    paragraphEnd = true;
                }

                break;
            // Kind 1 gets a single one-space word and then falls through to the shared break; the
            // other kinds get no elements.
            case 1:
                elements.add(new ZLTextWord(spaceChars, 0, 1, 0));
            case 2:
            case 3:
            case 4:
            default:
                break;
        }
    }

    /**
     * Out-of-range indices, negative ones included, give null instead of an exception.
     */
    public ZLTextElement getElement(int index){
        try {
            return elements.get(index);
        }catch (IndexOutOfBoundsException e){
           return null;
        }
    }

    public int getSize(){
        return elements.size();
    }

    public boolean isParagraphEndFlag() {
        return paragraphEnd;
    }

    public boolean isSpecialKind(){
        // The index check covers the -1 index of an empty model before the model is asked for a
        // paragraph.
        return index >= 0 && model.getParagraph(index).getKind() == 4;
    }

    public boolean isFirst() {
        return index == 0;
    }

    public boolean isLast() {
        return index + 1 >= model.getParagraphCount();
    }

    public ZLTextParagraphCursor next() {
        return isLast() ? null : ZLTextParagraphCursor.create(this.model, this.index + 1);
    }

    public ZLTextParagraphCursor previous() {
        return isFirst() ? null : ZLTextParagraphCursor.create(this.model, this.index - 1);
    }

    @Override
    public String toString() {
        return "ZLTextParagraphCursor [" + this.index + " (0.." + this.elements.size() + ")]";
    }

    public boolean isEndOfSection() {
        return isSpecialKind();
    }

    public int getParagraphLength() {
        return getSize();
    }

    /** The last paragraph with nothing in it: no text is left from here. */
    public boolean isEndOfText() {
        return isLast() && getSize() == 0;
    }
}
