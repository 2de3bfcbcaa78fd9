/*
 * Renders one comment row (avatar, author name, extra info, collapsible content, and reply and
 * like counts) from an inflated layout, and offers a single-entry popup menu when the content is
 * long-pressed. Callers fill the row through the setters. setMenuItem stores the entry that
 * showPopupMenu later shows, so the popup appears only after an item has been set and the user is
 * logged in. The child views are looked up lazily, so init must inflate the layout before any of
 * them is touched.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextMenu
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.qq.reader.statistics.hook.view.HookPopupWindow
import com.qq.reader.statistics.hook.view.HookTextView
import com.qq.reader.view.RoundImageView
import com.qq.reader.view.CollapseExpandTextView
import com.xx.reader.common.ui.widget.BubbleFrameLayout
import com.xx.reader.virtualcharacter.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class CommentItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): HookFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Each child view is found by id on first access and then cached, so none of these may be read
     * before the inflate call in init has run.
     */
    val avatarView: RoundImageView by lazy {
        findViewById<RoundImageView>(R.id.vc_comment_avatar)
    }

    val authorView: TextView by lazy {
        findViewById<TextView>(R.id.vc_comment_name)
    }

    val extraInfoView: TextView by lazy {
        findViewById<TextView>(R.id.vc_comment_extra_info)
    }

    val contentView: CollapseExpandTextView by lazy {
        findViewById<CollapseExpandTextView>(R.id.vc_comment_content)
    }

    val replyView: TextView by lazy {
        findViewById<TextView>(R.id.vc_comment_reply)
    }

    val likeView: TextView by lazy {
        findViewById<TextView>(R.id.vc_comment_like)
    }

    private var menuItem: MenuItem? = null

    private val logTag = "CommentItemView"

    init {
        inflate(context, R.layout.vc_view_holder_comment, this)
        // Long press opens the popup and returns true, so the long click is consumed and goes no
        // further.
        contentView.setOnLongClickListener { view ->
            showPopupMenu()
            return@setOnLongClickListener true
        }
        contentView.setOnExpendClickListener {
            // Flips whatever state the text is in now, so each tap on the expand control toggles
            // between expanded and collapsed.
            contentView.setIsExpand(!contentView.isExpanded())
            EventTrackAgent.onClick(it)
        }

        contentView.isDisableCollapse = true
    }

    private fun showPopupMenu() {
        // Logged-out users get no popup and nothing is logged; a missing menu item is logged as an
        // error instead.
        if (!LoginManager.isLogin()) return
        // Copied into a local so the null check smart-casts; the click handler below still reads
        // the field itself.
        val menuItem = menuItem
        if (menuItem == null) {
            Logger.e(logTag, "[showPopupMenu] failed.", true)
            return
        }
        Logger.i(logTag, "[showPopupMenu] invoked.", true)
        val popupWindow = HookPopupWindow(context)
        // This local shadows the contentView property, so the comment text view used as the anchor
        // is reached through this.contentView further down.
        val contentView = BubbleFrameLayout(context)
        contentView.setBgColor(YWResUtil.getColor(context, R.color.neutral_nonadaptive_content))
        val menuItemView = HookTextView(context)
        menuItemView.text = menuItem.text
        menuItemView.setOnClickListener {
            // read the current item at click time
            this.menuItem?.action?.invoke()
            popupWindow.dismiss()
            EventTrackAgent.onClick(it)
        }
        menuItemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        menuItemView.setTextColor(YWResUtil.getColor(context, R.color.neutral_nonadaptive_content_on_inverse))
        val paddingDp = YWCommonUtil.dpToPx(8f)
        menuItemView.setPadding(paddingDp * 2, paddingDp, paddingDp * 2, paddingDp)
        contentView.addView(menuItemView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        contentView.setAnchorPos(BubbleFrameLayout.AnchorPos.BOTTOM)
        popupWindow.contentView = contentView
        popupWindow.elevation = YWCommonUtil.dpToPx(4f).toFloat()
        popupWindow.setBackgroundDrawable(null)
        popupWindow.isOutsideTouchable = true
        // If 8dp is 24 px and the text view is 600 px wide and 200 px tall, xOffset = 300 − 96 =
        // 204 and yOffset = −(200 + 120) = −320, which puts the bubble's top 40dp above the text
        // view's top.
        val xOffset = this.contentView.width / 2 - paddingDp * 4
        val yOffset = -(this.contentView.height + paddingDp * 5)
        popupWindow.showAsDropDown(this.contentView, xOffset, yOffset)
    }

    override fun onCreateContextMenu(menu: ContextMenu?) {
        super.onCreateContextMenu(menu)
    }

    fun setAuthor(name: String, url: String) {
        authorView.text = name
        YWImageLoader.displayImageSized(avatarView, url)
    }

    fun setContent(content: String) {
        contentView.setContentText(content)
    }

    fun setExtraInfo(info: String) {
        extraInfoView.text = info
    }

    fun setLikeCount(count: Int) {
        // Zero or negative counts show the fixed label instead of a number.
        if (count <= 0) {
            likeView.text = "点赞"
        } else {
            likeView.text = count.toString()
        }
    }

    fun setLiked(liked: Boolean) {
        val tintColor: Int
        val iconRes: Int
        // Text color and drawable tint come from the same value, so the icon and the count always
        // change color together; the icon sits in the end (right) drawable slot.
        if (liked) {
            tintColor = YWResUtil.getColor(context, R.color.negative_content)
            iconRes = R.drawable.ic_common_thumbs_up_fill_16dp
        } else {
            tintColor = YWResUtil.getColor(context, R.color.neutral_content_medium_p48)
            iconRes = R.drawable.ic_common_thumbs_up_16dp
        }
        likeView.setTextColor(tintColor)
        likeView.setCompoundDrawablesWithIntrinsicBounds(null, null, YWResUtil.getDrawable2(context, iconRes), null)
        TextViewCompat.setCompoundDrawableTintList(likeView, ColorStateList.valueOf(tintColor))
    }

    fun setMenuItem(menuItem: MenuItem) {
        this.menuItem = menuItem
    }

    fun setReplyCount(count: Int) {
        // Only exactly zero shows the label; any other value, negatives included, is shown as
        // digits.
        if (count == 0) {
            replyView.text = "回复"
        } else {
            replyView.text = count.toString()
        }
    }

    /**
     * text is the popup label; action runs when the label is tapped, and the popup is dismissed
     * right after.
     */
    data class MenuItem(val text: CharSequence, val action: () -> Unit)
}
