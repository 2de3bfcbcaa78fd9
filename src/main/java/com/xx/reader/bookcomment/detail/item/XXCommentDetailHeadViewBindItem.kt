/*
 * Fills the header of a book comment detail page from one BookComment: author avatar and badges,
 * title, text, time, essence mark, reply count, image grid and IP location. It runs as a
 * page-frame view-bind item, which supplies the layout id and a holder used to look up views. The
 * header's like and comment counters are hidden on every bind.
 */
package com.xx.reader.bookcomment.detail.item

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.Utility
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.widget.UserCircleImageView
import com.xx.reader.R
import com.xx.reader.bookcomment.detail.ImageGridAdapter
import com.xx.reader.bookcomment.detail.bean.BookComment
import com.xx.reader.bookcomment.detail.bean.BookCommentDetailUser
import com.xx.reader.ugc.UgcTagViewGroup
import com.xx.reader.utils.IpLocalUtil
import com.ixlefen.component.imageloader.YWImageLoader

class XXCommentDetailHeadViewBindItem(data: BookComment?) :
    BaseCommonViewBindItem<BookComment?>(data) {

    private val logTag = "XXCommentDetailHeadViewBindItem"
    private var headerView: View? = null
    override fun getLayoutId(): Int {
        return R.layout.header_book_comment_detail
    }

    /**
     * Returns true on both paths. When the data is null it only logs, and the views keep whatever
     * they showed before.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        val bindData = this.data
        if (bindData == null) {
            Logger.w(logTag, "bindView failed.")
            return true
        }
        val user = bindData.user
        headerView = holder.itemView
        val authorImageView =
            holder.getView<UserCircleImageView>(R.id.iv_comment_author_avatar)
        val authorName = holder.getView<TextView>(R.id.tv_comment_author_name)
        val content = holder.getView<TextView>(R.id.tv_comment_content)
        val title = holder.getView<TextView>(R.id.tv_comment_title)
        val time = holder.getView<TextView>(R.id.tv_time)
        val commentCount = holder.getView<TextView>(R.id.tv_comment_count)
        val commentIcon = holder.getView<ImageView>(R.id.iv_comment_icon)
        val agreeCount = holder.getView<TextView>(R.id.tv_agree_count)
        val agreeIcon = holder.getView<ImageView>(R.id.iv_agree_icon)
        val imagGrid = holder.getView<RecyclerView>(R.id.rv_image_grid)
        val ivHigh = holder.getView<View>(R.id.ivHigh)
        val ivCommentAllReplySubtitle =
            holder.getView<TextView>(R.id.tv_comment_all_reply_subtitle)
        val ivUgcTagViewGroup =
            holder.getView<UgcTagViewGroup>(R.id.ugc_tag_view_group)
        commentCount.visibility = View.GONE
        commentIcon.visibility = View.GONE
        agreeCount.visibility = View.GONE
        agreeIcon.visibility = View.GONE

        //设置顶部评论的头像
        YWImageLoader.displayImageWithConfigAndProgress(
            authorImageView, user?.avatar,
            YWImageOptionUtil.getInstance().userCenterConfig()
        )

        // The avatar opens the author page only for authors with a non-empty URL. Nothing here
        // clears a listener set by an earlier bind.
        if (user?.isAuthor == true && !TextUtils.isEmpty(user.authorQurl)) {
            authorImageView.setOnClickListener { v: View ->
                openAuthorPage(
                    activity,
                    user,
                    v
                )
            }
        }
        // Badges read null user fields as false, or pass them on as null.
        ivUgcTagViewGroup.setAuthor(user?.isAuthor == true)
        ivUgcTagViewGroup.setBookFans(user?.title, user?.titleLevel)
        ivUgcTagViewGroup.setCommentOfficer(user?.bookReviewer == true)

        authorName.text = user?.name
        content.text = bindData.commentContent?.text


        // The title hides only for an empty string. A null title or a null commentContent leaves
        // it visible with no text.
        if (bindData.commentContent?.title?.isEmpty() == true) {
            title.visibility = View.GONE
        } else {
            title.visibility = View.VISIBLE
        }
        title.text = bindData.commentContent?.title
        time.text = Utility.formatTime(bindData.createTime ?: 0L)
        // The subtitle shows the bare reply count with no label.
        ivCommentAllReplySubtitle.text = "${bindData.replyCount}"

        // The essence mark shows only when essence is true; null hides it.
        if (bindData.essence == true) {
            ivHigh.visibility = View.VISIBLE
        } else {
            ivHigh.visibility = View.GONE
        }


        // A new three-column layout manager and a new adapter are created on every bind.
        imagGrid.setLayoutManager(GridLayoutManager(activity, 3))
        val imageGridAdapter = ImageGridAdapter(activity)
        imageGridAdapter.images = bindData.commentContent?.imageContentList
        imageGridAdapter.cbid = bindData.cbid?.toString()
        imageGridAdapter.commentId = bindData.commentId
        imagGrid.setAdapter(imageGridAdapter)
        // Visibility depends on whether the adapter's images are null, not on whether they are
        // empty.
        imagGrid.visibility = if (imageGridAdapter.images == null) View.GONE else View.VISIBLE
        // Looked up as nullable, so a layout without the IP view is skipped.
        val ipLocalTextView = holder.getView<TextView?>(R.id.xx_tv_ip_local_info)
        ipLocalTextView?.text = IpLocalUtil.validOrEmpty(user?.ipInfo)
        return true
    }

    private fun openAuthorPage(activity: FragmentActivity, user: BookCommentDetailUser?, v: View) {
        URLCenter.excuteURL(activity, user?.authorQurl)
        EventTrackAgent.onClick(v)
    }
}
