/*
 * Renders the third poster style, which the factory picks for supportsStatus 2, over
 * share_assist_style_three. bindViews adds this style's background images, activity text, success
 * icon and dividers to the views the base class binds, and setUpUi then fills them from
 * pageInfo.extra. Unlike the other two styles, it shows no helper avatar or name, only the
 * activity text and a tip built from the people count and the total score. Dark mode swaps the
 * second background for a dark image and retints the text, border, divider and success icon before
 * any text is set.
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

import com.qq.reader.common.utils.NightModeUtil
import com.xx.reader.R
import com.xx.reader.share.XXSharePosterBean

class PostStyleThreeView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbsPostStyleView(context, attrs, defStyleAttr) {

    private val tag = "PostStyleThreeView"

    private var bgOneView: ImageView? = null
    private var bgTwoView: ImageView? = null
    private var bgThreeView: ImageView? = null
    private var bgFourView: ImageView? = null
    private var callCreationView: TextView? = null
    private var successCallView: ImageView? = null

    private var centerInfoLayout: ConstraintLayout? = null
    private var creationBorderView: View? = null
    private var creationTipView: TextView? = null
    private var splitConditionView: View? = null
    private var splitBottomView: View? = null

    /**
     * The base views must be bound first, because setUpUi writes to tvCreationName,
     * tvCreationAuthor and tvAssistCondition, which this class never looks up itself.
     */
    override fun bindViews() {
        super.bindViews()
        bgOneView = findViewById(R.id.xx_iv_bg_one)
        bgTwoView = findViewById(R.id.xx_iv_bg_two)
        bgThreeView = findViewById(R.id.xx_iv_bg_three)
        bgFourView = findViewById(R.id.xx_iv_bg_four)
        callCreationView = findViewById(R.id.xx_tv_call_creation)
        successCallView = findViewById(R.id.xx_tv_success_call)

        centerInfoLayout = findViewById(R.id.xx_cl_center_creation_info)
        creationBorderView = findViewById(R.id.xx_view_bg_creation_border)
        creationTipView = findViewById(R.id.xx_tv_creation_tip)
        splitConditionView = findViewById(R.id.xx_view_split_assist_condition)
        splitBottomView = findViewById(R.id.xx_view_split_bottom)
    }

    /**
     * Base setup happens before the null guard, so a bean without pageInfo or extra still gets
     * whatever the base class shows.
     */
    override fun setUpUi(bean: XXSharePosterBean?) {
        super.setUpUi(bean)
        if (bean?.pageInfo == null || bean.pageInfo?.extra == null) {
            return
        }

        val extra = bean.pageInfo!!.extra

        // There is no else branch: outside dark mode, the images and colors already on the views
        // stay as they are.
        if (NightModeUtil.isDarkMode()) {
            callCreationView?.setTextColor(resources.getColor(R.color.xx_color_e0ddf8))
            creationTipView?.setTextColor(resources.getColor(R.color.xx_color_e2def7))
            tvCreationName?.setTextColor(resources.getColor(R.color.xx_color_e2def7))
            tvCreationAuthor?.setTextColor(resources.getColor(R.color.xx_color_7ae2def7))

            tvAssistCondition?.setTextColor(resources.getColor(R.color.xx_color_9d96aa))

            splitConditionView?.setBackgroundColor(resources.getColor(R.color.xx_color_66e2def7))

            // Of the four background images, only the second one changes in dark mode.
            bgTwoView?.setImageResource(R.drawable.dark_fireworks)

            creationBorderView?.setBackgroundResource(R.drawable.bg_assist_creation_border_dark)

            // If the vector can't be created, the tint is skipped and setImageDrawable(null)
            // clears the success icon.
            val drawable: VectorDrawableCompat? = VectorDrawableCompat.create(
                resources,
                R.drawable.success_call, null
            )
            drawable?.setTint(ContextCompat.getColor(context, R.color.xx_color_e0ddf8))
            successCallView?.setImageDrawable(drawable)
        }

        callCreationView?.text =
            resources.getString(R.string.xx_only_creation_format, extra!!.supportActivityText)

        // The format resource receives two arguments in a fixed order: people count first, then
        // total score. Any change to the resource's placeholders has to keep that order.
        val tip = resources.getString(
            R.string.xx_assist_condition_format_three,
            extra!!.supportsPeopleCount,
            extra.supportsTotalScore
        )
        tvAssistCondition?.text = tip
        
    }

    override fun getLayoutResId(): Int {
        return R.layout.share_assist_style_three
    }
}
