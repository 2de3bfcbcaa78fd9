/*
 * Shows a single book in an information-stream card with the cover on the left and a bottom row of
 * collection and read counts. setBookRankTag fills the two count labels and shows or hides each
 * one. It hides the rank text and icon, then moves the bottom container and toggles rank_container
 * depending on whether any label is visible. setBookIntro reads those same visibilities to choose
 * a one- or two-line intro, so its result depends on whether setBookRankTag has already run for
 * the current model.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.Utility
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil

import org.json.JSONObject

/**
 * 书籍信息流样式，底部显示在阅读人数及标签
 */
class FeedInfoStreamSingleBoolItemView: SingleBookItemView {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * True only when both counts are exactly -1. A count of 0 in either one makes this false, even
     * though setBookRankTag still hides a label whose count is 0.
     */
    private fun hasNoCounts(): Boolean {
        return singleBookModel.getReadCount() == -1 && singleBookModel.getCollectionCount() == -1
    }

    override fun inflateLayout(context: Context?) {
        LayoutInflater.from(context)
            .inflate(R.layout.qr_layout_left_cover_book_view_with_bottom_item, this, true)
        // Adds 8dp above and below the inflated content, and resets left and right padding to 0.
        setPadding(0, YWCommonUtil.dpToPx(8F), 0, YWCommonUtil.dpToPx(8F))
    }

    override fun setBookIntro(bookIntro: String?) {
        // If the layout has no concept_content view, the intro is silently skipped.
        findViewById<TextView>(R.id.concept_content)?.let {
            if(!TextUtils.isEmpty(bookIntro)) {
                // When counts exist and the bottom row shows something, the intro is limited to
                // one line to leave room; otherwise it may use two. The visibilities read here are
                // whatever the last setBookRankTag call left, or the layout defaults if it has not
                // run yet.
                if(!hasNoCounts() && (findViewById<ImageView>(R.id.rank_icon).visibility == View.VISIBLE || findViewById<TextView>(
                        R.id.tv_collection_count
                    ).visibility == View.VISIBLE || findViewById<TextView>(
                        R.id.tv_read_count
                    ).visibility == View.VISIBLE)) {
                    findViewById<TextView>(R.id.concept_content).setSingleLine()
                    findViewById<TextView>(R.id.concept_content).maxLines = 1
                } else {
                    findViewById<TextView>(R.id.concept_content).setSingleLine(false)
                    findViewById<TextView>(R.id.concept_content).maxLines = 2
                }
                findViewById<TextView>(R.id.concept_content).text = bookIntro
                findViewById<TextView>(R.id.concept_content).visibility = View.VISIBLE
            } else {
                // An empty or null intro hides the view entirely instead of leaving a blank line.
                findViewById<TextView>(R.id.concept_content).visibility = View.GONE
            }
        }
    }

    override fun setBookRankTag(taginfo: JSONObject?) {
        // 收藏背景色
        val countBgColor = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(4F))
            .setSolidColor(resources.getColor(com.xx.pay.R.color.common_color_gold100))
            .build()
        // 0.15 × 255 = 38.25, which truncates to an alpha of 38, so the gold fill is only a faint
        // tint behind the text.
        countBgColor.alpha = 0.15f.times(255).toInt()
        // 收藏人数
        findViewById<TextView>(R.id.tv_collection_count).text = StringFormatUtil.formatCount(singleBookModel.getCollectionCount()) + "收藏"
        findViewById<TextView>(R.id.tv_collection_count).background = countBgColor
        // Any count of 0 or less, including the -1 no-data value, hides the label. The text is set
        // before this check, so it is set whether or not the label is shown.
        findViewById<TextView>(R.id.tv_collection_count).visibility =
            if (singleBookModel.getCollectionCount() <= 0) View.GONE else View.VISIBLE
        // 阅读人数
        findViewById<TextView>(R.id.tv_read_count).text =
            StringFormatUtil.formatCount(singleBookModel.getReadCount()) + "读过"

        // A second drawable is built from the first one's constant state, so the read-count label
        // gets its own background object with the same shape and color. Its alpha is then set
        // again to 38.
        val readCountBg = countBgColor.constantState?.newDrawable()
        readCountBg?.alpha = 0.15f.times(255).toInt()
        findViewById<TextView>(R.id.tv_read_count).background = readCountBg
        findViewById<TextView>(R.id.tv_read_count).visibility =
            if (singleBookModel.getReadCount() <= 0) View.GONE else View.VISIBLE

