package com.qq.reader.readengine.kernel;

import android.graphics.Paint;
import android.os.Handler;
import android.util.SparseArray;

import com.ixlefen.readbase.mark.QBookMarkPoint;
import com.ixlefen.readbase.model.ReadPoint;
import com.ixlefen.readbase.page.ReadPage;
import com.ixlefen.readbase.point.PagePoint;
import com.ixlefen.readbase.position.ReadPosition;
import com.qq.reader.common.db.handle.DbCallback;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.readpage.business.paypage.PayPage;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.module.readpage.business.paypage.PayPageLayer;
import com.qq.reader.module.readpage.business.paypage.PayPageManager;
import com.qq.reader.module.readpage.readerui.layer.core.PageLayers;
import com.qq.reader.readengine.cache.PageCache;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.epublib.EpubBookParser;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QRBook;
import com.xx.reader.bookshelf.model.Mark;

import format.epub.view.TextCursor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * The read kernel of the reader page: it holds the parser of the open book, has the engine lay
 * out its text into pages, knows the page that is shown and the book's marks, and moves to points
 * of the book. The page view draws what it gives.
 */
public class BookCore {

    /** Page mode: one page. */
    public static final int PAGE_MODE_SINGLE = 0;
    /** Page mode: the pages scroll. */
    public static final int PAGE_MODE_SCROLL = 1;
    /** Page mode: two pages side by side (landscape). */
    public static final int PAGE_MODE_DOUBLE = 2;

    /** Layout: the text flows into pages of the screen's size. */
    public static final int LAYOUT_REFLOW = 1;
    /** Layout: the book's pages have a fixed size (a fixed-layout EPUB). */
    public static final int LAYOUT_FIXED = 2;

    /** Footer: progress in percent of the book. */
    public static final int FOOTER_PERCENT = 0;
    /** Footer: progress in the chapter. */
    public static final int FOOTER_CHAPTER = 1;

    /** Loads the kernel's book; the screen it reports its database work to is its DbCallback. */
    public class BookLoader {
        private DbCallback dbCallback;

        public QRBook getBook() {
            return BookCore.this.getBook();
        }

        public void setDbCallback(DbCallback dbCallback) {
            this.dbCallback = dbCallback;
        }

        public DbCallback getDbCallback() {
            return dbCallback;
        }
    }

    /** The reader's settings as the kernel lays out with them. */
    public class ReadConfig {
        /** The text zoom: the text size in hundredths of a pixel (48px is 4800). */
        public int getZoom() {
            return Math.round(paint.getTextSize() * 100);
        }
    }

    private final BookLoader bookLoader = new BookLoader();
    private final ReadConfig readConfig = new ReadConfig();
    private final PayPageController payPageController = new PayPageController();
    private final PayPageManager payPageManager = new PayPageManager(payPageController);
    private final PayPageLayer payPageLayer = new PayPageLayer(payPageController);
    private final PageLayers pageLayers = new PageLayers();
    private final Paint paint;
    private final ReaderEngine engine;
    private final PageCache pageCache = new PageCache();
    private final SparseArray<Mark> marks = new SparseArray<>();
    private BookParser input;
    private Handler handler;
    private volatile boolean opened;
    private volatile boolean loading;
    private int pageMode = PAGE_MODE_SINGLE;

