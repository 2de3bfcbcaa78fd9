@file:JvmName("KotlinExtensionKt")

package com.qq.reader.common.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.ReaderToast

fun View.bindStatistical(statistical: IStatistical, track: Boolean = true) {
    StatisticsBinder.bindStatisticalWithTrack(this, statistical, track)
}

fun Drawable?.getTintedDrawable(@ColorInt color: Int): Drawable? {
    // Passes this single drawable to the tint helper and returns only the first element of its
    // result.
    return ColorDrawableUtils.tintDrawables(color, this)[0]
}

fun String.showToast(context: Context, duration: Int) {
    // Blank or whitespace-only messages show no toast.
    if (this.isNotBlank()) {
        ReaderToast.makeTextWithMessage(context, this, duration).show()
    }
}

/** Logs this text under the tag. */
fun String.printLog(tag: String) {
    com.qq.reader.component.logger.Logger.i(tag, this)
}

/** Binds the statistics of this view (its exposure and clicks are tracked). */
fun View.bindStat(statistical: IStatistical) {
    bindStatistical(statistical)
}

/** Shows the image at the url in this view, loaded with the given options. */
fun View.loadImage(url: String?, options: com.ixlefen.component.imageloader.RequestOptionsConfig.RequestConfig? = null) {
    com.ixlefen.component.imageloader.YWImageLoader.displayImageWithConfig(this, url, options)
}

/** Shows the image at the url in the view, loaded with the given options. */
@JvmName("loadImageOf")
fun loadImage(view: View?, url: String?, options: com.ixlefen.component.imageloader.RequestOptionsConfig.RequestConfig? = null) {
    com.ixlefen.component.imageloader.YWImageLoader.displayImageWithConfig(view, url, options)
}

/** Logs this text as an error under the tag. */
fun String.logError(tag: String) {
    com.qq.reader.component.logger.Logger.e(tag, this)
}

fun String.logE(tag: String) = logError(tag)

/** Logs the text as information under the tag, also to the log file when toFile. */
fun logInfo(msg: String, tag: String, toFile: Boolean = false) {
    com.qq.reader.component.logger.Logger.i(tag, msg, toFile)
}

fun logI(msg: String, tag: String) = logInfo(msg, tag)

fun String.toast(context: Context, duration: Int) = showToast(context, duration)

fun View.setStatistics(statistical: IStatistical) = bindStatistical(statistical)

fun View.setStat(statistical: IStatistical) = bindStatistical(statistical)

/** Binds the page statistics of this page's root view. */
fun View.bindPageStat(statistical: IStatistical) {
    StatisticsBinder.bindPageStatistical(this, statistical)
}

fun View.setImage(url: String?, options: com.ixlefen.component.imageloader.RequestOptionsConfig.RequestConfig? = null) = loadImage(url, options)
