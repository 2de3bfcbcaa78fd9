/*
 * Shows a free-reading benefit popup from the xx_mission_dialog layout, with buttons chosen by
 * login state in initViews. Logged-out users see only a login button that dismisses the dialog and
 * starts login. Logged-in users get a close button and a button that opens the bookstore.
 * bindPopConfig fills the title, subtitle and image from a PopConfig and attaches statistics to
 * the main button. collect tags the dialog's exposure data with a page id chosen by login state.
 */
package com.xx.reader.newuser.ui

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseDialog
import com.xx.reader.R
import com.xx.reader.newuser.data.PopConfig
import com.ixlefen.component.imageloader.YWImageLoader

/**
 *  免费弹框
 */
class XXAllFreeDialog(activity: Activity) : BaseDialog() {


    /**
     * Click handlers receive the dialog explicitly, and each reports the click to EventTrackAgent
     * after acting.
     */
    companion object {
        @JvmStatic
        private fun onLoginClick(dialog: XXAllFreeDialog, v: View) {
            // Dismisses before starting login; the safe cast means login is not started when the
            // host activity is not a ReaderBaseActivity.
            dialog.dismiss()
            (dialog.activity as? ReaderBaseActivity)?.startLogin()
            EventTrackAgent.onClick(v)
        }

        @JvmStatic
        private fun onCloseClick(dialog: XXAllFreeDialog, v: View) {
            dialog.safeDismiss()
            EventTrackAgent.onClick(v)
        }

        @JvmStatic
        private fun onBookstoreClick(dialog: XXAllFreeDialog, v: View) {
            JumpActivityUtil.goToBookstore(dialog.activity, null, false, "100001", 0)
            dialog.safeDismiss()
            EventTrackAgent.onClick(v)
        }

        /**
         * The did value depends on login state at the moment statistics are filled, not when the
         * dialog was built.
         */
        @JvmStatic
        private fun fillStatistics(set: DataSet) {
            set.put("dt", "button")
            if (LoginManager.isLogin()){
                set.put("did", "receive")
            }else{
                set.put("did", "log_in")
            }
            set.put("x2", "3")
        }


    }

    private var tipBtn: ImageView? = null
    private var titleTv: TextView? = null
    private var titleAssistTv: TextView? = null
    private var giftIcon: ImageView? = null
    private var closeBtn: Button? = null
    private var knowBtn: Button? = null

    init {
        initDialog(
            activity,
            null,
            R.layout.xx_mission_dialog,
            1,
            true
        )
        // initViews must come after initDialog, because its lookups need the inflated layout.
        setEnableNightMask(true)
        initViews()
    }

    private fun initViews() {
        tipBtn = findViewById(R.id.tip_btn) as ImageView
        titleTv = findViewById(R.id.title) as TextView
        titleAssistTv = findViewById(R.id.title_assist) as TextView
        giftIcon = findViewById(R.id.mission_gift_icon) as ImageView
        // Slightly dims the gift image in dark mode.
        giftIcon?.alpha = if (NightModeUtil.isDarkMode()) 0.9f else 1f
        closeBtn = findViewById(R.id.close_btn) as Button
        knowBtn = findViewById(R.id.know_btn) as Button
        // Login state is read only once; if it changes while the dialog is open, the buttons and
        // listeners are not rebuilt.
        if (!LoginManager.isLogin()) {
            tipBtn?.visibility = View.GONE
            closeBtn?.visibility = View.GONE
            knowBtn?.text = "立即登录"
            knowBtn?.setOnClickListener { onLoginClick(this, it) }
        } else {
            tipBtn?.visibility = View.VISIBLE
            closeBtn?.setOnClickListener { onCloseClick(this, it) }
            knowBtn?.text = "去书城浏览"
            knowBtn?.setOnClickListener { onBookstoreClick(this, it) }
        }
    }

    override fun collect(set: DataSet?) {
        super.collect(set)
        if (LoginManager.isLogin()) {
            set?.put("pdid", "receive_limited_exemption")
        } else {
            set?.put("pdid", "login_receive_benefits")
        }
        set?.put("x2", "1")
    }

    /**
     * Call after construction, because it writes to views that are looked up in init.
     */
    fun bindPopConfig(popConfig: PopConfig) {
        titleTv?.text = popConfig.newTitle
        titleAssistTv?.text = popConfig.newSubTitle
        YWImageLoader.displayImageSized(giftIcon, popConfig.newGiftImgUrl)
        StatisticsBinder.bindStatistical(knowBtn) { fillStatistics(it) }
    }
}
