/*
 * Renders the second poster style, which the factory picks for supportsStatus 1, over
 * share_assist_style_two. After bindViews has bound the base views and the style-specific ones,
 * setUpUi shows the helper's avatar and name, the activity text, and a condition line in which
 * createHighlightedText colors the score. Dark mode affects two things: the retinting and dark
 * background image in setUpUi, and the highlight color chosen inside createHighlightedText. Both
 * read NightModeUtil.isDarkMode() at the moment they run.
 */
package com.xx.reader.share.poster

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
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
import com.xx.reader.share.XXSharePosterBean
import com.ixlefen.component.imageloader.YWImageLoader

class PostStyleTwoView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbsPostStyleView(context, attrs, defStyleAttr) {

    private val tag = "PostStyleTwoView"

    private var bgOneView: ImageView? = null
    private var bgTwoView: ImageView? = null
    private var bgThreeView: ImageView? = null
    private var bgFourView: ImageView? = null

    private var avatarView: ImageView? = null
    private var friendNameView: TextView? = null
    private var successCallView: ImageView? = null
    private var callCreationView: TextView? = null

    private var centerInfoLayout: ConstraintLayout? = null
    private var creationBorderView: View? = null

    private var splitBottomView: View? = null

    /**
     * Calls super first so the base class's text views exist before setUpUi writes to them. Any id
     * missing from the layout leaves its field null.
     */
    override fun bindViews() {
        super.bindViews()
        bgOneView = findViewById(R.id.xx_iv_bg_one)
        bgTwoView = findViewById(R.id.xx_iv_bg_two)
        bgThreeView = findViewById(R.id.xx_iv_bg_three)
        bgFourView = findViewById(R.id.xx_iv_bg_four)
        avatarView = findViewById(R.id.xx_iv_avatar)
        friendNameView = findViewById(R.id.xx_tv_friend_name)
        successCallView = findViewById(R.id.xx_tv_success_call)
        callCreationView = findViewById(R.id.xx_tv_call_creation)

        centerInfoLayout = findViewById(R.id.xx_cl_center_creation_info)
        creationBorderView = findViewById(R.id.xx_view_bg_creation_border)
        splitBottomView = findViewById(R.id.xx_view_split_bottom)
    }

    /**
     * Formats the offer text and colors the first occurrence of [score] in it.
     */
    fun createHighlightedText(
        isDarkMode: Boolean, conditionName: String?, score: Int
    ): SpannableString {
        // The score is formatted into the text and then located again by searching for its digits.
        // For example, a score of 30 gives scoreStr "30"; if "30" first appears at index 8, the
        // span covers index 8 up to, but not including, index 10.
        val text =
            resources.getString(R.string.xx_call_creation_my_offer_format, conditionName, score)
        val scoreStr = score.toString()
        val start = text.indexOf(scoreStr)
        val end = start + scoreStr.length
        // The two branches differ only in the color resource. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge of the number from picking up the color.
        return if (isDarkMode) {
            val color = resources.getColor(R.color.xx_color_99e0ddf8)
            val colorSpan = ForegroundColorSpan(color)
           SpannableString(text).apply { setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
        } else {
            val color = resources.getColor(R.color.violet60)
            val colorSpan = ForegroundColorSpan(color)
            SpannableString(text).apply { setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
        }
    }

    /**
     * Base setup runs first and is kept even if the guard below returns early.
     */
    override fun setUpUi(bean: XXSharePosterBean?) {
        super.setUpUi(bean)
        if (bean?.pageInfo == null || bean.pageInfo?.extra == null) {
            return
        }

        val extra = bean.pageInfo!!.extra

        // Only dark mode overrides colors and images here. The tvAssistCondition color set in this
        // branch is later overridden on the score digits by the highlight span.
        if (NightModeUtil.isDarkMode()) {
            friendNameView?.setTextColor(resources.getColor(R.color.xx_color_cccccccc))
            callCreationView?.setTextColor(resources.getColor(R.color.xx_color_e0ddf8))
            tvCreationName?.setTextColor(resources.getColor(R.color.xx_color_e2def7))
            tvCreationAuthor?.setTextColor(resources.getColor(R.color.xx_color_7ae2def7))
            tvAssistCondition?.setTextColor(resources.getColor(R.color.xx_color_e2def7))

            bgTwoView?.setImageResource(R.drawable.dark_fireworks)

            creationBorderView?.setBackgroundResource(R.drawable.bg_assist_creation_border_dark)

            // A null vector skips the tint and clears the image on successCallView.
            val drawable: VectorDrawableCompat? = VectorDrawableCompat.create(
                resources,
                R.drawable.success_call, null
            )
            drawable?.setTint(ContextCompat.getColor(context, R.color.xx_color_e0ddf8))
            successCallView?.setImageDrawable(drawable)
        }

        YWImageLoader.displayImageWithConfigAndProgress(
            avatarView,
            extra!!.supportsUserAvatar,
            YWImageOptionUtil.getInstance().userIconCircleConfig()
        )
        // Unlike style one, the name is shown as it is rather than through a format string.
        friendNameView?.text = extra.supportsUser
        callCreationView?.text =
            resources.getString(R.string.xx_only_creation_format, extra.supportActivityText)

        // The activity text serves as the condition name and supportsMineScore as the highlighted
        // number. Dark mode is checked again here rather than reused from the check above.
        tvAssistCondition?.text = createHighlightedText(
            NightModeUtil.isDarkMode(),
            extra.supportActivityText,
            extra.supportsMineScore
        )
    }

    override fun getLayoutResId(): Int {
        return R.layout.share_assist_style_two
    }
}
