package format.epub.common.text.model.entry;

import android.content.Context;

import format.epub.common.text.model.ZLTextStyleEntry;

/** A style entry that comes from the element's own attributes (style="...", align, ...). */
public class ZLTextOtherStyleEntry extends ZLTextStyleEntry {

    public ZLTextOtherStyleEntry(Context context) {
        super(OTHER_ENTRY);
        this.context = context;
    }
}
