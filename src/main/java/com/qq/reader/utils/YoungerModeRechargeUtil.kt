/*
 * Sends teen-mode recharge requests and shows the spending-limit dialog. submitRecharge runs a
 * YoungerModeRechargeTask through ReaderTaskHandler and maps its reply onto ModifyChargeCallback.
 * showLimitDialog builds the dialog on the top activity, and the dialogShowing flag, shared by all
 * callers, lets only one such dialog be open at a time.
 */
package com.qq.reader.utils

import android.content.DialogInterface
import android.text.TextUtils
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.view.OnNightModeDialogDismissListener
import com.qq.reader.view.YoungerModeRechargeDialog
import com.xx.reader.ReaderApplication
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject

object YoungerModeRechargeUtil {
    /**
     * Set before the dialog is posted to the UI thread and cleared only in its dismiss listener.
     */
    private var dialogShowing = false

    @JvmStatic
    fun submitRecharge(type: Int, rechargeCount: String, modifyChargeCallback: ModifyChargeCallback?) {
        val task = YoungerModeRechargeTask(type, rechargeCount)
        task.registerNetTaskListener(object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(readerTask: ReaderProtocolTask?, result: String?, time: Long) {
                try {
                    val jsonObject = JSONObject(result)
                    // A code of 0 means success. Any other code goes to onServerError with msg, or
                    // null when msg is absent. Unparsable JSON or a missing code throws to the
                    // outer catch and reports onFail.
                    if (jsonObject.getInt("code") == 0) {
                        modifyChargeCallback?.onSuccess()
                    } else {
                        var msg: String? = null
                        try {
                            msg = jsonObject.getString("msg")
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                        modifyChargeCallback?.onServerError(msg)
                    }
                } catch (exception: Exception) {
                    modifyChargeCallback?.onFail(exception.message)
                }
            }

            override fun onConnectionError(readerTask: ReaderProtocolTask?, exp: Exception?) {
                // Network failures share onFail with parse failures, so callers cannot tell them
                // apart by callback alone.
                modifyChargeCallback?.onFail(exp?.message)
            }
        })
        ReaderTaskHandler.getInstance().addTask(task)
    }

    @JvmStatic
    fun showLimitTip(limitType: Int, msg: String?) {
        showLimitDialog(limitType, msg, null, null)
    }

    @JvmStatic
    fun showLimitDialog(
        limitType: Int,
        msg: String?,
        youngerModeInfo: YoungerModeInfo?,
        returnYoungerModeCallback: IReturnYoungerModeCallback?
    ) {
        // A second call while a dialog is open is dropped, along with its message and callback.
        if (dialogShowing) {
            return
        }
        var title = "限制消费提醒"
        // limitType 1 selects the recharge title, and every other value keeps the consumption
        // title.
        if (limitType == 1) {
            title = "限制充值提醒"
        }
        var content = "青少年模式下单次保护性限制消费不得超过50元，每月累计消费不得超过200元。"
        if (!TextUtils.isEmpty(msg)) {
            content = msg.orEmpty()
        }
        val activity = ReaderApplication.getInstance().topAct
        // Returning here leaves dialogShowing false, so a later call can still show the dialog.
        if (activity == null || activity.isFinishing) {
            return
        }
        dialogShowing = true
        activity.runOnUiThread {
            val rechargeDialog = YoungerModeRechargeDialog(activity)
            rechargeDialog.setLimitType(limitType)
            rechargeDialog.setTitleText(title)
            rechargeDialog.setContentText(content)
            rechargeDialog.setCallback(returnYoungerModeCallback)
            rechargeDialog.setOnDismissListener(object : OnNightModeDialogDismissListener() {
                override fun getNightModeUtil(): NightModeUtil {
                    return NightModeUtil(activity, true)
                }

                override fun onDismiss(dialog: DialogInterface?) {
                    super.onDismiss(dialog)
                    dialogShowing = false
                }
            })
            if (youngerModeInfo != null) {
                rechargeDialog.setYoungerModeInfo(youngerModeInfo)
            }
            rechargeDialog.show()
        }
    }

    @JvmStatic
    fun isRechargeLimitError(resultCode: Int): Boolean {
        // True only for this single result code.
        return resultCode == -99819
    }

    interface ModifyChargeCallback {
        fun onSuccess()
        fun onServerError(msg: String?)
        fun onFail(msg: String?)
    }
}
