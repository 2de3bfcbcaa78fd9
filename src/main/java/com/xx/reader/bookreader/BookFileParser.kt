/*
 * Builds the on-disk locations of a book's folder and of three per-chapter files inside it, all
 * rooted at the current account's book directory. Each chapter-file getter resolves the folder
 * through getBookFolder and returns null, with an error log, when either id is null or the folder
 * is empty. hasChapterFiles combines the three getters and reports whether any of those files
 * exists.
 */
package com.xx.reader.bookreader

import android.text.TextUtils
import com.qq.reader.component.logger.Logger
import com.xx.reader.appconfig.account.AccountSwitchHandler
import java.io.File

/**
 * 书籍存储路径解析工具
 */
object BookFileParser {

    private const val TAG = "BookFileHandler"

    /**
     * 获取书籍文件夹路径
     */
    fun getBookFolder(bookId: String?): String {
        // Null or empty ids yield "", which callers treat as failure; otherwise the id is appended
        // directly to the account's book directory path with no separator inserted here, so bookId
        // "123" gives getBookDirPath() + "123".
        return if (TextUtils.isEmpty(bookId)) {
            ""
        } else if (bookId != null && bookId.isNotEmpty()) {
            StringBuffer().append(AccountSwitchHandler.getInstance().getBookDirPath()).append(bookId).toString()
        } else {
            ""
        }
    }

    /**
     * 获取章节fock文件路径
     */
    fun getChapterFockFile(bookId: Long?, chapterId: Long?): File? {
        if (bookId == null || chapterId == null) {
            Logger.e(TAG, "getChapterFockFile failed, bid == null || ccid == null", true)
            return null
        }
        val bookFolder = getBookFolder(bookId.toString())
        if (TextUtils.isEmpty(bookFolder)) {
            Logger.e(TAG, "getChapterFockFile failed, bookFolder is empty.", true)
            return null
        }
        // For bookId 12 and chapterId 34 the file name is "12_34_s".
        return File(bookFolder, "${bookId}_${chapterId}_s")
    }

    /**
     * 获取章节qct文件路径
     */
    fun getChapterQctFile(bookId: Long?, chapterId: Long?): File? {
        if (bookId == null || chapterId == null) {
            Logger.e(TAG, "getChapterQctFile failed, bid == null || ccid == null", true)
            return null
        }
        val bookFolder = getBookFolder(bookId.toString())
        if (TextUtils.isEmpty(bookFolder)) {
            Logger.e(TAG, "getChapterQctFile failed, bookFolder is empty.", true)
            return null
        }
        // Unlike the other two chapter files, this name uses only the chapter id, so chapterId 34
        // gives "34.qct".
        return File(bookFolder, "$chapterId.qct")
    }

    /**
     * 获取章节源文件路径
     */
    fun getChapterSourceFile(bookId: Long?, chapterId: Long?): File? {
        if (bookId == null || chapterId == null) {
            Logger.e(TAG, "getChapterSourceFile failed, bid == null || ccid == null", true)
            return null
        }
        val bookFolder = getBookFolder(bookId.toString())
        if (TextUtils.isEmpty(bookFolder)) {
            Logger.e(TAG, "getChapterSourceFile failed, bookFolder is empty.", true)
            return null
        }
        // For bookId 12 and chapterId 34 the file name is "12_34_e".
        return File(bookFolder, "${bookId}_${chapterId}_e")
    }

    /**
     * 获取带文件分隔符的文件夹路径
     */
    fun getBookFolderWithSeparator(bookId: String?): String {
        // Whitespace-only ids are rejected here as well, while getBookFolder would accept them.
        if (bookId.isNullOrBlank()) return ""
        var bookFolder = getBookFolder(bookId)
        // The separator is appended only to a non-empty folder, so a failed lookup still returns
        // "".
        if (!TextUtils.isEmpty(bookFolder)) {
            bookFolder += File.separator
        }
        return bookFolder
    }

    /**
     * 判断章节文件是否存在
     * @return true表示任意一个存在
     */
    fun hasChapterFiles(bookId: Long?, chapterId: Long?): Boolean {
        if (bookId == null || chapterId == null) return false
        
        val qctFile = getChapterQctFile(bookId, chapterId)
        val sourceFile = getChapterSourceFile(bookId, chapterId)
        val fockFile = getChapterFockFile(bookId, chapterId)
        
        // Any one of the three files existing makes this true; a null from a getter counts as
        // absent.
        return (qctFile?.exists() == true) || 
               (sourceFile?.exists() == true) || 
               (fockFile?.exists() == true)
    }
}
