/*
 * Binds one banner: the image of activityInfo, and a click listener that opens a page through
 * URLCenter. The bound data and activityInfo are separate constructor values, and only
 * activityInfo is read here.
 */
package com.xx.reader.search.itemview

import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.xx.reader.search.model.SearchResultResponse
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * An activity banner of the search result (an activity card whose type is not "activity"): its
 * image; a tap opens the activity's page.
 */
class ActivityItem(
    data: SearchResultResponse.Info,
    private val activityInfo: SearchResultResponse.Info
) : BaseCommonViewBindItem<SearchResultResponse.Info>(data) {

    override fun getLayoutId() = R.layout.xx_search_item_activity

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val imageView = holder.getView<ImageView>(R.id.iv_activity)
        YWImageLoader.displayImage(imageView, activityInfo.imageUrl)
        holder.itemView.setOnClickListener {
            // Falls back to activityUrl only when imageActivityUrl is null or empty. activityUrl
            // is passed as it is, even when it is empty.
            val url = if (!activityInfo.imageActivityUrl.isNullOrEmpty()) activityInfo.imageActivityUrl else activityInfo.activityUrl
            URLCenter.excuteURL(activity, url)
            EventTrackAgent.onClick(it)
        }
        return true
    }
}
