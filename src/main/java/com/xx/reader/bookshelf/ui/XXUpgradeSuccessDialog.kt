/*
 * Shows a level-up dialog whose views are bound in init and filled through chained setters, each
 * returning the dialog. When the dialog is shown, it plays an entrance animation: the light, the
 * level image and the level number scale in together, then the light keeps rotating. The running
 * AnimatorSet is held in entranceAnimator. A replay cancels the earlier set, and detaching
 * lightImage cancels it too, so the endless rotation stops once the window goes away. Close and
 * the more link both dismiss the dialog and report the click.
 */
package com.xx.reader.bookshelf.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialog
import com.xx.reader.bookshelf.impl.R

class XXUpgradeSuccessDialog(act: Activity) : BaseDialog(){

    private val activity = act
    private var lightImage: ImageView? = null
    private var levelImage : ImageView? = null
    private var levelNumberText : TextView? = null
    private var levelText : TextView? = null
    private var experienceText : TextView? = null
    private var moreText : TextView? = null
    private var closeButton : ImageView? = null
    /**
     * Holds the only reference to the running set, which is needed to cancel the infinite rotation
     * later.
     */
    private var entranceAnimator : AnimatorSet? = null

    init {
        initDialog(activity,null,R.layout.xx_upgrade_success_dialog_layout,0,false)
        // Can only run after initDialog, since the dialog and its window exist only from that
        // point; this gives the window its own enter and exit animation style.
        dialog.window?.setWindowAnimations(R.style.Animation_alphaAnim)
        setEnableNightMask(false)

        lightImage = findViewById(R.id.xx_upgrade_success_dialog_light) as ImageView?
        levelImage = findViewById(R.id.xx_upgrade_success_dialog_level_image) as ImageView?
        levelNumberText = findViewById(R.id.xx_upgrade_success_dialog_level_number) as TextView?
        levelText = findViewById(R.id.xx_upgrade_success_dialog_level_text) as TextView?
        experienceText = findViewById(R.id.xx_upgrade_success_dialog_experience_text) as TextView?
        moreText = findViewById(R.id.xx_upgrade_success_dialog_more) as TextView?
        closeButton = findViewById(R.id.xx_upgrade_success_dialog_close) as ImageView?


        closeButton?.setOnClickListener {
            onCloseClicked(it)
        }

        // Without this cancel, the repeating rotation would keep its animator running after the
        // dialog closes.
        lightImage?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                entranceAnimator?.cancel()
            }
        })

        // The animation starts on show rather than in init, so it plays while the views are on
        // screen.
        dialog.setOnShowListener {
            onDialogShown(it)
        }

        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    private fun onCloseClicked(view : View){
        safeDismiss()
        EventTrackAgent.onClick(view)
    }

    private fun onDialogShown(dialog: DialogInterface){
        playEntranceAnimation()
    }

    // Scale everything in together, then keep the light rotating endlessly
    @SuppressLint("ObjectAnimatorBinding")
    fun playEntranceAnimation(){

        // Cancelling first stops two sets from driving the same scale and rotation properties at
        // once.
        entranceAnimator?.cancel()
        val set = AnimatorSet()
        entranceAnimator = set
        // Each view scales from 70% to full size over 500 ms on both axes.
        val lightXAnimatorSet = ObjectAnimator.ofFloat(lightImage,"scaleX",0.7f,1.0f).setDuration(500)
        val lightYAnimatorSet = ObjectAnimator.ofFloat(lightImage,"scaleY",0.7f,1.0f).setDuration(500)
        val levelImageXAnimatorSet = ObjectAnimator.ofFloat(levelImage,"scaleX",0.7f,1.0f).setDuration(500)
        val levelImageYAnimatorSet = ObjectAnimator.ofFloat(levelImage,"scaleY",0.7f,1.0f).setDuration(500)
        val numberXAnimatorSet = ObjectAnimator.ofFloat(levelNumberText,"scaleX",0.7f,1.0f).setDuration(500)
        val numberYAnimatorSet = ObjectAnimator.ofFloat(levelNumberText,"scaleY",0.7f,1.0f).setDuration(500)

        // All six scale animators share one start point.
        set.play(lightXAnimatorSet).with(lightYAnimatorSet).with(levelImageXAnimatorSet).with(levelImageYAnimatorSet)
            .with(numberXAnimatorSet).with(numberYAnimatorSet)

        // A full turn every 10 s with a linear interpolator gives constant speed; RESTART with
        // INFINITE repeats forever until cancelled.
        val rotateAnimatorSet = ObjectAnimator.ofFloat(lightImage,"rotation",0f,360f)
        rotateAnimatorSet.duration = 10000
        rotateAnimatorSet.interpolator = LinearInterpolator()
        rotateAnimatorSet.repeatCount = ObjectAnimator.INFINITE
        rotateAnimatorSet.repeatMode = ObjectAnimator.RESTART

        // numberYAnimatorSet ends at 500 ms, so the rotation starts 500 ms after start() and
        // begins only after the scale-in.
        set.play(numberYAnimatorSet).before(rotateAnimatorSet)

        set.start()
    }

    /**
     * A non-null value is shown as its decimal text (5 becomes "5"); null hides the view.
     */
    fun setLevelNumber(number : Int?) : XXUpgradeSuccessDialog{
        if (number != null){
            levelNumberText?.text = number.toString()
            levelNumberText?.visibility = View.VISIBLE
        }else{
            levelNumberText?.visibility = View.GONE
        }

        return this
    }

    /**
     * Null hides the level text; any other value, empty included, is shown.
     */
    fun setLevelText(text : String?) : XXUpgradeSuccessDialog{
        if (text != null){
            levelText?.text = text
            levelText?.visibility = View.VISIBLE
        }else{
            levelText?.visibility = View.GONE
        }

        return this
    }

    /**
     * Same null rule as setLevelText, applied to the experience line.
     */
    fun setExperienceText(text : String?) : XXUpgradeSuccessDialog{
        if (text != null){
            experienceText?.text = text
            experienceText?.visibility = View.VISIBLE
        }else{
            experienceText?.visibility = View.GONE
        }

        return this
    }

    /**
     * The dialog is dismissed only when excuteURL does not throw; the click is reported either
     * way.
     */
    fun setMoreAction(url: String?) : XXUpgradeSuccessDialog{

        moreText?.setOnClickListener {
            try {
                URLCenter.excuteURL(getActivity(),url)
                safeDismiss()
            }catch (e:Exception){
                e.printStackTrace()
            }

            EventTrackAgent.onClick(it)
        }
        return this
    }



}
