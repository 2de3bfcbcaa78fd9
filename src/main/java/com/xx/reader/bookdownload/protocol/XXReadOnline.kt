/*
 * Unpacks a downloaded tar stream into the book's folder and reads the JSON array in info.txt.
 * Element 0 of that array is the book result and the rest are per-chapter results. For the chapter
 * equal to cbid that did not pass, the text of preview.txt is attached. Chapters that passed have
 * their image media stored in MediaTextManager, and passed chapters without images have their
 * media entries removed after the loop. Everything runs synchronously under the object's lock, and
 * the callbacks fire on the calling thread.
 */
package com.xx.reader.bookdownload.protocol

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.utils.Utility
import com.qq.reader.component.logger.Logger
import com.qq.reader.content.media.MediaTextManager
import com.xx.reader.api.bean.BookAuthResult
import com.xx.reader.api.bean.ChapterAuthResult
import com.xx.reader.bookreader.BookFileParser
import com.xx.reader.read.media.loadThumbnail
import com.ixlefen.baseutil.YWIOUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import org.json.JSONArray
import org.json.JSONObject

object XXReadOnline {

    private const val TAG = "XXReadOnline"

    /**
     * tar 文件中的文件名称，固化
     */
    private const val BOOK_INFO_FILE_NAME = "info.txt"
    private const val PREVIEW_FILE_NAME = "preview.txt"

    /**
     * Each xxReadTar call that returns normally invokes exactly one of these, if a callback was
     * given; JSON parse errors propagate with no callback.
     */
    interface IAuthResultCallBack {
        fun onSuccess(result: BookAuthResult?, chapterResults: List<ChapterAuthResult>?)
        fun onFailure(result: BookAuthResult?, errorCode: Int, errorMsg: String)
    }

    /**
     * Removes this book's MediaTextManager entries for the given chapter ids; a null bid or an
     * empty list does nothing.
     */
    private fun deleteImageMedia(bid: String?, ccidList: List<Long>) {
        bid ?: return
        if (ccidList.isEmpty()) return
        for (ccid in ccidList) {
            Logger.d("media$ccid", "XXReadOnline - deleteImageMedia", true)
        }
        MediaTextManager.getInstance(bid).removeCcids(ccidList)
    }

    /**
     * 写入章节的图片媒体；章节没有图片时返回章节 id，否则返回 null
     */
    private fun insertMediaList(bid: String?, result: ChapterAuthResult): Long? {
        bid ?: return null
        // A chapter id that is null or not a valid Long yields null, so the chapter is neither
        // stored nor queued for media removal.
        val ccid = result.chapterId?.toLongOrNull() ?: return null
        val mediaList = result.imageContentList
        if (mediaList.isNullOrEmpty()) return ccid
        for (mediaBean in mediaList) {
            mediaBean.loadThumbnail()
        }
        Logger.d("media$ccid", "XXReadOnline - insertMediaList, list size is ${mediaList.size}", true)
        MediaTextManager.getInstance(bid).putList(ccid, mediaList)
        return null
    }

