/*
 * An element labelled "Style" that carries one ZLTextStyleEntry, fixed at construction.
 */
package format.epub.view;

import format.epub.common.text.model.ZLTextStyleEntry;

public class ZLTextStyleElement extends ZLTextElement{

    public final ZLTextStyleEntry entry;

    public ZLTextStyleElement(ZLTextStyleEntry entry) {
        super("Style");
        this.entry = entry;
    }
}
