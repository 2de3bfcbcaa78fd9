/*
 * Shows one tab title as text plus an image that appears only while the tab is selected. initView
 * inflates the layout and stores both views in lateinit fields, so setSelected and setViewData
 * need it to have run first.
 */
package com.qq.reader.module.feed.card.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.qq.reader.module.feed.multitab.model.SingleTabModel
import com.xx.reader.R

/**
 * 顶部Title的样式
 */
class SourceHanMultiTabTitleView : MultiTabTitleView {

    lateinit var titleTv: TextView
    lateinit var titleImg: ImageView

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun initView(context: Context) {
        inflate(context, R.layout.qr_view_layout_source_han_multi_tab_title, this)
        titleTv = findViewById(R.id.multi_tab_title_tv)
        titleImg = findViewById(R.id.multi_tab_title_img)
        clipChildren = false
        clipToPadding = false
    }

    override fun setSelected(selected: Boolean) {
        if (selected) {
            titleTv.setTextColor(context.resources.getColor(com.xx.pay.R.color.surface1))
            // The dimension is rounded to whole pixels before being passed as a float pixel size;
            // selected uses size class 5, unselected class 3.
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelOffset(com.xx.pay.R.dimen.text_size_class_5).toFloat())
            titleImg.visibility = View.VISIBLE
        } else {
            titleTv.setTextColor(context.resources.getColor(com.xx.pay.R.color.surface4))
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelOffset(com.xx.pay.R.dimen.text_size_class_3).toFloat())
            // GONE rather than INVISIBLE, so an unselected tab reserves no space for the image.
            titleImg.visibility = View.GONE
        }
    }

    override fun setViewData(data: SingleTabModel<*>?) {
        if (data == null) return

        titleTv.text = data.title

    }

}
