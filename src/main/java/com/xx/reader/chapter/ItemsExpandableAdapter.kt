/*
 * Shows one chapter group as a collapsible RecyclerView list: position 0 is a header with the
 * group's chapter range and selection, and when expanded, positions 1 onward map one-to-one to the
 * group's elements. Expansion and selection state live on the shared ChapterGroup and
 * ChapterElement objects, which the view holders read on bind and write on click. Tapping the
 * header status text toggles expansion and posts insert or remove notifications. Tapping an item
 * flips its selection, recomputes the group's selection, refreshes the header, then reports the
 * element through chapterSelectListener.
 */
package com.xx.reader.chapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil

class ItemsExpandableAdapter(val chapterGroup: ChapterGroup) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  companion object {
    private const val VIEW_TYPE_HEADER = 0
    private const val VIEW_TYPE_ITEM = 1
  }

  /**
   * Attached only to the header's radio icon and title; the adapter does not change the group's
   * selection itself on those clicks.
   */
  var headerClickListener: View.OnClickListener? = null
  /**
   * Called after an item's selection has flipped and the group flag has been recomputed, so the
   * group state is already current.
   */
  var chapterSelectListener: ((ChapterElement) -> Unit)? = null

  fun setOnHeaderClickListener(clickListener: View.OnClickListener) {
    headerClickListener = clickListener
  }

  private fun onHeaderClicked(view: View) {
    toggleExpanded()
    EventTrackAgent.onClick(view)
  }

  /**
   * The flag is flipped before notifying, so getItemCount already returns the new count. Example:
   * with 5 elements, expanding inserts positions 1 to 5 for a count of 6, and collapsing removes
   * those 5. Row 0 is rebound so the header can swap its corner shape and arrow icon. A null
   * element list counts as 0.
   */
  fun toggleExpanded() {
    chapterGroup.isExpanded = !chapterGroup.isExpanded
    if (chapterGroup.isExpanded) {
      val size = chapterGroup.elements?.size ?: 0
      notifyItemRangeInserted(1, size)
      notifyItemChanged(0)
    } else {
      val size = chapterGroup.elements?.size ?: 0
      notifyItemRangeRemoved(1, size)
      notifyItemChanged(0)
    }
  }

  override fun getItemCount(): Int {
    return if (chapterGroup.isExpanded) 1 + (chapterGroup.elements?.size ?: 0) else 1
  }

  /**
   * Only position 0 is the header; every other position is an element row.
   */
  override fun getItemViewType(position: Int): Int {
    return when (position) {
      0 -> VIEW_TYPE_HEADER
      else -> VIEW_TYPE_ITEM
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is ViewHolderGroupItem) {
      val list = chapterGroup.elements
      // Position p shows element p - 1; an empty list or out-of-range position leaves the holder
      // showing whatever it last bound.
      if (!list.isNullOrEmpty() && position > 0 && position <= list.size) {
        holder.bind(list[position - 1])
      }
    } else if (holder is ViewHolderGroupHeader) {
      // The header gets two listeners: the caller's for the icon and title, and an internal one
      // for the status text that toggles expansion.
      holder.bind(chapterGroup,
        headerClickListener,
        View.OnClickListener { onHeaderClicked(it) })
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      VIEW_TYPE_HEADER -> ViewHolderGroupHeader(parent)
      else -> ViewHolderGroupItem(parent)
    }
  }

  class ViewHolderGroupHeader(private val parentView: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parentView.context)
      .inflate(R.layout.xx_viewholder_chapter_group_header, parentView, false)) {
    /**
     * Each lazy lookup runs findViewById once per holder and is cached afterwards.
     */
    private val checkBtn: ImageView by lazy {
      itemView.findViewById(R.id.viewholder_check_state)
    }
    private val groupTitle: TextView by lazy {
      itemView.findViewById(R.id.viewholder_chapter_group_checkbtn)
    }
    private val tvStatusInfo: TextView by lazy {
      itemView.findViewById(R.id.viewholder_chapter_group_status_info)
    }
    private var chapterGroup: ChapterGroup? = null

    fun bind(
      chapterGroup: ChapterGroup?,
      headerClickListener: View.OnClickListener?,
      statusClickListener: View.OnClickListener?
    ) {
      if (chapterGroup == null) return
      this.chapterGroup = chapterGroup
      val range = chapterGroup.range
      // Range values are zero-based and shown one-based, so a range of 0..9 shows as chapters 1 to
      // 10.
      groupTitle.text = "第${range?.first?.plus(1)}章-第${range?.last?.plus(1)}章"
      tvStatusInfo.text = chapterGroup.statusText
      checkBtn.setOnClickListener(headerClickListener)
      groupTitle.setOnClickListener(headerClickListener)
      tvStatusInfo.setOnClickListener(statusClickListener)
      val radius = YWCommonUtil.dpToPx(12f).toFloat()
      if (chapterGroup.isSelected) {
        checkBtn.setImageResource(R.drawable.ic_radio_button_checked)
      } else {
        checkBtn.setImageResource(R.drawable.ic_radio_button_normal)
      }

      // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set here from
      // the minimum size.
      val packUpDrawable = YWResUtil.getDrawable2(
        itemView.context,
        R.drawable.xx_ic_chapter_download_purchase_item_pack_up
      )?.apply { setBounds(0, 0, minimumWidth, minimumHeight) }
      val expandDrawable = YWResUtil.getDrawable2(
        itemView.context,
        R.drawable.xx_ic_chapter_download_purchase_item_expand
      )
        ?.apply { setBounds(0, 0, minimumWidth, minimumHeight) }
      // Expanded headers round only the top corners so the rows below join them, and show the
      // pack-up arrow. Collapsed headers are rounded on all sides and show the expand arrow.
      if (chapterGroup.isExpanded) {
        itemView.background = ColorDrawableUtils.ShapeDrawableBuilder()
          .setCornerRadii(radius, radius, 0F, 0f)
          .setSolidColor(YWResUtil.getColor(itemView.context, R.color.container0))
          .build()
        tvStatusInfo.setCompoundDrawables(null, null, packUpDrawable, null)
      } else {
        itemView.background = ColorDrawableUtils.ShapeDrawableBuilder()
          .setCornerRadii(radius, radius, radius, radius)
          .setSolidColor(YWResUtil.getColor(itemView.context, R.color.container0)).build()
        tvStatusInfo.setCompoundDrawables(null, null, expandDrawable, null)
      }
    }
  }

  class ViewHolderGroupItem(private val parentView: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parentView.context)
      .inflate(R.layout.xx_viewholder_chapter_group_item, parentView, false)) {

    private val checkBtn: ImageView by lazy {
      itemView.findViewById(R.id.viewholder_chapter_group_item_checkbtn)
    }
    private val chapterTitle: TextView by lazy {
      itemView.findViewById(R.id.viewholder_chapter_group_item_title)
    }
    private val extraHint: TextView by lazy {
      itemView.findViewById(R.id.viewholder_chapter_group_item_extra_hint)
    }
    private val tvStatusInfo: TextView by lazy {
      itemView.findViewById(R.id.viewholder_chapter_group_item_status_info)
    }

    fun bind(chapterElement: ChapterElement?) {
      if (chapterElement == null) return
      val chapterInfo = chapterElement.chapter ?: return
      chapterTitle.text = chapterInfo.title
      val desc = chapterInfo.extra48Desc
      val downloaded = chapterElement.isDownloaded
      // The extra hint is hidden when there is no description or when the chapter is already
      // downloaded.
      if (TextUtils.isEmpty(desc) || downloaded) {
        extraHint.visibility = View.GONE
      } else {
        extraHint.text = desc
        extraHint.visibility = View.VISIBLE
      }
      // The position is compared with the adapter's item count below; if reading it throws,
      // NO_POSITION is used instead.
      val currentPosition = try {
        bindingAdapterPosition
      } catch (e: Exception) {
        e.printStackTrace()
        RecyclerView.NO_POSITION
      }
      // The last item of the group gets rounded bottom corners
      if (currentPosition == (bindingAdapter?.itemCount ?: 0) - 1) {
        // Example: with 5 elements expanded the count is 6, so only position 5 gets the rounded
        // background.
        val radius = YWCommonUtil.dpToPx(12f).toFloat()
        itemView.background = ColorDrawableUtils.ShapeDrawableBuilder()
          .setCornerRadii(0F, 0f, radius, radius)
          .setSolidColor(
            YWResUtil.getColor(itemView.context, R.color.neutral_surface_medium)
          )
          .build()
      } else {
        // This is set on every bind because holders are recycled, and a holder that was once last
        // would otherwise keep its rounded shape.
        itemView.setBackgroundColor(
          YWResUtil.getColor(itemView.context, R.color.neutral_surface_medium)
        )
      }
      // The icon is always reset from the element's state for the same recycling reason.
      if (chapterElement.isSelected) {
        checkBtn.setImageResource(R.drawable.ic_radio_button_checked)
      } else {
        checkBtn.setImageResource(R.drawable.ic_radio_button_normal)
      }
      // The listener is replaced on each bind so it acts on the element now shown.
      itemView.setOnClickListener {
        onCheckClicked(chapterElement, this, it)
      }
      tvStatusInfo.text = chapterElement.statusText
    }

    private fun onCheckClicked(
      element: ChapterElement,
      holder: ViewHolderGroupItem,
      view: View
    ) {
      // This mutates the shared element and updates only this row's icon instead of rebinding it.
      element.isSelected = !element.isSelected
      if (element.isSelected) {
        holder.checkBtn.setImageResource(R.drawable.ic_radio_button_checked)
      } else {
        holder.checkBtn.setImageResource(R.drawable.ic_radio_button_normal)
      }
      // The group flag is recomputed before the listener fires, so the listener sees the updated
      // group state.
      holder.updateGroupCheckState(element.isSelected)
      holder.dispatchElementClick(element)
      EventTrackAgent.onClick(view)
    }

    /**
     * Does nothing when the holder has no binding adapter or is bound to another adapter type.
     */
    private fun dispatchElementClick(element: ChapterElement) {
      val adapter = bindingAdapter
      if (adapter is ItemsExpandableAdapter) {
        adapter.chapterSelectListener?.invoke(element)
      }
    }

    /**
     * Selecting marks the group selected only if every element is now selected. Deselecting clears
     * it at once. Example: with 3 elements and 2 already selected, selecting the third sets it to
     * true. A null element list leaves it true. Row 0 is then rebound to redraw the header icon.
     */
    private fun updateGroupCheckState(elementSelected: Boolean) {
      val adapter = bindingAdapter
      if (adapter is ItemsExpandableAdapter) {
        adapter.chapterGroup.run {
          if (elementSelected) {
            var allSelect = true
            elements?.forEach {
              if (!it.isSelected) {
                allSelect = false
              }
            }
            isSelected = allSelect
          } else {
            isSelected = false
          }
        }
        adapter.notifyItemChanged(0)
      }
    }
  }
}
