/*
 * Keeps the word rectangles to underline on each page for a search range, for the book id last
 * given to setBookId. It also places text positions relative to a page's bounds.
 * updateSearchUnderlines rebuilds the page map by running SelectionSearch over the given pages,
 * and getPageUnderlines exposes that same map. Both updateSearchUnderlines and the full check in
 * locatePoint reject any other book id.
 */
package com.ixlefen.reader.framework.controller

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.contract.IPageUnderLiner.PointLocation
import com.ixlefen.reader.framework.mark.SelectionSearch
import com.ixlefen.reader.framework.mark.WordsRectInfo
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.utils.log.Logger
import java.util.concurrent.ConcurrentHashMap

class PageUnderLineController {
    private var mCurrentBookId: String = ""

    /**
     * Holds only non-empty lists, keyed by the page that SelectionSearch returns.
     */
    private val mPageUnderlines: ConcurrentHashMap<ReadPageInfo<*>, List<WordsRectInfo>> = ConcurrentHashMap<ReadPageInfo<*>, List<WordsRectInfo>>()

    private val mSelectionSearch: SelectionSearch = SelectionSearch()

    /**
     * Returns the live map, not a copy.
     */
    fun getPageUnderlines(): ConcurrentHashMap<ReadPageInfo<*>, List<WordsRectInfo>> {
        return this.mPageUnderlines
    }

    /**
     * A bound with position type 0 counts as unset; the book id and position types are checked
     * only when both bounds are set.
     */
    fun locatePoint(bookId: String, position: QTextPosition?, pageStart: QTextPosition?, pageEnd: QTextPosition?): PointLocation {
        var absoluteMatch: Int
        var relativeMatch: Int
        if (position == null || pageStart == null || pageEnd == null) {
            return PointLocation.ERROR_POS
        }
        if (pageStart!!.getPosType() == 0 && pageEnd!!.getPosType() == 0) {
            return PointLocation.ERROR_POS
        }
        // Only the start is set: the position is compared with it alone, so any later position is
        // AFTER_PAGE and an equal one is IN_PAGE.
        if (pageStart!!.getPosType() != 0 && pageEnd!!.getPosType() == 0) {
            return if (position!!.compareTo(pageStart!!) < 0) PointLocation.BEFORE_PAGE else if (position!!.compareTo(pageStart!!) > 0) PointLocation.AFTER_PAGE else PointLocation.IN_PAGE
        } else if (pageStart!!.getPosType() == 0 && pageEnd!!.getPosType() != 0) {
            return if (position!!.compareTo(pageEnd!!) > 0) PointLocation.AFTER_PAGE else if (position!!.compareTo(pageEnd!!) < 0) PointLocation.BEFORE_PAGE else PointLocation.IN_PAGE
        } else if (this.mCurrentBookId != bookId) {
            return PointLocation.NOT_BOOK
        } else {
            val posType: Int = position!!.getPosType()
            val posType2: Int = pageStart!!.getPosType()
            if (QTextPosition.hasAbsolutePos(posType) && QTextPosition.hasAbsolutePos(posType2)) {
                absoluteMatch = 1
            } else {
                absoluteMatch = 0
            }
            if (QTextPosition.hasRelativePos(posType) && QTextPosition.hasRelativePos(posType2)) {
                relativeMatch = 1
            } else {
                relativeMatch = 0
            }
            // The position and the page start must share absolute or relative data and also have
            // identical type values; otherwise the result is ERROR_POS.
            if ((absoluteMatch or relativeMatch) == 0) {
                return PointLocation.ERROR_POS
            }
            if (posType != posType2) {
                return PointLocation.ERROR_POS
            }
            // A relative-only position whose chapter matches neither bound is NOT_CHAPTER before
            // any comparison.
            if (!QTextPosition.hasAbsolutePos(position!!.getPosType()) && QTextPosition.hasRelativePos(position!!.getPosType()) && position!!.getChapterId() != pageStart!!.getChapterId() && position!!.getChapterId() != pageEnd!!.getChapterId()) {
                return PointLocation.NOT_CHAPTER
            }
            // For a type 2 page spanning two chapters, only the bound in the position's chapter is
            // checked. E.g. for a page from chapter 5 to 6, a position in chapter 6 before the end
            // falls through to IN_PAGE.
            if (posType2 == 2 && pageStart!!.getChapterId() != pageEnd!!.getChapterId()) {
                if (position!!.getChapterId() == pageStart!!.getChapterId()) {
                    if (position!!.compareTo(pageStart!!) < 0) {
                        return PointLocation.BEFORE_PAGE
                    }
                } else if (position!!.getChapterId() == pageEnd!!.getChapterId()) {
                    if (position!!.compareTo(pageEnd!!) > 0) {
                        return PointLocation.AFTER_PAGE
                    }
                }
            } else if (posType2 == 1 && pageStart!!.getHtmlIndex() != pageEnd!!.getHtmlIndex()) {
                if (position!!.getHtmlIndex() == pageStart!!.getHtmlIndex()) {
                    if (position!!.compareTo(pageStart!!) < 0) {
                        return PointLocation.BEFORE_PAGE
                    }
                } else if (position!!.getHtmlIndex() == pageEnd!!.getHtmlIndex()) {
                    if (position!!.compareTo(pageEnd!!) > 0) {
                        return PointLocation.AFTER_PAGE
                    }
                }
            } else {
                // Otherwise this is a plain range check, inclusive at both ends.
                if (position!!.compareTo(pageStart!!) < 0) {
                    return PointLocation.BEFORE_PAGE
                }
                if (position!!.compareTo(pageEnd!!) > 0) {
                    return PointLocation.AFTER_PAGE
                }
            }
            return PointLocation.IN_PAGE
        }
    }

    /**
     * With another book id, returns and leaves the old underlines; otherwise clears the map first,
     * so pages not in the list lose theirs.
     */
    fun updateSearchUnderlines(pageInfoList: MutableList<ReadPageInfo<*>>, bookId: String, startPoint: QTextPosition, endPoint: QTextPosition) {
        if (this.mCurrentBookId != bookId) {
            return
        }
        this.mPageUnderlines.clear()
        val pageIterator: Iterator<ReadPageInfo<*>> = pageInfoList.iterator()
        while (pageIterator.hasNext()) {
            val readPageInfo: ReadPageInfo<*> = pageIterator.next()
            val result: SelectionSearch.PageSearchResult? = this.mSelectionSearch.searchPageByPositions(startPoint, endPoint, readPageInfo)
            if (result != null) {
                val rectInfos: Iterable<WordsRectInfo> = result.wordsRects
                val wordsRectInfoArrayList: ArrayList<WordsRectInfo> = ArrayList<WordsRectInfo>()
                val rectIterator: Iterator<WordsRectInfo> = rectInfos.iterator()
                while (rectIterator.hasNext()) {
                    val wordsRectInfo: WordsRectInfo = rectIterator.next()
                    wordsRectInfoArrayList.add(wordsRectInfo)
                }
                // Rectangles are copied into a fresh list; a null result or an empty list leaves
                // the page without an entry.
                if (wordsRectInfoArrayList.size > 0) {
                    this.mPageUnderlines.put(result.pageInfo, wordsRectInfoArrayList)
                    val str: String = TAG
                    Logger.debug(str, "put search underline = " + readPageInfo + " " + wordsRectInfoArrayList.size)
                }
            }
        }
    }

    /**
     * The id set here is the only one the other methods accept.
     */
    fun setBookId(bookId: String) {
        this.mCurrentBookId = bookId
    }

    companion object {
        private val TAG: String = "PageUnderLineController"
    }
}
