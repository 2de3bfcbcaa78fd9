/*
 * Keeps an in-memory cache of the open book's bookmarks, grouped by chapter id, in step with the
 * database through BookMarkDBHandle. currentBookId must be set before mergeServerMarks or
 * reloadMarks, since both query by it. addMark and removeMark touch the cache only after their
 * database write succeeds. mergeServerMarks changes only the database, so the cache shows the
 * server data only after reloadMarks.
 */
package com.xx.reader.read.db.bookmark

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookMarkModel

object BookMarkListManager {

    var currentBookId: Long = -1 //当前书籍ID

    /**
     * Keyed by each mark's ccid, and each list keeps the order in which marks were added.
     */
    val marksByChapter = mutableMapOf<Long, MutableList<BookMarkModel>>()

    //添加书签
    fun addMark(bookMark: BookMarkModel): Int {
        val markId = BookMarkDBHandle.getInstance().insertMark(bookMark)
        if (markId != -1) { //添加成功
            if(marksByChapter.containsKey(bookMark.ccid)){
                marksByChapter.getValue(bookMark.ccid).add(bookMark)
            }else{
                val list = mutableListOf<BookMarkModel>()
                list.add(bookMark)
                marksByChapter[bookMark.ccid] = list
            }
        }
        return  markId
    }

    fun clearCache(){
        marksByChapter.clear()
    }

    //删除一个本地书签
    fun removeMark(bookMark: BookMarkModel) {
        val result = BookMarkDBHandle.getInstance().deleteByMarkId(bookMark.bookmarkId)
        if (result && marksByChapter.containsKey(bookMark.ccid)) {
            val list = marksByChapter.getValue(bookMark.ccid)
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val oldMark = iterator.next()
                if (oldMark.bookmarkId == bookMark.bookmarkId) {
                    iterator.remove()
                    break
                }
            }
        }
    }

    //合并从服务器返回的书签
    fun mergeServerMarks(list: List<BookMarkModel>?): Boolean {
        // A null or empty server list deletes every local mark of the current book and reports
        // true, whatever the delete returned.
        if (list.isNullOrEmpty()) { //从服务器获取的是空
            Logger.e("BookMarkListManager", "mergeServerMark: 服务器返回的书签为空")
            BookMarkDBHandle.getInstance().deleteByBookId(currentBookId)
            return true
        }
        val localMarks = BookMarkDBHandle.getInstance().queryBookMarks(currentBookId.toString())
        // Only the sets of ids are compared. For example, local ids {1,2} and server ids {2,1}
        // count as equal even if a mark's content differs, and duplicates are ignored.
        val serverIds = list.map { it.bookmarkId }.toSet()
        val localIds = localMarks.map { it.bookmarkId }.toSet()
        return if (serverIds == localIds) { //说明本地和服务端的书签一致，不需要合并
            Logger.e("BookMarkListManager", "mergeServerMark: 本地和服务器的书签一致，不需要合并")
            true
        } else { //删除本地该书籍所有的书签数据，并将服务端数据保存到本地
            // The delete result is not checked. The merge reports only whether the batch insert
            // committed.
            BookMarkDBHandle.getInstance().deleteByBookId(currentBookId)
            BookMarkDBHandle.getInstance().insertMarks(list)
        }
    }

    //从数据库中重新加载书签数据到按章节分组的缓存中
    fun reloadMarks(){
        val marks = BookMarkDBHandle.getInstance().queryBookMarks(currentBookId.toString())
        // An empty result leaves the cache empty.
        marksByChapter.clear()
        if(marks.isEmpty()) return
        for (mark in marks) {
            if(marksByChapter.containsKey(mark.ccid)){
                marksByChapter.getValue(mark.ccid).add(mark)
            }else{
                marksByChapter[mark.ccid] = mutableListOf(mark)
            }
        }
    }
}
