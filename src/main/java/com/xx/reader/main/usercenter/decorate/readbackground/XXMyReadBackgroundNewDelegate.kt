/*
 * Inflates the reading background screen container and switches it between three states: loading,
 * load failed and content. Each state view is registered in a set, and showOnly makes one of them
 * visible and hides the others. The loading view gets a Lottie animation and is shown first, so
 * the screen starts in the loading state.
 */
package com.xx.reader.main.usercenter.decorate.readbackground

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.xx.reader.R

class XXMyReadBackgroundNewDelegate(private val context: Context) {
    /**
     * A set, so a view registered twice appears once; views that are not found are never added.
     */
    private val loadingViews: MutableSet<View> = HashSet()
    /**
     * Inflated with no parent, so the root is not attached to anything here; callers get it
     * through getContainerView and add it themselves.
     */
    private val containerView = LayoutInflater.from(context).inflate(R.layout.xx_read_background_container, null)
    val loadingView: View? = containerView?.findViewById(R.id.xx_my_readbackground_loading_layout)
    val loadingFailedView: View? = containerView?.findViewById(R.id.xx_my_readbackground_loading_failed_layout)

    private val typeTabScroll: HorizontalScrollView? = containerView?.findViewById(R.id.xx_read_background_type_tab_scroll)
    val typeTabContainer: LinearLayout? = containerView?.findViewById(R.id.xx_read_background_type_tab_container)
    val contentView: View? = containerView?.findViewById(R.id.xx_read_background_content_view)
    val viewPager: ViewPager2? = containerView?.findViewById(R.id.xx_read_background_list_viewpager)

    init {
        this.registerLoadingView(loadingView)
        LottieUtil.applyLoadingAnimation(context, loadingView?.findViewById<LottieAnimationView>(R.id.default_progress))
        this.registerLoadingView(loadingFailedView)
        this.registerLoadingView(contentView)
        // Runs after all registrations; before them the set would be empty and nothing would be
        // hidden.
        this.showOnly(this.loadingView)
    }

    fun getContainerView(): View? {
        return this.containerView
    }

    private fun registerLoadingView(loadingView: View?) {
        if (loadingView != null) {
            this.loadingViews.add(loadingView)
        }
    }

    /**
     * Passing null or a view that was never registered hides every registered view.
     */
    fun showOnly(view: View?) {
        for (loadingView in this.loadingViews) {
            loadingView.visibility = if (loadingView == view) View.VISIBLE else View.GONE
        }
    }
}
