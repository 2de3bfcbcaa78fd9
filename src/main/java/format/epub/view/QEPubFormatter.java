/*
 * Breaks EPUB paragraphs into lines, fills a page with them and places every line and element on
 * the page. formatPage is the entry point: updatePageMetrics picks a state from the page size and
 * cursors, then layoutLines fills forward from the start cursor, either directly or after
 * computeStartCursor has walked back from the end cursor. positionLines then gives each line a
 * vertical offset and calls layoutLineAreas to turn its elements into areas. createLineInfo breaks
 * a single line, and all measuring goes through the render kit, so setRenderKit must be called
 * first. Float state (activeStyleId, activeStyleOffset, lastStyle), the special-line queue and
 * lastLineInfo live in fields and carry over from one call to the next.
 */
package format.epub.view;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.engine.ZLTextPosition;
import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.epublib.EpubSpecialLineWrapper;
import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.engine.repage.insert.EpubFormatHookInfo;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.insert.type.InsertAction;
import com.ixlefen.reader.engine.repage.insert.type.ParaIndexAnchorInsertAction;
import com.ixlefen.reader.engine.sdk.ReaderRunTime;

import format.epub.common.text.model.ZLTextMetrics;
import format.epub.common.text.model.ZLTextStyleEntry;
import format.epub.common.text.model.entry.ZLTextCSSStyleEntry;
import format.epub.common.utils.EPubPosUtil;
import format.epub.paint.ZLPaintContext;
import format.epub.view.style.ZLTextDecoratedStyle;
import format.epub.view.style.ZLTextExplicitlyDecoratedStyle;
import format.epub.view.style.ZLTextNGStyle;
import format.epub.view.style.ZLTextNGStyleDescription;
import format.txt.layout.LineBreakParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Because float tracking, the queue of pending special lines and the overflow flag are instance
 * fields, one formatPage call can change how the next one lays out. Pages formatted in sequence
 * therefore share this state.
 */
public class QEPubFormatter {

    /**
     * Adds a decorated style to the page only once. The set answers the duplicate check and the
     * list keeps first-seen order. Any style that is not a ZLTextDecoratedStyle is ignored.
     */
    private void addDecoratedStyle(QEPubPage page, ZLTextStyle style) {
        if(style instanceof ZLTextDecoratedStyle) {
            ZLTextDecoratedStyle decoratedStyle = (ZLTextDecoratedStyle) style;
            if(!page.getDecoratedStyleSet().contains(style)) {
                page.getDecoratedStyleSet().add(decoratedStyle);
                page.getDecoratedStyles().add(decoratedStyle);
            }
        }
    }

    /**
     * Fills page.getLines() forward from startCursor and advances endCursor past each accepted
     * line. pageHeight starts at the text area height. Each accepted non-float line subtracts its
     * height and spaceAfter. Float lines collect their height in nextLineTop, so text placed
     * beside them is not charged twice. The outer loop runs once per paragraph, and the inner loop
     * once per line of that paragraph.
     */
    private void layoutLines(QEPubPage page, ZLTextWordCursor startCursor, ZLTextWordCursor endCursor,
                             @Nullable Map<Integer, LineBreakParams> map, @Nullable EpubFormatHookInfo formatHookInfo, int formatFlags) {
        // endCursor starts equal to startCursor, so a page that accepts no line ends where it
        // starts.
        endCursor.copyFrom(startCursor);
        float pageHeight = getTextAreaHeight();
        page.getLines().clear();
        // Special lines that did not fit on the previous page go first. If any still does not fit,
        // fillSpecialLines returns -1. The page then holds only special lines and ends at
        // startCursor, so the next page starts at the same text position.
        if(specialLines.size() > 0) {
            pageHeight = fillSpecialLines(page, pageHeight, specialLines, lastLineInfo);
            if(pageHeight <= 0) {
                page.getEndCursor().copyFrom(startCursor);
                return;
            }
        }
        if(page.isEndOfPage()) { //fill lines 过程中末页已经结束
            return;
        }
        // nextLineTop is float height not yet charged to the page. nextElementLineTop is the float
        // offset passed to createLineInfo to narrow the lines beside the float.
        // lastElementBreakType is the float type of the last float line.
        ZLTextLineInfo currentLineInfo = null;
        int lineCount = 0;
        float nextLineTop = 0;
        float nextElementLineTop = 0;
        byte lastElementBreakType = 0;
        while (true) {
            // A page can start mid-paragraph, so each paragraph pass resets to the default style
            // and replays the elements before the cursor. The style stack and style nodes then
            // match what a full pass would have built.
            this.renderKit.applyDefaultStyle();
            final ZLTextParagraphCursor paragraphCursor = endCursor.getParagraphCursor();
            final int startElementIndex = endCursor.getElementIndex();
            ZLTextStyle style = this.renderKit.getStyle();
            // rebuild the style node tree for the elements in front of the cursor
            for (int wordIndex = 0; wordIndex < startElementIndex; ++wordIndex) {
                ZLTextElement element = paragraphCursor.getElement(wordIndex);
                // A close element pops one style level. It then closes the innermost node still
                // open: each list entry is followed to the tail of its next chain, from the last
                // entry back. For example, with [A open, B closed → C open], C is closed at
                // wordIndex.
                if(element == ZLTextElementConst.STYLE_CLOSE) {
                    style = style.base;
                    for(int j = page.getStyleNodes().size() - 1; j >= 0; --j) {
                        ZLStyleNode potential = page.getStyleNodes().get(j);
                        while (potential.next != null) {
                            potential = potential.next;
                        }
                        if(!potential.isClosed()) {
                            potential.close();
                            potential.end.setParagraphCursor(paragraphCursor);
                            potential.end.moveTo(wordIndex, 0);
                            break;
                        }
                    }
                    continue;
                }
                if (element instanceof ZLTextStyleElement) {
                    ZLTextStyleElement styleElement = (ZLTextStyleElement) element;
                    if (styleElement.entry instanceof ZLTextCSSStyleEntry) {
                        ZLStyleNode zlStyleNode = new ZLStyleNode();
                        zlStyleNode.start.setParagraphCursor(paragraphCursor);
                        zlStyleNode.start.moveTo(wordIndex, 0);

                        ZLTextStyleEntry zlTextStyleEntry = styleElement.entry;
                        // The decorated style's box is the paint width minus both margins,
                        // narrowed further by the style's own left and right box offsets from the
                        // metrics.
                        ZLTextExplicitlyDecoratedStyle decoratedStyle = new ZLTextExplicitlyDecoratedStyle(
                                ReaderRunTime.getInstance().getAppContext(), style, zlTextStyleEntry,
                                this.renderConfig.getReadSettingProvider());
                        decoratedStyle.setMetrics(getMetrics());
                        decoratedStyle.setBoxLeft(this.renderKit.getPaintContext().getLeftMargin()
                                + decoratedStyle.getLeftBoxOffset(getMetrics()));
                        decoratedStyle.setBoxRight(this.renderKit.getPaintContext().getWidth()
                                - this.renderKit.getPaintContext().getRightMargin()
                                - decoratedStyle.getRightBoxOffset(getMetrics()));
                        zlStyleNode.style = decoratedStyle;
                        zlStyleNode.entry = zlTextStyleEntry;

                        // The node is placed by depth. Going back from the last node, entries at
                        // the same or greater depth than the new one are skipped. A shallower
                        // entry takes the new node right after it, and the entry's open tail
                        // becomes its parent. At equal depth, a closed tail gets the node chained
                        // as next, while an open tail takes over the new style and entry. If the
                        // walk runs below zero, the node is not added.
                        int index = page.getStyleNodes().size() - 1;
                        if (index >= 0) {
                            while (index >= 0) {
                                ZLStyleNode existingNode = page.getStyleNodes().get(index);
                                if (zlTextStyleEntry.getDepth() != existingNode.getEntry().getDepth()) {
                                    if (zlTextStyleEntry.getDepth() <= existingNode.getEntry().getDepth()) {
                                        index--;
                                        continue;
                                    }
                                    while (existingNode.next != null) {
                                        existingNode = existingNode.next;
                                    }
                                    if (!existingNode.isClosed()) {
                                        zlStyleNode.parent = existingNode;
                                    }
                                    page.getStyleNodes().add(index + 1, zlStyleNode);
                                } else {
                                    while (existingNode.next != null) {
                                        existingNode = existingNode.next;
                                    }
                                    if (existingNode.isClosed()) {
                                        ZLStyleNode tailParent = existingNode.parent;
                                        existingNode.next = zlStyleNode;
                                        zlStyleNode.prev = existingNode;
                                        // A chained node takes its parent from the open tail of
                                        // the entry before it, and only when the tail it extends
                                        // had a parent.
                                        if ((tailParent != null) && (index > 0)) {
                                            ZLStyleNode sibling = page.getStyleNodes().get(index - 1);
                                            while (sibling.next != null) {
                                                sibling = sibling.next;
                                            }
                                            if (!sibling.isClosed()) {
                                                zlStyleNode.parent = sibling;
                                            }
                                        }
                                    } else {
                                        existingNode.style = decoratedStyle;
                                        existingNode.entry = zlTextStyleEntry;
                                    }
                                }
                                break;
                            }
                        } else {
                            page.getStyleNodes().add(zlStyleNode);
                        }
                        // Later elements inherit from this decorated style, so the style chain
                        // stays in step with the node tree.
                        style = decoratedStyle;
                        continue;
                    }
                }
                // A start control element pushes an NG style built from the collection's
                // description. Before that, it writes the base default value or the custom value
                // from settings into that description's valueOption. The description object is
                // shared, so that write changes it for every later user. An end control element
                // pops one level.
                if (element instanceof ZLTextControlElement) {
                    ZLTextControlElement zlTextControlElement = (ZLTextControlElement) element;
                    if (zlTextControlElement.isStart) {
                        ZLTextNGStyleDescription zlTextNGStyleDescription = this.renderConfig
                                .getStyleCollection().getDescription(zlTextControlElement.kind);
                        if (this.renderConfig.getReadSettingProvider().getCustomStyle().useBaseStyle()) {
                            zlTextNGStyleDescription.valueOption.setValue(this.renderConfig
                                    .getStyleCollection().getBaseStyle().defaultOption.getValue());
                        } else {
                            zlTextNGStyleDescription.valueOption.setValue(this.renderConfig
                                    .getReadSettingProvider().getCustomStyle().getValue());
                        }
                        ZLTextHyperlink zlTextHyperlink = null;
                        if ((zlTextControlElement instanceof ZLTextHyperlinkControlElement)) {
                            zlTextHyperlink = ((ZLTextHyperlinkControlElement) zlTextControlElement).hyperlink;
                        }
                        if (zlTextNGStyleDescription != null) {
                            style = new ZLTextNGStyle(ReaderRunTime.getInstance()
                                .getAppContext(), style, zlTextNGStyleDescription,
                                zlTextHyperlink);
                        }
                    } else {
                        style = style.base;
                    }
                }
            }
            // currentLineInfo starts as an empty line at the cursor, and its end indices are where
            // the first real line begins. prevLineInfo is kept from the previous paragraph so that
            // float handling can see the last line laid out.
            ZLTextLineInfo prevLineInfo = currentLineInfo;
            renderKit.applyStyleChanges(paragraphCursor, 0, startElementIndex);
            renderKit.refreshStyle();
            currentLineInfo = new ZLTextLineInfo(paragraphCursor, startElementIndex,
                            endCursor.getCharIndex(), renderKit.getStyle());
            int paragraphLength = currentLineInfo.getParagraphLength();
            while (true) {
                lineLoop:
                {
                    // A line is built only while the previous line's end is short of the paragraph
                    // length. Otherwise control goes straight to the paragraph-end handling after
                    // lineLoop.
                    if (currentLineInfo.getEndElementIndex() != paragraphLength) {
                        if (currentLineInfo.getEndElementIndex() == 0) {
                            currentLineInfo.getEndCharIndex();
                        }
                        //获取一行,判断当前行与前一行的交互
                        prevLineInfo = createLineInfo(page, paragraphCursor,
                                currentLineInfo.getEndElementIndex(), currentLineInfo.getEndCharIndex(), paragraphLength,
                                prevLineInfo, true, nextElementLineTop);
                        // Float lines share vertical space with the lines after them. The loop
                        // walks back over adjacent visible float lines and gives each the larger
                        // of two offsets. Example: new offset 100 with an earlier 80 makes the
                        // earlier one 100. An earlier 120 makes the new one 120 instead.
                        if (prevLineInfo.getFloatType() != 0) {
                            // A float line that does not continue the previous float clears the
                            // active float state, so its sizing starts fresh.
                            if (this.activeStyleId != 0 && !prevLineInfo.isFloatContinued()) {
                                this.activeStyleId = 0;
                                this.activeStyleOffset = 0.0F;
                            }

                            float baselineOffset = prevLineInfo.getFloatOffset();
                            for(int k = page.getLines().size() - 1; k >= 0; --k) {
                                ZLTextLineInfo prevLine = page.getLines().get(k);
                                if(!prevLine.isVisible()) {
                                    continue;
                                }
                                if(prevLine.getFloatType() == 0)
                                    break;
                                if(baselineOffset > prevLine.getFloatOffset()) {
                                    prevLine.setFloatOffset(baselineOffset);
                                } else {
                                    baselineOffset = prevLine.getFloatOffset();
                                    prevLineInfo.setFloatOffset(prevLine.getFloatOffset());
                                }
                            }
                            nextElementLineTop = baselineOffset + 0.0F;
                            lastElementBreakType = prevLineInfo.getFloatType();
                            nextLineTop += prevLineInfo.getHeight() + prevLineInfo.getSpaceAfter();
                            // When the float offset exceeds 80% of the paint width, no useful room
                            // is left beside it. Its pending height is charged to the page at once
                            // and side-by-side tracking is reset. Example: width 1000 and offset
                            // 850 gives 0.85.
                            if(nextElementLineTop / renderKit.paintContext.getWidth() > 0.8) {
                                overflowed = true;
                                pageHeight -= nextLineTop;
                            }
                            if (overflowed) {
                                nextElementLineTop = 0;
                                nextLineTop = 0;
                            }
                            // If the pending float height is more than the page has left, the
                            // float line is not added. break lineLoop skips to the paragraph-end
                            // handling, which returns.
                            if (pageHeight - (nextLineTop - prevLineInfo.getSpaceAfter()) < 0.0F) {
                                overflowed = false;
                                currentLineInfo = prevLineInfo;
                                break lineLoop;
                            }
                        } else {
                            // After a visible float line on the page, a text line's spaceAfter is
                            // added to the pending float height.
                            int prevLineIndex = page.getLines().size();
                            if(prevLineIndex > 1) {
                                ZLTextLineInfo prevLine = page.getLines().get(prevLineIndex - 1);
                                if(prevLine.isVisible() && prevLine.getFloatType() != 0) {
                                    nextLineTop += prevLineInfo.getSpaceAfter();
                                }
                            }
                            if(overflowed) {
                                overflowed = false;
                            }
                            // Text beside a float uses up its pending height (nextLineTop). Once
                            // that reaches zero or less, the float is passed and tracking resets.
                            pageHeight -= prevLineInfo.getHeight();
                            if(nextLineTop > 0) {
                                prevLineInfo.setClearType(lastElementBreakType);
                            }
                            if (prevLineInfo.isVisible()) {
                                nextLineTop -= prevLineInfo.getHeight()
                                        + (prevLineInfo.isFloatContinued() ? prevLineInfo.getSpaceAfter() : 0.0F);
                            }
                            if (prevLineInfo.getClearType() != 0) {
                                // Clear type 3, or a clear type equal to the last float's type,
                                // charges the remaining float height to the page and resets
                                // tracking, so the line sits below the float.
                                if (prevLineInfo.getClearType() == 3 || prevLineInfo.getClearType() == lastElementBreakType) {
                                    if (nextLineTop > 0) {
                                        pageHeight -= nextLineTop;
                                    }
                                    prevLineInfo.setClearType((byte)0);
                                    nextElementLineTop = 0;
                                    nextLineTop = 0;
                                }
                            }
                            if(nextLineTop <= 0) {
                                nextElementLineTop = 0;
                                lastElementBreakType = 0;
                                nextLineTop = 0;
                            }
                        }

                        // lastLineInfo is kept for wrapping special lines that carry over into the
                        // next call.
                        lastLineInfo = prevLineInfo;
                        // A line that pushes the height below zero is dropped. The only exception
                        // is the page's first accepted line (lineCount 0), which is kept even when
                        // it is taller than the page.
                        if (pageHeight < 0.0F && lineCount > 0) {
                            int elementSize = page.getLines().size();
                            int visibleCount = elementSize;
                            for (int n = 0; n < elementSize; n++) {
                                if (!page.getLines().get(n).isVisible()) {
                                    visibleCount--;
                                }
                            }
                            if (visibleCount > 1) {
                                prevLineInfo.getHeight();
                            }
                            int mode = this.layoutMode;
                        } else {
                            // Float lines already put their spaceAfter into nextLineTop, so only
                            // non-float lines subtract it here.
                            if (prevLineInfo.getFloatType() == 0) {
                                pageHeight -= prevLineInfo.getSpaceAfter();
                            }
                            // The line's own end cursor is set because createLineInfo later
                            // compares it with style node ranges when it sizes boxes.
                            endCursor.moveTo(prevLineInfo.getEndElementIndex(), prevLineInfo.getEndCharIndex());
                            prevLineInfo.getEndCursor().copyFrom(endCursor);
                            page.getLines().add(prevLineInfo);

                            float filledHeight = -1.0F;
                            // A page-break line sets the height to -1, so this line is the last
                            // one on the page.
                            if(prevLineInfo.isPageBreak()) {
                                pageHeight = -1.0f;
                            }

                            // After the last line of a paragraph, the hook can insert special
                            // lines after that paragraph. fillSpecialLines removes the lines that
                            // fit from the list. Any that do not fit become this.specialLines for
                            // the next page, and filledHeight stays -1 so the page ends.
                            if(formatHookInfo != null && prevLineInfo.isEndOfParagraph()
                                    && formatHookInfo.isEnabled()) {
                                List<QTextSpecialLineInfo> specialLines = formatHookInfo.getSpecialLines(
                                        prevLineInfo.getParagraphCursor().index,
                                        ParaIndexAnchorInsertAction.NO_INDEX, InsertAction.ACTION_AFTER);
                                if(specialLines != null && specialLines.size() > 0) {
                                    float _pageHeight = fillSpecialLines(page, pageHeight, specialLines, prevLineInfo);
                                    if (_pageHeight > 0) {
                                        filledHeight = _pageHeight;
                                    }
                                    if(specialLines.size() > 0) {
                                        this.specialLines.clear();
                                        this.specialLines.addAll(specialLines);
                                    }
                                    pageHeight = filledHeight;
                                }
                            }
                            // lineCount counts accepted lines. It is only used to let the first
                            // line through when it overflows.
                            if(!(pageHeight < 0)) {
                                lineCount++;
                                currentLineInfo = prevLineInfo;
                                continue;
                            }
                        }
                        currentLineInfo = prevLineInfo;
                    }
                }
                // nextParagraph() is part of the condition, so it moves the cursor even when a
                // later term fails. A true result starts the next paragraph. Otherwise the page is
                // complete.
                if (endCursor.isEndOfParagraph() && endCursor.nextParagraph()
                        && !endCursor.getParagraphCursor().isEndOfSection() && pageHeight >= 0.0F) {
                    break;
                }
                while (endCursor.getParagraphCursor().isEndOfSection() && endCursor.nextParagraph()) {
                    // skip the end-of-section paragraphs
                }
                this.renderKit.applyDefaultStyle();
                // The final line is flagged as last on the page only when the page reports its
                // end.
                if (page.isEndOfPage()) {
                    int elementSize = page.getLines().size();
                    if(elementSize > 0) {
                        page.getLines().get(elementSize - 1).setLastOnPage(true);
                    }
                }
                return;
            }
        }
    }



