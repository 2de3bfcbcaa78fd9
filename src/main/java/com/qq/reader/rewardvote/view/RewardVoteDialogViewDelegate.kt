/*
 * Binds dialog models into a view tree that is already inflated: one of three containers (reward
 * gifts, month tickets, or an empty message), a bottom action area, and a description popup shown
 * above a gift button. onCreate runs initViews, which fills the two six-slot arrays that every
 * later bind, select and listener method indexes into, so those methods need onCreate to have run
 * first. Each model field is copied straight onto views, and a blank value usually hides its view.
 * Views are looked up by id through getViewById, which stores every hit in viewCache.
 */
package com.qq.reader.rewardvote.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.Size
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.rewardvote.R
import com.qq.reader.rewardvote.RVLogger
import com.qq.reader.rewardvote.inject.RewardVoteRuntime
import com.qq.reader.rewardvote.model.BottomActionModel
import com.qq.reader.rewardvote.model.ButtonModel
import com.qq.reader.rewardvote.model.DescriptionPwModel
import com.qq.reader.rewardvote.model.DialogContainerModel
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.RoundImageView
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class RewardVoteDialogViewDelegate(override val context: Context, override val containerView: View?) : IViewDelegate {
    /**
     * Maps a resource id to the view found under containerView; only successful lookups are
     * stored, so a missing id is searched again on every call.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Slots 0–3 hold the four top gift items and slots 4–5 hold the two bottom items, in the order
     * initViews lists them; reward list index i renders into slot i.
     */
    @Size(6)
    lateinit var giftButtonArray: Array<View>

    /**
     * Holds the six month ticket items in id order; ticket list index i maps to slot i.
     */
    @Size(6)
    lateinit var monthTicketBtnArray: Array<MonthTicketItem>

    /**
     * Created on the first showDescriptionPopup call and reused after that, so its content view
     * and holder survive between calls.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Gift index the popup was last shown for; -1 until the first show.
     */
    private var anchorIndex = -1

    /**
     * Set together with popupWindow, so it is initialized exactly when popupWindow is non-null.
     */
    private lateinit var descriptionPwHolder: DescriptionPwHolder

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        initViews()
    }

    /**
     * type 1 shows the reward container, type 2 the month ticket container, and any other value
     * the empty container with subtitle and optional footer; the title tip is handled the same way
     * for all three.
     */
    fun bindContainer(containerModel: DialogContainerModel) {
        when (containerModel.type) {
            1 -> {
                getViewById(R.id.rewardContainer)!!.visibility = View.VISIBLE
                getViewById(R.id.monthTicketContainer)!!.visibility = View.GONE
                getViewById(R.id.emptyContainer)!!.visibility = View.GONE
                renderRewardGifts(containerModel)
            }
            2 -> {
                getViewById(R.id.rewardContainer)!!.visibility = View.GONE
                getViewById(R.id.monthTicketContainer)!!.visibility = View.VISIBLE
                getViewById(R.id.emptyContainer)!!.visibility = View.GONE
                renderMonthTickets(containerModel)
            }
            else -> {
                getViewById(R.id.rewardContainer)!!.visibility = View.GONE
                getViewById(R.id.monthTicketContainer)!!.visibility = View.GONE
                getViewById(R.id.emptyContainer)!!.visibility = View.VISIBLE
                (getViewById(R.id.ivEmptyMsg) as TextView).text = containerModel.subtitle
                // A blank footer hides the empty-state button, so no old text stays visible.
                if (containerModel.footer.isNullOrBlank()) {
                    (getViewById(R.id.ivEmptyBtn) as TextView).visibility = View.GONE
                } else {
                    (getViewById(R.id.ivEmptyBtn) as TextView).text = containerModel.footer
                    (getViewById(R.id.ivEmptyBtn) as TextView).visibility = View.VISIBLE
                }
            }
        }

        // Runs for every type, so the tip follows the title even when a renderer returns early on
        // bad data.
        if (containerModel.title.isNullOrBlank()) {
            (getViewById(R.id.advTip) as TextView).visibility = View.GONE
        } else {
            (getViewById(R.id.advTip) as TextView).visibility = View.VISIBLE
            (getViewById(R.id.advTip) as TextView).text = containerModel.title
        }
    }

    /**
     * Builds a fresh three-state background for one ticket item: a disabled look, a selected
     * drawable resource, and an enabled look, each made from resource colors.
     */
    private fun createMonthTicketBackground(): Drawable {
        val whiteBgDrawable = XXMonthTicketBgDrawable(
            YWResUtil.getColor(context, R.color.disabled_content),
            YWResUtil.getColor(
                context,
                R.color.disabled_border
            )
        )
        val yellowBgDrawable = XXMonthTicketBgDrawable(
            YWResUtil.getColor(context, R.color.common_color_yellow300),
            ColorDrawableUtils.applyAlpha(YWResUtil.getColor(context, R.color.common_color_yellow100), 1f)
        )
        val selectedBgDrawable =
            YWResUtil.getDrawable2(context, R.drawable.bg_btnitem_month_press)
        // StateListDrawable picks the first added entry whose state set matches the view, so the
        // order of these addState calls decides which drawable wins when several match.
        return StateListDrawable().apply {
            addState(ColorDrawableUtils.STATE_DISABLED, whiteBgDrawable)
            addState(ColorDrawableUtils.STATE_SELECTED_ENABLED, selectedBgDrawable)
            addState(ColorDrawableUtils.STATE_ENABLED, yellowBgDrawable)
        }
    }

    private fun renderRewardGifts(containerModel: DialogContainerModel) {
        val rewards = containerModel.rewardGiftItems
        // Exactly six items are needed to match giftButtonArray by index; any other count logs,
        // hides the whole reward container and leaves the buttons untouched.
        if (rewards.isNullOrEmpty() || rewards.size != 6) {
            RVLogger.logError("RewardDialogViewDelegate", "setRewardGiftModel | rewards error: $rewards")
            getViewById(R.id.rewardContainer)!!.visibility = View.GONE
            return
        }
        giftButtonArray.forEachIndexed { index, button ->
            val reward = rewards[index]
            // Items with highlighted false hide their slot completely; only highlighted ones are
            // filled in and made visible.
            if (!reward.highlighted) {
                button.visibility = View.GONE
            } else {
                button.findViewById<TextView>(R.id.tvLine1).visibility = View.VISIBLE
                button.findViewById<TextView>(R.id.tvLine2).visibility = View.VISIBLE
                button.findViewById<TextView>(R.id.tvLine1).text = reward.line1
                button.findViewById<TextView>(R.id.tvLine2).text = reward.line2
                if (reward.enabled) {
                    button.findViewById<ImageView>(R.id.ivTip).visibility = View.VISIBLE
                }

                // A blank tag hides the tag view; otherwise the tag text gets reward.icon as its
                // background.
                if (reward.tag.isNullOrBlank()) {
                    button.findViewById<TextView>(R.id.ivTag).visibility = View.GONE
                } else {
                    button.findViewById<TextView>(R.id.ivTag).visibility = View.VISIBLE
                    button.findViewById<TextView>(R.id.ivTag).text = reward.tag
                    button.findViewById<TextView>(R.id.ivTag).background = reward.icon
                }

                // The gift image is loaded from reward.extra.
                YWImageLoader.loadImage(button.findViewById<RoundImageView>(R.id.ivGift), reward.extra)

                // The background image is loaded only when action is non-null, so a null action
                // leaves whatever image the view already had.
                if (reward.action != null) {
                    YWImageLoader.loadImage(
                        button.findViewById<RoundImageView>(R.id.ivGiftBg),
                        reward.action
                    )
                }
                button.visibility = View.VISIBLE
            }
        }
    }

    private fun renderMonthTickets(containerData: DialogContainerModel) {
        val items = containerData.monthTicketItems
        // Same six-item rule as the gift renderer: any other size logs and hides the ticket
        // container.
        if (items.isNullOrEmpty() || items.size != 6) {
            RVLogger.logError("RewardDialogViewDelegate", "setMonthTicketModel | monthTicketItemModelList error: $items")
            getViewById(R.id.monthTicketContainer)!!.visibility = View.GONE
            return
        }
        monthTicketBtnArray.forEachIndexed { index, view ->
            with(view) {
                // Enabled state comes from bold and selected state from highlighted, which drives
                // the StateListDrawable set in initViews. The tag shows only when bold and
                // selected are both true: bold=true with selected=false gives an enabled item with
                // no tag.
                isEnabled = items[index].bold
                isSelected = items[index].highlighted
                setText(items[index].text)
                setTextSize(items[index].textSize)
                setTagVisible(items[index].bold && items[index].selected)
            }
        }
    }

    /**
     * Indices of 6 or more are ignored; otherwise it delegates to selectGiftView.
     */
    fun selectGiftByIndex(index: Int) {
        if (index >= giftButtonArray.size) return
        selectGiftView(giftButtonArray[index])
    }

    /**
     * Marks the matching button as selected and clears all the others, so at most one gift looks
     * selected; a view not in the array clears every button.
     */
    fun selectGiftView(view: View) {
        giftButtonArray.forEach { button ->
            val isSelected = button == view
            // The container and both text lines are selected together, so their selector drawables
            // and colors switch as a group.
            button.findViewById<ConstraintLayout>(R.id.clGift).isSelected = isSelected
            button.findViewById<TextView>(R.id.tvLine1).isSelected = isSelected
            button.findViewById<TextView>(R.id.tvLine2).isSelected = isSelected
        }
    }

    fun selectTicketByIndex(index: Int) {
        if (index >= monthTicketBtnArray.size) return
        selectTicketView(monthTicketBtnArray[index])
    }

    /**
     * Sets isSelected true only on the item equal to view and false on the rest; this replaces
     * whatever selection renderMonthTickets applied.
     */
    fun selectTicketView(view: View) {
        monthTicketBtnArray.forEach {
            it.isSelected = it == view
        }
    }

    /**
     * Called from onCreate. The !! and as casts throw if any of the twelve ids is missing or a
     * ticket id is not a MonthTicketItem.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun initViews() {
        giftButtonArray = arrayOf(
            getViewById(R.id.giftTopItem0)!!,
            getViewById(R.id.giftTopItem1)!!,
            getViewById(R.id.giftTopItem2)!!,
            getViewById(R.id.giftTopItem3)!!,
            getViewById(R.id.giftBottomItem0)!!,
            getViewById(R.id.giftBottomItem1)!!
        )

        // The gift background drawable is picked by the bridge's isRewardEnabled result: true
        // gives the dark variant.
        giftButtonArray.forEach { view ->
            if (RewardVoteRuntime.bridge.isRewardEnabled()) {
                view.findViewById<ConstraintLayout>(R.id.clGift)
                    .background = context.resources.getDrawable(R.drawable.bg_reward_vote_item_sel_dark)
            } else {
                view.findViewById<ConstraintLayout>(R.id.clGift)
                    .background = context.resources.getDrawable(R.drawable.bg_reward_vote_item_sel)
            }
        }

        monthTicketBtnArray = arrayOf(
            getViewById(R.id.monthTicket1) as MonthTicketItem,
            getViewById(R.id.monthTicket2) as MonthTicketItem,
            getViewById(R.id.monthTicket3) as MonthTicketItem,
            getViewById(R.id.monthTicket4) as MonthTicketItem,
            getViewById(R.id.monthTicket5) as MonthTicketItem,
            getViewById(R.id.monthTicket6) as MonthTicketItem
        )

        // Each item gets its own new drawable because a Drawable keeps its own state and bounds,
        // so one instance cannot serve six views.
        monthTicketBtnArray.forEachIndexed { index, view ->
            view.background = (createMonthTicketBackground())
        }
    }

    /**
     * A null model hides the action button; otherwise its text and enabled state are copied and it
     * is shown.
     */
    fun bindActionButton(actionModel: ButtonModel?) {
        if (actionModel == null) {
            (getViewById(R.id.actionButton) as TextView).visibility = View.GONE
            return
        }
        (getViewById(R.id.actionButton) as TextView).text = actionModel.text
        (getViewById(R.id.actionButton) as TextView).isEnabled = actionModel.enabled
        (getViewById(R.id.actionButton) as TextView).visibility = View.VISIBLE
    }

    fun bindBottomAction(bottomActionModel: BottomActionModel) {
        if (bottomActionModel.enabled) {
            (getViewById(R.id.ivBottomHelpTip) as ImageView).visibility = View.VISIBLE
        } else {
            (getViewById(R.id.ivBottomHelpTip) as ImageView).visibility = View.GONE
        }
        // The bottom container is always made visible here, whatever the model holds.
        getViewById(R.id.bottomCommonContainer)!!.visibility = View.VISIBLE

        // Each of the three tag lines is hidden when its text is blank, so a line left over from
        // an earlier bind cannot linger.
        if (bottomActionModel.title.isNullOrBlank()) {
            (getViewById(R.id.tvTag1) as TextView).visibility = View.GONE
        } else {
            (getViewById(R.id.tvTag1) as TextView).visibility = View.VISIBLE
            (getViewById(R.id.tvTag1) as TextView).text = bottomActionModel.title
        }

        if (bottomActionModel.line2.isNullOrBlank()) {
            (getViewById(R.id.tvTag2) as TextView).visibility = View.GONE
        } else {
            (getViewById(R.id.tvTag2) as TextView).visibility = View.VISIBLE
            (getViewById(R.id.tvTag2) as TextView).text = bottomActionModel.line2
        }

        if (bottomActionModel.line3.isNullOrBlank()) {
            (getViewById(R.id.tvTag3) as TextView).visibility = View.GONE
        } else {
            (getViewById(R.id.tvTag3) as TextView).visibility = View.VISIBLE
            (getViewById(R.id.tvTag3) as TextView).text = bottomActionModel.line3
        }

        bindActionButton(bottomActionModel.button)
    }

    /**
     * Only the tip icon of slot 0 gets this listener. The caller's listener runs before the click
     * is reported to EventTrackAgent.
     */
    fun setTipClickListener(listener: (View) -> Unit) {
        giftButtonArray[0].findViewById<ImageView>(R.id.ivTip).setOnClickListener {
            listener.invoke(it)
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * Passes the slot index to the listener, so callers can map it back to rewardGiftItems[index].
     */
    fun setGiftClickListener(listener: ((view: View, index: Int) -> Unit)) {
        giftButtonArray.forEachIndexed { index, view ->
            view.setOnClickListener {
                listener.invoke(view, index)
                EventTrackAgent.onClick(it)
            }
        }
    }

    fun setTicketClickListener(listener: ((view: View, index: Int) -> Unit)) {
        monthTicketBtnArray.forEachIndexed { index, view ->
            view.setOnClickListener {
                listener.invoke(view, index)
                EventTrackAgent.onClick(it)
            }
        }
    }

    /**
     * Returns null for indices of 6 or more; showDescriptionPopup uses the null to stop early.
     */
    fun getGiftButton(index: Int): View? {
        if (index >= giftButtonArray.size) return null
        return giftButtonArray[index]
    }

    /**
     * Returns the first selected index, or -1 when none is selected. renderMonthTickets can select
     * several items through highlighted, and then the lowest index wins.
     */
    fun getSelectedTicketIndex(): Int {
        monthTicketBtnArray.forEachIndexed { index, view ->
            if (view.isSelected) return index
        }
        return -1
    }

    fun showDescriptionPopup(data: DescriptionPwModel, index: Int) {
        val targetView = getGiftButton(index) ?: return
        // A height of 0 means the button has not been laid out yet, so its screen position would
        // be wrong; the popup is skipped.
        if (targetView.height <= 0) {
            return
        }

        val currPopupWindow = this.popupWindow
        // The popup is dismissed only when it is showing for a different gift; the same index is
        // simply shown again with new data.
        if (currPopupWindow != null && currPopupWindow.isShowing && this.anchorIndex != index) {
            currPopupWindow.dismiss()
        }

        // The popup width is the screen width minus 32dp.
        val pwW = YWDeviceUtil.getScreenWidth() - YWCommonUtil.dpToPx(32f)

        // Lazy one-time setup. descriptionPwHolder is assigned here, so the bind call below relies
        // on this block having run at least once.
        if (popupWindow == null) {
            val view = LayoutInflater.from(context).inflate(R.layout.reword_bx_pop_item, null)
            popupWindow = HookPopupWindow(view).apply {
                isOutsideTouchable = true
            }
            view.findViewById<View>(R.id.ivClose).setOnClickListener {
                popupWindow?.dismiss()
                EventTrackAgent.onClick(it)
            }
            descriptionPwHolder = DescriptionPwHolder(view)
        }

        descriptionPwHolder.bind(data)

        // Measures the content at the exact popup width and at most the screen height, so pwH is
        // the real wrapped height of the bound data.
        popupWindow?.contentView?.measure(
            View.MeasureSpec.makeMeasureSpec(pwW, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(CommonConstant.SCREEN_HEIGHT, View.MeasureSpec.AT_MOST)
        )
        // The 208dp fallback applies only when there is no content view to measure.
        val pwH = popupWindow?.contentView?.measuredHeight ?: YWCommonUtil.dpToPx(208f)

        popupWindow?.width = pwW
        popupWindow?.height = pwH

        RVLogger.logInfo("RewardDialogViewDelegate", "pwH: $pwH pwW: $pwW")

        val lc = IntArray(2)
        targetView.getLocationOnScreen(lc)

        // Horizontal arrow position measured from a point 16dp from the screen's left edge, aimed
        // at the button's center. Example at density 3: a button at x=100px and 200px wide gives
        // 100 − 48 + 100 = 152.
        val arrowCenter = lc[0] - YWCommonUtil.dpToPx(16f) + targetView.width * 0.5f
        val drawable = BubbleDrawable(
            Color.parseColor("#FFFFFFFF"),
            YWCommonUtil.dpToPx(8f),
            3,
            0,
            arrowCenter.toInt(),
            YWCommonUtil.dpToPx(16f),
            YWCommonUtil.dpToPx(9f)
        )
        // Indices 0–4 get one gradient end color and index 5 gets the other.
        val gradientParam = if (index < 5) {
            BubbleDrawable.GradientParam(
                Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#FFFFF9FF"),
                90
            )
        } else {
            BubbleDrawable.GradientParam(
                Color.parseColor("#FFFFFFFF"),
                Color.parseColor("#FFFFF7F1"),
                90
            )
        }
        drawable.setGradientParam(gradientParam)
        popupWindow?.setBackgroundDrawable(drawable)

        // In dark mode a bubble mask with the same geometry is laid over the content; otherwise
        // the mask is hidden, so a popup reused after a mode switch does not keep it.
        if (NightModeUtil.isDarkMode()) {
            val maskDrawable = BubbleDrawable(
                Color.parseColor("#05000000"),
                YWCommonUtil.dpToPx(8f),
                3,
                0,
                arrowCenter.toInt(),
                YWCommonUtil.dpToPx(16f),
                YWCommonUtil.dpToPx(9f)
            )
            // The !! requires the popup layout to contain nightModeMask.
            descriptionPwHolder.findCachedView(R.id.nightModeMask)!!.background =
                maskDrawable
            descriptionPwHolder.findCachedView(R.id.nightModeMask)!!.visibility = View.VISIBLE
        } else {
            descriptionPwHolder.findCachedView(R.id.nightModeMask)!!.visibility = View.GONE
        }

        val screenW = CommonConstant.SCREEN_WIDTH
        // x centers the popup using CommonConstant.SCREEN_WIDTH. y puts its bottom 4dp above the
        // button's top: with lc[1]=1000, 4dp=12px and pwH=600, y = 1000 − 12 − 600 = 388.
        val x = (screenW - pwW) * 0.5f
        val y = lc[1] - YWCommonUtil.dpToPx(4f) - pwH
        popupWindow?.showAtLocation(targetView, Gravity.NO_GRAVITY, x.toInt(), y)

        // Recorded after showing, so the next call can tell whether it is for a different gift.
        anchorIndex = index
    }

    // Looks up a view under rootView by id and caches it once found.
    fun getViewById(id: Int): View? {
        // A cached entry is returned at once. Otherwise it searches containerView and stores any
        // hit. A null containerView or a missing id returns null without caching.
        if (!viewCache.containsKey(id)) {
            containerView?.findViewById<View>(id)?.let {
                viewCache[id] = it
            }
        } else {
            return viewCache[id]
        }
        return viewCache[id]
    }
}
