/*
 * Scans a text file on a background thread for chapter-title lines and turns each into a
 * LocalMark. MyThread reads the file in blocks, keeps the first bytes of each line, and
 * matchSeparator tracks how far a byte pattern has matched. At each newline a fully matched short
 * line becomes a mark, which is reported to the listener as MARK_CONTENT and added to the shared
 * static list. After a normal scan a start-of-file mark is added if none was found, the list is
 * saved through BookmarkHandle and MARK_BUILDING goes to both listeners; cancellation or an error
 * sends MARK_CANCEL instead.
 */
package com.qq.reader.module.bookchapter;

import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.qq.reader.common.utils.Utility;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.model.Mark;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class ChapterParser {

    /**
     * Sent once after a normal scan, after the marks are saved; mark is null.
     */
    public static final int MARK_BUILDING = 300;

    /**
     * Sent once per detected title, with the new mark.
     */
    public static final int MARK_CONTENT = 301;

    /**
     * Sent when the scan stopped because cancelled was set or an exception occurred; mark is null.
     */
    public static final int MARK_CANCEL = 302;

    private String filePath;

    private String bookName;

    private volatile boolean running;

    private volatile boolean notifying;

    // Byte sequences matched at the start of a line to detect chapter titles
    private int separatorPatterns[][] = new int[][]{new int[]{-25, -84, -84}, new int[]{44, 123}, new int[]{123, 44}, new int[]{-75, -38}};

    /**
     * Number of pattern bytes matched so far on the current line; reset to 0 at each newline.
     */
    private int matchIndex = 0;

    private ChapterParserListener listener;

    private ChapterParserListener secondListener;

    /**
     * Static, so every parser shares one list; each run clears it before scanning.
     */
    private static ArrayList<Mark> marks = new ArrayList<Mark>();

    /**
     * charPosition is the file offset of the byte being scanned and carries over between blocks,
     * so mark offsets are file-wide.
     */
    private long charPosition = 0, fileLength = 0;

    /**
     * Checked before every byte, so a cancel stops the scan mid-block.
     */
    private volatile boolean cancelled = false;

    private class MyThread extends Thread {
        @Override
        public void run() {
            RandomAccessFile r = null;
            if (marks.size() != 0) {
                marks.clear();
            }
            // Only the first 200 bytes of a line are stored and matched, while lineLen keeps
            // counting every byte.
            final int BUFF_LEN = 200;
            byte line[] = new byte[BUFF_LEN];
            int lineLen = 0;
            boolean failed = false;
            try {
                r = new RandomAccessFile(filePath, "r");
                fileLength = r.length();
                long totalLen = 0;
                int blockSize = 150 * 1024;
                // Blocks are 150 KB, or the whole file when it is smaller. An empty file gives a
                // zero-length buffer, the loop never runs, and the default mark follows.
                blockSize = Math.min((int) r.length(), blockSize);
                byte[] data = new byte[blockSize];
                readLoop:
                while ((totalLen < r.length())) {
                    // The last block reads only what remains, e.g. a 400 KB file is read as 150,
                    // 150, then 100 KB.
                    int curReadLen = (int) (Math.min(data.length, r.length() - totalLen));
                    r.read(data, 0, curReadLen);
                    totalLen = totalLen + curReadLen;
                    for (int index = 0; index < curReadLen; ++index) {
                        if (cancelled) {
                            break readLoop;
                        }
                        if (data[index] == '\n') {
                            if (lineLen < BUFF_LEN) {
                                // A line is a title only if it fit in the buffer, has more than
                                // one byte, and matched the whole first pattern. A final line
                                // without a trailing newline is never checked.
                                if (lineLen > 1 && matchIndex == separatorPatterns[0].length) {
                                    byte lineStr[] = new byte[lineLen];
                                    System.arraycopy(line, 0, lineStr, 0, lineLen);
                                    Mark chapterMark = new LocalMark(bookName, filePath, fileLength, 2, false);
                                    // charPosition still points at the newline, so subtracting
                                    // lineLen gives the line's first byte, e.g. a 10-byte line
                                    // ending at offset 1010 starts at 1000.
                                    chapterMark.setStartPoint(charPosition - lineLen)
                                            .setDescriptionStr(Utility.convertText(new String(lineStr, "UTF-8").trim(), false));
                                    if (listener != null) {
                                        notifying = false;
                                        listener.onResult(MARK_CONTENT, chapterMark);
                                    }
                                    marks.add(chapterMark);
                                }
                            }
                            matchIndex = 0;
                            long linePosition = charPosition;
                            lineLen = 0;
                        } else {
                            if (lineLen < BUFF_LEN) {
                                // Matching runs on every stored byte, so the pattern can appear
                                // anywhere within the first 200 bytes of the line.
                                matchSeparator(data[index], 0);
                                line[lineLen] = data[index];
                            }
                            ++lineLen;
                        }
                        ++charPosition;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            } finally {
                // Results are sent only when the file was opened; if opening failed, r is null and
                // no callback runs.
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 判断是否取消
                    if (cancelled || failed) {
                        // If any callback here throws, the thread returns at once, skipping the
                        // remaining steps and running = false.
                        try {
                            if (listener != null) {
                                notifying = false;
                                listener.onResult(MARK_CANCEL, null);
                            }
                        } catch (Exception exx) {
                            return;
                        }
                    } else {
                        // A file with no detected titles still gets one mark at offset 0, so a
                        // normal run never ends with an empty list.
                        if (marks.size() == 0) {
                            Mark mark = new LocalMark(bookName, filePath, fileLength, 2, false);
                            mark.setStartPoint(0L)
                                    .setDescriptionStr(Utility.convertText("首页", false));
                            try {
                                if (listener != null) {
                                    notifying = false;
                                    listener.onResult(MARK_CONTENT, mark);
                                }
                            } catch (Exception exx) {
                                return;
                            }
                            marks.add(mark);
                        }

                        // Marks are saved before MARK_BUILDING is sent, so the store is up to date
                        // when listeners react.
                        BookmarkHandle.getInstance().saveMarks(filePath, getMarks(), true);
                        try {
                            if (listener != null) {
                                notifying = false;
                                listener.onResult(MARK_BUILDING, null);
                            }
                            // secondListener only hears MARK_BUILDING.
                            if (secondListener != null) {
                                secondListener.onResult(MARK_BUILDING, null);
                            }
                        } catch (Exception exx) {
                            return;
                        }
                    }
                }
                running = false;
            }

        }
    }

    private ChapterParser() {
    }

    /**
     * Advances on the expected byte. On a mismatch after a partial match it steps back one instead
     * of resetting, and once matchIndex reaches the pattern length neither branch applies, so a
     * full match holds until the newline. E.g. for three distinct pattern bytes p0 p1 p2, the
     * input p0, p1, x, p2 gives 1, 2, 1, 0.
     */
    private void matchSeparator(byte value, int typeIndex) {
        if (matchIndex < separatorPatterns[typeIndex].length && separatorPatterns[typeIndex][matchIndex] == value) {
            ++matchIndex;
        } else if (matchIndex < separatorPatterns[typeIndex].length && matchIndex > 0) {
            --matchIndex;
        }
    }

    public interface ChapterParserListener {
        /**
         * @param type {@link ChapterParser#MARK_BUILDING ChapterParser.MARK_BUILDING}
         * @param mark 当前类型type == MARK_BUILDING时为null，MARK_CONTENT时为一个Mark类
         */
        public void onResult(int type, Mark mark);
    }

    /**
     * Copies the shared list into a new array, and returns null rather than an empty array when
     * there are no marks.
     */
    public Mark[] getMarks() {
        if (marks.size() > 0) {
            Mark[] _m = new Mark[marks.size()];
            marks.toArray(_m);
            return _m;
        }
        return null;
    }
}
