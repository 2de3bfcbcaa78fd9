package com.qq.reader.module.readpage.readerui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixlefen.readbase.model.ReadPoint;
import com.ixlefen.readbase.page.ReadPage;
import com.qq.reader.module.readpage.business.note.ParagraphNote;
import com.qq.reader.module.tts.manager.TtsManager;
import com.qq.reader.plugin.tts.model.TtsInputHolder;
import com.qq.reader.module.readpage.readerui.layer.core.PageLayer;
import com.qq.reader.module.readpage.readerui.layer.core.PageLayers;
import com.qq.reader.module.readpage.touch.EpubLinkTouchReceiver;
import com.qq.reader.readengine.cache.PageCache;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.kernel.ReaderEngine;
import com.qq.reader.readengine.model.NoteData;
import com.qq.reader.readengine.model.QRBook;
import com.qq.reader.readengine.textselect.SelectionController;
import com.qq.reader.readengine.turnpage.animation.AnimationProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The page view of the reader: draws the page the kernel lays out (its lines on the page's
 * background) or, while a chapter can't be shown, the state of that chapter (to pay, to log in,
 * to download). It keeps the drawn page in its page cache.
 */
public class ReaderTextPageView extends View {

    /** Selection state: none. */
    public static final int SELECT_NONE = 0;
    /** Selection state: the finger is selecting. */
    public static final int SELECT_SELECTING = 1;
    /** Selection state: a selection stands with its menu. */
    public static final int SELECT_SELECTED = 2;

    /** The selection state of the reader's pages. */
    public static int selectState = SELECT_NONE;
    /** Index of the page that was shown last, -1 when none. */
    public static int sLastPageIndex = -1;

    /** Page state: the text shows. */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_NEED_PAY = 1;
    public static final int STATE_NEED_LOGIN = 2;
    public static final int STATE_NEED_BOTH = 3;
    public static final int STATE_JUMP = 4;
    public static final int STATE_DOWNLOADED = 5;

    /** The layer of the paragraph notes over the page: the notes of the book's chapters and whether they show. */
    public class NoteLayer extends PageLayer {
        private final List<ParagraphNote> notes = new ArrayList<>();
        private boolean noteVisible = true;
        private boolean noteState = true;
        private final List<NoteData> searchMarks = new ArrayList<>();

        /** Takes the book's notes in place of those it had. */
        public void setBookNotes(List<ParagraphNote> bookNotes) {
            synchronized (notes) {
                notes.clear();
                if (bookNotes != null) {
                    notes.addAll(bookNotes);
                }
            }
            invalidateContent();
        }

        /** Adds the notes of a chapter, in place of the notes it had of that chapter. */
        public void addChapterNotes(List<ParagraphNote> chapterNotes) {
            if (chapterNotes == null || chapterNotes.isEmpty()) {
                return;
            }
            synchronized (notes) {
                int chapterId = chapterNotes.get(0).getChapterId();
                for (int i = notes.size() - 1; i >= 0; i--) {
                    if (notes.get(i).getChapterId() == chapterId) {
                        notes.remove(i);
                    }
                }
                notes.addAll(chapterNotes);
            }
            invalidateContent();
        }

        public List<ParagraphNote> getNotes() {
            synchronized (notes) {
                return new ArrayList<>(notes);
            }
        }

        public void setNoteVisible(boolean visible) {
            noteVisible = visible;
            invalidateContent();
        }

        public boolean isNoteVisible() {
            return noteVisible;
        }

        /** Whether the notes' marks are on (the reader's note switch). */
        public void setNoteState(boolean state) {
            noteState = state;
            invalidateContent();
        }

        public boolean getNoteState() {
            return noteState;
        }

        /** Marks a search hit on the page (its chapter and offsets), drawn highlighted. */
        public void addSearchMark(NoteData mark) {
            if (mark == null) {
                return;
            }
            synchronized (searchMarks) {
                searchMarks.add(mark);
            }
            invalidateContent();
        }

