package com.xx.reader.ugc.role.share

import android.app.Activity
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.ixlefen.component.imageloader.strategy.OnImageListener

/**
 * Puts the loaded page screenshot into the screenshot poster's image view, scaled to the view's
 * width with the picture's own aspect ratio; a failed load leaves the view empty.
 */
class ScreenshotImageListener(
    private val imageView: ImageView?,
    private val activity: Activity?
) : OnImageListener {

    override fun onSuccess(drawable: Drawable?) {
        val view = imageView ?: return
        if (drawable == null || activity == null || activity.isFinishing) {
            return
        }
        val width = view.width
        if (width > 0 && drawable.intrinsicWidth > 0) {
            val params = view.layoutParams
            params.height = width * drawable.intrinsicHeight / drawable.intrinsicWidth
            view.layoutParams = params
        }
        view.setImageDrawable(drawable)
    }

    override fun onFail(msg: String?) {
    }
}
