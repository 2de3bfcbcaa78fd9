/*
 * Manages the chapter list and chapter loading for TXT books. Assigning chapterInfos rebuilds
 * every index at once. Chapter entries go to chapters and volumes to volumeInfos, and each chapter
 * becomes a ChapterItem, stored by ccid in two maps and, in order, in ccidList, which the ordering
 * and neighbour lookups read. loadChapterContent either builds the chapter from a local file or
 * asks the content service to download it. Whether that download is automatic depends on purchase
 * state and on the position set through setCurrentChapter. readConfigAdapter and
 * authorWordsSrcManager are lateinit and must be assigned before content is built or
 * isSpecialReadMode runs.
 */
package com.xx.reader.read.internal

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookAuthResult
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterAuthResult
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.listener.DownloadCallback
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.TagPrefix
import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import com.ixlefen.reader.framework.callback.GetChapterContentCallBack
import com.ixlefen.reader.framework.entity.ChapterContentItem
import com.ixlefen.reader.framework.entity.ChapterItem
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.manager.impl.DefaultChapterManager
import format.txt.QTxtEngineSDK
import format.txt.book.TxtBook
import java.io.File

/**
 *  Description : TXT 书籍章节管理
 */
open class XXTxtChapterManager : DefaultChapterManager(){

    private val logTag = "${TagPrefix.prefix}XXTxtChapterManager"

    lateinit var readConfigAdapter: ReadConfigAdapter

    lateinit var authorWordsSrcManager: AuthorWordsSrcManager

    var bookInfo : BookInfo?  = null

    /**
     * The setter converts the list at once, so bookInfo must already be set for the items to carry
     * a book id. Assigning null clears every lookup and leaves chapterItems empty.
     */
    var chapterInfos : List<ChapterInfo>? = null
        set(value) {
            field = value
            chapterItems = convertToChapterItems(value)
        }
    private var chapterItems = listOf<ChapterItem>()
    /**
     * Volatile so that a value written inside a download callback is visible to other threads that
     * read it.
     */
    @Volatile
    var bookAuthResult: BookAuthResult? = null
        private set

    private val chapterItemMap = HashMap<Long, ChapterItem>()
    private val chapterInfoMap = HashMap<Long, ChapterInfo>()
    // 章节列表
    private val chapters = mutableListOf<ChapterInfo>()
    private val ccidList = mutableListOf<Long>()

    // 卷信息
    private val volumeInfos = mutableListOf<ChapterInfo>()

    /**
     * Clears and refills chapters, volumeInfos, both maps and ccidList on every call; entries of
     * any other type are dropped. index counts only chapter entries, so for [volume, chapter A,
     * chapter B], A gets index 0 and B gets index 1. A null ccid is stored under key 0 in the maps
     * but left out of ccidList. A repeated ccid overwrites the earlier map entries, while ccidList
     * keeps both copies.
     */
    private fun convertToChapterItems(chapterInfos : List<ChapterInfo>?):List<ChapterItem>{

        chapters.clear()
        volumeInfos.clear()

        chapterInfos?.forEach {
            if(it.type == ChapterInfo.Type.CHAPTER.value){
                chapters.add(it)
            }else if(it.type == ChapterInfo.Type.VOLUME.value){
                volumeInfos.add(it)
            }
        }

        chapterInfoMap.clear()
        chapterItemMap.clear()
        ccidList.clear()

        var index = 0
        return chapters.map {item->
            ChapterItem().apply {
                setBookId(bookInfo?.id?.toString())
                setChapterId(item.ccid ?: 0)
                setChapterIndex(index)
                setChapterName(item.title)
                setUuid(item.uuid?.toLongOrNull() ?: 0)
                chapterInfoMap[item.ccid ?: 0] = item
                chapterItemMap[item.ccid ?: 0] = this
                item.ccid?.let {
                    ccidList.add(it) // 按顺序记录ccid
                }
            }.also { index++ }
        }
    }


    /**
     * Stays -1 until setCurrentChapter runs; shouldDownloadChapter looks up its seq, and an
     * unknown id gives seq 0.
     */
    private var currentCcid: Long = -1

    fun setCurrentChapter(ccid: Long) {
        currentCcid = ccid
        Logger.i(logTag, "setCurrentChapter ccid:$ccid", true)
    }

    fun getCurrentChapter(): Long {
        return currentCcid
    }

    var bufferLoadListener : BuffLoadListener? = null

