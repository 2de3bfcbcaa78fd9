/*
 * Holds one paragraph in memory as an ordered list of layout elements, with a text length that
 * grows by each element's length as the element is added. It also keeps a kind byte and a break
 * flag, which the model that builds it sets.
 */
package format.epub.common.text.model;

import format.epub.view.ZLTextElement;

import java.util.ArrayList;
import java.util.List;

public class DataZLTextParagraph implements ZLTextParagraph {

    private final ArrayList<ZLTextElement> elements = new ArrayList<>();
    private final ZLTextModel model;
    private final int index;
    private boolean endsWithBreak;
    private int textLength;
    private byte kind;

    DataZLTextParagraph(ZLTextModel myModel, int index) {
        this.model = myModel;
        this.index = index;
        this.kind = 0;
    }

    /**
     * A null element is dropped and the length stays the same; any other element is stamped with
     * the given offset before it is appended.
     */
    public void addElement(ZLTextElement element, int i) {
        if (element == null) {
            return;
        }
        this.textLength += element.getLength();
        element.setOffset(i);
        this.elements.add(element);
    }

    public List<ZLTextElement> getElements() {
        return this.elements;
    }

    public int getLength() {
        return this.textLength;
    }

    public boolean isEndsWithBreak() {
        return this.endsWithBreak;
    }

    public void setEndsWithBreak(boolean b) {
        this.endsWithBreak = b;
    }

    public void setKind(byte b) {
        this.kind = b;
    }

    @Override
    public byte getKind() {
        return this.kind;
    }
}
