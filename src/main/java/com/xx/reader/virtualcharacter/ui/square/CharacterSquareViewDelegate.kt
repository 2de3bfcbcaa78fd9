/*
 * Configures the character square page frame. createViewParams maps the list, swipe-refresh,
 * load-more, error and empty views to ids in one layout. initRootView then looks up the float
 * button and placeholder container in the inflated content and passes the Lottie loading view to
 * LottieUtil.
 */
package com.xx.reader.virtualcharacter.ui.square

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.xx.reader.virtualcharacter.R

class CharacterSquareViewDelegate(context: Context) : BasePageFrameViewDelegate(context) {

    /**
     * Null until initRootView runs. getFloatButton and getPlaceHolderLayout return these same
     * nullable references, so callers must handle null before that point.
     */
    private var floatButton: TextView? = null

    private var placeHolderLayout: FrameLayout? = null

    fun getFloatButton() = floatButton

    fun getPlaceHolderLayout() = placeHolderLayout

    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(R.layout.vc_fragment_character_square, R.id.vc_square_list_view)
            .setSwipeRefreshId(R.id.vc_square_refresh_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .setErrorViewId(R.id.vc_square_loading_layout)
            .setEmptyViewId(R.id.vc_square_empty_layout)
            .build()
    }

    override fun initRootView(contentView: View) {
        floatButton = contentView.findViewById<TextView>(R.id.vc_square_float_button)
        placeHolderLayout = contentView.findViewById<FrameLayout>(R.id.vc_square_place_holder)

        val loadingView = contentView.findViewById<LottieAnimationView>(R.id.vc_square_loading_view)
        LottieUtil.applyLoadingAnimation(context, loadingView)
    }

}
