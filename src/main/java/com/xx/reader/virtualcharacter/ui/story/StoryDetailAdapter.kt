/*
 * Builds the story detail screen's list from a single NetResult held in response. The list shows
 * the story card first, then its loaded comments, then either a prompt to write the first comment
 * or a card that opens all comments when more than two exist. Item count and view types are both
 * recomputed from response and loading on every call, so callers set those fields and then notify
 * the adapter. When the result is missing or carries a nonzero code, the list shrinks to one
 * placeholder: a loading card showing a LoadingDialog, or an empty view whose button asks the view
 * model to reload. Binding any other card dismisses that dialog.
 */
package com.xx.reader.virtualcharacter.ui.story

import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.qq.reader.statistics.hook.view.HookTextView
import com.xx.reader.api.bean.NetResult
import com.xx.reader.common.ui.widget.CommonEmptyView
import com.xx.reader.common.ui.widget.LoadingDialog
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.StoryDetail
import com.xx.reader.virtualcharacter.ui.items.CommentItemView
import com.xx.reader.virtualcharacter.ui.items.StoryContentItemView
import com.xx.reader.virtualcharacter.ui.story.comment.StoryCommentViewHolder
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil

class StoryDetailAdapter(private val viewModel: StoryDetailViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val logTag = "StoryDetailAdapter"

        /**
         * View type codes returned by getItemViewType and matched in onCreateViewHolder;
         * STORY_EMPTY has no case of its own there and is handled by the else branch.
         */
        private const val STORY_DETAIL = 1
        private const val STORY_COMMENT = 2
        private const val STORY_EMPTY = 3
        private const val STORY_COMMENT_EMPTY = 4
        private const val STORY_COMMENT_LOAD_MORE = 5
        private const val STORY_LOADING = 6
    }

    var response: NetResult<StoryDetail>? = null

    /**
     * Only consulted while the content is empty: false selects the loading placeholder, true
     * selects the empty view with the retry button.
     */
    var loading = false

    /**
     * The loading card bound most recently, kept so that binding real content or a newer loading
     * card can dismiss its dialog.
     */
    private var loadingViewHolder: StoryLoadingViewHolder? = null

    /**
     * True when there is no result, no data, or a nonzero code; it logs an error on each read, and
     * both getItemCount and getItemViewType read it.
     */
    private val isEmptyContent: Boolean
        get() {
            return if (this.response?.data == null || this.response?.code != 0) {
                Logger.e(
                    logTag,
                    "[isEmptyContent] true",
                    true
                )
                true
            } else {
                false
            }
        }

    override fun getItemCount(): Int {
        val response = response
        val items = response?.data?.commentList
        return when {
            isEmptyContent -> return 1 // 占位空页，承接错误状态

            // Example: with commentCount 5 and 3 loaded comments the count is 3 + 2 = 5, the last
            // row being the all-comments card; with commentCount 2 and 2 loaded it is 3.
            items.isNullOrEmpty() -> return 2  // Story详情 + 立即抢沙发卡片
            (response?.data?.commentCount ?: 0) <= 2 -> return items.size + 1  // Story详情 + 评论列表
            else -> return items.size + 2  // Story详情 + 评论列表 + 全部评论按钮
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            isEmptyContent -> if (!loading) STORY_LOADING else STORY_EMPTY
            // Comments occupy positions 1 to commentList.size, and when commentCount exceeds 2 the
            // next position is the load-more card, e.g. position 4 when 3 of 5 comments are
            // loaded.
            position == 0 -> STORY_DETAIL
            (response?.data?.commentCount ?: 0) == 0 -> STORY_COMMENT_EMPTY
            (response?.data?.commentCount
                ?: 0) > 2 && position > (response?.data?.commentList?.size ?: 0) -> STORY_COMMENT_LOAD_MORE
            else -> STORY_COMMENT
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is StoryContentViewHolder -> {
                // Each content branch dismisses any loading dialog still showing, since the
                // placeholder has been replaced; StoryCommentEmptyViewHolder has no branch because
                // its content is fixed in its constructor.
                loadingViewHolder?.dismissDialog()
                holder.bindData(response?.data ?: StoryDetail())
            }

            is StoryCommentViewHolder -> {
                loadingViewHolder?.dismissDialog()
                // Position 0 is the story card, so comment i sits at position i + 1; getOrNull
                // passes null if the list is shorter than that.
                holder.bindData(response?.data?.commentList?.getOrNull(position - 1))
            }

            is StoryEmptyViewHolder -> {
                loadingViewHolder?.dismissDialog()
                holder.bindButton()
            }

            is StoryCommentLoadMoreViewHolder -> {
                loadingViewHolder?.dismissDialog()
                holder.bindCommentCount(response?.data?.commentCount ?: 0)
            }

            is StoryLoadingViewHolder -> {
                // A different loading card may replace an earlier one, so the old dialog is
                // dismissed before the reference moves on.
                if (loadingViewHolder !== holder) {
                    loadingViewHolder?.dismissDialog()
                }
                loadingViewHolder = holder
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val context = parent.context
        return when (viewType) {
            STORY_DETAIL -> {
                StoryContentViewHolder(StoryContentItemView(context))
            }

            STORY_COMMENT -> {
                // The story id is read from the response as it stands when the holder is created,
                // converted to a string or left null.
                StoryCommentViewHolder(CommentItemView(context), viewModel, response?.data?.storyId?.toString())
            }

            STORY_COMMENT_EMPTY -> {
                StoryCommentEmptyViewHolder(HookTextView(context))
            }

            STORY_COMMENT_LOAD_MORE -> {
                StoryCommentLoadMoreViewHolder(HookFrameLayout(context))
            }

            STORY_LOADING -> {
                StoryLoadingViewHolder(HookFrameLayout(context))
            }

            else -> {
                // Covers STORY_EMPTY and any type not listed above.
                StoryEmptyViewHolder(CommonEmptyView(context), viewModel)
            }
        }
    }

    /**
     * A 48dp row with centered gray text and an end arrow tinted the same gray; tapping opens the
     * comments sheet when the context is a StoryDetailActivity, and otherwise only the click is
     * reported.
     */
    class StoryCommentLoadMoreViewHolder(private val contentView: FrameLayout) :
        RecyclerView.ViewHolder(contentView) {

        private val commentTextView: TextView

        init {
            val layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, YWCommonUtil.dpToPx(48f))
            contentView.layoutParams = layoutParams
            contentView.removeAllViews()

            val textView = HookTextView(contentView.context)
            this.commentTextView = textView
            textView.gravity = Gravity.CENTER
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            val color = YWResUtil.getColor(contentView.context, R.color.neutral_content_medium_p48)
            textView.setTextColor(color)
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                textView, 0, 0, R.drawable.ic_textview_end_arrow_16dp, 0
            )
            TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(color))
            contentView.addView(
                textView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }
            )
            contentView.layoutParams = layoutParams
            contentView.setOnClickListener {
                val activity = (contentView.context as? StoryDetailActivity)
                activity?.openCommentsSheet()
                EventTrackAgent.onClick(it)
            }
        }

        fun bindCommentCount(commentCount: Int) {
            // For a commentCount of 5 the text reads 全部5条评论; the all_review statistics tag is
            // bound again on every bind.
            commentTextView.text = "全部${commentCount}条评论"
            // 绑定统计参数
            StatisticsBinder.bindStatistical(contentView, AppStaticButtonStat("all_review"))
        }
    }

    /**
     * Fills the whole list and wires its button to reload the story using the view model's own
     * storyId.
     */
    class StoryEmptyViewHolder(private val empty: CommonEmptyView, val viewModel: StoryDetailViewModel) : RecyclerView.ViewHolder(empty) {
        init {
            empty.layoutParams = RecyclerView.LayoutParams(-1, -1)
        }

        fun bindButton() {
            empty.setButton {
                viewModel.loadStoryDetail(viewModel.storyId)
            }
        }
    }

    class StoryLoadingViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The dialog is created and shown when the holder is constructed, not on bind, and is
         * dismissed when the view detaches from the window or when the adapter calls
         * dismissDialog.
         */
        private val loadingDialog = view.context?.let { LoadingDialog(it) }

        init {
            view.layoutParams = RecyclerView.LayoutParams(-1, -1)
            loadingDialog?.show()
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                }

                override fun onViewDetachedFromWindow(v: View) {
                    loadingDialog?.dismiss()
                }
            })
        }

        fun dismissDialog() {
            loadingDialog?.dismiss()
        }
    }

    class StoryContentViewHolder(private val contentView: StoryContentItemView) : RecyclerView.ViewHolder(contentView) {
        fun bindData(story: StoryDetail) {
            // The author is set only when both nickname and avatar are present; missing content,
            // title and time become empty strings, and the title flag is true only for auditStatus
            // 0.
            story.userInfo?.nickname?.let {
                story.userInfo?.avatar?.let { avatar ->
                    contentView.setAuthor(
                        it,
                        avatar
                    )
                }
            }
            contentView.setContent(story.content ?: "")
            contentView.setTitle(story.title ?: "", story.auditStatus == 0)
            contentView.setCreateTime(story.createTime ?: "")
        }
    }

    class StoryCommentEmptyViewHolder(private val view: TextView) : RecyclerView.ViewHolder(view) {
        init {
            view.layoutParams = RecyclerView.LayoutParams(-1, YWCommonUtil.dpToPx(154f))
            // The first span covers indices 0 to 8, the eight characters of the opening phrase, in
            // muted gray; the second covers the appended phrase from index 8 to the end in the
            // primary color.
            view.text = SpannableStringBuilder("评论区虚位以待，").apply {
                setSpan(
                    ForegroundColorSpan(
                        YWResUtil.getColor(
                            view.context,
                            R.color.neutral_content_medium_p48
                        )
                    ), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                append("立即抢沙发")
                setSpan(
                    ForegroundColorSpan(
                        YWResUtil.getColor(
                            view.context,
                            R.color.primary_content
                        )
                    ), 8, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            view.gravity = Gravity.CENTER
            // Tapping anywhere on the row opens the comment editor when hosted by
            // StoryDetailActivity, and reports the click either way.
            view.setOnClickListener {
                val activity = (view.context as? StoryDetailActivity)
                activity?.openCommentEditor()
                EventTrackAgent.onClick(it)
            }
        }
    }
}