    /**
     * Calls onStart first, then asks getCouponCode for the chapter's file path. An existing file
     * is parsed straight away; otherwise downloadChapter is requested with the auto flag from
     * shouldDownloadChapter.
     */
    private fun loadChapterContent2(
        cid: Long,
        bufferSize: Boolean,
        callBack: GetChapterContentCallBack?
    ) {
        callBack?.onStart()
        val chapterFilePath =
            ReaderModule.contentService?.getCouponCode(bookInfo?.id, cid)

        // When no path comes back, File("") serves only the log line below, where its length reads
        // 0.
        val chapterFile = File(chapterFilePath ?: "")
        Logger.i(
            logTag,
            "buildChapterContentItem chapterId:${cid} chapterFile length: ${chapterFile.length()}"
        )
        val isLocal = !chapterFilePath.isNullOrEmpty() && File(chapterFilePath).exists()

        if (isLocal) {
            // 本地已有章节文件，构建章节内容
            val chapterContent = createChapterContentItem(cid)
            callBack?.onSuccess(chapterContent, cid, true)
        } else {
            // 是否自动下载（预加载 且 已购买 或者  非预加载 已购买）
            val isAuto: Boolean = shouldDownloadChapter(bufferSize, cid)
            Logger.i(logTag, "buildChapterContentItem chapterFilePath: ${chapterFilePath}  preload ${bufferSize} chapterId ${cid} isauto ${isAuto}")
            ReaderModule.contentService
                ?.downloadChapter(bookInfo?.id, cid, isAuto, object : DownloadCallback {
                    override fun onFailed(
                        bookId: String?,
                        chapterIds: List<Long>?,
                        bookAuthResult: BookAuthResult?,
                        errorCode: Int,
                        errorMsg: String?
                    ) {
                        Logger.i(
                            logTag,
                            "chapter download onFailed, code = $errorCode  errorMsg = $errorMsg",
                            true
                        )
                        this@XXTxtChapterManager.bookAuthResult = bookAuthResult
                        callBack?.onError(
                            errorCode,
                            errorMsg,
                            bookAuthResult,
                            cid
                        )
                    }

                    override fun onSuccess(
                        bookId: String?,
                        chapterIds: List<Long>?,
                        bookAuthResult: BookAuthResult?,
                        chapterAuthResult: List<ChapterAuthResult>?
                    ) {
                        this@XXTxtChapterManager.bookAuthResult = bookAuthResult
                        // A download counts as successful only when the requested cid is among the
                        // returned ids; otherwise onError receives the fixed code 10003.
                        if (chapterIds?.contains(cid) == true) {
                            val chapterAuthResult =
                                chapterAuthResult?.firstOrNull { cid == it.chapterId?.toLong() }
                            // A matching result whose code is not PASS reports that code through
                            // onError. If no result matches cid, the code is null, so the method
                            // returns without calling either onError or onSuccess.
                            if (chapterAuthResult?.code != ChapterAuthResult.ChapterAuthCode.PASS.value) {
                                chapterAuthResult?.code?.let {
                                    callBack?.onError(
                                        it.toInt(),
                                        "",
                                        chapterAuthResult,
                                        cid
                                    )
                                }
                                return
                            }
                            Logger.i(
                                logTag,
                                "chapter download successful, buildChapterContentFromCache ",
                                true
                            )
                            // 下载成功，构建章节内容
                            val chapterContent = createChapterContentItem(cid)
                            // The listener is notified before the caller's onSuccess, and after an
                            // automatic download the chapter list is queried again.
                            bufferLoadListener?.onGetChapterContentSuccess(cid,bufferSize)
                            callBack?.onSuccess(chapterContent, cid, true)
                            if (isAuto) {
                                ReaderModule.contentService?.queryChapterList(bookInfo?.id, null)
                            }
                        } else {
                            Logger.i(
                                logTag,
                                "chapter download failed, buildChapterContentFromCache ",
                                true
                            )
                            callBack?.onError(
                                10003,
                                "",
                                null,
                                cid
                            )
                        }
                    }
                })
        }
    }

    /**
     * 是否是特殊阅读模式
     */
    open fun isSpecialReadMode(): Boolean {
        // Special mode is signalled solely by readConfigAdapter reporting a page count of 6.
        return readConfigAdapter.getPageCount() == 6
    }

    /**
     * Outside preload, or in special mode, the answer is simply whether the book is purchased. A
     * normal-mode preload must also not lie before the current chapter by seq: with current seq 5,
     * a target seq of 5 or 6 passes and 4 fails. Unknown ids fall back to seq 0, and a missing
     * content service counts as not purchased.
     */
    fun shouldDownloadChapter(preload: Boolean, preloadChapterId: Long):Boolean {
        return if (preload) {
            val preloadChapterIndex = chapterInfoMap[preloadChapterId]?.seq ?: 0
            val currentIndex = chapterInfoMap[currentCcid]?.seq?:0
            Logger.i(
                logTag,
                "buildChapterContentItem preloadChapterIndex: $preloadChapterIndex  currentIndex $currentIndex "
            )
            if(!isSpecialReadMode()){
                currentIndex <= preloadChapterIndex && (ReaderModule.contentService
                    ?.isBookPurchased(bookInfo?.id) ?: false)
            }else{
                ReaderModule.contentService?.isBookPurchased(bookInfo?.id) ?: false
            }
        } else {
            ReaderModule.contentService?.isBookPurchased(bookInfo?.id)
                ?: false
        }
    }


