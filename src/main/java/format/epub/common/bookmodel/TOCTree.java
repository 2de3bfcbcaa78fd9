/*
 * A node in a table-of-contents tree, with parent links supplied by ZLTree through the parent
 * constructor. Each node carries a label, a title, a nesting level that stays -1 until setLevel is
 * called, and an optional Reference to a paragraph in a text model.
 */
package format.epub.common.bookmodel;

import format.epub.common.text.model.ZLTextModel;
import format.epub.common.utils.ZLTree;

public class TOCTree extends ZLTree<TOCTree> {

    private String myLabel;
    private String myTitle;
    private Reference myReference;
    int level = -1;

    protected TOCTree() {
    }

    public String getLabel() {
        return myLabel;
    }

    public int getLevel() {
        return level;
    }

    public Reference getReference() {
        return myReference;
    }

    public final String getTitle() {
        return this.myTitle;
    }

    public void setLabel(String l) {
        myLabel = l;
    }

    public void setLevel(int l) {
        level = l;
    }

    public void setReference(ZLTextModel model, int paragraphIndex) {
        myReference = new Reference(paragraphIndex, model);
    }

    public final void setTitle(String title) {
        this.myTitle = title;
    }

    public TOCTree(TOCTree parent) {
        super(parent);
    }

    /**
     * Immutable pairing of a paragraph index with the text model that index belongs to;
     * setReference builds a new one on every call.
     */
    public static class Reference {
        public final int ParagraphIndex;
        public final ZLTextModel Model;

        public Reference(int paragraphIndex, ZLTextModel model) {
            ParagraphIndex = paragraphIndex;
            Model = model;
        }
    }
}
