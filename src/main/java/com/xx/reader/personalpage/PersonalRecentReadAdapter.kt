/*
 * Binds recently read books into RecyclerView rows with a cover, a title and an author name. Each
 * row is tagged with a statistics record that carries its bid and a 1-based index. A tap passes
 * that row's book to clickAction, which can be set directly or through setOnClickAction, and then
 * reports the click.
 */
package com.xx.reader.personalpage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.personalpage.bean.PersonalInfo
import com.ixlefen.baseutil.toJson2
import com.ixlefen.component.imageloader.YWImageLoader

import java.util.HashMap

/**
 * 最近阅读列表
 */
class PersonalRecentReadAdapter(dataList: List<PersonalInfo.RecentBook>) :
    RecyclerView.Adapter<PersonalRecentReadAdapter.VH>() {
    private var layoutResId = R.layout.xx_item_recent_read
    var clickAction: ((PersonalInfo.RecentBook) -> Unit)? = null

    var books: List<PersonalInfo.RecentBook>
        private set

    init {
        books = dataList
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val book = books[position]
        // The lambda captures this position's book, so rebinding a recycled holder replaces it
        // with the new row's book.
        holder.itemView.setOnClickListener {
            clickAction?.invoke(book)
            EventTrackAgent.onClick(it)
        }
        YWImageLoader.loadImage(
            holder.coverView,
            UniteCover.getCoverUrl(book.cbid?.toLong() ?: 0L)
        )
        holder.titleView.text = book.title
        holder.authorView.text = book.authorName
        val map = HashMap<String, String?>()
        // A null cbid is reported as an empty bid rather than being left out.
        map["bid"] = book.cbid ?: ""
        // The index is 1-based, so position 0 is reported as "1".
        map["index"] = (position + 1).toString()
        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat("recently_read", map.toJson2())
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context).inflate(
                layoutResId,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return books.size
    }

    fun setOnClickAction(action: ((PersonalInfo.RecentBook) -> Unit)?) {
        this.clickAction = action
    }

    companion object

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val coverView: ImageView = view.findViewById(R.id.iv_book_cover)
        val titleView: TextView = view.findViewById(R.id.tv_book_name)
        val authorView: TextView = view.findViewById(R.id.tv_author_name)
    }
}
