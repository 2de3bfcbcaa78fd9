/*
 * Prepares a ReportData and sends it. reportNow first fills in missing attributes, then branches
 * on report type. For type 0 it merges the shared public fields from BaseInfo.pubJson into the
 * params. It then builds a URL with a query string of those fields plus sign, timestamp and nonce.
 * Type 1 only appends the sign parameters. An empty upload file path selects a JSON upload,
 * otherwise a file upload, each wrapped in a FileUploadCallback. Other types send nothing, and
 * reportNow returns false, as it also does when an exception is logged.
 */
package com.tencent.rmonitor.base.reporter.upload

import com.tencent.rmonitor.base.meta.BaseInfo
import com.tencent.rmonitor.base.reporter.IReporter
import com.tencent.rmonitor.base.reporter.builder.ReportDataBuilder
import com.tencent.rmonitor.base.reporter.data.ReportData
import com.tencent.rmonitor.common.logger.Logger
import com.tencent.rmonitor.common.util.AppInfo
import com.tencent.rmonitor.common.util.StringUtil
import java.net.URL
import org.json.JSONObject

class UploadProxy : IReporter {

    companion object {

        private const val TAG = "RMonitor_report_UploadProxy"

        /**
         * Joins every public field except p_id and version as "&key=value", with the value
         * encoded, then ends with "&a=1". For example, fields {p_id:"9", os:"x"} give "os=x&a=1".
         */
        private fun makeQueryString(): String {
            val stringBuffer = StringBuffer(1024)
            for (key in BaseInfo.pubJson.keys()) {
                if (listOf("p_id", "version").contains(key)) {
                    continue
                }
                stringBuffer.append("&")
                stringBuffer.append(key)
                stringBuffer.append("=")
                val value = BaseInfo.pubJson.getString(key)
                stringBuffer.append(StringUtil.encode(value))
            }
            stringBuffer.append("&a=1")
            // Dropping the first character removes the leading "&". The "&a=1" suffix keeps the
            // buffer non-empty even when there are no fields, so this substring call always has
            // something to cut.
            return stringBuffer.substring(1, stringBuffer.length)
        }

        /**
         * Writes into reportData.params itself, so same-named keys are overwritten by the public
         * values. It adds client_identify and returns that same object.
         */
        fun dealReportDataParams(reportData: ReportData): JSONObject {
            val paramsLocal = reportData.params

            val pubKeys = BaseInfo.pubJson.keys()
            while (pubKeys.hasNext()) {
                val key = pubKeys.next()
                paramsLocal.put(key, BaseInfo.pubJson.get(key))
            }

            paramsLocal.put("client_identify", ReportDataBuilder.getClientIdentify())
            return paramsLocal
        }

        /**
         * The string starts with "&" because it is appended after makeQueryString. The nonce is
         * "clientidnull" unless client_identify is already in params, as dealReportDataParams puts
         * it there.
         */
        fun getMD5Params(reportData: ReportData): String {
            return "&sign=" +
                    reportData.paramsMD5 +
                    "&timestamp=" +
                    System.currentTimeMillis() +
                    "&nonce=" +
                    reportData.params.optString("client_identify", "clientidnull")
        }

        fun makeFileUrl(reportData: ReportData): String {
            return BaseInfo.Info.getFileUploadUrl(reportData.reportType) +
                    "?" +
                    makeQueryString() +
                    getMD5Params(reportData)
        }

        fun makeJsonUrl(reportData: ReportData): String {
            return BaseInfo.Info.getJsonUploadUrl(reportData.reportType) +
                    "?" +
                    makeQueryString() +
                    getMD5Params(reportData)
        }
    }

    /**
     * Acts only when params hold an Attributes object. Values already present for process_name or
     * is64bit are kept as they are.
     */
    private fun checkAttrBeforeReport(data: ReportData) {
        if (data.params.has("Attributes")) {
            val attrs = data.params.getJSONObject("Attributes")
            if (!attrs.has("process_name")) {
                attrs.put("process_name", AppInfo.obtainProcessName(BaseInfo.app))
            }

            if (!attrs.has("is64bit")) {
                attrs.put("is64bit", BaseInfo.is64Bit)
            }
        }
    }

    /**
     * Signature parameters starting a query string (no public parameters before them).
     */
    private fun getMD5Params(data: ReportData): String {
        return "?sign=" +
                data.paramsMD5 +
                "&timestamp=" +
                System.currentTimeMillis() +
                "&nonce=" +
                data.params.optString("client_identify", "clientidnull")
    }

    override fun reportNow(
        reportData: ReportData,
        callback: IReporter.ReportCallback?
    ): Boolean {
        var suc = false
        try {
            checkAttrBeforeReport(reportData)
            if (reportData.reportType == 0) {
                val params = dealReportDataParams(reportData)
                // optString returns "" when fileObj is absent, and that value is passed to addFile
                // as is.
                val fileObjectPath = params.optString("fileObj")
                reportData.addFile(fileObjectPath, true, true)

                // addFile may have set uploadFilePath. If it is still empty, only the JSON params
                // are sent.
                if (reportData.uploadFilePath.isEmpty()) {
                    reportJson(reportData, makeJsonUrl(reportData), callback)
                } else {
                    reportFile(reportData, makeFileUrl(reportData), callback)
                }
                suc = true
            } else if (reportData.reportType == 1) {
                if (reportData.uploadFilePath.isEmpty()) {
                    // Type 1 skips dealReportDataParams. The URL therefore carries no public query
                    // string, and the nonce uses client_identify only if the caller already set
                    // it.
                    reportJson(reportData, BaseInfo.Info.getJsonUploadUrl(reportData.reportType) + getMD5Params(reportData), callback)
                } else {
                    reportFile(reportData, BaseInfo.Info.getFileUploadUrl(reportData.reportType) + getMD5Params(reportData), callback)
                }
                suc = true
            }
        } catch (e: Exception) {
            Logger.exception(TAG, e)
        }
        return suc
    }

    /**
     * 上报普通参数
     */
    private fun reportJson(
        reportData: ReportData,
        url: String,
        callback: IReporter.ReportCallback?
    ) {
        // The caller's callback, which may be null, is wrapped so that the proxy receives the
        // upload result together with reportData.
        val callbackProxy = FileUploadCallback(reportData, callback)
        val request = JsonUploadRunnable(URL(url), reportData, callbackProxy)
        request.request()
    }

    /**
     * 上报文件
     */
    private fun reportFile(
        reportData: ReportData,
        url: String,
        callback: IReporter.ReportCallback?
    ) {
        val callbackProxy = FileUploadCallback(reportData, callback)
        val request = FileUploadRunnable(URL(url), reportData, callbackProxy)
        request.request()
    }
}