    /**
     * Gives each line a vertical offset. lineBottom is the running upper edge, starting at 0.
     * Special lines start at the top margin minus the content top, or at 0 when any line has
     * content before it. lastLineBottom tracks the lower edge of the last float, so text beside it
     * can move back up and clearing lines can drop below it.
     */
    private void positionLines(QEPubPage page, int byteChapterIndex) {
        final List<ZLTextLineInfo> infos = page.getLines();

        boolean hasPrevContentBeingHeight = false;
        for(ZLTextLineInfo info: infos) {
            if(info.hasContentBefore()) {
                hasPrevContentBeingHeight = true;
                break;
            }
        }
        // Starts true so that the page's first line, and each line after a paragraph end,
        // registers its start style as decorated.
        boolean paragraphStart = true;
        int elementSize = infos.size();
        float lineBottom = 0;
        float lastLineBottom = 0;
        for(int l = 0; l < elementSize; l++) {
            ZLTextLineInfo info = infos.get(l);
            if(info instanceof EpubSpecialLineWrapper) {
                QTextSpecialLineInfo specialLineInfo = ((EpubSpecialLineWrapper) info).getSpecialLineInfo();
                QTextLine textLine = specialLineInfo.getLine();
                float top = renderConfig.getLayoutParamsProvider().getMarginTop() - page.getContentTop();
                if(hasPrevContentBeingHeight) {
                    top = 0;
                }
                lineBottom += textLine.getMarginTop();
                textLine.setTop(top + lineBottom);
                textLine.setDrawTop(top + lineBottom);
                lineBottom += specialLineInfo.getHeight();
            } else {
                List<ZLTextElementArea> lineAreaCollection = info.getAreas();
                if(paragraphStart) {
                    addDecoratedStyle(page, info.getStartStyle());
                }

                // The areas are cleared so that positioning again rebuilds them instead of
                // appending to them.
                lineAreaCollection.clear();
                if (info.getFloatType() != 0) {
                    // A float line starts no higher than the bottom of the previous float, so
                    // stacked floats do not overlap.
                    if(lineBottom < lastLineBottom) {
                        lineBottom = lastLineBottom;
                    }
                    lastLineBottom = info.getHeight() + info.getSpaceAfter() + lineBottom;
                }

                if(info.isVisible() && info.getFloatPosition() != 0) {
                    // A visible line beside floats moves back up over the preceding float lines,
                    // up to the nearest visible non-float line. Example: a float of height 200
                    // with spaceAfter 10 at 0 leaves lineBottom 210. The next line moves back to
                    // 0, level with the float.
                    for(int k = l - 1; k >= 0; --k) {
                        ZLTextLineInfo preLine = infos.get(k);
                        if (preLine.isVisible() && preLine.getFloatType() == 0) {
                            break;
                        }
                        lineBottom -= preLine.getHeight() + preLine.getSpaceAfter();
                    }
                }

                // A non-float line with a clear type jumps below the last float if the float ends
                // lower.
                if(info.getClearType() != 0 && info.getFloatType() == 0 && lastLineBottom > lineBottom) {
                    lineBottom = lastLineBottom;
                }

                // The value passed is the line's upper edge. layoutLineAreas adds the height to
                // get the lower edge.
                layoutLineAreas(page, info, lineBottom, lineAreaCollection, byteChapterIndex);
                lineBottom += info.getHeight() + info.getSpaceAfter();
                paragraphStart = info.isEndOfParagraph();
            }
        }
    }

