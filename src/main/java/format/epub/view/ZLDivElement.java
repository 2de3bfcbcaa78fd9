/*
 * Pairs a start and an end word cursor, each created with the element.
 */
package format.epub.view;

public class ZLDivElement {
    final ZLTextWordCursor start = new ZLTextWordCursor();
    final ZLTextWordCursor end = new ZLTextWordCursor();
}
