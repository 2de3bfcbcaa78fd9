/*
 * Base binder for bookstore cards: bindItem styles the card's root view and then reports success.
 * Subclasses can override applyCardStyle to change the styling, and the choice between the two
 * looks is driven by the card's top flag.
 */
package com.xx.reader.main.bookstore.item

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.toDimensionInt

abstract class BaseBookStoreViewBindItem (itemData: CardRootBean) :
    BaseCommonViewBindItem<CardRootBean>(itemData) {

    /**
     * Returns true once applyCardStyle completes; any exception thrown while styling reaches the
     * caller, as the Throws annotation declares.
     */
    @Throws(Exception::class)
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        this.applyCardStyle(holder, activity)
        return true
    }

    // A top card sits flush on the surface colour; other cards get a gap above them
    protected open fun applyCardStyle(holder: CommonViewHolder, activity: FragmentActivity) {
        // When cardInfo or its top flag is null, nothing is touched, so a recycled view keeps the
        // background and margin from its previous bind.
        itemData.cardInfo?.top?.let { top ->
            val marginLayoutParams =
                holder.itemView.layoutParams as RecyclerView.LayoutParams
            if (top) {
                holder.itemView.setBackgroundColor(getColorFromRes(R.color.neutral_surface, activity))
                marginLayoutParams.topMargin = 0
            } else {
                holder.itemView.setBackgroundColor(getColorFromRes(R.color.neutral_background, activity))
                marginLayoutParams.topMargin =  toDimensionInt(10)
            }
            // Assigning the params back, rather than only mutating them, makes the view request a
            // new layout so the changed margin takes effect.
            holder.itemView.layoutParams = marginLayoutParams
        }
    }
}