    private float fillSpecialLines(QEPubPage page, float pageHeight, List<QTextSpecialLineInfo> specialLines,
                                        ZLTextLineInfo lastLineInfo) {
        if(specialLines != null && specialLines.size() > 0) {
            int elementSize0 = specialLines.size();
            for(int k = 0; k < elementSize0; k++) {
                if(specialLines.size() > 0) {
                    // Index 0 is always read because each placed line is removed. The loop count
                    // is fixed at the starting size.
                    QTextSpecialLineInfo specialLine = specialLines.get(0);
                    if(pageHeight - (specialLine.getHeight() + specialLine.getLine().getMarginTop()) > 0) {
                        pageHeight -= (specialLine.getHeight() + specialLine.getLine().getMarginTop());
                        // The wrapper keeps the special line in the page's line list alongside the
                        // text lines, tied to the text line before it.
                        EpubSpecialLineWrapper wrapper = new EpubSpecialLineWrapper(specialLine, lastLineInfo);
                        page.getLines().add(wrapper);
                        specialLines.remove(specialLine);
                        ReadLog.logInfo("QEPubFormatter", "fill special line info " + specialLine);
                    } else {
                        return -1;
                    }
                }
            }
        }
        return pageHeight;
    }


    /**
     * Created on first use and reused for every line. createLineInfo calls prepare for each line
     * before it uses adjustWidth and canCompress.
     */
    private PunctuationCompressForEpub punctuationCompress;
    private PunctuationCompressForEpub getPunctuationCompress() {
        if(punctuationCompress == null) {
            punctuationCompress = new PunctuationCompressForEpub(renderConfig);
        }
        return punctuationCompress;
    }


    /**
     * Set when a float takes more than 80% of the width. It is cleared by the next non-float line
     * or when the pending float height no longer fits. As a field, it survives between layoutLines
     * calls.
     */
    private boolean overflowed;
    private final FormatRenderConfig renderConfig;

    public QEPubFormatter(FormatRenderConfig renderConfig) {
        this.renderConfig = renderConfig;
    }

    /**
     * All measuring, the style stack and the paint context come from here, so it must be set
     * before formatPage or findCursorAtOffset is called.
     */
    private QEPubRenderKit renderKit;
    /**
     * In layoutLineAreas, a value of 2 centers centered images vertically on the whole paint
     * height.
     */
    private int layoutMode;
    /**
     * Special lines waiting for room. layoutLines consumes them first and stores the leftovers
     * here after a paragraph's hook.
     */
    private List<QTextSpecialLineInfo> specialLines = new ArrayList<QTextSpecialLineInfo>();
    @Nullable
    private ZLTextLineInfo lastLineInfo = null;

    private int getTextAreaHeight() {
        return this.renderKit.paintContext.getTextHeight();
    }

    private int getTextAreaWidth() {
        return this.renderKit.paintContext.getTextWidth();
    }

    /**
     * Mode 0 measures pixels (height plus spaceAfter). Any other mode counts a visible line as 1
     * and an invisible one as 0, so findCursorAtOffset with mode 1 and offset 1 steps back a
     * single line.
     */
    private float getLineExtent(ZLTextLineInfo lineInfo, int mode) {
        return mode == 0 ? lineInfo.getHeight() + lineInfo.getSpaceAfter()
                : (lineInfo.isVisible() ? 1 : 0);
    }

    /**
     * Finishes a line's areas. When the line ends inside a word, it adds an area for that word's
     * first wc characters at the final x. It then flags the last area as the line end, and on a
     * paragraph's final line also as the paragraph end and tail. layoutLineAreas passes
     * info.getAreas() as out, so both refer to the same list.
     */
    private void addLineAreas(ZLTextLineInfo lineInfo, List<ZLTextElementArea> out,
                              ZLTextParagraphCursor paragraphCursor, int byteChapterIndex,
                              int chapterParaIndex, boolean topDecorated, boolean endOfParagraph, float leftLineTop, float lineBottom) {
        if(!endOfParagraph) {
            int wc = lineInfo.getEndCharIndex();
            if (wc > 0) {
                // the line ends inside a word: add the head part of that word
                int startCharIndex = lineInfo.getEndElementIndex();
                ZLTextWord word = (ZLTextWord) paragraphCursor.getElement(startCharIndex);
                // A hyphen is added unless the last character kept on this line is already '-'.
                // Example: "re-" split after the hyphen draws no extra one.
                final boolean isHyphen = word.chars[word.offset + wc - 1] != '-';
                final float wr = renderKit.getWordWidth(word, 0, wc, isHyphen);
                float wh = lineInfo.getHeight();

                QTextPosition position = new QTextPosition();
                position.setAbsoluteOffset(EPubPosUtil.makePosition(
                        byteChapterIndex, chapterParaIndex, startCharIndex, 0));
                // The head part's vertical span runs from lineBottom minus the height and top
                // inset down to lineBottom. Here lineBottom is the line's lower edge.
                ZLTextElementArea lineTailArea = new ZLTextElementArea(position, wc, isHyphen, topDecorated, renderKit.getStyle(),
                        word, leftLineTop, leftLineTop + wr - 1,
                        lineBottom - wh - lineInfo.getTopInset(), lineBottom,
                        EPubPosUtil.makePosition(
                                byteChapterIndex, chapterParaIndex, startCharIndex, 0));
                lineTailArea.setAreaType(1);
                if(lineInfo.isUnbreakable()) {
                    lineTailArea.setUnbreakableFlag(1);
                }
                position.setRelativeOffset(byteChapterIndex, lineTailArea.getElement().getOffset());
                position.setChapterParaIndex(chapterParaIndex);
                out.add(lineTailArea);
            }
        }
        if(out != null && out.size() > 0) {
            out.get(out.size() - 1).setLineEnd(true);
        }
        if(lineInfo.isEndOfParagraph() && lineInfo.getAreas().size() > 0) {
            lineInfo.getAreas().get(lineInfo.getAreas().size() - 1).setParagraphEnd(true);
            lineInfo.getAreas().get(lineInfo.getAreas().size() - 1).setParagraphTail(true);
        }
    }

    /**
     * Picks the x where a line's content starts. Non-float lines use baseLineTop, the alignment
     * result. Float lines use the float offset and width instead. Example, type 2 with other
     * alignments: x 20, indent 0, endOfElement 1000, offset 300, gap 10 gives 20+1000−300+10 =
     * 730.
     */
    private float computeLineOffset(ZLTextLineInfo lineInfo, float endOfElement, float leftLineTop, float baseLineTop) {
        if(lineInfo.getFloatType() == 1) {
            switch (renderKit.getStyle().getAlignment()) {
                case 2:
                    return leftLineTop - lineInfo.getLeftIndent() + lineInfo.getFloatOffset()
                            - renderKit.getStyle().getLeftFloatGap()
                            - (lineInfo.getWidth() - lineInfo.getLeftIndent());
                case 3:
                    return leftLineTop - lineInfo.getLeftIndent()
                            + (lineInfo.getFloatOffset() - (lineInfo.getWidth() - lineInfo.getLeftIndent())) / 2.0F;
                default:
                    return leftLineTop;
            }
        } else if(lineInfo.getFloatType() == 2) {
            switch (renderKit.getStyle().getAlignment()) {
                case 2:
                    return leftLineTop - lineInfo.getLeftIndent() + endOfElement - lineInfo.getRightIndent()
                            - (lineInfo.getWidth() - lineInfo.getLeftIndent());
                case 3:
                    return leftLineTop - lineInfo.getLeftIndent() + (endOfElement - lineInfo.getFloatOffset())
                            + (lineInfo.getFloatOffset() - (lineInfo.getWidth() - lineInfo.getLeftIndent())) / 2.0F;
                default:
                    return leftLineTop - lineInfo.getLeftIndent() + endOfElement - lineInfo.getFloatOffset()
                            + renderKit.getStyle().getRightFloatGap();
            }
        } else {
            return baseLineTop;
        }
    }

    /**
     * True when the element at the index is a break mark or style close and the index has not
     * reached the stop index. An overflowing line takes these in at its end, so the next line does
     * not start with them.
     */
    private boolean isParagraphBoundary(int currentStartCharIndex, int originalEndElementIndex,
                                        ZLTextParagraphCursor currentParagraph) {
        if (currentStartCharIndex != originalEndElementIndex) {
            final ZLTextElement element = currentParagraph.getElement(currentStartCharIndex);
            return element == ZLTextElementConst.BREAK_MARK
                        || element == ZLTextElementConst.STYLE_CLOSE;
        }
        return false;
    }

    /**
     * Returns the height (mode 0) or line count (other modes) from the paragraph start up to the
     * cursor's element, or the whole paragraph. It breaks lines with createLineInfo without a
     * page, so no style nodes or page-start spacing come into it. A null paragraph gives 0.
     */
    private float measureLinesHeight(ZLTextWordCursor wordCursor, boolean untilCursor, int mode) {
        final ZLTextParagraphCursor paragraph = wordCursor.getParagraphCursor();
        if (paragraph == null) {
            return 0.0f;
        }
        int stopElementIndex;
        if(untilCursor) {
            stopElementIndex = wordCursor.getElementIndex();
        } else {
            stopElementIndex = paragraph.getParagraphLength();
        }
        renderKit.applyDefaultStyle();
        ZLTextLineInfo lineInfo = null;
        int currentStartCharIndex = 0, currentElementStartCharOffset = 0;
        float height = 0;
        floatLoop:
        while (true) {
            float floatWidth = 0;
            float heightLine = 0;
            // A float line adds no height here. Its width narrows the lines that follow until they
            // have used up its height, and then floatLoop restarts with no float. Example: float
            // 300 with 40-pixel lines keeps 8 lines narrowed (300−8·40 = −20).
            while (currentStartCharIndex != stopElementIndex) {
                lineInfo = createLineInfo(null, paragraph,
                        currentStartCharIndex, currentElementStartCharOffset, stopElementIndex, lineInfo, false, floatWidth);
                currentStartCharIndex = lineInfo.getEndElementIndex();
                currentElementStartCharOffset = lineInfo.getEndCharIndex();
                if(lineInfo.getFloatType() != 0) {
                    floatWidth = lineInfo.getWidth();
                    heightLine = lineInfo.getHeight();
                    continue;
                }
                height += getLineExtent(lineInfo, mode);
                heightLine -= lineInfo.getHeight();
                if (heightLine <= 0.0F) {
                    continue floatLoop;
                }
            }
            return height;
        }
    }

    /**
     * Runs only on a size change, and only for pages past state 0. Lines are dropped and
     * re-derived: a known start cursor gives state 2 (lay out forward). Otherwise a known end
     * cursor gives state 3 (find the start by going back from the end).
     */
    private void updatePageMetrics(QEPubPage page, float width, float height) {
        if(width != page.getWidth()
                || height != page.getHeight()) {
            page.setWidth(width);
            page.setHeight(height);
            if(page.getState() != 0) {
                page.getLines().clear();
                if (!page.getStartCursor().isNull()) {
                    page.getEndCursor().reset();
                    page.setState(2);
                } else if (!page.getEndCursor().isNull()) {
                    page.getStartCursor().reset();
                    page.setState(3);
                }
            }
        }
    }

