/*
 * Shows a bottom-sheet "more" menu for the text-to-speech player, opened through the companion's
 * show with a book id stored in the fragment arguments. onCreateView sizes the window and inflates
 * the layout, then onViewCreated clears the sheet background and calls init. init copies the book
 * id into mBid before findView, initView, initBackground and initEvent run, so the initial switch
 * states, click handlers and statistics all see that id. The two switches start from stored
 * settings and write their new state back on each click, while the other rows open book details,
 * the comment page or the keep-alive guide. calcWaitingToSet runs during setup and again in every
 * onResume, so the count of unset background-play conditions is refreshed when the screen comes
 * back to the front.
 */
package com.xx.reader.ttsplay.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.share.MiscService
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.bookreader.ContentServiceImpl
import com.xx.reader.main.usercenter.AccountService
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.ui.view.SwitchButtonView
import com.xx.reader.ttsplay.XxTtsPlayManager
import com.xx.reader.ttsplay.keepAliveGuide.KeepAliveGuideActivity
import com.ixlefen.baseutil.JsonUtilKt
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.ting.tts.utils.PermissionJumpUtil

class TtsMoreDialog: BaseUbtDialogFragment() {

    companion object {
        private const val TAG = "TtsMoreDialog"
        private const val KEY_BOOK_ID = "key_book_id"

        /**
         * A null bookId is stored as 0, so a dialog opened here always has a non-null mBid, and
         * the book-detail and report actions run with id 0 in that case.
         */
        fun show(bookId: Long?, fragmentManager: FragmentManager){
            TtsMoreDialog().apply {
                arguments = Bundle().apply {
                    putLong(KEY_BOOK_ID,bookId?:0L)
                }
            }.show(fragmentManager, "KeepAliveGuideDialog")
        }
    }

    //rootView
    private var rootView: ConstraintLayout? = null

    //下拉三角
    private var downBtn: ImageView? = null

    //书籍详情
    private var llBookDetail: View? = null

    //自动购买开关
    private var switchAutoBuy: SwitchButtonView? = null

    //播放作者留言开关
    private var switchPlayAuthorWord: SwitchButtonView? = null

    //后台播放设置
    private var keepAliveGuide: View? = null

    //待设置X个
    private var tvWaitingToSet: TextView? = null

    //举报
    private var llReport: View?=null

    /**
     * Set only in init from the arguments. It is null only when no arguments exist, and statistics
     * then receive the string "null" from toString.
     */
    private var mBid: Long?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(1)
        // Makes the window full width and as tall as its content, anchored to the bottom centre,
        // with a light dim behind it.
        dialog?.window?.apply {
            attributes?.width =
                ViewGroup.LayoutParams.MATCH_PARENT //当前window加载的View的宽度
            attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            setAttributes(attributes)

            attributes.dimAmount = 0.36f
        }
        return inflater.inflate(
            R.layout.tts_more_dialog_layout, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // design_bottom_sheet is the container inside the Material BottomSheetDialog. Making it
        // transparent leaves only the inflated layout's own background visible; with a plain
        // Dialog the lookup returns null and nothing changes.
        val bottomSheet: View? = dialog?.findViewById(R.id.design_bottom_sheet)
        bottomSheet?.background = ColorDrawable(Color.TRANSPARENT)
        init()
    }

