/*
 * Supplies text for speech playback by opening a book in the reader, tracking the current reading
 * position and turning parsed chapter content into one text plus a start offset, delivered to
 * ContentGetterCallback. openBook records the position and registers an adapter whose failure
 * hooks ask the ITtsPlayInterceptor for replacement text. onContentBuffReady keeps holders for the
 * current chapter and hands deliverContent to ThreadUtil.post. The next and previous checks and
 * positions look from the edges of the held buffs, falling back to currentPosition; switchBuff
 * moves that position and asks the reader to go there. EPUB works by html index, online txt by
 * chapter id and local txt by absolute offset; other formats report no neighbours.
 */
package com.ixlefen.ting.tts.content

import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.exception.YWReaderException
import com.ixlefen.reader.framework.formatter.ContentBuff
import com.ixlefen.reader.framework.formatter.ContentBuffHolder
import com.ixlefen.reader.framework.formatter.ContentConfig
import com.ixlefen.reader.framework.formatter.ContentWord
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.utils.ThreadUtil
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.reader.framework.view.pageflip.PageLocation
import com.ixlefen.ting.tts.Releasable
import com.ixlefen.ting.tts.exception.TTSException
import com.ixlefen.ting.tts.helper.ITtsPlayInterceptor
import format.epub.common.utils.EPubPosUtil
import java.io.File

/**
 * 文本提供者接口实现
 */
