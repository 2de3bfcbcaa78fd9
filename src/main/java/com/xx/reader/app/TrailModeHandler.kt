/*
 * Keeps a trial-mode flag and per-source "dialog already shown" flags in one named key-value
 * store, and shows agreement dialogs that start, keep or leave trial mode. The launch dialog turns
 * trial mode on. The scene dialogs leave it through exitTrailMode when the user agrees, and leave
 * it unchanged when the user declines. Each outcome is reported through Callback. Every scene
 * dialog loads a bundled asset page when the network is unavailable and a server page otherwise.
 */
package com.xx.reader.app

import android.content.Context
import android.view.View
import com.qq.reader.appconfig.Config
import com.qq.reader.common.config.CommonConfig
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ReaderToast
import com.xx.reader.ReaderApplication
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.launch.CommonAgreementDialog
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.component.kvstorage.KVStorage

/**
 * getSharedPreferences, getEditor and applyEditor come from KVStorage; as a singleton object,
 * every call reads and writes the same store named by storageName.
 */
object TrailModeHandler : KVStorage() {

    private const val tag = "TrailModeHandler"

    private const val storageName = "trail_mode_storage"


    /**
     * 是否处于增值试用期
     */
    private const val keyIsTrailMode = "key_of_is_trail_mode"

    /**
     * 当前功能是否曾展示过增值试用特有弹窗
     */
    private const val keyHadShownTrailMode = "key_of_had_shown_trail_mode"

    /**
     * onResult(true) comes from the start button of the launch dialog and from every decline
     * button, none of which clears trial mode; false follows exitTrailMode or refusing the launch
     * dialog.
     */
    interface Callback {
        fun onResult(confirm: Boolean)
    }

    fun isTrailMode(): Boolean {
        return getSharedPreferences(storageName).getBoolean(keyIsTrailMode, false)
    }

    fun setTrailMode(isTrailMode: Boolean) {
        applyEditor(getEditor(storageName).putBoolean(keyIsTrailMode, isTrailMode))
    }

    /**
     * The key is built per source, so source "tts" is stored as "key_of_had_shown_trail_mode_tts"
     * and each feature is tracked separately.
     */
    fun setTrailDialogShown(source: String, hasShown: Boolean) {
        applyEditor(getEditor(storageName).putBoolean("${keyHadShownTrailMode}_$source", hasShown))
    }


    fun hasShownTrailDialog(source: String): Boolean {
        return getSharedPreferences(storageName).getBoolean("${keyHadShownTrailMode}_$source", false)
    }

    /**
     * 场景B：在试用期仅会弹出一次的功能
     */
    fun showTrailDialogOnFeature(context: Context?, source: String) {
        // Logging happens before the null check, so calls with a null context are still recorded.
        Logger.i(tag, "[checkFeatureShowTrailDialog] source = $source", true)
        if (context == null) {
            return
        }
        // The flag is written only while trial mode is on and right after the dialog is shown,
        // before any button is pressed. Declining still counts as shown, and a feature used
        // outside trial mode can still show the dialog later.
        if (!hasShownTrailDialog(source)) {
            if (isTrailMode()) {
                showTrailDialogA(context, null)
                setTrailDialogShown(source, true)
            }
        }
    }

    /**
     * 首页
     * 在处于增值试用期时，进入APP即弹出试用提醒
     */
    fun showTrailDialogIfNeeded(context: Context?, callback: Callback) {
        // Outside trial mode no dialog appears and the caller gets false at once.
        if (!isTrailMode()) {
            callback.onResult(false)
            return
        }
        // Offline, a page bundled in the app assets is shown instead of the remote agreement URL.
        val url = if (!YWNetUtil.isNetworkAvailable(context)) {
            "file:///android_asset/terms/trail_scene_a.html"
        } else {
            ServerUrl.H5.userAgreementUrl
        }
        // The click lambdas capture this var rather than the built dialog, because the dialog does
        // not exist yet inside the builder chain. It is assigned before show(), so any click sees
        // the real dialog.
        var localDialog: CommonAgreementDialog? = null
        val dialog = CommonAgreementDialog.Builder(context)
            .setTitle("欢迎你使用潇湘书院")
            .setWebUrl(url)
            .setDontAgree("暂不使用") {
                onDeclineLaunchClick(callback, localDialog, it)
            }
            .setAgree("同意") {
                onAcceptLaunchClick(context, callback, localDialog, it)
            }
            .build()
        localDialog = dialog
        dialog.show()
    }

    /**
     * 场景A：首页弹窗
     */
    private fun onAcceptLaunchClick(
        context: Context?,
        callback: Callback,
        dialog: CommonAgreementDialog?,
        view: View
    ) {
        // Trial mode is cleared before the callback runs, so the caller sees the exited state.
        TrailModeHandler.exitTrailMode(context)
        callback.onResult(false)
        dialog?.dismiss()
        EventTrackAgent.onClick(view)
    }

    private fun onDeclineLaunchClick(
        callback: Callback,
        dialog: CommonAgreementDialog?,
        view: View
    ) {
        // Declining writes nothing to storage; the callback runs before the dialog is dismissed.
        callback.onResult(true)
        dialog?.dismiss()
        EventTrackAgent.onClick(view)
    }


