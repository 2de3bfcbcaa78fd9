/*
 * Uploads the picked images one after another on the thread that calls run, each in two blocking
 * steps: requestUploadUrl gets an upload address and putFile PUTs the file there. Each address,
 * cut at its query, is recorded with the image's width and height, so the result array keeps the
 * order of the images. The first exception from any step ends the loop and reaches onFailure, so
 * earlier uploads are not reported. An empty image list reports success with "[]".
 */
package com.xx.reader.virtualcharacter.ui.create.model

import android.net.Uri
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ordinal.ReaderNetListenerTask
import com.ixlefen.reader.zebra.utils.GSONUtil
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.xx.reader.common.upload.bean.TencentUploadParameterV2
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Uploads the pictures one by one: asks uploadUrlListUrl for an upload address of each file (the
 * server answers Base64 addresses, see [TencentUploadParameterV2]), PUTs the file there, and at the
 * end hands the callback a JSON array of {imgurl, width, height}, one entry per picture in order.
 * Any failure stops the upload and reaches onFailure.
 */
class UploadPicTask(
    private val images: List<ImageItem>,
    private val businessType: String,
    private val uploadUrlListUrl: String,
    private val callback: UploadImgCallback?
) : ReaderProtocolTask() {

    interface UploadImgCallback {
        fun onFailure(e: Exception?)
        fun onSuccess(imgUrlJsonArray: String?)
    }

    override fun run() {
        try {
            val result = JSONArray()
            for (image in images) {
                val path = image.path
                // A missing or empty path fails the whole upload before any request is made for
                // that file.
                if (path.isNullOrEmpty() || !File(path).exists()) {
                    throw IOException("no file: $path")
                }
                val file = File(path)
                val uploadUrl = requestUploadUrl(file.name)
                putFile(uploadUrl, file)
                result.put(JSONObject()
                    .put("imgurl", uploadUrl.substringBefore('?'))
                    .put("width", image.width)
                    .put("height", image.height))
            }
            callback?.onSuccess(result.toString())
        } catch (e: Exception) {
            callback?.onFailure(e)
        }
    }

    private fun requestUploadUrl(fileName: String): String {
        val url = uploadUrlListUrl + "?fileName=" + Uri.encode(fileName) + "&businessType=" + Uri.encode(businessType)
        val headers = HashMap<String, String>()
        // The headers that refreshHeader puts into the map are copied onto the OkHttp request.
        refreshHeader(headers)
        val builder = Request.Builder().url(url)
        for ((k, v) in headers) {
            builder.header(k, v)
        }
        ReaderNetListenerTask.getClient().newCall(builder.build()).execute().use { response ->
            val body = response.body?.string()
            if (!response.isSuccessful || body.isNullOrEmpty()) {
                throw IOException("upload url: http ${response.code}")
            }
            // A successful HTTP status and a JSON code of 0 are both required; a body without code
            // counts as -1 and fails.
            val code = JSONObject(body).optInt("code", -1)
            if (code != 0) {
                throw IOException("upload url: code $code")
            }
            val token = GSONUtil.fromJson(body, TencentUploadParameterV2::class.java)
                ?: throw IOException("upload url: no data")
            // generationToken is called before uploadParaList is read, and only the first entry's
            // uploadUrl is used.
            token.generationToken()
            return token.uploadParaList?.firstOrNull()?.uploadUrl
                ?: throw IOException("upload url: empty list")
        }
    }

    private fun putFile(uploadUrl: String, file: File) {
        // A null media type means OkHttp sends the raw file bytes without a Content-Type header.
        val request = Request.Builder().url(uploadUrl).put(file.asRequestBody(null)).build()
        ReaderNetListenerTask.getClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("upload: http ${response.code}")
            }
        }
    }
}
