/*
 * A dialog where the user picks an auto-read level on a seek bar or closes auto-read. Both actions
 * are reported to an AutoReadSettingListener. The constructor inflates the layout and wires the
 * views only when BaseDialog has no dialog yet. Each show() clamps the listener's level into the
 * range, or uses the constructor level when there is no listener. It then sets the seek bar and
 * recolours every view from the reader theme. Dragging reports each level as it changes, releasing
 * the thumb sends a stat event, and the close button dismisses the dialog and then calls onClose.
 */
package com.xx.reader.read.ui.autoread

import android.app.Activity
import android.content.DialogInterface
import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.qq.reader.common.Init
import com.qq.reader.common.stat.RDMStatMapUtil
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialog
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.config.ReaderTheme
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.indicatorseekbar.IndicatorSeekBar
import com.ixlefen.component.indicatorseekbar.OnSeekChangeListener
import com.ixlefen.component.indicatorseekbar.SeekParams
import com.ixlefen.component.rdm.RDM
import kotlin.ranges.IntRange

class AutoReadSettingDialog : BaseDialog {
    private var activity: Activity? = null
    /**
     * This can be read publicly but set only here. Its level takes precedence over initialLevel
     * when syncing.
     */
    var listener: AutoReadSettingListener? = null
        private set
    private var rootView: View? = null
    private var titleView: TextView? = null
    private var dividerView: View? = null
    private var arrowView: AppCompatImageView? = null
    private var levelSeekBar: IndicatorSeekBar? = null
    private var closeView: TextView? = null
    private val levelRange: IntRange
    private val initialLevel: Int