class ContentGetterImpl(private val bookInfo: YWReadBookInfo,val interceptor: ITtsPlayInterceptor) : IContentGetter(),
    Releasable {
    companion object {
        private const val TAG = "ContentGetterImpl"
    }
    val fileLength: Long
        get() = _fileLength
    /**
     * Byte length of the book file. It is read in openBook only for whole-txt books, so it stays 0
     * otherwise and returns to 0 on release.
     */
    private var _fileLength: Long = 0

    /**
     * Parsed content of the current chapter. It is null until a matching onContentBuffReady or a
     * playable interceptor fallback, and it is reset on load failure or release. Its first and
     * last buffs are where the previous and next lookups start from.
     */
    private var contentHolder: ContentBuffHolder? = null

    /**
     * Position being read. getCurrentChapterId derives the chapter from it, so only holders for
     * this position's chapter are accepted. openBook and switchBuff update it through copyFrom, so
     * the same object is kept throughout.
     */
    private var currentPosition: QTextPosition = QTextPosition()

    /**
     * 把文本包装成一个ContentBuff，每个字符对应一个ContentWord
     */
    private fun createBuffList(text: String?, start: QTextPosition, end: QTextPosition): List<ContentBuff> {
        // Always returns exactly one buff. Null text becomes an empty buff with no words.
        val buffs = ArrayList<ContentBuff>()
        val buff = ContentBuff(bookInfo.getEncoding(), text ?: "")
        buff.startPosition.copyFrom(start)
        buff.endPosition.copyFrom(end)
        buffs.add(buff)
        val words = ArrayList<ContentWord>()
        // Every word shares the same start object rather than a per-character position; for
        // example, text "ab" gives two words that both point at start.
        text?.toCharArray()?.forEach { char ->
            words.add(ContentWord(start, char.toString()))
        }
        buff.words = words
        return buffs
    }

    /**
     * Builds the text handed to the callback. It reads the contentHolder field when it runs, not
     * the holder argument, so it uses whichever holder is stored when the posted task executes.
     */
    private fun deliverContent(bookId: String?, chapterId: Long, holder: ContentBuffHolder?) {
        val current = contentHolder
        // A null holder means nothing was parsed, so the interceptor decides. A null result
        // reports the default parse-failure error. A playable result with empty text reports empty
        // content. A playable result with text becomes a one-buff holder spoken from offset 0. A
        // non-playable result reports an error using its text.
        if (current == null) {
            //没有解析到内容，交给拦截器处理
            val position = QTextPosition()
            // The fallback position keeps currentPosition's offsets but carries the chapter being
            // delivered.
            position.copyFrom(currentPosition)
            position.setChapterId(chapterId)
            interceptor.onContentParseFailed(chapterId)?.let { playInterceptor ->
                if (playInterceptor.isPlayable) {
                    if (playInterceptor.text.isNullOrEmpty()) {
                        callback?.onContentEmpty()
                    } else {
                        val buffs = createBuffList(playInterceptor.text, position, position)
                        val newHolder = ContentBuffHolder()
                        newHolder.position = position
                        newHolder.buffs = buffs
                        // Storing this holder lets the next and previous lookups start from the
                        // fallback position.
                        contentHolder = newHolder
                        callback?.onContentLoaded(playInterceptor.text, 0, buffs, position)
                    }
                } else {
                    callback?.onContentError(playInterceptor.text ?: "章节内容解析失败",
                        createBuffList(playInterceptor.text, position, position), position)
                }
            } ?: callback?.onContentError("章节内容解析失败",
                createBuffList("章节内容解析失败", position, position), position)
            return
        }

        //有内容
        val content = StringBuilder()
        // startIndex picks the buff where reading starts and startOffset the offset inside it;
        // together they give pageOffset.
        val startIdx = current.startIndex
        val startOffset = current.startOffset
        //计算最终的textOffset
        var textOffset = 0

        // Joins all buffs so that each ends with a newline, while counting the characters before
        // buff startIdx, including the newlines added for them. For example, texts "ab", "cd\n",
        // "ef" with startIdx 2 and startOffset 1 give "ab\ncd\nef\n" and textOffset 6 (2+1+3), so
        // pageOffset 7 points at 'f'.
        current.buffs.forEachIndexed { index, buff ->
            //累计要跳过的文本长度
            if (index < startIdx) {
                textOffset += buff.text.length
            }
            content.append(buff.text)
            //空行不算
            if (content.isNotEmpty()) {
                //最后一个是否是换行符
                val lastChar = content.substring(content.length - 1)
                if (lastChar != "\n") {
                    //添加换行
                    content.append("\n")
                    //累计偏移
                    if (startIdx > index) {
                        textOffset += 1
                    }
                }
            }
        }
        val pageOffset = startOffset + textOffset

        // The whole joined chapter text is passed, and pageOffset locates startIdx/startOffset
        // within it.
        callback?.onContentLoaded(content.toString(), pageOffset, current.buffs, current.position)
    }

    /**
     * 获取当前章节id
     */
    override fun getCurrentChapterId(): Long {
        // EPUB chapters are the html index encoded in absoluteOffset, and online txt uses the
        // stored chapter id. Local txt uses the absolute offset itself as its id, so the id
        // changes whenever the position moves. Other formats get NO_CHAPTER_ID.
        return when {
            bookInfo.isEpubBook() -> {
                EPubPosUtil.getHtmlIndex(currentPosition.absoluteOffset).toLong()
            }
            bookInfo.isTxtBook() -> {
                if (bookInfo.isOnlineBook()) {
                    //网络小说
                    currentPosition.chapterId
                } else {
                    //本地txt
                    currentPosition.absoluteOffset
                }
            }
            else -> {
                IChapterManager.NO_CHAPTER_ID
            }
        }
    }

    override fun getContentConfig(): ContentConfig {
        return ContentConfig(true, currentPosition)
    }

    /**
     * Results for any chapter other than the current one are dropped. A matching holder is stored
     * at once, even when it is null, and delivery runs in a task given to ThreadUtil.post.
     */
    override fun onContentBuffReady(bookId: String?, chapterId: Long, holder: ContentBuffHolder?) {
        val curChapterId = getCurrentChapterId()
        Logger.debug(TAG, "onParsedContent bookId:$bookId curChapterId:$curChapterId chapterId:$chapterId")
        if (curChapterId != chapterId) {
            return
        }
        contentHolder = holder

        ThreadUtil.post(Runnable {
            run {
                deliverContent(bookId, chapterId, holder)
            }
        })

    }

    /**
     * Looks from the end of the last held buff, or from currentPosition when nothing is held. EPUB
     * and online txt ask the chapter manager for a following chapter. Local txt has more while the
     * end offset is below fileLength - 1; with length 1000, an end at 998 still has more, but 999
     * does not.
     */
    override fun hasNextBuff2(): Boolean {

        val endPos = contentHolder?.buffs?.lastOrNull()?.endPosition ?: currentPosition
        Logger.debug(TAG, "hasNextBuff() isEpubBook:${bookInfo.isEpubBook()} isTxtBook:${bookInfo.isTxtBook()} isOnlineBook:${bookInfo.isOnlineBook()} pos:${endPos}")
        return when {
            bookInfo.isEpubBook() -> {
                return ywBookReader.chapterManager.getNextChapterId(EPubPosUtil.getHtmlIndex(endPos.absoluteOffset).toLong()) !=
                        IChapterManager.NO_CHAPTER_ID
            }
            bookInfo.isTxtBook() -> {
                !if (bookInfo.isOnlineBook()) {
                    //网络小说
                    ywBookReader.chapterManager.getNextChapterId(endPos.chapterId) == IChapterManager.NO_CHAPTER_ID
                } else {
                    endPos.absoluteOffset >= _fileLength - 1
                }
            }
            else -> {
                false
            }
        }
    }

    /**
     * Mirrors hasNextBuff2, starting from the first buff's start. Local txt has a previous part
     * only while the start offset is above 0.
     */
    override fun hasPreviousBuff(): Boolean {
        val startPos = contentHolder?.buffs?.firstOrNull()?.startPosition ?: currentPosition
        Logger.debug(TAG,  "hasNextBuff() isEpubBook:${bookInfo.isEpubBook()} isTxtBook:${bookInfo.isTxtBook()} isOnlineBook:${bookInfo.isOnlineBook()} pos:${startPos}")
        return when {
            bookInfo.isEpubBook() -> {
                return ywBookReader.chapterManager.getPreviousChapterId(EPubPosUtil.getHtmlIndex(startPos.absoluteOffset).toLong()) !=
                        IChapterManager.NO_CHAPTER_ID
            }
            bookInfo.isTxtBook() -> {
                !if (bookInfo.isOnlineBook()) {
                    //网络小说
                    ywBookReader.chapterManager.getPreviousChapterId(startPos.chapterId) == IChapterManager.NO_CHAPTER_ID
                } else {
                    startPos.absoluteOffset <= 0
                }
            }
            else -> {
                false
            }
        }
    }

    /**
     * Gives where to load next. For EPUB this is the start of the following chapter (html index
     * with zero offsets); for online txt it is relative offset 0 of the next chapter. For local
     * txt it is the end position object itself, not a copy. It does not test for NO_CHAPTER_ID;
     * hasNextBuff2 does.
     */
    override fun getNextBuffPosition(): QTextPosition? {
        //当前Buff的结束位置
        val endPos = contentHolder?.buffs?.lastOrNull()?.endPosition ?: currentPosition
        return when {
            bookInfo.isEpubBook() -> {
                Logger.debug(TAG, "nextBuffPosition isEpubBook endPos:${endPos}")
                val nextChapterId = ywBookReader.chapterManager.getNextChapterId(EPubPosUtil.getHtmlIndex(endPos.absoluteOffset).toLong())
                QTextPosition().apply {
                    absoluteOffset = EPubPosUtil.makePosition(nextChapterId.toInt(), 0, 0, 0)
                }
            }
            bookInfo.isTxtBook() -> {
                Logger.debug(TAG,  "nextBuffPosition isTxtBook isOnlineBook:${bookInfo.isOnlineBook()} endPos:${endPos}")
                if (bookInfo.isOnlineBook()) {
                    //网络小说
                    val nextChapterId = ywBookReader.chapterManager.getNextChapterId(endPos.chapterId)
                    QTextPosition().apply {
                        setRelativeOffset(nextChapterId, 0)
                    }
                } else {
                    endPos
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Needs ywBookReader to be set first. pos is copied into currentPosition before opening, so
     * chapter matching in onContentBuffReady already works for the first load.
     */
    override fun openBook(pos: QTextPosition) {
        Logger.debug(TAG,  "openBook bookInfo:${bookInfo} pos:${pos}")
        if (bookInfo.isWholeTxt()) {
            _fileLength = File(bookInfo.getFilePath()).length()
        }
        currentPosition.copyFrom(pos)
        ywBookReader.openBookWithView(bookInfo, pos, object : ReaderContractViewAdapter() {

            override fun onLoadPagesResult(
                chapterId: Long,
                pages: List<ReadPageInfo<QTextPage>>?,
                location: PageLocation?,
                e: YWReaderException?
            ) {
                super.onLoadPagesResult(chapterId, pages, location, e)
                // Successful loads need no handling here; only a non-null error goes on.
                if (e == null) return
                Logger.debug(TAG, "onChapterLoadError chapterId:${chapterId}")
                // Clearing the holder makes the next and previous lookups fall back to
                // currentPosition.
                contentHolder = null
                val position = QTextPosition()
                position.copyFrom(currentPosition)
                position.setChapterId(chapterId)
                val exception = TTSException()
                // Missing values in the exception fall back to code 0 and an empty
                // message.
                exception.errorCode = e?.code ?: 0
                exception.errorMsg = e?.msg ?: ""
                exception.extra = e?.data
                // Makes the same interceptor decision as deliverContent, with the download-failure
                // message as the default.
                interceptor.onChapterLoadFailed(chapterId, exception)?.let { playInterceptor ->
                    Logger.debug(TAG, "onChapterLoadError PlayInterceptor:$playInterceptor")
                    if (playInterceptor.isPlayable) {
                        if (playInterceptor.text.isNullOrEmpty()) {
                            callback?.onContentEmpty()
                        } else {
                            val buffs = createBuffList(playInterceptor.text, position, position)
                            val newHolder = ContentBuffHolder()
                            newHolder.position = position
                            newHolder.buffs = buffs
                            contentHolder = newHolder
                            callback?.onContentLoaded(playInterceptor.text, 0, buffs, position)
                        }
                    } else {
                        callback?.onContentError(playInterceptor.text ?: "章节内容下载失败",
                            createBuffList(playInterceptor.text, position, position), position)
                    }
                } ?: callback?.onContentError("章节内容下载失败",
                    createBuffList("章节内容下载失败", position, position), position)
            }

            // Opening the book failed as a whole. The error is reported at the captured pos
            // argument, not currentPosition, with the interceptor's text or a default message.
            override fun showError(e: YWReaderException) {
                super.showError(e)
                Logger.debug(TAG, "onOpenBookFailed")
                contentHolder = null
                val text = interceptor.onOpenBookFailed() ?: "书籍信息加载失败"
                callback?.onContentError(text, createBuffList(text, pos, pos), pos)
            }

            // Passes the book's chapter list to the chapter manager, which the next and previous
            // chapter lookups query. An empty list leaves the manager unchanged.
            override fun onLoadFinished() {
                super.onLoadFinished()
                Logger.debug(TAG, "onOpenBookSucceed")
                val chapterItems = ywBookReader.bookController.chapterList
                if (chapterItems.isNotEmpty()) {
                    ywBookReader.chapterManager.setChapterItems(chapterItems)
                }
            }

        })
    }

    /**
     * Mirrors getNextBuffPosition from the first buff's start. For local txt it returns that start
     * object itself.
     */
    override fun getPrevBuffPosition(): QTextPosition? {
        //当前Buff的开始位置
        val startPos = contentHolder?.buffs?.firstOrNull()?.startPosition ?: currentPosition
        return when {
            bookInfo.isEpubBook() -> {
                Logger.debug(TAG, "nextBuffPosition isEpubBook startPos:${startPos}")
                val prevChapterId = ywBookReader.chapterManager.getPreviousChapterId(EPubPosUtil.getHtmlIndex(startPos.absoluteOffset).toLong())
                QTextPosition().apply {
                    absoluteOffset = EPubPosUtil.makePosition(prevChapterId.toInt(), 0, 0, 0)
                }
            }
            bookInfo.isTxtBook() -> {
                Logger.debug(TAG,  "nextBuffPosition isTxtBook isOnlineBook:${bookInfo.isOnlineBook()} startPos:${startPos}")
                if (bookInfo.isOnlineBook()) {
                    //网络小说
                    val prevChapterId = ywBookReader.chapterManager.getPreviousChapterId(startPos.chapterId)
                    QTextPosition().apply {
                        setRelativeOffset(prevChapterId, 0)
                    }
                } else {
                    startPos
                }
            }
            else -> {
                null
            }
        }
    }


    /**
     * 跳转到指定偏移
     */
    override fun switchBuff( pos: QTextPosition) {
        // currentPosition is moved before goToPosition, so getCurrentChapterId already matches the
        // chapter the reader then loads. The value is copied, so the caller keeps its own object.
        Logger.debug(TAG,  "switchBuff pos:${pos}")
        currentPosition.copyFrom(pos)
        ywBookReader.progressController.goToPosition(currentPosition)
    }

    /**
     * Clears the file length and held content; currentPosition and callback are left as they are.
     */
    override fun release() {
        _fileLength = 0
        contentHolder = null
    }
}
