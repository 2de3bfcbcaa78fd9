/*
 * Turns one laid-out QTextLine into per-character hit areas and text positions. The constructor
 * stores the line and chapter id, builds areas from the line's interleaved x/y coordinates and
 * widths, then records start and end offsets; positions are chapter-relative when the chapter id
 * is positive, absolute otherwise. Heights are computed once and cached.
 */
package com.ixlefen.reader.engine.qtxt;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.engine.layout.LayoutSetting;

import format.epub.view.ZLTextElement;
import format.epub.view.ZLTextElementArea;
import format.epub.view.ZLTextElementConst;
import format.epub.view.ZLTextWord;

import java.util.ArrayList;
import java.util.List;

public class QLineInfoTxt extends QTextLineInfo {
    private final QTextPosition startPosition;
    private final QTextPosition endPosition;
    public QTextPosition[] positions;
    List<ZLTextElementArea> areas = new ArrayList<>();
    private float lineHeightCache = -1.0F;
    private float textHeightCache = -1.0F;

    public QLineInfoTxt(QTextLine line, long chapterId) {
        // chapterId must be set before buildAreas, which reads it to pick relative or absolute
        // positions, and setTextLine must come first because getLineHeightNonNull reads the text
        // line.
        this.chapterId = chapterId;
        this.setTextLine(line);
        this.buildAreas(line);
        this.setChapterId(chapterId);
        this.startPosition = new QTextPosition();
        this.endPosition = new QTextPosition();
        long[] offsets = this.textLine.getWordByteOffsets();
        if (chapterId > 0L) {
            this.startPosition.setRelativeOffset(chapterId, offsets[0]);
            this.endPosition.setRelativeOffset(chapterId, offsets[1]);
        } else {
            this.startPosition.setAbsoluteOffset(offsets[0]);
            this.endPosition.setAbsoluteOffset(offsets[1]);
        }

    }

    /**
     * Does nothing unless the line is pending layout; otherwise clears and refills the area list
     * with one area per character.
     */
    public void buildAreas(QTextLine line) {
        if (line.isPendingLayout()) {
            List<ZLTextElementArea> areas = this.getElementAreas();
            areas.clear();
            long[] extraOffsets = line.getExtraOffsets();
            long wordOffset = line.getWordByteOffsets()[0];
            // wordPositions holds x,y pairs, so a line of 5 characters has 10 coordinates and gets
            // 5 positions.
            QTextPosition[] positions = new QTextPosition[line.getWordPositions().length / 2];
            float[] wordPositions = line.getWordPositions();
            float[] widths = line.getWordWidths();
            int wordIndex = 0;
            float lineHeight = getLineHeightNonNull();
            ZLTextElementArea lastArea = null;
            ZLTextElementArea firstArea = null;
            for(int i = 0; i < line.getWordPositions().length; i += 2) {
                ZLTextElement element;
                // Character index is i / 2: for i = 6 the code reads char 3, x = wordPositions[6],
                // y = wordPositions[7] and width widths[3].
                if(' ' != line.getText().charAt(i / 2)) {
                    ZLTextWord word = new ZLTextWord(new char[]{line.getText().charAt(i / 2)}, 0, 1, 0);
                    element = word;
                    // Only the first line-break character is handled: the previous area becomes a
                    // word start when the line ends a paragraph and is kept in firstArea, and
                    // wordIndex = 1 blocks later matches.
                    if(wordIndex == 0 && word.isLineBreak()) {
                        if(lastArea != null && line.isLastInParagraph()) {
                            lastArea.setWordStart(true);
                        }

                        firstArea = lastArea;
                        wordIndex = 1;
                    }
                } else {
                    element = ZLTextElementConst.SPACE;
                }

                // extraOffsets is indexed by the coordinate index i, not the character index; when
                // it is too short the previous offset carries forward, starting from the line's
                // first byte offset.
                if(extraOffsets.length > i) {
                    wordOffset = extraOffsets[i];
                }

                QTextPosition position = new QTextPosition();
                if(this.chapterId > 0L) {
                    position.setRelativeOffset(this.chapterId, wordOffset);
                    position.setChapterParaIndex(line.getRangeStart());
                } else {
                    position.setAbsoluteOffset(wordOffset);
                }

                float leftPos = wordPositions[i] + widths[i / 2];
                float topPos = wordPositions[i + 1];
                float bottomPos = topPos + lineHeight;
                lastArea = new ZLTextElementArea(position, 1, false, false, null, element, wordPositions[i], leftPos, topPos, bottomPos, wordOffset);
                areas.add(lastArea);
                positions[i / 2] = position;
                lastArea.setLineType(line.getLineType());
                lastArea.setSpecial(line.isSpecial());
                lastArea.setLastLine(line.isLastLine());
            }

            this.setPositions(positions);
            // On a paragraph's last line the final area marks the paragraph end, and also a word
            // start if no line-break character set firstArea.
            if(line.isLastInParagraph() && !areas.isEmpty()) {
                areas.get(areas.size() - 1).setParagraphEnd(true);
                if(firstArea == null) {
                    areas.get(areas.size() - 1).setWordStart(true);
                }
            }

            if(areas.size() > 0) {
                areas.get(areas.size() - 1).setLineEnd(true);
            }

        }
    }

    public void setPositions(QTextPosition[] positions) {
        this.positions = positions;
    }

    @Override
    public List<ZLTextElementArea> getElementAreas() {
        return this.areas;
    }

    @Override
    public float getLineHeightNonNull() {
        // -1 is the unset sentinel; the value is taken once from the global lineHeightScale, so
        // later scale changes do not reach an existing instance.
        if(this.lineHeightCache == -1.0F) {
            this.lineHeightCache = LayoutSetting.lineHeightScale * this.getTextLine().getWidthRatio();
        }

        return this.lineHeightCache;
    }

    @Override
    public float getHeight() {
        if(this.textHeightCache == -1.0F) {
            this.textHeightCache = this.getTextLine().getWidthRatio();
        }

        return this.textHeightCache;
    }

    @Override
    public void reset() {
        this.buildAreas(this.textLine);
    }

    @Override
    public String getLineKind() {
        return "NORMAL";
    }
}
