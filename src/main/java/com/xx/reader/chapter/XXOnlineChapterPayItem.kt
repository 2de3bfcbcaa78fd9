/*
 * Wraps one chapter record together with its book id and answers questions about pay state, price
 * and whether the chapter file exists on disk. statusText is computed once at construction and is
 * recomputed only when setChapterInfo replaces the record.
 */
package com.xx.reader.chapter

import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.api.bean.ChapterInfo

import java.io.File

/**
 * 章节数据组装为xxChapterPayItem
 */
class XXOnlineChapterPayItem(
    private var chapterInfo: ChapterInfo,
    private var bookId: String?
) {
    fun getChapterInfo(): ChapterInfo = chapterInfo
    fun setChapterInfo(chapterInfo: ChapterInfo) {
        this.chapterInfo = chapterInfo
        statusText = buildStatusText()
    }

    fun getCcid(): Long?{
        return chapterInfo.ccid
    }

    fun isPaid(): Boolean {
       return chapterInfo.userChapterStatus == ChapterInfo.UserChapterStatus.PAYED.value
    }

    fun isNotPaid(): Boolean {
        return chapterInfo.userChapterStatus == ChapterInfo.UserChapterStatus.NOT_PAY.value
    }


    fun isFree(): Boolean {
        return chapterInfo.userChapterStatus == ChapterInfo.UserChapterStatus.FREE.value
    }

    /**
     * Needs both ccid and bookId. The path comes from OnlineTagHandle, and a null or blank path
     * counts as not downloaded.
     */
    fun isDownloaded(): Boolean {
        if (chapterInfo.ccid == null||bookId == null){
            return false
        }
        val fileName = OnlineTagHandle.getChapterFilePath(bookId!!, chapterInfo.ccid?:0L)
        if(fileName.isNullOrBlank()){
            return false
        }
        return File(fileName).exists()
    }

    fun getPrice(): Int?{
        return chapterInfo.price
    }

    fun getActualPrice(): Int?{
        return chapterInfo.actualPrice
    }


    var statusText: String? = buildStatusText()
    fun buildStatusText():String{
       // Checks downloaded, then free, then paid, in that order, so a paid chapter that is on disk
       // shows 已下载. Any other status shows the price followed by 币.
       return if(chapterInfo == null) "" else if(isDownloaded()) "已下载" else if(isFree()) "免费" else if(isPaid()) "已购买" else "${getPrice()}币"
    }

    fun getChapterUnit(): String {
        return "章"
    }

    fun getTitle(): String? {
      return  chapterInfo.title
    }
}
