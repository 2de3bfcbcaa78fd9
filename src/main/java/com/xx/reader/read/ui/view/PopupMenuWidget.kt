/*
 * Shows a horizontal, non-scrolling menu in a PopupWindow beside a text selection in the reader.
 * The constructor inflates the menu and installs a touch listener that takes every touch on the
 * list: it highlights the item under the finger and synthesizes a click on release. show()
 * measures the menu once, creates the window lazily, calls layoutPopup to place it above, below or
 * centred, then shows it inside parentView. layoutPopup reads menuWidth and menuHeight, which
 * show() sets first, and show() reads the anchored flag that layoutPopup writes. Menu data and
 * clicks go through MenuAdapter, which binds MenuBean items and forwards clicks to an
 * IOnClickListener.
 */
package com.xx.reader.read.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.qq.reader.view.BubbleDrawable
import com.xx.reader.read.R
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ui.LayoutParamsProvider
import com.xx.reader.reader.api.StartParams
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.layout.LayoutSetting
import com.ixlefen.reader.framework.entity.BaseMarkLineRect
import kotlin.math.acos
import kotlin.math.max
import kotlin.math.min

@SuppressLint("ViewConstructor")
class PopupMenuWidget(context: Context, val startParams: StartParams?, private val parentView: ViewGroup?) :
    HookConstraintLayout(context) {

    private val menuView: ConstraintLayout
    private val recyclerView: RecyclerView

    /**
     * Created on the first show() and reused after that, so dismiss() does nothing until show()
     * has run once.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Window coordinates inside parentView, written by layoutPopup and passed to showAtLocation in
     * show().
     */
    private var posX = 0
    private var posY = 0
    /**
     * True when the menu is placed above or below the selection; show() then adds 6dp to the
     * window height, matching the 6dp that layoutPopup adds to h.
     */
    private var anchored = false
    /**
     * Stays -1 until show() measures the menu, which happens only while menuView.height is 0.
     */
    private var menuWidth = -1
    private var menuHeight = -1
    /**
     * The corner radius and horizontal padding are also passed to applyHighlight, so the highlight
     * drawn on the first and last items follows the bubble's rounded corners.
     */
    private val cornerRadius = toDimensionInt(16)
    private val paddingH = toDimensionInt(6)

    /**
     * Built from the book id and shared by the adapter's per-item statistics and by the popup's
     * collect override.
     */
    private val x5bid: String = StatisticsUtils.buildBidJson(startParams?.bookId?.toString())
    private val adapter = MenuAdapter(paddingH, x5bid)

    init {
        // Inflation must come before findViewById and initView, which both need the inflated
        // views.
        menuView = LayoutInflater.from(context).inflate(R.layout.xx_layout_popup_menu, this, true) as ConstraintLayout
        recyclerView = menuView.findViewById(R.id.menu_rv)
        initView()
    }

    fun getMParentView(): ViewGroup? {
        return parentView
    }

    private fun initView() {
        // Uses offset 0 at first; layoutPopup replaces this background on every show with one
        // chosen for the placement.
        menuView.background = BubbleDrawable(
            YWResUtil.getColor(context, R.color.extension_surface_player),
            cornerRadius,
            3,
            1,
            0,
            toDimensionInt(14),
            toDimensionInt(6)
        )
        menuView.setPadding(paddingH, 0, paddingH, 0)
        // Items sit side by side and never scroll, so x alone identifies the item under the
        // finger.
        recyclerView.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
        recyclerView.adapter = adapter
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            private var lastHolder: MenuAdapter.ViewHolder? = null
            // Returning true sends every event to onTouchEvent, so item views never get touches of
            // their own; clicks only come from performClick below.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return true
            }

            // Tracks one gesture: DOWN and MOVE highlight the item under the finger, UP clicks the
            // item released over (or the last highlighted one if released over a gap), and CANCEL
            // only clears the highlight.
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent
            ) {
                // 未命中新的菜单项时保留上一次的高亮项
                var holder: MenuAdapter.ViewHolder? = lastHolder
                // The hit test always uses the row's vertical centre, so a finger that drifts
                // above or below the row still selects the item in its column.
                val childViewUnder = rv.findChildViewUnder(e.x, recyclerView.height / 2f)
                when (e.action) {
                    MotionEvent.ACTION_DOWN -> if (childViewUnder != null) {
                        holder = rv.findContainingViewHolder(childViewUnder) as MenuAdapter.ViewHolder
                        holder?.applyHighlight(
                            true,
                            adapter.getItems().size, paddingH, cornerRadius
                        )
                    }

                    // Moving across a gap keeps the previous highlight, because holder still holds
                    // lastHolder.
                    MotionEvent.ACTION_MOVE -> {
                        if (childViewUnder != null) {
                            holder = rv.findContainingViewHolder(childViewUnder) as MenuAdapter.ViewHolder
                            lastHolder?.applyHighlight(false)
                            holder?.applyHighlight(
                                true,
                                adapter.getItems().size, paddingH, cornerRadius
                            )
                        }
                    }

                    // Released outside every item: the last highlighted item is clicked; if
                    // nothing was highlighted in this gesture, no click happens.
                    MotionEvent.ACTION_UP -> if (childViewUnder == null) {
                        lastHolder?.applyHighlight(false)
                        lastHolder?.itemView?.performClick()
                    } else {
                        holder = rv.findContainingViewHolder(childViewUnder) as MenuAdapter.ViewHolder
                        holder?.applyHighlight(false)
                        holder?.itemView?.performClick()
                    }
                }
                if (e.action == MotionEvent.ACTION_CANCEL) lastHolder?.applyHighlight(false)
                // Cleared after UP or CANCEL so the next gesture does not start from a stale
                // holder.
                lastHolder = if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) null else holder
            }
        })
    }

    /**
     * Chooses posX, posY, anchored and the background. A single-line selection (start and end
     * rects share top and bottom) centres the menu on the selection, otherwise on the parent.
     * Example: startRect.left 100, endRect.right 300, w 200 gives centre 200 and posX 100. h
     * includes the 6dp band that show() adds when anchored.
     */
    private fun layoutPopup(startRect: Rect, endRect: Rect, rectItems: List<BaseMarkLineRect>) {
        // 菜单项宽高
        val w = menuWidth
        val h = menuHeight + toDimensionInt(6)
        // 父布局宽高
        val aW = parentView?.width ?: 0
        val aH = parentView?.height ?: 0

        var offsetX = 0

        // 最初的X轴坐标
        posX = if (startRect.top == endRect.top && startRect.bottom == endRect.bottom) {
            // 菜单显示在选区中间位置
            startRect.left + (endRect.right - startRect.left) / 2 - w / 2
        } else {
            // 菜单显示在父布局中间位置
            (parentView?.width ?: 0) / 2 - w / 2
        }

        val pm = LayoutParamsProvider(context)

        // 调整X轴边界
        if (startRect.top == endRect.top && startRect.bottom == endRect.bottom) {
            // offsetX measures how far the selection centre lies outside the band where a centred
            // menu fits. Example: left margin 20, w 200, centre 60 gives 60 < 120, so offsetX =
            // -60; it is positive when the overflow is on the right. It replaces the 0 passed to
            // BubbleDrawable in initView.
            if (startRect.left + (endRect.right - startRect.left) / 2 < pm.getMarginLeft() + w / 2) {
                offsetX = startRect.left + (endRect.right - startRect.left) / 2 - (pm.getMarginLeft() + w / 2)
            } else if (!(startRect.left + (endRect.right - startRect.left) / 2 <= aW - (pm.getMarginRight() + w / 2))) {
                offsetX = startRect.left + (endRect.right - startRect.left) / 2 - (aW - (pm.getMarginRight() + w / 2))
            }
        }

        // Clamps posX to [marginLeft, aW - marginRight - w]. Example: aW 1080, right margin 20, w
        // 200 caps posX at 860. min is applied last, so a menu wider than the space ends up left
        // of the left margin.
        posX = min(max(posX, pm.getMarginLeft()), aW - (pm.getMarginRight() + w))

        // Tries above first (gap between the status bar and startRect.top must exceed h + 5dp),
        // then below (gap under endRect.bottom must exceed h + 5dp), else centres in the parent.
        when {
            // 优先方案：将弹窗显示在选中行的上边缘
            startRect.top - YWDeviceUtil.getStatusBarHeight() > h + toDimensionInt(5) -> {
                val color = YWResUtil.getColor(context, R.color.extension_surface_player)
                menuView.background = BubbleDrawable(
                    color,
                    cornerRadius,
                    3,
                    1,
                    offsetX,
                    toDimensionInt(14),
                    toDimensionInt(6)
                )
                // Bottom padding leaves the extra 6dp included in h free of list content when the
                // menu sits above.
                recyclerView.setPadding(0, 0, 0, toDimensionInt(6))
                posY = startRect.top - h - toDimensionInt(5)
                anchored = true
            }
            // 次优方案：将弹窗显示在选中行的下边缘
            (aH - endRect.bottom) > h + toDimensionInt(5) -> {
                val color = YWResUtil.getColor(context, R.color.extension_surface_player)
                menuView.background = BubbleDrawable(
                    color,
                    cornerRadius,
                    1,
                    1,
                    offsetX,
                    toDimensionInt(14),
                    toDimensionInt(6)
                )
                recyclerView.setPadding(0, toDimensionInt(6), 0, 0)
                // Subtracts the selection's extra line height from endRect.bottom, so the menu
                // sits higher than the raw bottom edge plus 5dp.
                posY = endRect.bottom - measureLineHeight(rectItems) + toDimensionInt(5)
                anchored = true
            }
            // 保底方案：将弹窗显示在父布局正中间，背景设置为圆角
            else -> {
                val color = YWResUtil.getColor(context, R.color.extension_surface_player)
                menuView.background = BubbleDrawable(color, cornerRadius)
                // Recomputes posX, discarding the clamp above, and centres both axes on the
                // parent. h still includes 6dp here, while show() does not add it to the height.
                posX = (parentView?.width ?: 0) / 2 - w / 2
                posY = (parentView?.height ?: 0) / 2 - h / 2
                recyclerView.setPadding(0, 0, 0, 0)
                anchored = false
            }
        }
    }

    /**
     * Uses the first marked line's extraHeight, truncated to Int. With no items it computes line
     * spacing minus text height for a Paint whose textSize is ReadSettingHolder.pendingIndex, then
     * converts that difference with dpToPx.
     */
    private fun measureLineHeight(rectItems: List<BaseMarkLineRect>): Int {
        // 优先取首个标记行的信息，没有就用当前字号大小计算一个
        return rectItems.firstOrNull()?.endRect?.extraHeight?.toInt()
            ?: YWCommonUtil.dpToPx(
                LayoutSetting.getLineSpacing(Paint().apply {
                    textSize = ReadSettingHolder.pendingIndex.toFloat()
                }) - LayoutSetting.getTextHeight(Paint().apply {
                    textSize = ReadSettingHolder.pendingIndex.toFloat()
                })
            )
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }

    fun show(startRect: Rect, endRect: Rect, rectItems: List<BaseMarkLineRect>) {
        // Measures with UNSPECIFIED specs so the content sets its own size; this runs only while
        // the view has not been laid out, and later calls reuse the stored size.
        if (menuView.height == 0) {
            val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            menuView.measure(widthSpec, heightSpec)
            menuWidth = menuView.measuredWidth
            menuHeight = menuView.measuredHeight
        }
        if (popupWindow == null) {
            popupWindow = object : HookPopupWindow(menuView) {
                // Adjusts the popup's statistics data: pdid is replaced with a fixed value, and x2
                // and x5 (the book id JSON) are added.
                override fun collect(ds: DataSet?) {
                    super.collect(ds)
                    ds?.remove("pdid")
                    ds?.put("pdid", "read_press_bar")
                    ds?.put("x2", "1")
                    ds?.put("x5", x5bid)
                }
            }
        }
        // Any exception from layout or showAtLocation is caught and ignored, so a failed show
        // leaves the popup hidden without an error.
        try {
            val pop = popupWindow ?: return
            // Must run before the size and location lines, which read anchored, posX and posY from
            // it.
            layoutPopup(startRect, endRect, rectItems)
            pop.width = menuWidth
            pop.height = menuHeight + if (anchored) toDimensionInt(6) else 0
            pop.isFocusable = false
            pop.isOutsideTouchable = false
            pop.showAtLocation(parentView, Gravity.NO_GRAVITY, posX, posY)
        } catch (_: Exception) {
        }
    }

    /**
     * Replaces the whole list and rebinds every item.
     */
    fun setMenus(menus: List<MenuBean>) {
        adapter.replaceItems(menus)
    }

    /**
     * A null item is ignored; otherwise the adapter matches it by eventId.
     */
    fun updateMenu(itemBean: MenuBean?) {
        if (itemBean == null) return
        adapter.updateItem(itemBean)
    }

    fun setOnItemClickListener(listener: IOnClickListener) {
        adapter.setListener(listener)
    }

    /**
     * Receives the tapped item's eventId and its enable flag; disabled items still report clicks,
     * with enable false.
     */
    interface IOnClickListener {
        fun onClick(eventID: Int, enable: Boolean)
    }

    /**
     * imageResId, name and enable are changed in place by MenuAdapter.updateItem, and equals and
     * hashCode read these fields, so an item's hash changes after an update.
     */
    class MenuBean(
        @DrawableRes var imageResId: Int,
        var name: String,
        val eventId: Int,
        val did: String,
        var enable: Boolean = true
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MenuBean) return false

            if (imageResId != other.imageResId) return false
            if (name != other.name) return false
            if (eventId != other.eventId) return false
            if (did != other.did) return false
            if (enable != other.enable) return false

            return true
        }

        override fun hashCode(): Int {
            var result = imageResId
            result = 31 * result + name.hashCode()
            result = 31 * result + eventId
            result = 31 * result + did.hashCode()
            result = 31 * result + (if (enable) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "MenuBean(imageResId=$imageResId, name=$name, eventID=$eventId, did=$did, enable=$enable)"
        }

    }

    class MenuAdapter(private val padding: Int, private val x5bid: String) : RecyclerView.Adapter<MenuAdapter.ViewHolder>() {

        class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
            val icon: ImageView = itemview.findViewById(R.id.image)
            val label: TextView = itemview.findViewById(R.id.text)

            fun bind(itemBean: MenuBean) {
                icon.setImageResource(itemBean.imageResId)
                label.text = itemBean.name
                // Disabled items are only dimmed to 0.48 alpha; they stay clickable.
                if (itemBean.enable) {
                    icon.alpha = 1f
                    label.alpha = 1f
                } else {
                    icon.alpha = 0.48f
                    label.alpha = 0.48f
                }
            }

            /**
             * The first and last positions get a drawable that follows the bubble's rounded ends,
             * middle items get a flat fill, and false clears the background. With a single item,
             * position 0 matches both tests and gets the first-item shape.
             */
            fun applyHighlight(
                highLight: Boolean,
                size: Int = 0,
                paddingH: Int = 0,
                cornerRadius: Int = 0,
            ) {
                if (highLight) {
                    if (absoluteAdapterPosition == 0 || absoluteAdapterPosition == size - 1) {
                        itemView.background = object : Drawable() {
                            override fun draw(canvas: Canvas) {
                                val h = itemView.height.toFloat()
                                val w = itemView.width.toFloat()
                                // Despite its name this is an angle in degrees: acos((cornerRadius
                                // - paddingH) / cornerRadius) is where the rounded corner,
                                // starting paddingH left of the item, crosses the item's edge.
                                // Example: paddingH 6, radius 16 gives acos(0.625), about 51.3
                                // degrees.
                                val atan =
                                    (acos(((-paddingH + cornerRadius) / cornerRadius.toDouble())) * (180 / Math.PI)).toFloat()
                                val path = Path()
                                path.reset()
                                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                                    color = getColorFromRes(
                                        R.color.primary_border_emphasis,
                                        itemView.context
                                    )
                                }
                                if (absoluteAdapterPosition == 0) {
                                    // The corner's oval starts at -paddingH, so its circle lines
                                    // up with the menu's padded outer corner rather than the
                                    // item's own left edge.
                                    val rectFL = RectF(
                                        -paddingH.toFloat(),
                                        0f,
                                        -paddingH + cornerRadius * 2f,
                                        cornerRadius * 2f
                                    )
                                    // Top-left arc from 180 + atan sweeping to 270, then down the
                                    // right edge, then the bottom-left arc from 90 sweeping atan.
                                    // The default fill style closes the path back to the start.
                                    path.arcTo(rectFL, 180f + atan, 90f - atan)
                                    path.lineTo(w, 0f)
                                    path.lineTo(w, h)
                                    rectFL.top = h - cornerRadius * 2f
                                    rectFL.bottom = h
                                    path.arcTo(rectFL, 90f, atan)
                                    canvas.drawPath(path, paint)
                                } else {
                                    // The right item mirrors the left one: top-right arc from 270
                                    // sweeping atan, bottom-right arc from atan to 90, then a line
                                    // back to the bottom-left corner.
                                    path.lineTo(0f, 0f)
                                    val rectFR = RectF(
                                        paddingH + w - cornerRadius * 2,
                                        0f,
                                        w + paddingH,
                                        cornerRadius * 2f
                                    )
                                    path.arcTo(rectFR, 270f, atan)
                                    rectFR.top = h - cornerRadius * 2
                                    rectFR.bottom = h
                                    path.arcTo(rectFR, atan, 90f - atan)
                                    path.lineTo(0f, h)
                                    canvas.drawPath(path, paint)
                                }
                            }

                            // Alpha and colour filters are ignored; the drawable always reports
                            // itself as translucent.
                            override fun setAlpha(alpha: Int) {
                            }

                            override fun setColorFilter(colorFilter: ColorFilter?) {
                            }

                            @Deprecated("Deprecated in Java")
                            override fun getOpacity(): Int {
                                return PixelFormat.TRANSLUCENT
                            }
                        }
                    } else {
                        itemView.setBackgroundColor(
                            getColorFromRes(
                                R.color.primary_border_emphasis,
                                itemView.context
                            )
                        )
                    }
                } else {
                    itemView.background = null
                }
            }
        }

        private val items = mutableListOf<MenuBean>()

        private var listener: IOnClickListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.xx_item_popup_menu, parent, false)
            )
        }

        /**
         * The click listener captures the item at bind time; each bind sets a new listener and
         * statistics binding for the reused view.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            holder.bind(item)
            val listener = View.OnClickListener {
                onItemClick(item, it)
            }
            holder.itemView.setOnClickListener(listener)
            StatisticsBinder.bindStatistical(holder.itemView, AppStaticButtonStat(item.did, x5bid))
        }

        fun setListener(iOnClickListener: IOnClickListener?) {
            listener = iOnClickListener
        }

        /**
         * Notifies the menu listener first, then reports the click to EventTrackAgent.
         */
        private fun onItemClick(item: MenuBean, it: View) {
            listener?.onClick(item.eventId, item.enable)
            EventTrackAgent.onClick(it)
        }

        /**
         * Returns the live list, not a copy; the touch listener reads its size to find the last
         * position.
         */
        fun getItems() = items

        fun replaceItems(list: List<MenuBean>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        /**
         * Only the first item with the same eventId is updated; the chained also blocks run only
         * when it is found, but notifyDataSetChanged runs either way.
         */
        fun updateItem(menuBean: MenuBean) {
            items.find { it.eventId == menuBean.eventId }?.also {
                it.imageResId = menuBean.imageResId
            }?.also {
                it.name = menuBean.name
            }?.also {
                it.enable = menuBean.enable
            }

            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

    }

}
