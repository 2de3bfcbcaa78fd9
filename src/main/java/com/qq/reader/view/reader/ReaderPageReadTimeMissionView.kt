/*
 * Draws the current read-time mission on the reading page through ReadTimeMissionManager, and runs
 * a ValueAnimator as the mission's read timer. Mission changes trigger a redraw, and a finished
 * mission triggers the manager's finish handling. Theme changes of type 1 also trigger a redraw.
 * Once the view is attached, it registers a receiver on the sibling page footer, whose events 1000
 * and 1001 start and pause the timer. Detaching cancels the timer. Clicks count only when the
 * touch is released inside viewParam.touchRect.
 */
package com.qq.reader.view.reader

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.activity.ReaderPageActivity
import com.qq.reader.common.login.LoginManager
import com.qq.reader.common.mission.MissionChangeListener
import com.qq.reader.common.mission.MissionGate
import com.qq.reader.common.mission.MissionInfo
import com.qq.reader.common.mission.readtime.ReadTimeMissionManager
import com.qq.reader.common.receiver.EventReceiver
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.readpage.readerui.PageFooter
import com.qq.reader.module.readpage.readerui.ReaderPageSwither
import com.qq.reader.module.readpage.readerui.theme.ReaderUiListener
import com.qq.reader.module.readpage.readerui.theme.ThemeManager
import com.qq.reader.readengine.kernel.BookCore
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookView
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil

class ReaderPageReadTimeMissionView: HookView {

    companion object{
        /**
         * Held in the companion, so one value is shared by every instance. onDraw adds it to 12dp
         * in pixels: with 12dp at 36px and an offset of 4, prepare gets 40.
         */
        private var textOffset = 0
        fun setTextOffset(textOffset: Int) {
            Companion.textOffset = textOffset
        }
    }

    private var pageFooter: PageFooter? = null
    var activity:ReaderPageActivity?=null
    private var missionInfo: MissionInfo? = null
    /**
     * One animator is reused for the life of the view. It is restarted, paused and resumed by the
     * timer methods and cancelled on detach.
     */
    private var animator = ValueAnimator()
    /**
     * Built once; onDraw prepares it on each draw and onTouchEvent reads its touchRect.
     */
    private val viewParam = ReadTimeMissionManager.ViewParam(context)
    private val missionListener = object : MissionChangeListener {
        override fun onMissionChanged(type: Int, missionInfo: MissionInfo?) {
            val newMissionInfo = ReadTimeMissionManager.getCurrentMission()
            // && binds tighter than ||, so a redraw happens when the current mission changed, or
            // when the stored mission equals the passed one and the type is progress or cleared.
            val isSpeciallyNeedUpdate = type == MissionChangeListener.TYPE_PROGRESS || type == MissionChangeListener.TYPE_CLEARED
            // 数据有变化进行页面刷新
            if (this@ReaderPageReadTimeMissionView.missionInfo != newMissionInfo
                    || this@ReaderPageReadTimeMissionView.missionInfo == missionInfo && isSpeciallyNeedUpdate) {
                postInvalidate()
                // Finish is judged from the passed missionInfo, not the newly fetched one, and
                // only on the redraw branch. post runs the finish handling on the UI thread after
                // this callback returns.
                if (ReadTimeMissionManager.isMissionFinished(missionInfo)) {
                    post {
                        ReadTimeMissionManager.onMissionFinished(context)
                    }
                }
            }
            // The stored mission is updated even when no redraw happened.
            this@ReaderPageReadTimeMissionView.missionInfo = newMissionInfo
        }
    }
    private val pageUiListener = object : ReaderUiListener {
        override fun onUiChanged(type: Int, state: ThemeManager.State?) {
            // Any other UI change type is ignored.
            if (type == 1) {
                postInvalidate()
            }
        }
    }

    private val timerReceiver = object : EventReceiver<Any> {
        override fun onEvent(type: Int, data: Any?) {
            // Event types other than 1000 and 1001 are ignored.
            when (type) {
                1000 -> {
                    // 开启三分钟
                    Logger.i("ReadTimeMissionView", "timerEventReceiver | open 3 min limit")
                    startReadTimer()
                }
                1001 -> {
                    // 3分钟到时
                    Logger.i("ReadTimeMissionView", "timerEventReceiver | reach 3 min limit", true)
                    pauseTimer()
                }
            }
        }
    }

