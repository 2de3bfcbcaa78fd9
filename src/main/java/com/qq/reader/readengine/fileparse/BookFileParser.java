package com.qq.reader.readengine.fileparse;

import com.ixlefen.readbase.model.ReadPoint;
import com.ixlefen.readbase.position.ReadPosition;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.OnlineChapterModel;
import com.qq.reader.readengine.model.QRBook;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A parser of a book that comes as one file per chapter (an online book read chapter by chapter):
 * it knows the chapters (a MultiFile), reads the chapter that is read into its text and places
 * points by chapter. Chapter indexes start at 1.
 */
public abstract class BookFileParser extends BookParser implements OnlineChapterModel {

    protected MultiFile multiFile;
    protected int currentChapterIndex = 1;
    protected long currentChapterId;
    protected String currentFilePath;
    protected String chapterText = "";
    protected int readProgress;

    protected BookFileParser(QRBook book, MultiFile multiFile) {
        super(book);
        this.multiFile = multiFile;
    }

    public MultiFile getMultiFile() {
        return multiFile;
    }

    /** The chapter files, to look for newly downloaded ones. */
    public MultiFile getChapterFiles() {
        return multiFile;
    }

    /** The chapters by index, to check that one is there and to get its info. */
    public MultiFile getChapterManager() {
        return multiFile;
    }

    /** The chapters by id. */
    public MultiFile getChapterSource() {
        return multiFile;
    }

    public int getChapterCount() {
        return multiFile == null ? 0 : multiFile.getChapterCount();
    }

    /** The chapter of a point: its index when it has one, else the chapter of its id, else the current one. */
    public int getChapterIndex(ReadPoint point) {
        if (point == null) {
            return currentChapterIndex;
        }
        if (point.getChapterIndex() > 0) {
            return point.getChapterIndex();
        }
        if (point.getChapterId() > 0 && multiFile != null) {
            int index = multiFile.indexOf(point.getChapterId());
            if (index > 0) {
                return index;
            }
            return currentChapterIndex;
        }
        return currentChapterIndex;
    }

    /** Same as {@link #getChapterIndex(ReadPoint)}. */
    public int getChapterIndexOf(ReadPoint point) {
        return getChapterIndex(point);
    }

    /** The chapter (page of the chapter list) a point falls in. */
    public int getPageIndex(ReadPoint point) {
        return getChapterIndex(point);
    }

    /** The start of the chapter before the point's; throws when the point is in the first one. */
    public ReadPoint getPrevChapterPoint(ReadPoint point) {
        int index = getChapterIndex(point);
        if (index <= 1) {
            throw new IllegalStateException("no chapter before " + index);
        }
        ReadPoint prev = new ReadPoint();
        prev.setChapterPosition(index - 1, 0);
        prev.setChapterMode(true);
        return prev;
    }

    /** The start of the chapter after the point's; throws when the point is in the last one. */
    public ReadPoint getNextChapterPoint(ReadPoint point) {
        int index = getChapterIndex(point);
        if (index >= getChapterCount()) {
            throw new IllegalStateException("no chapter after " + index);
        }
        ReadPoint next = new ReadPoint();
        next.setChapterPosition(index + 1, 0);
        next.setChapterMode(true);
        return next;
    }

    /** "title (index/count)" of the chapter being read, for the progress bar. */
    public String getReadChapterInfo() {
        OnlineChapter chapter = multiFile == null ? null : multiFile.getChapterInfo(currentChapterIndex);
        String title = chapter != null && chapter.getChapterName() != null ? chapter.getChapterName()
                : "第" + currentChapterIndex + "章";
        return title + " (" + currentChapterIndex + "/" + Math.max(getChapterCount(), currentChapterIndex) + ")";
    }

    public int getCurrentChapterIndex() {
        return currentChapterIndex;
    }

    @Override
    public int getCurChapterIndex() {
        return currentChapterIndex;
    }

    /** Progress in the chapter being read, 0..100. */
    @Override
    public void setReadProgress(int progress) {
        readProgress = Math.max(0, Math.min(100, progress));
    }

    public int getReadProgress() {
        return readProgress;
    }

    /** The text of the chapter being read. */
    public String getChapterText() {
        return chapterText;
    }

    /** Reads a chapter's file as the chapter the point is in. */
    public void loadChapter(String filePath, ReadPosition point) throws FileNotFoundException {
        File file = new File(filePath == null ? "" : filePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(filePath);
        }
        try {
            chapterText = decode(readAll(file));
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(filePath + ": " + e.getMessage());
        }
        currentFilePath = filePath;
        if (point != null) {
            currentChapterIndex = getChapterIndex(point);
            currentChapterId = point.getChapterId();
        }
        opened = true;
        loaded = true;
    }

    /** The chapter's text from its bytes, in the book's charset. */
    protected String decode(byte[] bytes) throws IOException {
        return new String(bytes, BookFileUtils.charsetName(book == null ? BookFileUtils.ENCODING_UTF8 : book.getEncoding()));
    }

    protected static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(file.length(), Integer.MAX_VALUE));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Opens the chapter file of the current chapter. */
    @Override
    public boolean open() {
        if (opened) {
            return true;
        }
        if (multiFile == null) {
            return false;
        }
        File file = multiFile.getChapterFile(currentChapterIndex);
        try {
            ReadPosition point = new ReadPosition();
            point.setChapterPosition(currentChapterIndex, 0);
            loadChapter(file.getPath(), point);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        }
    }

    @Override
    public void release() {
        super.release();
        chapterText = "";
    }
}
