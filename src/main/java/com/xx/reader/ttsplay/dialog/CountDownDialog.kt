/*
 * Shows a bottom sheet that sets a TTS stop timer, either by chapter count or by minutes, through
 * two split seekbars and a "stop after this chapter" switch. Once the view exists, init() finds
 * the views and fills both seekbars. It then restores their positions from XxTtsPlayManager's
 * status and progress, wires the listeners, and may show a one-time toast. Every control rebuilds
 * the title through getTitleText, and each control clears the others when it changes. The state
 * listener registered in initEvent is removed in onDestroy.
 */
package com.xx.reader.ttsplay.dialog

import android.app.Dialog
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.read.ui.view.SwitchButtonView
import com.xx.reader.ttsplay.XxTtsLocalConfig
import com.xx.reader.ttsplay.XxTtsPlayManager
import com.xx.reader.widget.SplitSeekbarView
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.ting.tts.timer.DefaultStateListener

class CountDownDialog: BaseUbtDialogFragment() {
    companion object {
        private const val TAG = "TimerDialog"
    }

    // View
    private var rootView: ConstraintLayout? = null
    private var line: View? = null
    private var tvTitle: TextView? = null
    private var downBtn: ImageView? = null
    private var switch: SwitchButtonView? = null
    private var chapterSeekbar: SplitSeekbarView<Int>? = null
    private var minuteSeekbar: SplitSeekbarView<Int>? = null

    // 监听器
    private val mStateListener = object : DefaultStateListener() {
        // When the timer ends, the title falls back to the closed text and the switch is
        // unchecked, but neither seekbar is moved here.
        override fun onFinish() {
            super.onFinish()
            val title = SpannableString(getString(R.string.xx_play_timer_close))
            title.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            tvTitle?.text = title
            switch?.isChecked = false
        }

        // No type is passed, so the title's mode follows the manager's current reader status.
        override fun onProgress(progress: Int) {
            tvTitle?.text = getTitleText(progress)
        }
    }

