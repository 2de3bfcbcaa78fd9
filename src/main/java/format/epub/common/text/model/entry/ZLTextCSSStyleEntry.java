package format.epub.common.text.model.entry;

import format.epub.common.text.model.ZLTextStyleEntry;

/** A style entry that comes from a rule of the book's style sheets; depth orders nested rules. */
public class ZLTextCSSStyleEntry extends ZLTextStyleEntry {

    public ZLTextCSSStyleEntry(String selector, short depth) {
        super(CSS_ENTRY);
        this.selector = selector;
        setDepth(depth);
    }
}
