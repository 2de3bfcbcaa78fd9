/*
 * Feeds a post's image list into a grid of ImageGridItemViewHolder cells. bid and postId are fixed
 * for each adapter and are pushed into each holder when it is created. setImages only swaps the
 * reference and makes no notify call, so callers must refresh the view themselves.
 */
package com.xx.reader.ugc.bookclub.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.R
import com.xx.reader.api.bean.PostDetailModel

class PostDetailImageGridAdapter(
    private val activity: Activity,
    private val bid: String?,
    private val postId: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var images: List<PostDetailModel.Image>? = null

    fun setImages(images: List<PostDetailModel.Image>?) {
        this.images = images
    }

    override fun getItemCount(): Int {
        return images?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageGridItemViewHolder) {
            // The whole list goes along with the single image, so tapping any cell previews every
            // image in the post.
            holder.bind(images?.get(position),images)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.post_detail_img_item, parent, false)
        return ImageGridItemViewHolder(activity, view).apply {
            setBid(bid)
            setPostId(postId)
        }
    }
}