    /**
     * With no attached context it falls back to the base dialog, which gets no bottom-sheet style.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return context?.let {
            BottomSheetDialog(it, R.style.bottom_sheet_dialog_style)
        } ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The window spans the full width, wraps its height and sits at the bottom centre.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog?.window
        window?.let {
            val params = it.attributes
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params?.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            it.attributes = params
            it.attributes.dimAmount = 0.36f
        }
        return inflater.inflate(R.layout.timer_dialog_layout, container, false)
    }

    /**
     * 查找View
     */
    private fun findView() {
        // Views are looked up through the dialog, so this must run after the content view is
        // inflated, which is why init() is called from onViewCreated.
        rootView = dialog?.findViewById(R.id.root_view)
        line = dialog?.findViewById(R.id.timer_divider)
        tvTitle = dialog?.findViewById(R.id.tv_timer_title)
        downBtn = dialog?.findViewById(R.id.iv_down)
        switch = dialog?.findViewById(R.id.switch_timer_play_this_chapter)
        chapterSeekbar = dialog?.findViewById(R.id.seekbar_chapter)
        minuteSeekbar = dialog?.findViewById(R.id.seekbar_minute)

        switch?.setBgAlpha(1f)
        // A root click is only reported for tracking and does nothing else.
        rootView?.setOnClickListener {
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * 初始化方法
     */
    private fun init() {
        // findView must run first because every later step reads the fields it sets, and
        // initSeekbar must fill the data lists before initView positions the bars by data.
        findView()
        initSeekbar()
        initView()
        initEvent()
        showToast()
    }

    /**
     * 获取标题文字，type 为 1 时按时间定时，为 2 时按章节定时
     */
    private fun getTitleText(progress: Int, type: Int = XxTtsPlayManager.getReaderStatus()): CharSequence {
        // Type 1 treats progress as seconds, for example 125 gives 2 min 5 sec. The text before
        // "后" is bold and the part from "后" onward is sized at 10dp.
        var title = when (type) {
            1 -> {
                val min = progress / 60
                val sec = progress % 60
                SpannableString(getString(R.string.xx_play_timer_time_close, min, sec)).also {
                    it.setSpan(AbsoluteSizeSpan(YWCommonUtil.dpToPx(10f)), it.indexOf("后"), it.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    it.setSpan(StyleSpan(Typeface.BOLD), 0, it.indexOf("后"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            2 -> {
                // A single chapter uses the "this chapter" text; any other count is inserted into
                // the template, for example 3 becomes "播完3章".
                if (progress == 1) {
                    SpannableString(getString(R.string.xx_play_timer_this_chapter)).also {
                        it.setSpan(StyleSpan(Typeface.BOLD), 0, it.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                } else {
                    SpannableString(getString(R.string.xx_play_timer_chapter_close, "播完${progress}章")).also {
                        it.setSpan(AbsoluteSizeSpan(YWCommonUtil.dpToPx(10f)), it.indexOf("后"), it.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                        it.setSpan(StyleSpan(Typeface.BOLD), 0, it.indexOf("后"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            }
            else -> {
                SpannableString(getString(R.string.xx_play_timer_close)).also {
                    it.setSpan(StyleSpan(Typeface.BOLD), 0, it.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }
        }
        // Progress 0 overrides every mode with the closed text, so 0 means off for both chapters
        // and minutes.
        if (progress == 0) {
            title = SpannableString(getString(R.string.xx_play_timer_close))
            title.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        return title
    }

    /**
     * 设置事件
     */
    private fun initEvent() {
        // 向下按钮点击事件
        downBtn?.setOnClickListener {
            dismiss()
            EventTrackAgent.onClick(it)
        }
        // “播完本章后停止”按钮点击事件
        switch?.setOnClickListener {
            // isChecked is read before toggle() at the end of this listener. A checked switch
            // turns the chapter timer off by resetting the seekbar, calling prepareReader and
            // showing the closed title. An unchecked switch clears the minute bar and sets a
            // one-chapter range with setReaderRange(2, 1).
            switch?.let { switchView ->
                if (switchView.isChecked) {
                    chapterSeekbar?.setProgress(0f)
                    XxTtsPlayManager.prepareReader()
                    tvTitle?.text = getTitleText(0)
                } else {
                    minuteSeekbar?.setProgress(0f)
                    chapterSeekbar?.setProgressByData(1)
                    XxTtsPlayManager.setReaderRange(2, 1)
                }
                switchView.toggle()
            }
            EventTrackAgent.onClick(it)
        }
        // 注册监听
        XxTtsPlayManager.addStateListener(mStateListener)
        // Any chapter change clears the minute bar. Type 0 calls stopPlayingReader and previews
        // the title, and type 2 only previews it. Type 1 applies the value: 0 calls prepareReader,
        // anything else calls setReaderRange(2, data). The switch is checked only when data is 1,
        // keeping it in step with the one-chapter case.
        chapterSeekbar?.setSeekbarChangedListener(object: SplitSeekbarView.OnSeekBarChangedListener<Int> {
            override fun onChanged(position: Float, data: Int, type: Int) {
                minuteSeekbar?.setProgress(0f)
                when (type) {
                    0 -> {
                        XxTtsPlayManager.stopPlayingReader()
                        tvTitle?.text = getTitleText(data, 2)
                    }
                    1 -> {
                        switch?.isChecked = data == 1
                        if (data == 0) {
                            XxTtsPlayManager.prepareReader()
                            tvTitle?.text = getTitleText(0)
                        } else {
                            XxTtsPlayManager.setReaderRange(2, data)
                        }
                    }
                    2 -> {
                        tvTitle?.text = getTitleText(data, 2)
                    }
                }
            }
        })
        // data is in minutes and is multiplied by 60 for the seconds-based title and range, for
        // example 30 becomes setReaderRange(1, 1800). Any change also clears the chapter bar and
        // unchecks the switch.
        minuteSeekbar?.setSeekbarChangedListener(object: SplitSeekbarView.OnSeekBarChangedListener<Int> {
            override fun onChanged(position: Float, data: Int, type: Int) {
                chapterSeekbar?.setProgress(0f)
                switch?.isChecked = false
                when (type) {
                    0 -> {
                        XxTtsPlayManager.stopPlayingReader()
                        tvTitle?.text = getTitleText(data * 60, 1)
                    }
                    1 -> {
                        if (data == 0) {
                            XxTtsPlayManager.prepareReader()
                            tvTitle?.text = getTitleText(0)
                        } else {
                            XxTtsPlayManager.setReaderRange(1, data * 60)
                        }
                    }
                    2 -> {
                        tvTitle?.text = getTitleText(data * 60, 1)
                    }
                }
            }
        })
    }

    /**
     * 初始化Seekbar
     */
    private fun initSeekbar() {
        // Five labels sit against thirteen values, 0 to 12. The value 0 is the one the listeners
        // treat as off.
        val chapterText = listOf("关", "3", "6", "9", "12")
        val chapter = mutableListOf<Int>()
        for (i in 0..12) {
            chapter.add(i)
        }
        chapterSeekbar?.setData(chapterText, chapter)

        val minuteText = listOf("关", "30", "60", "90", "120")
        val minute = mutableListOf<Int>()
        // This gives 25 values, 0, 5, 10 up to 120 minutes, with 0 meaning off.
        for (i in 0..120 step 5) {
            minute.add(i)
        }
        minuteSeekbar?.setData(minuteText, minute)
    }

    /**
     * 初始化View
     */
    private fun initView() {
        line?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.neutral_border_transparent, null))
        // The duration is passed without a type, so the title's mode comes from the current reader
        // status.
        tvTitle?.text = getTitleText(XxTtsPlayManager.getReaderDuration())
        when (XxTtsPlayManager.getReaderStatus()) {
            // In chapter mode progress is a chapter count, and the switch is checked only when it
            // is 1.
            2 -> {
                val position = XxTtsPlayManager.getReaderProgress()
                chapterSeekbar?.setProgressByData(position)
                switch?.isChecked = position == 1
            }
            1 -> {
                val position = XxTtsPlayManager.getReaderProgress()
                // In minute mode progress is in seconds, so integer division gives minutes, for
                // example 1800 becomes 30.
                minuteSeekbar?.setProgressByData(position / 60)
            }
        }
    }

    /**
     * 显示ToastView
     */
    private fun showToast() {
        // The flag is cleared right after the toast, so the toast shows once each time the flag is
        // set.
        if (XxTtsLocalConfig.isCountdownDialogNeedToast()) {
            ReaderToast.makeTextWithMessage(context, "章节未购买，已关闭上次定时", Toast.LENGTH_SHORT).show()
            XxTtsLocalConfig.saveCountdownDialogNeedToast(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This removes the listener added in initEvent, so the manager stops updating this
        // fragment's views after it is destroyed.
        XxTtsPlayManager.removeStateListener(mStateListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ColorDrawable(0) makes the bottom-sheet container transparent, so only the inflated
        // layout's own background shows.
        dialog?.findViewById<View>(com.xx.reader.R.id.design_bottom_sheet)?.background = ColorDrawable(0)
        init()
    }
}
