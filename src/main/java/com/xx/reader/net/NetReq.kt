/*
 * Fluent builder that fills one NetQuestParams with the URL, method, headers and upload files,
 * runs it through SyncReq and decodes the body by the requested class. loadWithLiveData and
 * loadWithCoroutine decode the whole body, while loadSuspend first unwraps a code/msg/data JSON
 * envelope.
 */
package com.xx.reader.net

import androidx.lifecycle.MutableLiveData
import com.ixlefen.component.businesstask.ordinal.ReaderEncodingMap
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.reader.zebra.cache.core.IoUtils
import com.ixlefen.reader.zebra.utils.CastUtils
import com.ixlefen.reader.zebra.utils.GSONUtil
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * responseClazz selects the decoding: InputStream, String, JSONObject, JSONArray, or any other
 * class through Gson.
 */
class NetReq<T>(private val responseClazz: Class<T>) {

    /**
     * There is one params object per instance, so every load call on the same NetReq sends the
     * same settings.
     */
    private val requestParams = NetQuestParams()

    @Synchronized
    fun addFormFile(fileEntity: FileEntity): NetReq<T> {
        // Adding a file forces POST and creates the list on first use, and any file switches
        // SyncReq to a multipart body.
        requestParams.run {
            requestMethod = "POST"
            val list: ArrayList<FileEntity> = if(formFileEntityList == null) {
                ArrayList<FileEntity>().also {
                    formFileEntityList = it
                }
            } else formFileEntityList!!

            list.add(fileEntity)
        }

        return this
    }

    fun addHeader(k:String, v:String):NetReq<T> {
        requestParams.run {
            // The map is created on first use, and SyncReq copies these entries into the system
            // header map after filling it.
            val h = if(headers == null) {
                ReaderEncodingMap().also { headers = it }
            } else headers

            h!!.put(k, v)
        }

        return this
    }

    fun useGet():NetReq<T> {
        requestParams.requestMethod = "GET"
        return this
    }

    fun usePost():NetReq<T> {
        requestParams.requestMethod = "POST"
        return this
    }

    fun setUrl(url:String):NetReq<T> {
        requestParams.url = url
        return this
    }

    /**
     * 同步函数
     */
    private fun performRequest():NetResponse<T> {
        // A missing URL throws here, outside the try, so it reaches the caller instead of being
        // stored in response.exception.
        if(requestParams.url == null) {
            throw RuntimeException("call url()?")
        }

        val response = NetResponse<T>(requestParams)

        try {
            val resultStream = SyncReq.requestStream(requestParams)

            // SyncReq returns null when the thread was interrupted or the response had no body.
            if(resultStream == null) {
                response.exception = RuntimeException("resultStream is null !")
                return response
            }
            //return Stream
            if(responseClazz == InputStream::class.java) {
                response.data = CastUtils.cast(resultStream)
                return response
            }
            //Text
            val resultText = IoUtils.readString(resultStream)
            response.responseString = resultText

            // The whole body is the payload here, so code and msg stay at 0 and empty.
            if(responseClazz == String::class.java) {
                response.run {
                    data = CastUtils.cast(resultText)
                }
            } else if(responseClazz == JSONObject::class.java) {
                response.run {
                    data = CastUtils.cast(JSONObject(resultText))
                }
            } else if(responseClazz == JSONArray::class.java) {
                response.run {
                    data = CastUtils.cast(JSONArray(resultText))
                }
            } else {
                response.run {
                    data = GSONUtil.fromJson(resultText, responseClazz)
                }
            }

        } catch (e: Exception) {
            response.exception = e
        }

        return response
    }

    /**
     * 异步函数
     * @return LiveData
     */
    fun loadWithLiveData(data: MutableLiveData<NetResponse<T>>? = null): MutableLiveData<NetResponse<T>> {
        val liveData = data ?: MutableLiveData<NetResponse<T>>()
        // performRequest runs on the task handler's thread, and postValue delivers the result to
        // the main thread.
        ReaderTaskHandler.getInstance().addNetTask {
            liveData.postValue(performRequest())
        }
        return liveData
    }

    /**
     * 协程
     */
    @Deprecated("")
    suspend fun loadWithCoroutine(): NetResponse<T> {
        return withContext(Dispatchers.IO) {
            performRequest()
        }
    }

    /**
     * 协程
     */
    suspend fun loadSuspend(): NetResponse<T> {
        // Repeats the steps of performRequest, but expects a JSON object with code, msg and data
        // fields.
        return withContext(Dispatchers.IO) {
            if(requestParams.url == null) {
                throw RuntimeException("call url()?")
            }
            val response = NetResponse<T>(requestParams)
            try {
                val resultStream = SyncReq.requestStream(requestParams)

                if(resultStream == null) {
                    response.exception = RuntimeException("resultStream is null !")
                    return@withContext response
                }
                //return Stream
                if(responseClazz == InputStream::class.java) {
                    response.data = CastUtils.cast(resultStream)
                    return@withContext response
                }
                //Text
                val resultText = IoUtils.readString(resultStream)
                response.responseString = resultText

                // The body must be a JSON object, otherwise this throws and code stays 0.
                val json = JSONObject(resultText)
                // A missing code becomes -1 and a missing msg becomes an empty string.
                val code = json.optInt("code", -1)
                response.code = code
                val msg = json.optString("msg", "")
                response.msg = msg
                // Every branch reads data as text through optString, so a nested {"a":1} comes
                // back as JSON text and is parsed again, while a missing data field gives an empty
                // string.
                if(responseClazz == String::class.java) {
                    val data = json.optString("data")
                    response.run {
                        this.data = CastUtils.cast(data)
                    }
                } else if(responseClazz == JSONObject::class.java) {
                    val data = json.optString("data")
                    response.run {
                        this.data = CastUtils.cast(JSONObject(data))
                    }
                } else if(responseClazz == JSONArray::class.java) {
                    val data = json.optString("data")

                    response.run {
                        this.data = CastUtils.cast(JSONArray(data))
                    }
                } else {
                    val data = json.optString("data")
                    response.run {
                        this.data = GSONUtil.fromJson(data, responseClazz)
                    }
                }

            } catch (e: Exception) {
                response.exception = e
            }

            return@withContext response
        }
    }
}
