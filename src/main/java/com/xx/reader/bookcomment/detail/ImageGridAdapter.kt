/*
 * Shows a comment's images as a RecyclerView grid. The item count follows images and is 0 while it
 * is null. Each row inflates the image item layout and binds the image at its position, plus cbid,
 * commentId and the whole list, to ImageGridItemViewHolder.
 */
package com.xx.reader.bookcomment.detail

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.R
import com.xx.reader.bookcomment.detail.bean.CommentImage

/**
 * 评论详情图片列表展示
 */
internal class ImageGridAdapter(private val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Plain property with no setter logic; after replacing it, the caller must notify the adapter.
     */
    var images: MutableList<CommentImage>? = null

    var cbid: String? = null

    var commentId: String? = null

    override fun getItemCount(): Int {
        return images?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ImageGridItemViewHolder)?.bind(images?.get(position), cbid, commentId, images)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.xx_layout_book_comment_detail_img_item, parent, false)
        // Each holder receives the activity given to the adapter, not the parent view's context.
        return ImageGridItemViewHolder(activity, view)
    }

}
