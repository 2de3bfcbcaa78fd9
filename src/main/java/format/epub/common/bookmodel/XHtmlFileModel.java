/*
 * Holds one XHTML file of an EPUB book as an in-memory text model, and fills that model by parsing
 * the file. parseFile drives a BookReader into the main model through an XHTMLReader, and addLabel
 * records anchor ids as labels pointing at a paragraph and element of that model. The stored index
 * serves as the chapter index and the file index alike.
 */
package format.epub.common.bookmodel;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.sdk.ReaderRunTime;

import format.epub.common.book.IEPubBook;
import format.epub.common.core.xhtml.XHTMLReader;
import format.epub.common.filesystem.ZLFile;
import format.epub.common.text.model.DataZLTextParagraph;
import format.epub.common.text.model.ZLTextModel;
import format.epub.common.text.model.ZLTextModelInMemory;
import format.epub.common.text.model.ZLTextParagraph;

import java.util.HashMap;

public final class XHtmlFileModel extends BookModel {
    private final String directory;
    private final String fileName;
    private final int index;


    public XHtmlFileModel(Context context, IEPubBook book, String directory, String fileName, int index, @Nullable FormatRenderConfig renderConfig) {
        super(context, book, renderConfig);
        this.directory = directory;
        this.fileName = fileName;
        // The text model is given this model's imageMap and the book identifier; without a render
        // config, its bitmap processor and read-setting provider are passed as null.
        this.textModel = new ZLTextModelInMemory(context,null, book.getIdentifier(), this.imageMap,
                renderConfig != null ? renderConfig.getBitmapProcessor() : null,
                renderConfig != null ? renderConfig.getReadSettingProvider() : null);
        this.index = index;
    }

    @Override
    void addLabel(String id, ZLTextModel textModel, int paragraphNumber, int elementIndex) {
        // Inside a data paragraph the label is offset by the paragraph's element count (minus one);
        // in any other case it points at element 0
        int labelElement = 0;
        if (paragraphNumber > 0 && textModel != null && paragraphNumber < textModel.getParagraphCount()) {
            final ZLTextParagraph paragraph = textModel.getParagraph(paragraphNumber);
            if (paragraph instanceof DataZLTextParagraph) {
                // Example: a data paragraph with 5 elements and elementIndex 2 gives 7, then 6
                // after the decrement; paragraph 0 is excluded by the check above and always gets
                // element 0.
                labelElement = ((DataZLTextParagraph) paragraph).getElements().size() + elementIndex;
                if (labelElement > 0) {
                    labelElement -= 1;
                }
            }
        }
        labels.put(id, new Label(textModel.getId(), paragraphNumber, labelElement));
    }

    public void afterLoad() {

    }

    public int getIndex() {
        return index;
    }

    public int getChapterIndex() {
        return index;
    }

    public int getFileIndex() {
        return index;
    }

    /**
     * directory and fileName are joined as plain strings, so directory must already end with a
     * path separator.
     */
    public ZLFile getFile() {
        return ZLFile.fromPath(directory + fileName);
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returns false when the file does not exist, and otherwise the reader's result. The control
     * byte is appended before that check, and the trailing paragraph is closed even when reading
     * fails.
     */
    public boolean parseFile() {
        final BookReader modelReader = new BookReader(this);
        modelReader.switchToMainModel();
        modelReader.appendControlByte((byte) 0);
        final XHTMLReader htmlReader = new XHTMLReader(ReaderRunTime.getInstance().getAppContext(), modelReader, new HashMap<>());
        ZLFile file = ZLFile.fromPath(directory + fileName);
        if (!file.exists()) {
            return false;
        }
        boolean ret = htmlReader.readFile(file, "0#");
        modelReader.endParagraph();
        return ret;

    }
}
