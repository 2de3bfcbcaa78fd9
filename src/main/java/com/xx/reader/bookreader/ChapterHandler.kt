/*
 * Picks entries out of a book's flat catalog list by type. getFirstNormalVolume returns the first
 * volume entry marked as real content, and getFirstNormalChapter uses that volume's cvid to return
 * the first chapter belonging to it. A null list gives null from both.
 */
package com.xx.reader.bookreader

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.ChapterInfo

object ChapterHandler {
    private const val TAG = "ChapterHandler"

    /**
     * 获取第一个正文型分册
     */
    fun getFirstNormalVolume(chapterInfoList: List<ChapterInfo>?): ChapterInfo? {
        if (chapterInfoList == null) {
            Logger.e(TAG, "getFirstNormalBooklet failed", true)
            return null
        }
        var volumeNormal : ChapterInfo? = null
        //标记为分册，且是正文型
        for(it in chapterInfoList) {
            // Only the first entry that is both a volume and of real-content volume type is kept;
            // later matches are ignored.
            if (it.type == ChapterInfo.Type.VOLUME.value && it.volumeType == ChapterInfo.VolumeType.REAL_CONTENT.value) {
                volumeNormal= it
                break
            }
        }

        Logger.i(TAG, "getFirstNormalBooklet success volumeNormal = ${volumeNormal?.title}", true)
        return volumeNormal
    }

    /**
     * 获取第一个正文型 非分册的 目录
     */
    fun getFirstNormalChapter(chapterInfoList: List<ChapterInfo>?):ChapterInfo? {
        if (chapterInfoList == null) {
            Logger.e(TAG, "getFirstNormalChapter failed", true)
            return null
        }
        var chapterNormal: ChapterInfo? = null
        var volumeNormal = getFirstNormalVolume(chapterInfoList)
        for (it in chapterInfoList) {
            // The match is by cvid against the chosen volume; when no such volume exists the
            // comparison is with null, so only a chapter whose cvid is null can match.
            if (it.type == ChapterInfo.Type.CHAPTER.value && it.cvid == volumeNormal?.cvid) {
                chapterNormal = it
                break
            }
        }
        Logger.i(TAG, "getFirstNormalBooklet success chapterNormal = ${chapterNormal?.title}", true)
        return chapterNormal
    }
}
