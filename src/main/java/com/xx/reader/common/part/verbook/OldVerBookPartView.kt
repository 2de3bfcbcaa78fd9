/*
 * Binds an OldVerBookPartViewModel to an inflated cover-and-text layout. The constructors inflate
 * the layout, and then setPartViewModel fills the cover, two text lines and a cover tag. Child
 * views are looked up through findCachedView, which keeps the result of each successful lookup in
 * viewCache. Each text field sets both its text and its visibility, so a later bind fully replaces
 * what an earlier bind showed. The one exception is the cover, which is only changed when a URL is
 * present.
 */
package com.xx.reader.common.part.verbook

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qq.reader.pageframe.part.IPartView
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.RoundImageView
import com.xx.reader.R
import com.ixlefen.component.imageloader.YWImageLoader

class OldVerBookPartView : HookConstraintLayout,IPartView<OldVerBookPartViewModel> {

    /**
     * Maps a view id to the child found for it, so findViewById runs once per id.
     */
    private val viewCache = mutableMapOf<Int, View>()


    /**
     * The part renders as this layout itself.
     */
    override val containerView: View
        get() = this

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // attachToRoot is true, so the inflated children become direct children of this layout.
        LayoutInflater.from(context).inflate(R.layout.xx_layout_item_old_verbook, this, true)
        // -2 is WRAP_CONTENT, so the part sizes itself to its content in both directions.
        setLayoutParams(ConstraintLayout.LayoutParams(-2, -2))
    }

    /**
     * 设置数据加载
     */
    override fun setPartViewModel(model: OldVerBookPartViewModel) {
        // When coverUrl is null, ivCover keeps whatever image it already had.
        model.coverUrl?.let {
            YWImageLoader.loadImage(findCachedView(R.id.ivCover) as RoundImageView,it)
        }
        model.line1?.let {
            (findCachedView(R.id.tvLine1) as TextView).setText(it)
            (findCachedView(R.id.tvLine1) as TextView).setVisibility(View.VISIBLE)
        } ?: run {
            (findCachedView(R.id.tvLine1) as TextView).setVisibility(View.GONE)
        }
        // Style 1 shows line2 in tvLine2TagStyle, and any other style shows it in tvLine2. The
        // unused view is hidden first, so at most one of the two is visible.
        if (model.style == 1) {
            (findCachedView(R.id.tvLine2) as TextView).setVisibility(View.GONE)
            model.line2?.let {
                (findCachedView(R.id.tvLine2TagStyle) as TextView).setText(it)
                (findCachedView(R.id.tvLine2TagStyle) as TextView).setVisibility(View.VISIBLE)
            } ?: run {
                (findCachedView(R.id.tvLine2TagStyle) as TextView).setVisibility(View.GONE)
            }
        } else {
            (findCachedView(R.id.tvLine2TagStyle) as TextView).setVisibility(View.GONE)
            model.line2?.let {
                (findCachedView(R.id.tvLine2) as TextView).setText(it)
                (findCachedView(R.id.tvLine2) as TextView).setVisibility(View.VISIBLE)
            } ?: run {
                (findCachedView(R.id.tvLine2) as TextView).setVisibility(View.GONE)
            }
        }
        model.coverTag?.let {
            (findCachedView(R.id.tvCoverTag) as TextView).setText(it)
            (findCachedView(R.id.tvCoverTag) as TextView).setVisibility(View.VISIBLE)
        } ?: run {
            (findCachedView(R.id.tvCoverTag) as TextView).setVisibility(View.GONE)
        }
    }


    /**
     * Only non-null results are cached, so an id that is missing is searched again on every call.
     * Callers cast the result without a null check, so every id they pass must exist in the
     * inflated layout.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    companion object
}
