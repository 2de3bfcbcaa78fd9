/*
 * Loads the reply detail page by building a request URL from the launch extras and load info, then
 * handing it to Zebra. Zebra parses the result as ReplyResponse and builds items through
 * ViewBindItemBuilderImpl. The dialog and delete callback fields are set from outside, and
 * onCleared drops replyDialog and delReply.
 */
package com.xx.reader.paracomment.reply

import android.os.Bundle

import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.paracomment.reply.bean.ReplyResponse
import com.xx.reader.paracomment.reply.entity.ParaReplyLoadInfo
import com.xx.reader.paracomment.reply.entity.ParaTransferInfo
import com.ixlefen.baseutil.addUrlParam
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

class XXParaCommentReplyViewModel : BasePageFrameViewModel() {

    lateinit var transferInfo:ParaTransferInfo
    var replyDialog:IShowReplyDialog? = null
    var delReply:IDelReply? = null
    var delReplyListener:IDelReplyListener? = null

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val loadInfo = LoadSignal.getLoadInfo(params)
        val paraReplyLoadInfo: ParaReplyLoadInfo = ParaReplyLoadInfo.fromBundle(
            loadInfo
        )

        // This local val shadows the transferInfo property, which this method does not assign.
        val transferInfo =
            LaunchParams.parse(LoadSignal.getPageInfo(params)).extras.run { ParaTransferInfo.parseBundle(this) }

        var url = ServerUrl.ParamComment.userIdeaDetailUrl
        // paraReplyLoadInfo is given the transfer JSON before its keys are read, so every key in
        // that object afterwards becomes a query parameter. If toJson() returns null, the base URL
        // is used unchanged.
        transferInfo.toJson()?.run {
            paraReplyLoadInfo.toJson(this)
            this.keys().forEach {
                url = url.addUrlParam(it, this.optString(it))
            }
        }

        ParaReplyLog.logInfo("getZebraLiveData | get url $url")

        return Zebra.with(
            ReplyResponse::class.java
        )
            .itemBuilder(ViewBindItemBuilderImpl(params))
            .url(
                url
            )
            
            .load(LoadSignal.getSignal(params), loadInfo)
    }

    override fun onCleared() {
        super.onCleared()
        replyDialog = null
        delReply = null
    }
}
