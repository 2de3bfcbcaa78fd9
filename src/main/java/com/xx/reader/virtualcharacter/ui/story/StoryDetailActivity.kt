/*
 * Shows one story's detail screen. It reads a story id and two start-up flags from the launching
 * intent, asks StoryDetailViewModel to load the story, and redraws the list, like button and reply
 * label each time the view model's result LiveData emits. The latest data is cached in storyDetail
 * and drives the bottom buttons and the operations sheet, whose entries depend on the owner flags
 * and the report URL. Like, top, block, delete and comment requests each return LiveData observed
 * with this activity as owner. Success usually triggers a reload or a LiveDataBus post. Unsent
 * comment text lives in commentDraft and is shared by the editor dialog and the comments sheet.
 */
package com.xx.reader.virtualcharacter.ui.story

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.IEnsurePhoneBoundCallback
import com.qq.reader.login.client.api.ILoginClientApi
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.api.bean.NetResult
import com.xx.reader.common.ui.widget.LikeAnimationView
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.net.StoryOperationRequests
import com.xx.reader.virtualcharacter.ui.common.AlertDialog
import com.xx.reader.virtualcharacter.ui.common.DetailOperationSheet
import com.xx.reader.virtualcharacter.ui.data.StoryDetail
import com.xx.reader.virtualcharacter.ui.story.comment.CommentEditorDialog
import com.xx.reader.virtualcharacter.ui.story.comment.StoryCommentsSheet
import com.xx.reader.virtualcharacter.ui.story.create.StoryEditActivity
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.router.YWRouter
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Activity for a single story. Launch it through start so that the extras read in onCreate are
 * present.
 */
class StoryDetailActivity : ReaderBaseActivity() {

    private val ivBack: View by lazy {
        findViewById(R.id.vc_story_detail_back)
    }
    private val tvTitle: TextView by lazy {
        findViewById(R.id.vc_story_detail_title)
    }
    private val ivMore: View by lazy {
        findViewById(R.id.vc_story_detail_more)
    }
    private val vPullRefresh: SwipeRefreshLayout by lazy {
        findViewById(R.id.vc_story_detail_pull_refresh)
    }
    private val vRecyclerView: RecyclerView by lazy {
        findViewById(R.id.vc_story_detail_recycler_view)
    }
    private val vBottomLayout: View by lazy {
        findViewById(R.id.vc_story_detail_bottom_layout)
    }
    private val vReload: View by lazy {
        findViewById(R.id.vc_story_detail_reload_story)
    }
    private val tvReply: TextView by lazy {
        findViewById(R.id.vc_story_detail_reply_story)
    }
    private val tvLike: TextView by lazy {
        findViewById(R.id.vc_story_detail_like_story)
    }
    /**
     * Created in initViews. Each load replaces its response, which observeCommentDeleted later
     * reads back to find comments.
     */
    private var adapter: StoryDetailAdapter? = null
    private var storyId: String? = null
    /**
     * One-shot flags taken from the intent. The first result emission consumes them, so later
     * reloads do not reopen the sheet or the editor.
     */
    private var openCommentOnStart: Boolean = false
    private var openCommentEditorOnStart: Boolean = false
    /**
     * Copy of the latest result's data, set in applyStoryResult. It is null until the first load
     * and after a result that carries no data. The reload, reply, top, delete and block handlers
     * read it.
     */
    private var storyDetail: StoryDetail? = null
    /**
     * Unsent comment text. The editor dialog and the comments sheet both start from it and write
     * changes back through their draft callbacks, so text carries over between them.
     */
    private var commentDraft: String? = null

    /**
     * Scoped to this activity through ViewModelProvider, so the same instance and its LiveData
     * survive configuration changes.
     */
    private val storyDetailViewModel: StoryDetailViewModel by lazy {
        ViewModelProvider(this)[StoryDetailViewModel::class.java]
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes textId: Int) {
        ProgressDialogHelper.show(this, textId)
    }

