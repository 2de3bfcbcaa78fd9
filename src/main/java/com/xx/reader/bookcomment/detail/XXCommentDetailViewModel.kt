/*
 * Backs a book comment detail page. loadLiveData builds the first-page URL from the load bundle
 * and hands it to Zebra, which parses a BookCommentDetailResponse and turns it into items through
 * ViewBindItemBuilderImpl. The other methods each fire a single request to post a reply, delete a
 * reply or the comment, or page in more replies, and return their own LiveData or callback.
 * deleteReply instead reports through the shared deletedPosition LiveData, exposed by
 * getDeletedPosition, so an observer can remove the row at that index.
 */
package com.xx.reader.bookcomment.detail

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.qq.reader.common.readertask.protocol.NoteDeleteTask
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.bookcomment.detail.bean.BaseResponse
import com.xx.reader.bookcomment.detail.bean.BookCommentDetail
import com.xx.reader.bookcomment.detail.bean.BookCommentDetailResponse
import com.xx.reader.bookcomment.detail.bean.CommentReplyReqBean
import com.xx.reader.bookcomment.helper.CommentDelHelper
import com.xx.reader.utils.XXNetworkTask
import com.xx.reader.utils.XXResponseBody
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.utils.GSONUtil

class XXCommentDetailViewModel: BasePageFrameViewModel() {

    companion object{
        /**
         * These keys are read from the bundle that LoadSignal.getLoadInfo returns, so whoever
         * opens the page must put them there.
         */
        val paramsKey = "load_params"
        val cbidKey = "cbid"
        val commentIdKey = "commentid"
    }

    /**
     * One helper instance serves both reply-delete methods.
     */
    private val commentDelHelper = CommentDelHelper()

    /**
     * Holds the list index of the last reply removed through deleteReply; it is posted only on
     * success.
     */
    private val deletedPosition = MutableLiveData<Int>()

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val parse = LoadSignal.getLoadInfo(params)
        val extend = parse.get(paramsKey)
        val cbid = parse.getString(cbidKey)
        val commentId = parse.getString(commentIdKey)
        // The path is base + cbid + "/" + commentId, followed by extend exactly as given, with no
        // separator added, so extend must carry its own.
        val url = ServerUrl.ParamComment.paraBookCommentUrl+ cbid + "/" + commentId + extend

        return Zebra.with(BookCommentDetailResponse::class.java)//数据bean
            .itemBuilder(ViewBindItemBuilderImpl(params))//绑定slotId和itemBuilder
            .url(url)//地址
            .load(LoadSignal.getSignal(params),parse)
    }

    fun replyComment(
        extend: String?,
        context: String?,
        cbid: String,
        rootUgcId: String?
    ): LiveData<XXResponseBody<Any>> {
        // The body holds one content unit of type 1 with the reply text, tied to the thread by
        // rootUgcId.
        val bean = CommentReplyReqBean()
        val replyContent = CommentReplyReqBean.ReplyContent()
        replyContent.setContext(context)
        replyContent.setType(1)
        bean.setRootUgcId(rootUgcId)
        bean.setCbid(cbid)
        // extend is set only when non-null; otherwise the unit keeps its default.
        extend?.let { replyContent.setExtend(it) }
        bean.setContextUnitList(mutableListOf(replyContent))
        bean.setType(1)
        // The result reaches the caller through the returned LiveData once the request finishes.
        return XXNetworkTask<CommentReplyReqBean, Any>(ServerUrl.ParamComment.createReplyUgcUrl,bean,Any::class.java).execute()
    }

    fun deleteReply(index:Int,cbId: String,replyId:String){
        // Uses the same entity values as deleteReplyWithCallback, so the two methods differ only
        // in how the outcome is delivered.
        val entity = CommentDelHelper.Entity(2,cbId,replyId,-1)
        // On failure nothing is posted, so observers of deletedPosition hear only about successful
        // deletes.
        commentDelHelper.deleteReply(entity){success ->
            if(success){
                deletedPosition.postValue(index)
            }
        }
    }

    /**
     * The caller gets the boolean directly, and deletedPosition is left untouched.
     */
    fun deleteReplyWithCallback(index:Int,cbId: String,replyId:String,callback: (Boolean) -> Unit){
        val entity = CommentDelHelper.Entity(2,cbId,replyId,-1)
        commentDelHelper.deleteReply(entity,callback)
    }

    fun deleteComment(cbId: String,ugcId:String):LiveData<BaseResponse>{
        val liveData = MutableLiveData<BaseResponse>()
        // A connection error and an unparseable reply both post a code -1 BaseResponse with a
        // network-error message.
        val task = NoteDeleteTask(cbId,ugcId,object : ReaderJSONNetTaskListener{
            override fun onConnectionError(protocolTask: ReaderProtocolTask?, exception: Exception?) {

                liveData.postValue(BaseResponse().apply {
                    setCode(-1)
                    setMsg("网络异常，请稍后再试")
                })
            }

            override fun onConnectionRecieveData(
                protocolTask: ReaderProtocolTask?,
                json: String?,
                time: Long
            ) {

                // A parsed body is posted as is, even if its own code reports failure; only a null
                // parse falls back.
                GSONUtil.fromJson(json,BaseResponse::class.java)?.let {
                    liveData.postValue(it)
                }?: kotlin.run {
                    liveData.postValue(BaseResponse().apply {
                        setCode(-1)
                        setMsg("网络异常，请稍后再试")
                    })
                }

            }

        })
        // The task is queued and liveData returns at once, to be filled later; postValue lets the
        // callbacks run on any thread.
        ReaderTaskHandler.getInstance().addTask(task)
        return liveData
    }

    fun loadCommentDetail(cbId: String,commentId:String,replyId:String,startId:String,limit:Int):LiveData<XXResponseBody<BookCommentDetail>>{
        // Example: cbId "10", commentId "c1", replyId "r2", startId "0", limit 20 give base +
        // "10/c1/r2?startId=0&limit=20".
        val url = ServerUrl.ParamComment.paraBookCommentUrl + cbId + "/" + commentId+"/"+replyId+"?startId=${startId}&limit=${limit}"
        return XXNetworkTask<Any, BookCommentDetail>(
            url,
            BookCommentDetail::class.java
        ).execute()
    }

    /**
     * Returns the mutable instance itself, not a read-only view.
     */
    fun getDeletedPosition() = deletedPosition


}