    private fun findView() {
        rootView = dialog?.findViewById<ConstraintLayout>(R.id.root_view)
        downBtn = dialog?.findViewById<ImageView>(R.id.iv_down)
        llBookDetail = dialog?.findViewById<View>(R.id.ll_book_detail)
        switchAutoBuy = dialog?.findViewById<SwitchButtonView>(R.id.switch_auto_buy)
        switchPlayAuthorWord = dialog?.findViewById<SwitchButtonView>(R.id.switch_play_author_word)
        keepAliveGuide = dialog?.findViewById<View>(R.id.bg_keep_alive_guide)
        tvWaitingToSet = dialog?.findViewById<TextView>(R.id.tv_waiting_to_set)
        llReport = dialog?.findViewById<View>(R.id.ll_report)

        // The listener makes the root clickable, so taps on empty parts of the sheet are consumed
        // and only tracked.
        rootView?.setOnClickListener {
            EventTrackAgent.onClick(rootView)
        }

        llBookDetail?.setOnClickListener {
            // jumpToBookDetail needs an Activity. If the context is not an Activity, the tap is
            // only recorded in statistics.
            if (context is Activity) {
                mBid?.let { id ->
                    MainBridge.jumpToBookDetail(context as Activity, id, "")
                }
            }
            StatisticsBinder.bindStatistical(llBookDetail, AppStaticButtonStat("book_detail", mBid.toString()))
            EventTrackAgent.onClick(llBookDetail)
        }

        //设置是否购买
        switchAutoBuy?.isChecked = ContentServiceImpl.isBookPurchased(mBid)

        // A user without a bound phone gets a login toast and the switch is left unchanged.
        // Otherwise the switch flips and the new state is saved; turning it on also enables auto
        // download, while turning it off shows a toast. The statistic tag follows the new state,
        // so a switch going from on to off binds "auto_buy_close".
        switchAutoBuy?.setOnClickListener {

            //未登录
            if (!AccountService.isBindPhone()) {
                ReaderToast.makeTextWithMessage(context, "请登录后操作", Toast.LENGTH_SHORT).show()
                EventTrackAgent.onClick(switchAutoBuy)
                return@setOnClickListener
            }

            // toggle has to run before isChecked is read, because every call below uses the state
            // after the click.
            switchAutoBuy?.toggle()
            // If the switch view is missing, false is passed, which means auto-buy is turned off.
            ContentServiceImpl.updateAutoBuy(mBid, switchAutoBuy?.isChecked?:false, false)
            //打开自动购买时开启自动下载
            if (switchAutoBuy?.isChecked == true) {
                ContentServiceImpl.setAutoDownload(activity, true)
            } else {
                if (context != null) {
                    ReaderToast.makeTextWithMessage(context, "自动购买已关闭", Toast.LENGTH_SHORT).show()
                }
            }

            if (switchAutoBuy?.isChecked == true) {
                StatisticsBinder.bindStatistical(switchAutoBuy, AppStaticButtonStat("auto_buy_open", mBid.toString()))
            } else {
                StatisticsBinder.bindStatistical(switchAutoBuy, AppStaticButtonStat("auto_buy_close", mBid.toString()))
            }
            EventTrackAgent.onClick(switchAutoBuy)
        }

        //设置留言音
        switchPlayAuthorWord?.isChecked = ReadSettingHolder.enabled

        // The same toggle-first order applies here. The new value is saved to ReaderConfig and
        // pushed to the player through refreshAuthorWords, and the toast tells the user it takes
        // effect from the next chapter.
        switchPlayAuthorWord?.setOnClickListener {
            switchPlayAuthorWord?.toggle()
            ReaderConfig.setAutoReadPlayAuthorWord(switchPlayAuthorWord?.isChecked == true)
            XxTtsPlayManager.refreshAuthorWords(switchPlayAuthorWord?.isChecked == true)
            if (context != null) {
                ReaderToast.makeTextWithMessage(context, "设置成功，下一章生效", Toast.LENGTH_SHORT).show()
            }

            if (switchPlayAuthorWord?.isChecked == true) {
                StatisticsBinder.bindStatistical(switchPlayAuthorWord, AppStaticButtonStat("writer_message_open", mBid.toString()))
            } else {
                StatisticsBinder.bindStatistical(switchPlayAuthorWord, AppStaticButtonStat("writer_message_close", mBid.toString()))
            }

            EventTrackAgent.onClick(switchPlayAuthorWord)
        }

        llReport?.setOnClickListener {
            // With no current chapter, ccid is null and openComment receives 0.
            val current: ChapterInfo? = XxTtsPlayManager.getCurrentChapter()
            val ccid: Long? = current?.ccid

            if (context is Activity) {
                mBid?.let { id ->
                    MiscService.openComment(context as Activity, id, ccid?: 0L)
                }
            }
            StatisticsBinder.bindStatistical(llReport, AppStaticButtonStat("report", mBid.toString()))
            EventTrackAgent.onClick(llReport)
        }
    }

