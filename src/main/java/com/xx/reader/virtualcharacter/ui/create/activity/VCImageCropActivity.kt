/*
 * Runs a crop screen and returns the cropped image to its caller as an ImageItem. startCrop
 * configures the shared ImagePicker singleton for a single rectangular crop with the requested
 * output size. It then makes the given path the only selected image and starts this activity for a
 * result. The launch intent carries no extras, so the path and crop settings reach the screen only
 * through that singleton. When the inherited crop flow saves the bitmap, onBitmapSaveSuccess
 * returns the saved file's path under EXTRA_CROP_IMAGE_ITEM with RESULT_OK and closes.
 */
package com.xx.reader.virtualcharacter.ui.create.activity

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import androidx.annotation.StringRes
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.imagepicker.ImagePicker
import com.qq.reader.common.imagepicker.activity.ImageCropActivity
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.view.CropImageView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.virtualcharacter.R
import java.io.File
import java.util.ArrayList

class VCImageCropActivity: ImageCropActivity() {

    private val logTag = VCImageCropActivity::class.java.simpleName


    override fun onBitmapSaveSuccess(file: File) {
        Log.d(logTag, "onBitmapSaveSuccess: file: ${file.absolutePath}")

        // 回调数据
        val intent = Intent()
        // The cast selects the Parcelable overload of putExtra, so the caller can read the item
        // back with getParcelableExtra under the same key.
        intent.putExtra(EXTRA_CROP_IMAGE_ITEM, ImageItem(file.absolutePath) as Parcelable)
        setResult(Activity.RESULT_OK, intent)

        // The result is set before finish so it reaches the caller's onActivityResult.
        finish()
    }

    /**
     * Reports the interaction to SilentCallMonitor before the base class handles it.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    /**
     * Progress is shown through ProgressDialogHelper with the given string resource.
     */
    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    companion object {
        const val EXTRA_CROP_IMAGE_ITEM = "extra_crop_image_item"

        fun startCrop(
            activity: Activity,
            requestCode: Int,
            path: String,
            cropWidth: Int,
            cropHeight: Int
        ) {
            // An empty path shows a toast and launches nothing, so the caller gets no result for
            // this request code.
            if (path.isEmpty()) {
                ReaderToast.makeText(activity, R.string.pic_uri_error, 0).show()
                return
            }

            // Focus width and height both use CROP_FOCUS_SIZE, so the focus box is square, while
            // the saved output is cropWidth by cropHeight.
            ImagePicker.getInstance().setCrop(true).setStyle(CropImageView.Style.RECTANGLE)
                .setFocusWidth(CommonConstant.CROP_FOCUS_SIZE)
                .setFocusHeight(CommonConstant.CROP_FOCUS_SIZE)
                .setOutputWidth(cropWidth)
                .setOutputHeight(cropHeight)
                .setSaveRectangle(true)
                .setMultiMode(false)
            val images = ArrayList<ImageItem>()
            images.add(
                ImageItem().apply {
                    this.path = path
                }
            )
            // Clearing first means the selection holds only this one image, which matches the
            // single-select mode set above.
            ImagePicker.getInstance().clearSelectedImages()
            ImagePicker.getInstance().addSelectedImages(images)
            activity.startActivityForResult(
                Intent(activity, VCImageCropActivity::class.java),
                requestCode
            )
        }
    }
}
