/*
 * Glide listener that keeps a dialog hidden until its image arrives: a loaded drawable is placed
 * in the dialog's image view and the dialog is shown, while a failed load dismisses it. The dialog
 * and its image view are lateinit and must be assigned before the request completes.
 */
package com.qq.reader.common.mission.readtime

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ReadPageNewUserErrorDialogBuildAndShow1: RequestListener<Drawable> {
    lateinit var dialog: ReadPageNewUserErrorDialog
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        dialog.dismiss()
        // Returning true marks the failure as handled, so Glide does not pass it on to the target.
        return true
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        dialog.img.setImageDrawable(resource)
        dialog.show()
        // Returning true tells Glide the drawable was consumed here, so the target is not given it
        // as well.
        return true
    }
}
