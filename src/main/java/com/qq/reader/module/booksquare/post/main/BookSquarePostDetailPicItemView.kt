/*
 * Shows one picture of a post, with its height scaled from the image's own aspect ratio, plus an
 * optional review-status label. The constructor also takes the full image list and this picture's
 * index. A tap records the picture's on-screen rect in its ImageItem and then opens the preview
 * screen at that index.
 */
package com.qq.reader.module.booksquare.post.main

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.imagepicker.activity.ImagePreviewSaveActivity
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.imagepicker.utils.Utils
import com.qq.reader.common.utils.loadImage
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.utils.comment.CommentUtils
import com.xx.reader.R
import com.ixlefen.baseutil.toDimensionInt as dpToPx
import com.ixlefen.baseutil.setGone as gone
import com.ixlefen.baseutil.setVisible as visible
import com.ixlefen.reader.zebra.BaseViewBindItem

class BookSquarePostDetailPicItemView(
    imageItem: ImageItem,
    private val allImageList: ArrayList<ImageItem>,
    private val previewIndex: Int,
) : BaseViewBindItem<ImageItem, CommonViewHolder>(
    imageItem
) {
    override fun getLayoutId(): Int {
        return R.layout.item_book_square_post_detail_picture
    }

    override fun bindView(holder: CommonViewHolder, activity: Activity): Boolean {
        holder.getView<ImageView>(R.id.iv_pic)?.run {
            // Sizing waits for post so that the view's laid-out width is known. Example: an image
            // 800 wide and 600 high in a 400px-wide view gets 600*400/800 = 300px. A data width of
            // 0 falls back to 200dp, which avoids dividing by zero. Multiplying before dividing
            // keeps integer precision.
            post {
                val layoutParams = this.layoutParams
                layoutParams.height = if (viewData.width == 0) {
                    dpToPx(200)
                } else {
                    viewData.height * width / viewData.width
                }
                requestLayout()

                loadImage(
                    this@run,
                    viewData.path,
                    YWImageOptionUtil.getInstance().defaultConfig()
                )

            }
            setOnClickListener {
                // The on-screen rect is stored on this ImageItem before the preview opens at
                // previewIndex over allImageList.
                viewData.displayRect = Utils.getDisplayRect(this)
                ImagePreviewSaveActivity.startPreviewActivity(
                    activity,
                    0,
                    previewIndex,
                    allImageList
                )
                EventTrackAgent.onClick(it)
            }
        }
        holder.getView<TextView>(R.id.tv_status)?.run {
            // The label appears only when the image's review status maps to non-empty text.
            val s = CommentUtils.getReviewStatus(viewData.imageStatus, false)
            if (s.isNullOrEmpty()) {
                gone()
            } else {
                text = s
                visible()
            }
        }
        return true
    }
}
