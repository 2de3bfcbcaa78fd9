/*
 * Looks up a purchase row's title, original price, discounted price and recommend badge views
 * once, so the adapter can fill them on each bind without calling findViewById again.
 */
package com.xx.reader.virtualcharacter.ui.prop.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.virtualcharacter.R

class PurchasePropViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = this.itemView.findViewById(R.id.prop_title)
    val priceView: TextView = this.itemView.findViewById(R.id.prop_price)
    val discountPriceView: TextView = this.itemView.findViewById(R.id.prop_discount_price)
    val recommendView: ImageView = this.itemView.findViewById(R.id.prop_recommend)
}
