/*
 * Collects special lines to be inserted into an EPUB chapter and indexes them by where they
 * anchor, so that they can be looked up during layout. registerAnchors sorts each line by the type
 * of its insert action into one of three maps. It first breaks lines that still await a rebreak
 * into sub-lines, and it records the smallest page and paragraph index seen. getParaInserts and
 * its alias getSpecialLines serve paragraph-anchored lines. findFirstAffectedPage uses the
 * recorded minimums and the line-anchor keys to find the first formatted page an insertion
 * touches. Before registerAnchors runs, the lookups find empty maps.
 */
package com.ixlefen.reader.engine.repage.insert;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.engine.repage.BaseRePager;
import com.ixlefen.reader.engine.repage.insert.type.InsertAction;
import com.ixlefen.reader.engine.repage.insert.type.LineInfoAnchorInsertAction;
import com.ixlefen.reader.engine.repage.insert.type.PageIndexAnchorInsertAction;
import com.ixlefen.reader.engine.repage.insert.type.ParaIndexAnchorInsertAction;

import format.epub.view.ZLTextLineInfo;
import format.epub.view.ZLTextWordCursor;
import format.txt.layout.LineBreakParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EpubFormatHookInfo {

    /**
     * A type equal to this value makes buildKey leave the type part off, which
     * findFirstAffectedPage uses to build a chapter-and-paragraph prefix.
     */
    private static int UNSET_KEY_PART = -1;

    /**
     * Serves both as the "no page" result and as the start value of the minimum indexes; while a
     * minimum stays at this value, its check in findFirstAffectedPage fails for every index below
     * Integer.MAX_VALUE.
     */
    public static int NO_INDEX = Integer.MAX_VALUE;

    /**
     * Lines keyed by page, paragraph and line anchors; each list keeps lines in registration
     * order, with broken lines expanded in place.
     */
    public Map<String, List<QTextSpecialLineInfo>> pageAnchorMap = new HashMap<>();
    public Map<String, List<QTextSpecialLineInfo>> paraAnchorMap = new HashMap<>();
    public Map<String, List<QTextSpecialLineInfo>> lineAnchorMap = new HashMap<>();
    private int minPageIndex = NO_INDEX, minParaIndex = NO_INDEX;

    private boolean hasPageAnchor = false,
            hasParaAnchor = false, hasLineAnchor = false;

    private BaseRePager rePager;

    /**
     * Example: (3, 12, 5) gives "3_12_5" and (3, 12, -1) gives "3_12".
     */
    public String buildKey(int chapterIndex, int paragraphIndex, int type) {
        if (UNSET_KEY_PART == type) {
            return chapterIndex + "_" + paragraphIndex;
        }
        return chapterIndex + "_" + paragraphIndex + "_" + type;
    }

    @Nullable
    public List<QTextSpecialLineInfo> getParaInserts(int chapterIndex, int paragraphIndex, int type) {
        // Key parts must be given in the order registerAnchors used for paragraph anchors: the
        // action's paraIndex, charOffset and type. A copy is returned, so callers can change it
        // without touching the map; an absent or empty entry gives null.
        String key = buildKey(chapterIndex, paragraphIndex, type);
        List<QTextSpecialLineInfo> mayBeLines = paraAnchorMap.get(key);
        if (mayBeLines != null && mayBeLines.size() > 0) {
            return new ArrayList<>(mayBeLines);
        }
        return null;
    }

    public boolean hasParaInserts() {
        // True only after a paragraph anchor was registered and the map holds at least one entry.
        return hasParaAnchor && !paraAnchorMap.isEmpty();
    }

    public void registerAnchors(List<QTextSpecialLineInfo> lines,
                                Map<Integer, LineBreakParams> lineBreakParamsMap, PageSize size) {
        // A new BaseRePager is built on each call, only to break pending lines with the given
        // params.
        rePager = new BaseRePager<>(lineBreakParamsMap, size);
        for (QTextSpecialLineInfo lineInfo : lines) {
            InsertAction action = lineInfo.getInsertAction();
            if (action instanceof ParaIndexAnchorInsertAction) {
                hasParaAnchor = true;
                ParaIndexAnchorInsertAction pa = (ParaIndexAnchorInsertAction) action;

                // Tracked so findFirstAffectedPage can stop at the first line whose paragraph
                // index reaches the smallest anchored one.
                minParaIndex = Math.min(pa.paraIndex, minParaIndex);

                // Lines sharing the same paragraph, char offset and type share one list.
                String key = buildKey(pa.paraIndex, pa.charOffset, pa.type);
                List<QTextSpecialLineInfo> mayBeLines = paraAnchorMap.get(key);
                if (mayBeLines == null) {
                    mayBeLines = new ArrayList<>();
                    paraAnchorMap.put(key, mayBeLines);
                }

                // A pending line is replaced by its sub-lines; if breaking gives none, nothing is
                // added for it.
                if (lineInfo.isRebreakPending()) {
                    List<QTextSpecialLineInfo> broken = rePager.breakSpecialLine(lineInfo);
                    mayBeLines.addAll(broken);
                } else {
                    mayBeLines.add(lineInfo);
                }
            } else if (action instanceof PageIndexAnchorInsertAction) {
                hasPageAnchor = true;
                PageIndexAnchorInsertAction pga = (PageIndexAnchorInsertAction) action;

                // Tracked so findFirstAffectedPage can stop at this page index without scanning
                // its lines.
                minPageIndex = Math.min(pga.pageIndex, minPageIndex);

                String key = buildKey(pga.pageIndex, pga.offset, pga.type);
                List<QTextSpecialLineInfo> mayBeLines = pageAnchorMap.get(key);
                if (mayBeLines == null) {
                    mayBeLines = new ArrayList<>();
                    pageAnchorMap.put(key, mayBeLines);
                }

                if (lineInfo.isRebreakPending()) {
                    List<QTextSpecialLineInfo> broken = rePager.breakSpecialLine(lineInfo);
                    mayBeLines.addAll(broken);
                } else {
                    mayBeLines.add(lineInfo);
                }
            } else if (action instanceof LineInfoAnchorInsertAction) {
                hasLineAnchor = true;
                LineInfoAnchorInsertAction la = (LineInfoAnchorInsertAction) action;

                // The anchor line must be a ZLTextLineInfo, since the cast throws otherwise; its
                // start cursor gives the chapter and paragraph that key the line.
                ZLTextLineInfo lineInfo1 = (ZLTextLineInfo) la.anchorLine;
                ZLTextWordCursor cursor = lineInfo1.getStartCursor();
                int chapterIndex = cursor.getChapterIndex();
                int paraIndex = cursor.getParagraphIndex();

                String key = buildKey(chapterIndex, paraIndex, la.type);
                List<QTextSpecialLineInfo> mayBeLines = lineAnchorMap.get(key);
                if (mayBeLines == null) {
                    mayBeLines = new ArrayList<>();
                    lineAnchorMap.put(key, mayBeLines);
                }

                if (lineInfo.isRebreakPending()) {
                    List<QTextSpecialLineInfo> broken = rePager.breakSpecialLine(lineInfo);
                    mayBeLines.addAll(broken);
                } else {
                    mayBeLines.add(lineInfo);
                }
            }
        }

    }

    /**
     * 查找第一个受影响的页面
     *
     * @param formatQPages 已格式化的页面列表
     * @return 第一个受影响的页面,NO_INDEX 表示没有受影响的页面
     */
    public int findFirstAffectedPage(List<QEPubPage> formatQPages) {
        // Null or empty input gives NO_INDEX, and so does having no line or paragraph anchors;
        // page anchors alone do not start a scan.
        if (formatQPages == null || formatQPages.size() <= 0) {
            return NO_INDEX;
        }
        int firstAffectedPage = NO_INDEX;
        if (!hasLineAnchor && !hasParaAnchor) {
            return firstAffectedPage;
        }
        for (int i = 0; i < formatQPages.size(); i++) {
            QEPubPage qePubPage = formatQPages.get(i);
            // Once i reaches the smallest anchored page index, that page is the answer; the check
            // can fire only if a page anchor was registered.
            if (i >= minPageIndex) {
                firstAffectedPage = i;
                break;
            }
            List<ZLTextLineInfo> textLineInfos = qePubPage.getLineInfos();
            for (ZLTextLineInfo zlTextLineInfo : textLineInfos) {
                // For paragraph anchors, the first line whose paragraph index is at or past the
                // smallest anchored one marks the page.
                if (hasParaAnchor && zlTextLineInfo.getParagraph().index >= minParaIndex) {
                    firstAffectedPage = i;
                    break;
                }

                if (hasLineAnchor) {
                    ZLTextWordCursor cursor = zlTextLineInfo.getStartCursor();
                    int chapterIndex = cursor.getChapterIndex();
                    int paraIndex = cursor.getParagraphIndex();
                    Iterator<String> iterator = lineAnchorMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Matching either the bare prefix or the prefix plus "_" keeps "3_12" from
                        // matching a key for paragraph 120 such as "3_120_5".
                        String prefix = buildKey(chapterIndex, paraIndex, UNSET_KEY_PART);
                        if (key.equals(prefix) || key.startsWith(prefix + "_")) {
                            firstAffectedPage = i;
                            break;
                        }
                    }
                    // These checks leave the line loop and then the page loop as soon as a page is
                    // found.
                    if (firstAffectedPage != NO_INDEX) {
                        break;
                    }
                }
            }
            if (firstAffectedPage != NO_INDEX) {
                break;
            }

        }

        return firstAffectedPage;
    }


    // The names QEPubFormatter asks for paragraph-anchored lines with.
    public boolean isEnabled() {
        return hasParaInserts();
    }

    @Nullable
    public List<QTextSpecialLineInfo> getSpecialLines(int paraIndex, int charOffset, int type) {
        return getParaInserts(paraIndex, charOffset, type);
    }
}