    constructor(
        activity: Activity?,
        levelRange: IntRange,
        level: Int,
        listener: AutoReadSettingListener?
    ) : super() {
        this.activity = activity
        this.levelRange = levelRange
        this.initialLevel = level
        this.listener = listener
        // If mDialog already exists, the views stay null and every later null-safe call on them
        // does nothing.
        if (mDialog == null) {
            initDialog(activity, null, R.layout.dialog_auto_read_setting, 1, true, false, true)
            setEnableNightMask(false)
            // Dim-behind with amount 0 keeps the dim layer but leaves it fully transparent.
            mDialog?.window?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setDimAmount(0f)
            }
            mDialog?.setOnCancelListener { onCancel(it) }
            initViews()
        }
    }

    /**
     * Level and theme are reapplied on every show, so changes made while the dialog was hidden
     * appear the next time it opens.
     */
    override fun show() {
        super.show()
        syncProgress()
    }

    private fun syncProgress() {
        // Clamping example: with range 1..10, a level of 12 becomes 10, 0 becomes 1, and 5 passes
        // unchanged.
        var level = listener?.level ?: initialLevel
        when {
            level > levelRange.last -> {
                level = levelRange.last
            }
            level < levelRange.first -> {
                level = levelRange.first
            }
        }
        levelSeekBar?.setProgress(level.toFloat())
        applyTheme(ReaderConfig.readerTheme)
    }

    private fun initViews() {
        rootView = mDialog?.findViewById(R.id.auto_read_root)
        titleView = mDialog?.findViewById(R.id.auto_read_title)
        dividerView = mDialog?.findViewById(R.id.auto_read_divider)
        arrowView = mDialog?.findViewById(R.id.auto_read_arrow)
        levelSeekBar = mDialog?.findViewById(R.id.auto_read_level)
        closeView = mDialog?.findViewById(R.id.auto_read_close)
        rootView?.setOnClickListener {
            EventTrackAgent.onClick(it)
        }
        arrowView?.setOnClickListener {
            safeDismiss()
            EventTrackAgent.onClick(it)
        }
        //去除自有的提示View
        levelSeekBar?.indicator?.contentView?.visibility = View.GONE
        // The thumb shadow is a 22px outer blur in black with alpha 0x0F, about 6%.
        val color = Color.parseColor("#0F000000")
        val maskFilter = BlurMaskFilter(22f, BlurMaskFilter.Blur.OUTER)
        levelSeekBar?.thumbShadowColor(color, maskFilter)
        // The seek bar bounds follow the levelRange passed to the constructor.
        levelSeekBar?.min = levelRange.first.toFloat()
        levelSeekBar?.max = levelRange.last.toFloat()
        levelSeekBar?.setOnClickListener {
            EventTrackAgent.onClick(it)
        }
        levelSeekBar?.setOnSeekChangeListener(
            object : OnSeekChangeListener {
                override fun onSeeking(seekParams: SeekParams) {
                    // Changes whose fromUser is false, such as setProgress in syncProgress, are
                    // not forwarded to the listener.
                    if (seekParams.fromUser) {
                        listener?.onLevelChanged(seekParams.progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {
                    seekBar?.let {
                        // The stat event records the level at release as the word value.
                        val m = RDMStatMapUtil.getDefaultParams()
                        m["dt"] = "button"
                        m["pdid"] = "new_read_page_menu_progress_window"
                        m["word"] = it.progress.toString()
                        RDM.stat("event_A136", m, Init.b)
                    }
                }


            })
        // The dialog is dismissed before the listener's onClose runs.
        closeView?.setOnClickListener {
            mDialog?.dismiss()
            listener?.onClose()
            EventTrackAgent.onClick(it)
        }
    }

    private fun onCancel(dialog: DialogInterface) {
    }

    /**
     * Track alpha is 0.08 (20 of 255) for progress and 0.04 (10) for the background. RGB is 246
     * when miscService reports the app in the foreground. Otherwise it is 17, including when the
     * service is null.
     */
    private fun getTrackColor(check: Boolean): Int {
        val alpha = if (check) 0.08f else 0.04f
        val a = alphaToInt(alpha)
        val r: Int
        val g: Int
        val b: Int
        return if (ReaderModule.miscService?.isAppForeground() == true) {
            r = 246
            g = 246
            b = 246
            Color.argb(a, r, g, b)
        } else {
            r = 17
            g = 17
            b = 17
            Color.argb(a, r, g, b)
        }
    }

    /**
     * Tick text follows the same foreground rule, with alpha 0.47 (119) for light and 0.48 (122)
     * for dark.
     */
    private fun getTickTextColor(): Int {
        return if (ReaderModule.miscService?.isAppForeground() == true) {
            val a = alphaToInt(0.47f)
            val r = 246
            val g = 246
            val b = 246
            Color.argb(a, r, g, b)
        } else {
            val a = alphaToInt(0.48f)
            val r = 17
            val g = 17
            val b = 17
            Color.argb(a, r, g, b)
        }
    }

    /**
     * The value is truncated rather than rounded, so 0.47 gives 119, not 120.
     */
    private fun alphaToInt(alpha: Float): Int {
        return (255 * alpha).toInt()
    }

    /**
     * Returns null when the activity or the drawable is missing, which leaves the arrow without an
     * image.
     */
    private fun getTintedDrawable(@DrawableRes res: Int, @ColorInt color: Int): Drawable? {
        val d = ContextCompat.getDrawable(activity ?: return null, res) ?: return null
        DrawableCompat.wrap(d).mutate()
        DrawableCompat.setTint(d, color)
        return d
    }

    private fun applyTheme(theme: ReaderTheme?) {
        // A null theme falls back to ReaderTheme.basic. Text, panel and highlight colours are
        // resolved from that theme's style attributes.
        val t = theme ?: ReaderTheme.basic
        val c = ReadResUtils.resolveColor(activity, t.styleRes, t.id, R.attr.colorText)
        val bg = ReadResUtils.resolveColor(activity, t.styleRes, t.id, R.attr.colorPanel)
        val tc = ReadResUtils.resolveColor(activity, t.styleRes, t.id, R.attr.colorHighlight)
        rootView?.let {
            val drawable = GradientDrawable()
            val r = 16.toDimensionInt().toFloat()
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f) // top left and top right only
            drawable.setColor(bg)
            it.background = drawable
        }
        titleView?.setTextColor(c)
        dividerView?.setBackgroundColor(getTrackColor(false))
        arrowView?.setImageDrawable(getTintedDrawable(R.drawable.auto_read_back, c))
        // The thumb takes the panel background colour.
        levelSeekBar?.thumbColor(bg)
        levelSeekBar?.tickTextsColor(getTickTextColor())
        levelSeekBar?.trackBackgroundColor(getTrackColor(false))
        levelSeekBar?.trackProgressColor(getTrackColor(true))
        closeView?.setTextColor(tc)
    }

    /**
     * The caller implements this. level supplies the value used at each show, onLevelChanged
     * receives user drags, and onClose fires after the close button dismisses the dialog.
     */
    interface AutoReadSettingListener {

        val level: Int

        fun onLevelChanged(level: Int)

        fun onClose()
    }
}
