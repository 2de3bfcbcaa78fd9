/*
 * Holds the current book's highlight marks in memory, grouped by chapter, and keeps them in step
 * with MarkDBHandle. setCurrentBookId must be called first, because loadMarks and mergeServerMarks
 * query and delete by that id. The cache is keyed by each mark's createTime, which holds its
 * chapter id. addMark and removeMark change the map only after their database call succeeds, while
 * mergeServerMarks changes only the database.
 */
package com.xx.reader.read.db.mark

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.MarkResponseModel
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.entity.BaseBookMark

object MarkListManager {
    private var currentBookId: Long = -1
    private var marksByChapter:MutableMap<Long,MutableList<BaseBookMark>> = mutableMapOf()

    fun setCurrentBookId(bookId:Long){
        currentBookId = bookId
    }

    fun addMark(baseBookMark: BaseBookMark):Int{
        val insertMark = MarkDBHandle.obtainInstance().insertMark(baseBookMark)
        if(insertMark != -1){
            if(marksByChapter.containsKey(baseBookMark.createTime)){
                marksByChapter[baseBookMark.createTime]!!.add(baseBookMark)
            } else {
                marksByChapter[baseBookMark.createTime] = mutableListOf(baseBookMark)
            }
        }
        return insertMark
    }

    /**
     * Deletes by chapterId, which holds the mark id, then removes the first cached mark with that
     * id from its chapter's list. The return leaves the method after that single removal.
     */
    fun removeMark(baseBookMark: BaseBookMark){
        val isSuccess = MarkDBHandle.obtainInstance().deleteByMarkId(baseBookMark.chapterId)
        if(isSuccess){
            if(marksByChapter.containsKey(baseBookMark.createTime)){
                val marks = marksByChapter[baseBookMark.createTime]
                val iterator = marks!!.iterator()
                iterator.forEach {
                    if(it.chapterId == baseBookMark.chapterId){
                        iterator.remove()
                        return
                    }
                }
            }
        }
    }

    fun clearCache(){
        marksByChapter.clear()
    }

    fun loadMarks(){
        val marks = MarkDBHandle.obtainInstance().queryMarkLineList(currentBookId.toString())
        // An empty result leaves the cache empty.
        marksByChapter.clear()
        if(marks.isEmpty()){
            return
        }
        marks.forEach {
            if(marksByChapter.containsKey(it.createTime)){
                marksByChapter[it.createTime]!!.add(it)
            } else {
                marksByChapter[it.createTime] = mutableListOf(it)
            }
        }
    }

    /**
     * Makes the stored marks for the book match the server list by comparing sets of mark ids, so
     * order and duplicates don't matter. For example, local {1, 2} against server [2, 1] counts as
     * equal and writes nothing. Server [2, 3] deletes every local mark of the book and inserts
     * both server marks. A null or empty list deletes all local marks and returns true. Otherwise
     * the result is insertMarks's success, and marksByChapter is not changed here.
     */
    fun mergeServerMarks(list: List<MarkResponseModel>?):Boolean{
        if(list.isNullOrEmpty()){
            Logger.e("MarkListManager", "mergeServerMark: 服务器返回的划线列表为空")
            MarkDBHandle.obtainInstance().deleteByBookId(currentBookId)
            return true
        }

        val localMarks = MarkDBHandle.obtainInstance().queryMarkLineList(currentBookId.toString()).map {
            it.chapterId
        }.toSet()

        val serverMarks = list.map {
            it.markId
        }.toSet()
        return if(localMarks == serverMarks){
            Logger.e("MarkListManager", "mergeServerMark: 本地和服务器的划线列表一致，不需要合并")
            true
        } else {
            MarkDBHandle.obtainInstance().deleteByBookId(currentBookId)
            val markList = mutableListOf<BaseBookMark>()
            list.forEach {
                val mark = BaseBookMark()
                mark.chapterId = it.markId
                mark.author = it.cbid.toString()
                val startPos = QTextPosition()
                startPos.setRelativeOffset(it.ccid, it.startIdx)
                mark.startPos.copyFrom(startPos)
                val endPos = QTextPosition()
                endPos.setRelativeOffset(it.ccid, it.endIdx)
                mark.endPos.copyFrom(endPos)
                mark.createTime = it.ccid
                mark.title = it.chapterName
                mark.tag = it.chapterSeq.toLong()
                mark.selectedContent = it.content
                mark.updateTime = it.createTime
                markList.add(mark)
            }
            MarkDBHandle.obtainInstance().insertMarks(markList)
        }
    }

    /**
     * Returns the live map, so later addMark, removeMark or loadMarks calls show through to anyone
     * holding it.
     */
    fun getMarksByChapter():Map<Long,List<BaseBookMark>>{
        return marksByChapter
    }
}
