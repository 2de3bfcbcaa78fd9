/*
 * Builds the reader page footer, which shows the page position in the chapter, the percent through
 * the book, the battery level and a clock. A main-looper Handler drives a 30-second refresh loop.
 * rescheduleNextUpdate redraws the time and battery and queues the next tick, and the handler
 * callback calls it again on each tick while holding the footer only through a weak reference.
 * setPageInfo fills the position texts for each page and hides the footer on special pages.
 * setTheme and refreshTextColors reapply a translucent text color to the texts and the battery
 * drawable.
 */
package com.xx.reader.read.ui.view

import com.ixlefen.reader.framework.entity.reader.page.SpecialPage
import android.annotation.SuppressLint
import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor
import com.xx.reader.read.R
import com.xx.reader.read.ReadPercentUtil
import com.xx.reader.read.Utils
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.theme.YWReaderTheme
import com.ixlefen.reader.framework.view.headerfooter.IHeaderFooter
import java.lang.ref.WeakReference
import java.util.Date

class FooterView(private val context: Context, private val bookReader: YWBookReader?)  : IHeaderFooter{

    private val tag = "FooterView"

    /**
     * The callback holds the footer weakly, so pending tick messages do not keep it reachable. The
     * loop stops once the footer is collected.
     */
    private val handler: Handler = Handler(Looper.getMainLooper(), InnerCallback(WeakReference<FooterView>(this)))

    private  var footerRootView: ViewGroup?

    private var pageInChapterView:TextView? = null
    private var batteryView: View? = null

    private var percentInBookView: TextView? = null
    private var timeView: TextView? = null

    init {
        footerRootView =  LayoutInflater.from(context).inflate(R.layout.xx_reader_page_footer, null) as ViewGroup
        initView()
    }

    companion object {
        @JvmStatic
        val tickWhat:Int = 1

        /**
         * Delay between refreshes in milliseconds: 30 * 1000 = 30000, so the clock and battery
         * update every 30 seconds.
         */
        val tickInterval = 30L*1000

    }

    class InnerCallback(private val footerRef: WeakReference<FooterView>): Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
                //处理消息
            if (footerRef.get() == null) {
                return false
            }
            if (msg.what== tickWhat) {
                footerRef.get()?.rescheduleNextUpdate()
            }
            return true
        }
    }

    private fun initView() {
        // These parameters assume a RelativeLayout parent: full width, content height, pinned to
        // the bottom edge.
        footerRootView?.let {
            val width = RelativeLayout.LayoutParams.MATCH_PARENT
            val height = RelativeLayout.LayoutParams.WRAP_CONTENT
            val lp = RelativeLayout.LayoutParams(width, height)
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

            it.setLayoutParams(lp)
            pageInChapterView = it.findViewById(R.id.xx_reader_footer_page_in_chapter)

            batteryView = it.findViewById(R.id.xx_reader_footer_battery)

            timeView = it.findViewById(R.id.xx_reader_footer_time)
            percentInBookView = it.findViewById(R.id.xx_reader_footer_percent_in_book)


            batteryView?.background= BatteryDrawable()

            refreshTextColors()
            // Starts the refresh loop. Every later call to rescheduleNextUpdate adds another
            // pending tick chain.
            rescheduleNextUpdate()



        }
    }


    /**
     * Colors are reread from the resource rather than taken from the theme argument.
     */
    override fun setTheme(theme: YWReaderTheme) {
        refreshTextColors()
    }

    override fun setPageInfo(pageInfo: ReadPageInfo<*>?) {
        val pageIndexInfo = pageInfo?.pageIndex
        // Missing info leaves the footer's visibility and texts as they were.
        if (pageInfo == null || pageIndexInfo == null) {
            return
        }
        // Special pages and the two listed page kinds hide the whole footer. Any other page makes
        // it visible again.
        if (pageInfo.page is SpecialPage ||pageInfo.pageInfoExKind == 2|| pageInfo.pageInfoExKind == 10001) {
            footerRootView?.visibility = View.GONE
            return
        } else {
            footerRootView?.visibility = View.VISIBLE
        }
        val pageIndex = pageIndexInfo.pageIndexInBuff
        val pageCount = pageIndexInfo.buffPageSize
        // pageIndexInBuff is zero-based, so index 4 with 20 pages shows 5/20.
        val pageInChapterInfo = "${pageIndex+1}/${pageCount}"
        pageInChapterView?.text = pageInChapterInfo
        val percentInBookInfo = ReadPercentUtil.formatPercent(bookReader, pageInfo)

        percentInBookView?.text = percentInBookInfo.toString()
    }

    @SuppressLint("ResourceAsColor")
    fun refreshTextColors() {

        val textColor = YWResUtil.getColor(context,R.color.reading_header_footer_text)
        // One shared color tints the battery drawable and all three texts, so they stay matched.
        val newTextColor = Utils.withAlpha(textColor, 99)
        (batteryView?.background as? BatteryDrawable)?.setColor(newTextColor)
        timeView?.setTextColor(newTextColor)
        pageInChapterView?.setTextColor(newTextColor)
        percentInBookView?.setTextColor(newTextColor)
    }
    fun setBatteryLevel(percent:Int) {
        (batteryView?.background as? BatteryDrawable)?.setBatteryLevel(percent)
    }

    fun updateBatteryLevel() {
        val manager = ContextCompat.getSystemService(context, BatteryManager::class.java)
        // Below Lollipop the battery drawable keeps its previous level. A missing BatteryManager
        // shows 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val batteryLevel = manager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            this.setBatteryLevel(batteryLevel?:0)
        }
    }
    override fun getView(): View {
        // Non-null because init always assigns the inflated root.
        return footerRootView!!
    }

    fun rescheduleNextUpdate() {

        // Each call queues exactly one delayed tick, and that tick calls back here.
        updateTime()
        updateBatteryLevel()
        handler.sendEmptyMessageDelayed(tickWhat,tickInterval)
    }

    fun updateTime() {

        val now = Date()
        val timeFormat = DeviceInfoMonitor.getStringSystem(context.contentResolver, "time_12_24")
        // %tH gives a zero-padded 24-hour hour, and parsing it to an int drops the padding, while
        // %tM stays two digits: 09:05 shows as 9:05.
        var hour = String.format("%tH", now).toIntOrNull()?:0
        val minute = String.format("%tM", now)
        // With the 12-hour setting, 15 becomes 3 and 0 becomes 12, while 12 stays as it is. Any other value
        // keeps 24-hour time.
        if (TextUtils.equals(timeFormat,"12")) {
            if (hour > 12) {
                hour -= 12
            } else if (hour == 0) {
                hour = 12
            }
        }
        timeView?.text = "${hour}:${minute}"
    }

}
