/*
 * Maps requested permissions to a type key and shows a one-button explanation dialog for that key
 * before the caller carries on. classifyPermissions turns a permission array into a key, and
 * buildDialogItem turns a key into a title and message. showPermissionDialog then either shows the
 * dialog or skips it. Each path that skips the dialog calls afterDismissCustomDialog at once, and
 * the shown dialog calls it from its button or on cancel.
 */
package com.qq.reader.common.permission

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils

import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.AlertDialog

/**
 *
 * 权限popup框工具类
 *
 */
object PermissionUtils {

    /**
     * Title and message for one permission type; if either is empty, showPermissionDialog shows no
     * dialog.
     */
    class DialogItem(var mTitle: String, var mContent: String)


    /**
     * 根据权限请求名称分类需要申请的权限
     *
     * 目前分为：「COMMENT」存储权限，「PHONE」电话权限
     *
     */
    @JvmStatic
    fun classifyPermissions(permissions: Array<String>): String {
        /**
         * Stops at the first permission that is in either list, checking the phone list before the
         * storage list for each entry. With a storage permission first and a phone permission
         * second, the result is COMMENT. An empty array or no match gives an empty string, which
         * showPermissionDialog treats as no dialog.
         */
        for (permission in permissions) {
            for (phonePermission in PermissionUtil.phoneStatePermissions) {
                if (phonePermission == permission) return "PHONE"
            }
            for (readWritePermission in PermissionUtil.storagePermissions) {
                if (readWritePermission == permission) return "COMMENT"
            }

        }
        return ""
    }

    /**
     * 根据权限种类分为默认dialog
     *
     */
    @JvmStatic
    private fun buildDialogItem(permissionType: String): DialogItem {
        val item = DialogItem("", "")
        // classifyPermissions yields only PHONE or COMMENT, so the other keys come from a type
        // passed straight to showPermissionDialog; an unknown key leaves both texts empty.
        when(permissionType) {
            "CAPTURE" -> {
                item.mTitle = "开启相机权限"
                item.mContent = "为了支持拍照上传和保存图片及扫描二维码功能"
            }
            "COMMENT" -> {
                item.mTitle = "开启存储空间权限"
                item.mContent = "为了提供头像编辑、段评发送图片、书友圈发送图片、发送客服图片的服务，需要获取您的存储空间权限"
            }
            "CALENDAR" -> {
                item.mTitle = "开启日历权限"
                item.mContent = "为了支持预约书籍秒杀的提醒功能"
            }
            "PHONE" -> {
                item.mTitle = "开启电话权限"
                item.mContent = "为了正常获取设备信息，保障账号及余额安全"
            }
            "APPLIST" -> {
                item.mTitle = "开启获取应用列表权限";
                item.mContent = "为了判断桌面是否已经创建了快捷方式";
            }
            "BOOK_CIRCLE_COMMENT" -> {
                item.mTitle = "请先开启存储权限"
                item.mContent = "多图上传功能将收集您上传的图片内容，请您开启“存储”权限读取文件，以便正常使用多图上传功能"
            }
        }
        return item
    }

    @JvmStatic
    fun showPermissionDialog(context: Context, type: String, callback: IDismissCallback?, needShowDialog: Boolean) {
        // A null callback ends the call with no dialog and nothing called back.
        if (callback == null) return
        if (!needShowDialog) {
            callback.afterDismissCustomDialog()
            return
        }
        if (TextUtils.isEmpty(type)) {
            callback.afterDismissCustomDialog()
            return
        }
        val dialogItem = buildDialogItem(type)
        if (!TextUtils.isEmpty(dialogItem.mTitle) && !TextUtils.isEmpty(dialogItem.mContent)) {
            val dialog = AlertDialog.Builder(context).setTitle(dialogItem.mTitle)
                    .setMessage(dialogItem.mContent).setPositiveButton("我知道了") { dialogInterface, which -> onDismissClick(callback, dialogInterface, which) }.create()

            // Closing the dialog with back or an outside touch goes on as the button does.
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.setOnCancelListener { callback.afterDismissCustomDialog() }
            dialog.show()
        } else {
            callback.afterDismissCustomDialog()
        }
    }

    private fun onDismissClick(callback: IDismissCallback, dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
        callback.afterDismissCustomDialog()
        EventTrackAgent.trackDialogButtonClick(dialogInterface, which)
    }
}
