/*
 * Shows the teen-mode dialog that appears when spending or recharging is blocked, and reports its
 * exposure and clicks. A caller sets the limit type, mode info, title, content and callback, then
 * calls show(). The text setters reach the views only after bindViews has run from initView.
 * limitType is shared by collect, show and onClick: 0 selects the consumption page id and event
 * names, and any other value selects the recharge ones. The mode button passes the stored callback
 * to YoungerModeUtil.showYoungerModeSettings before the dialog closes.
 */
package com.qq.reader.view

import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.utils.IReturnYoungerModeCallback
import com.qq.reader.utils.YoungerModeInfo
import com.qq.reader.utils.YoungerModeUtil
import com.qq.reader.view.dialog.Base4TabDialog
import com.qq.reader.view.dialog.Dialog4TabManager
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.ixlefen.component.rdm.RDM

/**
 * 青少年模式下的消费/充值限制弹窗
 */
class YoungerModeRechargeDialog(act: Activity) : Base4TabDialog(act, 1, 17), View.OnClickListener {
    
    // 视图控件
    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var knowButton: TextView? = null
    private var modeButton: TextView? = null

    // 数据相关
    private val hostActivity: Activity = act
    /**
     * Read by collect and show, which both build the same string from modeId and modeTitle; when
     * null, collect leaves x5 unset and show passes null to the button stats.
     */
    private var youngerModeInfo: YoungerModeInfo? = null
    /**
     * Every non-zero value, not only 1, is treated as the recharge case.
     */
    private var limitType: Int = 0 // 0: 消费限制, 其他: 充值限制
    /**
     * Only stored here, to be handed on when the mode button is clicked; a null callback is passed
     * on as null.
     */
    private var callback: IReturnYoungerModeCallback? = null

    /**
     * 关闭弹窗
     */
    private fun dismissDialog() {
        // Dismisses only while the dialog is showing and the host activity is not finishing, so a
        // repeated call, or a call during activity teardown, does nothing.
        mDialog?.let { dialog ->
            if (dialog.isShowing && !activity.isFinishing) {
                dialog.dismiss()
            }
        }
    }

    /**
     * 绑定视图
     */
    fun bindViews() {
        // Every lookup goes through mDialog, so this must run once mDialog holds the inflated
        // layout; initView below calls it.
        titleView = mDialog.findViewById(R.id.tv_younger_title)
        contentView = mDialog.findViewById(R.id.tv_younger_content)
        knowButton = mDialog.findViewById(R.id.tv_i_know)
        knowButton?.setOnClickListener(this)
        modeButton = mDialog.findViewById(R.id.tv_younger_mode)
        modeButton?.setOnClickListener(this)
    }

    /**
     * 设置回调
     */
    fun setCallback(callback: IReturnYoungerModeCallback?) {
        this.callback = callback
    }

    /**
     * 设置内容文本
     */
    fun setContentText(errMsg: String) {
        // Because of ?., a call made before bindViews drops the text instead of keeping it for
        // later.
        contentView?.text = errMsg
    }

    /**
     * 设置青少年模式信息
     */
    fun setYoungerModeInfo(youngerModeInfo: YoungerModeInfo) {
        this.youngerModeInfo = youngerModeInfo
    }

    /**
     * 设置标题文本
     */
    fun setTitleText(title: String) {
        titleView?.text = title
    }

    /**
     * 设置类型
     */
    fun setLimitType(limitType: Int) {
        this.limitType = limitType
    }

    /**
     * 收集统计数据
     */
    override fun collect(set: DataSet?) {
        // Adds to what the base class writes: a page id chosen by limitType, x5 only when mode
        // info is set, and x2 fixed to "1". For example, limitType 2 gives
        // "recharge_limit_window". A null set is ignored because every write uses ?..
        super.collect(set)
        
        // 根据限制类型设置页面ID
        val pageId = if (limitType == 0) "consumption_limit_window" else "recharge_limit_window"
        set?.setData("pdid", pageId)
        
        // 添加模式信息
        youngerModeInfo?.let { info ->
            set?.setData("x5", "{\"bid\":${info.modeId},\"UUID\":\"${info.modeTitle}\"}")
        }
        
        set?.setData("x2", "1")
    }

