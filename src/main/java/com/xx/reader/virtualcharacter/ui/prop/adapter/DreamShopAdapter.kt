/*
 * Shows a list of GoodModel items as PropBagView rows. Each row passes taps to a listener and
 * carries click statistics. setData replaces the whole list and redraws every row, while
 * appendData adds to the end and announces only the inserted range, so rows already shown stay as
 * they are. Each bind fills the PropBagView from the model and tags the row with a "prop_buy" stat
 * whose payload is a JSON object holding the spu id.
 */
package com.xx.reader.virtualcharacter.ui.prop.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.prop.model.GoodModel
import org.json.JSONException
import org.json.JSONObject

class DreamShopAdapter(
    private val context: Context,
    private val ownerId: String?,
    private val sourceTag: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter owns this backing list; only setData and appendData change it, and
     * onBindViewHolder reads it by position.
     */
    private val goods: MutableList<GoodModel> = ArrayList()
    private var itemClickListener: IOnItemClickListener<GoodModel>? = null

    fun setData(list: List<GoodModel>?) {
        // A null list is ignored, which keeps the current rows and sends no change notification.
        if (list == null) {
            return
        }
        this.goods.clear()
        this.goods.addAll(list)
        notifyDataSetChanged()
    }

    fun setItemClickListener(itemClickListener: IOnItemClickListener<GoodModel>?) {
        this.itemClickListener = itemClickListener
    }



    override fun getItemCount(): Int = goods.size

    fun appendData(list: List<GoodModel>?) {
        if (list == null) {
            return
        }
        // The old size is the index of the first new row; for example, appending 3 goods to 10
        // reports positions 10 to 12 as inserted.
        val insertStart = goods.size
        goods.addAll(list)
        notifyItemRangeInserted(insertStart, list.size)
    }



    /**
     * Builds the stat payload as a JSON object under the key "spuid"; a JSONException from put is
     * swallowed and the object is returned without that key.
     */
    private fun buildSpuJson(spuId: String?): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("spuid", spuId)
        } catch (e: JSONException) {
        }
        return jsonObject.toString()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DreamShopViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.vc_dream_shop_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val goodModel = goods[position]
        val holder = holder as DreamShopViewHolder

        // 点击事件
        holder.itemView.setOnClickListener { clickView ->
            // 点击事件
            itemClickListener?.onItemClick(goodModel)
            EventTrackAgent.onClick(clickView)
        }

        // PropBagView
        // 设置道具图片
        holder.propBagView.setProgIcon(goodModel.logo)

        // 设置道具名称
        holder.propBagView.setProgName(goodModel.title)

        // 设置道具描述
        holder.propBagView.setProDesc(
            goodModel.goodsType,
            goodModel.price,
            goodModel.discountPrice,
            goodModel.skuNum
        )

        // 设置免费背景
        holder.propBagView.setFreeBackground(goodModel.goodsType)

        // The stat is bound again on every bind, so a recycled row reports the spu id of the item
        // it now shows.
        StatisticsBinder.bindStatistical(
            holder.itemView,
            AppStaticButtonStat(
                "prop_buy",
                buildSpuJson(goodModel.spuId.toString())
            )
        )
    }

}
