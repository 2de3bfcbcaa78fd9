/*
 * Renders a filter bar with a sort button that opens a drop-down popup of sort options, and a
 * horizontally scrolling row of tag chips. bindData stores the tags, sorts and current selections,
 * rebuilds the chips and wires the sort button, so the bar is empty and the button inert until it
 * has been called. Clicks go through the companion helpers. They update selectedSortValue or
 * selectedTagName, restyle the affected views, notify optionChangedListener and report the click
 * to EventTrackAgent. Each chip and sort item gets its statistics binding when it is created.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.qq.reader.statistics.hook.view.HookTextView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.CharacterSquareResponse
import com.xx.reader.virtualcharacter.ui.data.CharacterTag
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import org.json.JSONObject

class SnapBarViewGroup @JvmOverloads constructor(
    ctx : Context, set : AttributeSet? = null, defStyleAttr : Int = 0) :
    HookLinearLayout(ctx, set, defStyleAttr) {

    private val TAG = "SnapBarViewGroup"

    var btnSortType: TextView? = null
        private set

    var llQuickFilter: LinearLayout? = null
        private set

    private var tags: List<CharacterTag>? = null
    private var sorts: List<CharacterSquareResponse.CharacterSort>? = null

    var scrollQuickFilter: HorizontalScrollView? = null
        private set
    var optionChangedListener: OnOptionChangedListener? = null

    /**
     * Value of the current sort, compared with each sort's sortValue to make the matching popup
     * item bold. It is null until bindData runs, so no item is bold before then.
     */
    private var selectedSortValue: Int? = null
    /**
     * Compared with TextUtils.equals, so a null selection also matches a tag whose tagName is
     * null.
     */
    private var selectedTagName: String? = null

    init {
        inflate(context, R.layout.vc_view_holder_square_filter, this)

        btnSortType = findViewById(R.id.vc_square_filter_sort_type)
        llQuickFilter = findViewById(R.id.vc_square_filter_type_layout)
        scrollQuickFilter = findViewById(R.id.vc_square_filter_type_scroll_view)
    }

    /**
     * Both branches set colour, background and typeface, so restyling an existing chip never
     * leaves a style from its previous state.
     */
    private fun setChipSelected(view: TextView, selected: Boolean) {
        if (selected) {
            view.setTextColor(YWResUtil.getColor(context, R.color.primary_content_on_emphasis))
            view.setBackgroundResource(R.drawable.shape_round_solid_r14_gradient_content_weak)
            view.typeface = android.graphics.Typeface.DEFAULT_BOLD
        } else {
            view.setTextColor(YWResUtil.getColor(context, R.color.neutral_content_medium_p48))
            view.setBackgroundResource(R.drawable.shape_round_solid_r14_neutral_surface)
            view.typeface = android.graphics.Typeface.DEFAULT
        }
    }

    /**
     * Builds a new popup and new item views on every call, and returns at once for a null or empty
     * list. Each item's click goes to onSortItemClicked, which dismisses this same popup.
     */
    private fun showSortMenu(
        list: List<CharacterSquareResponse.CharacterSort>?,
        view: View
    ) {
        if (list.isNullOrEmpty()) {
            return
        }
        val root = HookLinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundResource(R.drawable.shape_round_solid_r8_neutral_surface)
        root.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // 先创建 popup 变量
        val popupMenu = HookPopupWindow(context)

        // 创建排序项
        for (sort in list) {
            val item = createSortView(
                sort,
                sort.sortValue == selectedSortValue
            ).apply {
                setOnClickListener {
                    onSortItemClicked(this@SnapBarViewGroup, sort, popupMenu, it)
                }
            }
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The same 16dp is used as the margin on all four sides of every item.
            val padding = YWCommonUtil.dpToPx(16f)
            lp.setMargins(padding, padding, padding, padding)
            root.addView(item, lp)
        }

        // 设置 PopupWindow
        popupMenu.apply {
            contentView = root
            elevation = YWCommonUtil.dpToPx(4f).toFloat()
            setBackgroundDrawable(null)
            isOutsideTouchable = true
        }

        // 显示
        popupMenu.showAsDropDown(
            view,
            -YWCommonUtil.dpToPx(54f),
            -YWCommonUtil.dpToPx(24f)
        )
    }

    /**
     * Aims to put the chip's left edge at the middle of the scroll view. For example, a chip with
     * left 300px in a 400px-wide scroll view gives scrollX 300 - 200 = 100.
     */
    private fun scrollToView(view: View) {
        val scrollX = view.left - (scrollQuickFilter?.width?.div(2) ?: 0)
        scrollQuickFilter?.smoothScrollTo(scrollX, 0)
    }

    /**
     * Stores the state first, because refreshTagViews reads selectedTagName and tags. The sort
     * button's click listener captures the sorts list passed here.
     */
    fun bindData(tags: List<CharacterTag>?, sorts: List<CharacterSquareResponse.CharacterSort>?, selectedTagName: String?, sortValue: Int) {
        selectedSortValue = sortValue
        this.selectedTagName = selectedTagName
        this.tags = tags
        this.sorts = sorts
        refreshTagViews()
        // If several sorts share the value, the first one wins. If none match, the button keeps
        // whatever text it already had.
        val selectedSort = sorts?.firstOrNull { it.sortValue == sortValue }
        if (selectedSort != null) {
            btnSortType?.text = selectedSort.sortName
        }
        btnSortType?.setOnClickListener {
            onSortTypeViewClick(this, sorts, it)
        }
    }

    /**
     * Discards every chip and recreates them from tags, taking each chip's selected state from
     * selectedTagName. It leaves the row empty when tags is null.
     */
    fun refreshTagViews() {
        llQuickFilter?.removeAllViews()

        tags?.forEach { tag ->
            var view = createTagView(tag.tagName ?: "", TextUtils.equals(tag.tagName, selectedTagName))
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMarginStart(YWCommonUtil.dpToPx(10f))
            }
            view.setOnClickListener {
                onTagClicked(this, tag, it)
            }
            llQuickFilter?.addView(view, lp)
        }
    }

    private fun createTagView(str: String, selected: Boolean) : TextView {
        return HookTextView(context).apply {
            text = str
            textSize = 12f
            setChipSelected(this, selected)
            val padding = YWCommonUtil.dpToPx(10f)
            val verticalPadding = YWCommonUtil.dpToPx(6f)
            setPadding(padding, verticalPadding, padding, verticalPadding)
            val json = JSONObject()
            json.put("tag", str)
            // The chip's statistics binding carries its display text under the "tag" key.
            StatisticsBinder.bindStatistical(this, AppStaticButtonStat("recommend_tag", json.toString()))
        }
    }

    /**
     * Only the selected item differs, by being bold, and every item uses the same neutral colour.
     * Its statistics parameters are filled lazily through addTrackParams with the sort's value.
     */
    private fun createSortView(
        sort: CharacterSquareResponse.CharacterSort,
        selected: Boolean
    ): TextView {
        return HookTextView(context).apply {
            text = sort.sortDesc
            textSize = 14f
            if (selected) {
                typeface = android.graphics.Typeface.DEFAULT_BOLD
            }
            setTextColor(YWResUtil.getColor(context, R.color.neutral_content))
            val json = JSONObject().apply {
                put("sort_type", sort.sortValue)
            }
            StatisticsBinder.bindStatistical(this) {
                addTrackParams(json, it)
            }
        }
    }

    /**
     * Restyles the existing chips in place without rebuilding them. Only the clicked view is
     * marked selected, and children that are not TextViews are left alone.
     */
    private fun updateTagSelection(selectedView: View) {
        llQuickFilter?.children?.forEach {
            if (it is TextView) {
                setChipSelected(it, it == selectedView)
            }
        }
    }

    companion object {
        /**
         * Notifies the listener, shows the sort's name on the button and stores its value, so the
         * next popup bolds this item. It then closes the popup before reporting the click.
         */
        private fun onSortItemClicked(
            snapBar: SnapBarViewGroup,
            sortType: CharacterSquareResponse.CharacterSort,
            popupMenu: HookPopupWindow,
            view: View
        ) {
            Logger.i(snapBar.TAG, "[SortType] clicked ${sortType.sortName}", true)
            snapBar.optionChangedListener?.onSortChanged(sortType)
            snapBar.btnSortType?.text = sortType.sortName
            snapBar.selectedSortValue = sortType.sortValue

            // 关闭浮窗
            popupMenu.dismiss()
            EventTrackAgent.onClick(view)
        }
        private fun onSortTypeViewClick(
            snapBar: SnapBarViewGroup,
            list: List<CharacterSquareResponse.CharacterSort>?,
            view: View
        ) {
            snapBar.showSortMenu(list, view)
            EventTrackAgent.onClick(view)
        }

        /**
         * Fires even when the already selected chip is tapped again. It stores the new tag name,
         * restyles all chips and scrolls the tapped chip toward the centre of the row.
         */
        private fun onTagClicked(snapBar: SnapBarViewGroup, tag: CharacterTag, view: View) {
            Logger.i(snapBar.TAG, "[Option] clicked ${tag}", true)
            snapBar.optionChangedListener?.onTagChanged(tag)
            snapBar.selectedTagName = tag.tagName
            snapBar.updateTagSelection(view)
            snapBar.scrollToView(view)
            EventTrackAgent.onClick(view)
        }

        /**
         * Does nothing when the set is null. Otherwise it writes fixed page and button identifiers
         * and puts the sort_type JSON under "x5".
         */
        private fun addTrackParams(params: JSONObject, set: DataSet?) {
            set?.put("pdid", "ai_discover_page")
            set?.put("dt", "button")
            set?.put("did", "sort_type")
            set?.put("x2", "3")
            set?.put("x5",params.toString())
        }
    }

    /**
     * Called only from user clicks; bindData and refreshTagViews never invoke it.
     */
    interface OnOptionChangedListener {
        fun onSortChanged(sortType: CharacterSquareResponse.CharacterSort)
        fun onTagChanged(tag: CharacterTag)
    }
}
