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
    override fun attachView(view: View?) {
        super.attachView(view)
        val imageView: ImageView? = view?.findViewById(R.id.right_close_icon)
        // With no listener or no activity there is nothing to host the popup, so the click is only
        // tracked.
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
            val view1 = LayoutInflater.from(fromActivity).inflate(
                R.layout.feed_recommend_guess_like_right_popupview_down_layout,
                null
            )
            val view2 = LayoutInflater.from(fromActivity).inflate(
                R.layout.feed_recommend_guess_like_right_popupview_up_layout,
                null
            )
            // view1 gets its content before it is measured, so its measured height is the real
            // menu height.
            setMoreContent(view1, maskPopupWindow)
            val arrayOfInt = IntArray(2)
            clickedView.getLocationOnScreen(arrayOfInt)
            val hookView = HookView(fromActivity)
            hookView.setBackgroundColor(-2146167788)
            maskPopupWindow.setMaskView(hookView)
            maskPopupWindow.show(clickedView.windowToken)
            maskPopupWindow.setOutsideTouchable(true)
            maskPopupWindow.setFocusable(true)
            maskPopupWindow.setBackgroundDrawable(BitmapDrawable())
            maskPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            view1.measure(0, 0)
            maskPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            maskPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            // The menu flips above the icon when, placed at the icon's screen y, it would reach
            // the screen bottom. For example, y 1800 plus a 300px menu is 2100, which is at least
            // a 2000px screen, so view2 is used.
            if (arrayOfInt[1] + view1.measuredHeight >= CommonConstant.SCREEN_HEIGHT) {
                setMoreContent(view2, maskPopupWindow)
                maskPopupWindow.setContentView(view2)
                // The upward offset uses view1's measured height, because view2 is never measured.
                maskPopupWindow.showAsDropDown(
                    clickedView, -YWCommonUtil.dpToPx(213.0f),
                    -YWCommonUtil.dpToPx(6.0f) - view1.measuredHeight
                )
            } else {
                maskPopupWindow.setContentView(view1)
                maskPopupWindow.showAsDropDown(
                    clickedView, -YWCommonUtil.dpToPx(213.0f), -YWCommonUtil.dpToPx(
                        6.0f
                    )
                )
            }
            // Reached on both placements, so every shown popup is tracked once.
            EventTrackAgent.onClick(clickedView)
        }
    }

    override fun getResLayoutId(): Int {
        return R.layout.qr_card_layout_single_book_new_info_stream
    }
}
