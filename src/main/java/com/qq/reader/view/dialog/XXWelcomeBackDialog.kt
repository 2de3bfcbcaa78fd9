/*
 * Shows a welcome-back popup that offers either login or close, built on the Base4TabDialog flow.
 * The base class drives setup: loadAdImage reports success at once with nothing to load, and
 * initView sets the window options and then wires the root, the login text and the close image to
 * click handlers and statistics bindings. Each call to show also sets Dialog4TabManager's state
 * and records a show time and a show count in XXAllFreeConfig.
 */
package com.qq.reader.view.dialog

import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.R
import com.xx.reader.appconfig.XXAllFreeConfig

class XXWelcomeBackDialog(act: Activity) : Base4TabDialog(act, 1, 17) {

    private var activity4:Activity = act

    /**
     * Nothing is fetched here; the listener, when given, is told of success straight away so the
     * base flow can go on, and the handler is not used.
     */
    override fun loadAdImage(listener: onDataFinishListener?, handler: Handler) {
        listener?.onSuccess()
    }

    override fun getLayoutRes(): Int = R.layout.xx_layout_welcome_back_dialog

    private fun fillPageStat(set: DataSet) {
        set.put("pdid", "welcome_back_page")
        set.put("x2", "0")
    }

    /**
     * activity4 must be a ReaderBaseActivity, or the cast throws before the dialog is dismissed or
     * the click is tracked.
     */
    private fun onLoginClick(view: View?) {
        (activity4 as ReaderBaseActivity).startLogin()
        safeDismiss()

        EventTrackAgent.onClick(view)
    }

    private fun onCloseClick(view: View?) {
        safeDismiss()
        
        EventTrackAgent.onClick(view)
    }

    fun initViews() {
        val root = mDialog.findViewById<View>(R.id.welcome_back_dialog)
        StatisticsBinder.bindStatistical(root) { set ->
            fillPageStat(set)
        }

        val loginNowText = mDialog.findViewById<TextView>(R.id.welcome_back_login)
        loginNowText.setOnClickListener { view ->
            onLoginClick(view)
        }
        StatisticsBinder.bindStatistical(loginNowText, AppStaticButtonStat("login_now"))

        val closeImg = mDialog.findViewById<ImageView>(R.id.welcome_back_dialog_close)
        closeImg.setOnClickListener { view ->
            onCloseClick(view)
        }
        StatisticsBinder.bindStatistical(closeImg, AppStaticButtonStat("close"))
    }

    /**
     * Window options are set before initViews, and the root's page stat fills pdid and x2 whenever
     * the binder asks for it.
     */
    override fun initView(widthPixels: Int, heightPixels: Int) {
        // 是否显示夜间模式前的蒙层 独立弹窗设为false
        setEnableNightMask(false)
        // 点击空白处的时候是否能够关闭弹框
        setCanceledOnTouchOutside(true)
        initViews()
    }

    /**
     * The bookkeeping runs only after super.show() returns, on every call.
     */
    override fun show() {
        super.show()
        Dialog4TabManager.getInstance().setState(2)
        XXAllFreeConfig.saveNewDeviceLoginDialogTime()
        XXAllFreeConfig.increaseNewDeviceLoginDialogCount()
    }
}
