/*
 * Shows category cards with a title, a summary and an optional cover image loaded from the entry's
 * cbid. Rows are bound from a nullable list passed in at construction. A tap opens the entry's
 * qurl and records the click, and each row carries the same label-statistics payload as the inner
 * tag list.
 */
package com.xx.reader.booklibrary.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.booklibrary.model.XXBookLibRightTagResp.Category.CategoryList
import com.ixlefen.baseutil.toJson2
import com.ixlefen.component.imageloader.YWImageLoader

class XXRightNewTagInnerAdapter(
    private val context: Context,
    private var categories: List<CategoryList>?
) : RecyclerView.Adapter<XXRightNewTagInnerAdapter.VH>() {
    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.xx_tv_inner_fancy_tag_title)
        val descView: TextView = view.findViewById(R.id.xx_tv_inner_fancy_tag_desc)
        val imageView: ImageView = view.findViewById(R.id.xx_iv_inner_fancy_tag_img)
    }

    /**
     * The entry is looked up again by position at tap time, so the URL comes from whatever the
     * list holds at that index when clicked.
     */
    private fun onItemClick(position: Int, view: View) {
        URLCenter.excuteURL(context as Activity, categories?.get(position)?.qurl)
        EventTrackAgent.onClick(view)
    }


    override fun onBindViewHolder(holder: VH, position: Int) {
        // A null list gives no entry, so the row is left as it was.
        val categoryList = categories?.get(position) ?: return
        holder.titleView.text = categoryList.name
        holder.descView.text = categoryList.summary
        val cbid = categoryList.cbid
        // the cover is shown only for a non-empty cbid other than "0"
        if (!TextUtils.isEmpty(cbid)) {
            if (!cbid.equals("0")) {
                holder.imageView.visibility = View.VISIBLE
                YWImageLoader.loadImage(
                    holder.imageView,
                    UniteCover.getCoverUrl(cbid!!.toLong())
                )
            } else {
                // Hiding the image in both fallback branches stops a recycled row from keeping the
                // previous entry's cover.
                holder.imageView.visibility = View.GONE
            }
        } else {
            holder.imageView.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            // This captures the position at bind time, which onItemClick uses to index the list.
            onItemClick(position, it)
        }
        // Missing names become empty strings, so the payload always carries all three keys.
        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat(
                "label",
                hashMapOf(
                    "label_name" to (categoryList.name ?: ""),
                    "classify_name" to (categoryList.classifyName ?: ""),
                    "tag_name" to (categoryList.tagName ?: "")
                ).toJson2()
            )
        )
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.xx_rv_inner_fancy_tags, parent, false)
        return VH(v)
    }


    override fun getItemCount(): Int {
        return categories?.size ?: 0
    }
}
