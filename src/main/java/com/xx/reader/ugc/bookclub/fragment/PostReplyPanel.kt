/*
 * Shows a full-width dialog pinned to the bottom for writing a book club comment or reply.
 * onCreateView reads the target from the arguments and builds a draft key, then initView wires the
 * editor. The draft is read on a database task and written to the editor on the UI thread. It is
 * saved on back, on cancel and when publishing fails, and cleared when publishing succeeds. A text
 * watcher keeps the count limit and enables the publish button. A publish click checks the minimum
 * length, verifies permission, then doPublish sends the text.
 */
package com.xx.reader.ugc.bookclub.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.qq.reader.utils.comment.CommentUtils
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.PostCommentPublishListener
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.bookclub.draft.PostCommentDraftFromDb
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderDBTask

/**
 * Bottom dialog for commenting on a book club post (isReply false) or replying to a comment
 * (isReply true, "reply_nickname" is the replied user). UgcService.showPostReplyPanel and
 * showPostReplyPanelWithNickname fill its arguments. Unsent text is kept as a draft per target.
 */
class PostReplyPanel : HookDialogFragment() {

    companion object {
        private const val TAG = "PostReplyPanel"
        /**
         * Counted with CommentUtils.getEmoticonCount, not with the raw string length.
         */
        private const val MAX_WORD_COUNT = 1000
    }

    private var cbid = ""
    private var postTag: String? = null
    private var parentUgcId = ""
    private var rootUgcId = ""
    private var isReply = false
    private var replyNickname: String? = null

    private lateinit var draftFromDb: PostCommentDraftFromDb
    private lateinit var replyEditText: EditText
    private lateinit var tvPublish: TextView
    private lateinit var tvTextSize: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The window is transparent, as wide as the screen, as tall as its content, and anchored
        // at the bottom.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params: WindowManager.LayoutParams? = dialog?.window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        dialog?.window?.attributes = params