    /**
     * 首次进入APP弹窗
     * 进入增值试用时提示用户选择是否开启增值试用
     */
    fun showLaunchTrailDialog(context: Context, callback: Callback) {
        var localDialog: CommonAgreementDialog? = null
        val dialog = CommonAgreementDialog.Builder(context)
            .setTitle("欢迎你试用潇湘书院")
            .setWebUrl("file:///android_asset/terms/launch_trail_agreement.html")
            .setDontAgree("不同意并退出") {
                onExitTrailClick(localDialog, callback, it)
            }
            .setAgree("开始试用") {
                onStartTrailClick(localDialog, callback, it)
            }
            .build()
        localDialog = dialog
        dialog?.show()
    }

    private fun onStartTrailClick(
        dialog: CommonAgreementDialog?,
        callback: Callback,
        view: View
    ) {
        dialog?.dismiss()
        // The stored flag is set before the callback, so a caller that checks isTrailMode() inside
        // onResult gets true.
        TrailModeHandler.setTrailMode(true)
        CommonConfig.setTrialMode(true)
        callback.onResult(true)
        EventTrackAgent.onClick(view)
    }

    private fun onExitTrailClick(
        dialog: CommonAgreementDialog?,
        callback: Callback,
        view: View
    ) {
        dialog?.dismiss()
        // Refusing stores nothing, so isTrailMode() keeps its previous value.
        callback.onResult(false)
        EventTrackAgent.onClick(view)
    }


    /**
     * 场景B：功能单独弹出
     */
    fun showTrailDialogA(context: Context?, callback: Callback?) {
        // A null context returns without invoking the callback, so the caller receives no result
        // at all.
        if (context == null) {
            return
        }
        val url = if (!YWNetUtil.isNetworkAvailable(context)) {
            "file:///android_asset/terms/trail_scene_b.html"
        } else {
            ServerUrl.H5.vipAgreementUrl
        }

        var localDialog: CommonAgreementDialog? = null
        val dialog = CommonAgreementDialog.Builder(context)
            .setTitle("欢迎你使用潇湘书院")
            .setWebUrl(url)
            .setDontAgree("暂不使用") {
                onDeclineSceneClick(callback, localDialog, it)
            }
            .setAgree("同意") {
                onAcceptSceneClick(localDialog, context, callback, it)
            }
            .build()
        localDialog = dialog
        dialog?.show()
    }

    /**
     * 场景B：接受弹窗
     */
    private fun onAcceptSceneClick(
        dialog: CommonAgreementDialog?,
        context: Context?,
        callback: Callback?,
        view: View
    ) {
        dialog?.dismiss()
        TrailModeHandler.exitTrailMode(context)
        callback?.onResult(false)
        EventTrackAgent.onClick(view)
    }

    /**
     * 场景B：取消弹窗
     */
    private fun onDeclineSceneClick(
        callback: Callback?,
        dialog: CommonAgreementDialog?,
        view: View
    ) {
        callback?.onResult(true)
        dialog?.dismiss()
        EventTrackAgent.onClick(view)
    }

    /**
     * Clears every trial marker the code touches: the stored flag, CommonConfig's trial mode and
     * the user trial state, which is set to 0. It then reruns the app's post-agreement
     * initialization and shows a toast on the given context.
     */
    private fun exitTrailMode(context: Context?) {
        setTrailMode(false)
        CommonConfig.setTrialMode(false)
        Config.UserConfig.setTrialState(0)
        // The flag is reset before lazyInitAfterAcceptAgreement runs, so that call sees
        // hasInitThirdSDK as false.
        ReaderApplication.hasInitThirdSDK = false
        ReaderApplication.getInstance().lazyInitAfterAcceptAgreement()
        ReaderToast.makeTextWithMessage(context, "你已退出试用模式", 0).show()
    }

    /**
     * 场景A：试用提醒弹窗
     */
    fun showTrailDialogB(context: Context?, callback: Callback?) {
        // Uses the same title, offline page and online URL as showTrailDialogIfNeeded, but checks
        // for a null context and takes a nullable callback. A null context therefore ends the call
        // silently.
        if (context == null) {
            return
        }
        val url = if (!YWNetUtil.isNetworkAvailable(context)) {
            "file:///android_asset/terms/trail_scene_a.html"
        } else {
            ServerUrl.H5.userAgreementUrl
        }

        var localDialog: CommonAgreementDialog? = null
        val dialog = CommonAgreementDialog.Builder(context)
            .setTitle("欢迎你使用潇湘书院")
            .setWebUrl(url)
            .setDontAgree("暂不使用") {
                onDeclineTrailClick(callback, localDialog, it)
            }
            .setAgree("同意") {
                onAcceptTrailClick(localDialog, context, callback, it)
            }
            .build()
        localDialog = dialog
        dialog?.show()
    }

    /**
     * 场景A：取消弹窗
     */
    private fun onDeclineTrailClick(
        callback: Callback?,
        dialog: CommonAgreementDialog?,
        view: View
    ) {
        // Declining leaves trial mode untouched and reports true.
        callback?.onResult(true)
        dialog?.dismiss()
        EventTrackAgent.onClick(view)
    }

    /**
     * 场景A：接受弹窗
     */
    private fun onAcceptTrailClick(
        dialog: CommonAgreementDialog?,
        context: Context?,
        callback: Callback?,
        view: View
    ) {
        dialog?.dismiss()
        // exitTrailMode also shows its toast here, before the callback receives false.
        exitTrailMode(context)
        callback?.onResult(false)
        EventTrackAgent.onClick(view)
    }

}
