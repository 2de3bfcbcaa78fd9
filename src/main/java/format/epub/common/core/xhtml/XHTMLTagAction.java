package format.epub.common.core.xhtml;

import android.content.Context;

/** What the XHTML reader does at the start and the end of a tag; mode is the reader's parse mode. */
public abstract class XHTMLTagAction {
    protected final Context context;

    public XHTMLTagAction(Context context) {
        this.context = context;
    }

    public boolean isEnabled(int mode) {
        return true;
    }
}