    // 创建章节内容
    private fun createChapterContentItem(cid: Long): ChapterContentItem {
        // Builds the decryptor and a TxtBook from bookInfo, then opens the chapter through
        // QTxtEngineSDK with a TxtChapterFileParser that uses the book's charset. The item is
        // marked succeeded whenever this construction completes.
        val contentItem = ChapterContentItem()
        val fileUrl = OnlineFileProvider.getFileUrl(cid, 0L, bookInfo?.id?.toString(), false)
        // 创建 TxtBook 实例并设置属性
        val decrypt = TxtOnlineFileDecrypt(cid , fileUrl)

        val book = TxtBook(
            ReaderModule.contentService?.getBookTitle(bookInfo?.id)).apply {
            bookInfo?.let {
                setCoverUrl(it.author)
                setBookName(it.title)
                setExtra(it.id?.toString() ?: "")
                setPath(it.encodingStr)
            }
        }

        val fileChapterParser = TxtChapterFileParser(readConfigAdapter, authorWordsSrcManager, cid, book.charset)

        // 打开章节
        val chapter = QTxtEngineSDK.openOnlineChapter(
            book, cid,
            OnlineFileProvider, decrypt, fileChapterParser
        )
        contentItem.setRenderChapter(chapter)
        contentItem.setSucceed(true)

        return contentItem
    }

    // 公共方法
    fun getVolumeStartChapter(): ChapterInfo? {
        // Takes the first volume whose volumeType is 1 and returns the first chapter in that
        // volume. With no such volume, the cvid compared is null, so a chapter with a null cvid
        // would match.
        val startVolume = volumeInfos.firstOrNull { it.volumeType == 1 }
        return chapters.firstOrNull { it.cvid == startVolume?.cvid }
    }

    fun getLastChapter(): ChapterInfo? {
        return chapters.lastOrNull()
    }

    fun getChapterInfoList(): List<ChapterInfo> {
        // Returns the live backing list rather than a copy, so its contents change whenever
        // chapterInfos is reassigned.
        return chapters
    }

    fun getChapterInfoById(cid: Long?): ChapterInfo? {
        return if (cid == null) {
            null
        } else {
            chapterInfoMap[cid]
        }
    }


    override fun compareChapterIds(chapterId1: Long, chapterId2: Long): Int {
        // Orders ids by their position in ccidList: with [10, 20, 30], comparing 30 with 10 gives
        // 2 - 0 = 2. An unknown id has index -1, so it sorts before every known id.
        return ccidList.indexOf(chapterId1) - ccidList.indexOf(chapterId2)
    }

    override fun getChapterItem(chapterId: Long): ChapterItem? {
        return chapterItemMap[chapterId]
    }

    override fun loadChapterContent(
        chapterId: Long,
        bufferSize: Boolean,
        callBack: GetChapterContentCallBack?
    ) {
        loadChapterContent2(chapterId, bufferSize, callBack)
        // Fires as soon as loadChapterContent2 returns, in both the local and the download branch.
        bufferLoadListener?.onGetChapterContentComplete(chapterId,bufferSize)
    }

    override fun getChapterItems(): MutableList<ChapterItem> {
        // Returns a fresh copy, so callers can change the list without touching chapterItems.
        return chapterItems.toMutableList()
    }

    override fun getChapterName(chapterId: Long) :String{
        return chapterItemMap[chapterId]?.chapterName?: ""
    }

    override fun getChapterCount(): Int {
        return chapterItems?.size ?: 0
    }

    override fun getPreviousChapterId(chapterId: Long): Long {
        // Returns the entry after chapterId in ccidList; the last entry and unknown ids give
        // NO_CHAPTER_ID.
        val id = ccidList.indexOf(chapterId)
        if(id >=0 && id < ccidList.size-1){
            return ccidList[id+1]
        }
        return IChapterManager.NO_CHAPTER_ID
    }

    override fun getNextChapterId(chapterId: Long): Long {
        // Returns the entry before chapterId in ccidList; the first entry (index 0) and unknown
        // ids (-1) give NO_CHAPTER_ID.
        val id = ccidList.indexOf(chapterId)
        if(id > 0 && id < ccidList.size){
            return ccidList[id-1]
        }
        return IChapterManager.NO_CHAPTER_ID
    }

}
