package com.qq.reader.module.readpage.readerui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.qq.reader.module.readpage.readerui.layer.core.PageLayers;
import com.qq.reader.readengine.event.PageAreaHelper;
import com.qq.reader.readengine.event.ReadPageFlowLayerOnClickListener;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.MultiFile;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.kernel.epublib.EpubBookParser;
import com.qq.reader.readengine.turnpage.animation.AnimationProvider;

import java.io.UnsupportedEncodingException;

/**
 * The reader's page area: it holds the read kernel (BookCore) and the page view on top that draws
 * the kernel's page, turns pages on taps, keys and auto reading, and hands taps of its zones to the
 * reader screen.
 */
public class ReaderPageSwither extends FrameLayout {

    /** The reader screen turns to pages it has to fetch first (chapters of an online book). */
    public interface PageSwitchListener {
        /** The page before the first one is asked for; res (TURN_FILE_END, TURN_NULL_FILE) tells why. Returns the fetch's state. */
        int lastPage(int res);

        /** The page after the last one is asked for. Returns the fetch's state. */
        int nextPage(int res, boolean actionpage);

        /** The last page of a chapter read chapter by chapter was reached by turning (the next one is readied). */
        void performLastPage();
    }

    /** A tap on the page; true when it was taken. */
    public interface OnAreaClickListener {
        boolean onAreaClick(View view, MotionEvent event);
    }

    /** A slide in the middle column (brightness); x is the slide's distance. */
    public interface OnMiddleTouchListener {
        boolean onMiddleTouch(int x);
    }

    /** Told when the shown page changed (the footer shows its progress). */
    public interface PageChangeListener {
        void onPageChanged(BookCore core);
    }

    /** What the page area hands to the layers over the text: the back zone and the flow layer's clicks. */
    public static class PageContext {
        private final Area backArea = new Area();
        private ReadPageFlowLayerOnClickListener flowLayerOnClickListener;

        public Area getBackArea() {
            return backArea;
        }

        public void setFlowLayerOnClickListener(ReadPageFlowLayerOnClickListener listener) {
            flowLayerOnClickListener = listener;
        }

        public ReadPageFlowLayerOnClickListener getFlowLayerOnClickListener() {
            return flowLayerOnClickListener;
        }
    }

    /** A zone of the page (empty until a layer sets its bounds). */
    public static class Area {
        private final Rect bounds = new Rect();

        public void set(int left, int top, int right, int bottom) {
            bounds.set(left, top, right, bottom);
        }

        public boolean isHit(MotionEvent event) {
            return event != null && !bounds.isEmpty() && bounds.contains((int) event.getX(), (int) event.getY());
        }
    }

    /** Turn result: the text of the file (chapter) ended; the neighbour file is read. */
    public static final int TURN_FILE_END = 3;
    /** Turn result: the neighbour chapter's file isn't there; it is fetched. */
    public static final int TURN_NULL_FILE = 4;

    /** Flow layer event: a click on the page's paint context (the text). */
    public static final int EVENT_PAGE_PAINT_CONTEXT_ONCLICK = 1002;

    /** Auto reading turns a page every this many ms. */
    private static final long AUTO_READ_INTERVAL = 15000L;

    private final BookCore bookCore = new BookCore();
    private final PageContext pageContext = new PageContext();
    private ReaderPageViewFactory factory;
    private ReaderTextPageView topPage;
    private Handler handler;
    private PageSwitchListener turnPageListener;
    private PageChangeListener pageChangeListener;
    private OnAreaClickListener onAreaClickListener;
    private OnMiddleTouchListener onMiddleTouchListener;
    private View endPageView;
    private View fixedBottomView;
    private int viewMode;
    private boolean nightMode;
    private boolean inBackground;
    private boolean autoReading;
    private boolean autoReadStop;
    private float downX;
    private float downY;
    private final Runnable autoReadTurn = new Runnable() {
        @Override
        public void run() {
            if (autoReading && !autoReadStop) {
                if (turnToNextPage()) {
                    postDelayed(this, AUTO_READ_INTERVAL);
                } else {
                    autoReading = false;
                }
            }
        }
    };

    public ReaderPageSwither(Context context) {
        this(context, null);
    }