    constructor(context: Context) : super(context) {
        onCreate(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        onCreate(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        onCreate(context)
    }

    private fun onCreate(context: Context){
        setOnClickListener { view ->
            this.context?.let {
                // The cast throws ClassCastException if the view's context is not a
                // ReaderBaseActivity.
                ReadTimeMissionManager.onMissionClick(it as ReaderBaseActivity)
            }
            EventTrackAgent.onClick(view)
        }
        ReadTimeMissionManager.addMissionChangeListener(missionListener)
        ThemeManager.getInstance().addListener(pageUiListener)
    }

    override fun onDraw(canvas: Canvas) {
        viewParam.prepare(canvas, YWCommonUtil.dpToPx(12f) + textOffset)
        viewParam.paint.textSize = resources.getDimensionPixelSize(R.dimen.um).toFloat()
        ReadTimeMissionManager.drawMission(this, viewParam)
    }

    /***
     * 开始计时
     * @param restart 是否重新开始一次新的计时
     */
    fun startReadTimer(restart: Boolean = false) {
        // Each of the gates below cancels the animator before returning, so a running timer stops
        // whenever a condition fails.
        if (!MissionGate.isOpen()) {
            animator.cancel()
            return
        }
        if (!ReadTimeMissionManager.isMissionOpen()) {
            animator.cancel()
            return
        }
        if (!LoginManager.isLoggedIn()) {
            animator.cancel()
            return
        }
        val from = ReadTimeMissionManager.getCurrentMission()
        // Only a current mission whose target time is exactly 300000 keeps the timer; no mission
        // or any other target cancels it.
        if (from == null || from.getTargetTime() != 300000) {
            animator.cancel()
            return
        }
        if (restart) {
            animator.cancel()
            // Animates from current to target progress over the remaining span: current 120000 and
            // target 300000 give a 180000 ms run.
            animator.setFloatValues(from.getCurrentTime().toFloat(), from.getTargetTime().toFloat())
            animator.duration = (from.getTargetTime() - from.getCurrentTime()).toLong()
            // Clearing the old listeners keeps repeated restarts from stacking callbacks that
            // query the footer's reading time.
            animator.removeAllUpdateListeners()
            animator.addUpdateListener {
                pageFooter?.getCurrentReadingTime()
            }
            animator.start()
            Logger.i("ReadTimeMissionView",
                    "play | restart = $restart, duration = ${animator.duration}", true)
        } else if (animator.isPaused) {
            animator.resume()
        }
    }

    fun pauseTimer() {
        // Has no effect if the animator is not running.
        animator.pause()
    }

    /** The page area whose pages the view follows: it shows or hides for the page now shown. */
    fun attachPageSwitcher(pageSwither: ReaderPageSwither?) {
        onPageSwitched(pageSwither)
    }

    /** The reading page is no longer visible: the timer stops until it is started again. */
    fun onPagePause() {
        pauseTimer()
    }

    fun onPageSwitched(pageSwither: ReaderPageSwither?) {
        // A null switcher gives a null book core, which keeps the view visible.
        updateVisibility(pageSwither?.getBookCore())
    }

    fun updateVisibility(bookCore: BookCore?) {
        // The kernel lays out text and EPUB books alike, chapter by chapter: the view hides on the
        // first page of a chapter (of a plain text book, on its first page).
        val curPosition = if (bookCore != null && bookCore.isReady()) bookCore.getEngine().getCurrentPosition() else null
        // A null or unready book core keeps the view visible.
        val isLastPage = curPosition != null && curPosition.getChapterOffset() <= 0
        // A chapter offset of 0 or less hides the view; an offset of 250 shows it.
        visibility = if (isLastPage) View.GONE else View.VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Assumes the parent is a View; the footer stays null if it has no child with this id.
        pageFooter = (parent as View).findViewById(R.id.pagefooter)
        // The check stops a reattach from registering the receiver twice; with a null footer, both
        // calls are skipped.
        if (pageFooter?.hasReceiver(timerReceiver) == false) {
            pageFooter?.addReceiver(timerReceiver)
        }
    }

    override fun onDetachedFromWindow() {
        // cancel rather than pause means a later plain startReadTimer() will not resume; only
        // restart = true starts the timer again.
        super.onDetachedFromWindow()
        //界面消失后停止计时
        animator.cancel()
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return false
        // Touches outside the rect return false, so they pass to other views; a DOWN inside
        // returns true so that the matching UP arrives here.
        val contains = viewParam.touchRect.contains(event.x ,event.y)
        if (contains && event.action == MotionEvent.ACTION_UP){
            performClick()
        }
        return contains
    }


}