    /**
     * Builds the areas of one line. x starts at the left margin plus the indent. Floats and
     * alignment adjust it, and computeLineOffset picks the start. The loop then walks from the
     * real start element to the end, emitting areas for words, images and some spaces. x advances
     * by each element's width plus the justification share. Areas under decorated style nodes also
     * add their rects to those styles.
     */
    private void layoutLineAreas(QEPubPage page, ZLTextLineInfo lineInfo, float lineBottom, List<ZLTextElementArea> lineAreas,
                                 int byteChapterIndex) {
        // lineTop is the lower edge here: the passed upper edge plus the line height.
        float lineTop = lineBottom + lineInfo.getHeight();
        ZLTextParagraphCursor currentParagraph = lineInfo.getParagraphCursor();
        this.renderKit.setStyle(lineInfo.getStartStyle());

        // The number of counted spaces from createLineInfo. It limits how many space areas can be
        // made.
        int returnRightX = lineInfo.getSpaceCount();

        boolean endOfParagraph = lineInfo.isEndOfParagraph();

        float lineLeft = this.renderKit.paintContext.getLeftMargin()
                + lineInfo.getLeftIndent();

        // Beside a float at position 1, the first-line indent replaces the left indent and x moves
        // past the float offset and the style's box edges.
        if (lineInfo.getFloatPosition() == 1 && lineInfo.getFloatOffset() > 0.0F) {
            lineLeft -= lineInfo.getLeftIndent();
            lineLeft += lineInfo.getFirstLineIndent();
            lineLeft += lineInfo.getFloatOffset();

            lineLeft += renderKit.getStyle().getPaddingLeft(); //padding 左
            lineLeft += renderKit.getStyle().getMarginLeft(); //marginleft

            lineLeft += renderKit.getStyle().getBorderWidth(); //border width
        }

        float maxlineWidth = this.getTextAreaWidth();
        float minlineWidthrightOfLineVisualWidth = 0;
        float alignedLeft = lineLeft;
        RectF lineRect = new RectF();
        lineRect.left = lineLeft;
        // Lines beside a float lose the float offset from their usable width.
        if(lineInfo.getFloatPosition() != 0) {
            maxlineWidth -= lineInfo.getFloatOffset();
        }
        switch (renderKit.getStyle().getAlignment()) {
            case 0:
            case 1:
                lineRect.right = (maxlineWidth - renderKit.getStyle().getRightIndent(getMetrics()));
                break;
            case 2:
                alignedLeft = maxlineWidth - renderKit.getStyle().getRightIndent(getMetrics()) - lineInfo.getWidth() + lineLeft;
                lineRect.right = alignedLeft;
                break;
            case 3:
                alignedLeft = (maxlineWidth - renderKit.getStyle().getRightIndent(getMetrics()) - lineInfo.getWidth()) / 2.0F
                        + lineLeft;
                lineRect.right = (maxlineWidth - renderKit.getStyle().getRightIndent(getMetrics()));
                break;
            // Only non-final lines, or lines wider than the space, get free width to spread. With
            // a float offset, the left indent is added back into it.
            case 4:
                if ((!endOfParagraph
                        && currentParagraph.getElement(lineInfo.getEndElementIndex()) != ZLTextElementConst.AFTER_PARAGRAPH)
                        || lineInfo.getWidth() > maxlineWidth) {
                    minlineWidthrightOfLineVisualWidth = (maxlineWidth
                            - renderKit.getStyle().getRightIndent(getMetrics()) - lineInfo.getWidth());
                    if (lineInfo.getFloatOffset() > 0.0F) {
                        minlineWidthrightOfLineVisualWidth += renderKit.getStyle().getLeftIndent(getMetrics());
                    }
                }
                break;
            default:
                break;
        }

        float leftLineTop = computeLineOffset(lineInfo, maxlineWidth, lineLeft, alignedLeft);

        ZLTextParagraphCursor paragraphCursor = lineInfo.getParagraphCursor();
        final int paragraphIndex = paragraphCursor.index;
        int originalEndElementIndex = lineInfo.getEndElementIndex();
        int currentElementStartCharOffset = lineInfo.getRealStartCharIndex();
        // Counts gaps between elements, not space characters: elements on the line minus one,
        // minus the style-change elements. Example: 7 elements with no style changes gives 6 gaps,
        // so 30 free pixels add 5 after each element.
        int spaceCount = originalEndElementIndex - lineInfo.getRealStartElementIndex() - 1
                - lineInfo.getControlCount();
        float spaceCounter;
        if(spaceCount > 0 && lineInfo.isJustified()) {
            // spread the free width of a justified line over its spaces
            spaceCounter = minlineWidthrightOfLineVisualWidth / spaceCount;
        } else {
            spaceCounter = 0;
        }
        int currentStartCharIndex = lineInfo.getRealStartElementIndex();
        float visibleAreaWidth = getTextAreaWidth() + this.renderKit.paintContext.getLeftMargin();

        // An empty line with a style box of explicit height still needs its box drawn. The nearest
        // earlier style element that has a height value gets a zero-height full-width rect added
        // to its node's style. The search stops at that first match.
        if (currentStartCharIndex == originalEndElementIndex) {
            for (int element = originalEndElementIndex - 1; element >= 0; element--) {
                ZLTextElement elementAtIndex = paragraphCursor.getElement(element);
                if ((elementAtIndex instanceof ZLTextStyleElement)) {
                    ZLTextStyleEntry zlTextStyleEntry = ((ZLTextStyleElement) elementAtIndex).entry;
                    if ((zlTextStyleEntry != null)
                            && (zlTextStyleEntry.getHeightValue() != null)) {
                        ZLTextWordCursor zlTextWordCursor = new ZLTextWordCursor();
                        zlTextWordCursor.setParagraphCursor(paragraphCursor);
                        zlTextWordCursor.moveTo(element, 0);
                        ZLStyleNode zlStyleNode = page.getStyleNodes()
                                .searchNodeByStyleElementCursor(zlTextWordCursor);
                        if (zlStyleNode != null) {
                            ZLTextStyle zlTextStyle = zlStyleNode.style;
                            if ((zlTextStyle instanceof ZLTextExplicitlyDecoratedStyle)
                                    && ((ZLTextExplicitlyDecoratedStyle) zlTextStyle)
                                    .computeHeight(this.renderKit.getMetrics().fullWidth) > 0.0F) {
                                RectF zlAreaFloat = new RectF(
                                        0.0F, 0.0F,
                                        this.renderKit.getMetrics().fullWidth, 0.0F);
                                ((ZLTextExplicitlyDecoratedStyle) zlStyleNode.style).addRect(zlAreaFloat);
                            }
                        }
                        break;
                    }
                }
            }
        }
        ZLTextElementArea lastInlineArea = null;
        boolean hasVisibleCharAfterChineseChar = false;
        boolean topDecorated = true;
        while (currentStartCharIndex != originalEndElementIndex) {
            ZLTextElement element = paragraphCursor.getElement(currentStartCharIndex);
            float elementWidth = renderKit.getElementWidth(element, currentElementStartCharOffset);

            // A space gets an area only after a visible element and while counted spaces remain.
            // The area is held back and added only when a word or image follows, so trailing
            // spaces never get areas.
            if (element == ZLTextElementConst.SPACE) {
                if (hasVisibleCharAfterChineseChar && returnRightX > 0) {
                    float spaceLeft = leftLineTop
                            + renderKit.paintContext.getSpaceWidth();
                    float right = spaceLeft + elementWidth - 1;
                    if (right >= visibleAreaWidth) {
                        right = visibleAreaWidth;
                    }
                    QTextPosition position = new QTextPosition();
                    position.setAbsoluteOffset(
                            EPubPosUtil.makePosition(byteChapterIndex, paragraphIndex,
                            currentStartCharIndex, 0));
                    lastInlineArea = new ZLTextElementArea(position, 0, false, false, renderKit.getStyle(), element,
                            leftLineTop, right, lineTop - lineInfo.getHeight() + lineInfo.getSpaceBefore(), lineTop,
                            EPubPosUtil.makePosition(byteChapterIndex, paragraphIndex,
                                    currentStartCharIndex, 0));
                    lastInlineArea.setAreaType(1);
                    returnRightX--;
                    leftLineTop = spaceLeft;
                    hasVisibleCharAfterChineseChar = false;
                }
            } else {
                boolean isWord = element instanceof ZLTextWord;
                if (!isWord && !(element instanceof ZLTextImageElement)) {
                    // A close element that is not the last element adds the closing style's end
                    // inset before popping. A new style element adds its start inset. topDecorated
                    // marks the next area as the first after a style boundary.
                    if (this.renderKit.isStyleChange(element)) {
                        if (currentStartCharIndex < originalEndElementIndex - 1
                                && element instanceof ZLTextStyleCloseElement) {
                            leftLineTop += (float) this.renderKit.getStyle().getEndInset();
                        }
                        this.renderKit.applyStyleChange(element);
                        boolean isStyleElement = element instanceof ZLTextStyleElement;
                        if (isStyleElement) {
                            leftLineTop += (float) this.renderKit.getStyle().getStartInset();
                        }
                        if (isStyleElement) {
                            ZLTextStyle style = this.renderKit.getStyle();
                            if (style instanceof ZLTextDecoratedStyle) {
                                addDecoratedStyle(page, style);
                            }
                        }
                        topDecorated = true;
                    }
                } else {
                    float elementHeight = renderKit.getElementHeight(element);
                    int wordLength;
                    if (isWord) {
                        wordLength = ((ZLTextWord) element).length;
                    } else {
                        wordLength = 0;
                    }
                    // The held-back space area is added now that visible content follows. Its rect
                    // also goes to the decorated style covering it, so a decoration runs through
                    // the gap.
                    if(lastInlineArea != null) {
                        if(lineInfo.isUnbreakable()) {
                            lastInlineArea.setUnbreakableFlag(1);
                        }
                        lineAreas.add(lastInlineArea);

                        ZLTextWordCursor zlTextWordCursor = new ZLTextWordCursor();
                        zlTextWordCursor.setParagraphCursor(paragraphCursor);
                        zlTextWordCursor.moveTo(lastInlineArea.getElementIndex(), lastInlineArea.getCharIndex());
                        ZLStyleNode zlStyleNode = page.getStyleNodes().searchNode(zlTextWordCursor);
                        if (zlStyleNode != null) {
                            ZLTextStyle zlTextStyle = zlStyleNode.style;
                            if (zlTextStyle != null && zlTextStyle instanceof ZLTextDecoratedStyle) {
                                float lr = lastInlineArea.getLeft();
                                float lt = lastInlineArea.getTop();
                                float lb = lastInlineArea.getRight();
                                float down = lastInlineArea.getBottom();
                                if (isWord) {
                                    // For words, the rect's bottom comes from the top and the
                                    // element's shifts, so the decoration follows the glyph extent
                                    // rather than the full line height.
                                    down = lt - renderKit.getElementTopShift(element) + renderKit.getElementBottomShift(element);
                                }
                                RectF areaF = new RectF(lr, lt, lb, down);
                                ((ZLTextDecoratedStyle) zlStyleNode.style).addRect(areaF);
                            }
                        }
                        lastInlineArea = null;
                    }
                    boolean isImage = element instanceof ZLTextImageElement;
                    // Image x: align 1 uses the line's left, and align 2 uses the right edge minus
                    // the line width. The centered and edge flags are checked after that, so they
                    // win.
                    if(isImage) {
                        ZLTextImageElement img = (ZLTextImageElement)element;
                        int align = img.align;
                        if (align == 1) {
                            leftLineTop = lineLeft;
                        } else if (align == 2) {
                            leftLineTop = maxlineWidth - renderKit.getStyle().getRightIndent(getMetrics()) - lineInfo.getWidth();
                        }
                        if(img.centered) {
                            leftLineTop = (this.renderKit.paintContext.getWidth() - elementWidth) / 2.0F;
                        } else if(img.alignsToLeftEdge()) {
                            leftLineTop = 0;
                        } else if(img.alignsToRightEdge()) {
                            leftLineTop = this.renderKit.paintContext.getWidth() - elementWidth;
                        }
                    }

                    float top = lineTop - lineInfo.getHeight() + lineInfo.getSpaceBefore();
                    if(isImage) {
                        ZLTextImageElement img = (ZLTextImageElement)element;
                        if(!img.inline) {
                            img.setVerticalAlign(this.renderKit.getStyle().getVerticalAlign());
                        }
                    }
                    float bottom;
                    // Centered images in layout mode 2 are centered on the paint height. Images
                    // aligned to the top are pinned from 0 to their own height.
                    if (isImage && ((ZLTextImageElement) element).centered && this.layoutMode == 2) {
                        top = (this.renderKit.paintContext.getHeight() - elementHeight) / 2.0F;
                        bottom = top + elementHeight;
                    } else {
                        bottom = lineTop;
                    }
                    if (isImage && ((ZLTextImageElement) element).alignsToTop()) {
                        bottom = elementHeight + 0.0F;
                        top = 0;
                    }

                    // The right edge is clamped to the text width plus the left margin.
                    float right = leftLineTop + elementWidth - 1;
                    if (right >= visibleAreaWidth) {
                        right = visibleAreaWidth;
                    }
                    float leftShift = 0;
                    if(isWord) {
                        ZLTextWord word = (ZLTextWord)element;
                        // A compressed word's area moves left by its compress offset, and x
                        // advances by the compressed width.
                        if (word.isCompressed()) {
                            leftShift = word.getCompressOffset();
                            elementWidth = word.getCompressedWidth();
                        }
                    }
                    QTextPosition position = new QTextPosition();
                    position.setAbsoluteOffset(
                            EPubPosUtil.makePosition(byteChapterIndex, paragraphIndex,
                            currentStartCharIndex, 0));
                    // The character count is the word length minus the start offset, so a line
                    // that starts mid-word covers only the word's tail.
                    ZLTextElementArea zlTextElementArea = new ZLTextElementArea(
                            position, wordLength - currentElementStartCharOffset,
                            false, topDecorated, renderKit.getStyle(), element,
                            leftLineTop - leftShift, right, top, bottom,
                            EPubPosUtil.makePosition(byteChapterIndex,
                                    paragraphIndex, currentStartCharIndex,
                                    currentElementStartCharOffset));
                    zlTextElementArea.setAreaType(1);
                    if(lineInfo.isUnbreakable()) {
                        zlTextElementArea.setUnbreakableFlag(1);
                    }
                    position.setRelativeOffset(byteChapterIndex, element.getOffset());
                    position.setChapterParaIndex(paragraphIndex);
                    lineAreas.add(zlTextElementArea);

                    ZLTextWordCursor wordCursor = new ZLTextWordCursor();
                    wordCursor.setParagraphCursor(paragraphCursor);
                    wordCursor.moveTo(zlTextElementArea.getElementIndex(),
                            zlTextElementArea.getCharIndex());
                    ZLStyleNode styleNode = page.getStyleNodes().searchNode(wordCursor);
                    if (styleNode != null) {
                        ZLTextStyle zlTextStyle = styleNode.style;
                        if (zlTextStyle != null && zlTextStyle instanceof ZLTextDecoratedStyle) {
                            float lr = zlTextElementArea.getLeft();
                            float lt = zlTextElementArea.getTop();
                            float lb = zlTextElementArea.getRight();
                            float down = zlTextElementArea.getBottom();
                            if (element instanceof ZLTextWord) {
                                float shiftedTop = lt - renderKit.getElementTopShift(element);
                                down = renderKit.getElementBottomShift(element) + shiftedTop;
                            }
                            RectF areaF = new RectF(lr, lt, lb, down);
                            ((ZLTextDecoratedStyle) styleNode.style).addRect(areaF);
                        }
                    }
                    hasVisibleCharAfterChineseChar = true;
                    topDecorated = false;
                }
            }

            // Style-change elements take no horizontal space. Every other element, spaces
            // included, advances by its width plus the justification share.
            if (!this.renderKit.isStyleChange(element)) {
                leftLineTop = leftLineTop + elementWidth + spaceCounter;
            }
            currentStartCharIndex++;
            // Only the first element can start mid-word, so the offset resets after it.
            currentElementStartCharOffset = 0;
        }

        addLineAreas(lineInfo, lineAreas, paragraphCursor, byteChapterIndex,
                paragraphIndex, topDecorated, endOfParagraph, leftLineTop, lineTop);
    }
    /**
     * The style at the line's real start or at a new float start. finishLineStyle reads it to size
     * the float. It is cleared when a float ends.
     */
    ZLTextStyle lastStyle = null;
    /**
     * activeStyleId is the float type now open (0 for none), and activeStyleOffset the horizontal
     * space it takes. createLineInfo, finishLineStyle and layoutLines all read and write them.
     */
    private float activeStyleOffset;
    private byte activeStyleId;

