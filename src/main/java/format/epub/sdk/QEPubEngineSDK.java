/*
 * Static entry points for opening EPUB books, building chapter models, laying out and
 * re-paginating pages, removing lines and drawing a page onto a canvas. Opening goes through
 * openBook, which opens the file and builds an OPF model; when the model can be read, it registers
 * a chapter builder with the producer and attaches the model to the book. buildChapter later asks
 * the same producer for that builder. All static state is shared by every caller: one cached
 * renderer, and a main-thread handler carrying a cache-release task. Every entry point except
 * removeLines and release first cancels any pending release, so caches survive while the SDK is in
 * use, and cleanup is rescheduled only by another release call.
 */
package format.epub.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider;
import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.engine.repage.insert.EpubFormatHookInfo;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.insert.RePagingForEpub;
import com.ixlefen.reader.engine.repage.remove.EpubLineInfoRemover;
import com.ixlefen.reader.engine.repage.remove.RemoveAction;
import com.ixlefen.reader.engine.repage.remove.RemoveResult;

import format.IReaderEngineSDK;
import format.epub.common.book.EPubBook;
import format.epub.common.book.IEPubBook;
import format.epub.common.bookmodel.HtmlFileProviderGenerator;
import format.epub.common.bookmodel.OpfFileModel;
import format.epub.common.bookmodel.XHtmlFileModel;
import format.epub.common.bookmodel.XHtmlFileModelBuilder;
import format.epub.common.bookmodel.XHtmlFileModelBuilderProducer;
import format.epub.common.chapter.QEPubPageBuilder;
import format.epub.common.filesystem.ZLFile;
import format.epub.common.filesystem.ZLZipEntryFile;
import format.epub.image.ZLAndroidImageManager;
import format.epub.render.EPubRender;
import format.epub.render.RenderParam;
import format.epub.view.ZLTextControlElement;
import format.txt.draw.textline.linedraw.ILineDrawer;
import format.txt.layout.LineBreakParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QEPubEngineSDK implements IReaderEngineSDK {

    /**
     * Renderer reused across renderPage calls; it is replaced when its config changes and cleared
     * by the release task.
     */
    private static EPubRender sharedRender = null;
    /**
     * Bound to the main looper when the class loads, so the release task always runs on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Clears the file, zip-entry, image and control-element caches, releases all chapter builders
     * and drops the shared renderer, so the next renderPage builds a new one.
     */
    private static final Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            ZLFile.clearCache();
            ZLZipEntryFile.clearCache();
            ZLAndroidImageManager.release();
            ZLTextControlElement.clearCache();
            XHtmlFileModelBuilderProducer.releaseAll();
            sharedRender = null;
        }
    };

    public static List<QEPubPage> rePaginate(List<QEPubPage> input, List<QTextSpecialLineInfo> specLines, Map<Integer, LineBreakParams> breakParams, PageSize pageSize) {
        cancelRelease();
        // Runs the special-line insertion with its third flag set to true and returns only the
        // page list from the result.
        return new RePagingForEpub(breakParams, pageSize).insertSpecialLines(input, specLines, true).pages;
    }

    public static List<QEPubPage> buildPages(XHtmlFileModel model, Map<Integer, LineBreakParams> breakParams, FormatRenderConfig config, @Nullable EpubFormatHookInfo hookInfo) {
        cancelRelease();
        // A null model yields an empty, mutable list rather than null; otherwise layout runs from
        // the model's start.
        return model != null ? new QEPubPageBuilder(config).layoutPagesFromStart(model, breakParams, hookInfo) : new ArrayList<>();
    }
    private static EPubBook openBook(Context context, String key, String filePath, int type, IOnlineFileProvider onlineFileProvider, XHtmlFileModelBuilder.XHtmlPageCalculationListener listener, @Nullable FormatRenderConfig config) {
        cancelRelease();
        EPubBook book = EPubBook.open(filePath);
        book.setExtra(key);
        book.init(context);
        book.open();
        OpfFileModel model = OpfFileModel.create(context, book, HtmlFileProviderGenerator.create(book, type, onlineFileProvider), config);
        // If the model cannot be read with this context, the book is still returned, but no
        // builder is registered and no OPF model is attached.
        if (model.canReadWith(context)) {
            XHtmlFileModelBuilderProducer.getInstance().obtainBuilder(model, listener, config);
            book.setOpfFileModel(model);
        }
        return book;
    }

    public static XHtmlFileModel buildChapter(OpfFileModel model, int chapterIndex, FormatRenderConfig config) {
        cancelRelease();
        if (model == null) {
            return null;
        }
        // Passes no listener, so the producer supplies whichever builder it holds for this model;
        // a null model or a null builder gives null.
        XHtmlFileModelBuilder builder = XHtmlFileModelBuilderProducer.getInstance().obtainBuilder(model, null, config);
        return builder != null ? builder.getModel(chapterIndex) : null;
    }

    public static EPubBook openEpub(Context context, String url, String filePath, IOnlineFileProvider onlineFileProvider, XHtmlFileModelBuilder.XHtmlPageCalculationListener listener, FormatRenderConfig config) {
        cancelRelease();
        // Provider type 1 goes with the online file provider, and the URL becomes the book's key.
        return openBook(context, url, filePath, 1, onlineFileProvider, listener, config);
    }

    public static IEPubBook openEpubCached(Context context, @NonNull String filePath, XHtmlFileModelBuilder.XHtmlPageCalculationListener listener, FormatRenderConfig config) {
        cancelRelease();
        // The key comes from the path's hash: a positive hash gets a leading minus, so 123 becomes
        // "-123", a negative hash keeps its own sign, and 0 stays "0".
        int hash = filePath.hashCode();
        String key = hash + "";
        if(hash > 0) {
            key = "-" + key;
        }
        // Type 2 with no online provider.
        return openBook(context, key, filePath, 2, null, listener, config);
    }

    public static void release(boolean isForce) {
        ReadLog.logError(QEPubEngineSDK.class.getSimpleName(), "release epub sdk");
        // Dropping any queued task first keeps at most one release pending.
        mainHandler.removeCallbacks(releaseTask);
        if (isForce) {
            mainHandler.post(releaseTask);
        } else {
            // Deferred by 300000 ms, which is five minutes; any SDK call in between cancels it.
            mainHandler.postDelayed(releaseTask, 300000L);
        }
    }

    public static RemoveResult<QEPubPage> removeLines(List<QEPubPage> pages, List<RemoveAction> actions, int startIndex, PageSize pageSize, List<QTextSpecialLineInfo> specLines) {
        return new EpubLineInfoRemover(pageSize).removeLines(pages, actions);
    }

    public static void renderPage(Canvas canvas, QEPubPage page, RenderParam param, Map<Integer, ILineDrawer> breakDrawers, FormatRenderConfig config) {
        cancelRelease();
        System.currentTimeMillis();
        EPubRender render = sharedRender;
        // A config change discards the cached renderer, so a new one is built with the current
        // line drawers and config.
        if (render != null && render.isConfigChanged(config)) {
            sharedRender = null;
        }
        EPubRender tmp = sharedRender;
        if (tmp == null) {
            tmp = new EPubRender(breakDrawers, config);
            sharedRender = tmp;
        }
        // A null param is replaced by a default RenderParam.
        tmp.draw(canvas, page, param == null ? new RenderParam() : param);
    }

    private static void cancelRelease() {
        // Only removes the pending task; nothing is posted again here.
        mainHandler.removeCallbacks(releaseTask);
        ReadLog.logError(QEPubEngineSDK.class.getSimpleName(), "use epub sdk");
    }
}
