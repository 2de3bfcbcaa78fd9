/*
 * Builds per-chapter XHtmlFileModel objects on demand and works out how many pages each chapter
 * lays out to, keeping those counts in a lock-guarded map and in a JSON cache file for the book.
 * loadPageCounts reads the cache. When the cache is missing or malformed, updateChapterPageInfo
 * clears the counts, and startCalculation queues one formatting task per uncounted chapter on a
 * single-thread pool, while a watcher thread waits for them, saves the counts and reports
 * completion. The calculated flag keeps a second run from starting until releaseCache or reset
 * clears it. init or setOpfModel must supply the OPF model first, since the cache file, chapter
 * paths and page offsets all come from it.
 */
package format.epub.common.bookmodel;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ixlefen.reader.engine.common.ILayoutParamsProvider;
import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.engine.epublib.QEpubPageExInfo;
import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.engine.sdk.ReaderRunTime;
import com.ixlefen.reader.engine.utils.FileUtils;

import format.epub.RenderConfigChanged;
import format.epub.common.utils.ShareConstants;
import format.epub.paint.ZLAndroidPaintContext;
import format.epub.view.QEPubFormatter;
import format.epub.view.QEPubRenderKit;
import format.epub.view.ZLTextParagraphCursor;
import format.epub.view.ZLTextWordCursor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class XHtmlFileModelBuilder implements RenderConfigChanged {
    /**
     * Receives a chapter index after each chapter is counted, and Integer.MAX_VALUE once a whole
     * run finishes or counts are loaded from the cache.
     */
    public interface XHtmlPageCalculationListener{
        void onProgress(int progress);
    }
    /**
     * Guards pageCounts, which both caller threads and the pool thread touch; it is separate from
     * the monitor used by the synchronized methods.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * True once a calculation has been started or counts were loaded from disk; releaseCache and
     * reset set it back to false so that the next request can start a new run.
     */
    private volatile boolean calculated = false;
    private ExecutorService executor;
    private Thread thread;
    private XHtmlPageCalculationListener listener;
    private OpfFileModel opfModel;
    private volatile @Nullable FormatRenderConfig renderConfig;
    /**
     * Chapter index to page count. An absent key means the chapter has not been counted yet, and
     * it is then left out of offsets and sums.
     */
    private final Map<Integer, Integer> pageCounts;
    /**
     * Weakly held parsed chapters, so the collector can drop them; getCachedModel removes entries
     * whose model is gone.
     */
    private final Map<Integer, WeakReference<XHtmlFileModel>> modelCache;

    public XHtmlFileModelBuilder(@Nullable FormatRenderConfig renderConfig) {

        this.renderConfig = renderConfig;
        this.pageCounts = new HashMap<>();
        this.modelCache = new HashMap<>();
    }

    /**
     * The text area is the view minus the margins: for example, a 1080-pixel-wide view with
     * 40-pixel left and right margins leaves 1000 pixels. With no config or no layout provider, a
     * context built from two nulls is returned instead.
     */
    private ZLAndroidPaintContext createPaintContext() {
        FormatRenderConfig renderConfig = this.renderConfig;
        if (renderConfig != null) {
            ILayoutParamsProvider layoutProvider = renderConfig.getLayoutParamsProvider();
            if (layoutProvider != null) {
                int marginLeft = layoutProvider.getMarginLeft();
                int marginRight = layoutProvider.getMarginRight();
                int marginTop = layoutProvider.getMarginTop();
                int marginBottom = layoutProvider.getMarginBottom();
                int viewHeight = layoutProvider.getViewHeight();
                int viewWidth = layoutProvider.getViewWidth();

                int textAreaHeight = viewHeight - marginBottom - marginTop;
                int textAreaWidth = viewWidth - marginLeft - marginRight;

                return new ZLAndroidPaintContext(ReaderRunTime.getInstance().getAppContext(),
                        textAreaWidth, textAreaHeight, 0, viewWidth, viewHeight, marginLeft, marginRight, renderConfig);
            }
        }

        return new ZLAndroidPaintContext(null, null);
    }

    private String getCacheDir() {
        return ShareConstants.ROOT_PATH+"/pageCountCache/";
    }


    private class ChapterPageCount {
        @SerializedName("contentIndex")
        int contentIndex;

        @SerializedName("pageCount")
        int pageCount;
    }

    /**
     * One cache file per book, named after the OPF model's book path, inside the shared
     * pageCountCache directory.
     */
    @NonNull
    private File getCacheFile() {
        return new File(getCacheDir(), opfModel.getBookPath() + "_page_count.data");
    }

    private XHtmlFileModel getCachedModel(int chapterIndex) {
        WeakReference<XHtmlFileModel> modelRef = modelCache.get(chapterIndex);
        if (modelRef != null) {
            XHtmlFileModel model = modelRef.get();
            if (model != null) {
                return model;
            }

            modelCache.remove(chapterIndex);
        }

        return null;
    }

    /**
     * Any earlier run is cancelled first, by shutting its pool down and interrupting its watcher
     * thread.
     */
    private void startCalculation() {
        if (thread != null && executor != null && !executor.isTerminated()) {
            executor.shutdownNow();
            thread.interrupt();
        }

        // A single thread formats the queued chapters one at a time, in chapter order.
        executor = Executors.newSingleThreadExecutor();
        ReadLog.logInfo("ModelBuilder", "create thread pool " + executor);
        final List<String> paths = opfModel.getPaths();
        Collection<Future<?>> futures = new LinkedList<Future<?>>();
        try {
            for (int i = 0; i < paths.size(); i++) {
                lock.lock();
                // Only chapters without a count are queued, each with its own render kit and paint
                // context built from the current config.
                if (pageCounts.get(i) == null) {
                    ChapterFormatterRunnable fileRunnable = new ChapterFormatterRunnable(
                            i, new QEPubRenderKit(createPaintContext(), renderConfig));
                    ReadLog.logInfo("ModelBuilder", "add page number task file index=" + i + " : " + fileRunnable);
                    Future<?> pending = executor.submit(fileRunnable);
                    futures.add(pending);
                }
                lock.unlock();
            }
        } catch (Exception e) {
            // If queuing fails, no watcher is started, so nothing is saved and no completion is
            // reported for this run.
            e.printStackTrace();
            return;
        }


        // Captured locally so that the watcher shuts down the pool it waited on, even if a later
        // run replaces the executor field.
        final ExecutorService pool = executor;
        // Waits on every task, even after a failure. Then it saves the counts, shuts the pool down
        // and reports completion as Integer.MAX_VALUE. An interrupt (reset or a new run, which
        // already shut the pool down) ends it at once, without saving or reporting.
        thread = new Thread() {
            @Override
            public void run() {
                super.run();
                for (Future<?> future : futures) {
                    try {
                        future.get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ReadLog.logInfo("ModelBuilder", "thread is intercepted");
                        return;
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                    ReadLog.logInfo("ModelBuilder", "success get page number task ");
                }

                // Counts are saved even when some tasks failed; chapters whose task failed are
                // simply absent from the file.
                savePageCounts();

                if (pool != null) {
                    pool.shutdown();
                }

                if (listener != null) {
                    listener.onProgress(Integer.MAX_VALUE);
                }

            }
        };

        thread.start();

    }

    /**
     * Writes pageCounts as a JSON array of contentIndex and pageCount objects, replacing the
     * book's cache file. An empty map writes nothing and leaves any existing file in place. The
     * entries are copied under the lock, so the JSON itself is written without holding it.
     */
    private void savePageCounts() {
        if (pageCounts.size() == 0) {
            return;
        }

        Gson gson = new GsonBuilder().create();
        Writer writer = null;
        try {
            File file = getCacheFile();
            if (file.exists()) {
                file.delete();
                ReadLog.logInfo("ModelBuilder", "DEL BEFORE WRITE " + file.getAbsolutePath());
            }
            FileUtils.createFileIfAbsent(file);
            ReadLog.logInfo("ModelBuilder", "CREATE BEFORE WRITE " + file.getAbsolutePath());
            writer = new FileWriter(file);
            lock.lock();
            Object[] entrys = pageCounts.entrySet().toArray();
            List<ChapterPageCount> pageCountList = new ArrayList<>();
            for (Object o : entrys) {
                Map.Entry entry = (Map.Entry) o;
                ChapterPageCount pageCount = new ChapterPageCount();
                pageCount.contentIndex = (Integer) (entry.getKey());
                pageCount.pageCount = (Integer) (entry.getValue());
                pageCountList.add(pageCount);
            }
            lock.unlock();
            gson.toJson(pageCountList, writer);
            ReadLog.logInfo("ModelBuilder", "write page number into file :" + pageCounts.size());
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lays out one chapter page by page and records how many pages it produced, then reports the
     * chapter index to the listener.
     */
    private class ChapterFormatterRunnable implements Runnable {

        private final int chapterIndex;
        private final QEPubRenderKit renderKit;

        ChapterFormatterRunnable(int chapterIndex, QEPubRenderKit renderKit) {
            this.chapterIndex = chapterIndex;
            this.renderKit = renderKit;

        }

        @Override
        public void run() {
            try {
                // getModel is synchronized on the builder, so this parse waits on, and in turn
                // blocks, the other synchronized methods.
                XHtmlFileModel model = getModel(chapterIndex);
                if (model == null) {
                    return;
                }

                // lockInterruptibly lets shutdownNow end a task that is waiting for the lock; the
                // catch below then exits without recording a count.
                lock.lockInterruptibly();
                Integer existPageCount = pageCounts.get(chapterIndex);
                lock.unlock();

                // A count may already exist, for example from a cache load after this task was
                // queued; the chapter is then not laid out again.
                if (existPageCount != null) {
                    return;
                }

                QEPubFormatter formatter1 = new QEPubFormatter(renderConfig);
                formatter1.setRenderKit(renderKit);
                formatter1.setLayoutMode(2);
                QEPubPage page = new QEPubPage();
                page.setExInfo(new QEpubPageExInfo(model, renderConfig));
                // The start cursor sits at paragraph 0. The end cursor is a second cursor moved to
                // the same element and character, and it becomes the first page's start.
                ZLTextWordCursor startCursor = new ZLTextWordCursor(ZLTextParagraphCursor.create(model.textModel, 0));
                ZLTextWordCursor endCursor = new ZLTextWordCursor(ZLTextParagraphCursor.create(model.textModel, startCursor.getParagraphIndex()));
                endCursor.moveTo(startCursor.getElementIndex(), startCursor.getCharIndex());
                page.setStartCursor(endCursor);
                // Starts at 1, so a chapter with empty text still counts as one page. For a
                // chapter that lays out to three pages, the formatPage calls receive 0, 0 and 1 as
                // their last argument, and the count ends at 3.
                int modelPageCount = 1;

                if (!endCursor.getParagraphCursor().isEndOfText()) {
                    formatter1.formatPage(page, chapterIndex, null, null, 0);

                    while (!page.isLastPage()) {
                        page.setStartCursor(page.getEndCursor());
                        // Stopping here records no count for this chapter.
                        if (Thread.interrupted()) {
                            return;
                        }
                        formatter1.formatPage(page, chapterIndex, null, null, modelPageCount - 1);
                        modelPageCount++;
                    }
                }
                lock.lockInterruptibly();
                // Recorded only after the whole chapter was laid out, so a partial count is never
                // stored.
                pageCounts.put(chapterIndex, modelPageCount);
                lock.unlock();

                if (listener != null) {
                    listener.onProgress(model.getIndex());
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the cached chapter if it is still alive; otherwise it parses the chapter and caches
     * it only when parsing succeeds. Indexes at or past the path count give null. If construction
     * or parsing throws, whatever model exists by then is returned without being cached, which is
     * null if the constructor threw.
     */
    public synchronized XHtmlFileModel getModel(int chapterIndex) {
        if (chapterIndex >= opfModel.getPathCount()) {
            return null;
        }

        XHtmlFileModel model = this.getCachedModel(chapterIndex);
        if (model != null) {
            return model;
        }

        final String path = opfModel.getPathAt(chapterIndex);

        try {
            model = new XHtmlFileModel(ReaderRunTime.getInstance().getAppContext(), opfModel.getBook(), opfModel.getBasePath(chapterIndex), path, chapterIndex, renderConfig);
            opfModel.getBook().getSettings().setEnabled(true);

            if (model.parseFile()) {
                this.modelCache.put(chapterIndex, new WeakReference(model));
                model.afterLoad();
                return model;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return model;
        }

        return null;
    }

    /**
     * Returns the pages before the chapter and the pages of the whole book, both summed under the
     * lock, with uncounted chapters adding 0. Example: counts of 10, 5 and 8 for chapters 0 to 2,
     * with chapterIndex 2, give (15, 23).
     */
    public Pair<Integer, Integer> getPageOffset(int chapterIndex) {
        int preCount = 0;

        lock.lock();
        for (int i = 0; i < chapterIndex; i++) {
            Integer pageCount = this.pageCounts.get(i);
            if (pageCount != null) {
                preCount += pageCount;
            }
        }

        int totalCount = preCount;

        for (int i = chapterIndex; i < opfModel.getPathCount(); i++) {
            Integer pageCount = this.pageCounts.get(i);
            if (pageCount != null) {
                totalCount += pageCount;
            }
        }
        lock.unlock();


        return new Pair(preCount, totalCount);
    }

    /**
     * The chapter must already be counted; an absent entry fails when the null Integer is unboxed.
     */
    public int getPageCount(int chapterIndex) {
        return this.pageCounts.get(chapterIndex);
    }

    public boolean isCalculated() {
        return calculated;
    }

    public void init(OpfFileModel model, XHtmlPageCalculationListener listener) {
        if (model == null)
            return;
        this.opfModel = model;
        this.listener = listener;
    }

    /**
     * Configs are compared by reference, so a different object with equal settings still resets
     * the builder; returns true when it did.
     */
    public boolean updateConfig(FormatRenderConfig renderConfig) {
        if (renderConfig != this.renderConfig) {
            this.renderConfig = renderConfig;
            this.reset();
            return true;
        }

        return false;
    }

    /**
     * A null parse result, as from an empty file, is handled like a missing file. On success, the
     * counts are replaced, completion is reported and calculated is set. On a missing or malformed
     * file, a full calculation is requested unless one was already started.
     */
    public void loadPageCounts(XHtmlPageCalculationListener listener) {
        if (opfModel == null) {
            return;
        }

        Gson gson = new Gson();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(getCacheFile()));
            List<ChapterPageCount> pageCountList = gson.fromJson(reader, new TypeToken<List<ChapterPageCount>>() {
            }.getType());
            if (pageCountList == null) {
                throw new FileNotFoundException();
            }

            lock.lock();
            pageCounts.clear();
            for (ChapterPageCount pageCount : pageCountList) {
                pageCounts.put(pageCount.contentIndex, pageCount.pageCount);
            }
            lock.unlock();
            if (listener != null) {
                listener.onProgress(Integer.MAX_VALUE);
            }
            this.calculated = true;
            ReadLog.logInfo("ModelBuilder", "readChapterPageInfo ");
        } catch (FileNotFoundException | JsonSyntaxException e) {
            e.printStackTrace();

            if (!calculated) {
                updateChapterPageInfo(listener, false);
            }

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drops parsed chapters and allows a new run; the page counts themselves are kept.
     */
    public void releaseCache() {
        modelCache.clear();
        calculated = false;
        ReadLog.logInfo("ModelBuilder", "page cache release");
    }

    /**
     * Cancels the running pool and watcher before releasing the cache; counts gathered so far stay
     * in the map.
     */
    public synchronized void reset() {
        ReadLog.logInfo("ModelBuilder", "call reset");
        if (executor != null) {
            ReadLog.logInfo("ModelBuilder", "page build pool shut down");
            executor.shutdownNow();
        }

        if (thread != null) {
            thread.interrupt();
            ReadLog.logInfo("ModelBuilder", "page write thread shut down");
        }

        releaseCache();
    }

    public void setOpfModel(OpfFileModel opfModel) {
        if (opfModel == null) {
            return;
        }

        this.opfModel = opfModel;
    }

    /**
     * Needs a config with both layout and read-setting providers, and otherwise does nothing.
     * clearDisk deletes the whole cache directory, which holds the count files of all books. The
     * counts are always cleared, but a run starts only when none has started and a listener was
     * given.
     */
    public synchronized void updateChapterPageInfo(XHtmlPageCalculationListener listener, boolean clearDisk) {
        FormatRenderConfig renderConfig = this.renderConfig;
        if (renderConfig == null
                || renderConfig.getLayoutParamsProvider() == null
                || renderConfig.getReadSettingProvider() == null) {

            return;
        }

        ReadLog.logInfo("ModelBuilder", "updateChapterPageInfo " + clearDisk + " calculatedPageNum=" + calculated);
        if (clearDisk) {
            try {
                FileUtils.deleteRecursively(new File(getCacheDir()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.listener = listener;
        lock.lock();
        pageCounts.clear();
        lock.unlock();
        if (!this.calculated && this.listener != null) {
            this.calculated = true;
            startCalculation();
        }
    }

    /**
     * Does nothing when the chapter is already counted; otherwise it starts a run over every
     * uncounted chapter if none has started. Unlike updateChapterPageInfo, it keeps the existing
     * counts and starts even with a null listener.
     */
    public synchronized void ensureChapterPageCount(int chapterIndex, XHtmlPageCalculationListener listener) {
        if (renderConfig == null
                || renderConfig.getLayoutParamsProvider() == null
                || renderConfig.getReadSettingProvider() == null) {

            return;
        }

        lock.lock();
        Integer pageCount = pageCounts.get(chapterIndex);
        lock.unlock();
        if (pageCount != null) {
            return;
        }

        this.listener = listener;

        if (!this.calculated) {
            this.calculated = true;
            startCalculation();
        }
    }
}
