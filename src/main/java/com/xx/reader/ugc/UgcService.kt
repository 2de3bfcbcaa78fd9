/*
 * Gathers the reader's user-generated-content operations behind IUGCService. Network work follows
 * one path: a method builds a task, queues it on ReaderTaskHandler, and an anonymous
 * ReaderJSONNetTaskListener reads the JSON envelope and passes the result to the caller's typed
 * listener or CommonCallback. Screen entry points pack their arguments into a Bundle and add a
 * dialog fragment or panel through a FragmentManager, or put them in Intent extras and start an
 * activity. The only shared state is the lazily created chapterRoleAudioManager: queryRoleAudio
 * fills it and getRoleAudio reads it, so a query has to finish before the read returns fresh data.
 * Publishing is gated separately by verifyUGCPermission or checkLoginAndPhoneBound, which require
 * login and a bound phone.
 */
package com.xx.reader.ugc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.ILoginClientApi
import com.qq.reader.view.BaseDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.BookClubDetailModel
import com.xx.reader.api.bean.BookClubTabAuthorListModel
import com.xx.reader.api.bean.BookClubTabListModel
import com.xx.reader.api.bean.BookClubTabModel
import com.xx.reader.api.bean.ChapterEndRecommendInfo
import com.xx.reader.api.bean.ChapterOverInfo
import com.xx.reader.api.bean.ParaCommentImage
import com.xx.reader.api.bean.ParaCommentListModel
import com.xx.reader.api.bean.PostDetailModel
import com.xx.reader.api.bean.PostReplyDetailModel
import com.xx.reader.api.bean.ReplyModel
import com.xx.reader.api.bean.ReadPageClubListBean
import com.xx.reader.api.bean.medialine.MediaTextImageBean
import com.xx.reader.api.bean.role.ChapterRoleAudioInfo
import com.xx.reader.api.bean.role.InteractiveCommentBean
import com.xx.reader.api.bean.role.RoleDocumentBean
import com.xx.reader.api.listener.AuthorFollowListener
import com.xx.reader.api.listener.BookClubAuthorListListener
import com.xx.reader.api.listener.BookClubDetailListener
import com.xx.reader.api.listener.BookClubListForReadPageListener
import com.xx.reader.api.listener.BookClubTabListListener
import com.xx.reader.api.listener.BookClubTabListener
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.GoldenSentenceCommentPublishListener
import com.xx.reader.api.listener.ParaCommentListDismissListener
import com.xx.reader.api.listener.ParaCommentListListener
import com.xx.reader.api.listener.ParaDeleteListener
import com.xx.reader.api.listener.ParaPostListener
import com.xx.reader.api.listener.ParaPraiseListener
import com.xx.reader.api.listener.ParaReplyListener
import com.xx.reader.api.listener.PostCommentPublishListener
import com.xx.reader.api.listener.PostDeleteListener
import com.xx.reader.api.listener.PostDetailListListener
import com.xx.reader.api.listener.PostPraiseListener
import com.xx.reader.api.listener.PostReplyDetailListListener
import com.xx.reader.api.service.IUGCService
import com.xx.reader.main.usercenter.AccountService
import com.xx.reader.ugc.bookclub.BookClubCircleActivity
import com.xx.reader.ugc.bookclub.PostDetailActivity
import com.xx.reader.ugc.bookclub.PostReplyDetailActivity
import com.xx.reader.ugc.bookclub.fragment.PostReplyPanel
import com.xx.reader.ugc.para.ParaCommentPanel
import com.xx.reader.ugc.para.ParaReplyPanel
import com.xx.reader.ugc.readmenu.CorrectDialog
import com.xx.reader.ugc.role.ChapterRoleAudioManager
import com.xx.reader.ugc.role.goldedsentence.view.GoldenSentenceFragment
import com.xx.reader.ugc.role.goldedsentence.view.GoldenSentenceReplyPanel
import com.xx.reader.ugc.task.AuthorFollowTask
import com.xx.reader.ugc.task.CommentPraiseTask
import com.xx.reader.ugc.task.FetchInteractiveCommentTask
import com.xx.reader.ugc.task.GetBookClubAuthorListTask
import com.xx.reader.ugc.task.GetBookClubDetailTask
import com.xx.reader.ugc.task.GetBookClubListForReadPageTask
import com.xx.reader.ugc.task.GetBookClubTabListTask
import com.xx.reader.ugc.task.GetBookClubTabTask
import com.xx.reader.ugc.task.GetPostDetailListTask
import com.xx.reader.ugc.task.GetPostReplyDetailListTask
import com.xx.reader.ugc.task.GoldenSentenceDeleteTask
import com.xx.reader.ugc.task.GoldenSentencePraiseTask
import com.xx.reader.ugc.task.ParaCommentDeleteTask
import com.xx.reader.ugc.task.ParaCommentListTask
import com.xx.reader.ugc.task.ParaCommentPraiseTask
import com.xx.reader.ugc.task.ParaCommentPublishTask
import com.xx.reader.ugc.task.ParaCommentReplyTask
import com.xx.reader.ugc.task.PostDeleteTask
import com.xx.reader.ugc.task.PostPraiseTask
import com.xx.reader.ugc.task.PublishGoldenSentenceCommentTask
import com.xx.reader.ugc.task.PublishPostCommentTask
import com.xx.reader.ugc.task.PublishPostReplyTask
import com.xx.reader.ugc.task.QueryChapterEndRecommendInfoTask
import com.xx.reader.ugc.task.QueryChapterOverInfoTask
import com.xx.reader.ugc.task.QueryChapterRoleAudioInfoTask
import com.xx.reader.ugc.task.ReplyPraiseTask
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.router.YWRouter
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.reader.login.server.api.IPhoneBindCallback
import org.json.JSONObject

/**
 * A Kotlin object, so one instance serves the whole process, and every caller shares the audio
 * manager below and the same helper functions.
 */
object UgcService : IUGCService {
    /**
     * Built on first access (Kotlin's default lazy is synchronized) and never replaced afterwards.
     * queryRoleAudio writes each fetched ChapterRoleAudioInfo here, and getRoleAudio reads it back
     * synchronously by bid and cid.
     */
    internal val chapterRoleAudioManager by lazy { ChapterRoleAudioManager() }

