/*
 * Turns a NetQuestParams into a blocking HTTP call and returns the response body as a stream. It
 * checks for interruption and builds the headers, then chooses a multipart or raw request, and
 * both paths end in the Http helper.
 */
package com.xx.reader.net

import com.qq.reader.component.logger.Logger
import com.ixlefen.component.businesstask.ReaderNetTaskRuntime
import com.ixlefen.component.businesstask.ordinal.ReaderEncodingMap
import com.ixlefen.networking.http.Http
import java.io.InputStream
import java.nio.charset.Charset
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object SyncReq {


    @Throws(Exception::class)
    fun requestStream(params: NetQuestParams):InputStream? {
        // Thread.interrupted() also clears the interrupt flag, so a cancelled task returns null
        // here without sending anything.
        if(Thread.interrupted()) {
            Logger.e("thread interrupted", "before request")
            return null
        }

        // System headers are filled first, so the caller's headers are copied in on top of them
        // afterwards.
        val sysHeaders = ReaderEncodingMap().also {
            if(params.useSysHeader) {
                ReaderNetTaskRuntime.getInstance().fillHeaders(it)
            }
        }
        // Merge[headers + sysHeaders]
        val headers = params.headers
        headers?.apply {
            sysHeaders.putAll(headers)
        }

        // A null or empty file list takes the raw path, and one or more files take the multipart
        // path.
        val httpResponse:Response? = if(params.formFileEntityList.isNullOrEmpty())
            postRaw(params, sysHeaders) else postMultipart(params, sysHeaders)
        // The body is not read here; the stream goes back to NetReq for decoding.
        return httpResponse?.body?.byteStream()
    }

    @Throws(Exception::class)
    private fun postMultipart(params: NetQuestParams, sysHeaders: ReaderEncodingMap): Response {
        val postFile = params.formFileEntityList ?: throw RuntimeException("check params.postFile is null?")

        val responseRequest = Request.Builder()
            .url(params.url ?: "")
            .headers(sysHeaders.toHeaders())
            .post(buildMultipartBody(postFile))
            .build()

        return Http.executeRequest(responseRequest)
    }

    private fun buildMultipartBody(postFile: ArrayList<FileEntity>):RequestBody {
        val multipartBuilder = MultipartBody.Builder()
        // The FORM type gives a multipart/form-data body with one part per FileEntity, in list
        // order.
        multipartBuilder.setType(MultipartBody.FORM)

        for (item in postFile) {
            // An unparseable mediaType string gives a null media type instead of an error.
            multipartBuilder.addFormDataPart(
                item.formName,
                item.fileName,
                RequestBody.create(item.mediaType.toMediaTypeOrNull(), item.file)
            )
        }

        return multipartBuilder.build()
    }

    /**
     * using post Method
     */
    @Throws(Exception::class)
    private fun postRaw(params: NetQuestParams, sysHeaders: ReaderEncodingMap): Response {
        val url = params.url

        // Without a StringEntity, both the body and the media type passed on are null.
        val postStringEntity = params.postString
        val postString = postStringEntity?.string
        return Http.postResponse(url,
            encodeUtf8(postString),
            params.requestMethod, sysHeaders, postStringEntity?.mediaType)
    }

    private fun encodeUtf8(str:String?): ByteArray? {
        try {
            // Null or blank text gives a null body, so a string of spaces sends no bytes.
            if(str.isNullOrBlank()) return null
            val charset = Charset.forName("UTF-8")
            return str.toByteArray(charset)
        } catch (e:Exception) {
            e.printStackTrace()
        }

        return null
    }
}
