/*
 * Binds one comment-list row from a CommentListViewModel onto views looked up by id in a
 * CommonViewHolder. bind runs the count, agree-state, image, user and IP-location binders in
 * sequence. The public getters and binders also let item classes fetch views, attach the agree
 * click handler, or rebind only the counts and agree state after a change. Views are looked up on
 * every call rather than cached here.
 */
package com.xx.reader.bookcomment.list.item.vm

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.Init
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.utils.ResourceUtil
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.LoadStateImageView
import com.xx.reader.R
import com.xx.reader.ugc.UgcTagViewGroup
import com.xx.reader.utils.IpLocalUtil
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * 帖子列表的ViewDelegate
 * 抽离 UI Bind操作，包括Item、点赞、回复等入口
 */
class CommentListItemViewDelegate {

    fun getLayoutId(): Int {
        return R.layout.xx_layout_book_comment_list_item
    }

    /**
     * bindAgreeState is fed isOwner, so the agree icon and the selected state of the count text
     * follow that flag.
     */
    fun bind(holder: CommonViewHolder, viewModel: CommentListViewModel) {
        bindCommentCount(holder, viewModel.commentCount)
        bindAgreeCount(holder, viewModel.agreeCount)
        bindAgreeState(holder, viewModel.isOwner)
        bindImages(holder, viewModel)
        bindUserInfo(holder, viewModel)
        bindIpLocal(holder,viewModel.ipLocation)
    }

    /**
     * The text is assigned on every bind from IpLocalUtil.validOrEmpty, so a recycled row's old
     * location is overwritten even when ipLocation is null.
     */
    private fun bindIpLocal(holder: CommonViewHolder, ipLocation: String?) {
        holder.getView<TextView>(R.id.xx_tv_ip_local_info)?.text =
            IpLocalUtil.validOrEmpty(ipLocation)
    }

    private fun getAgreeCountView(holder: CommonViewHolder): TextView {
        return holder.getView(R.id.tvAgreeCount)
    }

    private fun getAgreeIconView(holder: CommonViewHolder): ImageView {
        return holder.getView(R.id.ivAgree)
    }

    fun getAgreeBackground(holder: CommonViewHolder): View {
        return holder.getView(R.id.bgAgree)
    }

    fun getCommentBackground(holder: CommonViewHolder): View {
        return holder.getView(R.id.bgComment)
    }

    /**
     * Image views are resolved by name at run time. For example, index 0 looks up the id named
     * lsiImage0 through ResourceUtil, so the layout must declare lsiImage0 to lsiImage2 for
     * bindImages.
     */
    fun getListImageView(holder: CommonViewHolder, imageIndex: Int): LoadStateImageView {
        return holder.getView(ResourceUtil.getIdResId(Init.applicationContext,"lsiImage$imageIndex"))
    }

    fun getAvatarView(holder: CommonViewHolder): ImageView {
        return holder.getView(R.id.ivAvatar)
    }

    fun getReplyContentView(holder: CommonViewHolder): TextView {
        return holder.getView(R.id.tvReplyContent)
    }