        // Both rank views start hidden on every call, and nothing later in this method shows them.
        // As a result, the rank icon counts as hidden in the checks below.
        findViewById<TextView>(R.id.rank_text).visibility = View.GONE
        findViewById<ImageView>(R.id.rank_icon).visibility = View.GONE

        if (taginfo != null) {
            val bandType: Int = taginfo.optInt("bandType", -1)
            val rankType = Utility.parseInt(taginfo.optString("rank"), 0)
            val actionName = taginfo.optString("actionName", "");

            val rankIconResId: Int

            when (bandType) {
                7 -> {
                    getContext().resources.getColor(com.xx.pay.R.color.common_color_gold50)
                    rankIconResId =
                        getContext().getResources().getColor(com.xx.pay.R.color.common_color_gold500);
                }

                3 -> {
                    rankIconResId =
                        getContext().getResources().getColor(com.xx.pay.R.color.common_color_red500)
                    getContext().resources.getColor(com.xx.pay.R.color.common_color_red50)
                }

                2 -> {
                    rankIconResId =
                        getContext().getResources().getColor(com.xx.pay.R.color.common_color_green500)
                    getContext().resources.getColor(com.xx.pay.R.color.common_color_green50)
                }

                1 -> {
                    rankIconResId =
                        getContext().getResources().getColor(com.xx.pay.R.color.common_color_blue500)
                    getContext().resources.getColor(com.xx.pay.R.color.common_color_blue50)
                }

                else -> {}
            }

            val rankTag: String = actionName
            if (rankTag.isNotEmpty() && bandType < 4) {

            } else {
                if (rankType in 1..2) {
                    findViewById<TextView>(R.id.rank_text).visibility = View.GONE
                    findViewById<ImageView>(R.id.rank_icon).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.rank_text).visibility = View.GONE
                    findViewById<ImageView>(R.id.rank_icon).visibility = View.GONE
                }
            }
        }

        // 情况2：有榜+有计数
        if(!hasNoCounts() && (findViewById<ImageView>(R.id.rank_icon).visibility == View.VISIBLE || findViewById<TextView>(
                R.id.tv_collection_count
            ).visibility == View.VISIBLE || findViewById<TextView>(
                R.id.tv_read_count
            ).visibility == View.VISIBLE)) {
            // Here the bottom row is in use: the container is no longer pinned to the parent's
            // bottom and loses its end margin, and rank_container is shown. For example,
            // collection 1200 and read -1 give hasNoCounts false with the collection label
            // visible, so this branch runs. The cast requires ll_bottom_container's params to be
            // RelativeLayout.LayoutParams; otherwise it throws.
            val params = (findViewById<FrameLayout>(R.id.ll_bottom_container).layoutParams as RelativeLayout.LayoutParams).apply {
                removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                marginEnd = YWCommonUtil.dpToPx(0F)
            }
            // Assigning the params back is what makes the view pick up the changed rules and
            // margin.
            findViewById<FrameLayout>(R.id.ll_bottom_container).layoutParams = params
            findViewById<RelativeLayout>(R.id.rank_container).visibility = View.VISIBLE
            if(findViewById<ImageView>(R.id.rank_icon).visibility == View.VISIBLE && findViewById<TextView>(
                    R.id.tv_collection_count
                ).visibility == View.VISIBLE && findViewById<TextView>(
                    R.id.tv_read_count
                ).visibility == View.VISIBLE) {
                findViewById<TextView>(R.id.tv_collection_count).visibility = View.GONE
            }

        } else {
            // 无榜且无计数：底部栏贴底显示

            val params = (findViewById<FrameLayout>(R.id.ll_bottom_container).layoutParams as RelativeLayout.LayoutParams).apply {
                // This branch runs when both counts are -1, or when neither label is visible (for
                // example, both counts are 0). The container is pinned to the bottom with a 20dp
                // end margin, and rank_container is hidden.
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                marginEnd = YWCommonUtil.dpToPx(20F)
            }
            findViewById<FrameLayout>(R.id.ll_bottom_container).layoutParams = params
            findViewById<RelativeLayout>(R.id.rank_container).visibility = View.GONE
        }
    }

}
