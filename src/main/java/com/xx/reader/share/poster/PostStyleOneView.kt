/*
 * Renders the first poster style, which the factory picks when supportsStatus is 0, over the
 * layout share_assist_style_one. bindViews looks up this style's own views after the base class
 * has bound its shared ones. setUpUi later fills those views from the bean's pageInfo.extra: the
 * helper avatar, the helper name, the activity text and a progress tip. In dark mode it first
 * recolors the text, the border, the divider and the invite icon. setUpUi relies on bindViews
 * having run, because every view is reached through a nullable field.
 */
package com.xx.reader.share.poster

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.utils.NightModeUtil
import com.xx.reader.R
import com.xx.reader.common.ui.widget.SourceHanTextView
import com.xx.reader.share.XXSharePosterBean
import com.ixlefen.component.imageloader.YWImageLoader

class PostStyleOneView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbsPostStyleView(context, attrs, defStyleAttr) {

    private val tag = "PostStyleOneView"

    private var avatarView: ImageView? = null
    private var friendNameView: TextView? = null
    private var inviteIconView: ImageView? = null
    private var callCreationView: SourceHanTextView? = null
    private var giveYouReadingView: SourceHanTextView? = null
    private var onlyNewUserView: TextView? = null

    private var centerInfoLayout: ConstraintLayout? = null
    private var creationBorderView: View? = null
    private var creationTipView: TextView? = null
    private var splitConditionView: View? = null

    /**
     * Calls super first so the base class's views, such as tvCreationName and tvAssistCondition,
     * are bound before this style's views. Any id missing from the inflated layout leaves its
     * field null, and the safe calls in setUpUi then skip that view.
     */
    override fun bindViews() {
        super.bindViews()
        avatarView = findViewById(R.id.xx_iv_avatar)
        friendNameView = findViewById(R.id.xx_tv_friend_name)
        inviteIconView = findViewById(R.id.xx_tv_invite_you)
        callCreationView = findViewById(R.id.xx_tv_call_creation)
        giveYouReadingView = findViewById(R.id.xx_tv_give_you_reading)
        onlyNewUserView = findViewById(R.id.xx_tv_only_new_user_new_device)

        centerInfoLayout = findViewById(R.id.xx_cl_center_creation_info)
        creationBorderView = findViewById(R.id.xx_view_bg_creation_border)
        creationTipView = findViewById(R.id.xx_tv_creation_tip)
        splitConditionView = findViewById(R.id.xx_view_split_assist_condition)
    }

    /**
     * Base setup runs even when pageInfo or extra is missing; the guard below skips only this
     * style's filling.
     */
    override fun setUpUi(bean: XXSharePosterBean?) {
        super.setUpUi(bean)
        if (bean?.pageInfo == null || bean.pageInfo?.extra == null) {
            return
        }

        // The guard above has checked both pageInfo and extra for null, and the !! here and on
        // extra below rely on that check.
        val extra = bean.pageInfo!!.extra

        // There is no light branch, so outside dark mode the views keep whatever colors they
        // already have.
        if (NightModeUtil.isDarkMode()) {
            friendNameView?.setTextColor(resources.getColor(R.color.xx_color_94e0ddf8))
            callCreationView?.setTextColor(resources.getColor(R.color.xx_color_e0ddf8))
            giveYouReadingView?.setTextColor(resources.getColor(R.color.xx_color_e0ddf8))
            creationTipView?.setTextColor(resources.getColor(R.color.xx_color_e2def7))
            tvCreationName?.setTextColor(resources.getColor(R.color.xx_color_e2def7))
            tvCreationAuthor?.setTextColor(resources.getColor(R.color.xx_color_7ae2def7))

            tvAssistCondition?.setTextColor(resources.getColor(R.color.xx_color_9d96aa))

            creationBorderView?.setBackgroundResource(R.drawable.bg_assist_creation_border_dark)

            splitConditionView?.setBackgroundColor(resources.getColor(R.color.xx_color_66cbb6d8))

            // The vector icon is rebuilt and tinted to match the dark text color. If create
            // returns null, setTint is skipped and setImageDrawable(null) leaves the invite icon
            // empty.
            val drawable: VectorDrawableCompat? = VectorDrawableCompat.create(
                resources,
                R.drawable.invite_you_call, null
            )
            drawable?.setTint(ContextCompat.getColor(context, R.color.xx_color_e0ddf8))
            inviteIconView?.setImageDrawable(drawable)
        }

        YWImageLoader.displayImageWithConfigAndProgress(
            avatarView,
            extra!!.supportsUserAvatar,
            YWImageOptionUtil.getInstance().userIconCircleConfig()
        )
        // Each format resource gets one argument: the helper's name here, and the activity text
        // for callCreationView.
        friendNameView?.text =
            resources.getString(R.string.xx_friend_name_format, extra.supportsUser)
        callCreationView?.text =
            resources.getString(R.string.xx_call_creation_format, extra.supportActivityText)

        // The tip is built from a literal, not a resource. For example, a count of 12 and a
        // progress of 40 put 12 after the opening words and then "40%", followed by a line break
        // before the closing phrase. Progress therefore has to be a bare number, without its own
        // percent sign.
        val tip = "已有 ${extra.supportsPeopleCount} 人参与助力，进度${extra.supportsProgress}" +
                "%\n一起来助力吧"

        tvAssistCondition?.text = tip
    }

    override fun getLayoutResId(): Int {
        return R.layout.share_assist_style_one
    }
}