    /**
     * storyId is read from the intent before the first load and before reportStatistics puts it
     * into the page parameters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vc_activity_story_detail)
        openCommentOnStart = intent.getBooleanExtra(BUNDLE_KEY_OPEN_COMMENT, false)
        openCommentEditorOnStart = intent.getBooleanExtra(BUNDLE_KEY_OPEN_COMMENT_EDITOR, false)
        storyId = intent.getStringExtra(BUNDLE_KEY_STORY_ID)
        initViews()
        storyDetailViewModel.loadStoryDetail(storyId)
        reportStatistics()
    }

    private fun initViews() {
        ivBack.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }
        ivMore.setOnClickListener {
            showOperationSheet()
            EventTrackAgent.onClick(it)
        }
        // Runs the story's qurl. A logged-out user is sent to login first, and the deferred task
        // runs the qurl only when it is called with 1.
        vReload.setOnClickListener {
            if (!LoginManager.isLogin()) {
                startLogin()
                setLoginNextTask {
                    if (it == 1) {
                        URLCenter.excuteURL(this@StoryDetailActivity, storyDetail?.qurl)
                    }
                }
            } else {
                URLCenter.excuteURL(this@StoryDetailActivity, storyDetail?.qurl)
            }
            EventTrackAgent.onClick(it)
        }
        // With no cached detail, only the click is tracked. A story without comments goes straight
        // to the editor; otherwise the comments sheet opens.
        tvReply.setOnClickListener {
            val detail = storyDetail
            if (detail == null) {
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            val isCommentEmpty = detail.commentList.isNullOrEmpty()
            if (isCommentEmpty) {
                openCommentEditor()
            } else {
                openCommentsSheet()
            }
            EventTrackAgent.onClick(it)
        }
        // For a logged-out user, the deferred task is registered before login starts. When called
        // with 1 it reloads the detail and then calls likeStory, which reads whatever result the
        // view model holds at that moment.
        tvLike.setOnClickListener {
            if (!LoginManager.isLogin()) {
                setLoginNextTask {
                    if (it == 1) {
                        storyDetailViewModel.loadStoryDetail(storyId)
                        likeStory()
                    }
                }
                startLogin()
            } else {
                likeStory()
            }
            EventTrackAgent.onClick(it)
        }
        vPullRefresh.setOnRefreshListener {
            storyDetailViewModel.loadStoryDetail(storyId)
        }
        adapter = StoryDetailAdapter(storyDetailViewModel)
        vRecyclerView.adapter = adapter
        vRecyclerView.layoutManager = LinearLayoutManager(this)
        // Fires on every load, including pull-to-refresh, so it also stops the refresh spinner.
        // The start-up flags are cleared after the first emission even if openCommentsSheet
        // rejects that result.
        storyDetailViewModel.storyDetailResult.observe(this) {
            vPullRefresh.isRefreshing = false
            applyStoryResult(it)
            if (openCommentOnStart) {
                openCommentsSheet(openCommentEditorOnStart)
                openCommentOnStart = false
                openCommentEditorOnStart = false
            } else if (openCommentEditorOnStart) {
                openCommentEditor()
                openCommentEditorOnStart = false
            }
            // With a report URL the argument is false. Without one, it is true only when
            // isCharacterOwner and isOwner are both 0. setMoreVisible maps true to INVISIBLE and
            // false to VISIBLE.
            setMoreVisible(if (it.data?.reportUrl.isNullOrEmpty().not()) {
                false
            } else {
                it.data?.isCharacterOwner == 0 && it.data?.isOwner == 0
            })
            updateLikeButton(it.data?.selfLike == 1, it.data?.likeCount ?: 0)
            // A positive comment count is shown as digits. Zero or a missing count shows the fixed
            // text label instead.
            tvReply.text = (it.data?.commentCount ?: 0).let { count ->
                if (count > 0) {
                    count.toString()
                } else {
                    "回复"
                }
            }
        }
        // The bus event carries the edited story's id. Only a match with this screen's storyId
        // triggers a reload.
        LiveDataBus.getInstance().with("story_edit_success_event", String::class.java)
            .observe(this) {
            if (it == storyId) {
                storyDetailViewModel.loadStoryDetail(storyId)
            }
        }
        observeCommentDeleted()
    }

    /**
     * The view model emits the id of a deleted comment. The screen shows a toast and reloads only
     * when that id is among the comments in the adapter's current response; unknown ids are
     * ignored.
     */
    private fun observeCommentDeleted() {
        storyDetailViewModel.deletedCommentId
            .observe(this) {
                val comment = adapter?.response?.data?.commentList?.firstOrNull { comment ->
                    TextUtils.equals(comment.ugcId, it)
                }
                if (comment != null) {
                    ReaderToast.makeTextWithMessage(
                        context,
                        "已删除",
                        Toast.LENGTH_SHORT
                    ).show()
                    Logger.i(TAG, "[observeCommentDeleted] refresh.", true)
                    storyDetailViewModel.loadStoryDetail(storyId)
                }
            }
    }

