/*
 * Lets the user change the avatar from a picker dialog offering camera, album or cancel. The
 * helper checks runtime permissions and, for any that are missing, shows an explanation dialog
 * whose dismissal triggers the system request; with permissions in place it launches the
 * ImagePicker. The host activity must forward onRequestPermissionsResult and onActivityResult
 * here, since the flow continues in those callbacks. Request codes 112, 114 and 115 come from this
 * class's permission requests, and 1011 and 1017 come from the picker. An image over 100 MB is
 * refused with a toast; any other image has its path passed to XXUploadAvatarActivity.start.
 */
package com.xx.reader.main.usercenter.modifyinfo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.qq.reader.common.Init
import com.qq.reader.common.imagepicker.ImagePicker
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.imagepicker.utils.ContentUriUtil
import com.qq.reader.common.permission.IDismissCallback
import com.qq.reader.common.permission.Permission
import com.qq.reader.common.permission.PermissionJumpCompat
import com.qq.reader.common.permission.PermissionUtil
import com.qq.reader.common.permission.PermissionUtils
import com.qq.reader.common.permission.ReqPermissionRecord
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialog
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.qq.reader.common.utils.ReaderFileUtils

class ModifyAvatarHelper(val activity: Activity) {
    /**
     * Shared by every flow. Each permission request calls startRequest, and each handled result
     * calls finishRequest. Its shouldJumpToSettings and canRequestAgain answers decide whether the
     * user gets another prompt or is sent to the settings page.
     */
    private val permissionRecord = ReqPermissionRecord()

