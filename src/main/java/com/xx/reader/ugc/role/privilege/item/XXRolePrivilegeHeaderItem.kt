/*
 * Binds a role's privilege header card: the background for night mode, the name, the popularity,
 * the avatar, progress toward the privilege maximum, two description texts and two gift buttons.
 * bindItem reads everything from the RolePrivilegeData given to the constructor. A non-empty
 * privilegeText switches the card between a progress view and a plain unlock message. Widths and
 * line counts exist only after layout, so the progress width is set in a posted runnable and the
 * description margins in one-shot pre-draw listeners. The buttons are wired only when the holder's
 * fragment is an XXRolePrivilegeFragment, which is flagged to refresh on resume before the gift
 * page opens.
 */
package com.xx.reader.ugc.role.privilege.item

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.ugc.role.privilege.XXRolePrivilegeFragment
import com.xx.reader.ugc.role.privilege.bean.RolePrivilegeData
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * The item's data is the whole privilege payload; getLayoutId returns the layout whose view ids
 * bindItem looks up.
 */
class XXRolePrivilegeHeaderItem(data: RolePrivilegeData) :
    BaseCommonViewBindItem<RolePrivilegeData>(data) {
    override fun getLayoutId(): Int {
        return R.layout.xx_role_privilege_header_item
    }

    /**
     * Fills every view on each bind, and each visibility choice sets both VISIBLE and GONE, so a
     * view bound earlier is reset either way; returns true on every path.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val container = holder.getView<View>(R.id.role_privilege_header_container)
        if (NightModeUtil.isDarkMode()) {
            container.setBackgroundResource(R.drawable.bookstore_category_night_bg)
        } else {
            container.setBackgroundResource(R.drawable.bookstore_category_light_bg)
        }
        holder.getView<TextView>(R.id.role_privilege_header_name).text =
            data.roleInfo?.nickname
        // A missing role or popularity shows 0 instead of an empty or null text.
        holder.getView<TextView>(R.id.role_privilege_header_popularity).text =
            (data.roleInfo?.popularityValue ?: 0).toString()
        val avatarView = holder.getView<ImageView>(R.id.role_privilege_header_avatar)
        YWImageLoader.displayImageWithConfigAndProgress(avatarView,
            data.roleInfo?.avatar,
            YWImageOptionUtil.getInstance().userIconCircleConfig())
        // hasPrivilege is false when roleInfo, privilegeText or the text is null or empty; it
        // drives every paired visibility choice below.
        val hasPrivilege = !data.roleInfo?.privilegeText.isNullOrEmpty()
        holder.getView<TextView>(R.id.role_privilege_header_text_prefix)
            .visibility = if (hasPrivilege) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val primaryText = holder.getView<TextView>(R.id.role_privilege_header_text)
        primaryText.text = if (hasPrivilege) {
            // Shows the popularity still needed to reach the maximum: a maximum of 5000 with
            // popularity 3200 gives 1800, and a missing popularity counts as 0, which gives 5000.
            // A null maximum or role gives 0.
            val popularity = data.roleInfo?.privilegeMaxValue?.minus(
                data.roleInfo?.popularityValue ?: 0) ?: 0
            StringFormatUtil.formatNumber(popularity)
        } else {
            // Without privilege text the prefix and suffix are hidden, and this unlock string
            // stands alone.
            YWResUtil.getString2(primaryText.context,
                R.string.xx_role_privilege_header_text_unlock)
        }
        holder.getView<TextView>(R.id.role_privilege_header_text_suffix)
            .visibility = if (hasPrivilege) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val primaryText2 = holder.getView<TextView>(R.id.role_privilege_header_text_primary)
        if (hasPrivilege) {
            primaryText2.text = data.roleInfo?.privilegeText
            primaryText2.visibility = View.VISIBLE
        } else {
            primaryText2.visibility = View.GONE
        }
        val totalProgressBar = holder.getView<View>(R.id.role_privilege_header_total_progress)
        totalProgressBar.visibility = if (hasPrivilege) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // post defers the width calculation until the view's message queue runs after layout, so
        // totalProgressBar.width holds a measured size and is not read during bind.
        totalProgressBar.post {
            updateProgressBar(holder, hasPrivilege, totalProgressBar)
        }
        // Only the minimum label's visibility is set here; its text is not changed.
        val minValue = holder.getView<TextView>(R.id.role_privilege_header_min_value)
        if (hasPrivilege) {
            minValue.visibility = View.VISIBLE
        } else {
            minValue.visibility = View.GONE
        }
        val maxValue = holder.getView<TextView>(R.id.role_privilege_header_max_value)
        if (hasPrivilege) {
            maxValue.text = StringFormatUtil.formatNumber(
                data.roleInfo?.privilegeMaxValue ?: 0)
            maxValue.visibility = View.VISIBLE
        } else {
            maxValue.visibility = View.GONE
        }
        val bixinDesc = holder.getView<TextView>(R.id.role_privilege_header_bixin_desc)
        // Line count is known only once the text has been laid out, so this listener removes
        // itself first to run a single time. One line gets 12dp top and bottom margins, more lines
        // get 8dp.
        bixinDesc.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    bixinDesc.viewTreeObserver.removeOnPreDrawListener(this)
                    val layoutConstraint =
                        bixinDesc.layoutParams as ConstraintLayout.LayoutParams?
                    layoutConstraint?.let {
                        if (bixinDesc.lineCount == 1) {
                            it.topMargin = YWCommonUtil.dpToPx(12.0f)
                            it.bottomMargin = YWCommonUtil.dpToPx(12.0f)
                        } else {
                            it.topMargin = YWCommonUtil.dpToPx(8.0f)
                            it.bottomMargin = YWCommonUtil.dpToPx(8.0f)
                        }
                    }
                    // Returning false cancels this draw pass after the margins have been changed.
                    return false
                }
            })
        // The text is set after the listener is registered, so the next draw sees the line count
        // for this text.
        bixinDesc.text = data.heartText
        val rewardDesc = holder.getView<TextView>(R.id.role_privilege_header_reward_desc)
        // Same one-shot margin rule as the heart description, applied to the ratio text.
        rewardDesc.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    rewardDesc.viewTreeObserver.removeOnPreDrawListener(this)
                    val layoutConstraint = rewardDesc.layoutParams as ConstraintLayout.LayoutParams?
                    layoutConstraint?.let {
                        if (rewardDesc.lineCount == 1) {
                            it.topMargin = YWCommonUtil.dpToPx(12.0f)
                            it.bottomMargin = YWCommonUtil.dpToPx(12.0f)
                        } else {
                            it.topMargin = YWCommonUtil.dpToPx(8.0f)
                            it.bottomMargin = YWCommonUtil.dpToPx(8.0f)
                        }
                    }
                    return false
                }
            })
        rewardDesc.text = data.ratioText
        val fragment = holder.fragment
        // The click handlers read roleId, cbid, from and needRefreshWhenResume from
        // XXRolePrivilegeFragment, so in any other host the buttons get nothing bound here.
        if (fragment is XXRolePrivilegeFragment) {
            val bixinButton = holder.getView<TextView>(R.id.role_privilege_header_bixin_btn)
            bixinButton.setOnClickListener {
                this.onHeartButtonClick(fragment, activity, it)
            }
            // Both buttons report the same role_id key under different button names, give_heart
            // and give_gift.
            StatisticsBinder.bindStatistical(bixinButton,
                AppStaticButtonStat("give_heart",
                    AppStaticUtils.buildKeyValueJson("role_id", fragment.roleId)))
            val rewardButton = holder.getView<TextView>(R.id.role_privilege_header_reward_btn)
            rewardButton.setOnClickListener {
                this.onRewardButtonClick(fragment, activity, it)
            }
            StatisticsBinder.bindStatistical(rewardButton,
                AppStaticButtonStat("give_gift",
                    AppStaticUtils.buildKeyValueJson("role_id", fragment.roleId)))
        }
        return true
    }

    /**
     * Opens the role gift page with 0 as the third argument, where the reward handler passes 1,
     * and then records the click for the view.
     */
    private fun onHeartButtonClick(
        fragment: XXRolePrivilegeFragment,
        activity: FragmentActivity, v: View
    ) {
        // 送彼心回来需要刷新
        fragment.needRefreshWhenResume = true
        JumpActivityUtil.openRoleGiftPage(activity, fragment.cbid.toString(), 0, fragment.from.toString(), 0, false, fragment.roleId, null)
        EventTrackAgent.onClick(v)
    }

    private fun onRewardButtonClick(
        fragment: XXRolePrivilegeFragment,
        activity: FragmentActivity, v: View
    ) {
        // 打赏回来需要刷新
        fragment.needRefreshWhenResume = true
        JumpActivityUtil.openRoleGiftPage(activity, fragment.cbid.toString(), 1, fragment.from.toString(), 0, false, fragment.roleId, null)
        EventTrackAgent.onClick(v)
    }

    /**
     * Sizes the current bar as a share of the total bar's measured width; it is called only from
     * the runnable posted in bindItem.
     */
    private fun updateProgressBar(
        holder: CommonViewHolder,
        hasPrivilege: Boolean,
        totalProgressBar: View
    ) {
        val progressBar = holder.getView<View>(R.id.role_privilege_header_current_progress)
        if (hasPrivilege) {
            val layoutParams = progressBar.layoutParams
            val current = data.roleInfo?.popularityValue ?: 0
            val total = data.roleInfo?.privilegeMaxValue ?: 0
            // The ratio is clamped to 0 to 1 and set to 0 when the maximum is 0, so there is no
            // division by zero. Popularity 300 of a 1200 maximum on a 400px bar gives 0.25 and
            // 100px; popularity 1500 clamps to 1 and fills 400px.
            val ratio = if (total != 0) {
                (current.toFloat() / total).coerceAtLeast(0f).coerceAtMost(1f)
            } else {
                0f
            }
            val width = (totalProgressBar.width * ratio).toInt()
            // A zero width, from no popularity or an unmeasured total bar, hides the bar instead
            // of being applied.
            if (width != 0) {
                layoutParams.width = width
                // Reassigning layoutParams makes the view request a new layout with the new width.
                progressBar.layoutParams = layoutParams
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }
        } else {
            progressBar.visibility = View.GONE
        }
    }
}