    /**
     * A BottomSheetDialog is used only while a context is attached; otherwise the base fragment's
     * default dialog is returned.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return context?.run {
            BottomSheetDialog(this, R.style.bottom_sheet_dialog_style)
        } ?: super.onCreateDialog(savedInstanceState)
    }

    /**
     * mBid has to be assigned before findView, because findView reads it for the initial auto-buy
     * state and for every handler's statistics.
     */
    private fun init(){
        mBid = arguments?.getLong(KEY_BOOK_ID)

        findView()
        initView()
        initBackground()
        initEvent()
    }

    private fun initEvent(){
        downBtn?.setOnClickListener {
            dismiss()
            EventTrackAgent.onClick(downBtn)
        }
        // Opens the keep-alive guide screen. When the user returns, onResume recalculates the
        // waiting-to-set count.
        keepAliveGuide?.setOnClickListener {
            context?.let {
                KeepAliveGuideActivity.start(it)
            }
            StatisticsBinder.bindStatistical(keepAliveGuide, AppStaticButtonStat("background_play", mBid.toString()))
            EventTrackAgent.onClick(keepAliveGuide)
        }
    }

    /**
     * Both switches get the same off, on and thumb colours. invalidate redraws them at once with
     * the new colours.
     */
    private fun initBackground(){
        switchAutoBuy?.apply {
            setBgColor(YWResUtil.getColor(context, R.color.neutral_surface_strong))
            setBgAlpha(1F)
            setSelectedBgColor(YWResUtil.getColor(context, R.color.primary_surface_emphasis))
            setThumbColor(YWResUtil.getColor(context, R.color.primary_content_on_emphasis))
            //需要调用后立刻刷新
            invalidate()
        }

        switchPlayAuthorWord?.apply {
            setBgColor(YWResUtil.getColor(context, R.color.neutral_surface_strong))
            setBgAlpha(1F)
            setSelectedBgColor(YWResUtil.getColor(context, R.color.primary_surface_emphasis))
            setThumbColor(YWResUtil.getColor(context, R.color.primary_content_on_emphasis))
            //需要调用后立刻刷新
            invalidate()
        }
    }

    private fun initView(){
        calcWaitingToSet()
    }

    /**
     * System settings may change while the dialog is in the background, so the count is
     * recalculated each time it resumes.
     */
    override fun onResume() {
        super.onResume()
        calcWaitingToSet()
    }

    /**
     * 计算未设置开关的个数
     */
    private fun calcWaitingToSet() {
        // Adds one for each of three conditions: notifications disabled, power-save mode on, and
        // battery optimisation not ignored. The result is between 0 and 3, and without a context
        // it stays 0. For example, notifications off and power save on give 2, which fills the
        // string placeholder, while 0 clears the text.
        var noSetCount: Int = 0
        context?.run {
            if(!PermissionJumpUtil.isNotificationEnabled(this)) {
                noSetCount++
            }

            if (PermissionJumpUtil.isPowerSaveModeOn(this)) {
                noSetCount++
            }

            if (!PermissionJumpUtil.isIgnoringBatteryOptimizations(this)) {
                noSetCount++
            }
        }

        if(noSetCount != 0) {
            tvWaitingToSet?.text = getString(R.string.xx_play_protection_waiting_to_set, noSetCount)
        } else {
            tvWaitingToSet?.text = ""
        }
    }

    /**
     * Adds the page id "player_more_menu", x2 = "1" and x5 as JSON with a single "bid" entry. The
     * bid is an empty string when mBid is null, and "123" when mBid is 123.
     */
    override fun collect(set: DataSet?) {
        super.collect(set)
        set?.put("pdid", "player_more_menu")
        set?.put("x2","1")

        var bidStr = ""
        mBid?.let { bidStr = it.toString() }
        Logger.d(TAG, "collect bid = $bidStr")
        set?.put("x5", JsonUtilKt.toJson(
            hashMapOf<String, String>().apply {
                put("bid", bidStr)
            }
        ))
    }
}
