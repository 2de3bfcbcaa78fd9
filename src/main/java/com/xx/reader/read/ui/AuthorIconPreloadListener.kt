/*
 * Turns a loaded author icon into a circular drawable, stores it on the BookInfo and republishes
 * that BookInfo through the reader view model's author-info LiveData.
 */
package com.xx.reader.read.ui

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.xx.reader.api.bean.BookInfo
import com.ixlefen.component.imageloader.strategy.OnImageListener

class AuthorIconPreloadListener(
    private val info: BookInfo,
    private val activity: ReaderActivity
) : OnImageListener {
    override fun onSuccess(drawable: Drawable) {
        // Other drawable types are ignored, as are failures: nothing is stored or posted.
        if(drawable is BitmapDrawable){
            //下载成功后，变成圆形的Bitmap对象
            val roundDrawable = RoundedBitmapDrawableFactory.create(Resources.getSystem(), drawable.bitmap)
            roundDrawable.isCircular = true
            info.authorIconDrawable = roundDrawable
            // postValue can be called off the main thread.
            activity.getViewModel().authorInfoLiveData().postValue(info)
        }
    }

    override fun onFail(msg: String) {
    }
}
