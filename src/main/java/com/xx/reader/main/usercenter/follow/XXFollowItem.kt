/*
 * Shows one followed author as a list row and handles its two taps. bindItem fills in the avatar,
 * name, reminder badge and description from the author data, draws the follow button from the
 * followed flag, and sets the row and button listeners. A row tap clears the shown reminder and
 * opens the author's jump schema. A button tap asks the activity-scoped XXFollowViewModel to
 * follow or unfollow, and only a success callback flips followed and redraws the button. The flag
 * lives in the item rather than the holder, so it survives view recycling.
 */
package com.xx.reader.main.usercenter.follow

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWStringUtils
import com.ixlefen.component.imageloader.YWImageLoader

class XXFollowItem(authorBean: FollowAuthor) : BaseCommonViewBindItem<FollowAuthor>(authorBean) {

    /**
     * Rows start as followed; a successful toggle changes it, and later binds show what it holds.
     */
    private var followed: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_follow_item
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val mAvatarImg = holder.getView(R.id.follow_avatar) as ImageView
        // Without an image URL the default avatar is set explicitly, so a recycled holder does not
        // keep the previous author's picture.
        if (!TextUtils.isEmpty(itemData.imgUrl)) {
            YWImageLoader.loadImage(
                mAvatarImg, itemData.imgUrl,
                YWImageOptionUtil.getInstance().defaultAvatarCachedConfig()
            )
        } else {
            mAvatarImg.setImageResource(R.drawable.xx_ic_default_author_avatar_40)
        }

        val mAuthorNameText = holder.getView(R.id.follow_book_title) as TextView
        mAuthorNameText.text = itemData.name

        val mFollowBadgeView = holder.getView(R.id.follow_badge) as ImageView
        // The badge appears only when the author has a non-empty reminder, the same test that
        // picks the description text below.
        if (!TextUtils.isEmpty(itemData.reminder)) {
            mFollowBadgeView.setVisibility(View.VISIBLE)
        } else {
            mFollowBadgeView.setVisibility(View.GONE)
        }

        val mAuthorDescText = holder.getView(R.id.follow_book_desc) as TextView
        // Description priority: the reminder in primary color, else the formatted intro in the
        // dimmer disabled color, else the view is hidden. For example, a blank reminder with a
        // non-empty intro shows the intro dimmed.
        if (!TextUtils.isEmpty(itemData.reminder)) {
            mAuthorDescText.text = itemData.reminder
            mAuthorDescText.setTextColor(
                YWResUtil.getColor(
                    mAuthorDescText.getContext(),
                    R.color.primary_content
                )
            )
            mAuthorDescText.setVisibility(View.VISIBLE)
        } else {
            if (!TextUtils.isEmpty(itemData.intro)) {
                mAuthorDescText.text = YWStringUtils.formatParagraphs(itemData.intro, false)
                mAuthorDescText.setTextColor(
                    YWResUtil.getColor(
                        mAuthorDescText.getContext(),
                        R.color.disabled_content
                    )
                )
                mAuthorDescText.setVisibility(View.VISIBLE)
            } else {
                mAuthorDescText.setVisibility(View.GONE)
            }
        }
        // Called on every bind so the button shows this item's followed flag rather than whatever
        // the reused holder last displayed.
        updateFollowButton(holder)

        (holder.getView(R.id.follow_btn) as TextView).setOnClickListener {
            onFollowClick(this, holder, activity, it)
        }

