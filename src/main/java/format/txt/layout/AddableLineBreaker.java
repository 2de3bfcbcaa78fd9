/*
 * Breaks text into measured lines and fixed-height pages, appending both to a LineBreakResult so
 * that a later call continues after its last line. breakLines walks the text char by char,
 * collecting each char's position and width in two parallel lists until a newline, a width
 * overflow or the end of the text closes a line. createLine builds that line, and
 * assignByteOffsets maps each of its chars to a byte range in the source charset. Each closed line
 * then gets a height by kind (title, paragraph end or body), and a page ends when the next line
 * will not fit. Paragraphs matched by IChapterTitleMatcher are laid out at the title text size.
 */
package format.txt.layout;

import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.VisualPage;
import com.ixlefen.reader.engine.common.ILineInterceptor;
import com.ixlefen.reader.engine.common.IReadSettingProvider;
import com.ixlefen.reader.engine.layout.LayoutSetting;
import com.ixlefen.reader.engine.layout.LayoutValueCache;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小说排版引擎
 */
public class AddableLineBreaker {
    /**
     * normalizeChar only checks whether a char is a key; a key char becomes a plain space in the
     * measuring copy of the text. Being public and mutable, entries added elsewhere affect later
     * calls.
     */
    public static Map<Character, String> replacementChars;

    static {
        replacementChars = new HashMap<>();
        replacementChars.put('\ue004', "NULL");
        replacementChars.put('\ue008', "NULL");
        replacementChars.put('\ue009', "NULL");
        replacementChars.put('\ue010', "NULL");
        // Tab is handled like the other keys, so it is measured and placed as one space.
        replacementChars.put('\t', "NULL");
        replacementChars.put('\ue5f9', "NULL");
        replacementChars.put('\ue5e5', "NULL");
        replacementChars.put('\ue5f1', "NULL");
    }

    /**
     * Not instantiable: every member is static.
     */
    private AddableLineBreaker() {
    }

    /**
     * 标记首行和尾行
     */
    private static void markLineEnds(LineBreakContentHolder contentHolder, List<QTextLine> lineList, float paragraphSpacing, float bottomSpacing) {
        // Runs once after layout over the result's line list. The first line gets the special flag
        // and the last gets the last-line flag. If the last line ends a paragraph, its height
        // becomes paragraphSpacing, with bottomSpacing as its width ratio.
        if (lineList != null && lineList.size() > 0) {
            QTextLine firstLine = lineList.get(0);
            firstLine.setSpecial(true);
            //标记尾行
            int lastIndex = lineList.size() - 1;
            QTextLine lastLine = lineList.get(lastIndex);
            if(lastLine != null) {
                lastLine.setLastLine(true);
                // With trimLineEnds set, the final line counts as a paragraph end whatever its
                // last char is; otherwise only a trailing \r or \n makes it one.
                if(contentHolder.isTrimLineEnds()){
                    lastLine.setLastInParagraph(true);
                } else {
                    //以换行符结尾则为段尾
                    String lineString = lastLine.getText();
                    if(lineString.endsWith("\r") || lineString.endsWith("\n")) {
                        lastLine.setLastInParagraph(true);
                    }
                }
                // The inequality skips the update when the height already equals paragraphSpacing,
                // so an earlier width ratio is then kept.
                if(lastLine.isLastInParagraph() && lastLine.getLineHeight() != paragraphSpacing) {
                    //段尾统一使用段落间距
                    lastLine.setLineHeight(paragraphSpacing);
                    lastLine.setWidthRatio(bottomSpacing);
                }
            }
        }
    }

    /**
     * Closes the open page at the end of the text. lastLineIndex is the line count, so the page
     * ends at the last line; for example, startIndex 40 and count 45 give endIndex 44. Nothing
     * happens with no lines, or when the page starts at or after the count. The contains check
     * keeps a page from being listed twice.
     */
    private static void closePageAt(List<VisualPage> pages, VisualPage currentPage, int lastLineIndex) {
        if (lastLineIndex > 0 && currentPage.getStartIndex() < lastLineIndex) {
            currentPage.setEndIndex(lastLineIndex - 1);
            if (!pages.contains(currentPage)) {
                pages.add(currentPage);
            }
        }
    }

    /**
     * Builds the line for one substring and appends it to the result before breakLines fills in
     * its positions, widths and offsets, so getLineCount() - 1 already indexes it. lineText comes
     * from the measuring copy and displayText from the untouched copy. A non-zero resultLineType
     * overrides the running line type on each line.
     */
    protected static QTextLine createLine(LineBreakResult lineBreakResult, String lineText, String displayText, float startY, int _lineType, int rangeStart, int resultLineType, String charsetName, ILineInterceptor lineInterceptor) {
        int lineLength = lineText.length();
        // An interceptor's text is kept only when its length matches, so the per-char positions,
        // widths and byte offsets sized from the line still line up.
        if (lineInterceptor != null) {
            String interceptedLine = lineInterceptor.interceptLastLine(lineText);
            //长度不变时才使用拦截后的文本
            if (lineLength == interceptedLine.length()) {
                lineText = interceptedLine;
            }
        }
        final QTextLine textLine = new QTextLine(lineText);
        textLine.setMeasured(true);
        textLine.setDisplayText(displayText);
        textLine.setCharsetName(charsetName);
        textLine.setLineY(startY);
        textLine.setLineType(resultLineType != 0?resultLineType:_lineType);
        textLine.setRangeStart(rangeStart);
        //加入到集合中
        lineBreakResult.addLine(textLine);
        textLine.setPendingLayout(true);
        return textLine;
    }

    /**
     * Same as the six-argument form with no read-setting provider, so there is no interceptor and
     * the compressor gets null.
     */
    public static LineBreakResult breakLines(LineBreakContentHolder lineBreakContentHolder,
                                             LineBreakParams lineBreakParams,
                                             LineBreakResult lineBreakResult,
                                             final IChapterTitleMatcher iChapterTitleMatcher,
                                             final int resultLineType) {
        return breakLines(lineBreakContentHolder, lineBreakParams, lineBreakResult, iChapterTitleMatcher, resultLineType, null);
    }

