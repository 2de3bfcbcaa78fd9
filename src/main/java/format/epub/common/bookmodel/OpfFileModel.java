/*
 * Book model for an EPUB described by its OPF package. It creates an in-memory text model keyed by
 * the book's identifier that shares the inherited image map, and it sends path, uuid and base-path
 * questions to an HtmlFileProvider. canReadWith passes the model to the format plugin's readModel
 * to fill it. A caller sets the base path and the paths, adds one uuid per path, then calls
 * buildChapterMap, which needs both the uuids and the chapters.
 */
package format.epub.common.bookmodel;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.common.IBitmapProcessor;
import com.ixlefen.reader.engine.common.IReadSettingProvider;
import com.ixlefen.reader.engine.config.FormatRenderConfig;

import format.epub.common.book.IEPubBook;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.formats.FormatPlugin;
import format.epub.common.formats.PluginCollection;
import format.epub.common.text.model.ZLTextModelInMemory;
import format.epub.common.utils.ShareConstants;

import java.util.ArrayList;
import java.util.List;

public final class OpfFileModel extends BookModel {
    private final HtmlFileProvider htmlFileProvider;

    private OpfFileModel(@Nullable Context context, IEPubBook book, HtmlFileProvider htmlFiles,
            @Nullable FormatRenderConfig renderConfig) {
        super(context, book, renderConfig);
        htmlFileProvider = htmlFiles;
        // Bitmap processing and read settings come from renderConfig; without one, both stay null.
        IBitmapProcessor imageLoadListener = null;
        IReadSettingProvider readSetting = null;
        if (renderConfig != null) {
            imageLoadListener = renderConfig.getBitmapProcessor();
            readSetting = renderConfig.getReadSettingProvider();
        }
        // The identifier is read only here, so it should be set on the book before create is
        // called.
        textModel = new ZLTextModelInMemory(context, null, book.getIdentifier(), imageMap,
                imageLoadListener, readSetting);
    }

    public static OpfFileModel create(@Nullable Context context, IEPubBook book,
            HtmlFileProvider htmlFiles, @Nullable FormatRenderConfig renderConfig) {
        return new OpfFileModel(context, book, htmlFiles, renderConfig);
    }

    public void addUuid(long uuid) {
        htmlFileProvider.addUuid(uuid);
    }

    /**
     * Returns the book hash taken from the book at construction.
     */
    public String getBookPath() {
        return bookHash;
    }

    /**
     * 带前缀的书籍 base 地址
     */
    public String getBaseUrl() {
        // Joins ShareConstants.BASE_URL_PREFIX with the book hash.
        return ShareConstants.BASE_URL_PREFIX + bookHash;
    }

    public List<EPubChapter> getChapters() {
        return getBook().getChapters();
    }

    public String buildFullPath(String path) {
        return htmlFileProvider.buildFullPath(path);
    }

    public String getBasePath(int pathIndex) {
        return htmlFileProvider.getBasePath(pathIndex);
    }

    public long getUuid(int pathIndex) {
        return htmlFileProvider.getUuid(pathIndex);
    }

    public List<String> getPaths() {
        return htmlFileProvider.getPaths();
    }

    public int getPathCount() {
        return htmlFileProvider.getPathCount();
    }

    /**
     * The argument is the longer string: it matches when it ends with a stored path, e.g.
     * "/data/OEBPS/ch1.html" matches "OEBPS/ch1.html". The first match in path order wins, and the
     * result is null if none matches.
     */
    public String findPathBySuffix(String suffix) {
        for (int i = 0; i < htmlFileProvider.getPathCount(); i++) {
            if (suffix.endsWith(htmlFileProvider.getPath(i))) {
                return htmlFileProvider.getPath(i);
            }
        }
        return null;
    }

    /**
     * Needs an exact match and returns -1 when the path is absent, which getPathAt turns into
     * null.
     */
    public int indexOfPath(String path) {
        for (int i = 0; i < htmlFileProvider.getPathCount(); i++) {
            if (path.equals(htmlFileProvider.getPath(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Negative indexes give null; any other index goes straight to the provider's path list.
     */
    public String getPathAt(int index) {
        if (index < 0) {
            return null;
        }
        return htmlFileProvider.getPath(index);
    }

    /**
     * False when there is no plugin for the book's file; otherwise readModel's result decides.
     */
    public boolean canReadWith(Context context) {
        final FormatPlugin plugin = PluginCollection.getInstance(context).getPlugin(book.getZlFile());
        if (plugin == null) {
            return false;
        }
        return plugin.readModel(this);
    }

    public void setBasePath(String opfPath) {
        htmlFileProvider.setBasePath(opfPath);
    }

    public void setPaths(ArrayList<String> tocTreeFileNames) {
        htmlFileProvider.setPaths(tocTreeFileNames);
    }

    /**
     * The chapters go to the book first because setChapters assigns the package IDs that
     * buildChapterPackageMap then groups by uuid.
     */
    public void buildChapterMap(List<EPubChapter> tocTrees) {
        getBook().setChapters(tocTrees);
        htmlFileProvider.buildChapterPackageMap();
    }
}