    /**
     * Breaks one line starting at an element index and char offset, stopping at the element index
     * startLineInfoIndex. lastLineBottom is a float offset that narrows this line. With
     * checkSpecial and a page, style elements also build the page's style node tree and float
     * state. The line is built in stages: leading elements, space before, available width,
     * indents, a width-measuring loop that keeps the last break point, then space after at the
     * paragraph end.
     */
    private ZLTextLineInfo createLineInfo(QEPubPage page,
            ZLTextParagraphCursor paragraphCursor, int startCharIndex,
            int byteStartCharIndex, int startLineInfoIndex,
            ZLTextLineInfo prevLineInfo, boolean checkSpecial, float lastLineBottom) {
        ZLPaintContext paintContext = this.renderKit.getPaintContext();
        ZLTextLineInfo lineInfo = new ZLTextLineInfo(paragraphCursor,
                startCharIndex, byteStartCharIndex,
                this.renderKit.getStyle());
        boolean firstLine = startCharIndex == 0 && byteStartCharIndex == 0;

        ZLTextStyle zlTextStyle = this.renderKit.getStyle();
        boolean atPageStart;
        boolean continuesFloat;
        // A line is at page start when it begins at the page's start cursor, or when the previous
        // line did while a float offset is pending. Mid-paragraph, this is dropped if the element
        // at the line's end index is null or a control. continuesFloat is a line after a float
        // line once no float is active.
        if(checkSpecial) {
            atPageStart = page.getStartCursor().compareTo(lineInfo.getStartCursor()) == 0;
            if (lastLineBottom > 0.0F && prevLineInfo != null && !atPageStart) {
                atPageStart = page.getStartCursor().compareTo(prevLineInfo.getStartCursor()) == 0;
            }
            if (atPageStart && !firstLine) {
                ZLTextElement element = lineInfo.getParagraphCursor().getElement(lineInfo.getEndElementIndex());
                if (element == null || element instanceof ZLTextControlElement) {
                    atPageStart = false;
                }
            }
            continuesFloat = !atPageStart && !firstLine && prevLineInfo != null
                    && prevLineInfo.getFloatType() != 0 && this.activeStyleId == 0;
        } else {
            atPageStart = false;
            continuesFloat = false;
        }
        int wordCounter = startCharIndex;
        boolean hasLineBreak = false;
        boolean newLine = false;
        boolean floatEnded = false;
        // Leading elements of a paragraph are applied or skipped before measuring starts. Words
        // whose first character is one of the three listed also count as leading.
        if (firstLine) {
            ZLTextElement element = paragraphCursor.getElement(startCharIndex);
            while (true) {
                // skip the leading style elements, spaces and indent characters
                if (!this.renderKit.isStyleChange(element) && element != ZLTextElementConst.SPACE) {
                    if (!(element instanceof ZLTextWord)) {
                        break;
                    }
                    ZLTextWord word = (ZLTextWord) element;
                    if (word.getFirstChar() != '\ue5e5' && word.getFirstChar() != '\ue5f1'
                            && word.getFirstChar() != '\u3000') {
                        break;
                    }
                }
                if(this.renderKit.isStyleChange(element)) {
                    // Records whether the current style was explicitly decorated before the
                    // change. It decides whether the search for the float's style starts at the
                    // current style or its base.
                    boolean isFirst = this.renderKit.getStyle() instanceof ZLTextExplicitlyDecoratedStyle;
                    this.renderKit.applyStyleChange(element);
                    if(checkSpecial && page != null) {
                        // While a float is open, a close element searches the style chain for a
                        // decorated style with the active float type. Reaching the root without
                        // one means the float has ended.
                        if (element == ZLTextElementConst.STYLE_CLOSE) {
                            if(activeStyleId != 0) {
                                ZLTextStyle down = this.renderKit.getStyle();
                                if(!isFirst) {
                                    down = down.base;
                                }
                                while (true) {
                                    if (down instanceof ZLTextExplicitlyDecoratedStyle
                                            && ((ZLTextExplicitlyDecoratedStyle) down).getEntry().getFloatType() == activeStyleId) {
                                        floatEnded = false;
                                        break;
                                    }
                                    ZLTextStyle parent = down.base;
                                    if (down == parent || parent == null) {
                                        floatEnded = true;
                                        break;
                                    }
                                    down = parent;
                                }
                            }
                            zlTextStyle = zlTextStyle.base;

                            for(int j = page.getStyleNodes().size() - 1; j >= 0; --j) {
                                ZLStyleNode potential = page.getStyleNodes().get(j);
                                while (potential.next != null) {
                                    potential = potential.next;
                                }
                                if (!potential.isClosed()) {
                                    potential.close();
                                    potential.end.setParagraphCursor(paragraphCursor);
                                    potential.end.moveTo(wordCounter, 0);
                                    break;
                                }
                            }
                        } else if (element instanceof ZLTextStyleElement
                                && ((ZLTextStyleElement) element).entry instanceof ZLTextCSSStyleEntry) {
                            ZLTextStyleEntry zlTextStyleEntry = ((ZLTextStyleElement) element).entry;
                            // A new float type becomes active and sets newLine. Here in the
                            // leading elements, the flag is cleared again when the measuring loop
                            // reaches the line's real start, so leading styles do not cut the
                            // line.
                            if(zlTextStyleEntry.getFloatType() != 0 && zlTextStyleEntry.getFloatType() != activeStyleId) {
                                activeStyleId = zlTextStyleEntry.getFloatType();
                                newLine = true;
                            }
                            if(zlTextStyleEntry.getClear() != 0) {
                                lineInfo.setClear(zlTextStyleEntry.getClear());
                            }
                            ZLStyleNode zlStyleNode = new ZLStyleNode();
                            zlStyleNode.start.setParagraphCursor(paragraphCursor);
                            zlStyleNode.start.moveTo(wordCounter, 0);

                            zlTextStyleEntry = ((ZLTextStyleElement) element).entry;
                            ZLTextExplicitlyDecoratedStyle decoratedStyle = new ZLTextExplicitlyDecoratedStyle(
                                    ReaderRunTime.getInstance().getAppContext(), zlTextStyle, zlTextStyleEntry,
                                    this.renderConfig.getReadSettingProvider());
                            decoratedStyle.setMetrics(getMetrics());
                            decoratedStyle.setBoxLeft(this.renderKit.getPaintContext().getLeftMargin()
                                    + decoratedStyle.getLeftBoxOffset(getMetrics()));
                            decoratedStyle.setBoxRight(this.renderKit.getPaintContext().getWidth()
                                    - this.renderKit.getPaintContext().getRightMargin()
                                    - decoratedStyle.getRightBoxOffset(getMetrics()));
                            // The float type is stored on the decorated style. The insertion below
                            // uses the same depth rules as the style pass in layoutLines.
                            decoratedStyle.setFloatType(this.activeStyleId);
                            zlStyleNode.style = decoratedStyle;
                            zlStyleNode.entry = zlTextStyleEntry;

                            int index = page.getStyleNodes().size() - 1;
                            if (index >= 0) {
                                while (index >= 0) {
                                    ZLStyleNode existingNode = page.getStyleNodes().get(index);
                                    if (zlTextStyleEntry.getDepth() != existingNode.getEntry().getDepth()) {
                                        if (zlTextStyleEntry.getDepth() <= existingNode.getEntry().getDepth()) {
                                            index--;
                                            continue;
                                        }
                                        while (existingNode.next != null) {
                                            existingNode = existingNode.next;
                                        }
                                        if (!existingNode.isClosed()) {
                                            zlStyleNode.parent = existingNode;
                                        }
                                        page.getStyleNodes().add(index + 1, zlStyleNode);
                                    } else {
                                        while (existingNode.next != null) {
                                            existingNode = existingNode.next;
                                        }
                                        if (existingNode.isClosed()) {
                                            ZLStyleNode tailParent = existingNode.parent;
                                            existingNode.next = zlStyleNode;
                                            zlStyleNode.prev = existingNode;
                                            if ((tailParent != null) && (index > 0)) {
                                                ZLStyleNode sibling = page.getStyleNodes().get(index - 1);
                                                while (sibling.next != null) {
                                                    sibling = sibling.next;
                                                }
                                                if (!sibling.isClosed()) {
                                                    zlStyleNode.parent = sibling;
                                                }
                                            }
                                        } else {
                                            existingNode.style = decoratedStyle;
                                            existingNode.entry = zlTextStyleEntry;
                                        }
                                    }
                                    break;
                                }
                            } else {
                                page.getStyleNodes().add(zlStyleNode);
                            }
                            zlTextStyle = decoratedStyle;
                        } else if (element instanceof ZLTextControlElement) {
                            ZLTextControlElement zlTextControlElement = (ZLTextControlElement) element;
                            if (zlTextControlElement.isStart) {
                                if(zlTextControlElement.kind == 9) {
                                    hasLineBreak = true;
                                }
                                ZLTextNGStyleDescription zlTextNGStyleDescription = this.renderConfig
                                        .getStyleCollection().getDescription(zlTextControlElement.kind);
                                if (this.renderConfig.getReadSettingProvider().getCustomStyle().useBaseStyle()) {
                                    zlTextNGStyleDescription.valueOption.setValue(this.renderConfig
                                            .getStyleCollection().getBaseStyle().defaultOption.getValue());
                                } else {
                                    zlTextNGStyleDescription.valueOption.setValue(this.renderConfig
                                            .getReadSettingProvider().getCustomStyle().getValue());
                                }
                                ZLTextHyperlink zlTextHyperlink = null;
                                if ((zlTextControlElement instanceof ZLTextHyperlinkControlElement)) {
                                    zlTextHyperlink = ((ZLTextHyperlinkControlElement) zlTextControlElement).hyperlink;
                                }
                                if (zlTextNGStyleDescription != null) {
                                    zlTextStyle = new ZLTextNGStyle(ReaderRunTime.getInstance()
                                        .getAppContext(), zlTextStyle, zlTextNGStyleDescription,
                                        zlTextHyperlink);
                                }
                                if(zlTextControlElement.kind == 39) {
                                    lineInfo.setHasComment(true);
                                }
                            } else {
                                zlTextStyle = zlTextStyle.base;
                            }
                        }
                    }
                }
                // The leading pass stops at the stop index. The char offset resets because skipped
                // elements are consumed whole.
                if (++wordCounter == startLineInfoIndex) {
                    byteStartCharIndex = 0;
                    break;
                }
                element = paragraphCursor.getElement(wordCounter);
                byteStartCharIndex = 0;
            }

            // The start style is taken after the leading styles are applied, so layoutLineAreas
            // can restore it for the real start element.
            lineInfo.setStartStyle(this.renderKit.getStyle());
            lineInfo.setRealStartElementIndex(wordCounter);
            lineInfo.setRealStartCharIndex(byteStartCharIndex);
        }

        // At page start, the space-before of every decorated style in the start style's chain is
        // added, as the page has no earlier line to carry it.
        if (atPageStart) {
            ZLTextStyle style = lineInfo.getStartStyle();
            while (true) {
                if ((style instanceof ZLTextDecoratedStyle)) {
                    lineInfo.setSpaceBefore(lineInfo.getSpaceBefore() + style.getSpaceBefore(getMetrics()));
                }
                ZLTextStyle parent = style.base;
                if (style == parent || parent == null) {
                    break;
                }
                style = parent;
            }
        } else if (firstLine || continuesFloat) {
            ZLTextStyle style = lineInfo.getStartStyle();
            int nodeIndex = 0;
            while (true) {
                if (style instanceof ZLTextExplicitlyDecoratedStyle) {
                    if (((ZLTextExplicitlyDecoratedStyle) style).isIsolated()) {
                        break;
                    }
                    lineInfo.setSpaceBefore(lineInfo.getSpaceBefore() + style.getSpaceBefore(getMetrics()));
                    nodeIndex = ((ZLTextExplicitlyDecoratedStyle) style).getNodeIndex();
                }
                ZLTextStyle parent = style.base;
                if (style == parent || parent == null) {
                    break;
                }
                style = parent;
            }
            // The space is then reduced against the node before it under the same parent, skipping
            // one float node. The climb moves up through parents until one with display 1.
            // Example: values 20 and 30, both non-negative, give −min = −20.
            if (lineInfo.getSpaceBefore() > 0 && page != null && nodeIndex > 0) {
                ZLStyleNode potential = page.getStyleNodes().getRightNode(nodeIndex);
                int styleSize;
                while (true) {
                    if (potential != null) {
                        ZLStyleNode previous = potential.prev;
                        if (previous != null) {
                            ZLTextStyleEntry entry = previous.entry;
                            if (entry != null && entry.getFloatType() != 0) {
                                previous = previous.prev;
                            }
                        }
                        if (previous != null && previous.parent == potential.parent) {
                            int styleNodeFontSize = previous.style.getVerticalAlign();
                            int fontSize = potential.style.getBaselineShift();
                            styleSize = styleNodeFontSize < 0
                                    ? -(fontSize < 0 ? styleNodeFontSize + fontSize : styleNodeFontSize)
                                    : -(fontSize >= 0 ? Math.min(styleNodeFontSize, fontSize) : fontSize);
                            break;
                        }
                        ZLStyleNode parentNode = potential.parent;
                        if (parentNode != potential && (parentNode == null || parentNode.getEntry() == null
                                || parentNode.getEntry().getDisplay() != 1)) {
                            potential = parentNode;
                            continue;
                        }
                    }
                    styleSize = 0;
                    break;
                }
                lineInfo.setSpaceBefore(lineInfo.getSpaceBefore() + styleSize);
            }
        }

        // textRight is the width the line may fill. With a float open, it is the fixed width or
        // the area width minus the right indent.
        ZLTextStyle currentStyle = this.renderKit.getStyle();
        float textRight;
        if (activeStyleId != 0) {
            textRight = currentStyle.getFixedWidth() > 0 ? currentStyle.getFixedWidth()
                    : getTextAreaWidth() - currentStyle.getRightIndent(getMetrics());
        } else {
            // A clearing line drops the float offset, and so does a left indent wider than the
            // offset. Otherwise the offset is stored and taken off the width. Example: area 1000
            // with offset 300 gives 700.
            if (lineInfo.getClearType() != 0) {
                lastLineBottom = 0.0F;
            }
            if (lastLineBottom > 0.0F
                    && currentStyle.getLeftIndent(getMetrics()) > lastLineBottom) {
                lastLineBottom = 0;
            }

            lineInfo.setFloatOffset(lastLineBottom);
            if(lastLineBottom > 0) {
                if (currentStyle.getFixedWidth() > 0) {
                    textRight = currentStyle.getFixedWidth()
                            + currentStyle.base.getLeftIndent(getMetrics());
                } else {
                    textRight = getTextAreaWidth();
                }
            } else {
                if (currentStyle.getFixedWidth() > 0) {
                    textRight = currentStyle.getFixedWidth()
                            + currentStyle.getLeftIndent(getMetrics());
                } else {
                    textRight = getTextAreaWidth() - currentStyle.getRightIndent(getMetrics());
                }
            }
            textRight = textRight - lastLineBottom;
        }
        if(hasLineBreak) {
            lineInfo.setStartsWithBreak(true);
        }

        lineInfo.setLeftIndent(currentStyle.getLeftIndent(getMetrics()));
        lineInfo.setRightIndent(currentStyle.getRightIndent(getMetrics()));

        // A first line starting with text gets the first-line indent unless a float is open. One
        // starting with an image makes the image's float type active, with an offset of its width
        // (or fixed width) plus the indent and the gap.
        if(firstLine) {
            ZLTextElement element = paragraphCursor.getElement(lineInfo.getRealStartElementIndex());
            if (!(element instanceof ZLTextImageElement)) {
                if(activeStyleId == 0) {
                    lineInfo.setFirstLineIndent(currentStyle.getFirstLineIndent(getMetrics())); //段落首行缩进
                    lineInfo.setLeftIndent(lineInfo.getLeftIndent() + lineInfo.getFirstLineIndent());
                }
            } else {
                ZLTextImageElement zlTextImageElement = (ZLTextImageElement) element;
                activeStyleId = zlTextImageElement.getFloatType();
                lineInfo.setFloatType(activeStyleId);
                if(activeStyleId != 0) {
                    if (lineInfo.getFloatType() == 1) {
                        activeStyleOffset = (currentStyle.getFixedWidth() > 0
                                ? currentStyle.getFixedWidth() + lineInfo.getLeftIndent()
                                : this.renderKit.getElementWidth(element, 0) + lineInfo.getLeftIndent())
                                + currentStyle.getLeftFloatGap();
                    } else {
                        activeStyleOffset = (currentStyle.getFixedWidth() > 0
                                ? currentStyle.getFixedWidth() + lineInfo.getRightIndent()
                                : this.renderKit.getElementWidth(element, 0) + lineInfo.getRightIndent())
                                + currentStyle.getRightFloatGap();
                    }
                    lineInfo.setFloatOffset(activeStyleOffset);
                }
            }
        }

        // When the indent leaves less than 20 pixels, it is cut to three quarters of textRight.
        // Example: textRight 100 and indent 90 gives 75.
        if(lineInfo.getLeftIndent() > textRight - 20) {
            lineInfo.setLeftIndent((int)textRight * 3 / 4);
        }
        // The width starts at the left indent, so textRight is compared with indent plus content.
        lineInfo.setWidth(lineInfo.getLeftIndent());
        // The leading elements used up the line, leaving it empty. An invisible empty line drops
        // float state, and a zero-height one gets the empty-line height so it still takes space.
        if (lineInfo.getRealStartElementIndex() == startLineInfoIndex) {
            lineInfo.setEndElementIndex(lineInfo.getRealStartElementIndex());
            lineInfo.setEndCharIndex(lineInfo.getRealStartCharIndex());
            if(!lineInfo.isVisible()) {
                lineInfo.setFloatType((byte)0);
                activeStyleId = 0;
                activeStyleOffset = 0;
            }
            if (lineInfo.isEmptyLine() && lineInfo.getHeight() == 0.0F) {
                lineInfo.setHeight(this.renderKit.getEmptyLineHeight());
            }
            return lineInfo;
        }

        // charAreaHeight is the running width, areaHeight the tallest element, lineMaxBaseLine the
        // largest bottom shift, and innerPreLineBase the descent carried from the previous
        // element.
        float charAreaHeight = lineInfo.getWidth();
        float areaHeight = lineInfo.getHeight();
        float lineMaxBaseLine = lineInfo.getMaxBottom();
        float innerPreLineBase = lineInfo.getDescent();
        getPunctuationCompress().prepare(paragraphCursor, lineInfo, renderKit, textRight);

        boolean afterVisible = false;
        int wordHyphens = 0;
        boolean hasVisibleContent = false;
        float lastSpaceWidth = 0;
        boolean trailingSpace = false;
        while (true) {
            ZLTextElement element = paragraphCursor.getElement(wordCounter);
            // adjustWidth returns the running width for this element, so the compression pass can
            // change each element's width.
            charAreaHeight = getPunctuationCompress().adjustWidth(wordCounter, charAreaHeight);
            float elementHeight = renderKit.getElementHeight(element);
            boolean isWord = element instanceof ZLTextWord;
            float descent;
            // For a word, descent is its height minus the word's descent, kept no smaller than the
            // carried value. Other elements keep the carried value.
            if (isWord) {
                float elementBase = renderKit.getElementDescent(element);
                if (lineInfo.getMaxDescent() < elementBase) {
                    lineInfo.setMaxDescent(elementBase);
                }
                descent = elementHeight - elementBase;
                if (!(innerPreLineBase < descent)) {
                    descent = innerPreLineBase;
                }
            } else {
                descent = innerPreLineBase;
            }
            // A centered image taller than the line so far makes the line full-width and flags it
            // and the page.
            if(areaHeight < elementHeight) {
                if (element instanceof ZLTextImageElement && ((ZLTextImageElement) element).centered) {
                    lineInfo.setHasVisibleContent(true);
                    lineInfo.setWidth(this.renderKit.paintContext.getWidth());
                    if (lineInfo.getHeight() < areaHeight) {
                        lineInfo.setHeight(areaHeight);
                    }
                    if (lineInfo.getMaxBottom() < lineMaxBaseLine) {
                        lineInfo.setMaxBottom(lineMaxBaseLine);
                    }
                    lineInfo.setFullWidthImage(true);
                    if (page != null) {
                        page.setHasCenteredImage(true);
                        page.setCenteredImageHandled(true);
                    }
                }
                areaHeight = elementHeight;
            }
            float elementBottom = renderKit.getElementBottomShift(element);
            if(lineMaxBaseLine < elementBottom) {
                lineMaxBaseLine = elementBottom;
            }

            // Only the first space after visible content counts, so a run of spaces adds one space
            // width and one to the space count.
            if (element == ZLTextElementConst.SPACE) {
                if (afterVisible) {
                    ++wordHyphens;
                    lastSpaceWidth = paintContext.getSpaceWidth();
                    charAreaHeight += lastSpaceWidth;
                    afterVisible = false;
                }
            } else if (isWord) {
                lineInfo.setHasText(true);
                hasVisibleContent = true;
                afterVisible = true;
            } else if (renderKit.isStyleChange(element)) {
                boolean isFirst = this.renderKit.getStyle() instanceof ZLTextExplicitlyDecoratedStyle;
                if (wordCounter < startLineInfoIndex - 1 && element instanceof ZLTextStyleCloseElement) {
                    charAreaHeight += (float) this.renderKit.getStyle().getEndInset();
                }
                this.renderKit.applyStyleChange(element);
                boolean isStyleElement = element instanceof ZLTextStyleElement;
                if (isStyleElement) {
                    charAreaHeight += (float) this.renderKit.getStyle().getStartInset();
                }
                if(checkSpecial && page != null) {
                    if (element == ZLTextElementConst.STYLE_CLOSE) {
                        if(activeStyleId != 0) {
                            ZLTextStyle down = this.renderKit.getStyle();
                            if(!isFirst) {
                                down = down.base;
                            }
                            while (true) {
                                if (down instanceof ZLTextExplicitlyDecoratedStyle
                                        && ((ZLTextExplicitlyDecoratedStyle) down).getEntry().getFloatType() == activeStyleId) {
                                    floatEnded = false;
                                    break;
                                }
                                ZLTextStyle parent = down.base;
                                if (down == parent || parent == null) {
                                    floatEnded = true;
                                    break;
                                }
                                down = parent;
                            }
                        }
                        zlTextStyle = zlTextStyle.base;
                        for(int j = page.getStyleNodes().size() - 1; j >= 0; --j) {
                            ZLStyleNode potential = page.getStyleNodes().get(j);
                            while (potential.next != null) {
                                potential = potential.next;
                            }
                            if (!potential.isClosed()) {
                                potential.close();
                                potential.end.setParagraphCursor(paragraphCursor);
                                potential.end.moveTo(wordCounter, 0);
                                break;
                            }
                        }
                    } else if(isStyleElement && ((ZLTextStyleElement) element).entry instanceof ZLTextCSSStyleEntry) {
                        ZLTextStyleElement zlTextStyleElement = (ZLTextStyleElement) element;
                        ZLTextStyleEntry zlTextStyleEntry1 = zlTextStyleElement.entry;
                        if(zlTextStyleEntry1.getFloatType() != 0 && zlTextStyleEntry1.getFloatType() != activeStyleId) {
                            activeStyleId = zlTextStyleEntry1.getFloatType();
                            newLine = true;
                        }
                        ZLStyleNode zlStyleNode = new ZLStyleNode();
                        zlStyleNode.start.setParagraphCursor(paragraphCursor);
                        zlStyleNode.start.moveTo(wordCounter, 0);

                        ZLTextStyleEntry zlTextStyleEntry = zlTextStyleElement.entry;
                        ZLTextExplicitlyDecoratedStyle decoratedStyle = new ZLTextExplicitlyDecoratedStyle(
                                ReaderRunTime.getInstance().getAppContext(), zlTextStyle, zlTextStyleEntry,
                                this.renderConfig.getReadSettingProvider());
                        decoratedStyle.setMetrics(getMetrics());
                        zlStyleNode.style = decoratedStyle;
                        zlStyleNode.entry = zlTextStyleEntry;

                        int index = page.getStyleNodes().size() - 1;
                        if (index >= 0) {
                            while (index >= 0) {
                                ZLStyleNode existingNode = page.getStyleNodes().get(index);
                                if (zlTextStyleEntry.getDepth() != existingNode.getEntry().getDepth()) {
                                    if (zlTextStyleEntry.getDepth() <= existingNode.getEntry().getDepth()) {
                                        index--;
                                        continue;
                                    }
                                    while (existingNode.next != null) {
                                        existingNode = existingNode.next;
                                    }
                                    if (!existingNode.isClosed()) {
                                        zlStyleNode.parent = existingNode;
                                    }
                                    page.getStyleNodes().add(index + 1, zlStyleNode);
                                } else {
                                    while (existingNode.next != null) {
                                        existingNode = existingNode.next;
                                    }
                                    if (existingNode.isClosed()) {
                                        ZLStyleNode tailParent = existingNode.parent;
                                        existingNode.next = zlStyleNode;
                                        zlStyleNode.prev = existingNode;
                                        if ((tailParent != null) && (index > 0)) {
                                            ZLStyleNode sibling = page.getStyleNodes().get(index - 1);
                                            while (sibling.next != null) {
                                                sibling = sibling.next;
                                            }
                                            if (!sibling.isClosed()) {
                                                zlStyleNode.parent = sibling;
                                            }
                                        }
                                    } else {
                                        existingNode.style = decoratedStyle;
                                        existingNode.entry = zlTextStyleEntry;
                                    }
                                }
                                break;
                            }
                        } else {
                            page.getStyleNodes().add(zlStyleNode);
                        }
                        zlTextStyle = decoratedStyle;
                    } else if (element instanceof ZLTextControlElement) {
                        ZLTextControlElement zlTextControlElement = (ZLTextControlElement) element;
                        if (zlTextControlElement.isStart) {
                            ZLTextNGStyleDescription zlTextNGStyleDescription = this.renderConfig
                                    .getStyleCollection().getDescription(zlTextControlElement.kind);
                            if (this.renderConfig.getReadSettingProvider().getCustomStyle().useBaseStyle()) {
                                zlTextNGStyleDescription.valueOption.setValue(this.renderConfig
                                        .getStyleCollection().getBaseStyle().defaultOption.getValue());
                            } else {
                                zlTextNGStyleDescription.valueOption.setValue(this.renderConfig
                                        .getReadSettingProvider().getCustomStyle().getValue());
                            }
                            ZLTextHyperlink zlTextHyperlink = null;
                            if ((zlTextControlElement instanceof ZLTextHyperlinkControlElement)) {
                                zlTextHyperlink = ((ZLTextHyperlinkControlElement) zlTextControlElement).hyperlink;
                            }
                            if (zlTextNGStyleDescription != null) {
                                zlTextStyle = new ZLTextNGStyle(ReaderRunTime.getInstance()
                                        .getAppContext(), zlTextStyle, zlTextNGStyleDescription,
                                        zlTextHyperlink);
                            }
                        } else {
                            zlTextStyle = zlTextStyle.base;
                        }
                    }
                }
                lineInfo.setControlCount(lineInfo.getControlCount() + 1);
            } else if ((element instanceof ZLTextImageElement)) {
                ZLTextImageElement zlTextImageElement = (ZLTextImageElement) element;
                // An image with both edge flags resets the running width to 0.
                if(zlTextImageElement.alignsToLeftEdge() && zlTextImageElement.alignsToRightEdge()) {
                    charAreaHeight = 0;
                }
                hasVisibleContent = true;
                afterVisible = true;
            }

            // At the real start, the style is kept in lastStyle for float sizing, and any newLine
            // set by leading styles is cleared.
            if (lineInfo.getRealStartElementIndex() == wordCounter) {
                lastStyle = this.renderKit.getStyle();
                newLine = false;
            }

            paragraphCursor.getElement(lineInfo.getRealStartElementIndex());

            // a new float starts: end the line after this element
            if (newLine) {
                lineInfo.setEndElementIndex(wordCounter + 1);
                currentStyle = this.renderKit.getStyle();
                lastStyle = this.renderKit.getStyle();
                break;
            }
            // the active float is closed: end the line after this element
            if (floatEnded) {
                lineInfo.setEndElementIndex(wordCounter + 1);
                currentStyle = this.renderKit.getStyle();
                finishLineStyle(lineInfo);
                activeStyleId = 0;
                activeStyleOffset = 0.0F;
                lastStyle = null;
                break;
            }
            // Control kind 39 ends the line after this element and marks it as not continuing a
            // float.
            if (element instanceof ZLTextControlElement && ((ZLTextControlElement) element).kind == 39) {
                lineInfo.setEndElementIndex(wordCounter + 1);
                currentStyle = this.renderKit.getStyle();
                lineInfo.setFloatContinued(false);
                break;
            }

            boolean lineOverflow;
            // The line overflows when the width passes textRight, unless the line is still empty,
            // is a page break or is unbreakable. Overflowing lines are justified unless the style
            // has a fixed width or the line starts with an image. The compressor can shrink the
            // width and move the break back to its break index.
            if (charAreaHeight > textRight && lineInfo.getEndElementIndex() != startCharIndex
                    && !lineInfo.isPageBreak() && !lineInfo.isUnbreakable()) {
                finishLineStyle(lineInfo);
                if (this.renderKit.getStyle().getFixedWidth() <= 0
                        && !(paragraphCursor.getElement(lineInfo.getRealStartElementIndex()) instanceof ZLTextImageElement)) {
                    lineInfo.setJustified(true);
                }
                //处理标点压缩
                if (getPunctuationCompress().canCompress(charAreaHeight, wordCounter)) {
                    charAreaHeight = getPunctuationCompress().getCompressedWidth();
                    wordCounter = getPunctuationCompress().getBreakIndex() - 1;
                    element = paragraphCursor.getElement(wordCounter);
                }
                lineOverflow = true;
            } else {
                lineOverflow = false;
            }

            // A possible break comes after the stop index is reached, or before any next element
            // that is not a word directly after a non-word and not an inline image. At each such
            // point, the width, height, baseline, end index, space count and style are saved. An
            // overflow then uses the last save.
            boolean lineEnds = ++wordCounter == startLineInfoIndex;
            if (!lineEnds) {
                ZLTextElement nextElement = paragraphCursor.getElement(wordCounter);
                lineEnds = !(nextElement instanceof ZLTextWord && !(element instanceof ZLTextWord)
                        || nextElement instanceof ZLTextImageElement && ((ZLTextImageElement) nextElement).inline);
            }

            if (lineEnds || lineOverflow) {
                lineInfo.setHasVisibleContent(hasVisibleContent);
                lineInfo.setWidth(charAreaHeight);
                if (lineInfo.getHeight() < areaHeight) {
                    lineInfo.setHeight(areaHeight);
                }
                if(lineInfo.getMaxBottom() < lineMaxBaseLine) {
                    lineInfo.setMaxBottom(lineMaxBaseLine);
                }
                if(lineInfo.getDescent() < descent) {
                    lineInfo.setDescent(descent);
                }
                lineInfo.setEndElementIndex(wordCounter);
                lineInfo.setEndCharIndex(0);
                lineInfo.setSpaceCount(wordHyphens);
                currentStyle = this.renderKit.getStyle();
                // True when the last counted element was a space, meaning the line ends on a
                // space.
                trailingSpace = !afterVisible && wordHyphens > 0;
                finishLineStyle(lineInfo);
            }
            if (lineOverflow) {
                // Up to 10 break marks or style closes after an overflow are taken into this
                // line's end and counted as controls.
                for (int elementSeqIndex = 0; elementSeqIndex < 10
                        && isParagraphBoundary(wordCounter, startLineInfoIndex, paragraphCursor);
                        wordCounter++, elementSeqIndex++) {
                    lineInfo.setControlCount(lineInfo.getControlCount() + 1);
                }
                lineInfo.setEndElementIndex(wordCounter);
                break;
            }
            if (wordCounter > startLineInfoIndex || wordCounter == startLineInfoIndex) {
                break;
            }
            innerPreLineBase = descent;
        }
        // the line ends with a space: it is not part of the line width
        if (trailingSpace) {
            lineInfo.setWidth(lineInfo.getWidth() - lastSpaceWidth);
            lineInfo.setSpaceCount(lineInfo.getSpaceCount() - 1);
        }
        // The render kit returns to the style at the chosen end, so the next line continues from
        // there.
        this.renderKit.setStyle(currentStyle);

        // Space before is folded into the height, but the height never goes past the text area
        // height.
        if(firstLine || atPageStart || continuesFloat) {
            lineInfo.setHeight(lineInfo.getHeight() + lineInfo.getSpaceBefore());
            lineInfo.setHeight(Math.min(lineInfo.getHeight(),
                    getTextAreaHeight()));
        }

        if (lineInfo.isEndOfParagraph()) {
            boolean end = false;
            if(page != null) {
                ZLTextStyle old = lineInfo.getStartStyle();
                while (!(old instanceof ZLTextExplicitlyDecoratedStyle)) {
                    ZLTextStyle parent = old.base;
                    if (old == parent || parent == null) {
                        old = parent;
                        break;
                    }
                    old = parent;
                }
                int nodeIndex;
                if (old instanceof ZLTextExplicitlyDecoratedStyle) {
                    nodeIndex = ((ZLTextExplicitlyDecoratedStyle)old).getNodeIndex();
                } else {
                    nodeIndex = 0;
                }

                if(nodeIndex != 0) {
                    ZLStyleNode potential = page.getStyleNodes().getRightNode(nodeIndex);
                    while (potential != null && potential.isClosed()) {
                        ZLTextStyle style1 = potential.style;
                        if ((style1 instanceof ZLTextExplicitlyDecoratedStyle)
                                && ((ZLTextExplicitlyDecoratedStyle) style1).computeHeight(this.renderKit.getMetrics().fullWidth) > 0.0F
                                && potential.isClosed()) {
                            ZLTextPosition start = potential.getStartPosition();
                            ZLTextPosition end1 = potential.getEndPosition();
                            int coveredHeight = 0;
                            for (int p = 0; p < page.getLines().size(); p++) {
                                ZLTextLineInfo info = page.getLines().get(p);
                                if (start.compareTo(info.getStartCursor()) <= 0
                                        && end1.compareTo(info.getEndCursor()) >= 0) {
                                    coveredHeight = (int) (coveredHeight + (info.getHeight() + info.getSpaceAfter()));
                                }
                            }
                            int boxHeight = (int) (coveredHeight + lineInfo.getHeight());
                            float lineExtraHeight = ((ZLTextExplicitlyDecoratedStyle) potential.style)
                                    .computeHeight(this.renderKit.getMetrics().fullWidth) - boxHeight;
                            if (lineExtraHeight > 0) {
                                float linekExtraHeight = lineExtraHeight + renderKit.getPaintContext().getExtraLineSpace();
                                lineInfo.setSpaceAfter(lineInfo.getSpaceAfter()
                                        + linekExtraHeight);
                            }
                        }
                        lineInfo.setSpaceAfter(lineInfo.getSpaceAfter() + potential.style.getSpaceAfter(getMetrics()));
                        if(potential.style.hasFlag(6)) {
                            end = true;
                        }
                        ZLStyleNode parent = potential.parent;
                        if(potential == parent) {
                            break;
                        }
                        potential = parent;
                    }
                }
            }
            if(!end) {
                lineInfo.setSpaceAfter(lineInfo.getSpaceAfter() + this.renderKit.getPaintContext().getDefaultLineHeight()); //段落结束后，填加一个默认行的高度
            }
        }

        return lineInfo;
    }



