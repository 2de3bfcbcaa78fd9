/*
 * Shows a full-screen overlay of the current screen while the night mode changes. showMask
 * snapshots the caller's decor view into the shared screenShot, then starts this activity with no
 * enter animation. onCreate uses the snapshot as its window background and finishes itself after
 * 400 ms, fading out. onDestroy drops the shared bitmap, so each snapshot serves one mask.
 */
package com.xx.reader.darkmode

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.view.drawToBitmap
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.hook.view.HookFragmentActivity
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.basic.R

/**
 * 切换遮罩所在的 Activity
 */
class DarkModeMaskActivity : HookFragmentActivity() {

    companion object {
        private val TAG = "DarkModeMaskActivity"

        /**
         * Shared between showMask and onCreate; set before the activity starts and cleared in
         * onDestroy.
         */
        private var screenShot: Bitmap? = null

        fun setScreenShot(screenShot: Bitmap?) {
            this.screenShot = screenShot
        }

        fun showMask(activity: Activity?) {
            if (activity == null) {
                return
            }
            val rootView: View = activity.window.decorView
            // 获取当前窗口截图，设置为遮罩的背景
            setScreenShot(rootView.drawToBitmap())
            // 展示遮罩
            Logger.i(TAG, "[start] invoked.", true)
            activity.startActivity(Intent(activity, DarkModeMaskActivity::class.java))
            // With zero animations the mask appears at once, so the screenshot covers the screen
            // before the mode changes.
            activity.overridePendingTransition(0, 0)
        }

        private fun finishSelf(activity: DarkModeMaskActivity) {
            // 关闭自身
            activity.finish()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.alpha_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_mask)
        val image = findViewById<ImageView>(R.id.switch_mask_image)
        // The layout's image is hidden, so only the screenshot background shows.
        image?.visibility = View.GONE

        val rootView: View = window.decorView
        rootView.background = if (screenShot != null) BitmapDrawable(resources, screenShot) else null
        // 延迟关闭
        val activity: DarkModeMaskActivity = this
        // The 400 ms delay outlasts the 150 ms wait before DarkModeManager toggles the mode, so
        // the switch happens under the mask.
        window.decorView.postDelayed({ finishSelf(activity) }, 400)

        // 配置系统栏
        ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).statusBarColorInt(0).init()
    }

    override fun onDestroy() {
        super.onDestroy()
        screenShot = null
    }

    override fun onResume() {
        super.onResume()
        Logger.i(TAG, "[onResume] invoked.", true)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Logger.i(TAG, "[onWindowFocusChanged] invoked.", true)
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }
}
