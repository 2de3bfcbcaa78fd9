/*
 * Handles the result of a bookmark deletion started from the tip view. Success drops the current
 * bookmark from BookMarkListManager, clears it on the activity, hides the tip view and shows a
 * toast. Failure shows a toast chosen by error code.
 */
package com.xx.reader.read.ui

import android.view.View
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.read.db.bookmark.BookMarkListManager

/**
 * 删除书签回调
 */
class BookmarkTipDeleteCallback(
    private val activity: ReaderActivity
) : CommonCallback<Any> {
    companion object {
        // 删除书签提示
        private fun showDeleteBookmarkResult(code: Int, activity: ReaderActivity, msg: String) {
            when (code) {
                // Code 10002 shows the callback's msg; every other code falls back to a fixed
                // failure text.
                10002 -> ReaderToast.makeTextWithMessage(activity, msg, 0).show()
                else -> ReaderToast.makeTextWithMessage(activity, "删除书签失败", 0).show()
            }
        }

        private fun onBookmarkDeleted(activity: ReaderActivity) {
            activity.bookMarkTipView?.visibility = View.GONE
            ReaderToast.makeTextWithMessage(activity, "已删除书签", 0).show()
        }
    }

    override fun onFailed(code: Int, msg: String) {
        activity.runOnUiThread { showDeleteBookmarkResult(code, activity, msg) }
    }

    override fun onSuccess(result: Any?) {
        // mBookMark must be set here. List and field updates run on the calling thread, and only
        // the view change goes through runOnUiThread.
        BookMarkListManager.removeMark(activity.mBookMark!!)
        activity.mBookMark = null // 无书签
        activity.runOnUiThread { onBookmarkDeleted(activity) }
    }
}
