/*
 * Renders the header row of a paragraph-comment reply page from a ReplyResponse. It shows the
 * commenter's avatar, name, tags, time and IP text, the comment and the quoted paragraph, an
 * optional image, the book's name, author, status and cover, and the reply count. bindItem returns
 * false before touching any view unless the response, its data, user and note are all present. It
 * shares the activity-scoped XXParaCommentReplyViewModel with other code: it installs itself as
 * the model's delete-reply listener so the shown count can drop, and it reads transferInfo for
 * statistics and for opening the reader. Tapping the book area checks the network and the note's
 * chapterIsExist flag, then queries the book status asynchronously and opens the reader in browse
 * mode only on status 0.
 */
package com.xx.reader.paracomment.reply.item

import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.Init
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.readertask.protocol.QueryBookIntroTask
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.common.utils.Utility
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.utils.comment.CommentUtils
import com.qq.reader.view.LoadStateImageView
import com.qq.reader.view.ReaderToast
import com.qq.reader.widget.UserCircleImageView
import com.xx.reader.R
import com.xx.reader.paracomment.reply.IDelReplyListener
import com.xx.reader.paracomment.reply.XXParaCommentReplyViewModel
import com.xx.reader.paracomment.reply.bean.Note
import com.xx.reader.paracomment.reply.bean.ReplyResponse
import com.xx.reader.paracomment.reply.bean.User
import com.xx.reader.paracomment.reply.entity.ParaTransferInfo
import com.xx.reader.read.ReaderModule
import com.xx.reader.reader.api.StartParams
import com.xx.reader.ugc.UgcTagViewGroup
import com.xx.reader.utils.IpLocalUtil
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.cooperate.adsdk.util.ThreadUtil

