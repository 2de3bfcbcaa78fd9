package com.qq.reader.module.bookchapter;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.readengine.model.BookFileUtils;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * The chapter marks of the local text book being read: set from the bookshelf database, or found
 * by parsing the file on a worker thread (lines such as "第十二章 ..." or "Chapter 12"). Listeners
 * hear {@link #STATUS_DONE} with the first mark when a parse ends ({@link #STATUS_CANCELLED} or
 * {@link #STATUS_FAILED} otherwise) and are dropped after it.
 */
public class ChapterManager {

    private static final String TAG = "ChapterManager";

    /** A parse ended; getChapterMarks() holds its marks (the value of ChapterParser.MARK_BUILDING). */
    public static final int STATUS_DONE = 300;
    /** A parse was replaced by a new one before it ended (ChapterParser.MARK_CANCEL). */
    public static final int STATUS_CANCELLED = 302;
    /** The file could not be read. */
    public static final int STATUS_FAILED = 303;

    private static final int MAX_TITLE_LENGTH = 40;
    private static final Pattern TITLE = Pattern.compile(
            "^\\s*(第[0-9０-９零〇一二三四五六七八九十百千万两]+[章节回卷集部篇]|chapter\\s*[0-9]+).*",
            Pattern.CASE_INSENSITIVE);

    private static volatile ChapterManager instance;

    private final List<ChapterLoadListener> listeners = new CopyOnWriteArrayList<>();
    private volatile Mark[] chapterMarks;
    private volatile boolean parsing;
    private int generation;

    public interface ChapterLoadListener {
        void onChapterLoaded(int status, Mark mark);
    }

    public static ChapterManager getInstance() {
        if (instance == null) {
            synchronized (ChapterManager.class) {
                if (instance == null) {
                    instance = new ChapterManager();
                }
            }
        }
        return instance;
    }

    public void setChapterMarks(Mark[] marks) {
        this.chapterMarks = marks;
    }

    public Mark[] getChapterMarks() {
        return chapterMarks;
    }

    public void addChapterLoadListener(ChapterLoadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isParsing() {
        return parsing;
    }

    /**
     * Finds the chapters of the text file. save: the book lies in the app's download folder, so
     * its marks are kept in the bookshelf database for the next opening.
     */
    public void parse(final int encoding, final String path, final String bookName, final boolean save) {
        final int myGeneration;
        synchronized (this) {
            myGeneration = ++generation;
            parsing = true;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Mark[] marks = null;
                int status = STATUS_DONE;
                try {
                    marks = findChapters(encoding, path, bookName);
                    if (save && marks.length > 0) {
                        BookmarkHandle.getInstance().saveMarks(marks);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "parse " + path + ": " + e.getMessage());
                    status = STATUS_FAILED;
                }
                synchronized (ChapterManager.this) {
                    if (myGeneration != generation) {
                        status = STATUS_CANCELLED;
                    } else {
                        parsing = false;
                        if (marks != null) {
                            chapterMarks = marks;
                        }
                    }
                }
                Mark first = marks != null && marks.length > 0 ? marks[0] : null;
                for (ChapterLoadListener listener : listeners) {
                    listener.onChapterLoaded(status, first);
                }
                if (status != STATUS_CANCELLED) {
                    listeners.clear();
                }
            }
        }, "ChapterManager-parse");
        worker.start();
    }

    private static Mark[] findChapters(int encoding, String path, String bookName) throws Exception {
        File file = new File(path);
        long fileLength = file.length();
        Charset charset = Charset.forName(BookFileUtils.charsetName(encoding));
        List<Mark> marks = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset))) {
            long offset = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                String title = line.trim();
                if (title.length() > 0 && title.length() <= MAX_TITLE_LENGTH && TITLE.matcher(title).matches()) {
                    marks.add(newMark(bookName, path, fileLength, offset, title));
                }
                // offsets count chars of the decoded text, line breaks as one, as the kernel lays it out
                offset += line.length() + 1;
            }
        }
        if (marks.isEmpty()) {
            marks.add(newMark(bookName, path, fileLength, 0L, "首页"));
        }
        return marks.toArray(new Mark[0]);
    }

    private static Mark newMark(String bookName, String path, long fileLength, long offset, String title) {
        Mark mark = new LocalMark(bookName, path, fileLength, 2, false);
        mark.setStarPointStr(String.valueOf(offset));
        mark.setStartPoint(offset);
        mark.setDescriptionStr(title);
        return mark;
    }
}