        /** Takes the search hits' marks off the page. */
        public void clearSearchMarks() {
            synchronized (searchMarks) {
                searchMarks.clear();
            }
            invalidateContent();
        }

        List<NoteData> getSearchMarks() {
            synchronized (searchMarks) {
                return new ArrayList<>(searchMarks);
            }
        }
    }

    /**
     * Reading aloud on the page: the passage being read (its offsets in the text) is drawn
     * highlighted while a reading-aloud session runs.
     */
    public class TtsModeController {
        private TtsInputHolder input;

        /** Shows the passage being read aloud on the page. */
        public void startTts(TtsInputHolder inputHolder) {
            input = inputHolder;
            invalidateContent();
        }

        /** The passage shown, or null when none is or the session ended. */
        TtsInputHolder getInput() {
            if (input != null && !TtsManager.getInstance().isActive()) {
                input = null;
            }
            return input;
        }
    }

    /** The last drawn page, kept to draw again without laying out; null to draw anew. */
    public Bitmap cachedContent;

    private final PageCache pageCache = new PageCache();
    private final NoteLayer noteLayer = new NoteLayer();
    private final TtsModeController ttsModeController = new TtsModeController();
    /** The chapter downloads started from this page; while one runs an empty page says so. */
    private final List<Object> downloadTasks = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Paint markPaint = new Paint();
    private boolean freeBook;
    private final List<View> pendingLayers = new ArrayList<>();
    private EpubLinkTouchReceiver touchEventReceiver;
    private boolean vipState;
    private final SelectionController selectionController = new SelectionController();
    private final AnimationProvider animationProvider;
    private final Paint statePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BookCore bookCore;
    private QRBook book;
    private int bookType;
    private int state = STATE_NORMAL;
    private boolean runInBackground;
    private Runnable refreshRunnable;
    private int backgroundColor = Color.rgb(0xF5, 0xF0, 0xE6);
    private int textColor = Color.rgb(0x33, 0x33, 0x33);

    public ReaderTextPageView(Context context) {
        super(context);
        animationProvider = new AnimationProvider(context, this);
        statePaint.setTextAlign(Paint.Align.CENTER);
        statePaint.setTextSize(40);
    }

    /** Back to no selection. */
    public static void resetSelectState() {
        selectState = SELECT_NONE;
    }

    public void setBookCore(BookCore bookCore) {
        this.bookCore = bookCore;
        invalidateContent();
    }

    public BookCore getBookCore() {
        return bookCore;
    }

    public void setColors(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        invalidateContent();
    }

    /** The book the page shows and its kind; the page is drawn anew. */
    public void setBookInfo(QRBook book, int index, int bookType) {
        this.book = book;
        this.bookType = bookType;
        sLastPageIndex = index;
        invalidateContent();
    }

    /** Same as setBookInfo for a book whose file must be there. */
    public void bindBook(QRBook book, int index, int bookType) throws FileNotFoundException {
        if (book != null && book.getBookPath() != null && book.getReadType() == QRBook.READ_TYPE_LOCAL
                && !new File(book.getBookPath()).exists()) {
            throw new FileNotFoundException(book.getBookPath());
        }
        setBookInfo(book, index, bookType);
    }

    public QRBook getBook() {
        return book;
    }

    public int getBookType() {
        return bookType;
    }

