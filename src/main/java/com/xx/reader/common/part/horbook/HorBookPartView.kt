/*
 * Shows one horizontal book entry from a HorBookPartViewModel. The layout is inflated into the
 * view itself at construction, and setPartViewModel copies each non-null model field into its
 * child view. Null cover, title, centerText and bottomTag leave their child as an earlier bind set
 * it, which matters when the view is reused. coverTag and closeVisible always set their view's
 * visibility. The close listener depends on the visibility the model sets, so
 * setOnCloseClickListener belongs after setPartViewModel.
 */
package com.xx.reader.common.part.horbook

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qq.reader.pageframe.part.IPartView
import com.qq.reader.pageframe.part.IPartViewModel
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.view.RoundImageView
import com.xx.reader.R
import com.ixlefen.baseutil.YWStringUtils
import com.ixlefen.component.imageloader.YWImageLoader

class HorBookPartView : HookConstraintLayout, IPartView<IPartViewModel> {

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * attachToRoot is true, so the inflated children become direct children of this layout. The
     * width matches the parent and the height wraps content.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        LayoutInflater.from(context)
            .inflate(R.layout.xx_layout_item_horbook, this, true)
        layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setCloseStatistics(iItemStatistical: IStatistical) {
        StatisticsBinder.bindStatistical(findViewById<ImageView>(R.id.ivClose),iItemStatistical)
    }

    /**
     * Visibility is read at call time. If ivClose is not VISIBLE at that moment, any existing
     * listener is removed instead of the given one being set.
     */
    fun setOnCloseClickListener(listener: OnClickListener) {
        val ivClose = findViewById<ImageView>(R.id.ivClose)
        if (ivClose.visibility == View.VISIBLE) {
            findViewById<ImageView>(R.id.ivClose).setOnClickListener(listener)
        } else {
            findViewById<ImageView>(R.id.ivClose).setOnClickListener(null)
        }
    }

    override val containerView: View
        get() = this

    /**
     * Any model that is not a HorBookPartViewModel makes this cast throw ClassCastException.
     */
    override fun setPartViewModel(model: IPartViewModel) {
        setPartViewModel(model as HorBookPartViewModel)
    }

    fun setPartViewModel(model: HorBookPartViewModel) {
        model.cover?.apply {
            YWImageLoader.displayImageWithPlaceholders(findViewById<RoundImageView>(R.id.ivCover), this)
        }
        model.title?.apply {
            findViewById<TextView>(R.id.tvTitle).text = this
        }
        model.centerText?.apply {
            findViewById<TextView>(R.id.tvCenterText).text = YWStringUtils.formatParagraphs(this.toString(), false)
        }
        model.bottomTag?.apply {
            findViewById<TextView>(R.id.tvBottomTag1).text = this
            findViewById<TextView>(R.id.tvBottomTag1).visibility = View.VISIBLE
        }
        model.coverTag?.apply {
            findViewById<TextView>(R.id.tvCoverTag).text = this
            findViewById<TextView>(R.id.tvCoverTag).visibility = View.VISIBLE
        }?: kotlin.run {
            findViewById<TextView>(R.id.tvCoverTag).visibility = View.GONE
        }
        // A null closeVisible counts as false and hides the button.
        if (model.closeVisible == true) {
            findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivClose).visibility = View.GONE
        }
    }
}
