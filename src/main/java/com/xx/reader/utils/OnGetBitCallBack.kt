/*
 * Receives the outcome of an image load: a Bitmap on success, or a failure signal.
 */
package com.xx.reader.utils

import android.graphics.Bitmap

/**
 * 获取到图片的回调
 */
interface OnGetBitCallBack {
    fun onBitmapReady(bitmap: Bitmap)
    fun onFail()
}
