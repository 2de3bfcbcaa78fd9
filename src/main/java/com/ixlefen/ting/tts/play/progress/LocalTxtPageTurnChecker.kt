/*
 * Handles positions and page turns for local txt books. locatePosition returns the exact word
 * position when the offset falls inside the word list, and otherwise interpolates an absolute
 * offset between startPos and endPos. checkPageTurn finds the absolute offset being read and
 * counts how many character offsets on the page lie after it. Few remaining characters mean the
 * page should turn.
 */
package com.ixlefen.ting.tts.play.progress

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo

open class LocalTxtPageTurnChecker : IPageTurnChecker {

    override fun locatePosition(playingContent: PlayingContent, offset: Long): QTextPosition {
        val index = offset - playingContent.charStart
        return if (index < playingContent.words.size) {
            //校正精确值
            var position: QTextPosition? = null
            val word = playingContent.words.getOrNull(index.toInt())
            if (word != null) {
                position = word.position
            }
            position ?: playingContent.endPos
        } else {
            //校正区间值
            val qStart = playingContent.startPos.absoluteOffset
            val qEnd = playingContent.endPos.absoluteOffset
            // For example, take no words, charStart 0, charEnd 500 and absolute offsets 1000 and
            // 2000. Offset 250 gives fraction 0.5, so ceil(1000 × 0.5) + 1000 = 1500.
            val fraction = (offset - playingContent.charStart) / (playingContent.charEnd.toFloat() - playingContent.charStart)
            val absoluteOffset = (Math.ceil(((qEnd - qStart) * fraction).toDouble()) + qStart).toLong()
            val position = QTextPosition()
            position.absoluteOffset = absoluteOffset
            position
        }
    }

    override fun checkPageTurn(pageInfo: ReadPageInfo<*>, playingContent: PlayingContent, offset: Long): Boolean {
        // Here offset is used directly as the word index. When no word exists at that index,
        // endPos supplies the absolute offset.
        val word = playingContent.words.getOrNull(offset.toInt())
        val position = word?.position
        val absOffset = if (position != null) {
            position.absoluteOffset
        } else {
            playingContent.endPos.absoluteOffset
        }
        var count = 0
        //从页尾向前统计位于当前位置之后的字符数
        for (i in (0 until pageInfo.lines.size).reversed()) {
            val line = pageInfo.lines[i] as ReadLineInfo
            val offsets = line.absOffsets
            if (offsets != null && offsets.isNotEmpty()) {
                for (j in (0 until offsets.size).reversed()) {
                    val possibleOffset = offsets[j]
                    if (possibleOffset > absOffset) {
                        count++
                        if (count > 4) {
                            break
                        }
                    }
                }
                if (count > 4) {
                    break
                }
            }
        }
        // Counting stops once it passes 4, so the result is true only with 0 to 3 later offsets on
        // the page. For example, 3 remaining characters turn the page and 4 do not.
        return count < 4
    }
}
