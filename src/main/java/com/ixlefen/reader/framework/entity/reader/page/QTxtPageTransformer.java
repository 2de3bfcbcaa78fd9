/*
 * Converts a laid-out TXT page into a ReadPageInfo whose ReadLineInfo records carry per-character
 * rectangles, characters and offsets, taken from the engine line's position, width and offset
 * arrays. buildPage walks the lines in order and builds each with buildReadLine. It groups lines
 * into paragraphs using the engine line's full-screen and last-in-paragraph flags, which drive the
 * paragraph callbacks, and it then takes the page's start and end bounds from its first and last
 * lines. buildPage is synchronized, and buildReadLine keeps no state between calls.
 */
package com.ixlefen.reader.framework.entity.reader.page;

import android.graphics.Rect;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.entity.reader.LinePosItem;
import com.ixlefen.reader.framework.entity.reader.ParaItem;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.layout.ReadPageLayoutPaintParams;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.pageinfo.TxtReadPageInfo;

import java.util.ArrayList;
import java.util.List;

public class QTxtPageTransformer implements IQTextPageTransformer<QTxtPage> {

    /**
     * Set once from the book's online flag: 2 for online books, 1 otherwise.
     */
    private final int sourceType;
    private final YWReadBookInfo bookInfo;
    private final DrawStateManager drawStateManager;

    public QTxtPageTransformer(YWReadBookInfo bookInfo, DrawStateManager drawStateManager) {
        this.bookInfo = bookInfo;
        this.drawStateManager = drawStateManager;
        if (bookInfo.isOnlineBook()) {
            sourceType = 2;
        } else {
            sourceType = 1;
        }
    }

    /**
     * The page end comes from the last line: its absolute end, its chapterEndOffset as the rel
     * end, and its chapterEnd value as the char offset. An empty page leaves these bounds unset.
     */
    private void setPageEndInfo(ReadPageInfo<QTxtPage> pageInfo, ArrayList<ReadLineInfo> lines) {
        if (lines.size() > 0) {
            ReadLineInfo lastLine = lines.get(lines.size() - 1);
            pageInfo.setAbsEnd(lastLine.getAbsEnd());
            pageInfo.setRelEnd(lastLine.getChapterEndOffset());
            pageInfo.setPageCharOffset(lastLine.getChapterEndInt());
        }
    }

    /**
     * The page start comes from the first line: both abs start and rel start get its absolute
     * start, and the para offset gets its raw chapter start.
     */
    private void setPageStartInfo(ReadPageInfo<QTxtPage> pageInfo, ArrayList<ReadLineInfo> lines) {
        if (lines.size() > 0) {
            ReadLineInfo firstLine = lines.get(0);
            pageInfo.setAbsStart(firstLine.getAbsStart());
            pageInfo.setRelStart(firstLine.getAbsStart());
            pageInfo.setParaOffset(firstLine.getRawChapterStart());
        }
    }