    /** Hands a server answer on: code 0 is success, any other code (or a bad body) a failure with the answer's msg. */
    private fun deliverResult(str: String?, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
        val code: Int
        val msg: String
        try {
            // orEmpty turns a null body into "". org.json rejects that with a JSONException, so a
            // missing body ends in the catch as onFailed(-1, message) and never reaches the code
            // check.
            val json = JSONObject(str.orEmpty())
            // The default of -1 makes a body without a "code" field a failure. The parse* helpers
            // below use optInt's default of 0, so they treat the same body as success.
            code = json.optInt("code", -1)
            msg = json.optString("msg")
        } catch (e: Exception) {
            onFailed(-1, e.message.orEmpty())
            return
        }
        // Worked cases: {"code":0} calls onSuccess; {"code":3,"msg":"busy"} calls onFailed(3,
        // "busy"); {"code":5} calls onFailed(5, ""), because optString falls back to an empty
        // string.
        if (code == 0) onSuccess() else onFailed(code, msg)
    }

    /**
     * Whether the user may publish (comments, replies, posts): logged in, logging in first when
     * not, and with a bound phone. onSuccess(true) when both hold; a cancelled login or bind, or
     * an unbound phone, ends in onFailed.
     */
    fun verifyUGCPermission(activity: Activity?, callback: CommonCallback<Boolean>) {
        // A null activity fails synchronously with code -1, before any login work starts, so the
        // callback may run on the caller's own stack.
        if (activity == null) {
            callback.onFailed(-1, "no activity")
            return
        }
        // The same activity is passed twice to loginThenRun. The three lambdas turn its outcomes
        // into this callback's terms: success gives onSuccess(true), a login failure gives code -1
        // with its message (null becomes ""), and an unbound phone gives code -2.
        AccountService.loginThenRun(activity, activity,
            { callback.onSuccess(true) },
            { msg -> callback.onFailed(-1, msg.orEmpty()) },
            { callback.onFailed(-2, "phone not bound") })
    }

    // Responses carry a "code" field; "data" is only parsed when code is 0
    internal fun parseBookClubTabAuthorListModel(json: String): BookClubTabAuthorListModel? {
        // Invalid JSON throws here rather than returning null, so every caller wraps the call in
        // try/catch. Because optInt defaults to 0, a body with no "code" field is parsed as if it
        // succeeded.
        val jsonObject = JSONObject(json)
        val code = jsonObject.optInt("code")
        val data = jsonObject.optString("data")
        if (code == 0) {
            // If "data" is missing, optString yields "", and Gson returns null for empty input. So
            // code 0 can still produce a null model, and listeners have to accept null on the
            // success path.
            return Gson().fromJson(data, BookClubTabAuthorListModel::class.java)
        }
        return null
    }

    /**
     * Same envelope rule as the helper above: only code 0 reaches Gson, and any other code returns
     * null instead of throwing.
     */
    internal fun parseBookClubDetailModel(json: String): BookClubDetailModel? {
        val jsonObject = JSONObject(json)
        val code = jsonObject.optInt("code")
        val data = jsonObject.optString("data")
        if (code == 0) {
            return Gson().fromJson(data, BookClubDetailModel::class.java)
        }
        return null
    }

    /**
     * Same envelope rule. getBookClubTab hands the possibly null result straight to the listener's
     * onSuccess.
     */
    internal fun parseBookClubTabModel(json: String): BookClubTabModel? {
        val jsonObject = JSONObject(json)
        val code = jsonObject.optInt("code")
        val data = jsonObject.optString("data")
        if (code == 0) {
            return Gson().fromJson(data, BookClubTabModel::class.java)
        }
        return null
    }

    /**
     * Same envelope rule, used only by getBookClubTabList.
     */
    internal fun parseBookClubTabListModel(json: String): BookClubTabListModel? {
        val jsonObject = JSONObject(json)
        val code = jsonObject.optInt("code")
        val data = jsonObject.optString("data")
        if (code == 0) {
            return Gson().fromJson(data, BookClubTabListModel::class.java)
        }
        return null
    }

    /**
     * Same envelope rule. queryInteractiveComment is the one caller that turns the null result
     * into an explicit failure.
     */
    internal fun parseInteractiveComment(json: String): InteractiveCommentBean? {
        val jsonObject = JSONObject(json)
        val code = jsonObject.optInt("code")
        val data = jsonObject.optString("data")
        if (code == 0) {
            return Gson().fromJson(data, InteractiveCommentBean::class.java)
        }
        return null
    }

    /**
     * Same envelope rule. loadParaComments forwards a null result through onSuccess, not onFailed.
     */
    internal fun parseParaCommentListModel(json: String): ParaCommentListModel? {
        val jsonObject = JSONObject(json)
        val code = jsonObject.optInt("code")
        val data = jsonObject.optString("data")
        if (code == 0) {
            return Gson().fromJson(data, ParaCommentListModel::class.java)
        }
        return null
    }

    /**
     * Private, unlike its siblings, so only getPostDetail in this object can reach it.
     */
    private fun parsePostDetailModel(json: String): PostDetailModel? {
        val jsonObject = JSONObject(json)
        val code = jsonObject.optInt("code")
        val data = jsonObject.optString("data")
        if (code == 0) {
            return Gson().fromJson(data, PostDetailModel::class.java)
        }
        return null
    }

    /**
     * Same envelope rule, used by getPostReplyDetail.
     */
    internal fun parsePostReplyDetailModel(json: String): PostReplyDetailModel? {
        val jsonObject = JSONObject(json)
        val code = jsonObject.optInt("code")
        val data = jsonObject.optString("data")
        if (code == 0) {
            return Gson().fromJson(data, PostReplyDetailModel::class.java)
        }
        return null
    }

    /**
     * Returns the nested ReadPageClubListBean.Data type, so the body's "data" object maps straight
     * onto Data rather than onto the outer bean.
     */
    internal fun parseReadPageClubList(json: String): ReadPageClubListBean.Data? {
        val jsonObject = JSONObject(json)
        val code = jsonObject.optInt("code")
        val data = jsonObject.optString("data")
        if (code == 0) {
            return Gson().fromJson(data, ReadPageClubListBean.Data::class.java)
        }
        return null
    }

