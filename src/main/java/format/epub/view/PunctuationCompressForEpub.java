/*
 * Compresses punctuation so that a line can hold more characters and so that a break does not fall
 * between characters that must stay together. For each line the caller runs prepare, then
 * adjustWidth for every element position while accumulating width. That pass pre-compresses marks
 * at the line start or before a compressible pair, and totals how much the remaining marks could
 * give up. When the line overflows, the caller calls canCompress with the overflowing length and
 * position. That call pulls following characters in while free and compressible space allow, moves
 * the break back past forbidden pairs, spreads the needed compression over the uncompressed marks,
 * and writes the end index and width into the line info.
 */
package format.epub.view;

import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.engine.utils.CharUtils;
import com.ixlefen.reader.engine.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class PunctuationCompressForEpub {

    private FormatRenderConfig config;
    /**
     * Positions in this line whose mark already has its compressed width set; checked so that no
     * mark is compressed twice.
     */
    private final List<Integer> compressedPuns = new ArrayList<Integer>();
    /**
     * Set when any device check matches; such devices use the per-mode ratios in compressWidth
     * instead of the flat three-quarter rule.
     */
    private boolean isSpecialDevice = false;
    private boolean useCompressMode = false;
    private ZLTextParagraphCursor cursor;
    private ZLTextLineInfo lineInfo;
    private QEPubRenderKit renderKit;
    private int curPos;
    private float lineLength;
    private float maxWidth;
    /**
     * Total space that the not-yet-compressed marks could give up under mode 2; it is summed in
     * compressElement and used as the divisor in applyCompression.
     */
    private float canCompressSpace;
    private int startPos;
    /**
     * Set once a scanned mark already carries the compressed flag, so applyCompression runs even
     * with no space to gain and clears stale flags.
     */
    private boolean hasCompressable;
    /**
     * Break position handed to layoutLine; marks at or after it are sized with mode 5 in
     * applyCompression, earlier ones with mode 2.
     */
    private int switchPos;
    /**
     * Width of one '中' in the current style, the unit for every compression ratio.
     */
    private float charWidth;
    /**
     * Start of the first run of two or more word characters that ends at a space, or -1 if none
     * has been seen.
     */
    private int lastPunctPos;

    public PunctuationCompressForEpub(FormatRenderConfig config) {
        this.config = config;
        if (DeviceUtils.isTargetModel() || DeviceUtils.isTargetBrand()
                || DeviceUtils.isTargetRom()
                || DeviceUtils.isTargetManufacturer()) {
            this.isSpecialDevice = true;
        }
        // With the base style on, non-special devices keep three quarters of a character width for
        // every mark.
        if (config.getReadSettingProvider().getCustomStyle().useBaseStyle()) {
            this.useCompressMode = true;
        }
    }

    /**
     * 跳过控制元素向前回退
     *
     * @return 回退后的位置
     */
    private int moveBack(int curElementPos) {
        ZLTextElement tempElement = this.cursor.getElement(curElementPos);
        while (this.renderKit.isControlElement(tempElement)) {
            // Each control element skipped lowers the line's tag offset by one, mirroring
            // moveForward.
            this.lineInfo.setTagOffset(this.lineInfo.getTagOffset() - 1);
            tempElement = this.cursor.getElement(--curElementPos);
        }
        return curElementPos;
    }

    /**
     * 跳过控制元素向后移动
     *
     * @return 当前位置
     */
    private int moveForward(int curElementPos) {
        ZLTextElement tempElement = this.cursor.getElement(curElementPos);
        while (this.renderKit.isControlElement(tempElement)) {
            this.lineInfo.setTagOffset(this.lineInfo.getTagOffset() + 1);
            tempElement = this.cursor.getElement(++curElementPos);
        }
        return curElementPos;
    }

    private boolean isCompressBoundary(int curElementPos) {
        ZLTextElement leftElement = this.cursor.getElement(curElementPos - 1);
        ZLTextElement rightElement = this.cursor.getElement(curElementPos);
        char leftChar = '\uffff';
        char rightChar = '\uffff';
        if (leftElement instanceof ZLTextWord) {
            leftChar = ((ZLTextWord) leftElement).getChar();
        }
        if (rightElement instanceof ZLTextWord) {
            rightChar = ((ZLTextWord) rightElement).getChar();
        }
        if (!CharUtils.isNoBreakPair(leftChar, rightChar) && !(CharUtils.isLineStartForbidden(leftChar, rightChar) || CharUtils.isLineEndForbidden(leftChar, rightChar))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns how much of widthOfChar may be trimmed, keeping cw of it. With the base style on a
     * non-special device, cw is always three quarters of charWidth. Otherwise mode 5 keeps half;
     * mode 2 keeps half for the four listed marks and three quarters for others; any other mode
     * returns 0. Example: charWidth 40 and a 40-wide '，' in mode 2 keep 20, so 20 is returned;
     * another mark keeps 30 and returns 10. A mark narrower than cw gives a negative result.
     */
    private float compressWidth(char currentChar, float widthOfChar, int compressSpace) {
        float cw = 0;
        if (!isSpecialDevice && useCompressMode) {
            cw = this.charWidth * 0.75f;
        } else {
            if (compressSpace == 5) {
                cw = this.charWidth * 0.5f;
            } else if (compressSpace == 2) {
                if (currentChar == '，' || currentChar == '‘' || currentChar == '．' || currentChar == '’') {
                    cw = this.charWidth * 0.5f;
                } else {
                    cw = this.charWidth * 0.75f;
                }
            } else {
                return 0;
            }
        }
        float newCompressWidth = widthOfChar - cw;
        return newCompressWidth;
    }

    /**
     * Clamps the trim at zero so that a narrow mark is never widened.
     */
    private float clampedCompressWidth(char currentChar, float widthOfChar, int compressSpace) {
        return Math.max(this.compressWidth(currentChar, widthOfChar, compressSpace), 0.0f);
    }

    /**
     * 通过压缩标点，把后面的字符逐个挤进当前行，直到放不下或到达可断行的位置
     */
    private float compressLine(float compressSpace, ZLTextElement tmpElement, float chWidth,
                               boolean canPun, float compress) {
        // A full line whose current position already allows a break needs no squeezing.
        if (this.lineLength >= this.maxWidth && this.isCompressBoundary(this.curPos)) {
            return compressSpace;
        }
        int i = 0;
        // Loops while free room plus unused compressible space fits the next character. Example:
        // maxWidth 400, lineLength 390, canCompressSpace 15, compressSpace 0, chWidth 20; since 10
        // + 15 >= 20 the character goes in, the 10 of overflow moves into compressSpace and
        // lineLength pins at 400. A further 20-wide character fails, because 0 + 5 < 20.
        while (this.maxWidth - this.lineLength + (this.canCompressSpace - compressSpace) >= chWidth) {
            i++;
            if (canPun) {
                this.compressedPuns.add(this.curPos);
                // chWidth + compress is the mark's full width, so the style records the trim
                // against the original size.
                this.markPunctuation((ZLTextWord) tmpElement, chWidth + compress, compress);
            }
            if (this.maxWidth - this.lineLength > chWidth) {
                this.lineLength += chWidth;
            } else {
                compressSpace = compressSpace + (chWidth - (this.maxWidth - this.lineLength));
                this.lineLength = this.maxWidth;
            }
            // Stops as soon as a break is allowed before the next position.
            if (this.isCompressBoundary(++this.curPos)) {
                return compressSpace;
            }
            this.curPos = this.moveForward(this.curPos);
            tmpElement = this.cursor.getElement(this.curPos);
            // An image or any other non-word element ends the squeeze.
            if (!(tmpElement instanceof ZLTextWord)) {
                return compressSpace;
            }
            chWidth = this.renderKit.measureElement(tmpElement, 0);
            char currentChar = ((ZLTextWord) tmpElement).getChar();
            // Marks pulled in use mode 5 and are counted at their reduced width.
            compress = this.clampedCompressWidth(currentChar, chWidth, 5);
            if (CharUtils.isSpecialChar(currentChar, 7) && compress > 0.0f) {
                chWidth -= compress;
                canPun = true;
            } else {
                canPun = false;
            }
            // Stops after 101 iterations and logs the loop state.
            if (i > 100) {
                StringBuilder sb = new StringBuilder();
                sb.append("mMaxWidth:" + maxWidth + ";");
                sb.append("newLineLength:" + lineLength + ";");
                sb.append("mCanCompressSpace:" + canCompressSpace + ";");
                sb.append("needCompressSpace:" + compressSpace + ";");
                sb.append("nextCharWidth:" + chWidth + ";");
                sb.append("checkResult:" + (maxWidth - lineLength + (canCompressSpace - compressSpace) >= chWidth) + ";");
                sb.append("mCurPos:" + curPos + ";");
                sb.append("mCompressMaxPuns:" + this.compressedPuns.size() + ";");
                ReadLog.logWarn("PunctuationCompressForEpub", sb.toString());
                return compressSpace;
            }
        }
        return compressSpace;
    }

    /**
     * Returns the width to count for the element at curPos, possibly reduced, and updates the
     * line's compression tallies.
     */
    private float compressElement(int curPos, ZLTextElement tmpElement, float chWidth) {
        if (tmpElement instanceof ZLTextWord) {
            ZLTextWord word = (ZLTextWord) tmpElement;
            char currentChar = word.getChar();
            if (CharUtils.isSpecialChar(currentChar, 7)) {
                // A qualifying mark at the line start is trimmed on its left by the mode-5 amount;
                // if there is nothing to trim, a stale compressed flag is cleared.
                if (curPos == startPos && CharUtils.isSpecialChar(currentChar, 2)) {
                    float compress = this.compressWidth(currentChar, chWidth, 5);
                    if (compress > 0.0f) {
                        this.setPunctuationStyle(word, chWidth, compress, 2);
                        chWidth -= compress;
                        this.compressedPuns.add(curPos);
                    } else if (word.isCompressed()) {
                        word.setCompressed(false);
                    }
                } else if (compressedPuns.contains(curPos)) {
                    // Already compressed by compressLine in this line, so its stored width is
                    // reused.
                    chWidth = word.getCompressWidth();
                } else {
                    if (!hasCompressable && word.isCompressed()) {
                        hasCompressable = true;
                    }
                    // Each other mark adds its mode-2 trim to the pool that applyCompression can
                    // draw on later.
                    float compress = this.clampedCompressWidth(currentChar, chWidth, 2);
                    canCompressSpace += compress;
                    float compressRight = this.clampedCompressWidth(currentChar, chWidth, 5);
                    if (compressRight > 0.0f) {
                        ZLTextElement textElement = this.cursor.getElement(curPos + 1);
                        // Before a compressible pair the mark is trimmed at once by the mode-5
                        // amount, so its mode-2 share is taken back out of the pool rather than
                        // counted twice.
                        if (textElement instanceof ZLTextWord && CharUtils.isCompressiblePair(currentChar, ((ZLTextWord)textElement).getChar())) {
                            canCompressSpace -= compress;
                            this.setPunctuationStyle(word, chWidth, compressRight, 1);
                            compressedPuns.add(curPos);
                            chWidth -= compressRight;
                        }
                    }
                }
            } else if (lastPunctPos < 0 && lineInfo.isJustify()) {
                if (CharUtils.isWordChar(currentChar)) {
                    int rightPos = curPos + 1;
                    ZLTextElement textElement = cursor.getElement(rightPos);
                    while (textElement instanceof ZLTextWord
                            && CharUtils.isWordChar(((ZLTextWord) textElement).getChar())) {
                        textElement = cursor.getElement(++rightPos);
                    }
                    if (rightPos > curPos + 1 && textElement == ZLTextElementConst.HSPACE) {
                        lastPunctPos = curPos;
                        lineInfo.setJustify(false);
                    }
                }
            }
        }
        return chWidth;
    }

    /**
     * Moves the break left while the characters around it may not be split, giving back each
     * removed element's width. Width comes back first out of compressSpace; once that goes
     * negative, the excess shortens lineLength. For example, compressSpace 10 and a 20-wide
     * character leave compressSpace -10 and lineLength 10 shorter, and later steps subtract full
     * widths. Spaces count at the paint's space width and lower the line's space count.
     */
    private float backtrackCompress(float compressSpace, int firstPos, ZLTextElement leftElement, char leftChar, char rightChar) {
        ZLTextElement rightElement;
        while (this.curPos >= this.startPos && ((CharUtils.isLineStartForbidden(leftChar, rightChar) || CharUtils.isLineEndForbidden(leftChar, rightChar)) || CharUtils.isNoBreakPair(leftChar, rightChar))) {
            if (leftElement instanceof ZLTextWord) {
                ((ZLTextWord)leftElement).setCompressed(false);
            }
            float chWidth = this.renderKit.measureElement(leftElement, 0);
            // A mark compressed when it was pulled in gives back only its reduced width.
            if (this.compressedPuns.contains(this.curPos - 1)) {
                chWidth -= this.clampedCompressWidth(leftChar, chWidth, 5);
            }
            if (leftElement == ZLTextElementConst.HSPACE) {
                this.lineInfo.setSpaceCount(this.lineInfo.getSpaceCount() - 1);
                chWidth = this.renderKit.getPaintContext().getSpaceWidth();
            }
            if (compressSpace > 0.0f) {
                if ((compressSpace -= chWidth) < 0.0f) {
                    this.lineLength += compressSpace;
                }
            } else {
                this.lineLength -= chWidth;
            }
            // The first step jumps to firstPos, the position left of any control elements before
            // the break; later steps go back one, and moveBack then skips control elements again.
            if (firstPos != 0) {
                this.curPos = firstPos;
                firstPos = 0;
            } else {
                this.curPos--;
            }
            this.curPos = this.moveBack(this.curPos - 1) + 1;
            leftElement = this.cursor.getElement(this.curPos - 1);
            rightElement = this.cursor.getElement(this.curPos);
            leftChar = leftElement instanceof ZLTextWord ? ((ZLTextWord)leftElement).getChar() : '\uffff';
            rightChar = rightElement instanceof ZLTextWord ? ((ZLTextWord)rightElement).getChar() : '\uffff';
        }
        return compressSpace;
    }

    /**
     * Shares compressSpace among the uncompressed marks before the break in proportion to each
     * mark's possible trim. For example, compressSpace 10, canCompressSpace 20 and a mark able to
     * give 10 means that mark gives 5. A mark with no trim, or every mark when no space is needed,
     * loses any stale compressed flag.
     */
    private void applyCompression(float compressSpace) {
        for (int i = this.startPos; i < this.curPos; ++i) {
            float compress;
            float chWidth;
            ZLTextElement element = this.cursor.getElement(i);
            if (!(element instanceof ZLTextWord)) continue;
            ZLTextWord word = (ZLTextWord)element;
            char currentChar = word.getChar();
            if (this.compressedPuns.contains(i)) continue;
            if (CharUtils.isSpecialChar(currentChar, 7)) {
                chWidth = this.renderKit.measureElement(element, 0);
                // Marks at or past switchPos were pulled in by compressLine and use mode 5.
                compress = this.compressWidth(currentChar, chWidth,i >= this.switchPos ? 5 : 2);
                if (compress > 0.0f && compressSpace > 0.0f) {
                    compress = compressSpace * (compress / this.canCompressSpace);
                    this.markPunctuation(word, chWidth, compress);
                    continue;
                }
                word.setCompressed(false);
            }
        }
    }

    /**
     * Trims on the side where the glyph is blank: type 1 for a trailing blank, type 2 for a
     * leading blank, type 3 for neither.
     */
    private void markPunctuation(ZLTextWord textWord, float chWidth, float compress) {
        char currentChar = textWord.getChar();
        if (CharUtils.hasTrailingBlank(currentChar)) {
            this.setPunctuationStyle(textWord, chWidth, compress, 1);
        } else if (CharUtils.hasLeadingBlank(currentChar)) {
            this.setPunctuationStyle(textWord, chWidth, compress, 2);
        } else {
            this.setPunctuationStyle(textWord, chWidth, compress, 3);
        }
    }

    /**
     * Type 1 narrows the glyph from the right. Type 2 also records the trim as the draw offset.
     * Type 3 removes half the trim and centres the glyph; for example, width 40 and trim 20 give
     * width 30 and offset 5.
     */
    private void setPunctuationStyle(ZLTextWord word, float chWidth, float compress, int type) {
        word.setCompressed(true);
        if (1 == type) {
            word.setCompressWidth(chWidth - compress);
        } else if (2 == type) {
            word.setCompressWidth(chWidth - compress);
            word.setCompressOffset(compress);
        } else {
            word.setCompressWidth(chWidth - compress / 2.0f);
            word.setCompressOffset((chWidth - word.getCompressWidth()) / 2.0f);
        }
    }

    /**
     * Tries to end the line at or near curPos using compression. Returns false when the break
     * would fall at or before the line start. Returns true when compression was used or the line
     * length changed, and in that case writes the end index and width into the line info.
     */
    public boolean layoutLine(float lineLength, int curPos) {
        boolean canCompress;
        float compress;
        char currentChar;
        this.lineLength = lineLength;
        this.switchPos = this.curPos = curPos;
        this.curPos = this.moveForward(this.curPos);
        ZLTextElement textElement = this.cursor.getElement(this.curPos);
        // The element at the break is taken back out of the given length, because compressLine
        // adds a word back if it fits; a space counts at the paint's space width.
        if (this.cursor.getElement(this.curPos) == ZLTextElementConst.HSPACE) {
            this.lineLength -= this.renderKit.getPaintContext().getSpaceWidth();
        } else {
            this.lineLength -= this.renderKit.measureElement(this.cursor.getElement(this.curPos), 0);
        }
        float compressSpace = 0.0f;
        if (textElement instanceof ZLTextWord) {
            currentChar = ((ZLTextWord)textElement).getChar();
            float lastCharWidth =  this.renderKit.measureElement(textElement, 0);
            canCompress = false;
            compress = 0.0f;

            // A leading mark is counted at its mode-5 reduced width.
            if (CharUtils.isSpecialChar(currentChar, 7) && (compress = this.clampedCompressWidth(currentChar, lastCharWidth, 5)) > 0.0f) {
                canCompress = true;
                lastCharWidth -= compress;
            }
            compressSpace = this.compressLine(0,textElement, lastCharWidth, canCompress, compress);
        }
        // The break pair is checked across any control elements just before the break.
        int firstCharPos = this.moveBack(this.curPos - 1);
        ZLTextElement leftElement = this.cursor.getElement(firstCharPos);
        ZLTextElement rightElement = this.cursor.getElement(this.curPos);
        char leftChar = leftElement instanceof ZLTextWord ? ((ZLTextWord)leftElement).getChar() : '\uffff';
        char rightChar = rightElement instanceof ZLTextWord ? ((ZLTextWord)rightElement).getChar() : '\uffff';
        compressSpace = this.backtrackCompress(compressSpace, firstCharPos, leftElement, leftChar, rightChar);
        if (this.curPos <= this.startPos) {
            return false;
        }
        // If the break lands at or before the recorded word run and less than three character
        // widths remain, justification is restored.
        if (this.curPos <= this.lastPunctPos
                && this.maxWidth - this.lineLength < this.charWidth * 3.0f) {
            this.lineInfo.setJustify(true);
        }
        if (compressSpace > 0.0f || this.hasCompressable) {
            this.applyCompression(compressSpace);
        }
        // Compares against the original parameter, not the field.
        boolean result = compressSpace > 0.0f || this.lineLength != lineLength;
        if (result) {
            this.lineInfo.setEndElementIndex(this.curPos);
            this.lineInfo.setWidth(this.lineLength);
        }
        return result;
    }

    public int getCurPos() {
        return this.curPos;
    }

    public float getLineLength() {
        return this.lineLength;
    }

    /**
     * Adds the element at curPos to wordWidth. Once the sum exceeds maxWidth it is returned
     * uncompressed, so the caller sees the overflow. A space at the line start moves the line's
     * real start one element to the right.
     */
    public float getWidthAt(int curPos, float wordWidth) {
        ZLTextElement textElement = this.cursor.getElement(curPos);
        float charWidth = this.renderKit.measureElement(textElement, 0);
        if (charWidth + wordWidth > this.maxWidth) {
            return wordWidth + charWidth;
        }
        if (curPos == startPos && textElement == ZLTextElementConst.HSPACE) {
            this.lineInfo.setRealStartElementIndex(startPos + 1);
        }
        charWidth = compressElement(curPos, textElement, charWidth);
        return wordWidth + charWidth;
    }

    /**
     * Resets all per-line state and measures the reference character with the render kit's current
     * style; the other methods read the cursor, line info and kit set here, so this runs first for
     * each line.
     */
    public void init(ZLTextParagraphCursor cursor, ZLTextLineInfo lineInfo, QEPubRenderKit renderKit, float maxWidth) {
        this.lineInfo = lineInfo;
        this.cursor = cursor;
        this.renderKit = renderKit;
        this.maxWidth = maxWidth;
        this.startPos = lineInfo.getStartElementIndex();
        this.canCompressSpace = 0.0f;
        this.charWidth = this.renderKit.measureElement(new ZLTextWord(new char[]{'中'}, 0, 1, 0), 0);
        this.curPos = 0;
        this.lastPunctPos = -1;
        this.compressedPuns.clear();
        this.hasCompressable = false;
        this.switchPos = this.startPos;
    }

    // The names QEPubFormatter compresses punctuation with.
    public void prepare(ZLTextParagraphCursor cursor, ZLTextLineInfo lineInfo, QEPubRenderKit renderKit, float maxWidth) {
        init(cursor, lineInfo, renderKit, maxWidth);
    }

    public float adjustWidth(int curPos, float wordWidth) {
        return getWidthAt(curPos, wordWidth);
    }

    public boolean canCompress(float lineLength, int curPos) {
        return layoutLine(lineLength, curPos);
    }

    public float getCompressedWidth() {
        return getLineLength();
    }

    public int getBreakIndex() {
        return getCurPos();
    }
}
