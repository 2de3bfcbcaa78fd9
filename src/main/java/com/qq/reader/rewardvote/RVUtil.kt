/*
 * Builds styled text and window snapshots. The three span builders join prefix, number or name,
 * and suffix into one SpannableString and style only a computed index range, reading dimensions
 * and colors from the application resources through Init. captureWindowBitmap is the capture entry
 * point: it prefers an asynchronous PixelCopy into a pooled bitmap and falls back to the view
 * drawing cache, and both paths shrink by the same divisor. The other helpers pick a world-message
 * image URL from a bridge flag and format jump parameters as a JSON-style string.
 */
package com.qq.reader.rewardvote

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.PixelCopy
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.qq.reader.common.Init
import com.qq.reader.rewardvote.bean.bottom.WorldMsgInfo
import com.qq.reader.rewardvote.inject.RewardVoteRuntime
import com.ixlefen.baseutil.YWBitmapUtil
import com.ixlefen.baseutil.adjustColorAlpha

object RVUtil {

    /**
     * 获取View的缓存的图片
     *
     * @param view 需要截取的View
     * @param divisor 压缩倍数
     */
    private fun captureDrawingCache(view: View, divisor: Int): Bitmap? {
        // The cache is enabled and built first so drawingCache holds a bitmap of the view; if it
        // is still null the method returns null.
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache(true)
        val drawingCache = view.drawingCache
        var bitmap: Bitmap? = null
        if (drawingCache != null) {
            try {
                // The cache height divided by divisor is passed as the size argument, for example
                // 2340 / 4 = 585; any exception here, including division by zero, is printed and
                // null is returned.
                bitmap = YWBitmapUtil.scaleBitmap(drawingCache, drawingCache.height/ divisor)
                view.isDrawingCacheEnabled = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return bitmap
    }

    /**
     * Bolds the number, sizes it to text_size_class_4 and colors it primary_surface_emphasis: for
     * prefix "Sent ", number "12" and suffix " votes", all three spans cover indices 5 to 7, and
     * the prefix and suffix stay unstyled.
     */
    fun buildHighlightedText(prefix: String, number: String, suffix: String): CharSequence {
        val span = SpannableString("${prefix}${number}${suffix}")
        span.setSpan(
                StyleSpan(Typeface.BOLD),
                prefix.length,
                prefix.length + number.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        span.setSpan(
                AbsoluteSizeSpan(
                        Init.application.resources.getDimensionPixelOffset(
                                R.dimen.text_size_class_4
                        )
                ),
                prefix.length,
                prefix.length + number.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        span.setSpan(
                ForegroundColorSpan(
                        ResourcesCompat.getColor(
                                Init.context.resources,
                                R.color.primary_surface_emphasis,
                                null
                        )
                ),
                prefix.length,
                prefix.length + number.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return span
    }

    /**
     * Uses the same index range as buildHighlightedText, but applies only a primary_content
     * foreground color, with no bold or size change.
     */
    fun buildColoredText(prefix: String, number: String, suffix: String): CharSequence {
        val span = SpannableString("${prefix}${number}${suffix}")
        span.setSpan(
                ForegroundColorSpan(
                        ResourcesCompat.getColor(
                                Init.context.resources,
                                R.color.primary_content,
                                null
                        )
                ),
                prefix.length,
                prefix.length + number.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return span
    }

    /**
     * Returns an empty string for null; otherwise bid and cid are inserted unquoted, with cid
     * under the key UUID, so bid 10 and cid 3 give {"bid": 10,"UUID": 3}.
     */
    fun buildJumpParamJson(jumpParam: RewardVoteActivity.JumpParam?): String {
        return if (jumpParam == null) "" else "{\"bid\": ${jumpParam.bid}," +
                "\"UUID\": ${jumpParam.cid}}"
    }

    fun buildUserNameSpan(userName: String, suffix: String, userNameColorStr: String?): CharSequence {
        // Names longer than 8 characters are cut to their first 8, so a 13-character name keeps 8,
        // followed by one space and the suffix.
        val userNameSize = 8
        val initialUserName = if (userName.length > userNameSize)
            userName.substring(0, userNameSize)
        else userName
        val span = SpannableString("$initialUserName $suffix")
        // With a parsable color the whole text gets that color, and the name range gets a second
        // span of the same color at alpha factor 0.5; a null or invalid string leaves the default
        // color.
        if (userNameColorStr != null) {
            try {
                val color = Color.parseColor(userNameColorStr)
                span.setSpan(
                        ForegroundColorSpan(color), 0,
                        span.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                span.setSpan(
                        ForegroundColorSpan(color.adjustColorAlpha(0.5f)),
                        0, initialUserName.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
                // 颜色解析失败时保持默认颜色
            }
        }
        // Bold always applies to the truncated name only, whether or not a color was given.
        span.setSpan(
                StyleSpan(Typeface.BOLD), 0,
                initialUserName.length, 33
        )
        return span
    }

    /**
     * Returns nightImgUrl when the runtime bridge reports isRewardEnabled, otherwise
     * backgroundUrl; a null info yields null either way.
     */
    fun pickWorldMsgText(worldMsgInfo: WorldMsgInfo?): String? {
        return if (RewardVoteRuntime.bridge.isRewardEnabled()) {
            worldMsgInfo?.nightImgUrl
        } else {
            worldMsgInfo?.backgroundUrl
        }
    }

    /**
     * Returns null for a null activity. The top of the visible display frame becomes the vertical
     * offset of the copied region.
     */
    fun captureWindowBitmap(activity: Activity?, divisor: Int): Bitmap? {
        if (activity == null) {
            return null
        }
        val decorView = activity.window.decorView
        val rect = Rect()
        activity.window
                .decorView.getWindowVisibleDisplayFrame(rect)
        val top = rect.top
        val looper = Looper.myLooper()
        // PixelCopy needs API 26 and a Looper on the calling thread for its callback Handler;
        // without either, the drawing-cache path is used.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && looper != null) {
            // The target comes from Glide's bitmap pool at the decor size divided by divisor, for
            // example 1080x2340 with divisor 4 gives 270x585, and PixelCopy scales the source
            // region into it.
            val bitmap =
                    Glide.get(Init.context).bitmapPool.get(decorView.width / divisor, decorView.height / divisor,
                            Bitmap.Config.ARGB_8888)
            val srcRect = Rect(0, top, decorView.width + 0, decorView.height + top)
            //用PixelCopy把窗口的缓冲区中的内容复制到一个bitmap
            PixelCopy.request(activity.window, srcRect, bitmap, { result -> onPixelCopyFinished(result) }, Handler(looper))
            // The bitmap is returned before the copy completes, so its pixels are filled only when
            // the request finishes on the looper's thread; the result code is ignored.
            bitmap
        } else {
            captureDrawingCache(decorView, divisor)
        }
    }

    // 复制结果不做处理
    private fun onPixelCopyFinished(result: Int) {
    }

}