    /**
     * Binds the page statistic with the story id as JSON parameters. It also binds the three
     * bottom buttons to their button statistics so their clicks are reported under those names.
     */
    private fun reportStatistics() {
        val json = JSONObject().also { it.put("theater_id", storyId) }
        StatisticsBinder.bindActivityPage(
            this,
            AppStaticPageStat(
                "theater_detail",
                json.toString()
            )
        )
        StatisticsBinder.bindStatistical(vReload, AppStaticButtonStat("load_theater"))
        StatisticsBinder.bindStatistical(tvReply, AppStaticButtonStat("bottom_review"))
        StatisticsBinder.bindStatistical(tvLike, AppStaticButtonStat("bottom_like"))
    }

    /**
     * The adapter receives the whole NetResult, failed ones included, while storyDetail keeps only
     * the data, which can be null. The full dataset notify redraws every row.
     */
    private fun applyStoryResult(storyDetailResult: NetResult<StoryDetail>) {
        adapter?.response = storyDetailResult
        storyDetail = storyDetailResult.data
        adapter?.loading = true
        adapter?.notifyDataSetChanged()
    }

    private fun setMoreVisible(visible: Boolean) {
        if (visible) {
            ivMore.visibility = View.INVISIBLE
        } else {
            ivMore.visibility = View.VISIBLE
        }
    }

