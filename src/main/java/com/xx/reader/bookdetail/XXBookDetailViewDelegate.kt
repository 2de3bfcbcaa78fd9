/*
 * Builds the book detail page's views on top of the page-frame view delegate. createViewParams
 * names the container layout and the list, refresh, empty, error and load-more parts for the base
 * class. initRootView then looks up the title-bar and bottom-bar views, applies the loading
 * animation and configures the title gradient against the recycler view. The title-bar and bottom
 * buttons are exposed through read-only properties so callers can bind them.
 * setAddBookshelfEnabled switches the shelf button's colour and enabled state together.
 */
package com.xx.reader.bookdetail

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.xx.reader.R
import com.xx.reader.common.ui.widget.GradientStyleParams
import com.xx.reader.common.ui.widget.TitleGradientController


class XXBookDetailViewDelegate(context: Context) : BasePageFrameViewDelegate(
    context
) {

    /**
     * Assigned in initTitleBar, so reading it before initRootView has run throws an
     * uninitialized-property error.
     */
    private lateinit var mTopDivider: View

    /**
     * Starts hidden with the more-detail icon set; showing it is left to callers.
     */
    var rightImage: ImageView? = null
        private set

    private lateinit var mTitleTv: TextView

    private var leftBackImage: ImageView? = null

    private lateinit var mCommonTitleRl: View

    var readBtn: TextView? = null
        private set

    var addBookshelfBtn: TextView? = null
        private set

    var bottomGroup: Group? = null
        private set

    /**
     * Stays null until initRootView, so initTitleGradient does nothing if it is called earlier.
     */
    private var titleGradientController: TitleGradientController? = null

    override fun initRootView(
        contentView: View
    ) {
        // Must run before initTitleGradient, because the gradient builder reads the lateinit
        // title, divider and title-bar views set here.
        initTitleBar()
        initBottomViews()
        LottieUtil.applyLoadingAnimation(
            context,
            rootView.findViewById<LottieAnimationView>(R.id.default_progress)
        )
        swipeRefreshLayout?.setRefreshAnimationStyle(3)
        // Created just before initTitleGradient, which skips its work while this is still null.
        titleGradientController = TitleGradientController()
        initTitleGradient()
    }

    /**
     * Registers the title text and divider as header views and the whole title bar as the footer
     * view, then passes the built params to the controller with the context.
     */
    fun initTitleGradient() {
        titleGradientController?.run {
            GradientStyleParams.Builder(recyclerView)
                .addHeaderView(mTitleTv)
                .addHeaderView(mTopDivider)
                .addFooterView(mCommonTitleRl)
                .build().let {
                    configGradientStyle(context, it)
                }
        }
    }

    /**
     * Alias for rootView; initBottomViews uses safe calls on it, so the bottom properties stay
     * null if there is no root view.
     */
    val containerView: View?
        get() = this.rootView

    private fun initBottomViews() {
        bottomGroup = containerView?.findViewById(R.id.group_bottom)
        addBookshelfBtn = containerView?.findViewById(R.id.add_bookshelf_btn)
        readBtn = containerView?.findViewById(R.id.read_btn)
    }

    var rightAudio: ImageView? = null
        private set
    var rightAudioTips : TextView? = null
        private set

    private fun initTitleBar() {
        mCommonTitleRl = contentView.findViewById(R.id.common_titler)
        // The explicit cast throws ClassCastException if the layout id does not refer to a
        // TextView.
        mTitleTv = contentView.findViewById(R.id.profile_header_title) as TextView
        mTitleTv.run {
            text = "书籍详情"
            visibility = View.VISIBLE
        }

        leftBackImage =
            contentView?.findViewById<ImageView>(R.id.profile_header_left_back)
        rightImage =
            contentView?.findViewById<ImageView?>(R.id.profile_header_right_image)?.also {
                it.visibility = View.GONE
                it.setImageResource(R.drawable.titlebar_icon_more_detail)
            }

        mTopDivider = contentView.findViewById(R.id.top_divider)

        // The audio button is always made visible with its icon, while the tips view is only
        // looked up and its visibility is left to callers.
        rightAudio = contentView.findViewById(R.id.profile_header_right_audio)
        rightAudio?.setImageResource(R.drawable.xx_audio_btn_icon)
        rightAudio?.visibility = View.VISIBLE

        rightAudioTips = contentView.findViewById(R.id.tv_right_audio_tips)

    }

    override fun createViewParams(): PageFrameViewParams {
        // Layout xx_book_detail_container with list_layout as the list; the other ids select the
        // refresh, empty and error views inside it.
        return PageFrameViewParams.Builder(R.layout.xx_book_detail_container, R.id.list_layout)
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }

    /**
     * Changing the colour and isEnabled together keeps the look in step with the state; nothing
     * happens while addBookshelfBtn is still null.
     */
    fun setAddBookshelfEnabled(enabled: Boolean) {
        addBookshelfBtn?.run {
            if (enabled) {
                setTextColor(context.resources.getColor(R.color.on_primary1))
            } else {
                setTextColor(context.resources.getColor(R.color.surface9))
            }
            isEnabled = enabled
        }
    }
}
