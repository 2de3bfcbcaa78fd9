/*
 * Shows one comment picture as a 104dp center-cropped thumbnail, and a tap opens a full-screen
 * preview of all the comment's pictures. bind sets the image, the click listener and review
 * statistics keyed by bid and cbid. showPreview converts the list into preview items and starts
 * the preview at this cell's adapter position.
 */
package com.xx.reader.bookcomment.detail

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.imagepicker.activity.ImagePreviewSaveActivity
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.imagepicker.utils.Utils
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.LoadStateImageView
import com.xx.reader.R
import com.xx.reader.bookcomment.detail.bean.CommentImage
import com.ixlefen.baseutil.YWCommonUtil

class ImageGridItemViewHolder(private val activity: Activity, itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val picView: LoadStateImageView = itemView.findViewById(R.id.lsiv_pic)

    fun bind(item: CommentImage?, bid: String?, cbid: String?, imageItems: List<CommentImage>?) {
        // A null image leaves the cell untouched, with no click listener or statistics bound.
        if (item == null) {
            return
        }
        picView.scaleType = ImageView.ScaleType.CENTER_CROP
        picView.setImage(item.url, YWCommonUtil.dpToPx(104f), YWCommonUtil.dpToPx(104f))
        itemView.setOnClickListener {
            showPreview(imageItems)
            EventTrackAgent.onClick(it)
        }
        StatisticsBinder.bindStatistical(itemView, AppStaticButtonStat("pic", StatisticsUtils.buildReviewJson(bid, cbid)))
    }

    private fun showPreview(imageItems: List<CommentImage>?) {
        val imageInfos = imageItems?.map {
            ImageItem().apply {
                path = it.url
                // Every preview item takes the tapped cell's size and on-screen rect, not its own
                // cell's, so all items share the tapped thumbnail's geometry.
                width = itemView.width
                height = itemView.height
                displayRect = Utils.getViewRect(itemView)
            }
        }
        // The adapter position is the start index, and a null imageItems passes a null list.
        ImagePreviewSaveActivity.startPreviewActivity(activity, 0, adapterPosition, imageInfos as? ArrayList<ImageItem>)
    }
}