    public ReaderPageSwither(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    public BookCore getBookCore() {
        return bookCore;
    }

    /** The page view on top; made by the factory (or plainly) when first asked for. */
    public ReaderTextPageView getTopPage() {
        if (topPage == null) {
            topPage = factory != null ? factory.createPageView() : new ReaderTextPageView(getContext());
            topPage.setBookCore(bookCore);
            addView(topPage, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            applyColors();
        }
        return topPage;
    }

    public void setFactory(ReaderPageViewFactory factory) {
        this.factory = factory;
    }

    public PageLayers getPageLayers() {
        return bookCore.getPageLayers();
    }

    /** Adds a layer over the page. */
    public void addPageLayer(com.qq.reader.module.readpage.readerui.layer.core.PageLayer layer) {
        bookCore.getPageLayers().add(layer);
    }

    /** Readies the page's layers (none are there before the screen adds them). */
    public void initPageLayers() {
        bookCore.getPageLayers().clear();
    }

    public PageContext getmPageContext() {
        return pageContext;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        bookCore.setHandler(handler);
    }

    public void setTurnPageListener(PageSwitchListener listener) {
        this.turnPageListener = listener;
    }

    public void setPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnAreaClickListener(OnAreaClickListener listener) {
        this.onAreaClickListener = listener;
    }

    public void setOnMiddleTouchListener(OnMiddleTouchListener listener) {
        this.onMiddleTouchListener = listener;
    }

    public void setEndPageView(View endPageView) {
        this.endPageView = endPageView;
    }

    public void setFixedBottomView(View fixedBottomView) {
        this.fixedBottomView = fixedBottomView;
    }

    /** The page turn mode the settings chose. */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public int getViewMode() {
        return viewMode;
    }

    /** The parser of the book to read (opened by setText). */
    public void setInput(BookParser parser) {
        bookCore.setInput(parser);
    }

    /** Opens the parser's book and shows its first page (or the page its mark names). */
    public void setText(BookParser parser) throws UnsupportedEncodingException {
        setText(parser, false, true);
    }

    /**
     * Opens the parser's book; fromEnd shows the last page (coming back from the next chapter),
     * cleanFooter clears the footer first.
     */
    public void setText(BookParser parser, boolean fromEnd, boolean cleanFooter) throws UnsupportedEncodingException {
        bookCore.setInput(parser);
        if (cleanFooter) {
            clearFooter();
        }
        if (bookCore.open() && fromEnd) {
            while (bookCore.getEngine().nextPage()) {
                // to the last page
            }
        }
        getTopPage().invalidateContent();
        notifyPageChanged();
    }

    /** The page view takes the new size and lays the text out again: the footer's progress follows it. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::notifyPageChanged);
    }

    private void notifyPageChanged() {
        if (pageChangeListener != null && bookCore.isReady()) {
            pageChangeListener.onPageChanged(bookCore);
        }
    }

    /** Turns to the next page; at the end asks the screen for what comes next. */
    public boolean turnToNextPage() {
        if (bookCore.nextPage()) {
            getTopPage().invalidateContent();
            notifyPageChanged();
            if (turnPageListener != null && bookCore.getInput() instanceof BookFileParser && bookCore.isAtEnd()) {
                turnPageListener.performLastPage();
            }
            return true;
        }
        if (turnPageListener != null) {
            turnPageListener.nextPage(turnResult(1), true);
        }
        return false;
    }

    /**
     * Why a turn left the text: TURN_NULL_FILE when the neighbour chapter (step -1 or 1) of a book
     * read chapter by chapter has no file yet, else TURN_FILE_END.
     */
    private int turnResult(int step) {
        BookParser input = bookCore.getInput();
        if (input instanceof BookFileParser) {
            BookFileParser parser = (BookFileParser) input;
            MultiFile files = parser.getMultiFile();
            int neighbour = parser.getCurrentChapterIndex() + step;
            if (files != null && neighbour >= 1 && neighbour <= parser.getChapterCount() && !files.checkExist(neighbour)) {
                return TURN_NULL_FILE;
            }
        }
        return TURN_FILE_END;
    }

    /** Turns to the page before; at the start asks the screen for what comes before. */
    public boolean turnToPreviousPage() {
        if (bookCore.previousPage()) {
            getTopPage().invalidateContent();
            notifyPageChanged();
            return true;
        }
        if (turnPageListener != null) {
            turnPageListener.lastPage(turnResult(-1));
        }
        return false;
    }

    /** Turns forward with the page turn animation. */
    public void turnForward() {
        AnimationProvider animation = getTopPage().getAnimationProvider();
        int width = getWidth();
        if (turnToNextPage() && width > 0) {
            animation.startScrolling(width, 0, -width, 0, AnimationProvider.Mode.ForceScrolling, 300);
        }
    }

    /** Shows the next (or previous) page after delay ms. */
    public void switchToPage(final boolean previous, int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (previous) {
                    turnToPreviousPage();
                } else {
                    turnToNextPage();
                }
            }
        }, Math.max(0, delay));
    }

    public void onVolumeDown() {
        turnToNextPage();
    }

    public void onVolumeUp() {
        turnToPreviousPage();
    }

    public boolean isTurningPage() {
        return topPage != null && topPage.getAnimationProvider().isAnimating();
    }

    public void abortAnimation() {
        if (topPage != null) {
            topPage.getAnimationProvider().abort();
        }
    }

    public void resetScroll() {
        abortAnimation();
    }

    /** A click that a layer over the text takes (the flow layer); false when none does. */
    public boolean dispatchClick(int x, int y) {
        ReadPageFlowLayerOnClickListener listener = pageContext.getFlowLayerOnClickListener();
        if (listener == null) {
            return false;
        }
        android.os.Bundle data = new android.os.Bundle();
        data.putInt("x", x);
        data.putInt("y", y);
        return listener.handleClick(EVENT_PAGE_PAINT_CONTEXT_ONCLICK, data);
    }

    /**
     * Scrolls on to the right while the book goes on past the shown page: its text's next page, or
     * the next chapter of an EPUB or a book read chapter by chapter. The end page comes after that.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (direction <= 0 || !bookCore.isAtEnd()) {
            return direction > 0 || super.canScrollHorizontally(direction);
        }
        BookParser input = bookCore.getInput();
        int chapter = bookCore.getEngine().getChapterIndex();
        return input instanceof EpubBookParser ? chapter < ((EpubBookParser) input).getChapterCount()
                : input instanceof BookFileParser && chapter < ((BookFileParser) input).getChapterCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (topPage != null && topPage.dispatchToReceiver(event)) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        float dx = event.getX() - downX;
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(dx) > Math.abs(event.getY() - downY)) {
            // a sideways drag turns the page its way, to the next page from right to left
            if (dx < 0) {
                turnToNextPage();
            } else {
                turnToPreviousPage();
            }
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (onAreaClickListener != null) {
                // the screen's listener handles the tap's zone itself (its turns run on its handler)
                onAreaClickListener.onAreaClick(this, event);
                return true;
            }
            int area = PageAreaHelper.getArea(this, event.getX(), event.getY());
            if (area == PageAreaHelper.AREA_NEXT) {
                turnToNextPage();
            } else if (area == PageAreaHelper.AREA_PREVIOUS) {
                turnToPreviousPage();
            }
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && onMiddleTouchListener != null
                && event.getHistorySize() > 0
                && PageAreaHelper.getArea(this, event.getX(), event.getY()) == PageAreaHelper.AREA_MENU) {
            onMiddleTouchListener.onMiddleTouch((int) (event.getX() - event.getHistoricalX(0)));
        }
        return true;
    }

    public void startAutoRead(boolean start) {
        autoReading = start;
        autoReadStop = false;
        removeCallbacks(autoReadTurn);
        if (start) {
            postDelayed(autoReadTurn, AUTO_READ_INTERVAL);
        }
    }

    public void stopAutoRead() {
        stopAutoRead(true);
    }

    public void stopAutoRead(boolean stop) {
        if (stop) {
            autoReading = false;
            removeCallbacks(autoReadTurn);
        }
    }

    /** Holds (true) or lets go on (false) the auto reading. */
    public void setAutoReadStop(boolean stop) {
        autoReadStop = stop;
        if (!stop && autoReading) {
            removeCallbacks(autoReadTurn);
            postDelayed(autoReadTurn, AUTO_READ_INTERVAL);
        }
    }

    public boolean isAutoReading() {
        return autoReading;
    }

    public void setTextSize(float size) {
        bookCore.getEngine().setTextSize(size);
        refreshPages();
    }

    /** The text size the settings panel picked, in pixels (the kernel's zoom is the text size). */
    public void setTextZoom(float zoom) {
        if (zoom > 0) {
            setTextSize(zoom);
        }
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        applyColors();
    }

    private void applyColors() {
        if (topPage != null) {
            if (nightMode) {
                topPage.setColors(Color.rgb(0x1C, 0x1C, 0x1E), Color.rgb(0x8A, 0x8A, 0x8A));
            } else {
                topPage.setColors(Color.rgb(0xF5, 0xF0, 0xE6), Color.rgb(0x33, 0x33, 0x33));
            }
        }
    }

    /** A style (background) of the settings; the page is drawn anew in it. */
    public void applyStyle(int style) {
        refreshPages();
    }

    public void applyPageMode(int pageMode) {
        bookCore.setPageMode(pageMode);
        refreshPages();
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
        if (topPage != null) {
            topPage.setRunInBackground(inBackground);
        }
    }

    public void resume() {
        setInBackground(false);
        refreshPages();
    }

    public void onActivityPause() {
        stopAutoRead(true);
    }

    public void onMenuShown() {
        setAutoReadStop(true);
    }

    /** True when the menu key was taken (it ends a selection). */
    public boolean handleMenuKey(boolean down) {
        if (topPage != null && !topPage.getSelectionController().isEmpty()) {
            exitSelectMode();
            return true;
        }
        return false;
    }

    public void exitSelectMode() {
        if (topPage != null) {
            topPage.getSelectionController().clearSelection();
            ReaderTextPageView.resetSelectState();
            topPage.invalidate();
        }
    }

    /** Draws every page anew. */
    public void refreshPages() {
        if (topPage != null) {
            topPage.invalidateContent();
        }
    }

    public void refreshPage() {
        refreshPages();
    }

    public void refreshPage(PageIndex index) {
        if (topPage != null) {
            topPage.getmPageCache().invalidate(index);
            topPage.invalidate();
        }
    }

    public void refresh() {
        refreshPages();
    }

    public void refreshAll() {
        bookCore.reload();
        refreshPages();
    }

    public void refreshDisplay() {
        refreshPages();
    }

    public void invalidateAll() {
        refreshPages();
        invalidate();
    }

    public void updatePage() {
        refreshPages();
        notifyPageChanged();
    }

    public void updatePageState() {
        notifyPageChanged();
    }

    public void reloadPage() {
        refreshAll();
    }

    public void resetPage() {
        abortAnimation();
        refreshAll();
    }

    /** Lays the pages out again (after a size change); keepPosition stays on the shown text. */
    public void relayout(boolean keepPosition) {
        if (!keepPosition) {
            bookCore.getEngine().gotoOffset(0);
        }
        refreshAll();
    }

    public void clearPageCache() {
        if (topPage != null) {
            topPage.getmPageCache().clear();
        }
        bookCore.getPageCache().clear();
    }

    /** Nothing is shown in the footer until the next page change. */
    public void clearFooter() {
        if (pageChangeListener instanceof PageFooter) {
            ((PageFooter) pageChangeListener).setmFootInfo("");
        }
    }

    public void releaseResources() {
        stopAutoRead(true);
        if (topPage != null) {
            topPage.releaseViews();
            topPage.releaseListeners();
        }
        bookCore.getPageLayers().clear();
    }

    /** Messages of the reader for the page (a changed chapter's data): the page is drawn anew. */
    public void dispatchReaderMessage(Message msg) {
        handlePageMessage(msg);
    }

    public void handlePageMessage(Message msg) {
        refreshPages();
    }

    public void onChapterDataUpdated(Message msg) {
        bookCore.reload();
        refreshPages();
    }

    /** Hands a message of the book to the screen's handler. */
    public void sendBookMessage(Message msg) {
        if (handler != null && msg != null) {
            handler.sendMessage(Message.obtain(msg));
        }
    }

    /** The page's TTS state followed the speech: the page is drawn anew. */
    public void syncTtsState() {
        refreshPages();
    }
}
