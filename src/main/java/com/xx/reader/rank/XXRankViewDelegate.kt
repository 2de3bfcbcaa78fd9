/*
 * Inflates the rank page once and keeps references to its views for the caller. The loading,
 * loading-failed and content views form a set in which setOnlyVisibleView shows exactly one and
 * hides the rest, and the page starts in the loading state. Two edge gradients get light or dark
 * drawables from the current night mode, and callers can show or hide each one.
 */
package com.xx.reader.rank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.common.utils.NightModeUtil
import com.xx.reader.R

class XXRankViewDelegate(private val context: Context) {

    /**
     * Holds the state views switched by setOnlyVisibleView; null lookups are never added, so a
     * missing view is skipped.
     */
    private val contentViews = HashSet<View>()

    /**
     * Makes setOnlyVisibleView do nothing until init has collected every state view.
     */
    private var initialized = false

    var rootView: View? = null
        private set

    var loadingLayout: View? = null
        private set

    var loadingFailedLayout: View? = null
        private set

    var contentView: View? = null
        private set

    var leftBackImg: ImageView? = null
        private set

    var tabScroll: HorizontalScrollView? = null
        private set

    var tabContainer: LinearLayout? = null
        private set

    var viewPager: ViewPager2? = null
        private set

    private var leftGradient: View? = null

    private var rightGradient: View? = null

    init {
        val inflater = LayoutInflater.from(context)
        // With a null parent, the root's XML layout params are not applied until the caller
        // attaches it.
        rootView = inflater.inflate(R.layout.xx_bookstore_rank_main_page_layout, null)
        loadingLayout = rootView?.findViewById(R.id.loading_layout)
        addStateView(loadingLayout)
        LottieUtil.applyLoadingAnimation(context, loadingLayout?.findViewById<LottieAnimationView>(R.id.default_progress))
        loadingFailedLayout = rootView?.findViewById(R.id.loading_failed_layout)
        addStateView(loadingFailedLayout)
        leftBackImg = rootView?.findViewById(R.id.rank_main_page_left_back)
        tabScroll = rootView?.findViewById(R.id.rank_tab_scroll)
        tabContainer = rootView?.findViewById(R.id.rank_tab_container)
        contentView = rootView?.findViewById(R.id.rank_content_view)
        viewPager = rootView?.findViewById(R.id.rank_viewpager)
        leftGradient = rootView?.findViewById(R.id.rank_main_page_left_gradient)
        rightGradient = rootView?.findViewById(R.id.rank_main_page_right_gradient)
        // Night mode is read only when this runs, so a theme change needs another call.
        updateGradientBackground()

        addStateView(contentView)
        initialized = true
        // Loading is shown first, and the failed and content views start hidden.
        setOnlyVisibleView(loadingLayout)
    }

    private fun addStateView(view: View?) {
        if(view != null){
            contentViews.add(view)
        }
    }

    fun updateGradientBackground() {
        val isNight = NightModeUtil.isDarkMode()
        if (!isNight) {
            leftGradient?.setBackgroundResource(R.drawable.bg_gradient_horizonal_white_0p_to_100p)
            rightGradient?.setBackgroundResource(R.drawable.bg_gradient_horizonal_white_100p_to_0p)
        } else {
            leftGradient?.setBackgroundResource(R.drawable.bg_gradient_horizonal_black_0p_to_100p)
            rightGradient?.setBackgroundResource(R.drawable.bg_gradient_horizonal_black_100p_to_0p)
        }
    }

    fun setLeftGradientVisibility(visibility: Int) {
        leftGradient?.setVisibility(visibility)
    }

    fun setRightGradientVisibility(visibility: Int) {
        rightGradient?.setVisibility(visibility)
    }

    /**
     * Passing null, or a view outside the set, hides every state view.
     */
    fun setOnlyVisibleView(view: View?) {
        if (!initialized) {
            return
        }
        for (v in contentViews) {
            v.setVisibility(if (v == view) View.VISIBLE else View.GONE)
        }
    }
}
