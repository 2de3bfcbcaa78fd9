package com.xx.reader.read.ui.commonpage

import com.qq.reader.component.logger.Logger
import com.xx.reader.read.ui.buypage.BuyPageInfoEx
import com.ixlefen.reader.framework.entity.reader.PageInfoEx
import com.ixlefen.reader.framework.manager.impl.DefaultSpecialPageExListener

class SpecialPageExListener : DefaultSpecialPageExListener() {

    companion object {}

    override fun createChapterLoadFailedPageEx(
        chapterId: Long,
        errorCode: Int,
        message: String?,
        extras: List<Any?>?
    ): List<PageInfoEx> {
        Logger.d(
            "SpecialPageExListener",
            "onCreateChapterLoadFailedPageEx $errorCode msg $message",
            true
        )
        // These error codes are shown as a buy page instead of the default failure page
        when (errorCode) {
            -9, -7, -1, 1071 -> {
                // The failure becomes exactly one buy page, which carries the chapter id, error
                // code, message and the chapter's auth result (the one extra), which the pay page reads.
                val pageInfoExList = ArrayList<PageInfoEx>()
                pageInfoExList.add(BuyPageInfoEx(chapterId, errorCode, message, extras?.firstOrNull()))
                return pageInfoExList
            }

            else -> return super.createChapterLoadFailedPageEx(
                chapterId,
                errorCode,
                message,
                extras
            )
        }
    }
}
