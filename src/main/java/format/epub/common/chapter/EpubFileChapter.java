/*
 * Chapter tied to a single XHtmlFileModel, set once in the constructor and never replaced;
 * getxHtmlFileModel returns that same instance.
 */
package format.epub.common.chapter;

import com.ixlefen.reader.engine.model.Chapter;

import format.epub.common.bookmodel.XHtmlFileModel;

public class EpubFileChapter extends Chapter {
    private final XHtmlFileModel xHtmlFileModel;

    public EpubFileChapter(XHtmlFileModel xHtmlFileModel) {
        this.xHtmlFileModel = xHtmlFileModel;
    }

    public XHtmlFileModel getxHtmlFileModel() {
        return xHtmlFileModel;
    }
}
