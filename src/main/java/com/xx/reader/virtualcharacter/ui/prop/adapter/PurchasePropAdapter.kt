/*
 * Shows purchasable GoodsModel items with a price line, a recommend badge and a background that
 * shows whether the item is selected. Selection lives in each model's isSelect flag. The first
 * recommended item to be bound is selected once per adapter instance, and a tap marks only the
 * tapped position as selected before calling the listener. A tap sends no change notification
 * itself, so backgrounds change only when rows are bound again.
 */
package com.xx.reader.virtualcharacter.ui.prop.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.prop.model.GoodsModel
import com.ixlefen.baseutil.YWResUtil

class PurchasePropAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val goods: MutableList<GoodsModel> = ArrayList()
    private var itemClickListener: IOnItemClickListener<GoodsModel>? = null
    /**
     * This flag is set once the first recommended item has been auto-selected; setData never
     * resets it, so a later list gets no default selection.
     */
    private var defaultSelectApplied = false

    fun setItemClickListener(itemClickListener: IOnItemClickListener<GoodsModel>?) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemCount(): Int {
        return goods.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PurchasePropViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.vc_purchase_prop_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val goodsModel = goods[i]
        val purchasePropViewHolder = holder as PurchasePropViewHolder

        // 设置标题
        purchasePropViewHolder.titleView.text = goodsModel.title


        // 判断discountPrice是否是0
        // 1. 如果是0，就设置为原价
        // 2. 如果不是0，就设置为折扣价
        if (goodsModel.discountPrice == 0) {
            purchasePropViewHolder.discountPriceView.text = goodsModel.price.toString()
            purchasePropViewHolder.priceView.visibility = View.GONE
        } else {
            purchasePropViewHolder.priceView.visibility = View.VISIBLE
            purchasePropViewHolder.priceView.text = "原价${goodsModel.price}币"
            // Assigning flags replaces all paint flags, so anti-aliasing is turned back on right
            // after.
            purchasePropViewHolder.priceView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            purchasePropViewHolder.priceView.paint.isAntiAlias = true
            purchasePropViewHolder.discountPriceView.text = goodsModel.discountPrice.toString()
        }

        // 设置推荐
        if (goodsModel.recMark == true) {
            purchasePropViewHolder.recommendView.visibility = View.VISIBLE
            // 默认选中第一个推荐的道具
            if (!defaultSelectApplied) {
                // This is set before the background check below, so the row is drawn as selected
                // in this same bind.
                goodsModel.isSelect = true
                defaultSelectApplied = true
            }
        } else {
            purchasePropViewHolder.recommendView.visibility = View.GONE
        }

        // 设置背景颜色
        // 1. 如果是选中的，背景颜色是选中的背景颜色
        // 2. 如果不是选中的，背景颜色是未选中的背景颜色
        if (goodsModel.isSelect == true) {
            purchasePropViewHolder.itemView.background =
                YWResUtil.getDrawable2(context, R.drawable.purchase_prop_item_selected_bg)

        } else {
            purchasePropViewHolder.itemView.background =
                YWResUtil.getDrawable2(context, R.drawable.purchase_prop_item_bg)
        }


        // 点击
        purchasePropViewHolder.itemView.setOnClickListener { clickView ->
            // 选中状态切换
            for (index in goods.indices) {
                goods[index].isSelect = index == i
            }
            itemClickListener?.onItemClick(goodsModel)
            EventTrackAgent.onClick(clickView)
        }
    }

    fun setData(list: List<GoodsModel>?) {
        if (list == null) {
            return
        }
        goods.clear()
        goods.addAll(list)
        notifyDataSetChanged()
    }
}
