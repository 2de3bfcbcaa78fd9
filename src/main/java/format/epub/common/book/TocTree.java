package format.epub.common.book;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of contents of an EPUB book as a list of its entries in reading order, each with the
 * document (and anchor) it points at and where that place stands in the book's text model.
 */
public class TocTree {

    /** One entry: its document path and the paragraph and element it starts at. */
    public static class Item {
        public final String path;
        public final int paragraphIndex;
        public final int elementIndex;

        public Item(String path, int paragraphIndex, int elementIndex) {
            this.path = path;
            this.paragraphIndex = paragraphIndex;
            this.elementIndex = elementIndex;
        }
    }

    private final List<Item> items = new ArrayList<>();

    void add(Item item) {
        items.add(item);
    }

    List<Item> getItems() {
        return items;
    }
}
