/*
 * Inflates the avatar dress page layout once, keeps handles to its parts, and switches which of
 * the loading, load-failed and content views is shown. The constructor looks up every view, puts
 * the three state views into a set, and ends by showing only the loading view; callers later pass
 * loadingFailedLayout or contentView to showOnly. setButtonStyle only recolors and shows or hides
 * the bottom button, leaving its text and click handling to the caller.
 */
package com.xx.reader.main.usercenter.decorate.avatardress

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.xx.reader.R
import com.ixlefen.baseutil.YWResUtil

/**
 * 视图管理类
 */
class XXAvatarDressViewDelegate(private val context: Context) {

    companion object

    /**
     * The layout is inflated with no parent, so the caller must add it to a container itself.
     */
    var rootView: View? = null
        private set

    /**
     * This set holds only the state views that showOnly toggles; because it is a set, registering
     * the same view twice has no effect.
     */
    private val visibilityViews = mutableSetOf<View>()

    //loading
    var loadingLayout: View? = null
        private set

    //加载失败（如有）
    var loadingFailedLayout: View? = null
        private set

    //顶部分类TAB
    private var typeTabScroll: HorizontalScrollView? = null

    //TAB容器
    var typeTabContainer: LinearLayout? = null
        private set

    //主视图
    var contentView: View? = null
        private set

    //列表ViewPager2
    var listViewPager: ViewPager2? = null
        private set

    //当前用户的头像
    var bottomUserAvatar: ImageView? = null
        private set

    //当前挂件
    var bottomUserDress: ImageView? = null
        private set

    //底部标题
    var bottomTitle: TextView? = null
        private set

    //底部描述
    var bottomDesc: TextView? = null
        private set

    var bottomButton: TextView? = null
        private set

    /**
     * This stays false until every lookup in init is done, so showOnly does nothing before then.
     */
    private var ready = false

    init {
        val inflater = LayoutInflater.from(context)
        rootView = inflater.inflate(R.layout.xx_avatar_dress_container, null)
        loadingLayout = rootView?.findViewById(R.id.loading_layout)
        // A null from findViewById is not registered, so a layout without that view simply drops
        // out of the visibility switching.
        registerVisibilityView(loadingLayout)
        LottieUtil.applyLoadingAnimation(context, loadingLayout?.findViewById<LottieAnimationView>(R.id.default_progress))
        loadingFailedLayout = rootView?.findViewById(R.id.loading_failed_layout)
        registerVisibilityView(loadingFailedLayout)
        typeTabScroll = rootView?.findViewById(R.id.avatar_dress_type_tab_scroll)
        typeTabContainer = rootView?.findViewById(R.id.avatar_dress_type_tab_container)
        contentView = rootView?.findViewById(R.id.avatar_dress_content_view)
        registerVisibilityView(contentView)
        listViewPager = rootView?.findViewById(R.id.avatar_dress_list_viewpager)
        bottomUserAvatar = rootView?.findViewById(R.id.avatar_dress_bottom_user_avatar)
        bottomUserDress = rootView?.findViewById(R.id.avatar_dress_bottom_user_dress)
        bottomTitle = rootView?.findViewById(R.id.avatar_dress_bottom_title)
        bottomDesc = rootView?.findViewById(R.id.avatar_dress_bottom_desc)
        bottomButton = rootView?.findViewById(R.id.avatar_dress_bottom_button)
        ready = true
        // 初始化完成后，展示 loading
        showOnly(loadingLayout)
    }

    /**
     * 注册属于可见性列表的View
     */
    private fun registerVisibilityView(view: View?) {
        view?.let { visibilityViews.add(it) }
    }

    /**
     * 按钮样式：
     * 1-次级样式
     * 2-不可用
     * 3-一级样式
     * 其他-隐藏
     */
    fun setButtonStyle(style: Int) {
        // Only text color, background and visibility change here; each visible style sets all
        // three, so no color from a previous style is left behind.
        when (style) {
            1 -> {
                bottomButton?.setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.neutral_content_medium_p48
                    )
                )
                bottomButton?.setBackgroundResource(R.drawable.shape_round_solid_r8_neutral_surface_medium)
                bottomButton?.visibility = View.VISIBLE
            }

            2 -> {
                bottomButton?.setTextColor(YWResUtil.getColor(context, R.color.disabled_content))
                bottomButton?.setBackgroundResource(R.drawable.shape_round_solid_r8_disabled_surface)
                bottomButton?.visibility = View.VISIBLE
            }

            3 -> {
                bottomButton?.setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.primary_content_on_emphasis
                    )
                )
                bottomButton?.setBackgroundResource(R.drawable.shape_round_solid_r8_primary0)
                bottomButton?.visibility = View.VISIBLE
            }

            else -> {
                // INVISIBLE rather than GONE keeps the button's space in the layout, so style 0 or
                // any unknown value hides it without shifting its neighbours.
                bottomButton?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 可见性管理，只有一个View可见，其他都不可见。
     */
    fun showOnly(targetVisibilityView: View?) {
        if (!ready) return
        visibilityViews.forEach {
            // Passing null or an unregistered view matches nothing, which leaves every registered
            // view GONE.
            it.visibility = if (it == targetVisibilityView) View.VISIBLE else View.GONE
        }
    }
}
