/*
 * Renders a section header row: the view inflates a fixed title layout into itself, and
 * setPartViewModel then binds a TitlePartViewModel. The bind picks a background or a category icon
 * from type, shows either a countdown time view or a "more" link, and fills the title, subtitle
 * and image. Child views are looked up once by id and kept in a map, so later setters reuse the
 * same instances. setLimitTime only acts after a bind with a non-null time has made the time view
 * visible.
 */
package com.xx.reader.common.part.title

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.part.IPartView
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.RoundImageView
import com.xx.reader.R
import com.xx.reader.common.ui.widget.SourceHanTextView
import com.xx.reader.widget.XXBookTimeItemTitlePartView
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.component.imageloader.YWImageLoader

class TitlePartView : HookConstraintLayout, IPartView<TitlePartViewModel> {

    companion object {
        private const val TAG = "TitlePartView"
    }

    constructor(context: Context) : super(context){
        initView(context, null)
        handler
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        initView(context,attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initView(context,attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.xx_layout_item_title, this, true)
        // These params give full width and content height, set right after inflating so the row
        // has params before any parent assigns its own.
        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override val containerView: View
        get() = this

    /**
     * findCachedView fills this map lazily and never removes entries.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns the cached view for the id, or looks it up with findViewById and stores it if it is
     * non-null. A missing id is never cached and is searched again on each call, and callers' !!
     * then throws. The cast is unchecked, so a wrong T only fails where the view is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findCachedView(id: Int): T? {
        return viewCache[id] as? T ?: findViewById<T?>(id)?.also { viewCache[id] = it }
    }

    /**
     * Does nothing unless a bind with a non-null model.time has made the time view visible, so it
     * must be called after setPartViewModel.
     */
    fun setLimitTime(time: Long?) {
        if (findCachedView<XXBookTimeItemTitlePartView>(R.id.timeView)!!.visibility == View.VISIBLE) {
            Logger.i(TAG, "limitTime = $time", true)
            findCachedView<XXBookTimeItemTitlePartView>(R.id.timeView)!!.setData(time, 1)
        }
    }

    fun setBgDrawable(drawable: Drawable?) {
        findCachedView<RoundImageView>(R.id.ivBg)!!.background = drawable
    }

    fun setMoreClickListener(listener: OnClickListener) {
        findCachedView<TextView>(R.id.tvMore)!!.setOnClickListener(listener)
    }

    fun setMoreIStatistical(iStatistical: IStatistical) {
        StatisticsBinder.bindStatistical(
            findCachedView<TextView>(R.id.tvMore)!!, iStatistical
        )
    }


    /**
     * 设置“更多”文字颜色，并将右侧箭头着色为同一颜色
     */
    fun setMoreTextColor(color: Int) {
        findCachedView<TextView>(R.id.tvMore)!!.setTextColor(color)
        var drawArrow = getDrawableFromRes(
            R.drawable.ic_bookstore_section_arrow_right, context
        )
        drawArrow?.let {
            // setCompoundDrawables draws at the drawable's own bounds, so without this the arrow
            // would have zero size.
            it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
            DrawableCompat.setTint(it, color)
            findCachedView<TextView>(R.id.tvMore)!!
                .setCompoundDrawables(null, null, it, null)
        }

    }

    override fun setPartViewModel(model: TitlePartViewModel) {
        // 1: title with background, 0: normal title, otherwise: title with category icon
        findCachedView<SourceHanTextView>(R.id.tvTitle)!!.setCompoundDrawables(null, null, null, null)
        // The title icon is cleared just above so a reused view keeps no old category icon. A null
        // type fails both checks and takes the icon branch.
        if (model.type == 1) {
            background = YWResUtil.getDrawable2(
                context,
                R.drawable.skin_neutral_surface
            )
        } else if (model.type == 0) {
            background = YWResUtil.getDrawable2(
                context,
                R.drawable.shape_round_solid_top_r16_neutral_surface
            )

        } else {
            setBackgroundResource(0)
            val drawable = YWResUtil.getDrawable2(context, R.drawable.category_icon)
            // Bounds are set to 20dp square because setCompoundDrawables ignores intrinsic size.
            drawable.setBounds(0, 0, YWCommonUtil.dpToPx(20F), YWCommonUtil.dpToPx(20F))
            (findCachedView<SourceHanTextView>(R.id.tvTitle))!!.setCompoundDrawables(
                drawable,
                null,
                null,
                null
            )
        }
        // A time takes precedence over moreText: when both are set, the time view shows and the
        // more link is hidden.
        if (model.time != null) {
            findCachedView<XXBookTimeItemTitlePartView>(R.id.timeView)!!.setData(
                model.time, 1
            )
            findCachedView<XXBookTimeItemTitlePartView>(R.id.timeView)!!.visibility =
                View.VISIBLE
            findCachedView<TextView>(R.id.tvMore)!!.visibility = View.GONE
        } else {
            findCachedView<XXBookTimeItemTitlePartView>(R.id.timeView)!!.visibility =
                View.GONE
            if (model.moreText != null) {
                findCachedView<TextView>(R.id.tvMore)!!.text = model.moreText
                findCachedView<TextView>(R.id.tvMore)!!.visibility = View.VISIBLE
            } else {
                findCachedView<TextView>(R.id.tvMore)!!.visibility = View.GONE
            }
        }
        val title = model.title
        // When title is null, the subtitle is hidden even if subTitle is set. The title text is
        // emptied so a reused row shows no old title.
        if (title != null) {
            findCachedView<SourceHanTextView>(R.id.tvTitle)!!.text = title
            if (model.subTitle.isNullOrEmpty()) {
                findCachedView<TextView>(R.id.tvSubTitle)!!.visibility = View.GONE
            } else {
                findCachedView<TextView>(R.id.tvSubTitle)!!.text = model.subTitle
                findCachedView<TextView>(R.id.tvSubTitle)!!.visibility = View.VISIBLE
            }
        } else {
            findCachedView<SourceHanTextView>(R.id.tvTitle)!!.text = ""
            findCachedView<TextView>(R.id.tvSubTitle)!!.visibility = View.GONE
        }

        val iconRes = model.imageUrl
        // A null imageUrl clears the image so a reused view shows no previous picture. Any
        // drawable from setBgDrawable is the view's background and stays in place.
        if (iconRes != null) {
            findCachedView<RoundImageView>(R.id.ivBg)!!.let {
                YWImageLoader.displayImageSized(it, iconRes)
            }
        } else {
            findCachedView<RoundImageView>(R.id.ivBg)!!.setImageDrawable(null)
        }
    }

}
