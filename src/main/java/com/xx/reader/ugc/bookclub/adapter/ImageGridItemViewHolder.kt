/*
 * Shows one post image as a square thumbnail in a grid and opens a full-screen preview of the
 * post's whole image list when tapped. The owning adapter must call setBid and setPostId before
 * bind, because bind builds the statistics JSON from those fields at that moment. bind also sets
 * the click listener that passes the list to showPreview, which turns each image into an ImageItem
 * with this cell's size and on-screen rect.
 */
package com.xx.reader.ugc.bookclub.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.imagepicker.activity.ImagePreviewSaveActivity
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.imagepicker.utils.Utils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.LoadStateImageView
import com.xx.reader.R
import com.xx.reader.api.bean.PostDetailModel
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.toJson2

class ImageGridItemViewHolder(
    private val activity: Activity,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    private val imageView: LoadStateImageView = itemView.findViewById(R.id.lsiv_pic)
    private var postId: String? = null
    private var bid: String? = null

    fun bind(image: PostDetailModel.Image?, currentImageList: List<PostDetailModel.Image>?) {
        // A null image returns before anything is set, so a recycled view keeps its previous
        // picture, listener and statistics.
        if (image == null) return
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val imageWidth = YWCommonUtil.dpToPx( 104.0f)
        // Width and height are the same value, so the image is requested as a square, and
        // CENTER_CROP fills it without distortion.
        imageView.loadImage(image.imageUrl, imageWidth, imageWidth)

        itemView.setOnClickListener {
            showPreview(currentImageList)
            EventTrackAgent.onClick(it)
        }

        StatisticsBinder.bindStatistical(
            itemView,
            AppStaticButtonStat("post_pic", buildStatJson() ?: "")
        )
    }

    fun setBid(bid: String?) {
        this.bid = bid
    }

    fun setPostId(postId: String?) {
        this.postId = postId
    }

    private fun buildStatJson(): String? {
        val paramMap = HashMap<String, String>()
        paramMap["bid"] = bid ?: ""
        paramMap["post_id"] = postId ?: ""
        return toJson2(paramMap)
    }

    private fun showPreview(list: List<PostDetailModel.Image>?) {
        // A null list is passed on as null.
        val imageList = list?.let { imageList ->
            ArrayList<ImageItem>(imageList.size).apply {
                imageList.forEach { image ->
                    val item = ImageItem()
                    item.path = image.imageUrl
                    // Every item gets this tapped cell's size and rect, not the size of its own
                    // grid cell.
                    item.width = itemView.width
                    item.height = itemView.height
                    item.displayRect = Utils.getDisplayRect(itemView)
                    add(item)
                }
            }
        }
        // adapterPosition is the index the preview opens on, which matches because the adapter
        // passes the same list that its positions index.
        ImagePreviewSaveActivity.startPreviewActivity(activity, 0, adapterPosition, imageList)
    }
}
