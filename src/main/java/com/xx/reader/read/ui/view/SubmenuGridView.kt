/*
 * Builds a bottom-anchored panel with a title and a two-column grid of selectable options, each
 * shown as a text label or a loaded image, with a description and a progress bar. SubmenuGridView
 * inflates its layout, styles the panel from a ReaderTheme, and passes item data, theme changes
 * and item clicks to its nested ProgressImageAdapter. The adapter binds each SubmenuGridBean
 * through ViewHolder, which draws the item as selected or unselected. A tap reaches the
 * OnClickListenerWithEventID only when the tapped bean differs from the last one tapped. Callers
 * attach the view with attachTo, which leaves it hidden, then set data and call showWithTheme to
 * restyle and reveal it.
 */
package com.xx.reader.read.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.qq.reader.view.BubbleDrawable
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.config.ReaderTheme
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * The theme given here styles the panel and becomes the adapter's theme until showWithTheme
 * supplies another.
 */
class SubmenuGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    theme: ReaderTheme
) :
    HookFrameLayout(context, attrs, defStyleAttr) {

    val container: ConstraintLayout
    /**
     * Looked up with the same id as imageDown, so both fields hold one view: initView tints it
     * through imageDown and sets its click handler through downArrow.
     */
    val downArrow: ImageView

    val title: TextView
    val line: View
    val imageDown: ImageView
    val recyclerView: RecyclerView
    val mAdapter: ProgressImageAdapter

    init {
        // Inflating with attachToRoot true adds the layout under this view, so the findViewById
        // calls below can find its children.
        LayoutInflater.from(context)
            .inflate(R.layout.submenu_grid_view, this, true)
        container = findViewById(R.id.container)
        downArrow = findViewById(R.id.image_down)
        title = findViewById(R.id.text_title)
        line = findViewById(R.id.split_line)
        imageDown = findViewById(R.id.image_down)
        recyclerView = findViewById(R.id.recycler_view)
        mAdapter = ProgressImageAdapter(theme)

        // Runs last because it reads every field assigned above.
        initView(theme)
    }

    private fun initView(theme: ReaderTheme) {
        // The fill comes from the theme's colorPanel attribute, and only the top two corners are
        // rounded by 16, which suits a panel anchored to the bottom edge.
        container.background = BubbleDrawable(
            ReadResUtils.resolveColor(
                context,
                theme.styleRes,
                theme.id,
                R.attr.colorPanel
            ),
            BubbleDrawable.CornerRadius(16.toDimensionInt(), 16.toDimensionInt(), 0, 0)
        )
        // Unlike the panel fill, the divider and arrow colours come from fixed resources and do
        // not change with the theme.
        line.setBackgroundColor(YWResUtil.getColor(context, R.color.neutral_border_transparent))
        imageDown.backgroundTintList =
            ColorStateList.valueOf(YWResUtil.getColor(context, R.color.neutral_content_medium))
        // Two columns laid out vertically, so items fill rows left to right, two per row.
        recyclerView.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView
            ) {
                super.getItemOffsets(outRect, itemPosition, parent)
                // Each item gets 6 on every side, so neighbouring items sit 12 apart and outer
                // items sit 6 from the grid edge.
                outRect.set(6.toDimensionInt(), 6.toDimensionInt(), 6.toDimensionInt(), 6.toDimensionInt())
            }
        })
        recyclerView.adapter = mAdapter
        // During init the view has no parent yet, so rootView is this view itself; a tap anywhere
        // outside the panel therefore hides the whole view.
        rootView.setOnClickListener {
            hide()
            EventTrackAgent.onClick(it)
        }
        // Consumes clicks on the panel so they don't reach the root view and close it
        container.setOnClickListener {
            EventTrackAgent.onClick(it)
        }
        // The arrow closes the panel the same way as a tap outside it.
        downArrow.setOnClickListener {
            hide()
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * Rebuilds the background drawable because its colour is resolved from the given theme; the
     * divider and arrow are reset to the same fixed colours.
     */
    fun applyTheme(selectedTheme: ReaderTheme) {
        container.background = BubbleDrawable(
            ReadResUtils.resolveColor(
                context,
                selectedTheme.styleRes,
                selectedTheme.id,
                R.attr.colorPanel
            ),
            BubbleDrawable.CornerRadius(16.toDimensionInt(), 16.toDimensionInt(), 0, 0)
        )
        line.setBackgroundColor(YWResUtil.getColor(context, R.color.neutral_border_transparent))
        imageDown.backgroundTintList =
            ColorStateList.valueOf(YWResUtil.getColor(context, R.color.neutral_content_medium))
    }

    /**
     * The view and the adapter are restyled before the view becomes visible, so it never appears
     * with the previous theme.
     */
    fun showWithTheme(selectedTheme: ReaderTheme) {
        applyTheme(selectedTheme)
        mAdapter.applyTheme(selectedTheme)
        visibility = VISIBLE
    }

    /**
     * Replaces the whole item list; see ProgressImageAdapter.setData.
     */
    fun setGridData(list: List<SubmenuGridBean>) {
        mAdapter.setData(list)
    }

    /**
     * The view is removed from any current parent first, since addView throws if the child already
     * has a parent.
     */
    fun attachTo(parent: ViewGroup) {
        (this.parent as? ViewGroup)?.removeView(this)
        // The -1 values are MATCH_PARENT, so the view covers the whole parent while the panel sits
        // at the bottom.
        parent.addView(this, FrameLayout.LayoutParams(-1, -1, Gravity.BOTTOM))
        // Attaching always leaves the view hidden until showWithTheme is called.
        hide()
    }

    /**
     * Sets the minimum on the inner panel, not on this full-size view.
     */
    fun setMinHeight(height: Int) {
        container.minHeight = height
    }

    /**
     * This overload takes an OnClickListenerWithEventID, not a View.OnClickListener, and only
     * handles taps on grid items.
     */
    fun setOnClickListener(listener: OnClickListenerWithEventID) {
        mAdapter.setClickListener(listener)
    }

    /**
     * Type 1 and type 2 bind different page ids to this view and the same button stat to the
     * arrow; any other type binds nothing.
     */
    fun setStatisticsType(type: Int, bid: Any) {
        when (type) {
            1 -> {
                StatisticsBinder.bindStatistical(this) {
                    it?.put("pdid", "new_read_page_menu_setting_window_font_window")
                    it?.put("x2", "0")
                }
                StatisticsBinder.bindStatistical(downArrow, AppStaticButtonStat("put_away"))
            }

            2 -> {
                StatisticsBinder.bindStatistical(this) {
                    it?.put("pdid", "flip_type_page")
                    it?.put("x2", "0")
                }
                StatisticsBinder.bindStatistical(downArrow, AppStaticButtonStat("put_away"))
            }
        }
    }

    fun setTitle(str: String) {
        title.text = str
    }

    /**
     * GONE rather than INVISIBLE, so the hidden view takes no layout space.
     */
    fun hide() {
        visibility = GONE
    }


    class ProgressImageAdapter(private var theme: ReaderTheme) :
        RecyclerView.Adapter<ProgressImageAdapter.ViewHolder>() {
        private var clickListener: OnClickListenerWithEventID? = null
        private val items = ArrayList<SubmenuGridBean>()
        /**
         * Holds the last tapped bean. The != check uses SubmenuGridBean.equals, so a tap on a bean
         * equal in every field to this one is not forwarded.
         */
        private var selectedBean: SubmenuGridBean? = null

        class ViewHolder(itemview: View) :
            RecyclerView.ViewHolder(itemview) {
            private val container: ConstraintLayout = itemView.findViewById(R.id.cl_progesss_image)
            private val title: TextView = itemView.findViewById(R.id.item_string)
            private val image: ImageView = itemView.findViewById(R.id.item_image)
            private val desc: TextView = itemView.findViewById(R.id.item_desc)
            private val correctImage: ImageView = itemView.findViewById(R.id.image_correct)
            // true when the item shows an image instead of its text
            private var selected: Boolean = false
            private val progressBar: ProgressBar =
                itemView.findViewById(R.id.setting_download_progress)

            /**
             * A non-null url picks the image and hides the text label; the label text is still set
             * either way.
             */
            fun bind(bean: SubmenuGridBean, theme: ReaderTheme) {
                selected = bean.url != null
                if (bean.url == null) {
                    title.visibility = View.VISIBLE
                    image.visibility = View.GONE
                } else {
                    YWImageLoader.displayImage(image, bean.url)
                    title.visibility = View.GONE
                    image.visibility = View.VISIBLE
                }
                title.text = bean.itemName
                desc.text = bean.itemDesc
                // Must run after selected is assigned, because applyState reads it to choose
                // between image tint and text colour.
                applyState(bean.isSelected, theme)
            }

            fun setProgress(progress: Int) {
                progressBar.progress = progress
            }

            /**
             * The isSelected argument decides the highlighted or plain look, while the selected
             * field decides whether the colour goes to the image tint or the text.
             */
            fun applyState(isSelected: Boolean, theme: ReaderTheme) {
                if (isSelected) {
                    correctImage.visibility = View.VISIBLE
                    desc.visibility = View.GONE
                    val highlightColor = ReadResUtils.resolveColor(
                        itemView.context,
                        theme.styleRes,
                        theme.id,
                        R.attr.colorHighlight
                    )

                    if (selected) {
                        image.imageTintList = ColorStateList.valueOf(highlightColor)
                    } else {
                        title.setTextColor(highlightColor)
                    }

                    val drawable = GradientDrawable()
                    // A 1.5 dp border in the highlight colour marks the chosen item.
                    drawable.setStroke(YWCommonUtil.dpToPx(1.5f), highlightColor)
                    drawable.cornerRadius = 8.toDimensionInt().toFloat()
                    // Fills with the neutral content colour at 0.04 alpha.
                    drawable.color =
                        ColorStateList.valueOf(
                            itemView.resources.getColor(R.color.neutral_content)
                                .adjustColorAlpha(0.04f)
                        )
                    container.background = drawable

                    correctImage.backgroundTintList = ColorStateList.valueOf(highlightColor)

                } else {
                    correctImage.visibility = View.GONE
                    desc.visibility = View.VISIBLE
                    if (selected) {
                        image.imageTintList = ColorStateList.valueOf(
                            YWResUtil.getColor(
                                itemView.context,
                                R.color.neutral_content
                            )
                        )
                    } else {
                        title.setTextColor(
                            YWResUtil.getColor(
                                itemView.context,
                                R.color.neutral_content
                            )
                        )
                    }

                    val drawable = GradientDrawable()
                    drawable.cornerRadius = 8.toDimensionInt().toFloat()
                    drawable.color = ColorStateList.valueOf(
                        YWResUtil.getColor(
                            itemView.context,
                            R.color.neutral_content
                        )
                    )
                    // Alpha 10 out of 255 is about 3.9 percent, which is close to the 0.04 fill of
                    // a selected item but has no border.
                    drawable.alpha = 10
                    container.background = drawable
                }
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val bean = items[position]
            holder.bind(bean, theme)
            // The handler is set again on every bind, so it captures this bean and the position it
            // had when it was bound.
            holder.itemView.setOnClickListener {
                if (selectedBean != bean) {
                    selectedBean = bean
                    // The callback receives the holder, the live item list and this adapter, so it
                    // can change selection and refresh rows itself.
                    clickListener?.onItemClick(holder, position, items, bean.eventId, this@ProgressImageAdapter)
                }
                EventTrackAgent.onClick(it)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val context = parent.context
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_progress_image, parent, false)
            return ViewHolder(view)
        }

        /**
         * Only updates the flags. Rows are not redrawn until the adapter is notified, and a
         * position outside the list clears every flag.
         */
        fun setSelectedPosition(position: Int) {
            items.forEachIndexed { index, gridBean ->
                items[index].isSelected = (index == position)
            }
        }

        fun setClickListener(listener: OnClickListenerWithEventID?) {
            this.clickListener = listener
        }

        /**
         * Stores the new theme and rebinds every row, so all items recompute their highlight
         * colours.
         */
        fun applyTheme(theme: ReaderTheme) {
            this.theme = theme
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Copies the given list into the adapter's own list, so later changes to the caller's list
         * do not affect the grid until setData is called again.
         */
        fun setData(list: List<SubmenuGridBean>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

    }


    /**
     * isSelected and itemDesc are mutable, and both take part in equality and hashing.
     */
    class SubmenuGridBean(
        val itemName: String,
        var itemDesc: String,
        var isSelected: Boolean,
        val eventId: Int,
        val originBean: Any,
        val url: String? = null,
    ) {
        /**
         * Two beans are equal only when all six fields match, including isSelected and originBean.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SubmenuGridBean) return false

            if (itemName != other.itemName) return false
            if (itemDesc != other.itemDesc) return false
            if (isSelected != other.isSelected) return false
            if (eventId != other.eventId) return false
            if (originBean != other.originBean) return false
            if (url != other.url) return false

            return true
        }

        /**
         * Combines the same six fields with the usual multiply-by-31 scheme. Changing isSelected
         * or itemDesc changes the hash, so a bean should not be mutated while it is a key in a
         * hash-based collection.
         */
        override fun hashCode(): Int {
            var result = itemName.hashCode()
            result = 31 * result + itemDesc.hashCode()
            result = 31 * result + (if (isSelected) 1 else 0)
            result = 31 * result + eventId
            result = 31 * result + originBean.hashCode()
            result = 31 * result + (url?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "SubmenuGridBean(itemName=$itemName, itemDesc=$itemDesc, isSelected=$isSelected, eventID=$eventId, originBean=$originBean, url=$url)"
        }

    }

    /**
     * Receives taps forwarded from ProgressImageAdapter; setOnClickListener on SubmenuGridView
     * installs it.
     */
    interface OnClickListenerWithEventID {
        fun onItemClick(holder: ProgressImageAdapter.ViewHolder, position: Int, items: List<SubmenuGridBean>, eventId: Int, adapter: ProgressImageAdapter)
    }
}
