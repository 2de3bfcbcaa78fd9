/*
 * Shows one golden sentence in a bottom sheet. onCreateView reads the arguments and wires the
 * praise, comment and share buttons; onViewCreated then observes the view model's sentence data
 * and starts the first load. Each answer replaces the audio and its praise state and the share
 * link. On page 1 it clears the adapter's comments before appending the new list. Sorting,
 * deleting a comment or publishing one sets page back to 1 and loads again. Praise changes the
 * audio at once and rolls it back if the server call fails.
 */
package com.xx.reader.ugc.role.goldedsentence.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.component.logger.Logger
import com.qq.reader.share.request.IShareClientApi
import com.qq.reader.view.BaseDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.api.bean.role.RoleDocumentBean
import com.xx.reader.api.listener.GoldenSentenceCommentPublishListener
import com.xx.reader.api.listener.PostPraiseListener
import com.xx.reader.config.XXUserConfig
import com.xx.reader.main.usercenter.AccountService
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.role.goldedsentence.vm.GoldenSentenceViewModel
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.component.router.YWRouter

/**
 * Bottom sheet of one golden sentence (a role's voiced line): the line with its praise, comment and
 * share actions and the comments under it (GoldenSentenceAdapter), loaded through GoldenSentenceViewModel.
 * UgcService.showGoldenSentenceDialog fills its arguments; actions that
 * need a login run again through the LoginCallbacks of this package once the user has logged in.
 */
class GoldenSentenceFragment : BaseDialogFragment() {

    companion object {
        private const val TAG = "GoldenSentenceFragment"
        /**
         * Number of comments asked for in each request, sent together with page to
         * getGoldenSentence.
         */
        private const val PAGE_SIZE = 20
    }

    /** Told when the sheet closes (BaseDialogFragment's dismiss listener). */
    var onDismissListener: BaseDialogFragment.OnDismissListener?
        get() = dismissListener
        set(value) {
            // The value is kept here so the getter can return it, and also handed to
            // BaseDialogFragment so it is actually called when the sheet closes.
            dismissListener = value
            setOnDialogDismissListener(value)
        }
    private var dismissListener: BaseDialogFragment.OnDismissListener? = null

    var praiseIv: ImageView? = null
    var rlPraise: RelativeLayout? = null
    private var praiseCountText: TextView? = null

    /**
     * Starts as the argument audio and is replaced by each loaded roleAudio. doPraise changes it
     * in place.
     */
    private var audio: RoleDocumentBean.RoleAudio.Audio? = null
    /**
     * Comes from the last load; doShare uses it only when the audio has no goldShareUrl of its
     * own.
     */
    private var shareUrl: String? = null
    private var cbid = ""
    private var ccid = ""
    private var ugcId = ""
    private var roleId = ""
    private var paraIndex = 0
    private var src = 0
    /**
     * Starts at 1 and is reset to 1 by reload; the observer clears the old comments only when it
     * is 1.
     */
    private var page = 1
    private var viewModel: GoldenSentenceViewModel? = null
    private var adapter: GoldenSentenceAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        gravity = Gravity.BOTTOM
        val view = inflater.inflate(R.layout.golden_sentence_dialog_layout, container, false)
        // Missing arguments become empty strings or 0, so the request is still sent.
        cbid = arguments?.getString("cbid") ?: ""
        ccid = arguments?.getString("ccid") ?: ""
        ugcId = arguments?.getString("ugcId") ?: ""
        roleId = arguments?.getString("roleId") ?: ""
        paraIndex = arguments?.getInt("paraIndex") ?: 0
        src = arguments?.getInt("src") ?: 0
        audio = arguments?.getParcelable("bundle_key_gold_voice_audio")

