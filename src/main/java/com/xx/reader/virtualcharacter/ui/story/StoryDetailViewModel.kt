/*
 * Drives the network work of a story detail screen. It loads a story's detail into
 * storyDetailResult, fetches comment pages into a new LiveData for each call, and builds comment
 * create and delete requests that it hands to StoryOperationRequests. Each network task is queued
 * on ReaderTaskHandler, and its listener sets results with postValue, which delivers them on the
 * main thread. loadStoryDetail records the id that storyId reads back. A delete that succeeds is
 * announced through deletedCommentId.
 */
package com.xx.reader.virtualcharacter.ui.story

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.net.StoryOperationRequests
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.CommentListRequestParams
import com.xx.reader.virtualcharacter.ui.data.StoryComment
import com.xx.reader.virtualcharacter.ui.data.StoryCommentList
import com.xx.reader.virtualcharacter.ui.data.StoryDetail
import com.xx.reader.virtualcharacter.ui.data.UgcPostData
import com.xx.reader.virtualcharacter.ui.story.comment.StoryCommentsSheet
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

class StoryDetailViewModel(private val app: Application) : AndroidViewModel(app) {
    private val logTag = "StoryDetailViewModel"

    /**
     * Set by loadStoryDetail's listener to the parsed envelope, or to the default error result
     * when the connection fails or parsing yields null.
     */
    val storyDetailResult = MutableLiveData<NetResult<StoryDetail>>()
    /**
     * Emits the ugcId of a comment whose delete request came back with code 0.
     */
    val deletedCommentId = MutableLiveData<String>()
    private val toastMessage = MutableLiveData<String>()
    val commentLiveData = MutableLiveData<StoryComment>()
    /**
     * Read-only view of the last id that loadStoryDetail accepted, and null until one passes its
     * check.
     */
    val storyId: String?
        get() = internalStoryId

    private var internalStoryId: String? = null
    private val storyDetailLiveData = MutableLiveData<StoryDetail>()


    /**
     * Each call makes its own LiveData, so a caller observes only its own request, and the params
     * are serialized as the request body.
     */
    fun fetchStoryCommentList(requestParams: CommentListRequestParams): LiveData<NetResult<StoryCommentList>> {
        val result = MutableLiveData<NetResult<StoryCommentList>>()
        val task = object : ReaderProtocolJSONTask(object :
            ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, exception: Exception?) {
                result.postValue(NetResult.genDefaultErrorResult())
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                json: String?,
                recievedLength: Long
            ) {
                // Gson returns null for null or empty json, and that case falls back to the
                // default error result, the same as a connection error.
                val bean: NetResult<StoryCommentList>? =
                    Gson().fromJson(json, object : TypeToken<NetResult<StoryCommentList?>?>() {}.type)
                if (bean != null) {
                    result.postValue(bean)
                } else {
                    result.postValue(NetResult.genDefaultErrorResult())
                }
            }

        }) {
            // These overrides make the task send the serialized params as an application/json POST
            // body.
            override fun getRequestMethod(): String {
                return "POST"
            }

            protected override fun getRequestContent(): String {
                return Gson().toJson(requestParams).toString()
            }

            override fun getContentType(): String {
                return "application/json"
            }
        }

        task.setUrl(VCServerUrl.Story.commentListUrl)
        ReaderTaskHandler.getInstance().addTask(task)
        return result
    }

    /**
     * A null or empty id is logged and dropped without posting anything, so storyDetailResult
     * keeps its previous value and internalStoryId is not overwritten.
     */
    fun loadStoryDetail(storyId: String?) {
        if (TextUtils.isEmpty(storyId)) {
            Logger.e(logTag, "[loadStoryDetail] storyId is null", true)
            return
        }
        this.internalStoryId = storyId

        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, exception: Exception?) {
                storyDetailResult.postValue(NetResult.genDefaultErrorResult())
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                json: String?,
                recievedLength: Long
            ) {
                val netResult: NetResult<StoryDetail>? = Gson().fromJson(
                    json, object : TypeToken<NetResult<StoryDetail?>?>() {}.type
                )
                if (netResult != null) {
                    storyDetailResult.postValue(netResult)
                } else {
                    storyDetailResult.postValue(NetResult.genDefaultErrorResult())
                }
            }

        })
        // The id is appended as a query parameter, e.g. id "abc" gives storyDetailUrl +
        // "?storyId=abc".
        task.url =
            VCServerUrl.Story.storyDetailUrl + "?" + "storyId=" + storyId
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Builds a reply post at level 1 that uses parentUgcId as both the parent and the root id,
     * with one context unit holding content, and returns the LiveData from
     * StoryOperationRequests.createComment unchanged.
     */
    fun createComment(
        resourceId: String?,
        parentUgcId: String?,
        content: String,
    ): LiveData<NetResult<Any>> {
        val data = UgcPostData()
        data.parentUgcId = parentUgcId
        data.rootUgcId = parentUgcId
        data.resourceId = resourceId
        data.replyLevel = 1
        data.ugcType = 214
        val contextUnit = UgcPostData.ContextUnit()
        contextUnit.type = 1
        contextUnit.context = content
        data.contextUnitList = listOf<UgcPostData.ContextUnit>(contextUnit)
        Logger.i(StoryCommentsSheet.TAG, "[createComment] content = $content", true)
        return StoryOperationRequests.createComment(data)
    }

    /**
     * Empty ids are skipped. The result is observed with observeForever, so it is handled without
     * a lifecycle owner, and only code 0 leads to deletedCommentId.
     */
    fun deleteComment(ugcId: String?, resourceId: String?) {
        if (TextUtils.isEmpty(ugcId)) {
            Logger.e(logTag, "[deleteComment] ugcId is null", true)
            return
        }
        val ugcInfo = StoryOperationRequests.UgcInfo()
        ugcInfo.ugcId = ugcId
        ugcInfo.resourceId = resourceId
        ugcInfo.replyLevel = 1
        StoryOperationRequests.deleteUgc(ugcInfo).observeForever {
            onDeleteCommentResult(ugcId, it)
        }
    }

    /**
     * A null result or any non-zero code is ignored without a message.
     */
    private fun onDeleteCommentResult(ugcId: String?, result: NetResult<Any>?) {
        if (result?.code == 0) {
            deletedCommentId.postValue(ugcId)
        }
    }

    /**
     * Sends reply level 0, where deleteComment sends 1, and returns the request's LiveData for the
     * caller to observe.
     */
    fun deleteStory(resourceId: String?, ugcId: String?): LiveData<NetResult<Any>> {
        if (TextUtils.isEmpty(resourceId)) {
            Logger.e(logTag, "[deleteStory] resourceId is null", true)
        }
        val ugcInfo = StoryOperationRequests.UgcInfo()
        ugcInfo.resourceId = resourceId
        ugcInfo.ugcId = ugcId
        ugcInfo.replyLevel = 0
        return StoryOperationRequests.deleteUgc(ugcInfo)
    }

}
