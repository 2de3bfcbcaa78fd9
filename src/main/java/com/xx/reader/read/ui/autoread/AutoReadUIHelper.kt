/*
 * Drives auto reading for the reader screen. It starts, speeds up or slows, pauses, resumes and
 * stops the view controller's scroll, shows or hides the tip view, and publishes each change to
 * the view model's autoReadState. startAutoReadUI registers this object as a lifecycle observer,
 * loads the saved level, builds the settings dialog and a controller listener, then starts
 * scrolling; closeAutoReadUI undoes all of it. attachView must run first for the tip to appear.
 * The level stays within AutoReadCommon.levelRange and is saved to ReaderConfig on pause and
 * close.
 */
package com.xx.reader.read.ui.autoread

import android.app.Activity
import android.view.View
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ReaderToast
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.anno.AutoReadMode
import com.ixlefen.reader.framework.view.pageflip.AutoReadListener

class AutoReadUIHelper(val activity: Activity?) :
    LifecycleObserver {

    companion object

    private var tipView: AutoReadTipView? = null
    private var settingDialog: AutoReadSettingDialog? = null

    /**
     * Set only when onPause or onStop paused a running scroll. onResume resumes only in that case,
     * so a pause made through pauseAutoRead directly stays paused.
     */
    private var pausedByLifecycle = false
    /**
     * The level is one-based: level 4 selects AutoReadCommon.fontSizes[3].
     */
    private var autoReadLevel: Int = 0

    /**
     * Both stay null when the activity isn't a ReaderActivity, and then every controller call and
     * state update is skipped.
     */
    private var viewModel: ReaderViewModel? = null
    private var bookReader: YWBookReader? = null

    init {
        autoReadLevel = 4 // 默认为 4
        if (activity is ReaderActivity) {
            viewModel = ViewModelProvider(activity).get(ReaderViewModel::class.java)
            bookReader = viewModel?.bookReader
        }
    }

    private fun clampAutoReadLevel() {
        if (autoReadLevel < AutoReadCommon.levelRange.first) {
            autoReadLevel = AutoReadCommon.levelRange.first
        }
        if (autoReadLevel > AutoReadCommon.levelRange.last) {
            autoReadLevel = AutoReadCommon.levelRange.last
        }
    }

    /**
     * The screen-on flag is left on when the dont-sleep setting is on. Removing the observer stops
     * later lifecycle events from reaching this helper.
     */
    private fun closeAutoRead(isLastPageInBook: Boolean) {
        Logger.d("AutoRead", "closeAutoRead")
        if (!ReaderConfig.isDontSleep) {
            AutoReadCommon.setKeepScreenOn(activity?.window, false)
        }
        if (activity is LifecycleOwner) {
            activity.lifecycle.removeObserver(this)
        }
        bookReader?.viewController?.setAutoReadListener(null)
        saveAutoReadLevel()
        if (isAutoReadActive()) {
            bookReader?.viewController?.stopAutoRead()
        }
        // Published last, after the controller has stopped; the end-of-book flag selects
        // CLOSED_ON_END_BOOK.
        viewModel?.autoReadState?.setValue(
            if (isLastPageInBook) AutoReadState.CLOSED_ON_END_BOOK else AutoReadState.CLOSED
        )
    }

    /**
     * Applies the same bounds as clampAutoReadLevel, but to the stored value: a stored level above
     * the range's last loads as the last.
     */
    private fun loadAutoReadLevel(): Int {
        var level = ReaderConfig.getAutoReadLevel()
        if (level < AutoReadCommon.levelRange.first) {
            level = AutoReadCommon.levelRange.first
        }
        if (level > AutoReadCommon.levelRange.last) {
            level = AutoReadCommon.levelRange.last
        }
        return level
    }

    /**
     * Unlike resumeAutoRead, this publishes no RESUMED state, so a lifecycle resume doesn't reach
     * autoReadState observers.
     */
    private fun restoreAutoRead() {
        if (isAutoReadActive() && isAutoReadPaused()) {
            Logger.d("AutoRead", "resumeAutoRead success")
            bookReader?.viewController?.resumeAutoRead()
        } else {
            Logger.d("AutoRead", "resumeAutoRead fail, isAutoReadActive is false")
        }
    }

    /**
     * Clamps before writing, so the stored level is always within the range.
     */
    private fun saveAutoReadLevel() {
        Logger.d("AutoRead", "saveAutoReadLevel, autoReadLevel is $autoReadLevel")
        clampAutoReadLevel()
        ReaderConfig.setAutoReadLevel(autoReadLevel)
    }

    private fun startAutoRead() {
        Logger.d("AutoRead", "startAutoRead")
        // This turns the flag on unconditionally, but closeAutoRead turns it off only when
        // dont-sleep is off.
        AutoReadCommon.setKeepScreenOn(activity?.window, true)
        clampAutoReadLevel()

        // Nothing starts, and no OPENED state is sent, when the activity or controller is missing.
        activity?.let { act ->
            bookReader?.viewController?.let { controller ->
                controller.startAutoRead(
                    act,
                    AutoReadMode.SCROLL,
                    AutoReadCommon.fontSizes[autoReadLevel - 1]
                )
                viewModel?.autoReadState?.setValue(AutoReadState.OPENED)
            }
        }
    }

    fun attachView(view: AutoReadTipView?) {
        Logger.d("AutoRead", "attachView")
        tipView = view
        view?.run {
            // Inside run, tipView is the view's own panel, not this helper's field. The dialog
            // exists only between startAutoReadUI and closeAutoReadUI, so a click outside that
            // span opens nothing.
            tipView.setOnClickListener {
                settingDialog?.show()
                EventTrackAgent.onClick(it)
            }
            // Hidden until startAutoReadUI shows it.
            visibility = View.GONE
        }
    }

    /**
     * 自动阅读档位发生变化
     */
    fun changeAutoReadLevel(newLevel: Int) {
        // Ignored while nothing is scrolling. The new level is clamped before indexing, so a
        // request above the range uses the last entry.
        if (!isAutoReadActive()) {
            return
        }
        Logger.d("AutoRead", "changeAutoReadLevel, new is $newLevel")
        autoReadLevel = newLevel
        clampAutoReadLevel()

        bookReader?.viewController?.setAutoReadSpeed(AutoReadCommon.fontSizes[autoReadLevel - 1])
    }

    /**
     * 界面收起
     */
    fun closeAutoReadUI(isLastPageInBook: Boolean = false) {
        Logger.d("AutoRead", "closeAutoReadUI")
        // Shuts down the controller first, then drops the dialog so the next start builds a fresh
        // one.
        closeAutoRead(isLastPageInBook)
        settingDialog?.safeDismiss()
        settingDialog = null
        if (tipView?.visibility != View.GONE) {
            tipView?.visibility = View.GONE
        }
    }

    /**
     * 是否已经开启自动阅读
     */
    fun isAutoReadActive(): Boolean {
        // False when there is no book reader or controller.
        return bookReader?.viewController?.isAutoReading() == true
    }

    /**
     * 自动阅读是否已暂停
     */
    fun isAutoReadPaused(): Boolean {
        return bookReader?.viewController?.isAutoReadPaused() == true
    }

    /**
     * 在进入后台的时候调用
     */
    fun pauseAutoRead() {
        // Returns early when nothing runs or it is already paused, so ON_PAUSE followed by ON_STOP
        // saves and publishes only once.
        if (!isAutoReadActive() || isAutoReadPaused()) {
            Logger.d("AutoRead", "pauseAutoRead but return")
            return
        }
        Logger.d("AutoRead", "pauseAutoRead")
        saveAutoReadLevel()
        bookReader?.viewController?.pauseAutoRead()
        viewModel?.autoReadState?.setValue(AutoReadState.PAUSED)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Keep
    fun onDestroy() {
        // Also removes the observer registration when the activity is destroyed.
        closeAutoReadUI()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @Keep
    fun onPause() {
        if (isAutoReadActive() && !isAutoReadPaused()) {
            pauseAutoRead()
            pausedByLifecycle = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Keep
    fun onResume() {
        if (pausedByLifecycle) {
            restoreAutoRead()
            pausedByLifecycle = false
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Keep
    fun onStop() {
        // After ON_PAUSE the scroll is already paused, so this only acts if ON_PAUSE didn't pause
        // it.
        if (isAutoReadActive() && !isAutoReadPaused()) {
            pauseAutoRead()
            pausedByLifecycle = true
        }
    }

    /**
     * 恢复自动阅读
     */
    fun resumeAutoRead() {
        if (isAutoReadActive() && isAutoReadPaused()) {
            Logger.d("AutoRead", "resumeAutoRead success")
            bookReader?.viewController?.resumeAutoRead()
            viewModel?.autoReadState?.setValue(AutoReadState.RESUMED)
        } else {
            Logger.d("AutoRead", "resumeAutoRead fail, isAutoReadActive is false")
        }
    }

    /**
     * 开启自动阅读
     */
    fun startAutoReadUI() {
        Logger.d("AutoRead", "startAutoReadUI")
        // A second start while scrolling is refused, so the dialog and listener are not rebuilt.
        if (isAutoReadActive()) {
            Logger.d("AutoRead", "startAutoReadUI fail, isAutoReadActive is true")
            return
        }

        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(this)
        }

        if (tipView?.visibility != View.VISIBLE) {
            tipView?.visibility = View.VISIBLE
        }

        autoReadLevel = loadAutoReadLevel()

        settingDialog = AutoReadSettingDialog(
            activity,
            AutoReadCommon.levelRange,
            4,
            object : AutoReadSettingDialog.AutoReadSettingListener {
                // Read live, so the dialog always sees the current level.
                override val level: Int
                    get() = autoReadLevel

                override fun onLevelChanged(newLevel: Int) {
                    changeAutoReadLevel(newLevel)
                }

                override fun onClose() {
                    ReaderToast.makeText(activity, "已退出自动阅读", 0).show()
                    closeAutoReadUI()
                }
            }
        )

        // Both callbacks end auto reading; onAutoReadStart shows a load-error toast before
        // closing.
        bookReader?.viewController?.setAutoReadListener(object : AutoReadListener {
            override fun onAutoReadStart() {
                ReaderToast.makeText(activity, "加载异常，请刷新页面后重试", 0).show()
                closeAutoReadUI()
            }

            override fun onAutoReadStop() {
                // 已到书末或当前行为 1006 时按读完整本书关闭
                if (bookReader?.progressController?.isLastPageInBook() == true
                    || bookReader?.viewController?.getCurrentLineInfo()?.lineIndex == 1006
                ) {
                    closeAutoReadUI(true)
                } else {
                    closeAutoReadUI(false)
                }
            }
        })

        // The listener is already set when scrolling begins, so controller callbacks have a
        // handler from the start.
        startAutoRead()
    }
}
