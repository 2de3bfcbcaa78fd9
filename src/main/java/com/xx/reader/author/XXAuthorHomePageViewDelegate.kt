/*
 * Builds and drives the author homepage screen on top of the page-frame delegate. createViewParams
 * names the container layout and its list, empty, error and refresh views. initRootView then binds
 * the title-bar and push-guide views, starts the loading animation and sets the refresh style.
 * After that, the caller pushes data in through showAuthorBasicInfo, updateFollowButton,
 * updateTitleAlpha and showPushGuide, and can fetch the follow and back buttons.
 * updateFollowButton compares the logged-in user against the id given to setAuthorId, so that id
 * should be set first.
 */
package com.xx.reader.author

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.xx.reader.R
import com.qq.reader.common.utils.NotificationsUtils
import com.xx.reader.common.PushNotificationUtil
import com.xx.reader.common.ui.widget.BottomPushView
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class XXAuthorHomePageViewDelegate(_context: Context) : BasePageFrameViewDelegate(_context) {
    private var titleContainer: View? = null
    private var leftBackButton: ImageView? = null
    private var avatarView: ImageView? = null
    private var nameView: TextView? = null
    private var titleView: TextView? = null

    private var bottomPushView:BottomPushView? = null

    private var followButton: TextView? = null

    private var authorId:Long? = null

    /**
     * Must run after rootView exists; initRootView calls it first, before anything reads the bound
     * fields.
     */
    private fun bindViews() {
        titleContainer = rootView.findViewById(R.id.author_homepage_title_container)
        leftBackButton = rootView.findViewById(R.id.author_homepage_left_back)
        avatarView = rootView.findViewById(R.id.author_homepage_avatar)
        nameView = rootView.findViewById(R.id.author_homepage_name)
        titleView = rootView.findViewById(R.id.author_homepage_title)
        followButton = rootView.findViewById(R.id.author_homepage_follow_btn)
        bottomPushView = rootView.findViewById(R.id.author_push_bottom_view)
        // Statistics tags are attached to the push guide's open and close buttons once, at bind
        // time.
        bottomPushView?.run {
            openButton?.run {
                bindStatistics(this,"turnon", "0")
            }
            closeButton?.run {
                bindStatistics(this,"close", "0")
            }
        }
        (titleContainer?.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // The title bar's top margin is set to the status bar height; the cast requires its
            // layout params to be margin params.
            topMargin = CommonConstant.STATUS_BAR_HEIGHT
        }

    }

    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(R.layout.xx_author_homepage_container, R.id.list_layout)
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }

    override fun initRootView(contentView: View) {
        bindViews()
        // errorView is whatever setErrorViewId registered, here R.id.loading_layout, and its
        // default_progress Lottie view gets the loading animation.
        LottieUtil.applyLoadingAnimation(
            context,
            errorView.findViewById<LottieAnimationView>(R.id.default_progress)
        )
        swipeRefreshLayout?.apply {
            setRefreshAnimationStyle(3)
        }
    }

    fun getFollowButton(): TextView? {
        return followButton
    }

    fun getLeftBackButton(): ImageView? {
        return leftBackButton
    }

    fun showAuthorBasicInfo(avatarUrl: String?, authorName: String?) {
        avatarView?.apply {
            YWImageLoader.displayImageWithConfigAndProgress(
                this,
                avatarUrl,
                YWImageOptionUtil.getInstance().userIconCircleConfig()
            )
            visibility = View.VISIBLE
        }
        nameView?.apply {
            text = authorName
            visibility = View.VISIBLE
        }
    }

    fun updateFollowButton(isFollowed: Boolean) {
        // An unset authorId turns into the string "null", so before setAuthorId this check does
        // not hide the button for a real user id; with authorId 123 and user id "123" the button
        // is hidden.
        if (LoginManager.getLoginUser().getUserId() == authorId.toString()){
            followButton?.visibility = View.GONE
            return
        }

        followButton?.apply {
            // A followed author hides the button instead of showing an unfollow style; only the
            // not-followed case restyles it as the follow button.
            if (isFollowed) {
                this.visibility = View.GONE
            } else {
                this.text =
                    YWResUtil.getString2(context, R.string.follow)
                this.setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.primary_content_on_emphasis
                    )
                )
                this.background =
                    YWResUtil.getDrawable2(
                        context,
                        R.drawable.shape_round_solid_r8_primary0
                    )
                this.visibility = View.VISIBLE
            }
        }
    }

    fun updateTitleAlpha(alpha: Float) {
        // The header and title cross-fade: alpha 0 shows avatar, name and follow button fully with
        // the title hidden, and 0.3 gives the header 0.7 and the title 0.3.
        avatarView?.alpha = 1f - alpha
        nameView?.alpha = 1f - alpha
        titleView?.alpha = alpha
        followButton?.alpha = 1f - alpha
    }

    fun setAuthorId(authorId: Long?) {
        this.authorId = authorId
    }

    fun showPushGuide(show:Boolean){
        // The guide is shown only when push is allowed, notifications are off and show is true;
        // this method never hides the view, so false leaves its current visibility.
        if (PushNotificationUtil.canShowPush(0)){
            if (!NotificationsUtils.isNotificationEnabled(context) && show){
                bottomPushView?.visibility = View.VISIBLE
            }
        }
    }

}
