package com.qq.reader.readengine.kernel;

import android.graphics.Paint;

import com.ixlefen.readbase.model.ChapterContent;
import com.ixlefen.readbase.model.ChapterItem;
import com.ixlefen.readbase.model.ChapterList;
import com.ixlefen.readbase.model.PagePosition;
import com.ixlefen.readbase.page.ReadPage;
import com.ixlefen.readbase.position.ReadPosition;
import com.qq.reader.module.readpage.business.paypage.PayPageController;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.fileparse.TxtBookParser;
import com.qq.reader.readengine.kernel.epublib.EpubBookParser;
import com.qq.reader.readengine.model.QRTxtBook;
import com.qq.reader.readengine.turnpage.TurnPageController;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lays out the text of the book a parser reads into pages of the page size: a local text book as
 * one text (positions are char offsets of the book), an EPUB or a book read chapter by chapter one
 * chapter at a time (positions are offsets of the chapter). Lines are broken with the paint's text
 * width; a line break of the text ends a paragraph.
 */
public class ReaderEngine {

    /** Engine type of a text book. */
    public static final int ENGINE_TXT = 0;
    /** Engine type of an EPUB book. */
    public static final int ENGINE_EPUB = 1;

    private final Paint paint;
    private BookParser input;
    private String text = "";
    private int chapterIndex = 1;
    private int width;
    private int height;
    private int paddingX = 40;
    private int paddingY = 60;
    private float lineSpacing = 1.5f;
    private ReadPage currentPage;
    private PayPageController payPageController;
    private final List<TurnPageController> pageBuildListeners = new CopyOnWriteArrayList<>();

    public ReaderEngine(Paint paint) {
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }

    public synchronized void setInput(BookParser input) {
        this.input = input;
        this.text = "";
        this.chapterIndex = 1;
        this.currentPage = null;
    }

    public synchronized BookParser getInput() {
        return input;
    }