    /**
     * Builds one ReadLineInfo from an engine TXT line, and onLineCreated fires before the record
     * is filled. The line type becomes lineIndex, so type 2 reads as a title line and type 1 as
     * floating.
     */
    public ReadLineInfo buildReadLine(QTextLineInfo lineInfo,
            TransformerCallback<QTxtPage> callback, int lineIdx, int lineCount) {
        ReadLineInfo readLine = new ReadLineInfo(lineInfo);

        QTextLine line = lineInfo.getTextLine();
        if (callback != null) {
            callback.onLineCreated(readLine, line, lineIdx, lineCount);
        }

        readLine.setLineIndex(line.getLineType());
        readLine.setText(line.getText());
        // Word positions are stored as x,y pairs, so element 0 is the first character's x; an
        // empty array gives 0.
        readLine.setXPos(line.getWordPositions().length > 0 ? line.getWordPositions()[0] : 0f);
        readLine.setYPos(line.getLineY());

        LinePosItem posItem = new LinePosItem();
        posItem.setCharPositions(line.getWordPositions());

        int top = (int) line.getLineY();
        int bottom = (int) (line.getLineY() + lineInfo.getLineHeight());
        String text = line.getText();
        int lastIndex = text.length() - 1;
        int tw = 0;
        // count trailing whitespace
        while (lastIndex >= 0 && isWhitespace(text.charAt(lastIndex))) {
            lastIndex--;
            tw++;
        }
        // Trailing ideographic spaces, spaces, CR and LF are cut off, so rects and offsets cover
        // only the visible content. For "ab \n", two trailing characters are counted and the text
        // becomes "ab".
        text = text.substring(0, Math.max(text.length() - tw, 0));

        // All four arrays are sized to the trimmed text, so any slots beyond the number of
        // position pairs stay null or zero.
        Rect[] charRects = new Rect[text.length()];
        char[] chars = new char[text.length()];
        long[] absOffsets = new long[text.length()];
        long[] charOffsets = new long[text.length()];
        // Defaults for every character: element 0 of the byte offset array is the absolute offset
        // and element 1 the chapter offset. The array must hold at least two entries.
        long offset = line.getWordByteOffsets()[0];
        long chapterOffset = line.getWordByteOffsets()[1];
        int columnIndex = 0;

        if (line.getWordPositions().length > 0) {
            // The loop runs for the smaller of the position pair count and the trimmed length. Ten
            // positions make 5 pairs, so text "abcd" gets 4 iterations.
            for (int i = 0;
                    i < line.getWordPositions().length / 2 && i < text.length(); i++) {
                charRects[i] = new Rect();
                float posX = line.getWordPositions()[i * 2];
                float posY = line.getWordPositions()[i * 2 + 1];
                float width = line.getWordWidths()[i];
                float height = lineInfo.getLineHeight();
                // Each rect spans the character's width, and one line height down from the
                // character's own y.
                charRects[i] = new Rect((int) posX, (int) posY, (int) (posX + width),
                        (int) (posY + height));
                char element = text.charAt(i);
                chars[i] = element;
                // Per-character offsets come from extraOffsets pairs while they last. Once they
                // run out, the last pair read carries forward to the remaining characters.
                if (line.getExtraOffsets().length > i * 2 + 1) {
                    offset = line.getExtraOffsets()[i * 2];
                    chapterOffset = line.getExtraOffsets()[i * 2 + 1];
                }
                absOffsets[i] = offset; // absOffsets
                charOffsets[i] = chapterOffset; // chapterOffset
                // The left rect is the first non-whitespace character's rect, and its index
                // becomes the column index. Whitespace-only text leaves the left rect unset until
                // the fallback below.
                if (!isWhitespace(element)) {
                    if (posItem.getLeftRect() == null) {
                        posItem.setLeftRect(charRects[i]);
                        columnIndex = i;
                    }
                }
                // This points at the slot of the last trimmed character. If the loop ends before
                // filling that slot, the rect is null and the fallback below supplies one.
                posItem.setRightRect(charRects[text.length() - 1]);
            }
        } else {
            // With no positions, the page-wide band of the line is used as both the left and the
            // right edge.
            Rect rect = new Rect(drawStateManager.getPageRect().getLeft(),
                    (int) lineInfo.getTextLine().getLineY(), drawStateManager.getPageRect().getRight(),
                    (int) (lineInfo.getTextLine().getLineY() + lineInfo.getLineHeight()));
            posItem.setLeftRect(rect);
            posItem.setRightRect(rect);
        }
        posItem.setElementAreas(lineInfo.getElementAreas());
        posItem.setExtraSpacing(lineInfo.getHeight());
        posItem.setCharRects(charRects);
        posItem.setLineIndex(top);
        posItem.setStartOffset(bottom);
        // Fallback edges are 1 px wide strips at the page's left and right edges, one line high.
        if (posItem.getLeftRect() == null) {
            posItem.setLeftRect(new Rect(drawStateManager.getPageRect().getLeft(),
                    (int) lineInfo.getTextLine().getLineY(),
                    drawStateManager.getPageRect().getLeft() + 1,
                    (int) (lineInfo.getTextLine().getLineY() + lineInfo.getLineHeight())));
        }
        if (posItem.getRightRect() == null) {
            posItem.setRightRect(new Rect(drawStateManager.getPageRect().getRight() - 1,
                    (int) lineInfo.getTextLine().getLineY(),
                    drawStateManager.getPageRect().getRight(),
                    (int) (lineInfo.getTextLine().getLineY() + lineInfo.getLineHeight())));
        }
        // The vertical middle is found by a shift: top 100 and bottom 131 give 115.
        posItem.setEndOffset((top + bottom) >> 1);
        posItem.setColumnIndex(columnIndex);
        readLine.setPosItem(posItem);

        // isFullScreen serves as the paragraph-start flag, here and in buildPage.
        readLine.setParaEnd(line.isLastInParagraph());
        readLine.setParaStart(line.isFullScreen());

        // Every path sets the end values from byte offset element 1 and differs only in the start.
        // A measured line with characters starts at its first character's offset; otherwise the
        // start is offset, which holds either byte offset element 0 or the last extra offset read
        // in the loop.
        if (lineInfo.getTextLine().isMeasured()) {
            if (charOffsets.length > 0) {
                readLine.setAbsStart(absOffsets[0]);
                readLine.setChapterEndLong(absOffsets[0]);
                readLine.setAbsEnd(
                        line.getWordByteOffsets()[1]);
                readLine.setChapterEndOffset(
                        line.getWordByteOffsets()[1]);
            } else {
                readLine.setChapterEndLong(offset);
                readLine.setAbsStart(offset);
                readLine.setChapterEndOffset(
                        line.getWordByteOffsets()[1]);
                readLine.setAbsEnd(line.getWordByteOffsets()[1]);
            }
        } else {
            readLine.setChapterEndLong(offset);
            readLine.setAbsStart(offset);
            readLine.setChapterEndOffset(line.getWordByteOffsets()[1]);
            readLine.setAbsEnd(line.getWordByteOffsets()[1]);
        }
        // The string range start and end become the raw chapter start and chapterEnd;
        // setPageStartInfo and setPageEndInfo read them back for the page bounds.
        int rangeStartChars = (int) line.getStrRangePos()[0];
        int rangeEndChars = (int) line.getStrRangePos()[1];
        readLine.setRawChapterStart(rangeStartChars);
        readLine.setChapterEnd(rangeEndChars);
        readLine.setCharOffsets(absOffsets);
        readLine.setAbsOffsets(absOffsets);
        readLine.setChars(chars);
        return readLine;
    }

