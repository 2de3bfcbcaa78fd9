/*
 * Draws one pager title as a book cover with a tag, resizing the item and scaling the cover as the
 * pager offset changes. The constructor places the inflated item in a centred 62dp-wide frame and
 * keeps the cover, image and tag views; c widens the item to 80dp and grows the cover, f restores
 * 62dp and shrinks it back, and setUrl fills image and tag.
 */
package com.qq.reader.module.feed.widget.tabs

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.utils.Utility
import com.qq.reader.common.utils.ViewHolder
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.YWImageLoader

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class ReadEndPageRecommendTitleView : CommonPagerTitleView {
    private var bookCoverLayout: View? = null
    private var bookCoverImg: ImageView? = null
    private var bookTagTv: TextView? = null
    /**
     * At full offset the cover reaches 1 + 0.28125 = 1.28125 times its size.
     */
    private val scaleFactor = 0.28125f

    constructor(context: Context?) : super(context) {
        val contentView =
                LayoutInflater.from(getContext()).inflate(R.layout.layout_reader_end_page_recommend_item, this, false)
        val layoutParams = FrameLayout.LayoutParams(YWCommonUtil.dpToPx(62.0f), FrameLayout.LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        setContentView(contentView, layoutParams)
        bookCoverLayout = ViewHolder.get(this, R.id.layout_book_cover_with_tag)
        bookCoverImg = ViewHolder.get(this, R.id.iv_book_cover) as ImageView?
        bookTagTv = ViewHolder.get(this, R.id.tv_book_tag) as TextView?
    }

    override fun a(index: Int, totalCount: Int) {
        super.a(index, totalCount)
    }

    /**
     * Scale grows linearly with positionOffset: 0 gives 1.0, 0.5 gives 1.140625, 1 gives 1.28125.
     * The width is written into the existing layout params in place.
     */
    override fun c(index: Int, totalCount: Int, positionOffset: Float, leftToRight: Boolean) {
        super.c(index, totalCount, positionOffset, leftToRight)
        layoutParams.width = YWCommonUtil.dpToPx(80.0f)
        val scale = scaleFactor * positionOffset + 1.0f
        if (bookCoverLayout != null) {
            // Scaling pivots on a point 61dp from the cover's top; pivotX is set to 20dp only for
            // index 0, other indices keep their current pivot X.
            bookCoverLayout!!.pivotY = YWCommonUtil.dpToPx(61.0f).toFloat()
        }
        if (index == 0 && bookCoverLayout != null) {
            bookCoverLayout!!.pivotX = YWCommonUtil.dpToPx(20.0f).toFloat()
        }
        if (bookCoverLayout != null) {
            bookCoverLayout!!.scaleX = scale
        }
        if (bookCoverLayout != null) {
            bookCoverLayout!!.scaleY = scale
        }
    }

    override fun e(index: Int, totalCount: Int) {
        super.e(index, totalCount)
    }

    override fun f(index: Int, totalCount: Int, positionOffset: Float, leftToRight: Boolean) {
        super.f(index, totalCount, positionOffset, leftToRight)
        layoutParams.width = YWCommonUtil.dpToPx(62.0f)
        // Mirror of c: offset 0 gives 1.28125 and 1 gives 1.0, so the cover shrinks as the offset
        // grows.
        val scale = scaleFactor * (1 - positionOffset) + 1.0f
        if (bookCoverLayout != null) {
            bookCoverLayout!!.scaleX = scale
        }
        if (bookCoverLayout != null) {
            bookCoverLayout!!.scaleY = scale
        }
    }

    /**
     * The string is handed to the image loader as the cover address with the default config; a
     * free book gets tag code 19, any other 0.
     */
    fun setUrl(bookId: String?, isFreeBook: Boolean) {
        val coverUrl: String? = bookId
        YWImageLoader.displayImageWithConfigAndProgress(bookCoverImg, coverUrl,
                YWImageOptionUtil.getInstance().defaultConfig())
        if (isFreeBook) {
            Utility.BookTagUtils.setBookTag(bookTagTv, 19)
        } else {
            Utility.BookTagUtils.setBookTag(bookTagTv, 0)
        }
    }
}
