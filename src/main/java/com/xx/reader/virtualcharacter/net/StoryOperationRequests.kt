/*
 * Groups story and comment requests, each of which builds a ReaderProtocolJSONTask, queues it on
 * the shared ReaderTaskHandler and returns a LiveData that receives a single NetResult<Any>. Every
 * method uses the same listener shape: a connection error, or a body that Gson parses to null,
 * posts NetResult.defaultError(). Otherwise the parsed result is posted whatever its code, so
 * callers must check the code themselves. blockStory passes its id as a query parameter with the
 * task's default settings, while the other four override the task to POST a JSON body.
 */
package com.xx.reader.virtualcharacter.net

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.ui.data.UgcPostData
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import java.io.Serializable
import org.json.JSONObject

object StoryOperationRequests {

    /**
     * Request body for comment operations; Gson serializes fields by name, so renaming a field
     * changes the JSON key sent, and with default Gson settings null ugcId or resourceId are left
     * out of the body.
     */
    open class UgcInfo:Serializable {
        var ugcId:String? = null
        /**
         * Sent as 214 unless the caller sets another value before the request.
         */
        var businessType:Int = 214
        var replyLevel = 0
        var resourceId:String? = null
    }

    /**
     * Inherits all four UgcInfo fields, so Gson writes five keys into the likeUgc body,
     * operateType among them.
     */
    class LikeInfo:UgcInfo(),Serializable {
        /** 操作类型 */
        var operateType = 0
    }

    /**
     * storyId is appended to banUrl as given, without URL encoding.
     */
    fun blockStory(storyId:String):LiveData<NetResult<Any>> {
        val result = MutableLiveData<NetResult<Any>>()
        val task = ReaderProtocolJSONTask(object:ReaderJSONNetTaskListener{
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                result.postValue(NetResult.defaultError())
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, s: String?, i: Long) {
                // With the raw NetResult class Gson has no type for data, so it fills it with its
                // default types such as maps, lists or doubles; the unchecked cast only changes
                // the declared type.
                val res = Gson().fromJson(s, NetResult::class.java) as NetResult<Any>?
                if(res!=null) {
                    result.postValue(res)
                } else {
                    result.postValue(NetResult.defaultError())
                }
            }
        })
        // The URL must be set before addTask, since the queued task may start at once.
        task.url = VCServerUrl.Story.banUrl.plus("?storyId=$storyId")
        ReaderTaskHandler.getInstance().addTask(task)
        return result
    }

    fun likeUgc(info:LikeInfo):LiveData<NetResult<Any>> {
        val result = MutableLiveData<NetResult<Any>>()
        val l = object :ReaderJSONNetTaskListener{
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                result.postValue(NetResult.defaultError())
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, s: String?, i: Long) {
                val res = Gson().fromJson(s, NetResult::class.java) as NetResult<Any>?
                if(res!=null) {
                    result.postValue(res)
                } else {
                    result.postValue(NetResult.defaultError())
                }
            }
        }

        // Overriding these three methods turns the default task into a POST whose body is the JSON
        // form of info.
        val task = object : ReaderProtocolJSONTask(l){
            override fun getRequestContent(): String {
                return Gson().toJson(info).toString()
            }

            override fun getContentType(): String {
                return "application/json"
            }

            override fun getRequestMethod(): String {
                return "POST"
            }
        }
        task.url = VCServerUrl.Story.commentLikeUrl
        ReaderTaskHandler.getInstance().addTask(task)
        return result
    }

    /**
     * Gson serializes the runtime type, so passing a LikeInfo here would also send its
     * operateType.
     */
    fun deleteUgc(info:UgcInfo):LiveData<NetResult<Any>> {
        val result = MutableLiveData<NetResult<Any>>()
        val l = object :ReaderJSONNetTaskListener{
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                result.postValue(NetResult.defaultError())
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, s: String?, i: Long) {
                val res = Gson().fromJson(s, NetResult::class.java) as NetResult<Any>?
                if(res!=null) {
                    result.postValue(res)
                } else {
                    result.postValue(NetResult.defaultError())
                }
            }
        }

        val task = object : ReaderProtocolJSONTask(l){
            override fun getRequestContent(): String {
                return Gson().toJson(info).toString()
            }

            override fun getContentType(): String {
                return "application/json"
            }

            override fun getRequestMethod(): String {
                return "POST"
            }
        }
        task.url = VCServerUrl.Story.deleteCommentUrl
        ReaderTaskHandler.getInstance().addTask(task)
        return result
    }

    /**
     * Same flow as deleteUgc, but the POST body is the Gson form of ugcPostData.
     */
    fun createComment(ugcPostData: UgcPostData):LiveData<NetResult<Any>> {
        val result = MutableLiveData<NetResult<Any>>()
        val l = object :ReaderJSONNetTaskListener{
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                result.postValue(NetResult.defaultError())
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, s: String?, i: Long) {
                val res = Gson().fromJson(s, NetResult::class.java) as NetResult<Any>?
                if(res!=null) {
                    result.postValue(res)
                } else {
                    result.postValue(NetResult.defaultError())
                }
            }
        }

        val task = object : ReaderProtocolJSONTask(l){
            override fun getRequestContent(): String {
                return Gson().toJson(ugcPostData).toString()
            }

            override fun getContentType(): String {
                return "application/json"
            }

            override fun getRequestMethod(): String {
                return "POST"
            }
        }
        task.url = VCServerUrl.Story.createCommentUrl
        ReaderTaskHandler.getInstance().addTask(task)
        return result
    }


    /**
     * type is forwarded unchanged; the server decides what each value means.
     */
    fun storyStickyTop(storyId:String,type:Int):LiveData<NetResult<Any>> {
        val result = MutableLiveData<NetResult<Any>>()
        val l = object :ReaderJSONNetTaskListener{
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                result.postValue(NetResult.defaultError())
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, s: String?, i: Long) {
                val res = Gson().fromJson(s, NetResult::class.java) as NetResult<Any>?
                if(res!=null) {
                    result.postValue(res)
                } else {
                    result.postValue(NetResult.defaultError())
                }
            }
        }

        val task = object : ReaderProtocolJSONTask(l){
            override fun getRequestContent(): String {
                // For storyId "s1" and type 1 the body is {"storyId":"s1","type":1}, with type
                // kept as a JSON number.
                val obj = JSONObject().apply {
                    put("storyId",storyId)
                    put("type",type)
                }
                return obj.toString()
            }

            override fun getContentType(): String {
                return "application/json"
            }

            override fun getRequestMethod(): String {
                return "POST"
            }
        }
        task.url = VCServerUrl.Story.stickyTopUrl
        ReaderTaskHandler.getInstance().addTask(task)
        return result
    }
}