    /**
     * Puts a view over the page (the end page, a notice): it goes into the page area above the
     * page, or waits there until the page is in one.
     */
    public void addLayer(View layer) {
        if (layer == null || layer.getParent() != null) {
            return;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).addView(layer);
        } else if (!pendingLayers.contains(layer)) {
            pendingLayers.add(layer);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof ViewGroup) {
            for (View layer : pendingLayers) {
                if (layer.getParent() == null) {
                    ((ViewGroup) getParent()).addView(layer);
                }
            }
            pendingLayers.clear();
        }
    }

    /** Takes the page's touches first, with the reading point under each (an EPUB's links). */
    public void setTouchEventReceiver(EpubLinkTouchReceiver receiver) {
        this.touchEventReceiver = receiver;
    }

    /** Hands a touch to the touch receiver; true when it took it (followed a link). */
    public boolean dispatchToReceiver(MotionEvent event) {
        if (touchEventReceiver == null || bookCore == null || !bookCore.isReady()) {
            return false;
        }
        return touchEventReceiver.onTouchEvent(event, pointAt(event.getX(), event.getY()));
    }

    /** The reading point under a place of the page: its chapter and the offset of the char there. */
    public ReadPoint pointAt(float x, float y) {
        ReadPoint point = new ReadPoint();
        if (bookCore == null || !bookCore.isReady()) {
            return point;
        }
        ReaderEngine engine = bookCore.getEngine();
        ReadPage page = engine.getCurrentPage();
        List<String> lines = page.getLines();
        long offset = page.getStart();
        if (!lines.isEmpty()) {
            int line = (int) ((y - engine.getPaddingY()) / engine.getLineHeight());
            line = Math.max(0, Math.min(lines.size() - 1, line));
            String text = lines.get(line);
            float width = Math.max(0, x - engine.getPaddingX());
            int chars = bookCore.getPaint().breakText(text, true, width, null);
            offset = page.getLineStarts().get(line) + Math.max(0, Math.min(chars, text.length() - 1));
        }
        point.setChapterPosition(page.getChapterIndex(), offset);
        point.setChapterMode(true);
        return point;
    }

    /** Whether the reader is a VIP (the page's pay notices follow it); the page is drawn anew. */
    public void setVipState(boolean vip) {
        this.vipState = vip;
        invalidateContent();
    }

    public boolean isVipState() {
        return vipState;
    }

    public NoteLayer getNoteLayer() {
        return noteLayer;
    }

    public TtsModeController getTtsModeController() {
        return ttsModeController;
    }

    /** The chapter downloads running for the page: a task is added when it starts and removed when it is done. */
    public List<Object> getDownloadTasks() {
        return downloadTasks;
    }

    /** Whether the book is read free (from the online book's info); the page is drawn anew. */
    public void setFreeBook(boolean freeBook) {
        this.freeBook = freeBook;
        invalidateContent();
    }

    /** The layers over the page (those of the kernel). */
    public PageLayers getLayerManager() {
        return bookCore == null ? null : bookCore.getPageLayers();
    }

    public PageCache getmPageCache() {
        return pageCache;
    }

    /** The drawer's store of the drawn pages. */
    public PageCache getPageDrawer() {
        return pageCache;
    }

    public SelectionController getSelectionController() {
        return selectionController;
    }

    public SelectionController getSelectionHelper() {
        return selectionController;
    }

    public SelectionController getSelectController() {
        return selectionController;
    }

    public AnimationProvider getAnimationProvider() {
        return animationProvider;
    }

    /** While the reader runs in the background nothing is drawn. */
    public void setRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
        if (!runInBackground) {
            invalidate();
        }
    }

    public void setRefreshRunnable(Runnable refreshRunnable) {
        this.refreshRunnable = refreshRunnable;
    }

    public void setSize(int width, int height) {
        if (bookCore != null) {
            bookCore.getEngine().setPageSize(width, height);
        }
        invalidateContent();
    }

    /** True when a page of text is there to show. */
    public boolean hasContent() {
        return bookCore != null && bookCore.isReady() && !bookCore.getCurrentPage().getLines().isEmpty();
    }

    public int getState() {
        return state;
    }

    private void showState(int state) {
        this.state = state;
        invalidateContent();
    }

    public void showNormalState() {
        showState(STATE_NORMAL);
    }

    public void showNeedPayState() {
        showState(STATE_NEED_PAY);
    }

    public void showNeedLoginState() {
        showState(STATE_NEED_LOGIN);
    }

    public void showNeedBothState() {
        showState(STATE_NEED_BOTH);
    }

    public void showJumpState() {
        showState(STATE_JUMP);
    }

    public void showDownloadedState() {
        showState(STATE_DOWNLOADED);
    }

    /** The page is drawn anew at the next draw. */
    public void invalidateContent() {
        pageCache.invalidate(PageIndex.current);
        cachedContent = null;
        invalidate();
    }

    public void releaseViews() {
        pageCache.clear();
        cachedContent = null;
    }

    public void releaseListeners() {
        refreshRunnable = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bookCore != null && w > 0 && h > 0) {
            bookCore.getEngine().setPageSize(w, h);
        }
        invalidateContent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (runInBackground) {
            return;
        }
        if (animationProvider.computeScroll()) {
            canvas.translate(animationProvider.getCurrX() - animationProvider.getStartX(), 0);
        }
        canvas.drawColor(backgroundColor);
        if (state != STATE_NORMAL) {
            drawState(canvas);
            return;
        }
        if (bookCore == null || !bookCore.isReady()) {
            return;
        }
        ReaderEngine engine = bookCore.getEngine();
        if (getWidth() > 0 && getHeight() > 0) {
            engine.setPageSize(getWidth(), getHeight());
        }
        Paint paint = bookCore.getPaint();
        paint.setColor(textColor);
        ReadPage page = engine.getCurrentPage();
        List<String> lines = page.getLines();
        float lineHeight = engine.getLineHeight();
        if (lines.isEmpty() && !downloadTasks.isEmpty()) {
            statePaint.setColor(textColor);
            canvas.drawText("正在下载本章…", getWidth() / 2f, getHeight() / 2f, statePaint);
        }
        markPaint.setColor(Color.argb(0x55, 0xFF, 0xC1, 0x07));
        for (NoteData mark : noteLayer.getSearchMarks()) {
            if (mark.getStartChapter() == page.getChapterIndex()) {
                drawRange(canvas, engine, page, paint, mark.getStartOffset(), mark.getEndOffset());
            }
        }
        TtsInputHolder tts = ttsModeController.getInput();
        if (tts != null) {
            markPaint.setColor(Color.argb(0x40, 0x21, 0x96, 0xF3));
            drawRange(canvas, engine, page, paint, tts.getStart(), tts.getEnd());
        }
        float y = engine.getPaddingY() - paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, engine.getPaddingX(), y, paint);
            y += lineHeight;
        }
        if (refreshRunnable != null) {
            refreshRunnable.run();
        }
    }

    /** Highlights the part of the page's lines between two offsets of its text. */
    private void drawRange(Canvas canvas, ReaderEngine engine, ReadPage page, Paint textPaint, long start, long end) {
        List<String> lines = page.getLines();
        List<Integer> starts = page.getLineStarts();
        float lineHeight = engine.getLineHeight();
        for (int i = 0; i < lines.size() && i < starts.size(); i++) {
            String line = lines.get(i);
            long lineStart = starts.get(i);
            long from = Math.max(start, lineStart);
            long to = Math.min(end, lineStart + line.length());
            if (from >= to) {
                continue;
            }
            float left = engine.getPaddingX() + textPaint.measureText(line, 0, (int) (from - lineStart));
            float right = engine.getPaddingX() + textPaint.measureText(line, 0, (int) (to - lineStart));
            float top = engine.getPaddingY() + i * lineHeight;
            canvas.drawRect(left, top, right, top + lineHeight, markPaint);
        }
    }

    private void drawState(Canvas canvas) {
        statePaint.setColor(textColor);
        String text;
        switch (state) {
            case STATE_NEED_PAY:
                text = "本章需要购买";
                break;
            case STATE_NEED_LOGIN:
                text = "请登录后阅读";
                break;
            case STATE_NEED_BOTH:
                text = "请登录并购买本章";
                break;
            case STATE_JUMP:
                text = "正在跳转…";
                break;
            default:
                text = "下载完成";
                break;
        }
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, statePaint);
    }
}