class XXReplyHeadViewBindItem(data: ReplyResponse) : BaseCommonViewBindItem<ReplyResponse>(data) {
    /**
     * Shows positive counts only; null, zero or negative values blank the text, so 12 shows "12"
     * while 0 or -1 shows "".
     */
    private fun setCountText(count: Int?, view: TextView) {
        if (count != null && count > 0) {
            view.text = count.toString()
        } else {
            view.text = ""
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.header_para_comment
    }

    /**
     * Uses safe calls, so a missing user or note leaves the tags at their false or null states and
     * hides ivHigh; bindItem calls this only after it has confirmed that both exist.
     */
    private fun bindUgcTags(holder: CommonViewHolder) {
        val author = data?.data?.user
        val note = data?.data?.note
        val ugcTagView = holder.getView(R.id.ugc_group_layout) as UgcTagViewGroup
        val ivHighView = holder.getView<View>(R.id.ivHigh)
        ugcTagView.setAuthor(author?.author == true)
        ugcTagView.setBookFans(author?.title, author?.titleLevel)
        ugcTagView.setCommentOfficer(author?.bookReviewer == true)
        // Attaches fixed statistics fields to the comment-officer tag view itself, not to the
        // whole tag group.
        StatisticsBinder.bindStatistical(ugcTagView.ugcCommentOfficerTag) {
            it.put("pdid", "paragraph_review_detail")
            it.put("dt", "button")
            it.put("did", "evaluator")
            it.put("x2", "3")
        }
        // Only an explicit true shows the marker; both false and null hide it.
        ivHighView.visibility = if (note?.isHigh == true) View.VISIBLE else View.GONE
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // Each missing level (response, data, user, note) ends binding with false.
        val resultData = data ?: return false
        val result = resultData.data ?: return false
        val author = result.user ?: return false
        val note = result.note ?: return false
        val authorAvatar = holder.getView(R.id.iv_para_comment_author_avatar) as UserCircleImageView
        val authorAvatarDress =
            holder.getView(R.id.iv_para_comment_author_avatar_dress) as ImageView
        val authorName = holder.getView(R.id.tv_para_comment_author_name) as TextView
        val comment = holder.getView(R.id.tv_para_comment_content) as TextView
        val originalComment =
            holder.getView(R.id.tv_para_comment_original_content) as TextView
        val bookName = holder.getView(R.id.tv_para_comment_book_name) as TextView
        val bookAuthor = holder.getView(R.id.tv_para_comment_author) as TextView
        val replySubTitle =
            holder.getView(R.id.tv_para_comment_all_reply_subtitle) as TextView
        val commentTimeTV = holder.getView(R.id.tvReplyTime) as TextView
        val replyIpTV = holder.getView(R.id.xx_tv_ip_local_info) as TextView
        val bookCover = holder.getView(R.id.iv_para_comment_book_icon) as ImageView
        val paragraphLoadingPic = holder.getView(R.id.paragraph_loading_pic) as LoadStateImageView
        val ivQuote = holder.getView(R.id.iv_quote) as ImageView
        val quoteContainer = holder.getView<View>(R.id.xx_para_comment_quote_container)
        // createRoundBackground builds a new drawable on each call, so the quote box and the book
        // box each get their own instance.
        quoteContainer.background = createRoundBackground()
        val bookNameContainer = holder.getView<View>(R.id.rl_comment_book_layout)
        bookNameContainer.background = createRoundBackground()
        val resources = Init.application.resources
        // tintDrawables returns an array; its first element is the quote icon tinted gray200.
        ivQuote.setImageDrawable(
            ColorDrawableUtils.tintDrawables(
                resources.getColor(R.color.common_color_gray200),
                resources.getDrawable(R.drawable.xx_para_comment_quote)
            )[0]
        )
        // A null createTime is formatted as 0L.
        commentTimeTV.text = Utility.formatTime(note.createTime ?: 0L)
        replyIpTV.text = IpLocalUtil.validOrEmpty(author.ipInfo)
        bindUgcTags(holder)
        // Declared as var because the delete listener below captures it and lowers it after this
        // method has returned.
        var replyCount = note.replyCount
        setCountText(replyCount, replySubTitle)
        // Joins the author name and the serial status with a middle dot, e.g. "Writer" with
        // finished = 1 gives "Writer·完结".
        bookAuthor.text = "${note.authorName}·${getFinishedText(note.finished)}"
        // Falls back to a fixed placeholder label when bookName is null.
        bookName.text = note.bookName ?: "书籍名"
        comment.text = note.noteContent
        // The paragraph text is prefixed with five spaces.
        originalComment.text = "     ${note.paragraphContent}"
        authorName.text = author.name
        val icon = author.icon
        // With a null icon no avatar load is started.
        if (icon != null) {
            YWImageLoader.loadImage(
                authorAvatar,
                icon,
                YWImageOptionUtil.getInstance().defaultAvatarCachedConfig()
            )
        }
        // Both click handlers are attached only when userQurl is non-empty; both open that same
        // qurl.
        if (!TextUtils.isEmpty(author.userQurl)) {
            authorAvatar.setOnClickListener {
                openUserProfileFromAvatar(activity, author, it)
            }
            authorName.setOnClickListener {
                openUserProfileFromName(activity, author, it)
            }
        }
        YWImageLoader.loadImage(authorAvatarDress, author.avatarDressUrl)
        // A null cbid falls back to 0 for the cover URL.
        YWImageLoader.loadImage(bookCover, UniteCover.getCoverUrl(note.cbid?.toLong() ?: 0L))
        val imgList = note.images
        // Only the first image is shown; a null list, an empty list or a null first entry hides
        // the picture view.
        if (!imgList.isNullOrEmpty() && imgList[0] != null) {
            paragraphLoadingPic.visibility = View.VISIBLE
            paragraphLoadingPic.setActivity(activity)
            val imageInfo = imgList[0]
            paragraphLoadingPic.setImageUrl(imageInfo?.imgurl)
            // A null ugcStatus is passed as 1000, with the second argument fixed to true.
            paragraphLoadingPic.setTipsRT(
                CommentUtils.getReviewStatus(
                    note.ugcStatus ?: 1000,
                    true
                )
            )
        } else {
            paragraphLoadingPic.visibility = View.GONE
        }
        // Scoped to the activity, so this is the same view model instance that other code in that
        // activity obtains.
        val replyVM =
            ViewModelProvider(activity).get(XXParaCommentReplyViewModel::class.java)
        bookNameContainer.setOnClickListener {
            onOriginalContentClick(activity, note, replyVM, this, it)
        }

        // Each deletion lowers the current replyCount by one. A bound count of 5 shows "4" after
        // the first deletion. A null count is treated as 1, so the result is 0 and the text clears.
        replyVM.delReplyListener = (object : IDelReplyListener {
            // Assigning the listener on each bind replaces the previous one, so only the most
            // recently bound header receives deletion callbacks.
            override fun onDelReplyDone() {
                // A count of 0 becomes -1 here, which setCountText also renders as blank.
                replyCount = (replyCount ?: 1) - 1
                updateCountText(
                    this@XXReplyHeadViewBindItem,
                    replyCount,
                    replySubTitle
                )
            }
        })
        // Targets the same view as bookNameContainer; the "did" value comes from the view model's
        // transferInfo, not from the note.
        StatisticsBinder.bindStatistical(holder.getView<View>(R.id.rl_comment_book_layout)) {
            it.put("dt", "bid")
            it.put("did", replyVM.transferInfo.cbid)
            it.put("x2", "2")
        }

        return true
    }

    companion object {
        /**
         * Static entry point that reaches the private setCountText of the given item, used from
         * the delete listener.
         */
        fun updateCountText(
            item: XXReplyHeadViewBindItem,
            count: Int?,
            view: TextView
        ) {
            item.setCountText(count, view)
        }

        /**
         * Opens the user's qurl and then records the click; openUserProfileFromName does the same
         * for the name view.
         */
        private fun openUserProfileFromAvatar(
            activity: FragmentActivity,
            data: User,
            view: View
        ) {
            URLCenter.excuteURL(activity, data.userQurl)
            EventTrackAgent.onClick(view)
        }

        private fun openUserProfileFromName(activity: FragmentActivity, data: User, view: View) {
            URLCenter.excuteURL(activity, data.userQurl)
            EventTrackAgent.onClick(view)
        }

        /**
         * The network check comes first: when offline it shows a generic error toast, records the
         * click and returns. When online, the click is recorded after either branch.
         */
        private fun onOriginalContentClick(
            activity: FragmentActivity,
            note: Note,
            replyVM: XXParaCommentReplyViewModel,
            headViewItem: XXReplyHeadViewBindItem,
            view: View
        ) {
            if (!NetWorkUtil.isNetworkAvailable(activity)) {
                ReaderToast
                    .makeTextWithMessage(activity, "出错啦，请稍后重试", Toast.LENGTH_SHORT)
                    .show()
                EventTrackAgent.onClick(view)
                return
            }

            // A null chapterIsExist is treated like false and shows the unavailable toast.
            if (note.chapterIsExist == true) {
                headViewItem.jumpToSimpleReaderPage(replyVM.transferInfo, note, activity)
            } else {
                ReaderToast
                    .makeTextWithMessage(activity, "原文暂不可见", Toast.LENGTH_SHORT)
                    .show()
            }
            EventTrackAgent.onClick(view)

        }
    }

    /**
     * Only 1 counts as finished; null, 0 and any other value give the ongoing label.
     */
    private fun getFinishedText(finished: Int?): String {
        return if (finished == 1) "完结" else "连载"
    }

    /**
     * Produces 8dp rounded corners filled with gray100 at 40% alpha, built fresh on each call.
     */
    private fun createRoundBackground(): GradientDrawable {
        return ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(8f))
            .setSolidColor(
                ColorDrawableUtils.applyAlpha(
                    Init.applicationContext.resources.getColor(R.color.common_color_gray100),
                    0.4f
                )
            )
            .build()
    }

