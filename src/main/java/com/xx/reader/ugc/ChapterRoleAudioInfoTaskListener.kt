/*
 * Parses a role audio response for one book and chapter. On code 0 it caches the data in
 * UgcService's chapterRoleAudioManager and then notifies the optional callback. Empty text and
 * null parse results fail with -1, and a nonzero server code is forwarded.
 */
package com.xx.reader.ugc

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.bean.role.ChapterRoleAudioInfo
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

/**
 * bookId and chapterId are not sent anywhere here. They only key the cache write on success and
 * may be null.
 */
internal class ChapterRoleAudioInfoTaskListener(private val callback: CommonCallback<ChapterRoleAudioInfo>?, private val bookId: Long?, private val chapterId: Long?) : ReaderJSONNetTaskListener {

    override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, exeception: Exception?) {
        this.callback?.onFailed(-1, "request exception.")
    }

    override fun onConnectionRecieveData(readerProtocolTask: ReaderProtocolTask?, response: String?, byte: Long) {
        // Checked first, because Gson returns null rather than an object for empty input.
        if (TextUtils.isEmpty(response)) {
            this.callback?.onFailed(-1, "response parse exception.")
            return
        }
        val type = object : TypeToken<NetResult<ChapterRoleAudioInfo>>() {}.type
        val netResult: NetResult<ChapterRoleAudioInfo> = Gson().fromJson<NetResult<ChapterRoleAudioInfo>>(response, type)
                ?: run {
                    this.callback?.onFailed(-1, "response parse exception.")
                    return
                }
        if (netResult.code == 0) {
            // The cache is written before onSuccess, so a callback that reads the manager already
            // sees this chapter's data.
            UgcService.chapterRoleAudioManager.saveRoleAudioInfo(this.bookId, this.chapterId, netResult.data)
            this.callback?.onSuccess(netResult.data)
        } else {
            this.callback?.onFailed(netResult.code, "response parse exception.")
        }
    }
}
