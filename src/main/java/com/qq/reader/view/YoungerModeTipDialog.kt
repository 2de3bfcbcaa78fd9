/*
 * Shows a tip dialog that invites the user to enter or leave teen mode, choosing both the action
 * and the button label from modeState. A caller sets the content text and mode state before
 * show(). show then saves the tip show time, sets YoungerModeUtil.hasShownTipDialog, and fills in
 * the label and content. The mode button asks for login only when the host is a ReaderBaseActivity
 * and the user is logged out; otherwise it acts at once, and in both cases the dialog closes right
 * after.
 */
package com.qq.reader.view

import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.appconfig.Config
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticDialogStat
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.utils.IReturnYoungerModeCallback
import com.qq.reader.utils.YoungerModeUtil
import com.qq.reader.view.dialog.Base4TabDialog
import com.qq.reader.view.dialog.Dialog4TabManager
import com.xx.reader.R

class YoungerModeTipDialog(act: Activity, callback: IReturnYoungerModeCallback?) :
    Base4TabDialog(act, 1, 17), View.OnClickListener {
    private var knowButton: TextView? = null
    private var modeButton: TextView? = null
    private var headerIcon: RoundImageView? = null
    private var hostActivity: Activity = act
    private var callback: IReturnYoungerModeCallback? = callback
    private var contentText: String? = null
    /**
     * Only "tip_mode_close" selects closing; any other string, including this default, means
     * entering teen mode.
     */
    private var modeState: String = "tip_mode_open"

    private fun dismissDialog() {
        // Dismisses only while showing and while the host activity is not finishing, so repeated
        // calls do nothing.
        dialog?.let { dialog ->
            if (dialog.isShowing && !activity.isFinishing) {
                dialog.dismiss()
            }
        }
    }

    fun bindViews() {
        headerIcon = dialog.findViewById(R.id.header_icon)
        // The header image is chosen once, at bind time, from the current dark-mode setting.
        if (NightModeUtil.isDarkMode()) {
            headerIcon?.setImageResource(R.drawable.img_teenager_bg_dark)
        } else {
            headerIcon?.setImageResource(R.drawable.img_teenager_bg_light)
        }
        knowButton = dialog.findViewById(R.id.tv_i_know)
        knowButton?.setOnClickListener(this@YoungerModeTipDialog)
        modeButton = dialog.findViewById(R.id.tv_younger_mode)
        modeButton?.setOnClickListener(this@YoungerModeTipDialog)

        val rootView: View = dialog.findViewById(R.id.younger_rootview)
        StatisticsBinder.bindStatistical(
            rootView, AppStaticDialogStat(
                "teen_mode_window"
            )
        )
        StatisticsBinder.bindStatistical(
            knowButton, AppStaticButtonStat("I_see")
        )
        StatisticsBinder.bindStatistical(
            modeButton, AppStaticButtonStat("open_teen_mode")
        )
    }

    /**
     * Only stored here; show copies it into tv_content, and null keeps the layout's own text.
     */
    fun setContentText(content: String?) {
        this.contentText = content
    }

    fun setModeState(modeState: String) {
        this.modeState = modeState
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_i_know -> {
                dismissDialog()
            }
            R.id.tv_younger_mode -> {
                val activity = hostActivity
                // 已经登录状态，直接跳转页面
                if (LoginManager.isLogin() || activity !is ReaderBaseActivity) {
                    handleModeAction()
                } else {
                    // 未登录且是宿主页面，走登录流程
                    activity.setLoginNextTask { result ->
                        if (result == 1) {
                            handleModeAction()
                        }
                    }
                    activity.startLogin()
                }
                dismissDialog()
            }
        }
        EventTrackAgent.onClick(v)
    }

    /**
     * 处理模式相关操作
     */
    private fun handleModeAction() {
        // Reads modeState when it runs, which may be after login, and passes the possibly null
        // callback on.
        if (modeState == "tip_mode_close") {
            YoungerModeUtil.closeYoungerMode(activity, callback)
        } else {
            YoungerModeUtil.showYoungerModeSettings(activity, callback)
        }
    }

    override fun show() {
        // The manager state is set to 2 after the base show, and the show time is saved each time
        // the dialog is shown.
        super.show()
        Dialog4TabManager.getInstance().setState(2)
        // 更新时间戳
        Config.UserConfig.setYoungerModeTipShowTime(System.currentTimeMillis())
        YoungerModeUtil.hasShownTipDialog = true
        // Label and content are applied here from the current fields, so setModeState and
        // setContentText must be called before show.
        modeButton?.text = if (modeState == "tip_mode_close") {
            "关闭青少年模式 >"
        } else {
            "进入青少年模式 >"
        }
        // 设置内容
        contentText?.let {
            dialog.findViewById<TextView>(R.id.tv_content).text = it
        }
    }

    override fun initView(width: Int, height: Int) {
        this.setEnableNightMask(false)
        this.setCanceledOnTouchOutside(true)
        bindViews()
    }

    /**
     * There is nothing to load, so the listener is told at once that loading succeeded.
     */
    override fun loadAdImage(listener: Base4TabDialog.onDataFinishListener?, handler: Handler) {
        listener?.onSuccess()
    }

    override fun getLayoutRes(): Int {
        return R.layout.qr_layout_younger_mode_tip_dialog
    }

    companion object
}
