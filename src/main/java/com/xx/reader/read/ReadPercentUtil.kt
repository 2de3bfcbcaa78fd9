/*
 * Computes reading progress as a fraction from 0 to 1 and as a percent string. When the page's
 * chapter id matches the last chapter of an XXTxtChapterManager, progress is derived from the
 * page's chapter and buffer positions. Otherwise the page index's own progress is used, and a
 * missing page counts as finished.
 */
package com.xx.reader.read

import com.xx.reader.read.internal.XXTxtChapterManager
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.pageinfo.number.PageIndex
import java.text.DecimalFormat
import kotlin.math.max

object ReadPercentUtil {

    /**
     * Keeps progress within 0 to 1. For example, 1.2 becomes 1 and -0.1 becomes 0.
     */
    fun clampPercent(percent:Float):Float{
        if(percent>1.0F) return 1.0F;
        return max(percent,0.0f);
    }


    fun formatPercent(ywBookReader: YWBookReader?, currentPageInfo:ReadPageInfo<*>?):String{
        // The percent pattern multiplies by 100 and keeps up to two decimals, so 0.5 formats as
        // 50% and 0.1234 as 12.34%.
        val format = DecimalFormat("##.##%")
        val percent = getReadPercent(ywBookReader, currentPageInfo)
        val percentStr = format.format(percent)
        return percentStr;
    }

    fun getReadPercent(ywBookReader: YWBookReader?, currentPageInfo: ReadPageInfo<*>?):Float{
        return if(currentPageInfo!=null){
            if(isCurrentChapter(ywBookReader,currentPageInfo)){
                calcPageProgress(currentPageInfo.pageIndex);
            }else{
                currentPageInfo.pageIndex.progress;
            }
        }else 1.0F
    }

    private fun calcPageProgress(index :PageIndex):Float{
        val chapterCount = index.chapterSize;
        // The last buffered page is not counted, so a buffer of 11 pages gives 10 pages per
        // chapter.
        val pageCountPerChapter = index.buffPageSize - 1;
        val chapterIndex = index.chapterIndex;
        val pageIndexInBuff = index.pageIndexInBuff;
        // Zero chapters or a one-page buffer would divide by zero, so both cases report full
        // progress.
        if(chapterCount == 0 || pageCountPerChapter == 0) return  1.0F;
        // Example: chapterSize 4, 10 pages per chapter, chapterIndex 1 and pageIndexInBuff 4 give
        // (10+4+1)/40, which is 0.375.
        var percent = (chapterIndex * pageCountPerChapter + pageIndexInBuff + 1).toFloat() / (pageCountPerChapter * chapterCount)
        return clampPercent(percent);
    }

    /**
     * Returns true only when the manager is an XXTxtChapterManager whose last chapter has a
     * non-null ccid equal to the page's chapter id. A null reader or any other manager gives
     * false.
     */
    private fun isCurrentChapter(ywBookReader: YWBookReader?,currentPageInfo: ReadPageInfo<*>?):Boolean {
        if(ywBookReader == null) return false;
        val manager = ywBookReader.chapterManager;
        if(manager is XXTxtChapterManager&& currentPageInfo != null){
            val chapterInfo = manager.getLastChapter();
            if(chapterInfo!=null){
                val ccid = chapterInfo.ccid;
                return  ccid != null && ccid == currentPageInfo.chapterId;
            }
        }
       return false;
    }
}
