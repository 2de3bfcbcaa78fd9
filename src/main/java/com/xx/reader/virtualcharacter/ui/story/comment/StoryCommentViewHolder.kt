/*
 * Binds one story comment into a CommentItemView and handles its like button and menu. bindData
 * records the comment in boundComment, fills the view and wires the clicks. A like tap updates the
 * view at once, then calls sendLike. Once the request's LiveData reports, sendLike writes the
 * outcome into the StoryComment object and posts that object to viewModel.commentLiveData. Because
 * holders are recycled, the response handler changes the view only while boundComment is still the
 * same object.
 */
package com.xx.reader.virtualcharacter.ui.story.comment

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.common.app.XXActivityMonitor
import com.xx.reader.common.report.UnifyReport
import com.xx.reader.common.ui.widget.LikeAnimationView
import com.xx.reader.virtualcharacter.net.StoryOperationRequests
import com.xx.reader.virtualcharacter.ui.data.StoryComment
import com.xx.reader.virtualcharacter.ui.items.CommentItemView
import com.xx.reader.virtualcharacter.ui.story.StoryDetailViewModel
import com.ixlefen.baseutil.YWTimeUtil

class StoryCommentViewHolder(
    private val commentItem: CommentItemView,
    val viewModel: StoryDetailViewModel,
    val storyId: String?
) : RecyclerView.ViewHolder(commentItem) {

    private val likeAnimationView = LikeAnimationView(commentItem.context)

    private val logTag = "StoryCommentViewHolder"
    /**
     * Compared by identity in sendLike's response handler to tell whether this holder still shows
     * the comment a request was sent for.
     */
    private var boundComment: StoryComment? = null
    private val reportPageId = "3791399503320704"

    init {
        commentItem.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    fun bindData(comment: StoryComment?) {
        // This is set before the null check, so a late like response for the previous comment
        // stops updating this view.
        boundComment = comment
        if (comment == null) {
            commentItem.visibility = View.GONE
            return
        }
        commentItem.visibility = View.VISIBLE

        comment.let {
            commentItem.setAuthor(it.user?.nickname ?: "", it.user?.avatar ?: "")
            commentItem.setContent(it.content ?: "")
            commentItem.setExtraInfo(YWTimeUtil.formatRelativeTime(it.createTime) + " " + it.ipInfo)
            commentItem.setLikeCount(it.likeCount)
            commentItem.setLiked(it.selfLike)
            commentItem.replyView.visibility = View.GONE
            // The view changes first from the comment's current state, e.g. likeCount 5 and not
            // liked shows 6 and liked. The comment object changes only after a successful
            // response, so a second tap before then still reads the old state.
            commentItem.likeView.setOnClickListener { view ->
                if (it.selfLike) {
                    commentItem.setLiked(false)
                    commentItem.setLikeCount(it.likeCount - 1)
                } else {
                    likeAnimationView.showIn(commentItem)
                    commentItem.setLiked(true)
                    commentItem.setLikeCount(it.likeCount + 1)
                }
                sendLike(it, !it.selfLike)
                EventTrackAgent.onClick(view)
            }
            // The author (host) gets a delete entry handled by the view model; anyone else gets a
            // report entry on the current activity.
            commentItem.setMenuItem(if (it.host) {
                // 删除
                CommentItemView.MenuItem("删除") {
                    Logger.i(logTag, "删除 clicked.", true)
                    viewModel.deleteComment(it.ugcId, storyId)
                }
            } else {
                // 举报
                CommentItemView.MenuItem("举报") {
                    Logger.i(logTag, "举报 clicked.", true)
                    UnifyReport(
                        XXActivityMonitor.instance.currentActivity,
                        it.ugcId
                    ).reportExtra(reportPageId, 1191)
                }
            })
        }
    }

    private fun sendLike(comment: StoryComment, like: Boolean) {
        // Without login the call is deferred: the current activity gets a next task that repeats
        // it when called with 1, then login starts. If that activity is not a ReaderBaseActivity,
        // the tap goes no further.
        if (!LoginManager.isLogin()) {
            Logger.e(logTag, "[likeComment] not login.", true)
            val currentActivity = XXActivityMonitor.instance.currentActivity
            (currentActivity as? ReaderBaseActivity)?.setLoginNextTask {
                if (it == 1) {
                    sendLike(comment, like)
                }
            }
            (currentActivity as? ReaderBaseActivity)?.startLogin()
            return
        }
        val likeInfo = StoryOperationRequests.LikeInfo()
        likeInfo.ugcId = comment.ugcId
        likeInfo.operateType = if (like) 3 else 4
        likeInfo.replyLevel = 1
        StoryOperationRequests.likeUgc(likeInfo).observeForever {
            Logger.i(logTag, "[likeComment] id ${comment.ugcId} result:${it.msg}", true)
            val shown = boundComment === comment
            // On success the stored count moves by one and is clamped at 0, e.g. unliking at 0
            // stays 0.
            if (it.code == 0) {
                if (shown) commentItem.setLiked(like)
                comment.selfLike = like
                if (like) {
                    comment.likeCount++
                } else {
                    comment.likeCount--
                }
                if (comment.likeCount < 0) {
                    comment.likeCount = 0
                }
                viewModel.commentLiveData.postValue(comment)
            } else if (it.code == 20000) {
                comment.selfLike = true
                if (shown) commentItem.setLiked(true)
            } else if (it.code == 20001) {
                comment.selfLike = false
                if (shown) commentItem.setLiked(false)
            } else if (shown) {
                commentItem.setLiked(comment.selfLike)
                commentItem.setLikeCount(comment.likeCount)
            }
        }
    }


}
