/*
 * Declares paired download outcome callbacks sharing bid, cids and a BookAuthResult.
 */
package com.xx.reader.api.listener

import com.xx.reader.api.bean.BookAuthResult
import com.xx.reader.api.bean.ChapterAuthResult

interface DownloadCallback {
    fun onFailed(bid: String?, cids: List<Long>?, res: BookAuthResult?, wz: Int, fm: String?)
    /**
     * Only success also receives ChapterAuthResult entries.
     */
    fun onSuccess(bid: String?, cids: List<Long>?, res: BookAuthResult?, cares: List<ChapterAuthResult>?)
}
