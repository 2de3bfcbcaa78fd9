/*
 * Turns agreement HTML into styled, clickable Spanned text for the launch agreement dialog.
 * parseRichText takes a raw string that may contain HTML and the marker $$break$$. Plain text
 * skips HTML parsing and only has the marker turned into a newline. HTML is parsed with
 * Html.fromHtml. Each URLSpan in the result is then replaced by an AgreementClickSpan so clicks go
 * through the app's routing. Each RelativeSizeSpan is replaced by gray, bold, fixed-size styling.
 * The privacy agreement text holds two links whose addresses come from ServerUrl when the object
 * is first initialised.
 */
package com.xx.reader.launch

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.baseutil.YWResUtil

object AgreementUtil {
    /**
     * The links are interpolated into the string once, when AgreementUtil is initialised, so later
     * changes to the ServerUrl values are not reflected here.
     */
    private val privacyAgreementHtml = """
        <p style="font-family:&quot;font-size:14px;"><span style="font-family:NSimSun;font-size:14px;color:#313033;line-height:2;">我们将通过</span><b><span style="font-family:NSimSun;font-size:14px;color:#313033;line-height:2;"><a href="${ServerUrl.H5.privacyAgreementUrl}">《用户个人信息保护及隐私政策协议》</a></span></b><span style="font-family:NSimSun;font-size:14px;color:#313033;line-height:2;">和</span><b><span style="font-family:NSimSun;font-size:14px;color:#313033;line-height:2;"><a href="${ServerUrl.H5.softwareAgreementUrl}">《软件许可及服务协议》</a></span></b><span style="font-family:NSimSun;font-size:14px;color:#313033;line-height:2;">帮助你了解我们收集、使用、存储和共享个人信息的情况，特别是我们所采集的个人信息类型及其用途。同时，你还可以了解到你所享有的相关权利和实现途径以及我们为了保护好你的个人信息安全所采用的相关策略。如你同意，可以点击“同意”开始接受我们的服务。</span></p>
        """.trimIndent()

    private val reassuranceHtml = """
        <span style="font-family:NSimSun;font-size:14px;color:#313033;line-height:2;">请放心，漫瀚坚决保障你的信息安全，你的信息仅用于为你提供服务或改善服务体验。如果你确实不能认同此政策，可点击“不同意并退出”按钮退出应用。</span>
        """.trimIndent()

    fun getPrivacyAgreementHtml(): String {
        return privacyAgreementHtml
    }
    /**
     * 解析HTML文本
     */
    fun parseRichText(context: Context?, richText: String): Spanned? {
        // A null context or an empty or null-free blank string yields null rather than empty text,
        // so callers must handle null.
        if (context == null || TextUtils.isEmpty(richText)) {
            return null
        }
        // Text with no tag is wrapped with only the line-break marker turned into a newline. This
        // skips HTML parsing, so line breaks and spacing survive.
        if (!Regex("<.*?>").containsMatchIn(richText)) {
            return SpannedString(richText.replace("$\$break$\$", "\n"))
        }
        // Before parsing, $$break$$ becomes <br /> because Html.fromHtml collapses raw newlines.
        // For example "a$$break$$b" parses to "a", a line break, and "b". FROM_HTML_MODE_LEGACY on
        // API 24+ matches the behaviour of the older overload used below.
        val source: Spanned? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(richText.replace("$\$break$\$", "<br />"), Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(richText.replace("$\$break$\$", "<br />"))
        }
        // Any non-null result is returned as a SpannableStringBuilder copy whose spans are edited
        // below.
        return if (source == null) {
            null
        } else {
            var sourceLength = source.length

            // Span positions are always read from source, not ss. Removing spans from the copy
            // therefore cannot shift or lose the ranges still to be processed.
            val ubs = source.getSpans(0, sourceLength, URLSpan::class.java)
            val ss = SpannableStringBuilder(source)
            for (span in ubs) {
                ss.setSpan(
                    AgreementClickSpan(context, span.url),
                    source.getSpanStart(span),
                    source.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The copy holds the same span objects as source, so removing the original URLSpan
                // leaves only the AgreementClickSpan. Without this, a click could also trigger the
                // default URL handling.
                ss.removeSpan(span)
            }
            // Html.fromHtml produces RelativeSizeSpan for size tags such as headings. Each one is
            // restyled over the same range with three spans: colour, absolute size and bold.
            val sizes = source.getSpans(0, sourceLength, RelativeSizeSpan::class.java)
            for (span in sizes) {
                ss.setSpan(
                    ForegroundColorSpan(
                        YWResUtil.getColor(
                            context, R.color.common_color_gray900
                        )
                    ),
                    source.getSpanStart(span),
                    source.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The size is read from the application's resources in pixels, and false means it
                // is not treated as dip. The text therefore ignores the relative factor from the
                // HTML.
                ss.setSpan(
                    AbsoluteSizeSpan(
                        ReaderApplication.getApplicationImp()
                            .getResources()
                            .getDimensionPixelOffset(R.dimen.text_size_class_5), false
                    ),
                    source.getSpanStart(span),
                    source.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ss.setSpan(
                    StyleSpan(Typeface.BOLD),
                    source.getSpanStart(span),
                    source.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ss.removeSpan(span)
            }
            // The returned builder keeps every other span from the parse, such as bold from <b> or
            // colour from inline styles.
            ss
        }
    }
}
