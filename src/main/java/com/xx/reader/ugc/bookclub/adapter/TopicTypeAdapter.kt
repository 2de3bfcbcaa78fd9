package com.xx.reader.ugc.bookclub.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.read.ui.INoDoubleOnClickListener
import com.xx.reader.ugc.bookclub.bean.TopicType
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.toJson2

/**
 * Lists first-level topic types as selectable chips. Each row shows the type name and marks its
 * selected state on both the root and the text, and reports taps through onClickAction. This
 * adapter never changes selected flags itself: the callback's owner must update them and rebind.
 * Each row also gets a statistics tag built from the post type, the type name and bid.
 */
class TopicTypeAdapter(
    private var context: Context,
    private var types: List<TopicType.FirstLevelType?>?,
    private var bid: String?
) :
    RecyclerView.Adapter<TopicTypeAdapter.VH>() {

    companion object

    /**
     * Converted to pixels once per adapter and reapplied on every bind, so each recycled row gets
     * the same text padding.
     */
    private val verticalPadding = YWCommonUtil.dpToPx(4.0f)

    private val horizontalPadding = YWCommonUtil.dpToPx(10.0f)

    /**
     * While this is null, taps on a row do nothing.
     */
    var onClickAction: ((TopicType.FirstLevelType) -> Unit)? = null

    override fun onBindViewHolder(holder: VH, position: Int) {
        // A null entry returns early, and the row keeps whatever it showed when last bound.
        val t = types?.get(position) ?: return
        holder.nameView.text = t.typeName
        holder.rootView.isSelected = t.selected
        holder.nameView.isSelected = t.selected
        holder.nameView.setPadding(
            horizontalPadding,
            verticalPadding,
            horizontalPadding,
            verticalPadding
        )
        // The arrow from the shared layout is always hidden in this list.
        holder.arrowView.visibility = View.GONE
        // A new debounced listener is set on each bind and captures this row's type, replacing the
        // one a recycled view held before.
        holder.itemView.setOnClickListener(object : INoDoubleOnClickListener() {
            override fun onDebouncedClick(v: View?) {
                onClickAction?.invoke(t)
            }
        })

        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat(
                "post_type", toJson2(HashMap<String, String>().apply {
                    // postType is stored with toString, and a null typeName becomes an empty
                    // string, so every map value is a non-null string.
                    put("post_type", t.postType.toString())
                    put("post_name", t.typeName ?: "")
                    put(
                        "bid", bid ?: ""
                    )
                })
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.xx_item_topic_type, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return types?.size ?: 0
    }

    /**
     * Holds the root, name and arrow views from xx_item_topic_type, looked up once per created
     * view.
     */
    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: RelativeLayout = view.findViewById(R.id.xx_root_view)
        val nameView: TextView = view.findViewById(R.id.xx_tv_topic_name)
        val arrowView: ImageView = view.findViewById(R.id.xx_iv_right_arrow)
    }
}
