/*
 * Crops a picked image into an avatar and uploads the saved file to the server. start() resets and
 * configures the shared ImagePicker singleton for one fixed 200x200 circle-style crop, gives it
 * the single chosen image, and launches this screen for a result. When the inherited crop flow
 * reports that the bitmap was saved, onBitmapSaveSuccess checks the file size and posts the file
 * as a multipart field inside the activity's lifecycle coroutine scope. Every server outcome is
 * shown as a toast, and then the activity finishes. Progress dialogs go through
 * ProgressDialogHelper and are cancelled on save failure and on destroy.
 */
package com.xx.reader.main.usercenter.modifyinfo

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.imagepicker.ImagePicker
import com.qq.reader.common.imagepicker.activity.ImageCropActivity
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.view.CropImageView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.appconfig.ServerUrl
import com.qq.reader.common.utils.ReaderFileUtils
import com.xx.reader.net.FileEntity
import com.xx.reader.net.NetReq
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.util.ArrayList

class XXUploadAvatarActivity : ImageCropActivity() {

    override fun showProgress(@StringRes str: Int) {
        ProgressDialogHelper.show(this, str)
    }

    override fun showUploadProgress() {
        showProgress("正在上传...")
    }

    /**
     * A failed save dismisses the progress dialog and keeps the screen open, so the user can try
     * again.
     */
    override fun onBitmapSaveError(file: File?) {
        progressCancel()
        ReaderToast.makeTextWithMessage(ReaderApplication.getApplicationImp(), "保存失败,请重试", Toast.LENGTH_SHORT)
            .show()
    }

    override fun onBitmapSaveSuccess(file: File) {
        Log.d("UploadAvatarActivity", "onBitmapSaveSuccess: file: ${file.absolutePath}")
        val fileSize = ReaderFileUtils.getFileSize(file.absolutePath)
        // 104857600 bytes is 100 * 1024 * 1024, the 100 MB limit named in the toast. Larger files
        // return here before any request is made.
        if (fileSize > 104857600L) {
            ReaderToast.makeTextWithMessage(this, "单张图片最大支持100MB", Toast.LENGTH_LONG).show()
            return
        }

        // lifecycleScope cancels the coroutine when the activity is destroyed, so the toasts and
        // finish() below never run on a dead activity.
        lifecycleScope.launch {
            val response = NetReq(JSONObject::class.java)
                .setUrl(ServerUrl.UserAuth.modifyIconUrl)
                .addFormFile(FileEntity(file, "iconFile", "image/jpg", file.name))
                .loadWithCoroutine()

            // A null body is treated as a network failure and gets the generic network-error
            // toast.
            val data = response.data

            if (data != null) {
                // Code 0 means the avatar was accepted and submitted for review. Any other code
                // shows the server's own msg text.
                if (data.optInt("code") == 0) {
                    ReaderToast.makeTextWithMessage(
                        this@XXUploadAvatarActivity,
                        "头像已提交审核",
                        Toast.LENGTH_SHORT
                    )
                        .show()

                } else {
                    ReaderToast.makeTextWithMessage(
                        this@XXUploadAvatarActivity,
                        data.optString("msg"),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            } else {
                ReaderToast.makeText(
                    this@XXUploadAvatarActivity,
                    R.string.net_error_toast,
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            // Runs after each of the three outcomes, so the screen closes whether the upload
            // succeeded or not.
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The dialog is cancelled after super.onDestroy(), so a dialog still showing when the
        // screen goes away is dismissed.
        progressCancel()
    }

    override fun onUserInteraction() {
        // The interaction is reported to the monitor before the default Activity handling runs.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    companion object {

        const val RESULT_AVATAR_URL = ""

        /**
         * Precondition: picPath must be non-empty, or only an error toast is shown. circleCrop is
         * passed straight through, while the style is always CIRCLE.
         */
        fun start(activity: Activity, picPath: String, circleCrop: Boolean) {
            if (!TextUtils.isEmpty(picPath)) {
                ImagePicker.getInstance().apply {
                    // Clears any state the singleton kept from an earlier picker use before this
                    // crop setup is applied.
                    clear()
                    setCrop(true)
                    setStyle(CropImageView.Style.CIRCLE)
                    setSingleMode()
                    setFocusWidth(CommonConstant.CROP_FOCUS_SIZE)
                    setFocusHeight(CommonConstant.CROP_FOCUS_SIZE)
                    setOutputWidth(200)
                    setOutputHeight(200)
                    setFixedOutputSize(true)
                    setCircleCrop(circleCrop)
                }
                val list = ArrayList<ImageItem>()
                val item = ImageItem()
                item.path = picPath
                list.add(item)
                // The shared picker's selection is replaced with a list holding exactly this one
                // path.
                ImagePicker.getInstance().setSelectedImages(list)
                // The caller's onActivityResult must match request code 1012 to receive this
                // screen's result.
                activity.startActivityForResult(Intent(activity, XXUploadAvatarActivity::class.java), 1012)
            } else {
                ReaderToast.makeText(activity, R.string.pic_uri_error, Toast.LENGTH_SHORT).show()
            }
        }

    }
}