        // ViewModelProvider with the activity as owner returns the one instance shared by every
        // row in that activity.
        val vm = ViewModelProvider(activity).get(XXFollowViewModel::class.java)
        holder.itemView.setOnClickListener {
            onItemClick(this, holder, activity, vm, it)
        }
        return true
    }

    /**
     * Marks the reminder as seen on screen before navigating: the badge is hidden, the description
     * falls back to the unformatted intro, and the reminder is cleared through the view model when
     * the author has a uguid. Any exception from these steps or from opening the jump schema is
     * printed and swallowed, and the click is tracked in every case.
     */
    private fun onItemClick(
        xxFollowItem: XXFollowItem,
        holder: CommonViewHolder,
        activity: FragmentActivity,
        viewModel: XXFollowViewModel,
        view: View
    ) {
        try {
            if (!TextUtils.isEmpty(xxFollowItem.itemData.reminder)) {
                (holder.getView(R.id.follow_badge) as ImageView).setVisibility(View.GONE)
                val mAuthorDescText = holder.getView(R.id.follow_book_desc) as TextView
                mAuthorDescText.text = xxFollowItem.itemData.intro
                mAuthorDescText.setTextColor(
                    YWResUtil.getColor(
                        mAuthorDescText.getContext(),
                        R.color.disabled_content
                    )
                )
                xxFollowItem.itemData.uguid?.let {
                    viewModel.clearFollowAuthorReminder(
                        activity,
                        it
                    )
                }
            }
            URLCenter.excuteURL(activity, xxFollowItem.itemData.jumpSchema)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EventTrackAgent.onClick(view)
    }

    /**
     * Without a uguid there is nothing to send, so the tap does nothing except count as a tracked
     * click.
     */
    private fun onFollowClick(
        xxFollowItem: XXFollowItem,
        holder: CommonViewHolder,
        activity: FragmentActivity,
        view: View
    ) {
        xxFollowItem.itemData.uguid?.let {
            toggleFollow(holder, activity, it)
        }
        EventTrackAgent.onClick(view)
    }

    private fun toggleFollow(
        holder: CommonViewHolder,
        activity: FragmentActivity,
        authorUid: Long
    ) {
        val model = ViewModelProvider(activity)[XXFollowViewModel::class.java]
        // Action 2 is sent while followed and 1 while not, and on success followed becomes action
        // == 1. Example: followed is true, so action 2 is sent; success sets followed to false and
        // the button switches to the follow label.
        val action = if (followed) 2 else 1
        model.followAction(
            activity, authorUid, action,
            object : XXFollowViewModel.OnFollowActionListener {
                override fun onSuccess(message: String) {
                    // The state is set from the action only on success. On error the button keeps
                    // its label and the message is only toasted.
                    followed = action == 1
                    updateFollowButton(holder)
                    ReaderToast.makeTextWithMessage(
                        ReaderApplication.getApplicationImp(),
                        message,
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onError(msg: String) {
                    ReaderToast.makeTextWithMessage(
                        ReaderApplication.getApplicationImp(),
                        msg,
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }, -1)
    }

    /**
     * Besides the label, color and background, this rebinds the statistics tag, so a tracked tap
     * reports cancel_follow while followed and follow otherwise.
     */
    private fun updateFollowButton(holder: CommonViewHolder) {
        val stateBtn = holder.getView(R.id.follow_btn) as TextView
        if (followed) {
            stateBtn.text = YWResUtil.getString2(stateBtn.context, R.string.followed)
            stateBtn.setTextColor(
                YWResUtil.getColor(
                    stateBtn.context,
                    R.color.disabled_content
                )
            )

            stateBtn.background =
                YWResUtil.getDrawable2(
                    stateBtn.context,
                    R.drawable.shape_round_solid_r8_neutral_surface_medium
                )

            StatisticsBinder.bindStatistical(
                stateBtn,
                AppStaticButtonStat("cancel_follow")
            )
        } else {
            stateBtn.text = YWResUtil.getString2(stateBtn.getContext(), R.string.follow)
            stateBtn.setTextColor(
                YWResUtil.getColor(
                    stateBtn.context,
                    R.color.primary_content_on_emphasis
                )
            )

            stateBtn.background = YWResUtil.getDrawable2(
                stateBtn.context,
                R.drawable.shape_round_solid_r8_primary0
            )
            StatisticsBinder.bindStatistical(stateBtn, AppStaticButtonStat("follow"))
        }

    }


}
