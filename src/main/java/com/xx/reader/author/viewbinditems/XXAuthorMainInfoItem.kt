/*
 * Binds the author profile row: avatar, shortened name, level badge, location line, shortened
 * intro, follow button, and total word and fan counts. bindItem fills the views from the bound
 * AuthorInfo. It then wires the follow button to the follow state in the activity's
 * XXAuthorHomePageViewModel. State changes reach updateFollowButton through onFollowStatusChanged,
 * and clicks reach the view model through onFollowClick. The button is restyled only when the view
 * model reports a new state, not by the click itself.
 */
package com.xx.reader.author.viewbinditems

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.Utility
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.author.AuthorInfo
import com.xx.reader.author.XXAuthorHomePageViewModel
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class XXAuthorMainInfoItem(authorInfo: AuthorInfo) :
    BaseCommonViewBindItem<AuthorInfo>(authorInfo) {
    @SuppressLint("SetTextI18n")
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val avatarImageView = holder.getView(R.id.author_main_info_avatar) as ImageView
        if (!TextUtils.isEmpty(data.imgUrl)) {
            YWImageLoader.loadImage(
                avatarImageView,
                data.imgUrl,
                YWImageOptionUtil.getInstance().userIconCircleConfig()
            )
        } else {
            avatarImageView.setImageResource(R.drawable.xx_ic_default_author_avatar_56)
        }

        val nameTextView = holder.getView(R.id.author_main_info_name) as TextView
        var authorName = data.name ?: ""
        // Names longer than 9 characters keep the first 9 and get "..." added, so a 12-character
        // name is shown as 9 characters plus the dots.
        if (authorName.length > 9) {
            authorName = authorName.substring(0, 9) + "..."
        }
        nameTextView.text = authorName

        // 作者等级展示
        val gradeTextView = holder.getView(R.id.author_main_info_grade) as TextView
        val gradeTagLayout = holder.getView(R.id.author_level_tag) as LinearLayout
        // Without a rank the grade text is set but the visibility of neither view is changed.
        if (data.rank == null) {
            gradeTextView.text = "Lv.${data.grade}"
        } else {
            gradeTextView.visibility = View.GONE
            gradeTagLayout.visibility = View.VISIBLE
            // Ranks 4 and 5 swap the text for the tag layout with its own badge background; any
            // other rank falls back to the visible "Lv." text with the tag hidden.
            if (data.rank == 4) {
                gradeTagLayout.background =
                    YWResUtil.getDrawable2(activity, R.drawable.ic_author_level_platinum)
            } else if (data.rank == 5) {
                gradeTagLayout.background =
                    YWResUtil.getDrawable2(activity, R.drawable.ic_author_level_god)
            } else {
                gradeTextView.text = "Lv.${data.grade}"
                gradeTextView.visibility = View.VISIBLE
                gradeTagLayout.visibility = View.GONE
            }
        }

        val ipTextView = holder.getView(R.id.author_main_info_ip) as TextView
        var ip = YWResUtil.getString2(ipTextView.context, R.string.author_ip_address)
        // The location label gets a space and the IP value, or the fixed unknown text when the
        // value is null or empty.
        ip += if (!TextUtils.isEmpty(data.ip)) " ${data.ip}" else " 未知"
        ipTextView.text = ip

        val introTextView = holder.getView(R.id.author_main_info_intro) as TextView
        var intro = data.intro ?: ""
        // Same cut as the name but at 100 characters, so the shown intro is at most 103
        // characters.
        if (intro.length > 100) {
            intro = intro.substring(0, 100) + "..."
        }
        introTextView.text = intro

        // Activity-scoped, so the follow state is shared with the rest of the author page. Each
        // bind replaces the observer that the previous bind left on this row.
        val viewModel =
            ViewModelProvider(activity)[XXAuthorHomePageViewModel::class.java]// 查询关注状态
        val followButton = holder.getView(R.id.author_main_info_follow_btn) as TextView
        // The last bind's observer is stored as a view tag keyed by the button's own id; on a
        // first bind the as? cast yields null and nothing is removed.
        @Suppress("UNCHECKED_CAST")
        val oldObserver = followButton.getTag(R.id.author_main_info_follow_btn) as? Observer<Int>
        oldObserver?.let { viewModel.getFollowState().removeObserver(it) }
        val followObserver = Observer<Int> { status -> onFollowStatusChanged(this, holder, status) }
        followButton.setTag(R.id.author_main_info_follow_btn, followObserver)
        // The activity is passed as lifecycle owner, so the observer follows the activity's
        // lifecycle, not this row's.
        viewModel.getFollowState().observe(
            activity, followObserver
        )
        // A click only asks the view model to follow; the button changes when the observer above
        // sees the new state.
        followButton.setOnClickListener { v -> onFollowClick(this, viewModel, activity, v) }
        bindTotalWords(holder)
        bindTotalFans(holder)
        return true
    }

    /**
     * When the logged-in user is this author, the button is made invisible, keeping its space, and
     * no styling is applied.
     */
    private fun updateFollowButton(holder: CommonViewHolder, status: Int) {
        if (LoginManager.getLoginUser().getUserId() == data.uguid.toString()) {
            (holder.getView(R.id.author_main_info_follow_btn) as TextView).visibility = View.INVISIBLE
            return
        }
        val followButton = holder.getView(R.id.author_main_info_follow_btn) as TextView
        // Status 1 means followed: muted text and surface, tracked as cancel_follow; any other
        // value gets the follow style, tracked as follow.
        if (status == 1) {
            followButton.text =
                YWResUtil.getString2(followButton.context, R.string.followed)
            followButton.setTextColor(
                YWResUtil.getColor(followButton.context, R.color.disabled_content)
            )
            followButton.background =
                YWResUtil.getDrawable2(
                    followButton.context,
                    R.drawable.shape_round_solid_r8_neutral_surface_medium
                )
            StatisticsBinder.bindStatistical(followButton, AppStaticButtonStat("cancel_follow"))
        } else {
            followButton.text = YWResUtil.getString2(followButton.context, R.string.follow)
            followButton.setTextColor(
                YWResUtil.getColor(followButton.context, R.color.primary_content_on_emphasis)
            )
            followButton.background =
                YWResUtil.getDrawable2(
                    followButton.context,
                    R.drawable.shape_round_solid_r8_primary0
                )
            StatisticsBinder.bindStatistical(followButton, AppStaticButtonStat("follow"))
        }
        // Set on each styled path, so the button is shown again even if an earlier call made it
        // invisible.
        followButton.visibility = View.VISIBLE
    }

    /**
     * A null word count is treated as 0 and formatted by StringFormatUtil.getTotalCount before
     * being split across the number and suffix views.
     */
    private fun bindTotalWords(holder: CommonViewHolder) {
        val totalWords = data.totalWords ?: 0
        val totalWordsStr = StringFormatUtil.getTotalCount(totalWords.toLong())
        var suffix = ""
        var amount = totalWordsStr
        // From 10000 up, the last character of the formatted text moves to the suffix view ahead
        // of the words suffix; a 5-character text gives 4 characters of number and 1 of suffix.
        // Below 10000 the whole text is the number.
        if (totalWords >= 10000) {
            amount = totalWordsStr.substring(0, totalWordsStr.length - 1)
            suffix = totalWordsStr.substring(totalWordsStr.length - 1)
            suffix += YWResUtil.getString2(
                holder.itemView.context,
                R.string.author_main_info_total_words_suffix
            )
        } else {
            suffix =
                YWResUtil.getString2(
                    holder.itemView.context,
                    R.string.author_main_info_total_words_suffix
                )
        }
        (holder.getView(R.id.author_main_info_total_words) as TextView).typeface = Utility.getTypeface(
            "100",
            true
        )
        (holder.getView(R.id.author_main_info_total_words) as TextView).text = amount
        (holder.getView(R.id.author_main_info_total_words_suffix) as TextView).text = suffix
    }

    /**
     * Same split as bindTotalWords but with no extra suffix string, so below 10000 the suffix view
     * is set to empty.
     */
    private fun bindTotalFans(holder: CommonViewHolder) {
        val totalFans = data.totalFans ?: 0
        val totalFansStr = StringFormatUtil.getTotalCount(totalFans.toLong())
        var suffix = ""
        var amount = totalFansStr
        if (totalFans >= 10000) {
            amount = totalFansStr.substring(0, totalFansStr.length - 1)
            suffix = totalFansStr.substring(totalFansStr.length - 1)
        }
        (holder.getView(R.id.author_main_info_total_fans) as TextView).typeface = Utility.getTypeface(
            "100",
            true
        )
        (holder.getView(R.id.author_main_info_total_fans) as TextView).text = amount
        (holder.getView(R.id.author_main_info_total_fans_suffix) as TextView).text = suffix
    }

    companion object {
        /**
         * The item is passed in, so the observer calls updateFollowButton on the item and holder
         * of the bind that created it.
         */
        private fun onFollowStatusChanged(
            item: XXAuthorMainInfoItem,
            holder: CommonViewHolder,
            status: Int
        ) {
            item.updateFollowButton(holder, status)
        }

        private fun onFollowClick(
            item: XXAuthorMainInfoItem,
            viewModel: XXAuthorHomePageViewModel,
            activity: FragmentActivity,
            view: View
        ) {
            // With a null author id no follow request is made, but the click is still reported to
            // EventTrackAgent.
            item.data.uguid?.let { authorId ->
                viewModel.followAuthor(activity, authorId.toLong())
            }
            EventTrackAgent.onClick(view)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_author_main_info_item
    }
}
