/*
 * Adapts OnSaveBitmapCallBack to two lambdas. Both must be assigned, within this module, before a
 * save result arrives; otherwise reading the lateinit property throws.
 */
package com.qq.reader.share

import com.xx.reader.utils.OnSaveBitmapCallBack
import java.io.File

class SaveFileToGalleryCallback :OnSaveBitmapCallBack
{
    lateinit var successCallback: (File?) -> Unit
        internal set
    lateinit var failureCallback: () -> Unit
        internal set

    override fun onSaveSuccess(file: File?) {
        successCallback(file)
    }

    override fun onSaveFailed() {
        failureCallback()
    }
}