        praiseIv = view.findViewById(R.id.iv_golden_praise)
        rlPraise = view.findViewById(R.id.rl_golden_praise)
        praiseCountText = view.findViewById(R.id.tv_golden_praise)
        view.findViewById<TextView>(R.id.tv_golden_text).text = audio?.text
        // Shows the praise state of the argument audio before any load returns.
        updatePraise()
        adapter = GoldenSentenceAdapter(inflater.context, roleId, src).also {
            it.setBid(cbid)
            it.setAudio(audio)
            it.setSortClickListener(object : GoldenSentenceAdapter.OnSortClickListener {
                // The chosen sort value is not used here; load reads the sort type again from
                // XXUserConfig.
                override fun onSortClick(sort: Int) = reload()
            })
            it.setCommentDeleteListener(object : GoldenSentenceAdapter.OnCommentDeleteListener {
                override fun onCommentDeleted() = reload()
            })
            view.findViewById<ListView>(R.id.lv_golden_comments).adapter = it
        }
        rlPraise?.setOnClickListener {
            // With no audio there is nothing to praise, so the click does nothing.
            val a = audio ?: return@setOnClickListener
            if (LoginManager.isLogin()) {
                doPraise(praiseIv, rlPraise, a)
            } else {
                // PraiseLoginCallback keeps this fragment and the audio, so the praise can run
                // once the login succeeds.
                activity?.let { AccountService.login(it, PraiseLoginCallback(this, a)) }
            }
        }
        view.findViewById<View>(R.id.tv_golden_comment).setOnClickListener {
            if (LoginManager.isLogin()) {
                openCommentPanel()
            } else {
                activity?.let { AccountService.login(it, OpenCommentLoginCallback(this)) }
            }
        }
        view.findViewById<View>(R.id.iv_golden_share).setOnClickListener {
            if (LoginManager.isLogin()) {
                doShare()
            } else {
                activity?.let { AccountService.login(it, ShareLoginCallback(this)) }
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment; observing with viewLifecycleOwner stops
        // updates once the view is destroyed.
        val model = ViewModelProvider(this).get(GoldenSentenceViewModel::class.java)
        model.sentenceLiveData.observe(viewLifecycleOwner) { root ->
            if (root == null) {
                Logger.e(TAG, "getGoldenSentence failed")
                return@observe
            }
            // If the reply has no roleAudio, the previous audio and praise display stay.
            root.roleAudio?.let {
                audio = it
                updatePraise()
            }
            shareUrl = root.shareUrl
            adapter?.let {
                // Page 1 is a fresh load, so the old comments are dropped first; other pages would
                // append.
                if (page == 1) {
                    it.comments.clear()
                }
                it.setAudio(audio)
                it.commentCount = root.commentCount ?: 0
                it.addComments(root.commentList ?: emptyList())
            }
        }
        // Must be set before load, which calls through viewModel and does nothing while it is
        // null.
        viewModel = model
        load()
    }

    private fun load() {
        viewModel?.getGoldenSentence(ugcId, roleId, cbid, ccid,
            XXUserConfig.getGoldenSentenceCommentSortType(), paraIndex, page, PAGE_SIZE)
    }

    private fun reload() {
        page = 1
        load()
    }

    private fun updatePraise() {
        val a = audio
        // A likeCount of 0, or no audio, shows the placeholder label; a likeCount of 5 shows "5".
        // The icon is selected only when selfLike is true.
        praiseCountText?.text = if (a == null || a.likeCount == 0) "点赞" else a.likeCount.toString()
        praiseIv?.isSelected = a?.selfLike == true
    }

    /** Likes or unlikes the golden sentence (operateType 3 or 4, as the comments' praise does). */
    fun doPraise(iv: ImageView?, rootView: RelativeLayout?, audio: RoleDocumentBean.RoleAudio.Audio) {
        // When offline it shows a toast and leaves the praise state unchanged.
        if (!YWNetUtil.isNetworkAvailable(context)) {
            ReaderToast.makeTextWithMessage(context, "网络错误,请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }
        // The change is shown at once: with selfLike false and likeCount 5 it becomes true and 6,
        // and a failure restores false and 5.
        val like = !audio.selfLike
        audio.selfLike = like
        audio.likeCount += if (like) 1 else -1
        updatePraise()
        // operateType is 3 to like and 4 to unlike; the other numbers are sent exactly as written.
        UgcService.praisePost(audio.cbid ?: "", audio.ugcId ?: "", 2, if (like) 3 else 4, 201, object : PostPraiseListener {
            override fun onSuccess() {
                Logger.i(TAG, "doPraise success")
            }

            override fun onFailed(type: Int, msg: String) {
                Logger.e(TAG, "doPraise fail $msg")
                audio.selfLike = !like
                audio.likeCount += if (like) -1 else 1
                // Posted through the view so the refresh runs on the main thread, whatever thread
                // reports the failure.
                praiseCountText?.post { updatePraise() }
            }
        })
    }

    /** The reply panel for a new comment on this golden sentence; a published one reloads the list. */
    fun openCommentPanel() {
        // No audio means no panel opens.
        val a = audio ?: return
        // An id that is not numeric is sent as 0. ugcId fills both of the last two string ids.
        UgcService.showGoldenSentenceReplyPanel(childFragmentManager,
            a.cbid?.toLongOrNull() ?: 0L, a.ccid?.toLongOrNull() ?: 0L, a.id,
            a.ugcId ?: "", a.ugcId ?: "", object : GoldenSentenceCommentPublishListener {
                override fun onSuccess() {
                    reload()
                }

                // When publishing fails, the list is left as it is.
                override fun onFailed(code: Int, msg: String) {
                }
            })
    }

    /** Shares the golden sentence's page through the share panel. */
    fun doShare() {
        // Without an activity nothing is shared.
        val act = activity ?: return
        val action = GoldenSentenceShareRequestAction(act)
        action.setTitle(audio?.nickname)
        action.setText(audio?.text)
        // The audio's own goldShareUrl wins over the shareUrl from the last load.
        action.setShareUrl(audio?.goldShareUrl ?: shareUrl)
        // If no share provider is registered, no dialog is shown.
        YWRouter.getProvider(IShareClientApi::class.java)?.createShareDialog(act, action)?.show()
    }
}