    /**
     * 设置点赞点击监听
     */
    fun setAgreeOnClickListener(holder: CommonViewHolder, listener: () -> Unit) {
        // The listener runs before the click is reported to EventTrackAgent. Setting it again on
        // each bind keeps a recycled row from firing the previous item's handler.
        val bgView = getAgreeBackground(holder)
        bgView.setOnClickListener {
            listener.invoke()
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * A count of 0 or below shows the reply label instead of a number. For example, 12 shows "12"
     * and 0 shows "回复".
     */
    fun bindCommentCount(holder: CommonViewHolder, count: Int) {
        val tvCount = holder.getView<TextView>(R.id.tvCommentCount)
        if (count > 0) {
            tvCount.text = "$count"
        } else {
            tvCount.text = "回复"
        }
    }

    fun bindAgreeState(holder: CommonViewHolder, isAgree: Boolean) {
        val agreeText = getAgreeCountView(holder)
        val agreeIcon = getAgreeIconView(holder)
        if (isAgree) {
            agreeIcon.setImageResource(R.drawable.praise_on_icon)
            agreeText.isSelected = true
        } else {
            agreeText.isSelected = false
            agreeIcon.setImageResource(R.drawable.praise_off_icon)
        }
    }

    /**
     * A null count leaves the current text untouched, while 0 or a negative count shows the agree
     * label. bind always passes a non-null Int here.
     */
    fun bindAgreeCount(holder: CommonViewHolder, count: Int?) {
        val tvCount = getAgreeCountView(holder)
        if (count != null) {
            if (count > 0) {
                tvCount.text = "$count"
            } else {
                tvCount.text = "点赞"
            }
        }
    }

    private fun bindUserInfo(holder: CommonViewHolder, viewModel: CommentListViewModel) {
        val avatarView: ImageView = holder.getView(R.id.ivAvatar)
        val userNameTv: TextView = holder.getView(R.id.tvUserName)
        val replyContentTv: TextView = holder.getView(R.id.tvReplyContent)
        val timeTv: TextView = holder.getView(R.id.tvTime)
        val replyTitleTv : TextView = holder.getView(R.id.tvReplyTitle)
        val ivHighlight : View =  holder.getView(R.id.ivHigh)
        val ugcTagViewGroup: UgcTagViewGroup =
            holder.getView(R.id.ugc_tag_view_group)

        // The avatar and title fall back to a default icon or GONE. The name, content and time
        // texts, however, are written only when non-null, so a null keeps whatever text the
        // recycled view last showed.
        if (viewModel.avatarUrl != null) {
            YWImageLoader.loadImage(avatarView, viewModel.avatarUrl, YWImageOptionUtil.getInstance().defaultAvatarCachedConfig())
        } else {
            avatarView.setImageResource(R.drawable.skin_user_center_default_user_icon)
        }
        ugcTagViewGroup.setAuthor(viewModel.isAuthor)
        ugcTagViewGroup.setCommentOfficer(viewModel.isCommentOfficer)
        ugcTagViewGroup.setBookFans(viewModel.bookFansName,viewModel.bookFansCount)
        ivHighlight.visibility = if(viewModel.isHighlight) View.VISIBLE else View.GONE
        viewModel.userName?.apply {
            userNameTv.text = this
        }
        viewModel.replyContent?.apply {
            replyContentTv.text = this
        }
        viewModel.replyTime?.apply {
            timeTv.text = this
        }
        if (viewModel.replyTitle.isNullOrBlank()) {
            replyTitleTv.visibility = View.GONE
        } else {
            replyTitleTv.text = viewModel.replyTitle
            replyTitleTv.visibility = View.VISIBLE
        }
    }

    /**
     * Up to three thumbnails are shown, and a null or empty list hides the whole strip. For a
     * two-URL list, slots 0 and 1 load at 93dp square with center crop and slot 2 is hidden. A
     * blank URL hides only its own slot.
     */
    private fun bindImages(holder: CommonViewHolder, viewModel: CommentListViewModel) {
        val listImagesV: View = holder.getView(R.id.iListImages)
        val imageMoreTagTv: TextView = holder.getView(R.id.imageMoreTag)
        viewModel.images?.apply {
            if (this.isEmpty()) {
                listImagesV.visibility = View.GONE
            } else {
                listImagesV.visibility = View.VISIBLE
                val imageSize = size
                for (imageIndex in 0..2) {
                    val imageV = getListImageView(holder, imageIndex)
                    if (imageIndex >= imageSize) {
                        imageV.visibility = View.GONE
                        continue
                    }
                    val imageUrl = this[imageIndex]
                    if (imageUrl.isBlank()) {
                        imageV.visibility = View.GONE
                        continue
                    }
                    val imageWidth = YWCommonUtil.dpToPx(93.0f)
                    imageV.loadImage(imageUrl, imageWidth, imageWidth)
                    imageV.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageV.visibility = View.VISIBLE
                }
            }
        } ?: apply {
            listImagesV.visibility = View.GONE
        }
        // imageMoreTag is handled separately from images: it is shown whenever it is non-null,
        // even if the image strip is hidden.
        viewModel.imageMoreTag?.apply {
            imageMoreTagTv.visibility = View.VISIBLE
            imageMoreTagTv.text = this
        } ?: apply {
            imageMoreTagTv.visibility = View.GONE
        }
    }
}