    /**
     * Looks up the status with transferInfo.cbid rather than note.cbid; since the callbacks may
     * arrive off the main thread, every branch posts its UI work to the UI thread.
     */
    private fun jumpToSimpleReaderPage(info: ParaTransferInfo, note: Note, activity: FragmentActivity) {
        QueryBookIntroTask.getBookStatus(
            info.cbid,
            object : QueryBookIntroTask.IQueryBookIntroCallBack {
                // A failed query shows the same message as an unrecognised status.
                override fun onError() {
                    ThreadUtil.runOnUiThread {
                        showOriginalUnavailable(activity)
                    }
                }

                override fun onResult(status: Int) {
                    ThreadUtil.runOnUiThread {
                        // Maps the status code: 0 opens the reader, -3001 shows its own toast, and
                        // any other code, e.g. 5, shows the unavailable message.
                        if (status != -3001 && status != 0) {
                            showOriginalUnavailable(activity)
                        } else if (status == -3001) {
                            ReaderToast.makeTextWithMessage(activity, "书籍已下架，无法查看", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            // Opens in browse mode at the paragraph offset, with the ids and
                            // offset taken from transferInfo and converted to Long.
                            ReaderModule.openReader(activity, StartParams().apply {
                                bookId = info.cbid.toLong()
                                ccid = info.ccid.toLong()
                                paragraphOffset = info.paragraphOffset.toLong()
                                browseMode = true
                            })
                        }
                    }

                }

                private fun showOriginalUnavailable(activity: FragmentActivity) {
                    ReaderToast.makeTextWithMessage(activity, "原文暂不可见", Toast.LENGTH_SHORT).show()
                }
            })
    }
}
