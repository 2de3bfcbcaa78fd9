/*
 * Binds a titled card whose body is a RecyclerView of EnjoyCardRightsView cells, one per entry in
 * the Rights list. Subclasses supply the layout manager, spacing decoration, cell width and title
 * size, and may cap the cell count or turn on bold titles and the mask gradient. bindItem checks
 * isEnabled first, so the adapter it builds only runs when the list holds at least four entries.
 */
package com.xx.reader.main.enjoycard.item

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R
import com.xx.reader.common.ui.widget.CommonMaskView
import com.xx.reader.main.bookstore.item.BookStoreItemUtil
import com.xx.reader.main.enjoycard.bean.Rights
import com.xx.reader.main.enjoycard.view.EnjoyCardRightsView
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.ext.clearItemDecorations

internal abstract class BaseRightsViewBindItem(rights: Rights?) : BaseCommonViewBindItem<Rights>(rights) {

    private val tag = javaClass.simpleName

    abstract fun getItemWidth(): Int

    abstract fun createLayoutManager(activity: FragmentActivity): RecyclerView.LayoutManager

    abstract fun createItemDecoration(): RecyclerView.ItemDecoration

    abstract fun getTitleSize(): Float

    /**
     * Subclasses may return fewer than the list size to cap the cells shown, but never more,
     * because onBindViewHolder indexes the list by position.
     */
    open fun getListSize(): Int = itemData?.list!!.size

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        if (!isEnabled()) {
            return false
        }
        val titleConfigEntry = BookStoreItemUtil.TitleConfigEntry(
            itemData.title,
            null,
            null,
            itemData.qdesc,
            itemData.qurl,
            moreTextColor = getColorFromRes(R.color.neutral_content_medium_p48, activity)
        )
        BookStoreItemUtil.bindTitle(holder, activity, titleConfigEntry)
        val maskView = holder.getView<CommonMaskView>(R.id.mask_view)
        maskView.setGradientEnabled(isGradientEnabled())
        holder.getView<RecyclerView>(R.id.enjoy_card_rights_rv)?.apply {
            layoutManager = createLayoutManager(activity)
            // The holder's RecyclerView is reused across binds, so old decorations are removed
            // first; without this each rebind would add another spacing decoration on top of the
            // last.
            clearItemDecorations()
            addItemDecoration(createItemDecoration())
            // A fresh adapter is created on every bind, so each cell is bound from the current
            // itemData.
            adapter = object : RecyclerView.Adapter<CommonViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
                    val view = EnjoyCardRightsView(activity)
                    return CommonViewHolder(view)
                }

                override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
                    val view = holder.itemView
                    if (view !is EnjoyCardRightsView) {
                        return
                    }
                    view.bind((itemData.list!!)[position])
                    // Width, title size and bold marker come from the subclass hooks and are set
                    // on every bind, including for recycled cells.
                    view.setWidth(getItemWidth())
                    view.setTitleSize(getTitleSize())
                    view.setWordIdentifyVisible(isBoldTitle())
                }

                override fun getItemCount(): Int {
                    return getListSize()
                }
            }
        }
        return true
    }

    // Shown only when there are at least four rights
    override fun isEnabled(): Boolean {
        return if (itemData?.list?.size ?: 0 < 4) false else super.isEnabled()
    }

    override fun getLayoutId(): Int {
        return R.layout.enjoy_card_home_rights
    }

    open fun isBoldTitle(): Boolean = false

    open fun isGradientEnabled(): Boolean = false
}