    /**
     * Returns a cursor at offset (pixels in mode 0, lines in other modes) above startCursor. It
     * subtracts the part of the cursor's paragraph before the cursor, then whole earlier
     * paragraphs, until the offset is used up. It then moves forward by the overshoot. Example:
     * 500 with a 120 prefix and earlier paragraphs of 300 and 200 ends at −120, so the cursor goes
     * about 120 into the 200 paragraph.
     */
    public ZLTextWordCursor findCursorAtOffset(ZLTextWordCursor startCursor, int mode, float offset) {
        ZLTextWordCursor wordCursor = new ZLTextWordCursor(startCursor);
        float y = offset - measureLinesHeight(wordCursor, true, mode);
        boolean flag = !wordCursor.isStartOfParagraph();
        wordCursor.moveToParagraphStart(); //先处理段内
        float lineHeight;
        // flag becomes true once a non-section-end paragraph has been crossed. After that, an
        // end-of-section paragraph stops the walk, so it does not cross into the previous section.
        while(y >= 0 && (!flag || !wordCursor.getParagraphCursor().isEndOfSection()) && wordCursor.previousParagraph()) {
            if(!wordCursor.getParagraphCursor().isEndOfSection()) {
                flag = true;
            }
            lineHeight = measureLinesHeight(wordCursor, false, mode);
            // An offset used up exactly at a paragraph boundary moves back to the next paragraph,
            // so the result is that paragraph's start.
            if (y == 0.0F && lineHeight != 0.0F) {
                wordCursor.nextParagraph();
                break;
            }
            y -= lineHeight;
        }
        advanceCursorBy(wordCursor, mode, -y);
        // In pixel mode, ending at the start position (even after stepping past a paragraph end)
        // means no progress was made. The cursor then moves back one line instead, so a page
        // always has content.
        if(mode == 0) {
            boolean flag2 = wordCursor.samePositionAs(startCursor);
            if (!flag2 && wordCursor.isEndOfParagraph() && startCursor.isStartOfParagraph()) {
                wordCursor.nextParagraph();
                flag2 = wordCursor.samePositionAs(startCursor);
            }
            if (flag2) {
                ZLTextWordCursor zlTextWordCursor2 = findCursorAtOffset(startCursor, 1, 1.0F);
                wordCursor.copyFrom(zlTextWordCursor2);
            }
        }
        return wordCursor;
    }

