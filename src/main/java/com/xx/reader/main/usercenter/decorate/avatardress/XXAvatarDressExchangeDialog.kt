/*
 * Shows a cancelable dialog for exchanging points for an avatar dress. The caller constructs it,
 * calls bindDress with the dress and the user's point balance, then calls
 * setOnExchangeClickListener, and shows it. bindDress fills the image, name and price texts and
 * picks one of two button states by comparing the price with the balance. The click handlers close
 * the dialog and report the click to EventTrackAgent. The view fields are looked up once at
 * construction, so each bind only restyles the same views.
 */
package com.xx.reader.main.usercenter.decorate.avatardress

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticDialogStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.BaseDialog
import com.xx.reader.R
import com.xx.reader.main.usercenter.decorate.avatardress.bean.AvatarDressConstant
import com.xx.reader.main.usercenter.decorate.avatardress.bean.AvatarDressListItem
import com.xx.reader.utils.SpanUtils
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class XXAvatarDressExchangeDialog(
    private val act: Activity
) : BaseDialog() {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this block must
     * stay above the findViewById fields; moved below them, every lookup would run before the
     * layout is set and the fields would stay null.
     */
    init {
        initDialog(act, null, R.layout.xx_avatar_dress_exchange_dialog_layout, 1, true)
    }

    private val chevronDown: ImageView? = findViewById(R.id.exchange_dialog_chevron_down) as ImageView?
    private val dressImage: ImageView? = findViewById(R.id.exchange_dialog_dress) as ImageView?
    private val dressName: TextView? = findViewById(R.id.exchange_dialog_dress_name) as TextView?
    private val dressScore: TextView? = findViewById(R.id.exchange_dialog_dress_score) as TextView?

    private val totalScore: TextView? = findViewById(R.id.exchange_dialog_total) as TextView?
    private val userScore: TextView? = findViewById(R.id.exchange_dialog_user_score) as TextView?

    private val exchangeButton: TextView? = findViewById(R.id.exchange_dialog_button) as TextView?

    init {
        // This sits in a second init block because chevronDown is only assigned once the field
        // initializers above have run.
        chevronDown?.setOnClickListener {
            onChevronClick(it)
        }
        setEnableNightMask(false)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    private fun onChevronClick(view: View) {
        safeDismiss()
        EventTrackAgent.onClick(view)
    }

    /**
     * The caller's listener runs before the dialog closes, so it still sees the dialog's views;
     * with a null listener the button only dismisses and tracks the click.
     */
    private fun onExchangeButtonClick(extraListener: View.OnClickListener?, view: View) {
        extraListener?.onClick(view)
        safeDismiss()
        EventTrackAgent.onClick(view)
    }

    /**
     * Fills the dialog for one dress, where count is the user's point balance, and returns this so
     * the call can be chained with setOnExchangeClickListener.
     */
    @SuppressLint("SetTextI18n")
    fun bindDress(dress: AvatarDressListItem, count: Int): XXAvatarDressExchangeDialog {
        setStatistical(
            AppStaticDialogStat(
                "dress_space_head_widget_exchange_window",
                AvatarDressConstant.buildDressJson(dress.type, dress.dressId)
            )
        )
        YWImageLoader.displayImageSized(dressImage, dress.dressUrl)
        dressName?.text = "${dress.dressName}${
            YWResUtil.getString2(
                context,
                R.string.avatar_dress_exchange_dialog_dress_name_suffix
            )
        }"
        // A missing price counts as 0, which the check below treats as affordable for any balance
        // of 0 or more.
        val dressCount = dress.num ?: 0
        dressScore?.text = SpanUtils.setNonChineseSpans(
            "${dressCount}${
                YWResUtil.getString2(
                    context,
                    R.string.avatar_dress_exchange_dialog_score
                )
            }"
        )
        totalScore?.text = SpanUtils.setNonChineseSpans(
            "${dressCount}${
                YWResUtil.getString2(
                    context,
                    R.string.avatar_dress_exchange_dialog_score
                )
            }"
        )
        // Equal price and balance counts as enough: num 50 with count 50 takes this branch, while
        // num 50 with count 30 takes the else branch and turns the button into the get-points
        // action.
        if (dressCount <= count) {
            //余额充足
            userScore?.text =
                "${YWResUtil.getString2(context, R.string.avatar_dress_exchange_dialog_enough)} ${count}${
                    YWResUtil.getString2(
                        context,
                        R.string.avatar_dress_exchange_dialog_score
                    )
                }"
            userScore?.setTextColor(YWResUtil.getColor(context, R.color.neutral_content_medium_p48))
            exchangeButton?.text = YWResUtil.getString2(
                context,
                R.string.avatar_dress_exchange_dialog_button_exchange
            )
            exchangeButton?.setTextColor(
                YWResUtil.getColor(
                    context,
                    R.color.primary_content_on_emphasis
                )
            )
            exchangeButton?.setBackgroundResource(R.drawable.shape_round_solid_r8_primary0)
            // The button's statistics tag differs per branch, confirm_exchange here and get_point
            // below, so tracking tells the two actions apart.
            StatisticsBinder.bindStatistical(
                exchangeButton,
                AppStaticButtonStat(
                    "confirm_exchange",
                    AvatarDressConstant.buildDressJson(dress.type, dress.dressId)
                )
            )
        } else {
            //余额不足
            userScore?.text =
                "${YWResUtil.getString2(context, R.string.avatar_dress_exchange_dialog_insufficient)}，${count}${
                    YWResUtil.getString2(
                        context,
                        R.string.avatar_dress_exchange_dialog_score
                    )
                }"
            userScore?.setTextColor(YWResUtil.getColor(context, R.color.negative_content))
            exchangeButton?.text = YWResUtil.getString2(
                context,
                R.string.avatar_dress_exchange_dialog_button_get_score
            )
            exchangeButton?.setTextColor(YWResUtil.getColor(context, R.color.primary_content))
            exchangeButton?.setBackgroundResource(R.drawable.shape_round_solid_r8_primary_surface)
            StatisticsBinder.bindStatistical(
                exchangeButton,
                AppStaticButtonStat(
                    "get_point",
                    AvatarDressConstant.buildDressJson(dress.type, dress.dressId)
                )
            )
        }
        return this
    }

    /**
     * The same listener fires whichever branch bindDress chose, so it must work out for itself
     * whether the click means exchange or getting points; calling this again replaces the previous
     * click handler.
     */
    fun setOnExchangeClickListener(listener: View.OnClickListener?): XXAvatarDressExchangeDialog {
        exchangeButton?.setOnClickListener {
            onExchangeButtonClick(listener, it)
        }
        return this
    }
}