    public BookCore() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        engine = new ReaderEngine(paint);
        engine.setPayPageController(payPageController);
        pageLayers.setChapterSource(engine);
    }

    public Paint getPaint() {
        return paint;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /** The parser of the book to read; the book is laid out when it is opened. */
    public synchronized void setInput(BookParser input) {
        if (this.input != input) {
            this.input = input;
            opened = false;
            engine.setInput(input);
            pageCache.reset();
        }
    }

    public synchronized BookParser getInput() {
        return input;
    }

    public QRBook getBook() {
        BookParser parser = input;
        return parser == null ? null : parser.getBook();
    }

    /**
     * Opens the book: the parser reads it and the engine takes its text, then the mark of the book
     * (if one was given) decides the first page. A charset the system doesn't know is thrown.
     */
    public synchronized boolean open() throws UnsupportedEncodingException {
        if (input == null) {
            return false;
        }
        loading = true;
        try {
            opened = engine.load();
        } catch (UnsupportedEncodingException e) {
            throw e;
        } catch (IOException e) {
            opened = false;
        } finally {
            loading = false;
        }
        if (opened) {
            Mark mark = marks.get(1);
            engine.gotoOffset(markOffset(mark));
            pageCache.reset();
        }
        return opened;
    }

    public BookLoader getBookLoader() {
        return bookLoader;
    }

    public ReadConfig getReadConfig() {
        return readConfig;
    }

    /** The state of the chapter pay page the kernel shows in place of a chapter that must be bought. */
    public PayPageController getPayPageController() {
        return payPageController;
    }

    public PayPageManager getPayPageManager() {
        return payPageManager;
    }

    public PayPageLayer getPayPageLayer() {
        return payPageLayer;
    }

    public PayPage getPayPage() {
        return payPageController.getPayPage();
    }

    /** The layers drawn over the kernel's pages. */
    public PageLayers getLayerManager() {
        return pageLayers;
    }

    public PageLayers getPageLayers() {
        return pageLayers;
    }

    /** The engine as the controller of the built pages (clear, rebuild, build listeners). */
    public ReaderEngine getPageController() {
        return engine;
    }

    /** The engine as the one that draws the pay page. */
    public ReaderEngine getReadEngine() {
        return engine;
    }

    /** The engine that lays the book out. */
    public ReaderEngine getEngine() {
        return engine;
    }

    /** The engine as the source of the shown page. */
    public ReaderEngine getReaderInput() {
        return engine;
    }

    /** The engine as the pager (its current position, refresh). */
    public ReaderEngine getPager() {
        return engine;
    }

    /** The engine as the manager of the pages. */
    public ReaderEngine getPageManager() {
        return engine;
    }

    public ReadPage getCurrentPage() {
        return engine.getCurrentPage();
    }

    public ReadPage getCurPage() {
        return engine.getCurrentPage();
    }

    public PageCache getPageCache() {
        return pageCache;
    }

    /** Where the shown page starts; an empty point (state 0) while no book is open. */
    public PagePoint getCurrentPoint() {
        if (!opened) {
            return new PagePoint();
        }
        ReadPage page = engine.getCurrentPage();
        PagePoint point = new PagePoint();
        point.setPosition(page.getStart());
        point.setChapterIndex(page.getChapterIndex());
        point.setChapterOffset(page.getStart());
        point.setChapterMode(engine.getEngineType() == ReaderEngine.ENGINE_EPUB || input instanceof BookFileParser);
        return point;
    }

    /** Where the shown page starts; an empty position (state 0) while no book is open. */
    public ReadPosition getCurrentPosition() {
        return opened ? engine.getStartPoint() : new ReadPosition();
    }

    /** The point at a share (0..1) of the book's text. */
    public QBookMarkPoint getPointByProgress(double progress) {
        double p = Math.max(0d, Math.min(1d, progress));
        QBookMarkPoint point = new QBookMarkPoint();
        long offset = (long) (p * engine.getTotalLength());
        point.setChapterIndex(engine.getChapterIndex());
        point.setChapterOffset(offset);
        point.setPosition(offset);
        return point;
    }

    public long getTotalLength() {
        return engine.getTotalLength();
    }

    /** Share of the book read up to the end of the shown page, 0..1. */
    public double getReadPercent() {
        return opened ? engine.getReadPercent() : 0d;
    }

    /** Same as {@link #getReadPercent()}, boxed as the progress bar asks for it. */
    public Double getReadProgress() {
        return getReadPercent();
    }

    /**
     * Shows the page of a point: an EPUB's chapter first if the point names another one, then the
     * page that holds its offset. False when no book is open or the chapter isn't there.
     */
    public synchronized boolean jumpToPoint(ReadPoint point, boolean drawProgress, boolean fromProgress, boolean directToPoint) {
        if (point == null || !opened) {
            return false;
        }
        long offset = point.getPosition();
        if (engine.getEngineType() == ReaderEngine.ENGINE_EPUB || input instanceof BookFileParser) {
            int chapter = point.getChapterIndex();
            if (chapter > 0 && chapter != engine.getChapterIndex() && !engine.loadChapter(chapter)) {
                return false;
            }
            offset = point.isChapterMode() || chapter > 0 ? point.getChapterOffset() : offset;
        }
        engine.gotoOffset(offset);
        pageCache.reset();
        return true;
    }

    /** Same as {@link #jumpToPoint(ReadPoint, boolean, boolean, boolean)}. */
    public boolean gotoPoint(ReadPoint point, boolean drawProgress, boolean fromProgress, boolean directToPoint) {
        return jumpToPoint(point, drawProgress, fromProgress, directToPoint);
    }

    /** Same as {@link #jumpToPoint(ReadPoint, boolean, boolean, boolean)}. */
    public boolean gotoPosition(ReadPoint point, boolean drawProgress, boolean fromProgress, boolean directToPoint) {
        return jumpToPoint(point, drawProgress, fromProgress, directToPoint);
    }

    /** Keeps a mark of the book (by its type) and, once open, shows the page it points at. */
    public synchronized void openAtMark(Mark mark) {
        if (mark == null) {
            return;
        }
        marks.put(mark.getType(), mark);
        if (opened) {
            engine.gotoOffset(markOffset(mark));
            pageCache.reset();
        }
    }

    /** Where a mark points: its saved point when that is an offset, else the start. */
    private static long markOffset(Mark mark) {
        String point = mark == null ? null : mark.getStarPointStr();
        if (point != null) {
            try {
                return Math.max(0L, Long.parseLong(point.trim()));
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /**
     * The book's mark of a type (1: where reading stopped), or null. Types 0 and 7 ask for a user's
     * bookmark: one is made at the shown page (the book's path as its id, the page's first line as
     * its text, the progress at the page's end as its percent).
     */
    public synchronized Mark getMark(int type) {
        if ((type == 0 || type == UserMark.TYPE_USER) && opened && input != null) {
            QRBook book = input.getBook();
            ReadPage page = engine.getCurrentPage();
            UserMark mark = new UserMark(book.getBookPath(), book.getLength(), book.getBookName());
            mark.setBookId(book.getBookNetId());
            mark.setStartPoint(page.getStart());
            mark.setStarPointStr(String.valueOf(page.getStart()));
            mark.setDescriptionStr(page.getLines().isEmpty() ? "" : page.getLines().get(0).trim());
            mark.setPercentStr(String.format(Locale.US, "%.1f%%", engine.getReadPercent() * 100));
            return mark;
        }
        return marks.get(type);
    }

    public Mark getMarkByType(int type) {
        return getMark(type);
    }

    public Mark getMarkAt(int type) {
        return getMark(type);
    }

    /** Lays out the shown page again. */
    public void reload() {
        engine.relayout();
        pageCache.reset();
    }

    /** Loads the chapter a chapter book stands on; true when its text is there. */
    public synchronized boolean loadOnlineBook() {
        if (!(input instanceof BookFileParser)) {
            return false;
        }
        try {
            return open();
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    public void cancelLoading() {
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    /** True when a book is open and laid out. */
    public boolean isReady() {
        return opened && input != null;
    }

    public boolean isBookOpened() {
        return opened;
    }

    public boolean isLoaded() {
        return opened && !loading;
    }

    /** True when the shown page is the last of the text. */
    public boolean isAtEnd() {
        return opened && !engine.hasNextPage();
    }

    public int getPageMode() {
        return pageMode;
    }

    public void setPageMode(int pageMode) {
        this.pageMode = pageMode;
        pageCache.reset();
    }

    /** LAYOUT_FIXED for a fixed-layout EPUB, LAYOUT_REFLOW else. */
    public int getLayoutType() {
        QRBook book = getBook();
        if (input instanceof EpubBookParser && book != null && BookFileUtils.isFixedLayout(book.getBookPath())) {
            return LAYOUT_FIXED;
        }
        return LAYOUT_REFLOW;
    }

    /** FOOTER_CHAPTER for books laid out chapter by chapter, FOOTER_PERCENT for a text book. */
    public int getFooterType() {
        return input instanceof EpubBookParser || input instanceof BookFileParser ? FOOTER_CHAPTER : FOOTER_PERCENT;
    }

    public boolean nextPage() {
        boolean turned = opened && engine.nextPage();
        if (!turned && opened && engine.getEngineType() == ReaderEngine.ENGINE_EPUB) {
            turned = engine.loadChapter(engine.getChapterIndex() + 1);
        }
        if (turned) {
            pageCache.reset();
        }
        return turned;
    }

    public boolean previousPage() {
        boolean turned = opened && engine.previousPage();
        if (!turned && opened && engine.getEngineType() == ReaderEngine.ENGINE_EPUB
                && engine.loadChapter(engine.getChapterIndex() - 1)) {
            // the chapter's last page as its pages run from the chapter's start
            ReadPage last = engine.gotoOffset(0);
            while (last.getEnd() < engine.getTotalLength()) {
                last = engine.gotoOffset(last.getEnd());
            }
            turned = true;
        }
        if (turned) {
            pageCache.reset();
        }
        return turned;
    }

    /** A cursor over the paragraphs of the chapter this kernel stands in. */
    public TextCursor getTextCursor() {
        return new TextCursor(this);
    }
}
