/*
 * Turns agreement text into a Spanned for display. Text without anything tag-like is wrapped as
 * is. Otherwise it is parsed with Html.fromHtml, each URLSpan is swapped for an AgreementClickSpan
 * that routes clicks to onClickAction, and each RelativeSizeSpan is replaced by gray900 color, the
 * text_size_class_5 size and bold. The two HTML branches differ only in which fromHtml overload
 * the API level allows.
 */
package com.xx.reader.common.agree

import android.annotation.SuppressLint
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
import com.xx.reader.basic.R
import com.ixlefen.baseutil.YWResUtil

@SuppressLint("NewApi")
object CommonAgreementUtil {

    /**
     * 构建含有超链接的协议富文本
     *
     * @param context context
     * @param richText 富文本，其中 \$\$break\$\$ 会被替换为换行
     * @param onClickAction 点击事件
     */
    fun buildAgreementText(
        context: Context?,
        richText: String,
        onClickAction: ((String?) -> Unit)?
    ): Spanned? {
        // A null context or an empty richText returns null.
        if (context == null || TextUtils.isEmpty(richText)) return null
        // Any "<" followed later on the same line by ">" counts as HTML, so "a < b > c" also takes
        // the parsing path. Plain text keeps any $$break$$ markers, because only the HTML branches
        // replace them.
        val hs = "<.*?>".toRegex()
        val hasHtml = hs.containsMatchIn(richText)
        return if (!hasHtml) {
            //非富文本
            SpannedString(richText)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the flags overload is used, with FROM_HTML_MODE_LEGACY.
            val spanned: Spanned? = Html.fromHtml(
                richText.replace("\$\$break\$\$","<br />"),
                Html.FROM_HTML_MODE_LEGACY
            )
            // If fromHtml returns null, run is skipped and the whole call returns null.
            spanned?.run {
                val end = this.length
                // Span offsets are read from the parsed text. They still apply to the builder,
                // which copies the same text with its spans at the same offsets.
                val userRule: Array<URLSpan> = this.getSpans(0, end, URLSpan::class.java)
                val spannableStringBuilder = SpannableStringBuilder(spanned)
                userRule.forEach { span ->
                    val click = AgreementClickSpan(context, span.url, onClickAction)
                    val agreementStartIndex = this.getSpanStart(span)
                    val agreementEndIndex = this.getSpanEnd(span)
                    spannableStringBuilder.setSpan(click, agreementStartIndex, agreementEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // Removing the copied URLSpan leaves AgreementClickSpan as the only click
                    // handler on that range.
                    spannableStringBuilder.removeSpan(span)
                }
                // RelativeSizeSpan comes from tags that fromHtml renders with relative sizes, such
                // as <big>.
                val relatives: Array<RelativeSizeSpan> = this.getSpans(0, end, RelativeSizeSpan::class.java)
                relatives.forEach { span ->
                    val start = this.getSpanStart(span)
                    val dimen = this.getSpanEnd(span)
                    spannableStringBuilder.setSpan(ForegroundColorSpan(YWResUtil.getColor(context, R.color.common_color_gray900)), start, dimen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // With dip false, the size is taken in pixels; getDimensionPixelOffset
                    // converts the dimen by truncating it.
                    spannableStringBuilder.setSpan(AbsoluteSizeSpan(context.resources.getDimensionPixelOffset(
                        R.dimen.text_size_class_5), false), start, dimen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), start, dimen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStringBuilder.removeSpan(span)
                }
                // The builder is the result, with the original URLSpan and RelativeSizeSpan
                // entries replaced by the new spans.
                spannableStringBuilder
            }
        } else {
            // Below API 24 the single-argument fromHtml is used; every step after parsing matches
            // the branch above.
            val spanned: Spanned? = Html.fromHtml(
                richText.replace("\$\$break\$\$","<br />")
            )
            spanned?.run {
                val end = this.length
                val userRule: Array<URLSpan> = this.getSpans(0, end, URLSpan::class.java)
                // Copies this, the same parsed text as spanned, so the offsets read from this stay
                // valid in the builder.
                var spannableStringBuilder = SpannableStringBuilder(this)
                userRule.forEach { span ->
                    val click = AgreementClickSpan(context, span.url, onClickAction)
                    val agreementStartIndex = this.getSpanStart(span)
                    val agreementEndIndex = this.getSpanEnd(span)
                    spannableStringBuilder.setSpan(click, agreementStartIndex, agreementEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStringBuilder.removeSpan(span)
                }
                val relatives: Array<RelativeSizeSpan> = this.getSpans(0, end, RelativeSizeSpan::class.java)
                relatives.forEach { span ->
                    val start = this.getSpanStart(span)
                    val dimen = this.getSpanEnd(span)
                    spannableStringBuilder.setSpan(ForegroundColorSpan(YWResUtil.getColor(context, R.color.common_color_gray900)), start, dimen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStringBuilder.setSpan(AbsoluteSizeSpan(context.resources.getDimensionPixelOffset(
                        R.dimen.text_size_class_5), false), start, dimen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), start, dimen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableStringBuilder.removeSpan(span)
                }
                spannableStringBuilder
            }
        }
    }

}
