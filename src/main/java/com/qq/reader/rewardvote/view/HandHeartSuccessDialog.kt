/*
 * Shows a dialog after the user sends a heart: a circular avatar, a line thanking them for the Nth
 * heart with that part coloured, a line giving the popularity gained, a close control and a share
 * button. setData and setButtonClickListener only store values. onCreate later reads them through
 * bindViews, so both must be called before the dialog is first shown, or the views get nulls.
 * Statistics for the dialog and for both buttons carry the same JSON holding bid and role_id.
 */
package com.qq.reader.rewardvote.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticDialogStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.rewardvote.R
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookDialog
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.RequestOptionsConfig
import com.ixlefen.component.imageloader.YWImageLoader

import org.json.JSONObject

/**
 * HookDialog is the base class, so the dialog and its buttons can be bound to statistics.
 */
class HandHeartSuccessDialog(ctx: Context) : HookDialog(ctx) {
    private val logTag = "HandHeartSuccessDialog"

    private var avatarView: ImageView? = null
    private var closeView: View? = null
    private var buttonView: TextView? = null
    private var label1View: TextView? = null
    private var label2View: TextView? = null

    /**
     * These fields are filled by setData and read only while onCreate builds the views.
     */
    private var bid: String? = null
    private var roleId: String? = null
    private var avatarUrl: String? = null
    private var totalHeart: Int? = null
    private var addPopularityValue: Int? = null
    private var clickListener: View.OnClickListener? = null

    /**
     * Dismisses first and then reports the click for the view that was tapped.
     */
    private fun onCloseClick(view: View) {
        dismiss()
        EventTrackAgent.onClick(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // requestFeature has to run before setContentView; Android rejects window features
            // requested after content is set.
            requestFeature(Window.FEATURE_NO_TITLE)
            // The window spans the full width, and its height follows the layout's content.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setContentView(R.layout.reward_hand_heart_success_dialog)
        bindViews()
        setStatistical(AppStaticDialogStat("give_heart_role_window", buildStatParams()))
    }

    /**
     * Builds a new JSON string on every call. A null bid or roleId is dropped from the object,
     * because org.json's put with a null value removes the key.
     */
    fun buildStatParams(): String {
        val jsonObj = JSONObject()
        jsonObj.put("bid", bid)
        jsonObj.put("role_id", roleId)
        return jsonObj.toString()
    }

    fun bindViews() {
        avatarView = findViewById(R.id.hand_heart_dialog_avatar)
        closeView = findViewById(R.id.hand_heart_dialog_close)
        buttonView = findViewById(R.id.hand_heart_dialog_button)
        label1View = findViewById(R.id.hand_heart_dialog_label1)
        label2View = findViewById(R.id.hand_heart_dialog_label2)

        // Any avatar failure, including a null avatarUrl, leaves the role's default avatar in
        // place.
        YWImageLoader.loadImage(
            avatarView,
            avatarUrl,
            RequestOptionsConfig.getRequestConfig().newBuilder().circleCrop(true)
                .placeholder(R.drawable.ic_role_reward_default_avatar)
                .error(R.drawable.ic_role_reward_default_avatar).build()
        )

        closeView?.run {
            setOnClickListener {
                onCloseClick(it)
            }
        }

        // header

        SpannableStringBuilder("感谢你的第${totalHeart}颗比心！").apply {
            // The span starts at index 4, the character before the number, and ends at 8 plus the
            // number's length. For example, with totalHeart = 12 the text has 11 characters and
            // the span covers 4 to 10, which colours the count and the three characters after it
            // but not the closing punctuation. A null totalHeart appears as "null" in both the
            // text and the length, so the offsets still line up.
            setSpan(
                ForegroundColorSpan(
                    YWResUtil.getColor(
                        context,
                        R.color.primary_content
                    )
                ),
                4, 8 + totalHeart.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }.run {
            label1View?.text = this
        }

        label2View?.text = "这次比心为我增加了${addPopularityValue}人气值，明日有缘再见"

        // close btn
        val bgRadius = YWResUtil.getDimension2(context, R.dimen.common_dp_32).toInt()
        // The alpha here is on a 0–255 scale, so 40 makes the overlay colour mostly transparent.
        val bgColor =
            ColorUtils.setAlphaComponent(
                YWResUtil.getColor(
                    context,
                    R.color.neutral_overlay_inverse
                ), 40
            )
        val bgDrawable =
            ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadius(bgRadius)
                .setSolidColor(bgColor)
                .build()
        closeView?.background = bgDrawable

        // share btn
        buttonView?.run {
            // Whatever listener was stored when onCreate runs is used. A later
            // setButtonClickListener call does not reach the button.
            setOnClickListener(clickListener)
        }

        // Both buttons are bound with their own button name and the same bid/role_id parameters as
        // the dialog statistic.
        StatisticsBinder.bindStatistical(closeView, AppStaticButtonStat("close", buildStatParams()))
        StatisticsBinder.bindStatistical(buttonView, AppStaticButtonStat("share", buildStatParams()))
    }

    fun setData(
        bid: String?,
        roleId: String?,
        avatarUrl: String?,
        totalHeart: Int?,
        addPopularityValue: Int?
    ) {
        // Logs every incoming value before storing it, so an unexpected dialog can be traced back
        // to its data.
        Logger.i(
            logTag,
            "setData bid=$bid roleId=$roleId avatarUrl=$avatarUrl totalHeart=$totalHeart addPopularityValue=$addPopularityValue ...",
            true
        )

        this.bid = bid
        this.roleId = roleId
        this.avatarUrl = avatarUrl
        this.totalHeart = totalHeart
        this.addPopularityValue = addPopularityValue
    }

    fun setButtonClickListener(listener: View.OnClickListener?) {
        this.clickListener = listener
    }
}