    /**
     * Builds the ReadPageInfo for one TXT page and returns it, firing onPageStart first and
     * onPageEnd last.
     */
    public synchronized ReadPageInfo<QTxtPage> buildPage(QTxtPage page,
            ReadPageLayoutPaintParams params, int pageIndex, int pageCount,
            TransformerCallback<QTxtPage> callback) {
        List<QTextLineInfo> lineInfos = page.getLineInfos();
        ReadPageInfo<QTxtPage> pageInfo = new TxtReadPageInfo(page, params, bookInfo);

        if (callback != null) {
            callback.onPageStart(pageInfo, pageIndex, pageCount);
        }

        // Lines of the paragraph currently open on this page. It stays null until a paragraph
        // start is seen, so a paragraph continued from the previous page is never reported through
        // onParaEnd.
        List<ReadLineInfo> pageReadLines = null;

        int lineSize = lineInfos.size();
        int lineCount = lineInfos.size();

        int paraStartIndex = 0;
        for (int lineIdx = 0; lineIdx < lineSize; lineIdx++) {
            QTextLineInfo lineInfo = lineInfos.get(lineIdx);
            QTextLine line = lineInfo.getTextLine();
            ReadLineInfo readLine = buildReadLine(lineInfo, callback, lineIdx, lineCount);
            // The engine line's range start serves as the paragraph id.
            int paraIdx = line.getRangeStart();

            ParaItem paraItem = new ParaItem(paraIdx);

            // A full-screen line opens a new paragraph: the character counter restarts at the
            // line's string range start and a fresh line list begins.
            if (line.isFullScreen()) {
                paraStartIndex = (int) line.getStrRangePos()[0];
                pageReadLines = new ArrayList<>();
                if (callback != null) {
                    callback.onParaStart(paraIdx, paraStartIndex, readLine);
                }
            }
            if (pageReadLines != null) {
                pageReadLines.add(readLine);
            }
            // Each line's paragraph item spans the counter before and after the line's untrimmed
            // text length is added. For a paragraph starting at 500 with lines of 20 and 15
            // characters, the items are 500 to 520 and 520 to 535.
            paraItem.setParaStartIndex(paraStartIndex);
            paraStartIndex += line.getText().length();
            paraItem.setParaEndIndex(paraStartIndex);
            readLine.setParaItem(paraItem);

            // On a paragraph's last line, onParaEnd gets the first collected line's start and the
            // running end. The list is then dropped, so no lines are collected until the next
            // paragraph start.
            if (line.isLastInParagraph()) {
                if (callback != null && pageReadLines != null && pageReadLines.size() > 0) {
                    ParaItem paraItem1 = pageReadLines.get(0).getParaItem();
                    int paraIdx1 = paraIdx;
                    int startPos = paraItem1.getParaStartIndex();
                    int endPos = paraStartIndex;
                    callback.onParaEnd(paraIdx1, startPos, endPos, pageReadLines);
                }
                pageReadLines = null;
            }

            if (callback != null) {
                // Unlike the EPUB transformer, the first and last flags here mean position on the
                // page.
                callback.onLineEnd(readLine, lineIdx == 0, lineIdx == lineSize - 1, lineIdx,
                        lineCount);
            }

            pageInfo.addLine(readLine);
        }

        ArrayList<ReadLineInfo> lines = pageInfo.getLines();

        // The bounds are read from the lines already added to the page, and the key is computed
        // only once they are set.
        setPageStartInfo(pageInfo, lines);
        setPageEndInfo(pageInfo, lines);
        pageInfo.computePageKey();

        if (callback != null) {
            callback.onPageEnd(pageInfo, pageIndex, pageCount);
        }
        return pageInfo;
    }

    /**
     * Only these four characters count as whitespace; tabs and other space characters do not.
     */
    private boolean isWhitespace(char c) {
        return c == '\u3000' || c == ' ' || c == '\r' || c == '\n';
    }
}
