/*
 * A rounded, bordered tip panel with a title and an arrow, shown during auto reading, whose
 * colours follow the reader theme. The constructor inflates the layout, finds the three child
 * views and colours them once. Inside a ReaderActivity it also observes the shared view model's
 * theme and recolours on each change. It recolours again each time it is attached to the window.
 * Every pass reads ReaderConfig.readerTheme rather than the observed value, so the config must
 * already hold the new theme when the observer fires.
 */
package com.xx.reader.read.ui.autoread

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.config.ReaderTheme
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.baseutil.toDimensionInt

class AutoReadTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Public so a helper can put a click listener on the panel itself rather than on the whole
     * frame.
     */
    val tipView: ConstraintLayout
    private val titleView: TextView
    private val arrowView: ImageView

    /**
     * Stays null outside a ReaderActivity, and then only construction and attach-time colouring
     * apply.
     */
    private var viewModel: ReaderViewModel? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.autoread_tip_layout, this)
        tipView = findViewById(R.id.ll_auto_read_tip)
        titleView = findViewById(R.id.auto_read_tip_title)
        arrowView = findViewById(R.id.auto_read_tip_arrow)
        applyTheme(ReaderConfig.readerTheme)
        if (context is ReaderActivity) {
            viewModel = ViewModelProvider(context).get(ReaderViewModel::class.java)
            // 主题变化时按当前配置的主题重新着色
            viewModel?.theme?.observe(context) { applyTheme(ReaderConfig.readerTheme) }
        }
    }

    /**
     * Recolouring on attach covers a theme change made while the view was detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyTheme(ReaderConfig.readerTheme)
    }

    /**
     * Returns null when the resource can't be loaded, which leaves the arrow with no image.
     */
    private fun createTintedDrawable(@DrawableRes resId: Int, @ColorInt color: Int): Drawable? {
        val base = ContextCompat.getDrawable(context, resId) ?: return null
        DrawableCompat.wrap(base).mutate()
        DrawableCompat.setTint(base, color)
        return base
    }

    /**
     * A null theme falls back to ReaderTheme.basic. The text and panel colours are resolved from
     * the theme's style and id, and the title and arrow both take the text colour. A new
     * background is built on each call: a rectangle with a 45-unit corner radius, filled with the
     * panel colour, with a 1-unit stroke in a fixed colour. Both sizes go through toDimensionInt.
     */
    private fun applyTheme(theme: ReaderTheme?) {
        val currentTheme = theme ?: ReaderTheme.basic
        val textColor = ReadResUtils.resolveColor(
            context,
            currentTheme.styleRes,
            currentTheme.id,
            R.attr.colorText
        )
        val panelColor = ReadResUtils.resolveColor(
            context,
            currentTheme.styleRes,
            currentTheme.id,
            R.attr.colorPanel
        )
        titleView.setTextColor(textColor)
        arrowView.setImageDrawable(createTintedDrawable(R.drawable.img_auto_read_tip, textColor))
        val tipViewDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = toDimensionInt(45).toFloat()
            setColor(panelColor)
            setStroke(toDimensionInt(1), Color.parseColor("#1F000000"))
        }
        tipView.background = tipViewDrawable
    }
}
