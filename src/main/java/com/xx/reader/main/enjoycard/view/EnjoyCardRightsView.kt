/*
 * Shows one rights card with a title, subtitle and action text. bind fills the texts and sets two
 * click handlers: the action text opens the item's buttonQurl, and the rest of the card opens its
 * qurl. Both go through URLCenter with the Activity found from the context. Child views are looked
 * up once through findCachedView and reused.
 */
package com.xx.reader.main.enjoycard.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.R
import com.xx.reader.main.enjoycard.bean.RightsItem
import com.ixlefen.baseutil.ext.findActivity

class EnjoyCardRightsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HookFrameLayout(context, attrs) {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    init {
        View.inflate(context,R.layout.enjoy_card_home_item_right,this)
    }

    fun bind(rightsItem: RightsItem) {
        findCachedView<TextView>(R.id.title_tv).text = rightsItem.mainTitle
        findCachedView<TextView>(R.id.subtitle_tv).text = rightsItem.subTitle
        findCachedView<TextView>(R.id.action_tv).text = rightsItem.jumpText

        // Each bind replaces both listeners, so a reused view acts on the latest item.
        findCachedView<TextView>(R.id.action_tv).setOnClickListener {
            onActionClick(this,rightsItem,it)
        }

        setOnClickListener {
            onCardClick(this,rightsItem,it)
        }
    }

    private fun onActionClick(buyView: EnjoyCardRightsView, rightsItem: RightsItem, view: View) {
        // If no Activity is found from the context, the URL is not opened, but the click is still
        // tracked.
        buyView.context.findActivity()?.let {
            URLCenter.excuteURL(it,rightsItem.buttonQurl)
        }
        EventTrackAgent.onClick(view)
    }

    private fun onCardClick(buyView: EnjoyCardRightsView, rightsItem: RightsItem, view: View) {
        buyView.context.findActivity()?.let {
            URLCenter.excuteURL(it,rightsItem.qurl)
        }
        EventTrackAgent.onClick(view)
    }

    fun setTitleSize(value: Float) {
        // The size is taken in dp, so 16f means 16dp.
        findCachedView<TextView>(R.id.title_tv).setTextSize(TypedValue.COMPLEX_UNIT_DIP,value)
    }

    fun setWordIdentifyVisible(show:Boolean){
        findCachedView<AppCompatImageView>(R.id.word_identify_iv).visibility = if(show) VISIBLE else GONE
    }

    fun setWidth(value:Int){
        // Replaces any existing params with LinearLayout params of the given pixel width and
        // wrap-content height.
        layoutParams = LinearLayout.LayoutParams(value, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    // Looks up a child view once and keeps it by id for later calls.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        // Only found views are cached, so a missing id is looked up again on every call; the cast
        // is unchecked, so asking for the wrong type fails where the result is used.
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }
}
