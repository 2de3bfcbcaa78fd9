package com.xx.reader.utils

import android.content.Context
import com.qq.reader.view.capture.CaptureViewUtil
import java.io.File

/**
 * Saving of the share and poster images.
 */
object BitmapUtil {

    /**
     * Adds the saved image file to the system gallery; the callback hears whether it was added.
     */
    @JvmStatic
    fun saveImageToAlbum(context: Context, file: File?, callBack: OnSaveBitmapCallBack?) {
        if (file == null || !file.exists()) {
            callBack?.onSaveFailed()
            return
        }
        try {
            CaptureViewUtil.insertImageToGallery(context, file.absolutePath)
            callBack?.onSaveSuccess(file)
        } catch (e: Exception) {
            callBack?.onSaveFailed()
        }
    }
}
