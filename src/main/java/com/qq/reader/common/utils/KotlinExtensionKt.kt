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
