/*
 * Reports login funnel and check-status events to RDM, timing each stage from a remembered start.
 * reportLoginStart records the form and its start time. The auth, SDK-end, end and failure reports
 * then measure elapsed time only for that same form. reportCheckStatusStart and
 * reportCheckStatusEnd time status checks the same way. MD5 hex hashing lets printOpenIdAndToken
 * log digests rather than the raw values.
 */
package com.ixlefen.reader.login.server.impl

import com.qq.reader.common.Init
import com.qq.reader.component.logger.Logger
import com.ixlefen.component.rdm.RDM
import java.security.MessageDigest

object LoginFunnelStatUtil {
    /**
     * Holds an empty form and -1 until reportLoginStart runs; only one form is tracked, so a new
     * start replaces the old record.
     */
    private var formStartRecord: Pair<String, Long> = "" to -1L // 发起表单参数；点击登录时间
    private var checkStatusStartTime = -1L   // checkstatus 开始时间


    fun reportAuth(form: String?) {
        form ?: return
        // Elapsed time is measured only when the form matches: start "qq" at 1000 ms and report
        // "qq" at 3500 ms gives 2500, while any other form gives -1.
        val timeout = if (formStartRecord.first == form) System.currentTimeMillis() - formStartRecord.second else -1
        RDM.stat("app_login_auth", mapOf(
            "form" to form,
            "timeout" to timeout.toString()
        ), Init.applicationContext)
    }

    fun reportLoginEnd(form: String?, errorMap: Map<String, String>) {
        form ?: return
        val errorCode1 = errorMap["yw_error_code"]
        val errorCode2 = errorMap["tripartite_error_code"]
        val isSuccess: String
        val param2: String
        // Cancel in either code gives is_success -99 with param2 -1. Otherwise is_success is -1
        // and param2 takes the yw code, falls back to the tripartite code when that is blank, and
        // is empty when both are missing.
        if ("cancel" == errorCode1 || "cancel" == errorCode2) {
            isSuccess = "-99"
            param2 = "-1"
        } else {
            isSuccess = "-1"
            param2 = (if (errorCode1.isNullOrBlank()) errorCode2 else errorCode1).orEmpty()
        }
        val timeout = if (formStartRecord.first == form) System.currentTimeMillis() - formStartRecord.second else -1
        RDM.stat("app_login_end", mapOf(
            "form" to form,
            "timeout" to timeout.toString(),
            "is_success" to isSuccess,
            "param2" to param2
        ), Init.applicationContext)
    }

    /**
     * Empty input or a digest failure yields an empty string. Each byte becomes two lowercase hex
     * digits with zero padding, so 0x0a becomes 0a.
     */
    fun md5Hex(src: String?): String {
        if (src.isNullOrEmpty()) {
            return ""
        }
        return try {
            val hash = MessageDigest.getInstance("MD5").digest(src.toByteArray())
            val hex = StringBuffer()
            for (b in hash) {
                val byteStr = Integer.toHexString(0xFF and b.toInt())
                if (byteStr.length < 2) hex.append(0)
                hex.append(byteStr)
            }
            hex.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun printOpenIdAndToken(type: String?, OpenId: String?, token: String?) {
        Logger.d("printOpenIdAndToken", "type: ${type}, OpenId: ${md5Hex(OpenId)}, token: ${md5Hex(token)}", true)
    }



    fun reportCheckStatusEnd(status: String) {
        // If reportCheckStatusStart never ran, the start is -1, so the timeout is the current time
        // plus 1 ms.
        val timeout = System.currentTimeMillis() - this.checkStatusStartTime
        RDM.stat("app_checkstatus_end", mutableMapOf("timeout" to timeout.toString(), "is_success" to status).also { map ->
            LoginServerConfig.getLoginUin().takeIf { it.isNotBlank() }?.let { map += "qq_no" to it }
        }, Init.applicationContext)
    }

    fun reportCheckStatusStart() {
        RDM.stat("app_checkstatus_start", null, Init.applicationContext)
        this.checkStatusStartTime = System.currentTimeMillis()
    }

    fun reportLoginSdkEnd(form: String?, guid: String) {
        form ?: return
        val timeout = if (formStartRecord.first == form) System.currentTimeMillis() - formStartRecord.second else -1
        RDM.stat("app_login_sdk_end", mapOf(
            "form" to form,
            "timeout" to timeout.toString(),
            "qq_no" to guid
        ), Init.applicationContext)
    }

    fun reportLoginStart(form: String?) {
        form ?: return
        RDM.stat("app_login_start", mapOf("form" to form), Init.applicationContext)
        this.formStartRecord = form to System.currentTimeMillis()
    }

    fun reportLoginFailure(form: String?) {
        form ?: return
        val timeout = if (formStartRecord.first == form) System.currentTimeMillis() - formStartRecord.second else -1
        // Unlike reportLoginEnd, is_success is 0 here, and qq_no is added only when a non-blank
        // uin is stored.
        RDM.stat("app_login_end", mutableMapOf("form" to form, "timeout" to timeout.toString(), "is_success" to "0").also { map ->
            LoginServerConfig.getLoginUin().takeIf { it.isNotBlank() }?.let { map += "qq_no" to it }
        }, Init.applicationContext)
    }

}