    /**
     * 处理点击事件
     */
    override fun onClick(v: View?) {
        // Both buttons close the dialog and send an RDM event whose name depends on limitType
        // (P176/P173 for the know button, P175/P172 for the mode button), with the same payload in
        // all four cases. EventTrackAgent.onClick runs after the when for every click, even with a
        // null view.
        when (v?.id) {
            R.id.tv_i_know -> {
                // 点击"我知道了"按钮
                dismissDialog()
                
                if (limitType == 0) {
                    // 消费限制 - 我知道了
                    val hashMap = HashMap<String, String>()
                    hashMap["x1"] = "11200012"
                    hashMap["x2"] = "3"
                    hashMap["x4"] = "768"
                    RDM.stat("event_P176", hashMap, ReaderApplication.getApplicationImp())
                } else {
                    // 充值限制 - 我知道了
                    val hashMap = HashMap<String, String>()
                    hashMap["x1"] = "11200012"
                    hashMap["x2"] = "3"
                    hashMap["x4"] = "768"
                    RDM.stat("event_P173", hashMap, ReaderApplication.getApplicationImp())
                }
            }
            R.id.tv_younger_mode -> {
                // 点击青少年模式按钮
                YoungerModeUtil.showYoungerModeSettings(activity, this.callback)
                dismissDialog()
                
                if (limitType == 0) {
                    // 消费限制 - 青少年模式
                    val hashMap = HashMap<String, String>()
                    hashMap["x1"] = "11200012"
                    hashMap["x2"] = "3"
                    hashMap["x4"] = "768"
                    RDM.stat("event_P175", hashMap, ReaderApplication.getApplicationImp())
                } else {
                    // 充值限制 - 青少年模式
                    val hashMap = HashMap<String, String>()
                    hashMap["x1"] = "11200012"
                    hashMap["x2"] = "3"
                    hashMap["x4"] = "768"
                    RDM.stat("event_P172", hashMap, ReaderApplication.getApplicationImp())
                }
            }
        }
        EventTrackAgent.onClick(v)
    }

    /**
     * 显示弹窗
     */
    override fun show() {
        // After the base show, this sends the exposure event (P174 for consumption, P171 for
        // recharge, with x2 "1" where clicks send "3"). It then sets the manager state to 2 and
        // binds the button stats.
        super.show()
        
        if (limitType == 0) {
            // 消费限制弹窗曝光
            val hashMap = HashMap<String, String>()
            hashMap["x1"] = "11200012"
            hashMap["x2"] = "1"
            hashMap["x4"] = "768"
            RDM.stat("event_P174", hashMap, ReaderApplication.getApplicationImp())
        } else {
            // 充值限制弹窗曝光
            val hashMap = HashMap<String, String>()
            hashMap["x1"] = "11200012"
            hashMap["x2"] = "1"
            hashMap["x4"] = "768"
            RDM.stat("event_P171", hashMap, ReaderApplication.getApplicationImp())
        }
        
        // 设置状态为2
        Dialog4TabManager.getInstance().setState(2)
        
        // 设置埋点
        val modeInfoJson = youngerModeInfo?.let { 
            "{\"bid\":${it.modeId},\"UUID\":\"${it.modeTitle}\"}"
        }
        // Rebound on each show; with no mode info both stats get a null string.
        StatisticsBinder.bindStatistical(knowButton, AppStaticButtonStat("I_see", modeInfoJson))
        StatisticsBinder.bindStatistical(modeButton, AppStaticButtonStat("close_teen_mode", modeInfoJson))
    }

    /**
     * 初始化视图
     */
    override fun initView(width: Int, height: Int) {
        // Ignores width and height; it turns off the night mask, lets an outside touch cancel the
        // dialog, and binds the views.
        setEnableNightMask(false)
        setCanceledOnTouchOutside(true)
        bindViews()
    }

    /**
     * 无需加载数据，直接回调完成
     */
    override fun loadAdImage(listener: Base4TabDialog.onDataFinishListener?, handler: Handler) {
        // There is nothing to load, so the listener is told at once that loading succeeded.
        listener?.onSuccess()
    }

    /**
     * 获取布局资源ID
     */
    override fun getLayoutRes(): Int = R.layout.qr_layout_younger_mode_recharge_dialog

    companion object
}