    /**
     * The page start is a page height above its end. A cursor left at a paragraph end moves to the
     * next paragraph's start.
     */
    private void computeStartCursor(QEPubPage page, float pageHeight) {
        ZLTextWordCursor wordCursor = findCursorAtOffset(page.getEndCursor(), 0, pageHeight);
        if (wordCursor.isEndOfParagraph()) {
            wordCursor.nextParagraph();
        }
        page.getStartCursor().copyFrom(wordCursor);
    }

    /**
     * Moves the cursor forward one whole line at a time, replaying the styles before it first,
     * until y is used up or the paragraph ends. Floats are handled as in measureLinesHeight. It
     * stops at the first line end where y ≤ 0, so it can pass the target. Example: y 120 with
     * 50-pixel lines stops after 3 lines at −30.
     */
    private void advanceCursorBy(ZLTextWordCursor wordCursor, int mode, float y) {
        final ZLTextParagraphCursor paragraph = wordCursor.getParagraphCursor();
        if (paragraph == null) {
            return;
        }
        int stopElementIndex = paragraph.getParagraphLength();
        renderKit.applyDefaultStyle();
        renderKit.applyStyleChanges(paragraph, 0, wordCursor.getElementIndex());
        ZLTextLineInfo info = null;
        floatLoop:
        while (true) {
            float floatWidth = 0;
            float heightLine = 0;
            while (!wordCursor.isEndOfParagraph() && y > 0.0F) {
                info = createLineInfo(null, paragraph,
                        wordCursor.getElementIndex(), wordCursor.getCharIndex(), stopElementIndex, info,
                        false, floatWidth);
                wordCursor.moveTo(info.getEndElementIndex(), info.getEndCharIndex());
                if(info.getFloatType() != 0) {
                    floatWidth = info.getWidth();
                    heightLine = info.getHeight();
                    continue;
                }
                y -= getLineExtent(info, mode);
                heightLine -= info.getHeight();
                if (heightLine <= 0.0F) {
                    continue floatLoop;
                }
            }
            return;
        }
    }

