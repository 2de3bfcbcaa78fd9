/*
 * Fills a RecyclerView with a user-profile header at position 0 and one row per book from a
 * ReadAreaResponse. appendResponse either installs the first response with a full refresh, or
 * appends later pages to the existing book list and notifies only the inserted range, using
 * bookCount as the insert index. onCreateViewHolder picks the holder by view type, and
 * onBindViewHolder fills it, reading each book at position minus one.
 */
package com.qq.reader.module.bookstore.qnative.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.module.bookstore.qnative.item.Item
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.QRImageView
import com.qq.reader.view.RoundImageView
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.ixlefen.component.imageloader.YWImageLoader

class ReadAreaAdapter(
    private val activity: Activity,
    private var response: ReadAreaResponse?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter index where the next page of books is inserted. For a first response with user info
     * and 10 books it becomes 11, so a later page of 5 notifies positions 11 to 15 and moves it to
     * 16.
     */
    private var bookCount = 0
    private val userViewType = 1
    private val bookViewType = 2

    @SuppressLint("NotifyDataSetChanged")
    fun appendResponse(response: ReadAreaResponse) {
        if(this.response==null) {
            this.response = response
            bookCount = if (response.userInfo != null) response.bookInfoList.size + 1 else response.bookInfoList.size
            notifyDataSetChanged()
        } else if (response.bookInfoList != null) {
            // Later pages go into the list object held by the first response, so that list keeps
            // growing and getItemCount sees the new books.
            this.response?.bookInfoList?.addAll(response.bookInfoList)
            val size = response.bookInfoList.size
            notifyItemRangeInserted(bookCount, size)
            bookCount += size
        }
    }

    override fun getItemCount(): Int {
        // One row is always reserved for the header: 10 books give 11 rows, and a missing response
        // or list still gives 1.
        return response?.bookInfoList?.size?.let { 1 + it } ?: 1
    }

    override fun getItemViewType(position: Int): Int = if (position == 0) userViewType else bookViewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BookViewHolder) {
            // Position 3 maps to book index 2 because the header takes position 0. cbid must be
            // present, because the !! below throws otherwise.
            val info = response?.bookInfoList?.get(position - 1)
            YWImageLoader.displayImageWithConfigAndProgress(
                holder.cover,
                UniteCover.getCoverUrl(info?.cbid!!),
                YWImageOptionUtil.getInstance().defaultConfig()
            )
            holder.title.text = info?.bookName
            // Strips every whitespace character, including line breaks, from the description.
            holder.description.text = info?.description?.replace("\\s".toRegex(), "")
            // Status 0 shows the serializing label; any other value, including null, shows the
            // completed one.
            val isSerializing = info?.status == 0
            val status = (if (isSerializing) "连载中" else "完结")
            var tags = ""
            var tagNum = 0
            // Keeps at most the first two non-null tag names, each followed by a separator, so
            // tags A, null, B, C give A·B·.
            info?.tagInfoList?.forEach {
                if (it.tagName != null && tagNum < 2) {
                    tagNum++
                    tags += it.tagName + "·"
                }
            }
            // drop the trailing separator
            holder.tag.text = "${info?.author}·$status·${Item.countTransform(info?.wordCount!!.toLong())}字·$tags".run {
                // wordCount must parse as a Long. With no tags, the dropped character is the
                // separator after the word count.
                substring(0, length - 1)
            }

            // On a tap, opens the book's detail page, then binds the click statistic to the row
            // before reporting the click event.
            holder.itemView.setOnClickListener {
                MainBridge.jumpToBookDetail(activity, info?.cbid!!, null)
                StatisticsBinder.bindStatistical(
                    holder.itemView,
                    AppStaticButtonStat("book_clicked", info?.cbid.toString())
                )
                EventTrackAgent.onClick(it)
            }
        } else if (holder is UserViewHolder) {
            val userInfo = response?.userInfo
            // The avatar is loaded only for a non-blank URL, while the background is requested
            // even when it is null.
            userInfo?.avatar?.takeIf {
                !it.isNullOrBlank()
            }?.also {
                YWImageLoader.displayImageWithConfigAndProgress(
                    holder.avatarView,
                    it,
                    YWImageOptionUtil.getInstance().defaultConfig()
                )
            }
            YWImageLoader.displayImageWithConfigAndProgress(
                holder.backgroundView,
                userInfo?.background,
                YWImageOptionUtil.getInstance().defaultConfig()
            )
            holder.nameView.text = userInfo?.name
            holder.timeView.text = userInfo?.validTip
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 1 inflates the header layout and every other type inflates a book row; passing
        // parent with false applies its layout params without attaching.
        return if (userViewType == viewType) {
            UserViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.read_area_user_item, parent, false)
            )
        } else {
            BookViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.read_area_book_item, parent, false)
            )
        }
    }

    class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: QRImageView = itemView.findViewById(R.id.read_area_iv_book_cover)
        val title: TextView = itemView.findViewById(R.id.read_area_book_title)
        val description: TextView = itemView.findViewById(R.id.read_area_book_des)
        val tag: TextView = itemView.findViewById(R.id.read_area_book_tag)
    }

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: RoundImageView = itemView.findViewById(R.id.read_area_user_avatar)
        val backgroundView: RoundImageView = itemView.findViewById(R.id.read_area_user_background)
        val nameView: TextView = itemView.findViewById(R.id.read_area_user_name)
        val timeView: TextView = itemView.findViewById(R.id.read_area_user_time)
    }
}