    /**
     * Lays the holder's text out into lineBreakResultIn, or into a new result when that is null,
     * and returns the filled object. The result comes back unchanged when the params are null or
     * the page width is not positive.
     */
    public static LineBreakResult breakLines(LineBreakContentHolder lineBreakContentHolder,
                                             LineBreakParams lineBreakParams,
                                             LineBreakResult lineBreakResultIn,
                                             final IChapterTitleMatcher chapterTitleMatcher,
                                             final int resultLineType,
                                             IReadSettingProvider inReadSettingProvider) {
        LineBreakResult lineBreakResult;
        if (lineBreakResultIn == null) {
            lineBreakResult = new LineBreakResult();
        } else {
            lineBreakResult = lineBreakResultIn;
        }
        if (lineBreakParams == null) {
            return lineBreakResult;
        }
        LayoutCanvasInfo layoutCanvasInfo = new LayoutCanvasInfo(lineBreakParams);

        // The last existing line is where this call resumes; computeStartY takes its y, its char
        // range end, its paragraph index and its end byte offset.
        List<QTextLine> lineList = lineBreakResult.getLines();
        //已有的最后一行
        QTextLine lastTextlinePostionInfo = null;
        if (lineList != null && lineList.size() > 0) {
            lastTextlinePostionInfo = lineList.get(lineBreakResult.getLineCount() - 1);
        }

        TextPaint paint = lineBreakParams.getPaint();
        if (layoutCanvasInfo.maxWidth <= 0) {
            return lineBreakResult;
        }

        // A copy of the paint, so title sizing leaves the caller's paint alone; its size is
        // restored after the loop.
        TextPaint tmpPaint = new TextPaint(paint);
        //测量字符, 会被替换特殊字符
        StringBuilder stringBuilder = new StringBuilder(lineBreakContentHolder.getText());
        //保持原始字符串数据
        StringBuilder checkStringBuilder = new StringBuilder(lineBreakContentHolder.getText());

        // Layout resumes on the result's last page even if that page was already listed; the
        // contains checks below keep it from being added twice.
        List<VisualPage> pages = lineBreakResult.getPages();
        VisualPage newPage = null;
        if (pages != null && pages.size() > 0) {
            newPage = pages.get(pages.size() - 1);
        }
        //新页面
        if (newPage == null) {
            newPage = new VisualPage();
        }

        // Holds the char offset, byte offset and paragraph index that computeStartY seeds.
        FilePositionOffset filePositionOffset = new FilePositionOffset();
        //缓存信息
        final LayoutValueCache layoutValueCache = new LayoutValueCache();
        // getLineCount() is used two ways: it is added to the starting y, and it becomes the
        // baseline of the first line made in this call, after which it is zeroed so that only that
        // line carries it.
        int reflowLineCount = lineBreakParams.getLineCount();
        float drawTop = reflowLineCount;
        //页面行高行距
        LayoutLinePaintInfo layoutLineddingInfo = createPaintInfo(lineBreakParams, tmpPaint);
        //标点压缩
        PunctuationCompressForTxt punctuationCompressForTxt = new PunctuationCompressForTxt(layoutValueCache, stringBuilder, inReadSettingProvider);
        //起始位置
        float startX = layoutCanvasInfo.pagePaddingLeft;
        //临时的xy集合
        ArrayList<float[]> arrayList = new ArrayList<>();
        ArrayList<Float> widthList = new ArrayList<>();
        // When the holder asks for punctuation reflow, the first paragraph is treated like one
        // that follows a newline: if justification is on, it is indented and its leading blanks
        // are skipped.
        boolean reflowLine = lineBreakContentHolder.isReflowPunctuation();
        // Start with an empty width cache; it is invalidated again whenever the text size changes.
        layoutValueCache.invalidateCache();
        boolean firstPageIndent = lineBreakContentHolder.isFirstPageIndent();
        //行类型 1 普通行  2 标题行
        int lineType;
        // With firstPageIndent, the text opens in title mode (type 2) at the title size, and
        // chapter title matching is skipped for the whole call.
        if (firstPageIndent) {
            tmpPaint.setTextSize(layoutLineddingInfo.textSize);
            lineType = 2;
        } else {
            lineType = 1;
        }
        //起始位置
        float startY = computeStartY(lineBreakContentHolder, filePositionOffset, lastTextlinePostionInfo, layoutCanvasInfo.pagePaddingTop, drawTop);
        //字节偏移
        long byteOffset = filePositionOffset.byteOffset;

        int stringLength = stringBuilder.length();
        ParagraphSearchInfo searchInfo = new ParagraphSearchInfo();
        searchInfo.paragraphEnd = 0;
        searchInfo.paragraphStart = 0;
        //上一次遇到换行符，段落结束
        boolean paragraphEnd = false;
        //全屏行
        boolean fullText = false;
        // -1 means no line is open; the next char starts one and resets the compressor.
        int lineStartIndex = -1;
        int k = 0;
        //段落标题
        String chapterTitleParagraph = null;
        // Each pass handles the char at k, though blank runs and compression may consume several.
        // Branches that close a line step k back by one, so the k++ at the bottom lands on the
        // next line's first char.
        while (k < stringLength) {
            searchInfo.paragraphStart = k;
            //段落标题判断
            if (matchChapterTitle(chapterTitleMatcher, stringBuilder, firstPageIndent, searchInfo)) {
                chapterTitleParagraph = updateParagraphTitle(layoutCanvasInfo, newPage, startY, chapterTitleParagraph, searchInfo);
                tmpPaint.setTextSize(layoutLineddingInfo.textSize);
                lineType = 2;
            }
            //记录开始的位置
            if (lineStartIndex == -1) {
                // The compressor gets the usable width, which is the page width minus the left and
                // right padding, for example 1080 - 48 - 48 = 984.
                punctuationCompressForTxt.reset(k,
                        layoutCanvasInfo.maxWidth - layoutCanvasInfo.pagePaddingLeft - layoutCanvasInfo.pagePaddingRight,
                        tmpPaint);
                lineStartIndex = k;
            }
            //固定的过滤
            char c = normalizeChar(stringBuilder.charAt(k), k, stringBuilder);
            //缓存计算的宽度
            float charWidth = punctuationCompressForTxt.measureChar(c, k);
            // Title lines not opened by firstPageIndent are measured straight from the paint at
            // the title size, instead of through the compressor's cached width.
            if (!firstPageIndent && lineType == 2) {
                //标题计算宽度
                charWidth = tmpPaint.measureText(String.valueOf(c));
            }
            //段首处理缩进
            if (paragraphEnd || reflowLine) {
                // Indentation happens only with justification on; the flags below are cleared
                // either way.
                if (layoutLineddingInfo.justify) {
                    if (reflowLine) {
                        //识别行首空白字符
                        while (isSpaceChar(c) && k < stringBuilder.length() - 1) {
                            arrayList.add(new float[]{startX, startY});
                            widthList.add(charWidth);
                            k++;
                            c = normalizeChar(stringBuilder.charAt(k), k, stringBuilder);
                        }
                        //重新计算宽度
                        charWidth = punctuationCompressForTxt.measureChar(c, k);
                    }
                    //重置行的起始位置
                    if (lineType == 2) {
                        // indents[0] is the title indent.
                        if (layoutLineddingInfo.indents[0] != null) {
                            startX += layoutLineddingInfo.indents[0];
                        }
                    } else if (lineType == 1) {
                        // indents[1] is the body indent; when it is null, a first char that is not
                        // a space gets an indent of two '中' widths at the current size.
                        if (layoutLineddingInfo.indents[1] != null) {
                            startX += layoutLineddingInfo.indents[1];
                        } else if (c != ' ' && c != '　') {
                            //增加两个字符的缩进
                            startX += layoutValueCache.measureCharWidth('中', tmpPaint) * 2;
                        }
                    }
                }
                // Cleared so that indentation happens once per paragraph; fullText carries the
                // full-screen flag to the next closed line.
                reflowLine = false;
                fullText = true;
                paragraphEnd = false;
            }
            //添加到line集合中
            arrayList.add(new float[]{startX, startY});
            widthList.add(charWidth);
            //因超过行宽而换行
            boolean lineOverflow;
            //需要设置行高
            boolean lineAdded;
            // A newline closes the paragraph. Following newlines and blanks are swallowed into
            // this line, so blank lines make no empty lines. For "ab\n\ncd" at k=2, the scan stops
            // on 'c' at k=4, the line is "ab\n\n", and k steps back to 3 so that 'c' opens the
            // next line.
            if (isNewlineChar(c)) {
                //合并多个连续换行符和空白符
                boolean isMore = true;
                while ((isNewlineChar(c) || isSpaceChar(c)) && k < stringBuilder.length() - 1) {
                    k++;
                    c = normalizeChar(stringBuilder.charAt(k), k, stringBuilder);
                    arrayList.add(new float[]{startX, startY});
                    widthList.add(charWidth);
                    isMore = false;
                }
                // Once the scan reaches the last index, k moves one past it and one extra entry is
                // added; that entry is dropped below, and the substring runs to the end of the
                // text.
                if (k == stringBuilder.length() - 1) {
                    isMore = true;
                }
                if (isMore) {
                    k++;
                    arrayList.add(new float[]{startX, startY});
                    widthList.add(charWidth);
                }
                //获取行
                String subString = stringBuilder.substring(lineStartIndex, k);
                // Same range as subString but taken from the untouched copy; byte offsets are
                // counted from this text.
                String displayText = checkStringBuilder.substring(lineStartIndex, k);
                //处理特殊空白字符
                char[] subtextCharReplace = subString.toCharArray();
                // Special spaces become plain spaces in the line text only. A false [1] means the
                // line holds only newlines and blanks.
                boolean[] changeSpacePresent = scanChars(subtextCharReplace);
                if (changeSpacePresent[0]) {
                    subString = new String(subtextCharReplace);
                }
                // k now indexes this line's last char, so k + 1 is the exclusive end stored below.
                k--;
                if (changeSpacePresent[1]) {
                    //刷新缓存
                    punctuationCompressForTxt.flushPending(k, arrayList, widthList);
                    QTextLine textLineInfo = createLine(lineBreakResult, subString, displayText, startY, lineType, filePositionOffset.lineIndex, resultLineType, lineBreakContentHolder.getCharsetName(), inReadSettingProvider);
                    //字符串为空则直接退出
                    if (textLineInfo.getText().length() == 0) {
                        break;
                    }
                    // Only the first line made in this call carries the baseline value.
                    if (reflowLineCount != 0) {
                        textLineInfo.setBaseline(reflowLineCount);
                        reflowLineCount = 0;
                    }
                    float charOffsetInLine = filePositionOffset.charOffsetInLine;
                    // The range is shifted by the carried char offset, so the indices continue
                    // from the previous line's end or from the holder's start offset. The third
                    // slot is the justify gap, which is 0 for a paragraph's last line.
                    textLineInfo.setStrRangePos(new float[]{lineStartIndex + charOffsetInLine, k + 1 + charOffsetInLine, 0});
                    //设置字节偏移
                    byteOffset = assignByteOffsets(lineBreakContentHolder, textLineInfo, byteOffset);
                    //去掉已设置过的
                    arrayList.remove(arrayList.size() - 1);
                    widthList.remove(widthList.size() - 1);
                    textLineInfo.setWordPositions(buildCharPositions(arrayList, subString, 0));
                    textLineInfo.setWordWidths(toFloatArray(widthList));
                    lineAdded = true;
                } else {
                    //只有空白字符，不生成行，只累加字节偏移
                    try {
                        // The byte count is taken from the unmodified chars; with an unsupported
                        // charset the offset does not advance.
                        byteOffset = displayText.getBytes(lineBreakContentHolder.getCharsetName()).length + byteOffset;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    lineAdded = false;
                }
                // This is set even when no line was made; the spacing step below then does
                // nothing, because lineAdded is false.
                paragraphEnd = true;
                lineOverflow = false;
            } else {
                //超过行宽
                if (startX + charWidth + layoutCanvasInfo.pagePaddingRight > layoutCanvasInfo.maxWidth) {
                    //尝试压缩处理
                    if (punctuationCompressForTxt.advanceToIndex(k, startX - layoutCanvasInfo.pagePaddingLeft, arrayList, widthList)) {
                        // Compression can fit more chars: k and startX jump to where it stopped,
                        // and the char there becomes the one that breaks the line.
                        k = punctuationCompressForTxt.getIndex();
                        startX = punctuationCompressForTxt.getCompressedWidth();
                        // If compression went past the end, the last char of the text is used for
                        // the checks below.
                        if (k >= stringBuilder.length()) {
                            c = stringBuilder.charAt(stringBuilder.length() - 1);
                        } else {
                            c = stringBuilder.charAt(k);
                        }
                        //碰到换行符直接结束
                        if (c == '\n' || c == '\r') {
                            // A newline at the new break point is left for the next pass (there is
                            // no k++), so it closes the paragraph through the newline branch along
                            // with this line's entries.
                            arrayList.remove(arrayList.size() - 1);
                            widthList.remove(widthList.size() - 1);
                            continue;
                        }
                        charWidth = layoutValueCache.measureCharWidth(c, tmpPaint);
                    }
                    // Title lines are stretched only when the breaking char is a space; body lines
                    // are also stretched when the compressor reports it.
                    boolean compressible = punctuationCompressForTxt.isCompressible() && lineType != 2;
                    //两端对齐时每个字符的额外间距
                    float justify;
                    int lineBlockLimit;
                    // justify spreads the leftover width over the gaps between chars. With
                    // maxWidth 1000, right padding 20, startX 950 and 11 chars, the gap is 30 / 10
                    // = 3 px, so the last char moves 30 px to the right edge. A one-char line has
                    // no gap and gets 0, which avoids dividing by zero.
                    if ((c == ' ' || compressible) && (lineBlockLimit = k - lineStartIndex - 1) != 0) {
                        justify = (layoutCanvasInfo.maxWidth - layoutCanvasInfo.pagePaddingRight - startX) / lineBlockLimit;
                    } else {
                        justify = 0;
                    }
                    // The breaking char at k is not part of this line.
                    String subString = stringBuilder.substring(lineStartIndex, k);
                    QTextLine textLineInfo = createLine(lineBreakResult, subString, checkStringBuilder.substring(lineStartIndex, k), startY, lineType, filePositionOffset.lineIndex, resultLineType, lineBreakContentHolder.getCharsetName(), inReadSettingProvider);
                    //字符串为空则直接退出
                    if (textLineInfo.getText().length() == 0) {
                        break;
                    }
                    if (reflowLineCount != 0) {
                        textLineInfo.setBaseline(reflowLineCount);
                        reflowLineCount = 0;
                    }
                    float charOffsetInLine = filePositionOffset.charOffsetInLine;
                    // The end k is exclusive, and the third slot stores the justify gap that
                    // buildCharPositions also applied.
                    textLineInfo.setStrRangePos(new float[]{lineStartIndex + charOffsetInLine, k + charOffsetInLine, justify});
                    //设置字节偏移
                    byteOffset = assignByteOffsets(lineBreakContentHolder, textLineInfo, byteOffset);
                    //去掉已设置过的
                    arrayList.remove(arrayList.size() - 1);
                    widthList.remove(widthList.size() - 1);
                    textLineInfo.setWordPositions(buildCharPositions(arrayList, subString, justify));
                    textLineInfo.setWordWidths(toFloatArray(widthList));
                    //继续处理当前字符
                    k--;
                    // k was stepped back, so the k++ below reprocesses the breaking char as the
                    // first char of the next line.
                    lineOverflow = true;
                } else {
                    lineOverflow = false;
                }
                // Set to true here even when no line was made; it is read only after a line
                // closes.
                lineAdded = true;
            }

            // There was no break and no paragraph end, so the char stays on the open line and
            // advances x.
            if (!lineOverflow && !paragraphEnd) {
                //正常，则字符累加宽度
                startX += charWidth;
                //读完也需要计算最后一行
                if (k == stringBuilder.length() - 1) {
                    //刷新缓存
                    punctuationCompressForTxt.flushPending(k, arrayList, widthList);
                    // This is the final line of the text; its height is set to titleSpacing, which
                    // is the same amount getLineEnd reserves for a body line.
                    int lineEnd = k + 1;
                    String subString = stringBuilder.substring(lineStartIndex, lineEnd);
                    QTextLine textLineInfo = createLine(lineBreakResult, subString, checkStringBuilder.substring(lineStartIndex, lineEnd), startY, lineType, filePositionOffset.lineIndex, resultLineType, lineBreakContentHolder.getCharsetName(), inReadSettingProvider);
                    //字符串为空则直接退出
                    if (textLineInfo.getText().length() == 0) {
                        break;
                    }
                    if (reflowLineCount != 0) {
                        textLineInfo.setBaseline(reflowLineCount);
                        reflowLineCount = 0;
                    }
                    float charOffsetInLine = filePositionOffset.charOffsetInLine;
                    textLineInfo.setStrRangePos(new float[]{lineStartIndex + charOffsetInLine, lineEnd + charOffsetInLine, 0});
                    //设置字节偏移
                    byteOffset = assignByteOffsets(lineBreakContentHolder, textLineInfo, byteOffset);
                    //尾行高设置
                    QTextLine bookLineTmp = lineBreakResult.getLine(lineBreakResult.getLineCount() - 1);
                    // createLine appended the new line, so the last index is this line.
                    bookLineTmp.setLineHeight(layoutLineddingInfo.titleSpacing);
                    bookLineTmp.setWidthRatio(layoutLineddingInfo.bottomSpacing);
                    textLineInfo.setWordPositions(buildCharPositions(arrayList, subString, 0));
                    textLineInfo.setWordWidths(toFloatArray(widthList));
                }
            } else {
                //重置为行首
                startX = layoutCanvasInfo.pagePaddingLeft;
                arrayList.clear();
                widthList.clear();
                lineStartIndex = -1;
            }

            k++;
            //循环内部检查高度
            if (layoutCanvasInfo.maxHeight > 0 && lineBreakResult.getLineCount() > 0) {
                if (k < stringBuilder.length()) {
                    if (lineOverflow || paragraphEnd) {
                        //下一个字符是换行符，也视为段落结束
                        if (lineOverflow && k < stringBuilder.length() && isNewlineChar(stringBuilder.charAt(k))) {
                            paragraphEnd = true;
                        }
                        int lastIndex = lineBreakResult.getLineCount() - 1;
                        QTextLine bookLineTmp = lineBreakResult.getLine(lastIndex);
                        // The closed line's height depends on its kind. A paragraph end uses
                        // paragraphSpacing, or descent for a title, and the paint returns to body
                        // size when a title ends. A title line inside its paragraph uses
                        // charWidth; other lines use lineSpacing. startY then advances by that
                        // height.
                        if (lineAdded) {
                            float widthRatio;
                            float pageLineSpacing;
                            if (paragraphEnd) {
                                bookLineTmp.setLastInParagraph(true);
                                // Each finished paragraph advances the paragraph counter that
                                // later lines store as rangeStart; the new value is also passed to
                                // setPageIndex.
                                lineBreakResult.setPageIndex(++filePositionOffset.lineIndex);
                                //段落标题结束，使用原文字号
                                if (lineType == 2) {
                                    pageLineSpacing = layoutLineddingInfo.descent;
                                    widthRatio = layoutLineddingInfo.ascent;
                                    tmpPaint.setTextSize(layoutLineddingInfo.originalTextSize);
                                    // Widths cached at the title size must not be reused for body
                                    // text.
                                    layoutValueCache.invalidateCache();
                                    lineType = 1;
                                } else {
                                    pageLineSpacing = layoutLineddingInfo.paragraphSpacing;
                                    widthRatio = layoutLineddingInfo.bottomSpacing;
                                }
                            } else if (lineType == 2) {
                                pageLineSpacing = layoutLineddingInfo.charWidth;
                                widthRatio = layoutLineddingInfo.ascent;
                            } else {
                                pageLineSpacing = layoutLineddingInfo.lineSpacing;
                                widthRatio = layoutLineddingInfo.bottomSpacing;
                            }
                            // The flag set at paragraph start lands on the first line closed after
                            // it.
                            if(fullText){
                                bookLineTmp.setFullScreen(fullText);
                                fullText = false;
                            }
                            bookLineTmp.setLineHeight(pageLineSpacing);
                            bookLineTmp.setWidthRatio(widthRatio);
                            startY += pageLineSpacing;
                        }
                        //标题段落已超出本页起始部分
                        boolean checkTitle = !firstPageIndent && !TextUtils.isEmpty(chapterTitleParagraph) && k > chapterTitleParagraph.length();
                        //页面排版结束，需要新开页，末行移到下页
                        if (getLineEnd(bookLineTmp, layoutLineddingInfo.titleSpacing) > layoutCanvasInfo.maxHeight - layoutCanvasInfo.pagePaddingBottom && !checkTitle) {
                            // The line just placed runs past maxHeight minus the bottom padding,
                            // so the page ends before it unless a pending title break handles it.
                            // The line moves to the top padding of a new page: each char's y in
                            // the odd slots is reset, and startY goes under the line.
                            newPage.setLast(true);
                            newPage.setEndIndex(lastIndex - 1);
                            if (!pages.contains(newPage)) {
                                pages.add(newPage);
                            }
                            //切换到下页
                            newPage = new VisualPage();
                            newPage.setStartIndex(lastIndex);
                            //重置top
                            bookLineTmp.setLineY(layoutCanvasInfo.pagePaddingTop);
                            //逐个设置新位置
                            float[] pointArray = bookLineTmp.getWordPositions();
                            for (int i = 0; i < pointArray.length / 2; i++) {
                                pointArray[i * 2 + 1] = bookLineTmp.getLineY();
                            }
                            startY = bookLineTmp.getLineY() + bookLineTmp.getLineHeight();
                        }
                        //下一行放不下则结束本页
                        if (startY + layoutLineddingInfo.titleSpacing > layoutCanvasInfo.maxHeight - layoutCanvasInfo.pagePaddingBottom) {
                            // Even when the line fits, the page closes if one more
                            // titleSpacing-high line would not. For example, with maxHeight 1800,
                            // bottom padding 40, startY 1730 and titleSpacing 60, 1790 > 1760
                            // closes it, and the next line starts the next page at the top
                            // padding.
                            newPage.setEndIndex(lastIndex);
                            newPage.setLast(true);
                            if (!pages.contains(newPage)) {
                                pages.add(newPage);
                            }
                            //切换到下页
                            newPage = new VisualPage();
                            newPage.setStartIndex(lastIndex + 1);
                            startY = layoutCanvasInfo.pagePaddingTop;
                        }
                        //处理段落标题，标题从新页开始
                        if (checkTitle) {
                            // A title that did not open a page is pushed to a new one. If the
                            // check above just opened a page (startY at the top), the previous
                            // page is cut back to end before this line instead. The closed page
                            // gets line count 2, and the new page, which starts at this line, gets
                            // 1, the value updateParagraphTitle sets for a title at the top.
                            if (startY == layoutCanvasInfo.pagePaddingTop && pages.size() >= 1) {
                                VisualPage lastPage = pages.get(pages.size() - 1);
                                lastPage.setEndIndex(lastIndex - 1);
                                lastPage.setLineCount(2);
                                lastPage.setLast(true);
                            } else {
                                newPage.setEndIndex(lastIndex - 1);
                                newPage.setLast(true);
                                newPage.setLineCount(2);
                                if (!pages.contains(newPage)) {
                                    pages.add(newPage);
                                }
                            }
                            //切换到下页
                            newPage = new VisualPage();
                            newPage.setStartIndex(lastIndex);
                            newPage.setLineCount(1);
                            //重置top
                            bookLineTmp.setLineY(layoutCanvasInfo.pagePaddingTop);
                            //逐个设置新位置
                            float[] pointArray = bookLineTmp.getWordPositions();
                            for (int i = 0; i < pointArray.length / 2; i++) {
                                pointArray[i * 2 + 1] = bookLineTmp.getLineY();
                            }
                            startY = bookLineTmp.getLineY() + bookLineTmp.getLineHeight();
                            //重置标题
                            chapterTitleParagraph = null;
                        }
                    }
                } else {
                    // The text is used up: the final line gets a height if it has none, and the
                    // open page is closed at the last line.
                    int lineCount = lineBreakResult.getLineCount();
                    //修正最后一行间距
                    fixLastLineSpacing(lineBreakResult, layoutLineddingInfo.lineSpacing, layoutLineddingInfo.paragraphSpacing, layoutLineddingInfo.bottomSpacing, lineCount);
                    //关闭页
                    closePageAt(pages, newPage, lineCount);
                }
            }
        }
        //重置paint
        tmpPaint.setTextSize(layoutLineddingInfo.originalTextSize);

        // Cleared so that widths measured at the title size do not outlive this call.
        layoutValueCache.invalidateCache();

        //最后一行设置全屏
        if(lineList != null && lineList.size() > 0 && fullText){
            lineList.get(lineList.size() - 1).setFullScreen(fullText);
        }
        markLineEnds(lineBreakContentHolder, lineList, layoutLineddingInfo.paragraphSpacing, layoutLineddingInfo.bottomSpacing);
        return lineBreakResult;
    }

    @NonNull
    private static LayoutLinePaintInfo createPaintInfo(LineBreakParams lineBreakParams, TextPaint tmpPaint) {
        // Text size falls back to the paint's size when the parameters give 0. charWidth, descent
        // and ascent are then computed by LayoutSetting at that size, and they serve as the height
        // of a title line inside its paragraph, the height of a title's last line, and the title
        // width ratio. originalTextSize records the paint's size so it can be restored after
        // titles.
        LayoutLinePaintInfo layoutLineddingInfo = new LayoutLinePaintInfo(lineBreakParams);
        //未设置时使用画笔字号
        if (layoutLineddingInfo.textSize == 0) {
            layoutLineddingInfo.textSize = tmpPaint.getTextSize();
        }
        layoutLineddingInfo.charWidth = LayoutSetting.getParagraphHeight(tmpPaint, layoutLineddingInfo.textSize);
        layoutLineddingInfo.descent = LayoutSetting.getTitleHeight(tmpPaint, layoutLineddingInfo.textSize);
        layoutLineddingInfo.ascent = LayoutSetting.measureTextHeight(tmpPaint, layoutLineddingInfo.textSize);
        //原始字号
        layoutLineddingInfo.originalTextSize = tmpPaint.getTextSize();
        return layoutLineddingInfo;
    }

    /**
     * Rewrites the char in place in the measuring copy, so later substrings show the change while
     * checkStringBuilder keeps the original. ASCII '?' becomes fullwidth '？' and replacementChars
     * keys become spaces.
     */
    private static char normalizeChar(char c, int k, StringBuilder stringBuilder) {
        if (c == '?') {
            c = '？';
            stringBuilder.setCharAt(k, '？');
        } else if (replacementChars.containsKey(c)) {
            //空格
            c = ' ';
            stringBuilder.setCharAt(k, ' ');
        }
        return c;
    }

    /**
     * 将特殊空白字符替换为空格；[0] 是否有替换，[1] 是否有非空白字符
     */
    @NonNull
    private static boolean[] scanChars(char[] subtextCharReplace) {
        boolean[] changeSpacePresent = new boolean[2];
        for (int i = 0; i < subtextCharReplace.length; i++) {
            char m = subtextCharReplace[i];
            char changeTo = ' ';
            switch (m) {
                case '\u3000':
                case '\u00A0':
                case '\u2029':
                    subtextCharReplace[i] = changeTo;
                    changeSpacePresent[0] = true;
                    break;
                case '\r':
                case '\n':
                case ' ':
                    break;
                default:
                    // 非空白字符
                    changeSpacePresent[1] = true;
                    break;
            }
        }
        return changeSpacePresent;
    }

    /**
     * Gives each UTF-16 unit of displayText a [start, end) byte pair in the holder's charset and
     * returns the offset after the last char. In UTF-8 starting at 100, "a中" gives [100,101] and
     * [101,104], so the line range is {100, 104} and 104 is returned.
     */
    private static long assignByteOffsets(LineBreakContentHolder lineBreakContentHolder, QTextLine textLineInfo, long byteOffsetTmp) {
        String displayText = textLineInfo.getDisplayText();
        if(!TextUtils.isEmpty(displayText)) {
            // Two slots per UTF-16 unit: the start byte and the end byte of that char.
            long[] offsetArray = new long[displayText.length() * 2];
            long[] rangeOffset = new long[2];
            try {
                for (int i = 0; i < displayText.length(); i++) {
                    offsetArray[i * 2] = byteOffsetTmp;
                    int charEnd = i + 1;
                    // A high surrogate followed by a low one is encoded as one pair, and the low
                    // half gets an empty range at the pair's end. A 4-byte char at 200 gives
                    // [200,204] and [204,204].
                    if (Character.isHighSurrogate(displayText.charAt(i)) && charEnd < displayText.length() && Character.isLowSurrogate(displayText.charAt(charEnd))) {
                        charEnd++;
                    }
                    byteOffsetTmp += displayText.substring(i, charEnd).getBytes(lineBreakContentHolder.getCharsetName()).length;
                    offsetArray[i * 2 + 1] = byteOffsetTmp;
                    if (charEnd == i + 2) {
                        i++;
                        offsetArray[i * 2] = byteOffsetTmp;
                        offsetArray[i * 2 + 1] = byteOffsetTmp;
                    }
                }
                // The range spans the first start to the last end. With an unsupported charset,
                // the exception is printed and the line gets the {0, 0} range.
                rangeOffset[0] = offsetArray[0];
                rangeOffset[1] = offsetArray[offsetArray.length - 1];
                textLineInfo.setExtraOffsets(offsetArray);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            textLineInfo.setWordByteOffsets(rangeOffset);
        }
        return byteOffsetTmp;
    }

    /**
     * Finds where the paragraph starting at paragraphStart ends. A lone "\n" is preferred; a "\n"
     * touching another \r or \n is rejected in favour of "\r\n", then "\n\n", each 2 chars long.
     * For "AB\r\nCD" from 0, the "\n" at 3 follows '\r', so "\r\n" at 2 is taken and the text is
     * "AB\r\n". If the end is not past the start, the text is "".
     */
    private static void findParagraph(StringBuilder stringBuilder, ParagraphSearchInfo searchInfo) {
        searchInfo.newlineLength = 1;
        searchInfo.paragraphEnd = stringBuilder.indexOf("\n", searchInfo.paragraphStart);
        if (searchInfo.paragraphEnd - 1 >= 0) {
            char lastParagraphChar = stringBuilder.charAt(searchInfo.paragraphEnd - 1);
            if (lastParagraphChar == '\r' || lastParagraphChar == '\n') {
                searchInfo.paragraphEnd = -1;
            }
        }
        if (searchInfo.paragraphEnd + 1 < stringBuilder.length()) {
            char nextParagraphChar = stringBuilder.charAt(searchInfo.paragraphEnd + 1);
            if (nextParagraphChar == '\r' || nextParagraphChar == '\n') {
                searchInfo.paragraphEnd = -1;
            }
        }
        if (searchInfo.paragraphEnd == -1) {
            searchInfo.paragraphEnd = stringBuilder.indexOf("\r\n", searchInfo.paragraphStart);
            searchInfo.newlineLength = 2;
        }
        if (searchInfo.paragraphEnd == -1) {
            searchInfo.paragraphEnd = stringBuilder.indexOf("\n\n", searchInfo.paragraphStart);
            searchInfo.newlineLength = 2;
        }
        if (searchInfo.paragraphEnd > searchInfo.paragraphStart) {
            searchInfo.paragraphText = stringBuilder.substring(searchInfo.paragraphStart, searchInfo.paragraphEnd + searchInfo.newlineLength);
        } else {
            searchInfo.paragraphText = "";
        }
    }

    /**
     * Bottom of a line for the page-fit test: body lines (type 1) use the fixed titleSpacing
     * height, and other lines use their own height. The sum is truncated to int, for example
     * 1759.6 becomes 1759.
     */
    private static int getLineEnd(QTextLine bookLineTmp, float titleSpacing) {
        if(bookLineTmp.getLineType() == 1) {
            return (int) (bookLineTmp.getLineY() + titleSpacing);
        } else {
            return (int) (bookLineTmp.getLineY() + bookLineTmp.getLineHeight());
        }
    }

    /**
     * When a title appears below the top of a page, and not at the start of the text, its
     * paragraph text is returned so that the loop can later break the page before it. Otherwise
     * the current page gets line count 1 and the previous value is returned unchanged.
     */
    private static String updateParagraphTitle(LayoutCanvasInfo layoutCanvasInfo, VisualPage newPage, float startY, String chapterTitleParagraph, ParagraphSearchInfo searchInfo) {
        if (startY != layoutCanvasInfo.pagePaddingTop && searchInfo.paragraphStart != 0) {
            //标题不在页首，记录标题段落
            chapterTitleParagraph = searchInfo.paragraphText;
        } else {
            newPage.setLineCount(1);
        }
        return chapterTitleParagraph;
    }

    private static boolean matchChapterTitle(IChapterTitleMatcher iChapterTitleMatcher, StringBuilder stringBuilder,
                                             boolean readBookTitle, ParagraphSearchInfo searchInfo) {
        // Searching needs a matcher, no firstPageIndent, and k at or past the last found paragraph
        // end; the matcher sees the paragraph with its terminator.
        if(iChapterTitleMatcher != null &&
                !readBookTitle && searchInfo.paragraphStart >= searchInfo.paragraphEnd) {
            //查找段落的结束位置
            findParagraph(stringBuilder, searchInfo);
            if (iChapterTitleMatcher.matches(searchInfo.paragraphText)) {
                return true;
            }
        }
        return false;
    }

    private static void fixLastLineSpacing(LineBreakResult lineBreakResult, float lineSpacing, float paragraphSpacing, float bottomSpacing, int lineCount) {
        if (lineCount > 0) {
            QTextLine tmpLineInfo = lineBreakResult.getLine(lineCount - 1);
            if (tmpLineInfo != null && tmpLineInfo.getLineHeight() == 0) {
                //最后一行需要区分是否是段尾
                char lastChar = '?';
                String lineString = tmpLineInfo.getText();
                if (lineString.length() > 0) {
                    lastChar = lineString.charAt(lineString.length() - 1);
                }
                if (lastChar == '\r' || lastChar == '\n' || lastChar == '\u2029') {
                    //段尾
                    tmpLineInfo.setLineHeight(paragraphSpacing);
                } else {
                    //行尾
                    tmpLineInfo.setLineHeight(lineSpacing);
                }
                tmpLineInfo.setWidthRatio(bottomSpacing);
            }
        }
    }

    /**
     * Returns the y of the first new line and seeds the running offsets. When resuming, y starts
     * below the previous line's lineY plus its height; otherwise it starts from the top padding.
     * In both cases drawTop is added.
     */
    private static float computeStartY(LineBreakContentHolder lineBreakContentHolder, FilePositionOffset filePositionOffset, QTextLine lastTextlinePostionInfo, int pagePaddingTop, float drawTop) {
        float startY;
        if (lastTextlinePostionInfo != null) {
            //接着已有的最后一行
            startY = drawTop + lastTextlinePostionInfo.getLineY() + lastTextlinePostionInfo.getLineHeight();
            // The previous line's exclusive char end becomes the base added to this call's
            // indices.
            filePositionOffset.charOffsetInLine = lastTextlinePostionInfo.getStrRangePos()[1];
            // The paragraph index resumes from the previous line's rangeStart, and is one more if
            // that line ended its paragraph.
            filePositionOffset.lineIndex += lastTextlinePostionInfo.getRangeStart();
            if(lastTextlinePostionInfo.isLastInParagraph()){
                filePositionOffset.lineIndex++;
            }
            //设置结束点
            filePositionOffset.byteOffset = lastTextlinePostionInfo.getWordByteOffsets()[1];
        } else {
            filePositionOffset.charOffsetInLine = lineBreakContentHolder.getStartOffset();
            // endOffset seeds the running byte offset for a fresh start.
            filePositionOffset.byteOffset = lineBreakContentHolder.getEndOffset();
            filePositionOffset.lineIndex = lineBreakContentHolder.getStartIndex();
            //在paddingtop基础上
            startY = drawTop + pagePaddingTop;
        }
        return startY;
    }

    /**
     * Flattens per-char (x, y) pairs into [x0, y0, x1, y1, ...], adding interval times the char's
     * index to x. The array is sized from subString, which is why callers drop the breaking char's
     * entry first.
     */
    private static float[] buildCharPositions(ArrayList<float[]> arrayList, String subString, float interval) {
        float[] pointArray = new float[subString.length() << 1];
        int index = 0;
        float delta = 0f;
        for (float[] tmp : arrayList) {
            pointArray[index] = tmp[0] + delta;
            pointArray[index + 1] = tmp[1];
            index += 2;
            delta += interval;
        }
        return pointArray;
    }

    /**
     * Unboxes the widths in order, one per char of the line.
     */
    private static float[] toFloatArray(ArrayList<Float> widthList) {
        float[] subFloatArray = new float[widthList.size()];
        for (int j = 0; j < widthList.size(); j++) {
            subFloatArray[j] = widthList.get(j);
        }
        return subFloatArray;
    }

    private static boolean isNewlineChar(char c) {
        return c == '\n' || c == '\r' || c == '\u2029';
    }

    /**
     * Blanks are the ASCII space, the ideographic space and the no-break space.
     */
    private static boolean isSpaceChar(char c) {
        return c == ' ' || c == '　' || c == '\u00A0';
    }

    /**
     * State for chapter title search: the absolute index of the paragraph's terminator (or -1),
     * the terminator's length (1 or 2), and the paragraph text including the terminator.
     */
    private static class ParagraphSearchInfo {
        String paragraphText;
        int paragraphEnd;
        int newlineLength;
        int paragraphStart;
    }

    private static class LayoutLinePaintInfo {
        /**
         * Height of a title line that does not end its paragraph.
         */
        float charWidth;
        /**
         * Width ratio given to title lines.
         */
        float ascent;
        /**
         * Height of a title's last line.
         */
        float descent;
        /**
         * Paint size before any title sizing; it is restored when a title ends and after layout.
         */
        float originalTextSize;
        /**
         * Turns on paragraph indentation and leading-blank skipping.
         */
        boolean justify;
        /**
         * Slot 0 is the title indent and slot 1 the body indent; either may be null.
         */
        Integer[] indents;
        /**
         * Height reserved for one body line in fit tests, and the height given to the final line
         * of the text.
         */
        float titleSpacing;
        /**
         * Height of body lines inside a paragraph.
         */
        float lineSpacing;
        /**
         * Height of a paragraph's last body line.
         */
        float paragraphSpacing;
        /**
         * Title text size; 0 falls back to the paint's size.
         */
        float textSize;
        /**
         * Width ratio given to body lines.
         */
        float bottomSpacing;

        public LayoutLinePaintInfo(LineBreakParams lineBreakParams) {
            this.justify = lineBreakParams.isEnabled();
            this.indents = lineBreakParams.getOffsets();
            this.titleSpacing = lineBreakParams.getFontSize();
            this.lineSpacing = lineBreakParams.getLineHeight();
            this.paragraphSpacing = lineBreakParams.getLetterSpacing();
            this.textSize = lineBreakParams.getExtraSpacing();
            this.bottomSpacing = lineBreakParams.getParagraphSpacing();
        }
    }

    private static class LayoutCanvasInfo {
        /**
         * A char fits when startX + its width + the right padding does not exceed this value.
         */
        int maxWidth;
        /**
         * Zero or less turns off all paging and height bookkeeping.
         */
        int maxHeight;
        int pagePaddingLeft;
        /**
         * y of the first line on a fresh page, and of a line moved to a new page.
         */
        int pagePaddingTop;
        int pagePaddingRight;
        /**
         * Lines must end above maxHeight minus this value.
         */
        int pagePaddingBottom;

        public LayoutCanvasInfo(LineBreakParams lineBreakParams) {
            this.maxWidth = lineBreakParams.getWidth();
            this.maxHeight = lineBreakParams.getHeight();
            this.pagePaddingLeft = lineBreakParams.getStartOffset();
            this.pagePaddingTop = lineBreakParams.getPageIndex();
            this.pagePaddingRight = lineBreakParams.getEndOffset();
            this.pagePaddingBottom = lineBreakParams.getFlags();
        }

        @Override
        public String toString() {
            return "LayoutCanvasInfo{" +
                    "maxWidth=" + maxWidth +
                    ", maxHeight=" + maxHeight +
                    ", pagePaddingLeft=" + pagePaddingLeft +
                    ", pagePaddingTop=" + pagePaddingTop +
                    ", pagePaddingRight=" + pagePaddingRight +
                    ", pagePaddingBottom=" + pagePaddingBottom +
                    '}';
        }
    }

    private static class FilePositionOffset {
        /**
         * Paragraph index stored in each new line's rangeStart.
         */
        int lineIndex = 0;
        /**
         * Char offset added to each line's range indices.
         */
        float charOffsetInLine = 0.0F;
        /**
         * Byte offset at which this call's text starts.
         */
        long byteOffset = 0L;
    }
}
