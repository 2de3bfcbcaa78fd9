/*
 * Shows a hint bubble inside a full-screen overlay placed on the activity's content FrameLayout. A
 * subclass supplies the bubble's content through createContentView. The layout is inflated lazily
 * the first time bubbleView is used. show measures the bubble, places it above the anchor when
 * there is room and below it otherwise, and centres it horizontally with edge corrections. It then
 * adds the overlay, replacing any earlier copy. dismiss detaches the overlay and notifies the
 * listener.
 */
package com.xx.reader.common.ui.widget

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.basic.R
import com.ixlefen.baseutil.YWDeviceUtil

abstract class FullScreenHintBubbleWindow(private val context: Context) {
    interface OnDismissListener{
        fun onDismiss()
    }
    private var onDismissListener: OnDismissListener? = null
    private var dismissOnClick = false
    private val tag = "fsHintBubbleWindow"
    private val bubbleView: BubbleFrameLayout by lazy {
        createBubbleView()
    }

    /**
     * Generated once per instance, so showing the same window again finds and replaces its own
     * earlier overlay.
     */
    private val viewId = View.generateViewId()

    private val screenHeight get() = context.resources.displayMetrics.heightPixels
    private val screenWidth get() = context.resources.displayMetrics.widthPixels

    abstract fun createContentView(context: Context, bubbleWindow:FullScreenHintBubbleWindow):View?

    private lateinit var layoutView:View
    /**
     * Assigns layoutView as a side effect, so dismiss may only run after bubbleView has been
     * created, for example by show or setBubbleColor.
     */
    private fun createBubbleView():BubbleFrameLayout {
        val inflate = LayoutInflater.from(context)
        layoutView = inflate.inflate(R.layout.xx_common_fullscreen_bubble_window, null)
        val layout = layoutView.findViewById<BubbleFrameLayout>(R.id.xx_ll_bubble)
        // The click listener sits on the full-screen root, so a tap on the overlay dismisses it
        // only when dismissOnClick is set.
        layoutView.setOnClickListener {
            if (dismissOnClick) dismiss()
            EventTrackAgent.onClick(it)
        }
        createContentView(context,this)?.also {
            layout.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return layout
    }

    /**
     * The listener is notified only when the overlay was actually attached.
     */
    fun dismiss(){
        (layoutView.parent as? ViewGroup)?.also {
            it.removeView(layoutView)
            onDismissListener?.onDismiss()
        }
    }

    fun setBubbleColor(color:Int){
        bubbleView?.setBgColor(color)
    }

    fun setDismissOnClick(value:Boolean){
        dismissOnClick = value
    }

    private fun findContentView(view:View): View? {
        return view.rootView.findViewById<View>(android.R.id.content)
    }

    /**
     * Limits the left and top margins to at least 0, the top margin to at most the screen height,
     * and the right margin to at most the screen width.
     */
    private fun clampMargins(params: ViewGroup.MarginLayoutParams){
        params.apply {
            if (leftMargin<0) leftMargin = 0
            if (rightMargin>screenWidth) rightMargin = screenWidth
            if (topMargin<0) topMargin = 0
            if (topMargin>screenHeight) topMargin = screenHeight
        }
    }

    /**
     * With screen width 1080 and bubble width 400, an anchor centred at 540 gives leftMargin 340
     * (centred). An anchor centred at 1000 pins leftMargin to 680 and passes an offset of 120, and
     * one centred at 200 gets leftMargin 0 and offset 0. The offset is how far the anchor's centre
     * lies from the bubble's centre.
     */
    private fun positionHorizontally(bubbleWidth:Int,params:ViewGroup.MarginLayoutParams,anchorRect:Rect){
        val anchorCenter = anchorRect.centerX()
        val halfWidth = bubbleWidth / 2
        when{
            anchorCenter - halfWidth > 0 -> if (anchorCenter + halfWidth < screenWidth){
                val left = (bubbleWidth - anchorRect.width()) / 2
                params.leftMargin = anchorRect.left - left
            }else{
                params.leftMargin = screenWidth - bubbleWidth
                bubbleView.setAnchorOffsetX(anchorCenter - params.leftMargin - halfWidth)
            }
            else -> {
                params.leftMargin = 0
                bubbleView.setAnchorOffsetX(anchorCenter - params.leftMargin - halfWidth)
            }
        }
    }

    fun show(anchorView: View?, anchorRect: Rect) {
        if (anchorView == null) return
        val content = findContentView(anchorView)
        // MeasureSpec 0 is UNSPECIFIED, so the bubble reports its natural wrapped size.
        bubbleView.measure(0,0)
        val bubbleWidth = bubbleView.measuredWidth
        val bubbleHeight = bubbleView.measuredHeight
        val statusBarHeight = YWDeviceUtil.getStatusBarHeight()
        val params = bubbleView.layoutParams as ViewGroup.MarginLayoutParams
        // With anchor top 600, status bar 60 and bubble height 200, 540 exceeds 200, so the bubble
        // goes above the anchor. The triangle height is subtracted as well, so the pointer ends at
        // the anchor's top.
        if (anchorRect.top - statusBarHeight > bubbleHeight) {
            //优先显示在anchor上方
            bubbleView.setAnchorPos(BubbleFrameLayout.AnchorPos.BOTTOM)
            params.topMargin = anchorRect.top - bubbleHeight - bubbleView.triangleHeight.toInt()
            positionHorizontally(bubbleWidth,params,anchorRect)
        } else {
            bubbleView.setAnchorPos(BubbleFrameLayout.AnchorPos.TOP)
            params.topMargin = anchorRect.bottom
            positionHorizontally(bubbleWidth,params,anchorRect)
        }
        clampMargins(params)
        // If the root content is not a FrameLayout, nothing is attached and only the log line
        // runs.
        if (content is FrameLayout) {
            content.findViewById<View>(viewId)?.also { content.removeView(it) }
            layoutView.id = viewId
            content.addView(layoutView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
        Logger.i(tag,"anchorView rect = $anchorRect",true)
    }
}
