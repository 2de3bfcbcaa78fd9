/*
 * Renders a chapter-end ad banner by inflating a layout into itself and holding its container,
 * image and text views. Construction registers exposure statistics whose ad id comes from the
 * ChapterEndAdvManager and gives the container a faint bubble background. That background is
 * rebuilt on each theme change. bindAd fills the image and text from a BookAdConfigBean and sets a
 * click that asks the book ad service to show that ad and reports the click.
 */
package com.xx.reader.read.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.view.BubbleDrawable
import com.xx.reader.api.bean.BookAdConfigBean
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.ui.line.chapterEndAdv.ChapterEndAdvManager
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.reader.framework.setting.ILineLayerFactory
import com.ixlefen.reader.framework.theme.YWReaderTheme
import org.json.JSONObject

/**
 * 章末广告
 */
class ChapterEndAdvWidget(context: Context, var manager: ChapterEndAdvManager) : HookLinearLayout(context), ILineLayerFactory.IOnThemeChangeListener {

    /**
     * Inflating with attachToRoot true returns the parent passed in, so root is this widget and
     * the lookups in initView search its own children.
     */
    private val root: ViewGroup = LayoutInflater.from(context).inflate(R.layout.xx_layout_chapter_end_adv_widget, this, true) as ViewGroup

    private lateinit var container: ConstraintLayout

    private lateinit var image: ImageView

    private lateinit var text: TextView

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so root is already
     * inflated when initView runs; moving this block above root would fail.
     */
    init {
        initView()
    }

    private fun initView() {
        container = root.findViewById(R.id.cl_container)
        image = root.findViewById(R.id.image_adv)
        text = root.findViewById(R.id.text_adv)

        updateBackground()

        StatisticsBinder.bindStatistical(root) {
            it?.put("dt", "aid")
            it?.put("pdid", "chapter_zhangweibanner")
            it?.put("x2", "4")
            // The ad id is fetched from manager inside the lambda rather than captured at bind
            // time.
            it?.put("x5", JSONObject().apply {
                put("aid", manager.getBookAdConfig()?.adId)
            }.toString())
        }
    }

    private fun updateBackground() {
        // The neutral content color at 4% alpha, looked up through the context each call, so a
        // theme change picks up the current resource value.
        val color = YWResUtil.getColor(context, R.color.neutral_content).adjustColorAlpha(0.04F)
        container.background = BubbleDrawable(color, toDimensionInt(24))
    }

    override fun onThemeChanged(theme: YWReaderTheme?) {
        updateBackground()
    }

    /**
     * Each call replaces the click listener, so a click always shows the most recently bound bean;
     * the nullable bean is passed through unchanged to the loader, the text and showAd.
     */
    fun bindAd(bean: BookAdConfigBean?) {
        YWImageLoader.displayImageSized(image, bean?.resourceUrl)
        text.text = bean?.content
        container.setOnClickListener {
            ReaderModule.bookAdvService?.showAd(bean)
            EventTrackAgent.onClick(it)
        }

    }
}
