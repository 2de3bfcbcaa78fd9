/*
 * Static helpers for search: coloring a keyword inside a title, ceiling division, and reporting a
 * searched keyword. The highlight methods return a SpannableStringBuilder holding the whole title,
 * with ForegroundColorSpans over the matches. The upload method wraps one JSON record in an array
 * and hands it to the shared ReaderTaskHandler.
 */
package com.xx.reader.search

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.qq.reader.common.stat.commstat.StatisticsManager
import com.qq.reader.component.logger.Logger
import com.xx.reader.R
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONArray
import org.json.JSONObject

class SearchUtil {
    companion object {
    private const val TAG = "SearchUtil"

    /**
     * 高亮关键词
     * @param title 标题
     * @param keyword 搜索词
     * @param context context
     * @return SpannableStringBuilder
     */
    fun highlightKeyword(title: String?, keyword: String, context: Context): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        if (title != null) {
            spannableStringBuilder.append(title)
        }
        // A null or empty title or keyword leaves the text unstyled, and a null title yields an
        // empty builder.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(keyword)) {
            if (title != null) {
                // A case-sensitive whole-keyword match colors only its first occurrence.
                if (title.contains(keyword)) {
                    spannableStringBuilder.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.primary0)),
                        title.indexOf(keyword),
                        title.indexOf(keyword) + keyword.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    // Otherwise, each keyword character is matched ignoring case and its first
                    // occurrence is colored; for example, the title "Kotlin Guide" with the
                    // keyword "kg" colors index 0 and index 7.
                    val split = keyword.toCharArray()
                    for (c in split) {
                        if (title.contains(c, ignoreCase = true)) {
                            spannableStringBuilder.setSpan(
                                ForegroundColorSpan(context.resources.getColor(R.color.primary0)),
                                title.indexOf(c, ignoreCase = true),
                                title.indexOf(c, ignoreCase = true) + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
            }
        }
        return spannableStringBuilder
    }


    /**
     * This matches the whole keyword only, case-sensitively, with no per-character fallback; color
     * goes to getColor, so it is a color resource id.
     */
    fun highlightKeywordWithColor(title: String?, keyword: String, context: Context, color: Int): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        if (title != null) {
            spannableStringBuilder.append(title)
        }
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(keyword)) {
            if (title!!.contains(keyword)) {
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(context.resources.getColor(color)),
                    title.indexOf(keyword),
                    title.indexOf(keyword) + keyword.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return spannableStringBuilder
    }

    /**
     * 整除并且向上取整
     */
    fun divideRoundUp(y: Int, x: Int): Int {
        // x - 1 is added only when there is a remainder: 7 and 3 give (7 + 2) / 3 = 3, while 6 and
        // 3 give 2. An x of 0 throws ArithmeticException.
        return (if (y % x != 0) y + x - 1 else y) / x
    }

    fun uploadKeyword(scene: String?, keyword: String?) {
        Logger.i(TAG, "uploadKeyword [scene] = $scene [keyword] = $keyword", true)
        val jsonObject = JSONObject()
        jsonObject.put("scene", scene)
        jsonObject.put("keyword", keyword)
        jsonObject.put("type", 147)
        val rc = JSONArray()
        rc.put(jsonObject)
        val json = JSONObject()
        // The record is sent as {"rc":[{scene, keyword, type}]}. A null scene or keyword is left
        // out because JSONObject.put removes a key when given null.
        json.put("rc", rc)
        ReaderTaskHandler.getInstance()
            .addTask(StatisticsManager.UploadStatisticTask(null, json))
    }
}
}
