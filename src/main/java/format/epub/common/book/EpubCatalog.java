package format.epub.common.book;

import android.text.TextUtils;

import com.ixlefen.reader.engine.QTextPosition;

import java.util.List;

import format.epub.common.chapter.EPubChapter;

/**
 * The catalog of an EPUB book: its chapters (the book's EPubChapter list, else its spine documents)
 * as a TocTree, to find a chapter by the path of its document.
 */
public class EpubCatalog {

    private final TocTree tree = new TocTree();

    /** The catalog of the chapters the EPUB engine read from the book's table of contents. */
    public static EpubCatalog fromChapters(List<EPubChapter> chapters) {
        EpubCatalog catalog = new EpubCatalog();
        if (chapters != null) {
            for (EPubChapter chapter : chapters) {
                if (chapter == null || TextUtils.isEmpty(chapter.getContentRef())) {
                    continue;
                }
                QTextPosition position = chapter.getQtextPosition();
                int paragraph = position != null ? position.getParagraphIndex() : Math.max(chapter.getCurParagraphIndex(), 0);
                int element = position != null ? position.getElementIndex() : 0;
                catalog.tree.add(new TocTree.Item(chapter.getContentRef(), paragraph, element));
            }
        }
        return catalog;
    }

    /** The catalog of the documents of the book's spine, each starting at its first paragraph. */
    public static EpubCatalog fromPaths(List<String> paths) {
        EpubCatalog catalog = new EpubCatalog();
        if (paths != null) {
            for (String path : paths) {
                catalog.tree.add(new TocTree.Item(path, 0, 0));
            }
        }
        return catalog;
    }

    public boolean isEmpty() {
        return tree.getItems().isEmpty();
    }

    /**
     * The entry of a chapter path: the same path, else one of which the other is the end (paths
     * relative to the package and to the zip), else the same document without the anchor ("#...").
     * Null when none fits.
     */
    public TocTree.Item findItem(String chapterPath) {
        if (TextUtils.isEmpty(chapterPath)) {
            return null;
        }
        List<TocTree.Item> items = tree.getItems();
        for (TocTree.Item item : items) {
            if (chapterPath.equals(item.path)) {
                return item;
            }
        }
        for (TocTree.Item item : items) {
            if (item.path != null && (item.path.endsWith("/" + chapterPath) || chapterPath.endsWith("/" + item.path))) {
                return item;
            }
        }
        String document = stripAnchor(chapterPath);
        for (TocTree.Item item : items) {
            String itemDocument = stripAnchor(item.path);
            if (itemDocument != null && (itemDocument.equals(document)
                    || itemDocument.endsWith("/" + document) || document.endsWith("/" + itemDocument))) {
                return item;
            }
        }
        return null;
    }

    private static String stripAnchor(String path) {
        if (path == null) {
            return null;
        }
        int hash = path.indexOf('#');
        return hash >= 0 ? path.substring(0, hash) : path;
    }
}