    /**
     * Reads the current grant state on every call, so it reflects changes the user made in
     * settings since the last check.
     */
    private fun hasPermission(permission: String): Boolean {
        val result = ContextCompat.checkSelfPermission(activity, permission)
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Builds a new dialog on each call. Each button hands off to a companion handler that
     * dismisses the dialog before doing anything else.
     */
    fun showPickerDialog() {
        val dialog = BaseDialog().apply {
            initDialog(this@ModifyAvatarHelper.activity, null, R.layout.dialog_image_picker, 1, true)
            findViewById(R.id.click_take_photo).setOnClickListener {
                onTakePhotoClicked(this, this@ModifyAvatarHelper, it)
            }
            findViewById(R.id.click_from_album).setOnClickListener {
                onAlbumClicked(this, this@ModifyAvatarHelper, it)
            }
            findViewById(R.id.cancel_button).setOnClickListener {
                onCancelClicked(this, it)
            }
            setEnableNightMask(false)
        }
        dialog.show()
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. If it is granted, the picker opens in single,
     * uncropped mode. Otherwise an explanation dialog keyed COMMENT appears, and
     * STORAGE_PERMISSIONS is requested with code 112 only after that dialog is dismissed.
     * forceDialog is true from the picker button and false from the retry paths.
     */
    private fun openAlbum(forceDialog: Boolean) {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ImagePicker.getInstance().setMultiMode(false).setCrop(false).pickFromAlbum(activity, ArrayList())
        } else {
            // Marked before the dialog, so the finishRequest in the 112 result closes this same
            // request.
            permissionRecord.startRequest()
            PermissionUtils.showPermissionDialog(
                activity,
                "COMMENT", object : IDismissCallback {
                    override fun afterDismissCustomDialog() {
                        ActivityCompat.requestPermissions(
                            activity, Permission.STORAGE_PERMISSIONS, 112
                        )
                    }
                }, forceDialog
            )
        }
    }

    /**
     * Camera takes priority. If CAMERA is missing, only it is requested (code 114), and storage is
     * left to the follow-up in the 114 result. If only storage is missing, write and read storage
     * are requested together (code 115). With both granted, the camera launches directly. For
     * example, with camera granted and storage denied, permission1 stays empty, permission2 holds
     * two entries, and code 115 is used.
     */
    private fun openCamera(forceDialog: Boolean) {
        val permission1 = ArrayList<String>()
        val permission2 = ArrayList<String>()

        if (!hasPermission(Manifest.permission.CAMERA)) {
            permission1.add(Manifest.permission.CAMERA)
        }

        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permission2.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permission2.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        if (permission1.size > 0) {
            permissionRecord.startRequest()
            PermissionUtils.showPermissionDialog(activity,
                "CAPTURE", object : IDismissCallback {
                    override fun afterDismissCustomDialog() {
                        ActivityCompat.requestPermissions(
                            activity,
                            permission1.toTypedArray(),
                            114
                        )
                    }
                }, forceDialog)
        } else if (permission2.size > 0) {
            permissionRecord.startRequest()
            PermissionUtils.showPermissionDialog(activity,
                "COMMENT", object : IDismissCallback {
                    override fun afterDismissCustomDialog() {
                        ActivityCompat.requestPermissions(
                            activity,
                            permission2.toTypedArray(),
                            115
                        )
                    }
                }, forceDialog)
        } else {
            // 1011 is the code onActivityResult matches for a photo taken with the camera.
            ImagePicker.getInstance().takePicture(activity, 1011)
        }
    }

    /**
     * Only codes 1011 and 1017 are handled; any other code falls through and does nothing. Any
     * exception is printed and not rethrown.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            when (requestCode) {
                // photo taken with the camera
                1011 -> {
                    // A capture that does not end with RESULT_OK does nothing.
                    if (resultCode == Activity.RESULT_OK) {
                        val imagePicker = ImagePicker.getInstance()
                        val file = imagePicker.getTakeImageFile()
                        if (file != null) {
                            // 104857600 is 100 × 1024 × 1024 bytes. The test is strict, so a file
                            // of exactly that size still passes.
                            val size = ReaderFileUtils.getFileSize(file.absolutePath)
                            // 100 MB
                            if (size > 104857600L) {
                                ReaderToast.makeTextWithMessage(
                                    ReaderApplication.getApplicationImp(),
                                    "单张图片最大支持100MB",
                                    Toast.LENGTH_LONG
                                ).show()
                                // Returning here skips both the gallery insert and the upload
                                // screen for an oversized photo.
                                return
                            }
                            // The photo is added to the gallery before the upload screen opens
                            // with its absolute path.
                            ImagePicker.addToGallery(activity, imagePicker.getTakeImageFile())
                            val path = imagePicker.getTakeImageFile().absolutePath
                            XXUploadAvatarActivity.start(activity, path, false)
                        }
                    }
                }

                // image picked from the album
                1017 -> {
                    // Without an intent there is nothing to read, so the method stops silently.
                    if (data == null) {
                        return
                    }
                    // The system picker answers with a content Uri (getData), resolved as ImagePicker.startPick does.
                    val images = data.getSerializableExtra(
                        "extra_result_items"
                    ) ?: ContentUriUtil.getPath(activity, data.data)?.let { arrayListOf(ImageItem(it)) }
                    // The serializable extra is used when present, and the Uri path only when it
                    // is absent. A null path leaves images null, which fails this check and ends
                    // the handling.
                    if (images is ArrayList<*>) {
                        // The cast is unchecked. Only the first item's path is used, which matches
                        // the single-select mode set in openAlbum.
                        val list: ArrayList<ImageItem> = images as ArrayList<ImageItem>
                        // An empty list does nothing.
                        if (list.size > 0) {
                            val size = ReaderFileUtils.getFileSize(list[0].path)
                            // 100 MB
                            if (size > 104857600L) {
                                ReaderToast.makeTextWithMessage(
                                    ReaderApplication.getApplicationImp(),
                                    "单张图片最大支持100MB",
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                val path = list[0].path
                                XXUploadAvatarActivity.start(activity, path, false)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each handled code first calls finishRequest to close the request opened by openAlbum or
     * openCamera. The denial branches collect denied permissions by pairing each grantResults
     * entry with the permission at the same index. Any exception is printed and not rethrown.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        try {
            when (requestCode) {
                // Handles the camera request. If the camera was granted and storage is already
                // granted, the picture is taken right away. Otherwise openCamera(true) runs again;
                // now only storage is missing, so it issues the 115 request.
                114 -> {
                    permissionRecord.finishRequest()
                    val deniedPermissions = ArrayList<String>()
                    for (j in grantResults.indices) {
                        if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permissions[j])
                        }
                    }
                    if (deniedPermissions.size == 0) {
                        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ImagePicker.getInstance().takePicture(
                                activity,
                                1011
                            )
                        } else {
                            openCamera(true)
                        }
                    } else {
                        // Only a denied CAMERA adds a line to the tip text, and each line ends
                        // with a newline.
                        val messageSb = StringBuilder()
                        for (i in deniedPermissions.indices) {
                            if (deniedPermissions[i].equals(
                                    Manifest.permission.CAMERA,
                                    ignoreCase = true
                                )
                            ) {
                                messageSb.append(
                                    Init.applicationContext.getString(
                                        R.string.permission_take_photo
                                    )
                                )
                                messageSb.append("\n")
                            }
                        }
                        // When the record reports that the user should go to settings, the
                        // settings page opens instead of the tip dialog. Otherwise the tip
                        // dialog's callback retries through retryCapturePermission.
                        if (permissionRecord.shouldJumpToSettings()) {
                            PermissionJumpCompat(activity).jumpPermissionPageAndFinish()
                        } else {
                            PermissionUtil.showPermissionTipDialog(
                                arrayOf(messageSb.toString()),
                                activity
                            ) { retryCapturePermission() }
                        }
                    }
                }

                // Denials of storage and camera are combined into one message here. A full grant
                // launches the camera directly.
                113 -> {
                    permissionRecord.finishRequest()
                    val deniedPermissions = ArrayList<String>()
                    for (k in grantResults.indices) {
                        if (grantResults[k] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permissions[k])
                        }
                    }
                    if (deniedPermissions.size == 0) {
                        ImagePicker.getInstance().takePicture(
                            activity,
                            1011
                        )
                    } else {
                        val messageSb = StringBuilder()
                        for (i in deniedPermissions.indices) {
                            if (deniedPermissions[i].equals(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    ignoreCase = true
                                )
                            ) {
                                messageSb.append(
                                    Init.applicationContext.getString(
                                        R.string.permission_write_sdcard
                                    )
                                )
                                messageSb.append("\n")
                            } else if (deniedPermissions[i].equals(
                                    Manifest.permission.CAMERA,
                                    ignoreCase = true
                                )
                            ) {
                                messageSb.append(
                                    Init.applicationContext.getString(
                                        R.string.permission_take_photo
                                    )
                                )
                                messageSb.append("\n")
                            }
                        }
                        if (permissionRecord.shouldJumpToSettings()) {
                            PermissionJumpCompat(activity).jumpPermissionPageAndFinish()
                        } else {
                            PermissionUtil.showPermissionTipDialog(
                                arrayOf(messageSb.toString()),
                                activity
                            ) { retryStoragePermission() }
                        }
                    }
                }

                // Handles the storage request made by openCamera. A full grant launches the
                // camera, since the camera permission was already present when this request was
                // made.
                115 -> {
                    permissionRecord.finishRequest()
                    val deniedPermissions = ArrayList<String>()
                    for (l in grantResults.indices) {
                        if (grantResults[l] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permissions[l])
                        }
                    }
                    if (deniedPermissions.size == 0) {
                        ImagePicker.getInstance().takePicture(
                            activity,
                            1011
                        )
                    } else {
                        val messageSb = StringBuilder()
                        for (i in deniedPermissions.indices) {
                            // Compares names exactly, unlike the case-insensitive matching in the
                            // 113 and 114 branches.
                            if (deniedPermissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                                messageSb.append(
                                    Init.applicationContext.getString(
                                        R.string.permission_write_sdcard
                                    )
                                )
                                messageSb.append("\n")
                            }
                        }
                        if (permissionRecord.shouldJumpToSettings()) {
                            PermissionJumpCompat(activity).jumpPermissionPageAndFinish()
                        } else {
                            PermissionUtil.showPermissionTipDialog(
                                arrayOf(messageSb.toString()),
                                activity
                            ) { retryStorageCapturePermission() }
                        }
                    }
                }

                // Handles the album storage request. Only the first result decides the outcome; an
                // empty grantResults throws an index error, which the catch below prints. A grant
                // opens the album in the same single, uncropped mode as openAlbum.
                112 -> {
                    permissionRecord.finishRequest()
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ImagePicker.getInstance().setMultiMode(false).setCrop(false).pickFromAlbum(
                            activity,
                            ArrayList()
                        )
                    } else if (permissionRecord.shouldJumpToSettings()) {
                        PermissionJumpCompat(activity).jumpPermissionPageAndFinish()
                    } else {
                        PermissionUtil.showPermissionTipDialog(
                            arrayOf(Init.applicationContext.getString(R.string.album_permission)),
                            activity
                        ) { retryAlbumPermission() }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs from the tip dialog. If the record still allows another request, the album flow
     * restarts with forceDialog false; otherwise the settings page opens.
     */
    private fun retryAlbumPermission() {
        if (permissionRecord.canRequestAgain()) openAlbum(false)
        else PermissionJumpCompat(activity).jumpPermissionPageAndFinish()
    }

    /**
     * Follows the same path as retryAlbumPermission and is used after a 113 denial, so it restarts
     * the album flow.
     */
    private fun retryStoragePermission() {
        if (permissionRecord.canRequestAgain()) openAlbum(false)
        else PermissionJumpCompat(activity).jumpPermissionPageAndFinish()
    }

    /**
     * Used after a 114 denial. It restarts openCamera, which re-checks both permissions from
     * scratch.
     */
    private fun retryCapturePermission() {
        if (permissionRecord.canRequestAgain()) openCamera(false)
        else PermissionJumpCompat(activity).jumpPermissionPageAndFinish()
    }

    /**
     * Used after a 115 denial, with the same behaviour as retryCapturePermission.
     */
    private fun retryStorageCapturePermission() {
        if (permissionRecord.canRequestAgain()) openCamera(false)
        else PermissionJumpCompat(activity).jumpPermissionPageAndFinish()
    }

    /**
     * The click handlers take the helper and the dialog explicitly. Take photo and album each
     * dismiss the dialog, start their flow with forceDialog true, and then report the click.
     */
    companion object {

        private fun onTakePhotoClicked(dialog: BaseDialog, self: ModifyAvatarHelper, view: View) {
            dialog.dismiss()
            self.openCamera(true)
            EventTrackAgent.onClick(view)
        }

        private fun onAlbumClicked(dialog: BaseDialog, self: ModifyAvatarHelper, view: View) {
            dialog.dismiss()
            self.openAlbum(true)
            EventTrackAgent.onClick(view)
        }

        /**
         * Cancel only dismisses the dialog and reports the click; no flow starts.
         */
        private fun onCancelClicked(dialog: BaseDialog, view: View) {
            dialog.dismiss()
            EventTrackAgent.onClick(view)
        }
    }
}
