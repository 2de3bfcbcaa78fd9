package com.qq.reader.readengine.fileparse;

import android.text.TextUtils;

import com.qq.reader.readengine.model.QRTxtBook;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import format.txt.layout.IChapterTitleMatcher;
import format.txt.layout.format.DefChapterTitleMatcher;

/**
 * Reads a text book: decodes the file in the book's charset and splits it into chapters at the lines
 * that look like chapter titles (the book's own title pattern, else the default one). A book without
 * such lines is one chapter named after the book.
 */
public class TxtBookParser extends BookParser {

    /** A chapter of the text: its title and where it starts (chars from the start of the text). */
    public static final class Chapter {
        public final String title;
        public final long startOffset;

        Chapter(String title, long startOffset) {
            this.title = title;
            this.startOffset = startOffset;
        }
    }

    /** Longest line taken for a title. */
    private static final int MAX_TITLE_LENGTH = 50;

    private final List<Chapter> chapters = new ArrayList<>();
    private long textLength;

    public TxtBookParser(QRTxtBook book) {
        super(book);
    }

    private QRTxtBook txtBook() {
        return (QRTxtBook) book;
    }

    private IChapterTitleMatcher titleMatcher() {
        String rule = txtBook().getChapterRule();
        if (!TextUtils.isEmpty(rule)) {
            try {
                final Pattern pattern = Pattern.compile(rule);
                return str -> pattern.matcher(str).find();
            } catch (PatternSyntaxException e) {
                // a bad rule of the reader falls back to the default titles
            }
        }
        return new DefChapterTitleMatcher();
    }

    @Override
    public synchronized boolean open() {
        if (opened) {
            return true;
        }
        if (book.getBookPath() == null) {
            return false;
        }
        IChapterTitleMatcher matcher = titleMatcher();
        List<Chapter> found = new ArrayList<>();
        long offset = 0;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(book.getBookPath()), txtBook().getCharsetName()))) {
            String line;
            while ((line = reader.readLine()) != null && !released) {
                String trim = line.trim();
                if (trim.length() > 0 && trim.length() <= MAX_TITLE_LENGTH && matcher.matches(trim)) {
                    found.add(new Chapter(trim, offset));
                }
                offset += line.length() + 1;
            }
        } catch (IOException e) {
            return false;
        }
        if (found.isEmpty() || found.get(0).startOffset > 0) {
            found.add(0, new Chapter(book.getBookName(), 0));
        }
        synchronized (chapters) {
            chapters.clear();
            chapters.addAll(found);
        }
        textLength = offset;
        opened = true;
        loaded = true;
        return true;
    }

    public List<Chapter> getChapters() {
        synchronized (chapters) {
            return Collections.unmodifiableList(new ArrayList<>(chapters));
        }
    }

    /** Length of the decoded text in chars (line breaks counted as one). */
    public long getTextLength() {
        return textLength;
    }

    /** Index of the chapter that holds a char offset of the text. */
    public int findChapterIndex(long offset) {
        synchronized (chapters) {
            int index = 0;
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i).startOffset <= offset) {
                    index = i;
                } else {
                    break;
                }
            }
            return index;
        }
    }

    @Override
    public void release() {
        super.release();
        synchronized (chapters) {
            chapters.clear();
        }
    }
}