    /**
     * 解压 tar 输入流得到 info|preview 文件，并解析鉴权结果
     * 当前方法是同步执行
     */
    @Synchronized
    @Throws(Exception::class)
    fun xxReadTar(cbid: Long, bid: String?, inputStream: InputStream?,
                  callBack: IAuthResultCallBack?){
        // 文件解压
        var unTarFileList:MutableList<File> = mutableListOf()
        // Extraction errors are only logged; the list stays empty, and the check below reports
        // code 10000 instead of throwing.
        try{
            unTarFileList = YWIOUtil.extractTarFile(inputStream, File(
                BookFileParser.getBookFolderWithSeparator(bid))).toMutableList()
        }catch (e:Exception){
            Logger.e(TAG, "xxReadTar unTar failed.$bid @ $cbid ", true)
            e.printStackTrace()
        }
        Logger.i(TAG, "xxReadTar invoked.$bid @ $cbid ${unTarFileList.size}", true)
        val bookAuthResult = BookAuthResult()
        bid?.let {
            // bid must be a numeric string here, since toLong throws on anything else.
            bookAuthResult.bookId = it.toLong()
        }
        if(unTarFileList.isEmpty()){
            callBack?.onFailure(bookAuthResult,
                10000 ,"tar failed")
            return
        }
        val infoFile = unTarFileList.find { it.name == BOOK_INFO_FILE_NAME }
        // 不存在就代表失败了
        if (infoFile != null && infoFile.exists()){
            // With info.txt removed, the preview lookup below searches only the other extracted
            // files.
            unTarFileList.remove(infoFile)
            val infoStream = BufferedInputStream(FileInputStream(infoFile))
            val infoContent = Utility.IO.inputStreamToString(infoStream)
            infoStream.close()
            val infoJsonArray = JSONArray(infoContent)
            val bookInfo = infoJsonArray.getJSONObject(0)
            val typeToken = object : TypeToken<BookAuthResult>() {}.type
            val infoAuthResult = Gson().fromJson<BookAuthResult>(bookInfo.toString(), typeToken)
            // A failed book code is reported with the parsed book result and its own code, and no
            // chapters are read.
            if(infoAuthResult.code != BookAuthResult.BookAuthCode.SUCCESS.value){
                callBack?.onFailure(infoAuthResult, infoAuthResult.code, "")
                infoFile.delete()
            }else{
                val chapterSize = infoJsonArray.length()
                // A length of 1 means only the book entry exists; for example, length 3 yields
                // chapters at indices 1 and 2.
                if (chapterSize <= 1){
                    callBack?.onFailure(bookAuthResult,
                        10002 ,"chapter is no exist")
                    infoFile.delete()
                    return
                }
                // 章节信息获取
                val chapterInfoList: MutableList<ChapterAuthResult> = mutableListOf()
                val readyIds: MutableList<Long> = mutableListOf()
                for (i in 1 until chapterSize){
                    val chapterInfoObj = infoJsonArray[i] as JSONObject
                    val chapterInfo = object : TypeToken<ChapterAuthResult>() {}.type
                    val currentChapterAuthResult = Gson().fromJson<ChapterAuthResult>(chapterInfoObj.toString(), chapterInfo)
                    val chapterCode = currentChapterAuthResult.code
                    val currentCcid = currentChapterAuthResult.chapterId
                    // 当前章节未鉴权通过时，附带 preview 文件中的内容
                    if(currentCcid?.toLong() == cbid
                        && chapterCode != ChapterAuthResult.ChapterAuthCode.PASS.value){
                        val previewFile = unTarFileList.find { it.name == PREVIEW_FILE_NAME }
                        previewFile?.run {
                            val previewStream = FileInputStream(previewFile)
                            val previewContent = Utility.IO.readInputStream(previewStream)
                            previewStream.close()
                            currentChapterAuthResult.previewStr = previewContent
                        }
                    }
                    if (chapterCode == ChapterAuthResult.ChapterAuthCode.PASS.value){
                        Logger.i(TAG, "ChapterAuthResult chapterCode Pass ccid = $currentCcid", true)
                        // 文件到这里就解析完成，开始操作
                        val readyId = insertMediaList(bid, currentChapterAuthResult)
                        if (readyId != null) {
                            readyIds.add(readyId)
                        }
                    }
                    chapterInfoList.add(currentChapterAuthResult)
                }
                deleteImageMedia(bid, readyIds)
                // onSuccess carries the book result parsed from info.txt, not the one built from
                // bid.
                callBack?.onSuccess(infoAuthResult, chapterInfoList)
                infoFile.delete()
            }
        }else{
            // A missing info.txt sets -1 on the result and reports 10001; nothing is deleted on
            // this path.
            bookAuthResult.code = -1
            bookAuthResult.message = "info files is not exist"
            callBack?.onFailure(bookAuthResult,
                10001, "info files not exist")
        }
    }

}
