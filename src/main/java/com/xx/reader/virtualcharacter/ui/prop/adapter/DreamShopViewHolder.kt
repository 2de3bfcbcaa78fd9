/*
 * Holds a row whose inflated root view is itself a PropBagView, cast once so the adapter can fill
 * it directly.
 */
package com.xx.reader.virtualcharacter.ui.prop.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.virtualcharacter.ui.prop.view.PropBagView

class DreamShopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val propBagView: PropBagView = itemView as PropBagView
}
