/*
 * Shows a titled 5x2 grid of small horizontal book items on top of GroupOf5x2BookItemView,
 * supplying its own layout resource. onBookViewBound restyles each book view with padding, title
 * size and rank-index margin. inflateLayout lets the parent inflate first, then gives
 * item_container a gray background rounded only at the bottom. setRankInto fills the header title,
 * picks a colored title background from the rank type, and wires the more button to open the given
 * URL and record the click.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.ViewHolder
import com.qq.reader.module.feed.card.view.FeedHor2HorSmallBookItemView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.RoundImageView
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil

class GroupOf5x2BookItemViewWithTitle: GroupOf5x2BookItemView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun getResLayoutId(): Int {
        return R.layout.layout_feed_grid_5x2_hor_book_with_title
    }

    override fun onBookViewBound(view: FeedHor2HorSmallBookItemView, index: Int, size: Int) {

        // Index 0 gets 12dp on the left and 8dp on the right. Every other index gets the mirror
        // image: 8dp left and 12dp right.
        if(index == 0) {
            // 修改padding为12，8.0，8.0，8.0
            view.setPadding(
                YWCommonUtil.dpToPx(12F),
                YWCommonUtil.dpToPx(8F),
                YWCommonUtil.dpToPx(8F),
                YWCommonUtil.dpToPx(8F)
            )
        } else {
            // 修改padding为8，8，12，8
            view.setPadding(
                YWCommonUtil.dpToPx(8F),
                YWCommonUtil.dpToPx(8F),
                YWCommonUtil.dpToPx(12F),
                YWCommonUtil.dpToPx(8F)
            )
        }

        // 修改书名的字号为14dp
        val title = ViewHolder.findCachedView<TextView>(view, R.id.tv_book_name)
        // COMPLEX_UNIT_DIP makes 14 a dp value rather than sp, so the size does not follow the
        // system font scale.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)

        // 修改rank Index的左边距为8dp
        val rankIndex = ViewHolder.findCachedView<TextView>(view, R.id.iv_rank_index)
        // The cast requires iv_rank_index to sit in a ConstraintLayout. The params are copied, the
        // copy gets an 8dp left margin, and it is assigned back, which keeps the original
        // constraints.
        val constraintParams = rankIndex.layoutParams as ConstraintLayout.LayoutParams
        rankIndex.layoutParams = ConstraintLayout.LayoutParams(constraintParams).apply {
            leftMargin = YWCommonUtil.dpToPx(8F)
        }
        rankIndex.requestLayout()

    }

    override fun inflateLayout(context: Context?) {
        // The parent inflates first, so item_container exists before its background is replaced.
        super.inflateLayout(context)

        // 设置背景的圆角，仅左下、右下为圆角
        val drawable = GradientDrawable()
        // context must be non-null here; a null context throws at the !! operator.
        drawable.setColor(ResourcesCompat.getColor(context!!.resources, com.xx.pay.R.color.common_color_gray0, null))
        // GradientDrawable takes radii as x,y pairs in the order top-left, top-right,
        // bottom-right, bottom-left. The four zeros keep the top corners square, and the 16dp
        // values round the bottom two.
        drawable.cornerRadii = floatArrayOf(
            0f, 0f, 0f, 0f,
            YWCommonUtil.dpToPx(16F).toFloat(),
            YWCommonUtil.dpToPx(16F).toFloat(),
            YWCommonUtil.dpToPx(16F).toFloat(),
            YWCommonUtil.dpToPx(16F).toFloat()
        )

        findViewById<LinearLayout>(R.id.item_container).background = drawable
    }

    fun setRankInto(rankType: Int, title: String, qurl: String) {
        val rankTitle = findViewById<TextView>(R.id.rand_title)
        rankTitle.text = title

        // 0 is red, 1 blue, 2 yellow and 3 green. Any other value, such as -1 or 4, falls back to
        // the same blue as 1.
        when(rankType) {
            0 -> {
                findViewById<RoundImageView>(R.id.title_bg).setImageResource(R.drawable.title_bg_red)
            }

            1 -> {
                findViewById<RoundImageView>(R.id.title_bg).setImageResource(R.drawable.title_bg_blue)

            }

            2 -> {
                findViewById<RoundImageView>(R.id.title_bg).setImageResource(R.drawable.title_bg_yellow)

            }

            3 -> {
                findViewById<RoundImageView>(R.id.title_bg).setImageResource(R.drawable.title_bg_green)

            }

            else -> {
                findViewById<RoundImageView>(R.id.title_bg).setImageResource(R.drawable.title_bg_blue)

            }
        }

        // Calling this again replaces the previous listener, so only the latest qurl is used.
        findViewById<TextView>(R.id.rank_more).setOnClickListener { onRankMoreClick(qurl, this@GroupOf5x2BookItemViewWithTitle, it) }
    }

    private fun onRankMoreClick(qURL: String, groupOf5x2BookItemViewWithTitle: GroupOf5x2BookItemViewWithTitle, view: View) {
        // The URL is opened only when URLCenter accepts it. The cast to Activity is inside the
        // try, so a non-Activity context or a failure while opening is caught and printed rather
        // than crashing.
        if(URLCenter.isMatchQURL(qURL)) {
            try {
                URLCenter.excuteURL(groupOf5x2BookItemViewWithTitle.context as Activity, qURL)
            } catch ( e : Exception) {
                e.printStackTrace()
            }
        }
        // The click is reported whether or not the URL matched or opened.
        EventTrackAgent.onClick(view)
    }
}