        val rootView = inflater.inflate(R.layout.golden_sentence_reply_layout, container, false)
        cbid = arguments?.getString("cbid") ?: ""
        postTag = arguments?.getString("postTag")
        parentUgcId = arguments?.getString("parentUgcId") ?: ""
        rootUgcId = arguments?.getString("rootUgcId") ?: ""
        isReply = arguments?.getBoolean("isReply") ?: false
        replyNickname = arguments?.getString("reply_nickname")
        // The key joins all four target fields; for example, cbid "1", a null postTag, parent "5"
        // and root "3" give "1_null_5_3", since a null in a string template prints as "null".
        draftFromDb = PostCommentDraftFromDb("${cbid}_${postTag}_${parentUgcId}_$rootUgcId")
        initView(rootView)
        return rootView
    }

    private fun initView(view: View) {
        // Back hides the keyboard, dismisses, and saves the draft on the calling thread; returning
        // false leaves the key event unconsumed.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                YWCommonUtil.hideSoftInput(replyEditText.windowToken, context)
                dismissAllowingStateLoss()
                draftFromDb.saveDraft(replyEditText.text.toString())
            }
            false
        }
        dialog?.setOnCancelListener {
            // Cancel saves the draft on a database task instead of the calling thread.
            ReaderTaskHandler.getInstance().addTask(object : ReaderDBTask() {
                override fun run() {
                    super.run()
                    draftFromDb.saveDraft(replyEditText.text.toString())
                }
            })
        }
        replyEditText = view.findViewById(R.id.reply_edit_text)
        tvPublish = view.findViewById(R.id.tv_publish)
        tvTextSize = view.findViewById(R.id.tv_text_size)
        if (isReply && replyNickname != null) {
            replyEditText.hint = "回复 $replyNickname"
        }
        ReaderTaskHandler.getInstance().addTask(object : ReaderDBTask() {
            override fun run() {
                super.run()
                val draftText = draftFromDb.getDraftText() ?: ""
                // The draft is read off the UI thread, so it is set on the editor through
                // runOnUiThread, with the cursor at its end.
                activity?.runOnUiThread {
                    replyEditText.setText(draftText)
                    replyEditText.setSelection(draftText.length)
                }
            }
        })
        // Focus and the keyboard are requested 200 ms after the view is built.
        replyEditText.postDelayed({
            replyEditText.requestFocus()
            YWCommonUtil.showSoftInput(replyEditText, context)
        }, 200)
        replyEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Over the limit, a toast shows, the text is trimmed to MAX_WORD_COUNT, and the
                // cursor moves to the end.
                if (CommentUtils.getEmoticonCount(replyEditText.text.toString()) > MAX_WORD_COUNT) {
                    ReaderToast.makeTextWithMessage(context, "最多${MAX_WORD_COUNT}字", Toast.LENGTH_SHORT).show()
                    CommentUtils.trimLeadingEmoticons(editable, MAX_WORD_COUNT)
                    editable?.let { replyEditText.setSelection(it.length) }
                }
                tvTextSize.text = "${CommentUtils.getEmoticonCount(editable.toString())}/$MAX_WORD_COUNT"
                // Reading resources needs the fragment to be attached, hence the check; text that
                // is only whitespace disables publishing.
                if (isAdded) {
                    val enabled = replyEditText.text.toString().trim().isNotEmpty()
                    tvPublish.setTextColor(ResourcesCompat.getColor(resources,
                        if (enabled) R.color.palette_neutral_100 else R.color.palette_neutral_80, null))
                    tvPublish.isEnabled = enabled
                }
            }
        })
        tvPublish.setOnClickListener(object : INoDoubleOnClickListener() {
            override fun onNoDoubleClick(v: View?) {
                val content = replyEditText.text.toString()
                // Text shorter than 2 characters, or text that CommentUtils treats as only
                // punctuation or digits, is refused with a toast; for example, "a" is refused.
                if (content.length < 2 || CommentUtils.isPunctuationOrDigit(content)) {
                    ReaderToast.makeTextWithMessage(context, "评论最少2个字哦，多说几句吧", Toast.LENGTH_SHORT).show()
                    return
                }
                if (!isAdded) return
                // A permission failure is only logged; the panel stays open with the text kept.
                UgcService.verifyUGCPermission(activity, object : CommonCallback<Boolean> {
                    override fun onSuccess(result: Boolean?) {
                        doPublish(content)
                    }

                    override fun onFailed(code: Int, msg: String) {
                        Logger.e(TAG, "verifyUGCPermission onFailed code:$code error msg:$msg", true)
                    }
                })
            }
        })
    }

    /**
     * Success dismisses the panel and clears the draft; failure shows the returned message and
     * saves the draft. Both return early when the fragment is detached, leaving the draft
     * unchanged.
     */
    private fun doPublish(content: String) {
        val listener = object : PostCommentPublishListener {
            override fun onSuccess() {
                if (!isAdded) return
                activity?.runOnUiThread {
                    dismissAllowingStateLoss()
                    ReaderToast.makeTextWithMessage(activity, "发布成功", Toast.LENGTH_SHORT).show()
                }
                draftFromDb.clearDraft()
            }

            override fun onFailed(code: Int, msg: String) {
                Logger.e(TAG, "publish fail $msg")
                if (!isAdded) return
                activity?.runOnUiThread {
                    ReaderToast.makeTextWithMessage(activity, msg, Toast.LENGTH_SHORT).show()
                }
                draftFromDb.saveDraft(replyEditText.text.toString())
            }
        }
        if (isReply) {
            // Replies also carry the replied nickname, sent as an empty string when it is absent.
            UgcService.publishPostReply(cbid, postTag, parentUgcId, rootUgcId, content, replyNickname ?: "", listener)
        } else {
            UgcService.publishPostComment(cbid, postTag, parentUgcId, rootUgcId, content, listener)
        }
    }
}
