/*
 * Receives the result of building an OnlineTag and hands it to an XXOnlineBookParse. A successful
 * build is posted through ThreadUtil, stored on the parse object, and converted to BookInfo for
 * its callback.
 */
package com.xx.reader.bookreader

import com.qq.reader.common.utils.OnlineTagBuildUtil
import com.xx.reader.bookshelf.model.OnlineTag
import com.ixlefen.cooperate.adsdk.util.ThreadUtil

/**
 *数据回调
 */
internal class OnlineTagFinishListener(private val parse: XXOnlineBookParse) :
    OnlineTagBuildUtil.IOnlineBuildFinishListener {
    override fun onBuildFinished(tag: OnlineTag, isSucess: Boolean) {
        // The tag is delivered whatever isSucess says; the flag is not checked here.
        ThreadUtil.post { showBookInfo(parse, tag) }
    }

    override fun onBuildError(e: Exception?) {
        // Unlike the success path, this failure is reported directly on the calling thread, with
        // the fixed code 1000.
        parse.callback?.onFail(1000, "获取书籍信息失败")
    }

    private fun showBookInfo(parse: XXOnlineBookParse, tag: OnlineTag) {
        parse.onlineTag =  tag
        // toBookInfo reads the tag just stored in onlineTag, so the stored tag and the reported
        // BookInfo describe the same book.
        val bookInfo = parse.toBookInfo(parse.onlineTag!!)
        parse.callback?.onSuccess(bookInfo)
    }


}
