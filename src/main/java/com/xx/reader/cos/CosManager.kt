/*
 * Uploads local files to COS in one pass. It first asks the server for a temporary key for the
 * business type and suffixes, then builds a CosXmlService and a TransferManager from the reply.
 * Each path in pathList is uploaded to the matching server path in cosPathList. Uploads run in
 * parallel and a latch gathers their results, and CDN links are stored by index so their order
 * matches pathList. onSuccess fires once, with all links, only when every upload succeeds, while
 * each failed upload sends its own onError.
 */
package com.xx.reader.cos

import android.content.Context
import android.util.Base64
import com.qq.reader.component.logger.Logger
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.ixlefen.baseutil.ext.parseData
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject
import java.util.concurrent.CountDownLatch

/**
 * 腾讯云 COS（对象存储）文件上传管理器
 *
 * 封装完整的 COS 上传流程。
 *
 * ## 上传流程
 * 1. 通过业务编码 + 文件后缀，调用 [GetCosTempKeyTask] 从服务端获取临时密钥
 * 2. 响应 `code` 为 0 时，通过 `parseData` 工具函数解析为 [CosTempKey]
 * 3. 创建 [com.tencent.cos.xml.CosXmlService] 和 [com.tencent.cos.xml.transfer.TransferManager]
 * 4. 并行上传多个文件，使用 [CountDownLatch] 等待全部上传成功
 * 5. 拼接 CDN 外链返回 `https://{cdnHost}/{cosPath}`
 *
 * @see CosServiceFactory
 * @see GetCosTempKeyTask
 * @see GetCosParam
 * @see CosTempKey
 * @see CosCredentialProvider
 */
object CosManager {
    /**
     * 上传方法
     *
     * @param businessType 业务编码
     * @param suffixList 文件后缀，与 pathList 顺序对应
     * @param pathList 文件路径列表，与 suffixList 顺序对应
     * @param cosUploadCallback 上传结果回调
     */
    fun uploadToCos(
        context: Context,
        businessType: Int,
        suffixList: List<String>,
        pathList: List<String>,
        cosUploadCallback: CosUploadCallback
    ) {
        // Any exception thrown while building or queueing the request is logged and passed to
        // onError as its string.
        try {

            val getCosParam = GetCosParam()
            getCosParam.businessType = businessType
            getCosParam.suffixList = suffixList

            val cosTempKeyTask = GetCosTempKeyTask(
                getCosParam,
                object : ReaderJSONNetTaskListener {
                    // If the exception is null, the message passed to onError reads "null".
                    override fun onConnectionError(task: ReaderProtocolTask?, exception: Exception?) {
                        Logger.d("CosManager", "GetCosTempKeyTask failed $exception", true)
                        cosUploadCallback.onError(exception.toString())
                    }

                    override fun onConnectionRecieveData(
                        task: ReaderProtocolTask?,
                        str: String,
                        time: Long
                    ) {
                        val jsonObject = JSONObject(str)
                        // A missing code defaults to -1 and goes to the error branch, so only a
                        // code of 0 proceeds.
                        val code = jsonObject.optInt("code", -1)
                        if (code == 0) {

                            // data may be null here. In that case the safe calls pass nulls to
                            // createService, and the cosPathList check below stops the flow.
                            val data = parseData(str, CosTempKey::class.java)

                            val credentials = data?.credentials
                            val service = CosServiceFactory.createService(
                                context,
                                data?.region,
                                credentials?.tmpSecretId,
                                credentials?.tmpSecretKey,
                                credentials?.sessionToken,
                                data?.startTime,
                                data?.expiredTime
                            )

                            val transferConfig = TransferConfig.Builder().build()
                            val transferManager = TransferManager(service, transferConfig)

                            val cosPathList = data?.cosPathList
                            // Each file i goes to cosPathList[i], so the counts must match. For
                            // example, two local files with three server paths end here with
                            // onError.
                            if (cosPathList == null || cosPathList.isEmpty() || cosPathList.size != pathList.size) {
                                cosUploadCallback.onError("GetCosTempKeyTask failed")
                                return
                            }

                            // Each slot starts as an empty string so that callbacks, arriving in
                            // any order, can write by index. A slot still empty after the wait
                            // marks a failed file.
                            val cosUrls = ArrayList<String>(List(cosPathList.size) { "" })
                            // The latch counts one per file and both onSuccess and onFail count it down.
                            // await returns only after every file in cosPathList has finished.
                            val latch = CountDownLatch(cosPathList.size)
                            for (i in 0 until cosPathList.size) {
                                // The bucket name arrives Base64-encoded and is decoded to a UTF-8
                                // string before each upload.
                                val bucket =
                                    String(Base64.decode(data!!.bucket, Base64.DEFAULT)).toString()

                                transferManager.upload(bucket, cosPathList[i], pathList[i], null)
                                    .setCosXmlResultListener(object : CosXmlResultListener {
                                        override fun onFail(
                                            request: CosXmlRequest?,
                                            clientException: CosXmlClientException?,
                                            serviceException: CosXmlServiceException?
                                        ) {
                                            clientException?.let {
                                                Logger.d("CosManager", it.message, true)
                                            }
                                            serviceException?.let {
                                                Logger.d("CosManager", it.message, true)
                                            }
                                            // A failure still counts the latch down, so the wait
                                            // always ends. With three files and two failures, the
                                            // caller gets two onError calls and no onSuccess.
                                            cosUploadCallback.onError("Cos upload failed")
                                            latch.countDown()
                                        }

                                        override fun onSuccess(
                                            request: CosXmlRequest?,
                                            result: CosXmlResult?
                                        ) {
                                            Logger.d(
                                                "CosManager",
                                                "uploadToCos Success:${data!!.cdnHost}/${cosPathList[i]}",
                                                true
                                            )
                                            // Each loop pass has its own i, so a callback fills
                                            // only its own slot, and the URL order follows
                                            // pathList rather than completion order.
                                            cosUrls[i] = "https://${data.cdnHost}/${cosPathList[i]}"
                                            latch.countDown()
                                        }
                                    })
                            }
                            // This blocks the thread running onConnectionRecieveData until every
                            // upload has reported a result.
                            latch.await()
                            // An empty slot means onFail already reported an error, so the method
                            // returns without calling onSuccess.
                            if (cosUrls.contains("")) {
                                return
                            }

                            cosUploadCallback.onSuccess(cosUrls)

                        } else {
                            // Any code other than 0, including the -1 default, ends here without
                            // uploading.
                            cosUploadCallback.onError("GetCosTempKeyTask failed")
                        }

                    }

                }
            )
            ReaderTaskHandler.getInstance().addTask(cosTempKeyTask)

        } catch (e: Exception) {
            Logger.d("CosManager", e.toString(), true)
            cosUploadCallback.onError(e.toString())
        }
    }
}
