/*
 * Builds the home page detail screen on top of the page-frame view delegate. createViewParams
 * names the container layout and the ids of the list, pull-to-refresh, empty and error views.
 * initRootView then looks up the title bar, the bottom action bar and the custom data-error views
 * from that layout. The lateinit view fields can only be used after initRootView has run, and the
 * public setters and updateAddShelfState write straight into them. A TitleGradientController,
 * created in initRootView, links the title text, the divider and the title container to the list.
 */
package com.xx.reader.homepage.detail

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

class XXHomePageDetailViewDelegate(_context: Context) : BasePageFrameViewDelegate(_context) {

    lateinit var titleContainer:View

    lateinit var titleTv:TextView

    lateinit var topDivider: View

    lateinit var backImg:ImageView

    lateinit var bottomGroup: Group

    lateinit var shareBtn:TextView

    lateinit var addShelfContainer:View

    lateinit var addShelfImg:ImageView

    lateinit var addShelfTv:TextView

    lateinit var readBtn:TextView

    lateinit var customDataErrorView: View

    lateinit var customDataErrorTitle: TextView

    lateinit var customDataErrorBtn: TextView

    private fun initTitleViews(){
        // Runs from initRootView, so contentView already holds the inflated container layout; the
        // title text is forced visible and the back icon is replaced with this screen's drawable.
        titleContainer = contentView.findViewById(R.id.common_titler)
        titleTv = contentView.findViewById(R.id.profile_header_title)
        titleTv.visibility = View.VISIBLE
        backImg = contentView.findViewById(R.id.profile_header_left_back)
        backImg.setImageResource(R.drawable.xx_ic_recommend_detail_back)
        topDivider = contentView.findViewById(R.id.top_divider)
    }

    private fun initBottomViews(){
        bottomGroup = contentView.findViewById(R.id.group_bottom)
        shareBtn = contentView.findViewById(R.id.homepage_detail_book_share)
        addShelfContainer = contentView.findViewById(R.id.homepage_detail_book_add_shelf_container)
        addShelfImg = contentView.findViewById(R.id.homepage_detail_book_add_shelf_img)
        addShelfTv = contentView.findViewById(R.id.homepage_detail_book_add_shelf)
        readBtn = contentView.findViewById(R.id.read_btn)
    }

    private fun initErrorViews(){
        customDataErrorView = contentView.findViewById(R.id.homepage_detail_data_error_layout)
        customDataErrorTitle = contentView.findViewById(R.id.homepage_detail_data_error_title)
        customDataErrorBtn = contentView.findViewById(R.id.homepage_detail_data_error_btn)
        // The custom error layout is handed to the base class through addVisibleView only after
        // its title and button have been found.
        addVisibleView(customDataErrorView)
    }

    fun setCustomDataErrorTitleText(content:String?){
        customDataErrorTitle.text = content.orEmpty()
    }

    /**
     * Like setCustomDataErrorTitleText, a null title becomes an empty string, so it clears the old
     * text rather than keeping it.
     */
    fun setTitleText(content: String?) {
        titleTv.text = content.orEmpty()
    }

    override fun createViewParams(): PageFrameViewParams {
        // The layout and view ids passed here must match views in xx_homepage_detail_container,
        // because initRootView finds its views in that same layout.
        return PageFrameViewParams.Builder(
            R.layout.xx_homepage_detail_container,
            R.id.list_layout
        )
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }

    override fun initRootView(contentView: View) {
        initTitleViews()
        initBottomViews()
        // The default_progress view is looked up inside errorView, so that view must contain it
        // for the loading animation to be applied.
        LottieUtil.applyLoadingAnimation(context, errorView.findViewById<LottieAnimationView>(R.id.default_progress));
        // With the safe call, the refresh style is set only when a swipe refresh layout exists.
        swipeRefreshLayout?.setRefreshAnimationStyle(3)
        initErrorViews()
        // The controller must be created before applyTitleGradient runs; otherwise that method's
        // safe call would skip the gradient setup.
        titleGradientController = TitleGradientController()
        applyTitleGradient()
    }
    /**
     * Null until initRootView. It is kept as a field so that applyTitleGradient can be called
     * again later.
     */
    private var titleGradientController: TitleGradientController? = null

    fun applyTitleGradient() {
        // While the controller is null, the safe call skips the whole argument, including the
        // reads of titleTv and titleContainer, so calling this before initRootView does nothing
        // instead of throwing. The title text and divider are headers and the title container is
        // the footer, all tied to recyclerView.
        titleGradientController?.configGradientStyle(recyclerView.context,
            GradientStyleParams.Builder(recyclerView)
                .addHeaderView(titleTv)
                .addHeaderView(topDivider)
                .addFooterView(titleContainer)
                .build())
    }

    fun updateAddShelfState(isAdd:Boolean){
        // True shows the in-shelf icon and label in surface7; false brings back the add-to-shelf
        // icon and label in surface2. Colours come from the text view's own context.
        if(isAdd){
            addShelfImg.setImageResource(R.drawable.xx_ic_recommend_has_add_bookshelf)
            addShelfTv.text = "已在书架"
            addShelfTv.setTextColor(addShelfTv.context.resources.getColor(R.color.surface7))
        }else{
            addShelfImg.setImageResource(R.drawable.xx_ic_recommend_add_bookshelf)
            addShelfTv.text = "加入书架"
            addShelfTv.setTextColor(addShelfTv.context.resources.getColor(R.color.surface2))
        }
    }
}
