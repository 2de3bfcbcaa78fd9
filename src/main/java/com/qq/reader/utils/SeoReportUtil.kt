/*
 * Reads an attribution link, reports its embedded query JSON to the server log, clears the
 * clipboard and may then open the embedded link in the top activity. The companion holds one flag,
 * shouldJump, shared by all callers. When it is false, the next report skips the jump and resets
 * it to true, so clearing it suppresses exactly one jump.
 */
package com.qq.reader.utils

import android.net.Uri
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.commstat.ServerLogUpLoader
import com.qq.reader.component.logger.Logger
import com.qq.reader.deeplink.ClipboardChecker
import com.xx.reader.ReaderApplication
import java.net.URLDecoder
import java.net.URLEncoder
import org.json.JSONObject

class SeoReportUtil {
    companion object {
        private var shouldJump = true

        @JvmStatic
        fun setShouldJump(shouldJump: Boolean) {
            SeoReportUtil.shouldJump = shouldJump
        }

        fun getShouldJump(): Boolean {
            return SeoReportUtil.shouldJump
        }

        /**
         * 上报SEO的链接。
         */
        @JvmStatic
        fun reportSeoUrl(qurl: String?) {
            Logger.i("SeoReportUtil", "qurl = $qurl")
            if (qurl.isNullOrEmpty()) {
                return
            }
            try {
                // The outer link carries the target link in its murl parameter. getQueryParameter
                // decodes it once and URLDecoder below decodes it a second time, and that
                // twice-decoded form is the one host-checked and opened.
                val secondQurl = Uri.parse(qurl).getQueryParameter("murl")
                Logger.i("SeoReportUtil", "secondQurl = $secondQurl")
                if (secondQurl.isNullOrEmpty()) {
                    return
                }
                val decodeSecondQurl = URLDecoder.decode(secondQurl, "UTF-8")
                Logger.i("SeoReportUtil", "decodeSecondQurl = $decodeSecondQurl")
                if (decodeSecondQurl.isNullOrEmpty()) {
                    return
                }
                val jsonString = Uri.parse(decodeSecondQurl).getQueryParameter("query")
                if (jsonString.isNullOrEmpty()) {
                    return
                }
                // The report goes ahead only when the query JSON has a non-empty _report field,
                // and a malformed JSON string throws into the catch below without reporting.
                val jsonObject = JSONObject(jsonString)
                val report = jsonObject.optString("_report")
                if (report.isEmpty()) {
                    return
                }
                val params = HashMap<String, String>()
                // The whole JSON string, not just _report, is URL-encoded and sent as actionUrl.
                val finalString = URLEncoder.encode(jsonString, "UTF-8")
                Logger.i(
                    "SeoReportUtil",
                    "开始上报归因 jsonString = $jsonString" + "\nfinalString = " + finalString
                )
                params["actionUrl"] = finalString
                val uploader = ServerLogUpLoader(ReaderApplication.getApplicationImp())
                uploader.setParams(params)
                uploader.upload(true)

                // 上报完成以后，清空剪贴板中的信息。
                ClipboardChecker.clearClipboard()

                // 进行一次跳转。
                if (getShouldJump()) {
                    Logger.i("SeoReportUtil", "应该跳转。")
                    // && binds tighter than ||, so links starting with unitexxreader jump without
                    // a host check, while http links must also pass isAllowedJumpHost. The prefix
                    // test uses the once-decoded string.
                    if (secondQurl.startsWith("unitexxreader") ||
                        secondQurl.startsWith("http") && isAllowedJumpHost(decodeSecondQurl)
                    ) {
                        val act = ReaderApplication.getInstance().topAct
                        if (act is ReaderBaseActivity) {
                            URLCenter.excuteURL(act, decodeSecondQurl)
                        }
                    }
                } else {
                    setShouldJump(true)
                }
            } catch (e: Exception) {
                Logger.i("SeoReportUtil", "上报归因失败：" + e.message)
            }
        }

        /**
         * Returns true only for http or https URLs whose host equals a listed domain or ends with
         * a dot plus one of them, so m.qq.com passes but notqq.com does not.
         */
        private fun isAllowedJumpHost(url: String): Boolean {
            val uri = Uri.parse(url)
            val scheme = uri.scheme ?: return false
            if (!scheme.equals("http", ignoreCase = true) && !scheme.equals("https", ignoreCase = true)) {
                return false
            }
            val host = uri.host ?: return false
            return listOf("xxsypro.com", "ixlefen.com", "xxsy.net", "qq.com", "qidian.com").any {
                host.equals(it, ignoreCase = true) || host.endsWith(".$it", ignoreCase = true)
            }
        }
    }
}
