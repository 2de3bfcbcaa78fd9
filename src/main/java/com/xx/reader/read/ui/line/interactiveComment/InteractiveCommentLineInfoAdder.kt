package com.xx.reader.read.ui.line.interactiveComment

import com.xx.reader.read.ReaderModule
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.internal.ReadConfigAdapter
import com.xx.reader.read.ui.line.BaseLineInfoAdder
import com.xx.reader.read.ui.line.LineInfoChunk
import com.xx.reader.read.ui.line.SpecialLineHistory
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.engine.repage.insert.type.LineInfoAnchorInsertAction
import com.ixlefen.reader.engine.repage.insert.type.ParaIndexAnchorInsertAction

/**
 * Inserts at most one interactive comment line per chapter, after the paragraph named by the bean,
 * and refreshes it on later passes.
 */
class InteractiveCommentLineInfoAdder(
    private val commentManager : InteractiveCommentManager,
    private val readConfig: ReadConfigAdapter
) : BaseLineInfoAdder() {

    /**
     * Must equal the type set in InteractiveCommentLine and used for the history lookups below.
     */
    override fun getLineType() = 1010

    override fun createLineInfoChunk(
        bookId: String?,
        chapterId: Long,
        presetChapterVersionCode: Int,
        lineList: List<QTextPage>?,
        lineHistoryManager: SpecialLineHistory,
    ): LineInfoChunk? {
        //结构体
        val lineInfoChunk = LineInfoChunk()
        // Paragraph indexes that carry role audio; a comment anchored to one of them is not
        // inserted.
        val list : MutableList<Int> = mutableListOf()
        // A non-numeric bookId makes toLong throw here.
        val audio = ReaderModule.ugcService?.getRoleAudio(bookId?.toLong(), chapterId)
        /**
         * 插入作家角色评论段落的时候要排除有音频的段落
         */
        audio?.roleAudioList?.forEach { roleAudioInfo->
            roleAudioInfo.paraIndex?.let {
                list.add(it.toInt())
            }
        }

        // With no pages nothing is added and an empty chunk is returned.
        if (lineList != null) {

            //根据 chapterId 和 lineType 获取已插入的行信息列表
            val interactiveCommentLineInfos =
                lineHistoryManager.getSpecialLines(chapterId, 1010)
            var commentLineInfo: InteractiveCommentLineInfo? =null

            if(interactiveCommentLineInfos.isNotEmpty()){
                // Only the first recorded line for the chapter is reused.
                commentLineInfo = interactiveCommentLineInfos[0].specialLineInfo as InteractiveCommentLineInfo
            }
            // First pass: insert after paragraph paraIndex and record it in the history, so later
            // passes take the replace branch.
            if (commentLineInfo == null) {
                //不存在表明是第一次插入
                var bean = commentManager.getBean(chapterId)
                if (bean != null) {
                    //创建作家角色评论段落游标
                    commentLineInfo = InteractiveCommentLineInfo(bean,readConfig)
                    val paraId = bean.paraShow?.paraId
                    // With no paraId, or an audio paragraph, nothing is inserted or recorded, so
                    // the next pass tries again.
                    if (paraId != null) {
                        val paraIndex: Int = paraId.toInt()
                        //要求插入的段落没有音频标题
                        if(!list.contains(paraIndex)){
                            commentLineInfo.setInsertAction(
                                ParaIndexAnchorInsertAction(
                                    InsertAction.ACTION_AFTER, 0, paraIndex, ParaIndexAnchorInsertAction.NO_INDEX
                                )
                            )
                            lineInfoChunk.addLine(commentLineInfo)
                            //添加到 lineHistoryManager 中
                            lineHistoryManager.addSpecialLine(
                                SpecialLineHistory.AddSpecialLineInfo(
                                    1010,
                                    bookId,
                                    chapterId,
                                    commentLineInfo
                                )
                            )
                        }
                    }

                }




            } else {
                //存在表明已经插入
                var bean = commentManager.getBean(chapterId)
                // Later passes replace the recorded line in place with the latest bean. With no
                // bean, the chunk stays empty.
                if (bean != null) {
                    //只需要更新作家角色评论段落游标bean信息
                    commentLineInfo.commentBean =  bean
                    //设置行信息生效的位置
                    commentLineInfo.setInsertAction(
                        LineInfoAnchorInsertAction(
                            InsertAction.ACTION_REPLACE,
                            0,
                            commentLineInfo
                        )
                    )
                    lineInfoChunk.addLine(commentLineInfo)
                }

            }
        }



        // Never null, but possibly empty.
        return lineInfoChunk
    }

    override fun isFilteredOut(
        bookId: String?,
        chapterId: Long,
        list: List<QTextPage>?
    ): Boolean {
        return ReaderConfig.isShowInteractiveComment
    }

    companion object
}
