/*
 * Shows a cancelable dialog that announces a new level, with an optional level number, level text
 * and experience text, and a link whose URL the caller sets. The constructor inflates the layout
 * and looks up every view, so the chainable setters can be called right after construction, before
 * the dialog is shown. Each time the dialog is shown, a scale-in animation runs, then the light
 * image rotates without end. The running animator is kept in one field, so a restart or the light
 * image leaving the window cancels it.
 */
package com.xx.reader.signin.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.Utility
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialog
import com.xx.reader.R

/**
 * 升级到新等级后提示用户的对话框
 *
 */
class XXUpgradeSuccessDialog(private val act: Activity) : BaseDialog() {

    private var lightImg: ImageView? = null
    private var levelImg: ImageView? = null
    private var levelNumberTv: TextView? = null
    private var levelTextTv: TextView? = null
    private var experienceTv: TextView? = null
    private var moreTv: TextView? = null
    private var closeImg: ImageView? = null
    /**
     * Holds the animator that is currently running so it can be cancelled. It is null when nothing
     * runs or after the light image is detached.
     */
    private var animatorSet: AnimatorSet? = null

    init {
        initDialog(
            act, null, R.layout.xx_upgrade_success_dialog_layout, 0, false
        )
        dialog.window?.setWindowAnimations(R.style.Animation_alphaAnim)
        setEnableNightMask(false)
        lightImg = findViewById(R.id.xx_upgrade_success_dialog_light) as? ImageView
        lightImg?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            // The rotation repeats forever, so without this cancel it would keep animating the
            // view after the dialog window is gone.
            override fun onViewDetachedFromWindow(v: View) {
                animatorSet?.cancel()
                animatorSet = null
            }
        })
        levelImg = findViewById(R.id.xx_upgrade_success_dialog_level_image) as? ImageView

        levelNumberTv = findViewById(R.id.xx_upgrade_success_dialog_level_number) as? TextView
        levelNumberTv?.typeface = Utility.getTypeface("100", true)

        levelTextTv = findViewById(R.id.xx_upgrade_success_dialog_level_text) as? TextView
        experienceTv = findViewById(R.id.xx_upgrade_success_dialog_experience_text) as? TextView
        moreTv = findViewById(R.id.xx_upgrade_success_dialog_more) as? TextView
        closeImg = findViewById(R.id.xx_upgrade_success_dialog_close) as? ImageView
        closeImg?.setOnClickListener {
            safeDismiss()
            EventTrackAgent.onClick(it)
        }

        // Runs on every show, so showing the same dialog again restarts the animation.
        setOnShowListener {
            startAnimation()
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    /**
     * Six 500 ms animators scale the light image, the level image and the level number from 70% to
     * full size together. The rotation is chained after the level number's Y scale, so it starts
     * at 500 ms and turns the light image once every 10 s (36 degrees per second), restarting from
     * 0 each turn.
     */
    @SuppressLint("ObjectAnimatorBinding")
    fun startAnimation() {
        val scaleAnimator = AnimatorSet()
        // 旋转动画在最后一个缩放动画结束后开始
        val levelNumberScaleY = ObjectAnimator.ofFloat(
            levelNumberTv, "scaleY", *floatArrayOf(0.7f, 1f)
        ).setDuration(500)
        scaleAnimator.play(
            ObjectAnimator.ofFloat(
                lightImg, "scaleX", *floatArrayOf(0.7f, 1f)
            ).setDuration(500)
        ).with(
            ObjectAnimator.ofFloat(
                lightImg, "scaleY", *floatArrayOf(0.7f, 1f)
            ).setDuration(500)
        ).with(
            ObjectAnimator.ofFloat(
                levelImg, "scaleX", *floatArrayOf(0.7f, 1f)
            ).setDuration(500)
        ).with(
            ObjectAnimator.ofFloat(
                levelImg, "scaleY", *floatArrayOf(0.7f, 1f)
            ).setDuration(500)
        ).with(
            ObjectAnimator.ofFloat(
                levelNumberTv, "scaleX", *floatArrayOf(0.7f, 1f)
            ).setDuration(500)
        ).with(
            levelNumberScaleY
        )
        val rotate = ObjectAnimator.ofFloat(
            lightImg, "rotation", *floatArrayOf(0f, 360f)
        )
        rotate.duration = 10000
        rotate.interpolator = LinearInterpolator()
        rotate.repeatCount = ObjectAnimator.INFINITE
        rotate.repeatMode = ObjectAnimator.RESTART
        // Reuses the levelNumberScaleY instance that is already in the set, which is what ties the
        // rotation's start to the end of the scale phase.
        scaleAnimator.play(levelNumberScaleY).before(rotate)

        // Cancels the previous run before replacing it, so two endless rotations never drive the
        // same view.
        animatorSet?.cancel()
        animatorSet = scaleAnimator
        scaleAnimator.start()
    }

    /**
     * Null hides the view with GONE, which also removes its space from the layout. Any non-null
     * string is shown. Returns this for chaining, as the other setters do.
     */
    fun setExperienceText(experienceText: String?): XXUpgradeSuccessDialog {
        if (experienceText == null) {
            experienceTv?.visibility = View.GONE
        } else {
            experienceTv?.text = experienceText
            experienceTv?.visibility = View.VISIBLE
        }

        return this
    }

    /**
     * Shows the number as decimal text, so 5 becomes "5". Null hides the view.
     */
    fun setLevelNumber(levelNum: Int?): XXUpgradeSuccessDialog {

        if (levelNum == null) {
            levelNumberTv?.visibility = View.GONE
        } else {
            levelNumberTv?.text = levelNum.toString()
            levelNumberTv?.visibility = View.VISIBLE
        }

        return this
    }

    fun setLevelText(levelText: String?): XXUpgradeSuccessDialog {

        if (levelText == null) {
            levelTextTv?.visibility = View.GONE
        } else {
            levelTextTv?.text = levelText
            levelTextTv?.visibility = View.VISIBLE
        }
        return this
    }

    /**
     * 设置立即领取按钮点击后的跳转URL
     */
    fun setMoreAction(
        moveUrl: String?
    ): XXUpgradeSuccessDialog {
        // Replaces any earlier listener, so only the URL from the last call is used. The dialog is
        // dismissed only if excuteURL returns without throwing. The click is tracked in both
        // cases.
        moreTv?.setOnClickListener {
            try {
                URLCenter.excuteURL(activity, moveUrl)
                this.safeDismiss()

            } catch (e: Exception) {
                e.printStackTrace()
            }
            EventTrackAgent.onClick(it)
        }
        return this
    }

}