    public synchronized void setPageSize(int width, int height) {
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            relayout();
        }
    }

    public void setPadding(int paddingX, int paddingY) {
        this.paddingX = paddingX;
        this.paddingY = paddingY;
    }

    public int getPaddingX() {
        return paddingX;
    }

    public int getPaddingY() {
        return paddingY;
    }

    public synchronized void setTextSize(float size) {
        if (size > 0 && size != paint.getTextSize()) {
            paint.setTextSize(size);
            relayout();
        }
    }

    /** Height of a line: the font's spacing (at least the text size) times the line spacing. */
    public float getLineHeight() {
        return Math.max(paint.getFontSpacing(), paint.getTextSize()) * lineSpacing;
    }

    /** ENGINE_EPUB for an EPUB book, ENGINE_TXT else. */
    public synchronized int getEngineType() {
        return input instanceof EpubBookParser ? ENGINE_EPUB : ENGINE_TXT;
    }

    /**
     * Reads the text to lay out: the whole text of a local text book, the current chapter of the
     * others. False when the parser can't be opened.
     */
    public synchronized boolean load() throws IOException {
        if (input == null) {
            return false;
        }
        if (!input.isOpened() && !input.open()) {
            return false;
        }
        if (input instanceof TxtBookParser) {
            QRTxtBook book = (QRTxtBook) input.getBook();
            text = readText(book.getBookPath(), book.getCharsetName());
        } else if (input instanceof BookFileParser) {
            text = ((BookFileParser) input).getChapterText();
            chapterIndex = ((BookFileParser) input).getCurrentChapterIndex();
        } else if (input instanceof EpubBookParser) {
            chapterIndex = Math.max(1, ((EpubBookParser) input).getCurrentChapterIndex());
            text = ((EpubBookParser) input).getChapterText(chapterIndex);
        } else {
            text = "";
        }
        currentPage = null;
        return true;
    }

    private static String readText(String path, String charset) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), charset).replace("\r\n", "\n").replace('\r', '\n');
        }
    }

    public synchronized String getText() {
        return text;
    }

    public synchronized long getTotalLength() {
        return text.length();
    }

    /** Moves an EPUB or chapter book to another chapter (index from 1); false when there is none. */
    public synchronized boolean loadChapter(int index) {
        if (input instanceof EpubBookParser) {
            EpubBookParser epub = (EpubBookParser) input;
            if (index < 1 || index > epub.getChapterCount()) {
                return false;
            }
            chapterIndex = index;
            text = epub.getChapterText(index);
            currentPage = null;
            return true;
        }
        return false;
    }

    public synchronized int getChapterIndex() {
        return chapterIndex;
    }

    /** Lays out the page that starts at an offset of the text. */
    public synchronized ReadPage layoutPage(long startOffset) {
        return layoutPage(startOffset, text.length(), getMaxLines());
    }

    /** Lines a page holds. */
    private int getMaxLines() {
        return height <= 0 ? 1 : Math.max(1, (int) ((height - 2 * paddingY) / getLineHeight()));
    }

    /** Lays out up to maxLines lines from an offset, no further than limit. */
    private ReadPage layoutPage(long startOffset, int limit, int maxLines) {
        int start = (int) Math.max(0, Math.min(startOffset, text.length()));
        List<String> lines = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        int usableWidth = Math.max(1, width - 2 * paddingX);
        int pos = start;
        if (pos == 0 && text.length() > 0 && text.charAt(0) == '\uFEFF') {
            // the byte order mark counts in the offsets (as the parser's chapters count it) but isn't drawn
            pos = 1;
        }
        while (lines.size() < maxLines && pos < limit) {
            int lineEnd = text.indexOf('\n', pos);
            if (lineEnd < 0 || lineEnd > limit) {
                lineEnd = limit;
            }
            if (lineEnd == pos) {
                pos++;
                continue;
            }
            int count = fitChars(pos, lineEnd, usableWidth);
            starts.add(pos);
            lines.add(text.substring(pos, pos + count));
            pos += count;
            if (pos == lineEnd && pos < limit) {
                pos++;
            }
        }
        ReadPage page = new ReadPage(chapterIndex, start, pos, lines, starts);
        if (payPageController != null) {
            page.setPageInfo(payPageController.getPageInfo());
        }
        return page;
    }

    /**
     * How many chars from pos (up to end) fit in a line of the width: the longest run whose
     * measured width doesn't exceed it, at least one char.
     */
    private int fitChars(int pos, int end, float width) {
        int low = 1;
        int high = end - pos;
        if (paint.measureText(text, pos, end) <= width) {
            return high;
        }
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (paint.measureText(text, pos, pos + mid) <= width) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return Math.max(1, low);
    }

    /** Lays out and shows the page that holds an offset (the page that starts there). */
    public synchronized ReadPage gotoOffset(long offset) {
        currentPage = layoutPage(lineStartBefore(offset));
        return currentPage;
    }

    private int lineStartBefore(long offset) {
        int o = (int) Math.max(0, Math.min(offset, text.length()));
        if (o == 0 || o >= text.length()) {
            return Math.min(o, text.length());
        }
        return o;
    }

    public synchronized ReadPage getCurrentPage() {
        if (currentPage == null) {
            currentPage = layoutPage(0);
        }
        return currentPage;
    }

    public synchronized boolean hasNextPage() {
        return getCurrentPage().getEnd() < text.length();
    }

    public synchronized boolean hasPreviousPage() {
        return getCurrentPage().getStart() > 0;
    }

    /** Turns to the next page; false at the end of the text. */
    public synchronized boolean nextPage() {
        ReadPage page = getCurrentPage();
        if (page.getEnd() >= text.length()) {
            return false;
        }
        currentPage = layoutPage(page.getEnd());
        for (TurnPageController listener : pageBuildListeners) {
            listener.onNextPageReady(currentPage);
        }
        return true;
    }

    /**
     * Turns to the page before: lays out the lines from the start of a paragraph some pages back up
     * to where the current page starts, and shows the last page's worth of them, which ends there.
     * False at the start of the text.
     */
    public synchronized boolean previousPage() {
        ReadPage page = getCurrentPage();
        int end = (int) page.getStart();
        if (end <= 0) {
            return false;
        }
        int maxLines = getMaxLines();
        int span = Math.max(256, 2 * (int) (page.getEnd() - page.getStart()));
        List<Integer> starts;
        int from;
        do {
            int back = Math.max(0, end - span);
            from = back == 0 ? 0 : text.lastIndexOf('\n', back) + 1;
            starts = layoutPage(from, end, Integer.MAX_VALUE).getLineStarts();
            span *= 2;
        } while (starts.size() < maxLines && from > 0);
        int first = starts.size() <= maxLines ? from : starts.get(starts.size() - maxLines);
        ReadPage candidate = layoutPage(first, end, maxLines);
        currentPage = candidate.getEnd() > candidate.getStart() ? candidate : layoutPage(0);
        for (TurnPageController listener : pageBuildListeners) {
            listener.onLastPageReady(currentPage);
        }
        return true;
    }

    /** Lays out the current page again from its start (after a change of size or font). */
    public synchronized void relayout() {
        if (currentPage != null) {
            currentPage = layoutPage(currentPage.getStart());
        }
    }

    /** Same as {@link #relayout()}. */
    public void refresh() {
        relayout();
    }

    /** Builds the shown page again and tells the page build listeners. */
    public synchronized void rebuildPage() {
        currentPage = layoutPage(currentPage == null ? 0 : currentPage.getStart());
        for (TurnPageController listener : pageBuildListeners) {
            listener.onPageRebuilt(currentPage);
        }
    }

    /** Drops the laid out page; the next ask lays it out again from where it started. */
    public synchronized void clearCache() {
        if (currentPage != null) {
            currentPage = layoutPage(currentPage.getStart());
        }
    }

    /** Hears of the pages built as the reader turns; a listener is added once. */
    public void addPageBuildListener(TurnPageController listener) {
        if (listener != null && !pageBuildListeners.contains(listener)) {
            pageBuildListeners.add(listener);
        }
    }

    public void removePageBuildListener(TurnPageController listener) {
        pageBuildListeners.remove(listener);
    }

    /** The chapter pay page the engine shows in place of a chapter's text while it must be bought. */
    public synchronized void setPayPageController(PayPageController payPageController) {
        this.payPageController = payPageController;
        if (currentPage != null && payPageController != null) {
            currentPage.setPageInfo(payPageController.getPageInfo());
        }
    }

    public synchronized PayPageController getPayPageController() {
        return payPageController;
    }

    /** The pay page of the chapter being read, or null without a pay page controller. */
    public synchronized PayPageController.PayPage getPayPage() {
        return payPageController == null ? null : payPageController.getPayPage();
    }

    /** Where the shown page starts. */
    public synchronized ReadPosition getStartPoint() {
        ReadPosition position = new ReadPosition();
        position.setChapterPosition(chapterIndex, getCurrentPage().getStart());
        return position;
    }

    /** Where the shown page ends. */
    public synchronized ReadPosition getEndPoint() {
        ReadPosition position = new ReadPosition();
        position.setChapterPosition(chapterIndex, getCurrentPage().getEnd());
        return position;
    }

    public synchronized PagePosition getCurrentPosition() {
        PagePosition position = new PagePosition();
        position.setChapterPosition(chapterIndex, getCurrentPage().getStart());
        return position;
    }

    /** Share of the text before the end of the shown page, 0..1. */
    public synchronized double getReadPercent() {
        if (text.isEmpty()) {
            return 0;
        }
        return Math.min(1d, getCurrentPage().getEnd() / (double) text.length());
    }

    /** The chapters of the book: a text book's as its parser found them, an EPUB's by its spine. */
    public synchronized ChapterList getChapterList() {
        ChapterList list = new ChapterList();
        if (input instanceof TxtBookParser) {
            List<TxtBookParser.Chapter> chapters = ((TxtBookParser) input).getChapters();
            for (int i = 0; i < chapters.size(); i++) {
                list.add(new ChapterItem(i + 1, chapters.get(i).title,
                        new ChapterContent(ChapterContent.TYPE_TEXT, chapters.get(i).startOffset, false)));
            }
        } else if (input instanceof EpubBookParser) {
            EpubBookParser epub = (EpubBookParser) input;
            for (int i = 1; i <= epub.getChapterCount(); i++) {
                list.add(new ChapterItem(i, epub.getChapterTitle(i), new ChapterContent(ChapterContent.TYPE_TEXT, 0, false)));
            }
        } else if (input instanceof BookFileParser) {
            BookFileParser parser = (BookFileParser) input;
            for (int i = 1; i <= parser.getChapterCount(); i++) {
                com.qq.reader.module.bookchapter.online.OnlineChapter chapter = parser.getMultiFile().getChapterInfo(i);
                boolean purchasable = chapter != null && !chapter.isPaid() && !parser.getMultiFile().checkExist(i);
                list.add(new ChapterItem(i, chapter == null ? null : chapter.getChapterName(),
                        new ChapterContent(ChapterContent.TYPE_TEXT, 0, purchasable)));
            }
        }
        return list;
    }
}
