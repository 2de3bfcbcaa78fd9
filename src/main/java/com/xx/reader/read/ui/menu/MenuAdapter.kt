/*
 * Feeds the read page menu grid from a list of ReadPageMenu items, turning each into a row with an
 * icon, a title, a badge count and a point marker. The owner sets the items, listener and book id
 * through plain setters, and getView reads them whenever it binds a row. A tap passes the item id
 * to the listener and to click tracking. Each newly inflated row gets a statistics tag chosen by
 * its position.
 */
package com.xx.reader.read.ui.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import androidx.core.content.ContextCompat

import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.config.ReaderConfig

class MenuAdapter(private var context: Context?) : BaseAdapter() {
    private var menuListener: ReadPageMenu.OnMenuListener? = null
    private var menuItems:List<ReadPageMenu.MenuItem>?= null
    private var bookId = ""

    private fun onItemClick(
        menuItem: ReadPageMenu.MenuItem,
        v: View
    ) {
        // The listener may be null, in which case only the click tracking runs.
        menuListener?.onMenuItemSelected(menuItem.id)
        EventTrackAgent.onClick(v)
    }

    /**
     * Maps the first four positions to fixed statistics names; any other position gets no binding.
     * It runs only when a row is inflated, so a recycled row keeps the binding from the position
     * it was first made for.
     */
    private fun bindStatistics(position:Int, v:View) {
        val bidJson = StatisticsUtils.buildBidJson(bookId)
        when(position) {
            0 -> {
                StatisticsBinder.bindStatistical(v, AppStaticButtonStat("catalog", bidJson))
            }
            1 -> {
                StatisticsBinder.bindStatistical(v, AppStaticButtonStat("progress", bidJson))
            }
            2 -> {
                StatisticsBinder.bindStatistical(v, AppStaticButtonStat("set", bidJson))
            }
            3 -> {
                StatisticsBinder.bindStatistical(v, AppStaticButtonStat("book_comment", bidJson))
            }
        }
    }

    fun getMenuItems(): List<ReadPageMenu.MenuItem>? {
        return menuItems
    }

    override fun getCount():Int {
        // Returns zero when no list is set, so no rows are requested before setMenuItems.
        return menuItems?.size ?: 0
    }

    override fun getItem(p0: Int): Any? {
        return menuItems?.get(p0)
    }

    override fun getItemId(p0: Int): Long {
        return p0.toLong()
    }

    override fun getView(p0: Int, convertView: View?, p2: ViewGroup?): View? {
        val view: View = convertView ?: run {
            val menuView = LayoutInflater.from(context).inflate(R.layout.xx_read_menu_item, null)
            menuView.tag = MenuViewHolder(menuView)
            bindStatistics(p0, menuView)
            menuView
        }
        // Relies on menuItems being set; getCount keeps positions within its size.
        val menuItem = menuItems!![p0] ?: return view

        val viewHolder = view.tag as MenuViewHolder

        val drawable = context!!.let {
            ContextCompat.getDrawable(it, menuItem.iconRes)
        }
        // Hiding first clears a badge left on a recycled row. For example, a badgeCount of 3 shows
        // 3, while 0 leaves the count hidden.
        viewHolder.setCountVisible(false)
        if (menuItem.badgeCount > 0) {
            viewHolder.setCount(menuItem.badgeCount)
            viewHolder.setCountVisible(true)
        }
        viewHolder.setIcon(drawable)
        viewHolder.setTitle(menuItem.name)
        // The listener is replaced on every bind, so a recycled row reports its current item.
        view.setOnClickListener {
            onItemClick(menuItem, it)
        }

        viewHolder.setPointVisible(menuItem.enabled)

        // The count background follows the current reader theme's panel color, resolved on each
        // bind, so a theme change shows once the rows are redrawn.
        val readerMode = ReaderConfig.readerTheme
        val bgColor = ReadResUtils.resolveColor(context, readerMode.styleRes, readerMode.id, R.attr.colorPanel)
        viewHolder.getCountView()?.setBackgroundColor(bgColor)
        return view
    }


    fun setBookId(bookId:String) {
        this.bookId = bookId
    }

    fun setMenuListener(menuListener: ReadPageMenu.OnMenuListener?) {
        this.menuListener = menuListener
    }

    fun setMenuItems(menuItems: List<ReadPageMenu.MenuItem>?) {
        this.menuItems = menuItems
    }
}