    /**
     * Fetches the interactive comment for a book and chapter. bid and cid may be null and are
     * passed to the task unchanged.
     */
    override fun queryInteractiveComment(
        bid: Long?,
        cid: Long?,
        callback: CommonCallback<InteractiveCommentBean>
    ) {
        ReaderTaskHandler.getInstance().addTask(
            FetchInteractiveCommentTask(
                bid,
                cid,
                object : ReaderJSONNetTaskListener {
                    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                        try {
                            // The try covers both invalid JSON and Gson errors, and both end in
                            // onFailed(-1, message).
                            val bean = parseInteractiveComment(str.orEmpty())
                            // The only network method here that reports a null model as a failure:
                            // a non-zero code, or an absent data field, gives onFailed(-1, "data
                            // is null").
                            if (bean != null) {
                                callback.onSuccess(bean)
                            } else {
                                callback.onFailed(-1, "data is null")
                            }
                        } catch (e: Exception) {
                            callback.onFailed(-1, e.message.orEmpty())
                        }
                    }

                    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                        callback.onFailed(-1, e?.message.orEmpty())
                    }
                }
            )
        )
    }

    /**
     * The callback is optional, so the call can also serve as a prefetch that only fills
     * chapterRoleAudioManager for later getRoleAudio reads.
     */
    override fun queryRoleAudio(
        bid: Long?,
        cid: Long?,
        callback: CommonCallback<ChapterRoleAudioInfo>?
    ) {
        ReaderTaskHandler.getInstance().addTask(
            QueryChapterRoleAudioInfoTask(
                bid,
                cid,
                object : ReaderJSONNetTaskListener {
                    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                        try {
                            // No code check is made here: whatever "data" holds is parsed,
                            // whatever the envelope's code.
                            val data = JSONObject(str.orEmpty()).optString("data")
                            val info = Gson().fromJson(data, ChapterRoleAudioInfo::class.java)
                            // The manager is updated before the callback runs, so a getRoleAudio
                            // call made from inside onSuccess already sees this info.
                            chapterRoleAudioManager.saveRoleAudioInfo(bid, cid, info)
                            callback?.onSuccess(info)
                        } catch (e: Exception) {
                            callback?.onFailed(-1, e.message.orEmpty())
                        }
                    }

                    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                        callback?.onFailed(-1, e?.message.orEmpty())
                    }
                }
            )
        )
    }

    /**
     * Loads the chapter-over info for one chapter id. Like queryRoleAudio it ignores the envelope
     * code and parses "data" directly.
     */
    override fun queryChapterOver(
        cid: Long?,
        callback: CommonCallback<ChapterOverInfo>?
    ) {
        ReaderTaskHandler.getInstance().addTask(
            QueryChapterOverInfoTask(
                cid,
                object : ReaderJSONNetTaskListener {
                    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                        try {
                            val data = JSONObject(str.orEmpty()).optString("data")
                            // If "data" is absent, Gson gets "" and returns null, and that null is
                            // handed to onSuccess rather than onFailed.
                            callback?.onSuccess(Gson().fromJson(data, ChapterOverInfo::class.java))
                        } catch (e: Exception) {
                            callback?.onFailed(-1, e.message.orEmpty())
                        }
                    }

                    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                        callback?.onFailed(-1, e?.message.orEmpty())
                    }
                }
            )
        )
    }

    /**
     * A synchronous cache read with no network call. It returns only what the manager holds for
     * this bid and cid, so callers normally run queryRoleAudio first.
     */
    override fun getRoleAudio(
        bid: Long?,
        cid: Long?
    ): ChapterRoleAudioInfo? {
        return chapterRoleAudioManager.getRoleAudioInfo(bid, cid)
    }

    override fun showGoldenSentenceDialog(
        scope: FragmentActivity?,
        bid: String?,
        roleId: String?,
        audioId: String?,
        cid: String?,
        timeRange: Long?,
        paraIndex: Int,
        src: Int,
        dismissListener: BaseDialogFragment.OnDismissListener?,
        goldenAudio: RoleDocumentBean.RoleAudio.Audio?,
        pos: Int?
    ) {
        // The dismiss listener is attached before anything else, but the fragment is shown only
        // inside the audioId block below.
        GoldenSentenceFragment().apply {
            this.onDismissListener = dismissListener
            val bundle = Bundle()
            // All the arguments and the show call sit inside this let, so a null audioId means no
            // dialog at all. Inside, audioId is stored under "cbid", cid under "ccid" and bid
            // under "ugcId".
            audioId?.let {
                bundle.putString("cbid", it)
                bundle.putString("ccid", cid)
                bundle.putString("ugcId", bid)
                bundle.putInt("src", src)
                bundle.putInt("paraIndex", paraIndex)
                bundle.putString("roleId", roleId)
                // timeRange is stored under "audio_id", and a null timeRange becomes 0L.
                bundle.putLong("audio_id", timeRange ?: 0)
                // Not every caller passes an audio. When goldenAudio is null the key is left out
                // rather than stored as null, so the fragment finds no entry at all.
                if (goldenAudio != null) {
                    bundle.putParcelable("bundle_key_gold_voice_audio", goldenAudio)
                }

                // The position key is written only when pos is non-null, so the fragment can tell
                // whether a position was given by whether the key exists.
                pos?.let {
                    bundle.putInt("bundle_key_gold_voice_audio_position", pos)
                }
                arguments = bundle
                // DialogFragment.show commits with a plain commit, which throws
                // IllegalStateException once the host has saved its state. The catch only prints
                // the trace, so in that case the dialog simply does not appear.
                try {
                    // A null scope, or one without a support FragmentManager, skips show without
                    // any error.
                    scope?.supportFragmentManager?.let { fm ->
                        show(fm, "GoldenSentenceFragment")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    override fun openBookClubList(
        bookId: String?,
        source: Int,
        callback: BookClubListForReadPageListener
    ) {
        // Copied into a local val so the null check below smart-casts it to a non-null String for
        // the task.
        val realBookId = bookId
        // A null bookId is logged and reported through onFailed synchronously, and no task is
        // queued.
        if (realBookId == null) {
            Logger.e("UgcService", "getReadPageClubList bookId is null")
            callback.onFailed("bookId is null")
            return
        }
        ReaderTaskHandler.getInstance().addTask(
            GetBookClubListForReadPageTask(
                realBookId,
                source,
                object : ReaderJSONNetTaskListener {
                    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                        try {
                            // A non-zero envelope code makes parseReadPageClubList return null,
                            // and that null goes to onSuccess. Only a parse exception reaches
                            // onFailed.
                            callback.onSuccess(parseReadPageClubList(str.orEmpty()))
                        } catch (e: Exception) {
                            callback.onFailed(e.message.orEmpty())
                        }
                    }

                    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                        callback.onFailed(e?.message.orEmpty())
                    }
                }
            )
        )
    }

    /**
     * Same flow as queryChapterOver: no code check, a nullable callback, and code -1 on any parse
     * or connection error.
     */
    override fun queryChapterRecommend(
        cid: Long?,
        callback: CommonCallback<ChapterEndRecommendInfo>?
    ) {
        ReaderTaskHandler.getInstance().addTask(
            QueryChapterEndRecommendInfoTask(
                cid,
                object : ReaderJSONNetTaskListener {
                    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                        try {
                            val data = JSONObject(str.orEmpty()).optString("data")
                            callback?.onSuccess(Gson().fromJson(data, ChapterEndRecommendInfo::class.java))
                        } catch (e: Exception) {
                            callback?.onFailed(-1, e.message.orEmpty())
                        }
                    }

                    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                        callback?.onFailed(-1, e?.message.orEmpty())
                    }
                }
            )
        )
    }

    /**
     * Returns silently when source is null. tabId travels under the "tabIndex" extra. Starting
     * from an Activity means no new-task flag is needed.
     */
    fun openBookClubCircle(
        source: Activity?,
        cbid: Long,
        tabId: Int,
        fromBookEnd: Boolean
    ) {
        source ?: return
        val intent = Intent(source, BookClubCircleActivity::class.java)
        intent.putExtra("cbid", cbid)
        intent.putExtra("tabIndex", tabId)
        intent.putExtra("fromBookEnd", fromBookEnd)
        source.startActivity(intent)
    }

    override fun showShareCard(
        cbid: String?,
        ccid: String?,
        paraIndex: Int,
        paragraphContent: String,
        selectContent: String,
        selectPosition: Int,
        errorLimit: Int,
        supportFragmentManager: FragmentManager,
        action: () -> Unit
    ) {
        // Every value travels in the arguments Bundle under the "key_" names, which lets the
        // fragment framework restore it when the dialog is recreated.
        val correctDialog = CorrectDialog()
        correctDialog.arguments = Bundle().apply {
            putString("key_cbid", cbid)
            putString("key_ccid", ccid)
            putInt("key_para_index", paraIndex)
            putString("key_para_content", paragraphContent)
            putString("key_select_content", selectContent)
            putInt("key_select_index", selectPosition)
            putInt("key_input_limit", errorLimit)
        }
        // action runs through the dialog's dismissListener, so the caller learns about dismissal
        // and not about what the user entered.
        correctDialog.dismissListener = action
        // commitAllowingStateLoss does not throw after the host has saved its state, but in that
        // case the added dialog can be lost when the state is restored.
        supportFragmentManager.beginTransaction()
            .add(correctDialog, "CorrectDialog")
            .commitAllowingStateLoss()
    }

    override fun openPostDetail(
        source: Context,
        cbid: String,
        topicId: String,
        bid: String?,
        jumpToCommentDetail: Boolean
    ) {
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
        // context. No flag is set here, so source should be an Activity.
        val intent = Intent(source, PostDetailActivity::class.java)
        intent.putExtra("cbid", cbid)

        // topicId is stored as "postId" and bid as "commentId". jumpToCommentDetail becomes
        // "anchorCommentList", which asks the detail screen to anchor on its comment list.
        intent.putExtra("postId", topicId)
        intent.putExtra("commentId", bid)
        intent.putExtra("anchorCommentList", jumpToCommentDetail)

        source.startActivity(intent)
    }

    fun publishGoldenSentenceComment(
        levelOne: Long,
        levelTwo: Long,
        levelThree: Long,
        parentUgcId: String,
        rootUgcId: String,
        content: String,
        callback: GoldenSentenceCommentPublishListener
    ) {
        // No login or phone check happens here. In this object the gates are verifyUGCPermission
        // and checkLoginAndPhoneBound, which callers run before publishing.
        ReaderTaskHandler.getInstance().addTask(
            PublishGoldenSentenceCommentTask(
                levelOne,
                levelTwo,
                levelThree,
                parentUgcId,
                rootUgcId,
                content,
                object : ReaderJSONNetTaskListener {
                    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                        // Success requires code 0 in the body. Any other code arrives in onFailed
                        // with the server's own code and msg.
                        deliverResult(str, { callback.onSuccess() }, { code, msg -> callback.onFailed(code, msg) })
                    }

                    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                        callback.onFailed(-1, e?.message.orEmpty())
                    }
                }
            )
        )
    }

    override fun openParagraphCommentList(
        source: FragmentManager,
        prefix: String,
        bid: Long,
        cid: Int,
        listener: ParaCommentListDismissListener?,
        sortType: Int,
        preloadTime: Long,
    ) {
        // A paragraph comment list uses fromType 0, and openImageCommentList uses 1, so the panel
        // can tell the two apart.
        val paraCommentPanel = ParaCommentPanel()
        paraCommentPanel.setParaCommentListDismissListener(listener)
        paraCommentPanel.arguments = Bundle().apply {
            putInt("fromType", 0)
            // prefix is stored as "cbid", bid as "ccid" and cid as "paragraphOffset". preloadTime
            // goes under "delay".
            putString("cbid", prefix)
            putLong("ccid", bid)
            putInt("paragraphOffset", cid)
            putInt("sort_type", sortType)
            putLong("delay", preloadTime)
        }
        // The tag is not unique: add does not replace an existing fragment with the same tag, so
        // two calls stack two panels.
        source.beginTransaction().add(paraCommentPanel, "ParaCommentPanel").commitAllowingStateLoss()
    }

    override fun openImageCommentList(
        source: FragmentManager,
        image: MediaTextImageBean,
        bid: String,
        cid: Long,
        paragraphOffset: Int,
        listener: ParaCommentListDismissListener?,
        sortType: Int,
        preloadTime: Long,
    ) {
        val paraCommentPanel = ParaCommentPanel()
        paraCommentPanel.setParaCommentListDismissListener(listener)
        paraCommentPanel.arguments = Bundle().apply {
            putInt("fromType", 1)
            // The image travels as a Serializable under "quoteImage". This is the only argument
            // the paragraph variant does not have.
            putSerializable("quoteImage", image)
            putString("cbid", bid)
            putLong("ccid", cid)
            putInt("paragraphOffset", paragraphOffset)
            putInt("sort_type", sortType)
            putLong("delay", preloadTime)
        }
        source.beginTransaction().add(paraCommentPanel, "ParaCommentPanel").commitAllowingStateLoss()
    }

    fun postParagraphComment(
        fromType: Int,
        cbid: String,
        bid: Long,
        paragraphOffset: Int,
        quoteMsg: String,
        content: String,
        image: ParaCommentImage?, listener: ParaPostListener
    ) {
        // The task takes quoteMsg before paragraphOffset, the reverse of this method's parameter
        // order. Their types differ (String and Int), so swapping them would fail to compile.
        ReaderTaskHandler.getInstance().addTask(
            ParaCommentPublishTask(
                fromType, cbid, bid, quoteMsg, paragraphOffset, content, image,
                object : ReaderJSONNetTaskListener {
                    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                        deliverResult(str, { listener.onSuccess() }, { code, msg -> listener.onFailed(code, msg) })
                    }

                    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                        listener.onFailed(-1, e?.message.orEmpty())
                    }
                }
            )
        )
    }

    fun paraReply(
        fromType: Int,
        cbid: String,
        bid: Long,
        sortType: Int,
        quoteMsg: String,
        rootUgcId: String,
        replyContent: String,
        replyPrefix: String?,
        listener: ParaReplyListener
    ) {
        // Unlike the other publish paths, a success here carries a ReplyModel, and a failure
        // carries only a message, with no code.
        val task = ParaCommentReplyTask(rootUgcId, replyContent, object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                try {
                    val json = JSONObject(str.orEmpty())
                    // Only code 0 is a reply; its "data" becomes the model.
                    if (json.optInt("code") == 0) {
                        // optInt defaults to 0, so a body without a "code" field is also parsed as
                        // a reply.
                        listener.onSuccess(Gson().fromJson(json.optString("data"), ReplyModel::class.java))
                    } else {
                        listener.onFailed(json.optString("msg"))
                    }
                } catch (e: Exception) {
                    listener.onFailed(e.message.orEmpty())
                }
            }

            override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                listener.onFailed(e?.message.orEmpty())
            }
        })
        // The setters must all run before addTask below, because the task may start as soon as it
        // is queued. cbid goes to setBid, bid to setCcid and sortType to setParagraphOffset.
        task.setFromType(fromType)
        task.setBid(cbid)
        task.setReplyPrefix(replyPrefix)
        task.setQuoteMsg(quoteMsg)
        task.setCcid(bid)
        task.setParagraphOffset(sortType)
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * 删除段评
     */
    fun deleteParagraphComment(
        cbid: String,
        bid: String,
        callback: ParaDeleteListener
    ) {
        // Both the server's failure code and a connection error (code -1) reach the same onFailed,
        // so the listener cannot tell a network problem from a rejected delete by the code alone.
        ReaderTaskHandler.getInstance().addTask(
            ParaCommentDeleteTask(cbid, bid, object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                    deliverResult(str, { callback.onSuccess() }, { code, msg -> callback.onFailed(code, msg) })
                }

                override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                    callback.onFailed(-1, e?.message.orEmpty())
                }
            })
        )
    }

    /**
     * 获取段评列表
     */
    override fun loadParaComments(
        cbid: String,
        paraId: Long,
        page: Int,
        sortType: Int,
        pageSize: Int,
        delay: Long,
        listener: ParaCommentListListener
    ) {
        // page and pageSize go to the task as given. A non-zero envelope code gives the listener a
        // null model through onSuccess.
        val task = ParaCommentListTask(cbid, paraId, page, sortType, pageSize, object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                try {
                    listener.onSuccess(parseParaCommentListModel(str.orEmpty()))
                } catch (e: Exception) {
                    listener.onFailed(e.message.orEmpty())
                }
            }

            override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                listener.onFailed(e?.message.orEmpty())
            }
        })
        // A delay of 0 queues the task at once. Any other value, negative ones included, takes the
        // delayed addTask overload.
        if (delay != 0L) {
            ReaderTaskHandler.getInstance().addTask(task, delay)
        } else {
            ReaderTaskHandler.getInstance().addTask(task)
        }
    }

    /**
     * 点赞段评
     */
    fun paraCommentPraise(
        cbid: String,
        bid: String,
        like: Int,
        listener: ParaPraiseListener
    ) {
        // like is forwarded unchanged. Its meaning, and whether the same call also removes a
        // praise, is decided by ParaCommentPraiseTask, not here.
        ReaderTaskHandler.getInstance().addTask(
            ParaCommentPraiseTask(cbid, bid, like, object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                    deliverResult(str, { listener.onSuccess() }, { code, msg -> listener.onFailed(code, msg) })
                }

                override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                    listener.onFailed(-1, e?.message.orEmpty())
                }
            })
        )
    }

    fun showParaReplyPanel(
        source: FragmentManager,
        fromType: Int,
        cbid: String,
        bid: Long,
        sortType: Int,
        ugcId: String,
        nickName: String?,
        replyOwnerContent: String?,
        listener: ParaReplyListener
    ) {
        // The reply listener is set directly on the panel rather than in the Bundle, so a panel
        // recreated by the framework after process death comes back without it.
        ParaReplyPanel().apply {
            setParaReplyListener(listener)
            arguments = Bundle().apply {
                putInt("fromType", fromType)
                putString("cbid", cbid)
                // bid is stored as "ccid" and sortType as "paragraphOffset", the same mapping that
                // paraReply gives its task.
                putLong("ccid", bid)

                putInt("paragraphOffset", sortType)
                putString("nickName", nickName)
                putString("replyOwnerContent", replyOwnerContent)
                putString("ugcId", ugcId)
                // isReply true opens the panel in reply mode. showParaPost uses the same panel
                // class with false.
                putBoolean("isReply", true)
            }
        }.apply {
            source.beginTransaction().add(this, "ParaReplyPanel").commitAllowingStateLoss()
        }
    }

    override fun showParaPost(
        source: FragmentManager,
        fromType: Int,
        cbid: String,
        bid: Long,
        sortType: Int,
        paraContent: String,
        listener: ParaPostListener,
        dismissListener: (() -> Unit)?
    ) {
        // The post listener and the optional dismiss lambda are plain setter calls, so they are
        // not kept in the arguments Bundle.
        ParaReplyPanel().apply {
            setParaPostListener(listener)
            setParaPostDismissListener(dismissListener)
            arguments = Bundle().apply {
                putInt("fromType", fromType)
                putString("paraContent", paraContent)
                putBoolean("isReply", false)
                putString("cbid", cbid)
                putLong("ccid", bid)
                putInt("paragraphOffset", sortType)
            }
        }.run {

            // run returns the commit's transaction id, and that id is discarded.
            source.beginTransaction().add(this, "ParaReplyPanel").commitAllowingStateLoss()
        }
    }

    /**
     * 获取BookClub Tab相关信息
     */
    fun getBookClubTab(cbid: String, listener: BookClubTabListener) {
        // A non-zero code reaches the listener as onSuccess(null). Only invalid JSON or a
        // connection error calls onFailed.
        ReaderTaskHandler.getInstance().addTask(
            GetBookClubTabTask(cbid, object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                    try {
                        listener.onSuccess(parseBookClubTabModel(str.orEmpty()))
                    } catch (e: Exception) {
                        listener.onFailed(e.message.orEmpty())
                    }
                }

                override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                    listener.onFailed(e?.message.orEmpty())
                }
            })
        )
    }

    /**
     * 获取BookClub详情
     */
    fun getBookClubDetail(cbid: String, listener: BookClubDetailListener) {
        // Same envelope handling as getBookClubTab: the detail model can be null inside onSuccess.
        ReaderTaskHandler.getInstance().addTask(
            GetBookClubDetailTask(cbid, object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                    try {
                        listener.onSuccess(parseBookClubDetailModel(str.orEmpty()))
                    } catch (e: Exception) {
                        listener.onFailed(e.message.orEmpty())
                    }
                }

                override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                    listener.onFailed(e?.message.orEmpty())
                }
            })
        )
    }

    /**
     * 获取BookClub Tab列表相关信息
     */
    fun getBookClubTabList(cbid: String, tubId: String, sortType: Int, page: Int, listener: BookClubTabListListener) {
        // tubId, sortType and page go to the task in the same order as this method's parameters.
        ReaderTaskHandler.getInstance().addTask(
            GetBookClubTabListTask(cbid, tubId, sortType, page, object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                    try {
                        listener.onSuccess(parseBookClubTabListModel(str.orEmpty()))
                    } catch (e: Exception) {
                        listener.onFailed(e.message.orEmpty())
                    }
                }

                override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                    listener.onFailed(e?.message.orEmpty())
                }
            })
        )
    }

    /**
     * 获取PostDetail相关信息
     */
    fun getPostDetail(
        cbid: String,
        id: String,
        sortType: Int,
        cursor: String?,
        pageSize: Int,
        pageNum: Int,
        isDocumentAnchor: Boolean,
        pageType: Int,
        highLightId: Int,
        listener: PostDetailListListener
    ) {
        // All nine request values go to GetPostDetailListTask in this method's own order. cursor
        // may be null and is passed along as is.
        ReaderTaskHandler.getInstance().addTask(
            GetPostDetailListTask(
                cbid,
                id,
                sortType,
                cursor,
                pageSize,
                pageNum,
                isDocumentAnchor,
                pageType,
                highLightId,
                object : ReaderJSONNetTaskListener {
                    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                        // Parsed like getPostReplyDetail: a non-zero code gives a null model.
                        try {
                            listener.onSuccess(parsePostDetailModel(str.orEmpty()))
                        } catch (e: Exception) {
                            listener.onFailed(e.message.orEmpty())
                        }
                    }

                    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                        listener.onFailed(e?.message.orEmpty())
                    }
                }
            )
        )
    }

    /**
     * 获取PostReply的二级回复列表详情
     */
    fun getPostReplyDetail(
        cbid: String,
        id: String,
        cursor: String?,
        sortType: Int,
        pageSize: Int,
        isDocumentAnchor: Boolean,
        pageNum: Int,
        pageType: Int,
        listener: PostReplyDetailListListener
    ) {
        // The order here differs from getPostDetail: cursor comes before sortType, and pageNum
        // after isDocumentAnchor. The task takes the same order as this method.
        ReaderTaskHandler.getInstance().addTask(
            GetPostReplyDetailListTask(
                cbid,
                id,
                cursor,
                sortType,
                pageSize,
                isDocumentAnchor,
                pageNum,
                pageType,
                object : ReaderJSONNetTaskListener {
                    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                        try {
                            listener.onSuccess(parsePostReplyDetailModel(str.orEmpty()))
                        } catch (e: Exception) {
                            listener.onFailed(e.message.orEmpty())
                        }
                    }

                    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                        listener.onFailed(e?.message.orEmpty())
                    }
                }
            )
        )
    }

    /**
     * 获取Tab作者列表
     */
    fun getTabAuthorList(cbid: String, tabId: Int, pageNum: Int, pageSize: Int, listener: BookClubAuthorListListener) {
        // The task takes pageNum, pageSize and then tabId, unlike this method's tabId-first order.
        // All three are Int, so a reordering here would compile and send wrong values.
        ReaderTaskHandler.getInstance().addTask(
            GetBookClubAuthorListTask(cbid, pageNum, pageSize, tabId, object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                    try {
                        listener.onSuccess(parseBookClubTabAuthorListModel(str.orEmpty()))
                    } catch (e: Exception) {
                        listener.onFailed(e.message.orEmpty())
                    }
                }

                override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                    listener.onFailed(e?.message.orEmpty())
                }
            })
        )
    }

    /**
     * 展示帖子评论面板
     */
    fun showPostReplyPanel(
        source: FragmentManager,
        cbid: String,
        postId: String?,
        ugcLevel1Id: String,
        ugcLevel2Id: String,
        from: String
    ) {
        // A first-level comment panel: isReply false and no nickname. ugcLevel1Id becomes
        // "parentUgcId", ugcLevel2Id becomes "rootUgcId", and postId is stored as "postTag".
        PostReplyPanel().apply {
            this.arguments = Bundle().apply {
                putString("cbid", cbid)
                putString("postTag", postId)
                putString("parentUgcId", ugcLevel1Id)
                putString("rootUgcId", ugcLevel2Id)
                putBoolean("isReply", false)
                putString("source", from)
            }
        }.apply {
            source.beginTransaction().add(this, "PostReplyPanel").commitAllowingStateLoss()
        }
    }

    /**
     * 展示帖子评论面板，支持replyNickname
     */
    fun showPostReplyPanelWithNickname(
        source: FragmentManager,
        cbid: String,
        postId: String?,
        ugcLevel1Id: String,
        ugcLevel2Id: String,
        replyNickname: String?,
        from: String,
    ) {
        // Same keys as showPostReplyPanel, plus "reply_nickname", with isReply true. A null
        // nickname is stored as a null entry.
        PostReplyPanel().apply {
            this.arguments = Bundle().apply {
                putString("cbid", cbid)
                putString("reply_nickname", replyNickname)
                putString("postTag", postId)
                putString("parentUgcId", ugcLevel1Id)
                putString("rootUgcId", ugcLevel2Id)
                putBoolean("isReply", true)
                putString("source", from)
            }
        }.apply {
            source.beginTransaction().add(this, "PostReplyPanel").commitAllowingStateLoss()
        }
    }

    /**
     * 打开PostReply详情页面
     */
    fun openPostReplyDetail(
        context: Context,
        cbid: String,
        postId: String,
        commentId: String,
        replyId: String?,
    ) {
        // replyId may be null, and putExtra then stores a null String. commentId and postId are
        // always non-null here.
        Intent(context, PostReplyDetailActivity::class.java).apply {
            putExtra("cbid", cbid)
            putExtra("commentId", commentId)
            putExtra("replyId", replyId)
            putExtra("postId", postId)
        }.run {
            context.startActivity(this)
        }
    }

    /**
     * 发布帖子评论（一级）
     */
    fun publishPostComment(
        cbid: String,
        postId: String?,
        ugcLevel1Id: String,
        ugcLevel2Id: String,
        content: String,
        listener: PostCommentPublishListener
    ) {
        // Creates a top-level comment. Success depends only on code 0 in the body; there is no
        // model to return.
        ReaderTaskHandler.getInstance().addTask(
            PublishPostCommentTask(
                cbid, postId, ugcLevel1Id, ugcLevel2Id, content,
                object : ReaderJSONNetTaskListener {
                    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                        deliverResult(str, { listener.onSuccess() }, { code, msg -> listener.onFailed(code, msg) })
                    }

                    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                        listener.onFailed(-1, e?.message.orEmpty())
                    }
                }
            )
        )
    }

    /**
     * 发布帖子回复（二级）
     */
    fun publishPostReply(
        cbid: String,
        postTag: String?,
        ugcLevel1Id: String,
        ugcLevel2Id: String,
        content: String,
        extend: String,
        listener: PostCommentPublishListener
    ) {
        // Adds extend to what publishPostComment sends and reports through the same
        // PostCommentPublishListener type.
        ReaderTaskHandler.getInstance().addTask(
            PublishPostReplyTask(
                cbid, postTag, ugcLevel1Id, ugcLevel2Id, content, extend,
                object : ReaderJSONNetTaskListener {
                    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                        deliverResult(str, { listener.onSuccess() }, { code, msg -> listener.onFailed(code, msg) })
                    }

                    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                        listener.onFailed(-1, e?.message.orEmpty())
                    }
                }
            )
        )
    }

    /**
     * 删除帖子
     */
    fun deletePost(
        cbid: String,
        ugcId: String,
        postTag: Int,
        listener: PostDeleteListener
    ) {
        // postTag is an Int here, whereas the publish methods take a String postTag or postId.
        ReaderTaskHandler.getInstance().addTask(
            PostDeleteTask(cbid, ugcId, postTag, object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                    deliverResult(str, { listener.onSuccess() }, { code, msg -> listener.onFailed(code, msg) })
                }

                override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                    listener.onFailed(-1, e?.message.orEmpty())
                }
            })
        )
    }

    /**
     * 点赞评论
     */
    fun commentPraise(cbid: String, ugcId: String, like: Int, listener: PostPraiseListener) {
        // Same flow as postPraise and replyPraise below: only the task class differs, and like is
        // forwarded unchanged.
        ReaderTaskHandler.getInstance().addTask(
            CommentPraiseTask(cbid, ugcId, like, object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                    deliverResult(str, { listener.onSuccess() }, { code, msg -> listener.onFailed(code, msg) })
                }

                override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                    listener.onFailed(-1, e?.message.orEmpty())
                }
            })
        )
    }

    /**
     * 点赞帖子
     */
    fun postPraise(cbid: String, ugcId: String, like: Int, listener: PostPraiseListener) {
        // Praise for the post itself, reported through the same PostPraiseListener as comment and
        // reply praise.
        ReaderTaskHandler.getInstance().addTask(
            PostPraiseTask(cbid, ugcId, like, object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                    deliverResult(str, { listener.onSuccess() }, { code, msg -> listener.onFailed(code, msg) })
                }

                override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                    listener.onFailed(-1, e?.message.orEmpty())
                }
            })
        )
    }

    /**
     * 点赞回复
     */
    fun replyPraise(cbid: String, ugcId: String, like: Int, listener: PostPraiseListener) {
        // Praise for a reply, using the same code-0 rule through deliverResult.
        ReaderTaskHandler.getInstance().addTask(
            ReplyPraiseTask(cbid, ugcId, like, object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                    deliverResult(str, { listener.onSuccess() }, { code, msg -> listener.onFailed(code, msg) })
                }

                override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                    listener.onFailed(-1, e?.message.orEmpty())
                }
            })
        )
    }

    /**
     * 黄金句回复面板
     */
    fun showGoldenSentenceReplyPanel(
        source: FragmentManager,
        cbid: Long,
        ccid: Long,
        bid: Long,
        ugcLevel1Id: String,
        ugcLevel2Id: String,
        listener: GoldenSentenceCommentPublishListener
    ) {
        // Names shift here: the Long cbid, ccid and bid fill the "ugcLevel1Id" to "ugcLevel3Id"
        // keys, while the String parameters named ugcLevel1Id and ugcLevel2Id fill "parentUgcId"
        // and "rootUgcId".
        GoldenSentenceReplyPanel().apply {
            this.setListener(listener)
            this.arguments = Bundle().apply {
                putLong("ugcLevel1Id", cbid)
                putLong("ugcLevel2Id", ccid)
                putLong("ugcLevel3Id", bid)
                putString("parentUgcId", ugcLevel1Id)
                putString("rootUgcId", ugcLevel2Id)
            }
        }.apply {
            source.beginTransaction().add(this, "GoldenSentenceReplyPanel").commitAllowingStateLoss()
        }
    }

    /**
     * 删除黄金句
     */
    fun deleteGoldenSentence(
        commentTag: Long,
        cbid: String,
        eventTag: Int,
        level: Int,
        listener: PostDeleteListener
    ) {
        // Reuses PostDeleteListener. commentTag, cbid, eventTag and level go to the task in that
        // order.
        ReaderTaskHandler.getInstance().addTask(
            GoldenSentenceDeleteTask(
                commentTag,
                cbid,
                eventTag,
                level,
                object : ReaderJSONNetTaskListener {
                    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                        deliverResult(str, { listener.onSuccess() }, { code, msg -> listener.onFailed(code, msg) })
                    }

                    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                        listener.onFailed(-1, e?.message.orEmpty())
                    }
                }
            )
        )
    }

    /**
     * 点赞黄金句
     */
    override fun praisePost(
        bid: String,
        cid: String,
        cbid: Int,
        ccid: Int,
        isPreComment: Int,
        listener: PostPraiseListener
    ) {
        // Parameters are forwarded positionally: the Strings bid and cid first, then the Ints
        // cbid, ccid and isPreComment.
        ReaderTaskHandler.getInstance().addTask(
            GoldenSentencePraiseTask(
                bid,
                cid,
                cbid,
                ccid,
                isPreComment,
                object : ReaderJSONNetTaskListener {
                    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                        deliverResult(str, { listener.onSuccess() }, { code, msg -> listener.onFailed(code, msg) })
                    }

                    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                        listener.onFailed(-1, e?.message.orEmpty())
                    }
                }
            )
        )
    }

    /**
     * 关注/取关作者
     */
    fun followAuthor(uguid: String, actionType: String, listener: AuthorFollowListener) {
        // uguid and actionType go to AuthorFollowTask untouched. Whether the call follows or
        // unfollows comes entirely from actionType.
        ReaderTaskHandler.getInstance().addTask(
            AuthorFollowTask(uguid, actionType, object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                    deliverResult(str, { listener.onSuccess() }, { code, msg -> listener.onFailed(code, msg) })
                }

                override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                    listener.onFailed(-1, e?.message.orEmpty())
                }
            })
        )
    }

    /**
     * 检查登录和手机绑定状态
     */
    /**
     * Opens the book comment editor of the book; the user must be signed in with a bound phone.
     */
    override fun openCommentEditor(activity: Activity?, bookId: Long, chapterId: Int, isShow: Boolean) {
        activity ?: return
        // The editor opens only through onSuccess, which requires a bound phone. When the user is
        // not logged in, checkLoginAndPhoneBound starts login and never calls back, so this call
        // ends without opening anything.
        checkLoginAndPhoneBound(activity, object : CommonCallback<Boolean> {
            override fun onSuccess(result: Boolean) {
                val intent = Intent(activity, com.xx.reader.bookcomment.post.PostBookCommentActivity::class.java)
                // Only bookId reaches the editor, converted to a String under "cbid".
                intent.putExtra("cbid", bookId.toString())
                // A failed start, such as ActivityNotFoundException, is only logged, and the user
                // sees nothing.
                try {
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    Logger.e("UgcService", "openCommentEditor: ${e.message}")
                }
            }

            override fun onFailed(code: Int, message: String) {
                Logger.w("UgcService", "openCommentEditor: $code $message")
            }
        })
    }

    fun checkLoginAndPhoneBound(
        context: Activity?,
        callback: CommonCallback<Boolean>?
    ) {
        // A null activity or callback returns at once without any callback, since there is nobody
        // to report to.
        if (context == null || callback == null) {
            return
        }

        // If no ILoginClientApi provider is registered, the method returns silently and the
        // callback is never called.
        val loginClient = YWRouter.getProvider(ILoginClientApi::class.java) ?: return

        if (loginClient.isLogin()) {
            // checkPhoneBind reports asynchronously, and handlePhoneBindResult decides which way
            // the callback goes.
            loginClient.checkPhoneBind { isBind ->
                handlePhoneBindResult(callback, context, loginClient, isBind)
            }
        } else {
            // The not-logged-in branch only starts the login flow. The callback is not called in
            // this branch, so a caller has to check again after login.
            loginClient.startLogin(
                context,
                7,
                0,
                false
            )
        }
    }

    /**
     * 处理手机绑定结果
     */
    private fun handlePhoneBindResult(
        callback: CommonCallback<Boolean>,
        context: Activity,
        loginClient: ILoginClientApi,
        isBind: Boolean
    ) {
        // A bound phone succeeds at once. Otherwise a toast is shown and the bind flow starts, and
        // its result decides the callback.
        if (isBind) {
            callback.onSuccess(true)
        } else {
            ReaderToast.makeTextWithMessage(context, "发布内容需绑定手机号~", Toast.LENGTH_SHORT).show()
            loginClient.bindPhone(
                context,
                object : IPhoneBindCallback {
                    // A cancelled bind and a bind error both go to onFailed with the login
                    // client's own code and message, so callers tell them apart only by that code.
                    override fun onCancel(errorCode: Int, message: String) {
                        callback.onFailed(errorCode, message)
                    }

                    override fun onSuccess() {
                        callback.onSuccess(true)
                    }

                    override fun onError(errorCode: Int, message: String) {
                        callback.onFailed(errorCode, message)
                    }
                }
            )
        }
    }

    /**
     * Sends the passage, the selection and its place as a feedback report (FeedbackManager), then hands back to the
     * reader through dismissListener.
     */
    override fun showErrorFeedbackDialog(
        author: String?,
        createTime: String?,
        paraIndex: Int,
        paraContent: String,
        selectedContent: String,
        charIndex: Int,
        maxErrorChars: Int,
        manager: FragmentManager,
        dismissListener: () -> Unit
    ) {
        // Null author and createTime are stored as empty strings, so every key is present in the
        // JSON the feedback call receives.
        val content = JSONObject().apply {
            put("author", author ?: "")
            put("createTime", createTime ?: "")
            put("paraIndex", paraIndex)
            put("paraContent", paraContent)
            put("selectedContent", selectedContent)
            put("charIndex", charIndex)
            put("maxErrorChars", maxErrorChars)
        }
        // The report is sent with the default log-upload configuration. The false argument is
        // passed through as is.
        com.qq.reader.module.feedback.FeedbackManager.feedbackAndUploadLog(
            com.qq.reader.module.feedback.FeedbackManager.LogUploadConfig.createDefault(), content, false,
            object : com.qq.reader.module.feedback.FeedbackManager.OnFeedbackListener {
                override fun onFailure(failMessage: String?) {
                }

                override fun onSuccess(cosUrl: String?) {
                }
            })
        // Runs as soon as feedbackAndUploadLog returns. It waits for neither onSuccess nor
        // onFailure, so the reader regains control whatever the upload's outcome.
        dismissListener()
    }
}