    /**
     * States 0 and 1 are left as they are. State 2 lays out from the start cursor, and state 3
     * first finds the start from the end cursor. Any other state skips layout but still positions
     * the existing lines. Every state past 0 and 1 ends as state 1.
     */
    public void formatPage(QEPubPage page, int byteChapterIndex, @Nullable Map<Integer, LineBreakParams> map,
            @Nullable EpubFormatHookInfo formatHookInfo, int formatFlags) {
        float width = getTextAreaWidth();
        float height = getTextAreaHeight();
        updatePageMetrics(page, width, height);
        if (page.getState() != 0 && page.getState() != 1) {
            page.setHasCenteredImage(false);
            page.setCenteredImageHandled(false);
            int state = page.getState();
            if (state != 2) {
                if (state == 3) {
                    computeStartCursor(page, height);
                    layoutLines(page, page.getStartCursor(), page.getEndCursor(), map, formatHookInfo, formatFlags);
                }
            } else {
                layoutLines(page, page.getStartCursor(), page.getEndCursor(), map, formatHookInfo, formatFlags);
            }
            positionLines(page, byteChapterIndex);
            page.finishLayout();
            page.setState(1);
        }
    }

    /**
     * True when no special lines are waiting for the next page.
     */
    public boolean isSpecialLinesEmpty() {
        return specialLines.isEmpty();
    }

    public ZLTextMetrics getMetrics() {
        return this.renderKit.getMetrics();
    }

    public void setRenderKit(QEPubRenderKit renderKit) {
        this.renderKit = renderKit;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * Copies the active float type onto the line and, for a float, sets the space it takes. A
     * fixed width uses width plus insets minus margins. Type 1 uses the line width plus the left
     * gap. Other types use width minus left indent plus right indent and gap. Example: type 1,
     * width 300, gap 12 gives 312. It reads lastStyle, so that must already be set.
     */
    private void finishLineStyle(ZLTextLineInfo lineInfo) {
        lineInfo.setFloatType(activeStyleId);
        if(lineInfo.getFloatType() != 0) {
            if (lastStyle.getFixedWidth() > 0) {
                activeStyleOffset = lastStyle.getFixedWidth()
                        + lastStyle.getStartInset()
                        + lastStyle.getEndInset()
                        - lastStyle.getMarginRight()
                        - lastStyle.getMarginLeft();
            } else if (lineInfo.getFloatType() == 1) {
                activeStyleOffset = lineInfo.getWidth()
                                    + lastStyle.getLeftFloatGap();
            } else {
                activeStyleOffset = lineInfo.getWidth()
                                    - lineInfo.getLeftIndent()
                                    + lineInfo.getRightIndent()
                                    + lastStyle.getRightFloatGap();
            }
            lineInfo.setFloatOffset(activeStyleOffset);
            lineInfo.setFloatContinued(false);
        }
    }


}
