/*
 * Feed single-book card that uses its own layout and adds a pop-up menu to the right close icon.
 * When the icon is tapped, the card builds a MaskPopupWindow with two menu layouts. It measures
 * the downward layout and, using the icon's screen y, shows the menu below the icon or flips it
 * above. Each tap ends with a click tracking event, including taps that return early.
 */
package com.qq.reader.module.feed.card

import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import com.qq.reader.common.config.CommonConstant
import com.qq.reader.module.bookstore.qnative.page.NativeBasePage
import com.qq.reader.module.feed.widget.MaskPopupWindow
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookView
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil

public class FeedInfoStreamSingleBookCardNew(
    page: NativeBasePage,
    type: String,
    firstLevelStyle: Int,
    secondLevelStyle: Int,
    thirdLevelStyle: Int
) : FeedInfoStreamSingleBookCard(page, type, firstLevelStyle, secondLevelStyle, thirdLevelStyle) {
    /**
     * The base class binds the card first, so the listener is set only on a view that is already
     * bound. If the layout has no right_close_icon, nothing is set.
     */
    override fun attachView(view: View?) {
        super.attachView(view)
        val imageView: ImageView? = view?.findViewById(R.id.right_close_icon)
        imageView?.setOnClickListener { clickedView ->
            val eventListener = evnetListener
            if (eventListener == null) {
                EventTrackAgent.onClick(clickedView);
                return@setOnClickListener
            }
            val fromActivity = eventListener.fromActivity
            if (fromActivity == null) {
                EventTrackAgent.onClick(clickedView);
                return@setOnClickListener
            }
            val maskPopupWindow = MaskPopupWindow(fromActivity)
            // Both layouts are inflated with a null parent, so they get no layout params from a
            // container.
            val downView = LayoutInflater.from(fromActivity).inflate(
                R.layout.feed_recommend_guess_like_right_popupview_down_layout,
                null
            )
            val upView = LayoutInflater.from(fromActivity).inflate(
                R.layout.feed_recommend_guess_like_right_popupview_up_layout,
                null
            )
            // downView gets its content before it is measured, so its measured height is the real
            // menu height.
            setMoreContent(downView, maskPopupWindow)
            val location = IntArray(2)
            clickedView.getLocationOnScreen(location)
            // A HookView with a fixed background color becomes the popup's mask, and it is set
            // before show() gets the clicked view's window token.
            val hookView = HookView(fromActivity)
            hookView.setBackgroundColor(-2146167788)
            maskPopupWindow.setMaskView(hookView)
            maskPopupWindow.show(clickedView.windowToken)
            // Outside-touchable, focusable and an empty BitmapDrawable background are set together
            // so that touches outside the popup can reach it and dismiss it.
            maskPopupWindow.setOutsideTouchable(true)
            maskPopupWindow.setFocusable(true)
            maskPopupWindow.setBackgroundDrawable(BitmapDrawable())
            maskPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // A measure spec of 0 is UNSPECIFIED with size 0, so downView reports the height its
            // content wants. The flip check below reads that height.
            downView.measure(0, 0)
            maskPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            maskPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            // The menu flips above the icon when, placed at the icon's screen y, it would reach
            // the screen bottom. For example, y 1800 plus a 300px menu is 2100, which is at least
            // a 2000px screen, so upView is used.
            if (location[1] + downView.measuredHeight >= CommonConstant.SCREEN_HEIGHT) {
                setMoreContent(upView, maskPopupWindow)
                maskPopupWindow.setContentView(upView)
                // The upward offset uses downView's measured height, because upView is never
                // measured.
                maskPopupWindow.showAsDropDown(
                    clickedView, -YWCommonUtil.dpToPx(213.0f),
                    -YWCommonUtil.dpToPx(6.0f) - downView.measuredHeight
                )
            } else {
                // In the normal case, the menu hangs 6dp higher than the icon's bottom edge.
                maskPopupWindow.setContentView(downView)
                maskPopupWindow.showAsDropDown(
                    clickedView, -YWCommonUtil.dpToPx(213.0f), -YWCommonUtil.dpToPx(
                        6.0f
                    )
                )
            }
            EventTrackAgent.onClick(clickedView)
        }
    }

    override fun getResLayoutId(): Int {
        return R.layout.qr_card_layout_single_book_new_info_stream
    }
}
