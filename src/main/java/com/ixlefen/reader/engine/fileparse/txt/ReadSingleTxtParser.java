/*
 * Reads byte chunks from a memory-mapped text file and ends them at line breaks, so no line is
 * split. For UTF-16LE and UTF-16BE the scan looks for the two-byte newline in that byte order; for
 * any other charset it looks for a single 0x0A byte. Each scan stops after MAX_SCAN_BYTES even
 * without a break. A break ends the chunk only once MIN_LINE_BYTES have been passed, unless a flag
 * lets any break count. readChunk picks the direction and turns any exception into a logged
 * warning and an empty array.
 */
package com.ixlefen.reader.engine.fileparse.txt;

import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.engine.sdk.ReadEngineConstants;

import java.nio.MappedByteBuffer;

/**
 * 本地txt书籍分析解析
 */
public class ReadSingleTxtParser implements QTextParser {
    private MappedByteBuffer buffer = null;//读取的MappedByteBuffer
    private final long length;
    private final String charset;// 文件编码

    /**
     * Both limits are page-count constants times 1024, so they count bytes, not characters.
     */
    private final static int MAX_SCAN_BYTES = ReadEngineConstants.maxPageCount * 1024;
    private final static int MIN_LINE_BYTES = ReadEngineConstants.minPageCount * 1024;

    /**
     * 单本txt解析
     * @param mBuffer map到内存的缓冲区
     * @param charset txt正文编码
     * @param length 文件大小
     */
    public ReadSingleTxtParser(MappedByteBuffer mBuffer, final String charset, final long length) {
        this.buffer = mBuffer;
        this.charset = charset;
        this.length = length;
    }

    /**
     * Scans backward from pivot - 2 for expected1 at result and expected2 at result + 1, then
     * returns the index just after that pair, where the chunk starts. A pair sitting right at
     * pivot - 2, the line end just before pivot, is skipped. If no pair qualifies, the loop ends
     * at 0 or at the scan limit, and that index is returned. Example: pivot 100 with a qualifying
     * pair at 40 and 41 gives 42.
     */
    private int findBreakBackward(int pivot, boolean isInChapter, int expected1, int expected2) {
        int s = pivot - 2;
        int result;
        for (result = s; result > 0; --result) {
            final int bytesFromPreviousBlank = s - result;
            if (bytesFromPreviousBlank > MAX_SCAN_BYTES) {
                break;
            }

            byte cur = this.buffer.get(result);

            byte next = this.buffer.get(result + 1);

            if (cur == expected1 && next == expected2 && result != s) {
                // When the flag is false any break qualifies; when it is true the break must lie
                // more than MIN_LINE_BYTES back.
                if (bytesFromPreviousBlank > MIN_LINE_BYTES || !isInChapter) {
                    result += 2;
                    break;
                }
            }
        }

        return result;
    }

    byte[] readLineForward(int start) {
        if (null != buffer && null != charset) {
            int i = start;
            // utf-16LE utf-16BE 需要特别处理
            if ("UTF-16LE".equals(charset)) {
                // 以 0A 00 或末尾结束
                while (i < length - 1 && i - start <= MAX_SCAN_BYTES) {
                    byte cur = buffer.get(i++);
                    byte next = buffer.get(i++);

                    if (cur == 0x0a && next == 0 && i - start > MIN_LINE_BYTES) {
                        break;
                    }
                }
            } else if ("UTF-16BE".equals(charset)) {
                // 以 00 0A 或末尾结束
                while (i < length - 1 && i - start <= MAX_SCAN_BYTES) {
                    byte cur = buffer.get(i++);
                    byte next = buffer.get(i++);

                    if (cur == 0 && next == 0x0a && i - start > MIN_LINE_BYTES) {
                        break;
                    }
                }
            } else {
                // 以 \n 结束
                while (i < length && i - start <= MAX_SCAN_BYTES) {
                    byte b = buffer.get(i++);
                    if (b == '\n' && i - start > MIN_LINE_BYTES) {
                        break;
                    }
                }
            }

            // 读取数据
            byte[] buff = new byte[(i - start)];
            // i already points past the newline, so the copied chunk ends with it. Without a
            // qualifying break, the chunk ends at the file end or just past the scan limit.
            for (int j = 0; j < buff.length; j++) {
                buff[j] = buffer.get(start + j);
            }
            return buff;
        } else {
            return new byte[0];
        }
    }

    /**
     *
     * @param start current parser start offset position
     * @param isInChapter true reads forward from start, false reads backward up to start
     * @param isForward for a backward read, whether a line break only ends the chunk after the minimum length
     */
    public byte[] readChunk(final int start, final boolean isInChapter, final boolean isForward) {
        try {
            // isInChapter only picks the direction. A forward read always applies the
            // minimum-length rule, while for a backward read isForward decides whether that rule
            // applies.
            if (isInChapter) {
                return readLineForward(start);
            } else {
                return readChunkBackward(start, isForward);
            }
        } catch (Exception e) {
            // Any exception, such as an index past the mapped buffer, is logged as a
            // class;method;line trace, and the caller gets an empty array instead.
            try {
                StackTraceElement[] trace = e.getStackTrace();
                StringBuilder traceMsg = new StringBuilder();
                for (StackTraceElement aTrace : trace) {
                    traceMsg.append(aTrace.getClassName()).append(";").append(aTrace.getMethodName()).append(";").append(aTrace.getLineNumber()).append("\r\n");
                }
                ReadLog.logWarn("ReadSingleTxtParser", traceMsg.toString());
            }catch (Exception error){
                error.printStackTrace();
            }
            return new byte[0];
        }
    }

    public byte[] readChunkBackward(final int start, boolean isForward) {
        if (null != buffer && null != charset) {
            int i;
            // utf-16LE utf-16BE 需要特别处理
            if ("UTF-16LE".equals(charset)) {
                // 以 0A 00 或开头结束
                i = findBreakBackward(start, isForward,0x0a, 0);
            } else if ("UTF-16BE".equals(charset)) {
                // 以 00 0A 或开头结束
                i = findBreakBackward(start, isForward,0, 0x0a);
            } else {
                i = start - 1;
                // 以 \n 结束
                while (i > 0 ) {
                    final int bytesFromPreviousBlank = start - 1 - i;

                    if (bytesFromPreviousBlank > MAX_SCAN_BYTES) {
                        break;
                    }
                    byte b = buffer.get(i);
                    if (b == '\n' && i != start - 1) {
                        // Example: with isForward false, the bytes "ab\ncd\n" and start 6 skip the
                        // newline at 5 and stop at the one at 2, so the chunk is "cd\n" from 3 to
                        // 6.
                        if (bytesFromPreviousBlank > MIN_LINE_BYTES || !isForward) {
                            i++; //指向换行符之后
                            break;
                        }
                    }

                    i--;
                }
            }
            // When start is below 2 the scans can begin before index 0. Clamping keeps the copy
            // from index 0, so start 0 gives an empty chunk.
            if (i < 0) {
                i = 0;
            }
            // 读取数据
            byte[] buff = new byte[(start - i)];
            for (int j = 0; j < buff.length; j++) {
                buff[j] = buffer.get(i + j);
            }
            return buff;
        } else {
            return new byte[0];
        }
    }
}