    /**
     * Reads the view model's current value rather than the cached field, and shows nothing when
     * there is no data. Items are appended in a fixed order: edit, top, block, delete, report.
     * Each one appears only when its own condition on the detail holds.
     */
    private fun showOperationSheet() {
        val detail = storyDetailViewModel.storyDetailResult.value?.data
        if (detail == null) {
            Logger.e(TAG, "[showOperationDialog] failed story detail is null.", true)
            return
        }
        val dialog = DetailOperationSheet.createInstance()
        dialog.pdid = "theater_detail_more_layer"
        val list = mutableListOf<DetailOperationSheet.OperationItem>()
        // Only the owner (isOwner == 1) gets the edit entry.
        if (detail.isOwner == 1) {
            list.add(
                DetailOperationSheet.OperationItem(
                    R.drawable.ic_common_edit_20dp,
                    "编辑",
                    AppStaticButtonStat("edit"),
                    {
                        // When specialSwitch is set, the specialContent text is toasted and the
                        // sheet stays open instead of opening StoryEditActivity. A null storyId
                        // opens the editor with an empty id.
                        if (detail.specialSwitch) {
                            ReaderToast.makeTextWithMessage(this, detail.specialContent, Toast.LENGTH_SHORT).show()
                        } else {
                            StoryEditActivity.start(this, storyId ?: "")
                            dialog.dismissAllowingStateLoss()
                        }
                        EventTrackAgent.onClick(it)
                    }
                )
            )
        }
        // For the character owner, top toggles the current state. With isTop == 1 the request
        // sends top = 0 and the statistic text is "1". With isTop == 0 it sends top = 1 and "2".
        if (detail.isCharacterOwner == 1) {
            val alreadyTop = detail.isTop == 1
            var top = 0
            val text = if (alreadyTop) {
                top = 0
                "取消置顶"
            } else {
                top = 1
                "置顶"
            }
            list.add(
                DetailOperationSheet.OperationItem(
                    R.drawable.ic_common_top_20dp,
                    text,
                    AppStaticButtonStat(
                        "top",
                        JSONObject().also { it.put("text", if (alreadyTop) "1" else "2") }.toString()
                    ),
                    {
                        // On code 0 the cached isTop is flipped locally, the changed detail is
                        // posted on the bus, and a reload follows. Any other code shows the server
                        // message.
                        StoryOperationRequests.storyStickyTop(detail.storyId.toString(), top).observe(this) {
                            if (it.code == 0) {
                                if (!alreadyTop) {
                                    ReaderToast.makeTextWithMessage(
                                        this,
                                        "置顶成功",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    storyDetail?.isTop = 1
                                } else {
                                    ReaderToast.makeTextWithMessage(
                                        this,
                                        "已取消置顶",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    storyDetail?.isTop = 0
                                }
                                LiveDataBus.getInstance().with("livedata_virtual_character_story_top").postValue(storyDetail)
                                storyDetailViewModel.loadStoryDetail(storyId)
                            } else {
                                ReaderToast.makeTextWithMessage(
                                    this,
                                    it.msg,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        // The sheet is dismissed right after the request is issued. The result
                        // observer is tied to the activity, not the sheet, so it still runs.
                        dialog.dismissAllowingStateLoss()
                        EventTrackAgent.onClick(it)
                    }
                )
            )
        }
        // Block is offered only to a character owner who is not the story's owner.
        if (detail.isOwner == 0 && detail.isCharacterOwner == 1) {
            list.add(
                DetailOperationSheet.OperationItem(
                    R.drawable.ic_common_block_20dp,
                    "屏蔽",
                    AppStaticButtonStat("shield"),
                    {
                        showBlockDialog()
                        dialog.dismissAllowingStateLoss()
                        EventTrackAgent.onClick(it)
                    }
                )
            )
        }
        // Delete is offered under the same condition as edit.
        if (detail.isOwner == 1) {
            list.add(
                DetailOperationSheet.OperationItem(
                    R.drawable.ic_common_delete_20dp,
                    "删除",
                    AppStaticButtonStat("delete"),
                    {
                        showDeleteDialog()
                        dialog.dismissAllowingStateLoss()
                        EventTrackAgent.onClick(it)
                    }
                )
            )
        }
        // Report appears whenever a report URL exists, whatever the owner flags, and opens that
        // URL.
        if (detail.reportUrl.isNullOrEmpty().not()) {
            list.add(
                DetailOperationSheet.OperationItem(
                    R.drawable.ic_common_report_20dp,
                    "举报",
                    AppStaticButtonStat("report"),
                    {
                        URLCenter.excuteURL(this, detail.reportUrl)
                        dialog.dismissAllowingStateLoss()
                        EventTrackAgent.onClick(it)
                    }
                )
            )
        }
        dialog.setOperationList(list)
        dialog.show(supportFragmentManager, "StoryOperationSheet")
    }

    /**
     * On success, posts the cached detail on the delete bus channel so other screens can drop the
     * story, then finishes. On failure, shows the server message or a fallback text.
     */
    private fun showDeleteDialog() {
        val builder = AlertDialog.Builder()
        builder.title = "删除故事？"
        builder.body = "删除后此故事不可恢复，请谨慎操作。"
        builder.setConfirmButton("删除") {
            storyDetailViewModel.deleteStory(storyDetail?.storyId.toString(), storyDetail?.ugcId)
                .observe(this) {
                    if (it.code == 0) {
                        ReaderToast.makeTextWithMessage(
                            context,
                            "删除成功",
                            Toast.LENGTH_SHORT
                        ).show()
                        LiveDataBus.getInstance().with("livedata_virtual_character_story_delete").postValue(storyDetail)
                        finish()
                    } else {
                        ReaderToast.makeTextWithMessage(
                            context,
                            it.msg ?: "删除失败",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            true
        }
        val deleteDialog = builder.build()
        deleteDialog.show(supportFragmentManager, "deleteStory")
    }

    /**
     * On success, shows a toast, requests a reload, posts the cached detail on the block bus
     * channel and finishes the activity. Failures show the server message or a fallback.
     */
    private fun showBlockDialog() {
        val builder = AlertDialog.Builder()
        builder.title = "屏蔽故事？"
        builder.body = "屏蔽故事后，人物主页不再显示该小剧场"
        builder.setConfirmButton("屏蔽") {
            StoryOperationRequests.blockStory(storyDetail?.storyId.toString())
                .observe(this) {
                    if (it.code == 0) {
                        ReaderToast.makeTextWithMessage(
                            context,
                            "已屏蔽",
                            Toast.LENGTH_SHORT
                        ).show()
                        storyDetailViewModel.loadStoryDetail(storyId)
                        LiveDataBus.getInstance().with("livedata_virtual_character_story_block").postValue(storyDetail)
                        finish()
                    } else {
                        ReaderToast.makeTextWithMessage(
                            context,
                            it.msg ?: "屏蔽失败",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            true
        }
        val deleteDialog = builder.build()
        deleteDialog.show(supportFragmentManager, "deleteStory")
    }

    /**
     * Updates the button before the server answers. Example: selfLike 0 and likeCount 5 give
     * isLike true, operateType 3 and a shown count of 6. Code 0 then stores selfLike 1 and
     * likeCount 6.
     */
    private fun likeStory() {
        val storyDetail = storyDetailViewModel.storyDetailResult.value?.data
        if (storyDetail == null) {
            Logger.e(TAG, "[likeStory] failed.", true)
            return
        }
        val isLike = storyDetail.selfLike == 0
        // Holds the optimistic count so that the success branch stores exactly the value already
        // shown.
        val incrementLikeCount = Ref.IntRef()
        incrementLikeCount.element = storyDetail.likeCount
        val req = StoryOperationRequests.LikeInfo()
        req.operateType = if (isLike) 3 else 4
        req.resourceId = storyId
        if (isLike) {
            LikeAnimationView(this)
                .showIn(findViewById<ViewGroup>(android.R.id.content))
            incrementLikeCount.element = incrementLikeCount.element + 1
        } else {
            incrementLikeCount.element = incrementLikeCount.element - 1
        }
        updateLikeButton(isLike, incrementLikeCount.element)
        StoryOperationRequests.likeUgc(req).observe(this) {
            if (it.code == 0) {
                storyDetail.selfLike = if (isLike) 1 else 0
                storyDetail.likeCount = incrementLikeCount.element
            } else if (it.code == 20000) {
                storyDetail.selfLike = 1
                updateLikeButton(true, storyDetail.likeCount)
            } else if (it.code == 20001) {
                storyDetail.selfLike = 0
                updateLikeButton(false, storyDetail.likeCount)
            } else {
                // Any other failure restores the previous liked state with the stored count,
                // undoing the optimistic change.
                updateLikeButton(!isLike, storyDetail.likeCount)
            }
        }
    }

    /**
     * Liked and unliked states each use a color and icon pair. The icon goes in the right-hand
     * drawable slot and is tinted with the text color. A count of 0 shows the fixed text label
     * instead of a number.
     */
    private fun updateLikeButton(isLike: Boolean, likeCount: Int) {
        val likeColor: Int
        val likeIcon: Int
        if (isLike) {
            likeColor = YWResUtil.getColor(context, R.color.negative_content)
            likeIcon = R.drawable.ic_common_thumbs_up_fill_16dp
        } else {
            likeColor = YWResUtil.getColor(context, R.color.neutral_content_medium_p48)
            likeIcon = R.drawable.ic_common_thumbs_up_16dp
        }
        tvLike.setTextColor(likeColor)
        tvLike.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            YWResUtil.getDrawable2(context, likeIcon),
            null
        )
        TextViewCompat.setCompoundDrawableTintList(tvLike, ColorStateList.valueOf(likeColor))
        if (likeCount == 0) {
            tvLike.text = "点赞"
        } else {
            tvLike.text = likeCount.toString()
        }
    }

    /**
     * A logged-out user is sent to login, and the deferred task re-enters this method only when
     * called with 1. The dialog opens with the saved draft. Publishing goes through
     * ensurePhoneBoundThenComment rather than posting directly.
     */
    fun openCommentEditor() {
        if (!LoginManager.isLogin()) {
            setLoginNextTask {
                if (it == 1) {
                    openCommentEditor()
                }
            }
            startLogin()
            return
        }
        val commentDialog = CommentEditorDialog.newInstance(0, commentDraft)
        commentDialog.setPublishCallback {
            ensurePhoneBoundThenComment(commentDialog, it)
        }
        commentDialog.draftCallback = {
            commentDraft = it
        }
        commentDialog.show(supportFragmentManager, "CommentEditorDialog")
    }

    /**
     * Needs loaded data with a non-zero storyId and a non-null ugcId; otherwise it logs and
     * returns. openEditor is forwarded so the sheet can open its own editor at once, as the
     * start-up flags request.
     */
    fun openCommentsSheet(openEditor: Boolean = false) {
        val storyDetail = storyDetailViewModel.storyDetailResult.value?.data
        if (storyDetail == null || storyDetail.storyId == 0L || storyDetail.ugcId == null) {
            Logger.e(TAG, "[openCommentsSheet] failed.", true)
            return
        }
        Logger.e(TAG, "[openCommentsSheet] storyId = ${storyDetail.storyId} ugcId= ${storyDetail.ugcId} openEditor = ${openEditor}.", true)
        val commentsSheet = StoryCommentsSheet.newInstance(
            storyDetail.storyId.toString(),
            storyDetail.ugcId!!,
            openEditor,
            commentDraft
        )
        commentsSheet.draftCallback = {
            commentDraft = it
        }
        commentsSheet.show(supportFragmentManager, StoryCommentsSheet.TAG)
    }

    /**
     * Returns silently when YWRouter has no ILoginClientApi provider. Of the three callbacks, only
     * onCancel goes on to submitComment.
     */
    private fun ensurePhoneBoundThenComment(commentDialog: CommentEditorDialog, comment: String) {
        val loginApi = YWRouter.getProvider(ILoginClientApi::class.java) ?: return
        loginApi.ensurePhoneBound(
            this@StoryDetailActivity,
            object : IEnsurePhoneBoundCallback {
                override fun onSuccess() {
                    ReaderToast.makeTextWithMessage(
                        context,
                        "发布内容需绑定手机号～",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onError(code: Int, msg: String?) {
                    if (TextUtils.isEmpty(msg)) {
                        ReaderToast.makeTextWithMessage(
                            context,
                            msg ?: "评论失败",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onCancel() {
                    submitComment(commentDialog, comment)
                }
            })
    }

    /**
     * ugcId comes from the view model's current result, so it is null when no data has loaded. The
     * comment is posted with storyId in the top-comment slot.
     */
    private fun submitComment(
        commentDialog: CommentEditorDialog,
        comment: String
    ) {
        val ugcId = storyDetailViewModel.storyDetailResult.value?.data?.ugcId
        val topCommentId = storyId
        storyDetailViewModel.createComment(topCommentId, ugcId, comment).observe(this) {
            Logger.i(StoryCommentsSheet.TAG, "[createComment] result: msg = ${it.msg}", true)
            if (it.code == 0) {
                ReaderToast.makeTextWithMessage(
                    context,
                    "评论成功",
                    Toast.LENGTH_SHORT
                ).show()
                commentDialog.dismiss()
                // The draft is cleared 50 ms after the dismiss call rather than at once. If the
                // dialog's draft callback fires during that dismissal, the later clear still
                // leaves the draft empty.
                ivBack.postDelayed({ commentDraft = null }, 50L)
                // The reload refreshes the comment count and list after a successful post.
                storyDetailViewModel.loadStoryDetail(storyId)
            } else {
                ReaderToast.makeTextWithMessage(
                    context,
                    it.msg ?: "评论失败",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    companion object {

        private const val TAG: String = "StoryDetailActivity"
        const val BUNDLE_KEY_STORY_ID = "bundle_key_story_id"
        const val BUNDLE_KEY_OPEN_COMMENT = "bundle_key_open_comment"
        const val BUNDLE_KEY_OPEN_COMMENT_EDITOR = "bundle_key_open_comment_editor"


        /**
         * A null context is logged and ignored. The three values are stored under the keys that
         * onCreate reads back.
         */
        fun start(context: Context?, storyId: String, openComment: Boolean, openCommentEditor: Boolean) {
            if (context == null) {
                Logger.e(getTag(), "[start] failed, context is null.", true)
                return
            }
            val bundle = Bundle()
            bundle.putString(BUNDLE_KEY_STORY_ID, storyId)
            bundle.putBoolean(BUNDLE_KEY_OPEN_COMMENT, openComment)
            bundle.putBoolean(BUNDLE_KEY_OPEN_COMMENT_EDITOR, openCommentEditor)
            val intent = Intent(context, StoryDetailActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        /**
         * Exposes the private TAG so the companion's start can log under the activity's tag.
         */
        fun getTag():String {
            return TAG
        }
    }
}
