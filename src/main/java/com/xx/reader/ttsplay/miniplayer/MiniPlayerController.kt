/*
 * Shows a floating listen-along mini player over the content frame of activities registered
 * through allowActivityForMiniPlayer. As an activity lifecycle callback it records the activity on
 * resume and adds a MiniPlayerWindow to android.R.id.content when that activity is allowed and
 * playback is playing or paused. On pause it clears the current activity and removes the window.
 * Building the singleton registers a state observer with XxTtsPlayManager, so each playback state
 * change refreshes or removes the window in the resumed activity. One generated view id, shared by
 * all windows, lets find, replace and remove work on any root.
 */
package com.xx.reader.ttsplay.miniplayer

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.qq.reader.component.logger.Logger
import com.xx.reader.R
import com.xx.reader.api.tts.ITtsStateObserver
import com.xx.reader.api.tts.TtsPlayState
import com.xx.reader.ttsplay.XxTtsPlayManager
import com.ixlefen.baseutil.YWResUtil

/**
 * 听书小窗播放器控制器（单例）
 */
internal class MiniPlayerController private constructor(): ActivityLifecycleCallbackAdapter {

    private val tag: String = "MiniPlayerController"

    companion object {
        /**
         * The synchronized lazy builds the controller on first access and runs its init block
         * then, so the state observer is registered once.
         */
        val instance: MiniPlayerController by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MiniPlayerController()
        }
    }

    /**
     * Generated once for the singleton. Because addMiniPlayerView replaces any view with this id,
     * a root holds at most one mini player.
     */
    private val miniPlayerViewId = View.generateViewId()

    /**
     * A set, so registering the same activity twice has no extra effect. Entries stay strongly
     * referenced until onActivityDestroyed removes them.
     */
    private val allowedActivities = mutableSetOf<Activity>()

    /**
     * Non-null only between onActivityResumed and onActivityPaused. State changes arriving outside
     * that span find no root, and updatePlayerStatus then does nothing.
     */
    private var currentActivity: Activity? = null

    /**
     * 添加允许在listActivity里展示听书小窗播放器
     */
    fun allowActivityForMiniPlayer(activity: Activity) {
        // Takes effect on the activity's next onActivityResumed, not immediately.
        allowedActivities.add(activity)
    }

    /**
     * 向rootView里添加小窗播放器view
     */
    fun addMiniPlayerView(rootView: FrameLayout?, layoutParams: FrameLayout.LayoutParams?) {
        // Shadowed as vars so a null layoutParams can be replaced by the default built below.
        var rootView = rootView
        var layoutParams = layoutParams
        if (rootView == null) {
            Logger.w(tag, "addMiniPlayerView failed. rootView == null", true)
            return;
        }

        // An existing window is removed and rebuilt rather than duplicated.
        if (rootView!!.findViewById<View?>(miniPlayerViewId) != null) {
            Logger.w(
                tag,
                "addMiniPlayerView failed. already has View with miniPlayerViewId. ",
                true
            )
            removeMiniPlayerView(rootView)
        }

        val xxTtsPlayManager = XxTtsPlayManager

        // Nothing is added unless playing or paused. updatePlayerStatus applies the same check
        // and removes the window when it fails.
        if (!(xxTtsPlayManager.isPlayingState() || xxTtsPlayManager.isPaused())) {
            Logger.w(
                tag,
                "addMiniPlayerView failed. playerStatus = TtsPlayState.UNINITIALIZED.",
                true
            )
            return
        }

        if (!(xxTtsPlayManager.isPlayingState() || xxTtsPlayManager.isPaused() || xxTtsPlayManager.getBookInfo() != null)) {
            Logger.w(tag, "addMiniPlayerView failed. playerStatus not correct.", true)
            return
        }

        val miniPlayerWindow = MiniPlayerWindow(rootView!!.getContext())
        miniPlayerWindow.setId(miniPlayerViewId)
        // Play toggles: pause while playing, resume while paused, and otherwise seek to the
        // manager's current position in the current book. Close releases the manager but does not
        // remove this view itself.
        miniPlayerWindow.miniButtonClickListener = object : MiniPlayerWindow.OnMiniButtonClickListener {
            override fun onPlayOrResume() {
                Logger.i(tag, "MiniPlayerWindow playOrResume invoked", true)
                val xxTtsPlayManager = XxTtsPlayManager
                if (xxTtsPlayManager.isPlayingState()) {
                    xxTtsPlayManager.pause()
                } else if (xxTtsPlayManager.isPaused()) {
                    xxTtsPlayManager.resumePlayback()
                } else {
                    // Book id, chapter id and offset are each passed as null when the manager has
                    // no book or position.
                    val currentPosition = XxTtsPlayManager.getCurrentPosition()
                    xxTtsPlayManager
                        .seekTo(
                            xxTtsPlayManager.getBookInfo()?.id,
                            currentPosition?.chapterId, currentPosition?.absoluteOffset
                        )
                }
            }

            override fun close() {
                Logger.i(tag, "MiniPlayerWindow close invoked", true)
                XxTtsPlayManager.release()
            }
        }

        // Caller-supplied params are used as given. The default wraps content, sits at the bottom,
        // and uses a 20dp start margin and an 80dp bottom margin.
        if (layoutParams == null) {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER_VERTICAL or Gravity.BOTTOM
            layoutParams.setMargins(
                YWResUtil.getDimension2(rootView.getContext(), R.dimen.common_dp_20).toInt(),
                0,
                0,
                YWResUtil.getDimension2(rootView.getContext(), R.dimen.common_dp_80).toInt()
            )
        }

        // The book is set before adding so the cover load is posted. updatePlayState picks the
        // icon and starts or pauses rotation from the current manager state.
        miniPlayerWindow.bookInfo = xxTtsPlayManager.getBookInfo()
        miniPlayerWindow.updatePlayState()
        rootView.addView(miniPlayerWindow, layoutParams)
    }

    fun removeMiniPlayerView(rootView: ViewGroup?) {
        Logger.i(tag, "removeMiniPlayerView invoked.", true)
        // Only the view with the shared id is removed. A null root or a root without a window does
        // nothing.
        val view = rootView?.findViewById<View?>(miniPlayerViewId)
        if (view != null) {
            rootView?.removeView(view)
        }
    }

    /**
     * Does nothing when the root or the window is missing. Removes the window once it is neither
     * playing nor paused, and otherwise refreshes book and icon.
     */
    fun updatePlayerStatus(rootView: ViewGroup?) {
        Logger.i(tag, "updatePlayerStatus invoked.", true)
        val miniPlayerWindow = rootView?.findViewById<View?>(miniPlayerViewId)
        // The type check also fails for a null root or missing view, so nothing is created here;
        // only addMiniPlayerView creates windows.
        if (miniPlayerWindow is MiniPlayerWindow) {
            val xxTtsPlayManager = XxTtsPlayManager
            if (!(xxTtsPlayManager.isPlayingState() || xxTtsPlayManager.isPaused())) {
                rootView?.removeView(miniPlayerWindow)
                return
            }
            miniPlayerWindow.bookInfo = xxTtsPlayManager.getBookInfo()
            miniPlayerWindow.updatePlayState()
        }
    }

    private fun attachMiniPlayer(activity: Activity) {
        Logger.i(tag, "attachMiniPlayer invoked.", true)
        // Activities that were never registered get no window.
        if (!allowedActivities.contains(activity)) {
            Logger.w(tag, "allowedActivityForMiniPlayer contains .$activity", true)
            return
        }
        val rootView = activity.findViewById<ViewGroup?>(android.R.id.content)
        // If the content view is not a FrameLayout, the safe cast yields null and
        // addMiniPlayerView logs and returns.
        addMiniPlayerView(rootView as? FrameLayout?, null)
    }

    private fun detachMiniPlayer(activity: Activity) {
        Logger.i(tag, "detachMiniPlayer invoked.", true)
        val rootView = activity.findViewById<ViewGroup?>(android.R.id.content)
        removeMiniPlayerView(rootView)
    }

    private fun updateCurrentActivityPlayerStatus() {
        Logger.i(tag, "updateCurActivityPlayerStatus invoked.", true)
        val rootView = currentActivity?.findViewById<ViewGroup?>(android.R.id.content)
        updatePlayerStatus(rootView)
    }

    init {
        // Every state change refreshes only the window of the currently resumed activity.
        XxTtsPlayManager.addStateObserver(object : ITtsStateObserver {
            override fun onStateChanged(state: TtsPlayState) {
                updateCurrentActivityPlayerStatus()
            }
        })
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Set before attaching so later state changes reach this activity's window.
        currentActivity = activity
        attachMiniPlayer(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // The window is removed on every pause and rebuilt with fresh state on the next resume, so
        // a background activity never keeps a stale one.
        currentActivity = null
        detachMiniPlayer(activity)
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        // Drops the reference to the destroyed activity. The activity must be registered again to
        // show the player.
        if (allowedActivities.contains(activity)) {
            allowedActivities.remove(activity)
        }
    }
}
