/*
 * A bottom-anchored dialog for writing a reply to a golden-sentence comment, with the unsent text
 * kept as a database draft keyed by the reply target. onCreateView reads the target ids from the
 * arguments and builds the draft key, then initView creates the draft store, loads any saved draft
 * on a DB task and wires up the input. Publishing runs a network check, then a length check, then
 * a permission check, and then doPublishComment. Its callbacks clear the draft on success and save
 * it on failure, and the back key, cancel and exit paths also save the current text.
 */
package com.xx.reader.ugc.role.goldedsentence.view

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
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
import com.qq.reader.common.utils.Utility
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.qq.reader.utils.comment.CommentUtils
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.votedialogfragment.CustomTypefaceSpan
import com.xx.reader.R
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.GoldenSentenceCommentPublishListener
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.role.goldedsentence.draft.GoldenSentenceCommentDraftFromDb
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderDBTask
import org.json.JSONException
import org.json.JSONObject

class GoldenSentenceReplyPanel : HookDialogFragment() {

    private lateinit var rootView: View

    /**
     * Created in initView from draftKey, so it only exists after onCreateView has built that key;
     * every save and clear below relies on this.
     */
    lateinit var goldenSentenceCommentDraftFromDb: GoldenSentenceCommentDraftFromDb
    
    private var ugcLevel1Id: Long = 0

    private var ugcLevel2Id : Long = 0

    private var ugcLevel3Id : Long = 0

    private var parentUgcId = ""

    private var rootUgcId = ""

    private var listener: GoldenSentenceCommentPublishListener ? = null

    /**
     * Identifies which draft row belongs to this reply target; filled in onCreateView before
     * initView reads it.
     */
    private var draftKey: String = ""

    private var draftText: String = ""

    lateinit var replyEditText:EditText

    private lateinit var tvPublish:TextView

    private lateinit var tvTextSize:TextView

    companion object {

        private const val TAG = "GoldenSentenceReplyPanel"

        const val UGC_LEVEL_1_ID = "ugcLevel1Id"

        const val UGC_LEVEL_2_ID = "ugcLevel2Id"

        const val UGC_LEVEL_3_ID = "ugcLevel3Id"

        const val PARENT_UGC_ID = "parentUgcId"

        const val ROOT_UGC_ID = "rootUgcId"

        private const val MAX_WORD_COUNT = 200

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Strips the title and background and pins the window full-width at the bottom, sized to
        // its content, so the panel sits above the keyboard like an input bar.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        val params: WindowManager.LayoutParams? = dialog?.window?.attributes

        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

        dialog?.window?.attributes = params

        rootView = inflater.inflate(R.layout.golden_sentence_reply_layout, container, false)

        // Missing arguments or keys fall back to 0 for ids and "" for strings, so the draft key is
        // still well-formed.
        ugcLevel1Id = arguments?.getLong(UGC_LEVEL_1_ID) ?: 0
        ugcLevel2Id = arguments?.getLong(UGC_LEVEL_2_ID) ?: 0
        ugcLevel3Id = arguments?.getLong(UGC_LEVEL_3_ID) ?: 0

        parentUgcId = arguments?.getString(PARENT_UGC_ID) ?: ""
        rootUgcId = arguments?.getString(ROOT_UGC_ID) ?: ""

        // Ids 1, 2, 3 with parent "p" give the key "1_2_3_p".
        draftKey = ugcLevel1Id.toString() + "_" + ugcLevel2Id + "_" + ugcLevel3Id + "_" + parentUgcId

        initView(rootView)

        return rootView
    }

    /**
     * Produces a JSON string with "bid" and "post_id"; if put throws, it logs a warning and
     * returns whatever fields were already added.
     */
    private fun buildX5JsonForPost(bookId: String, postId: String): String = JSONObject()
        .apply {
            try {
                put("bid", bookId)
                put("post_id", postId)
            } catch (e: JSONException) {
                Logger.w(TAG, "buildX5Json failed.")
            }
        }
        .toString()


    /**
     * Empty input returns ""; otherwise the whole string gets one custom typeface span from index
     * 0 to its length.
     */
    private fun changeToYWFont(str: String): CharSequence {
        if (TextUtils.isEmpty(str)) return ""
        val yw = SpannableString(str)
        yw.setSpan(CustomTypefaceSpan(Utility.getYWFontTypeface("100", true)), 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return yw

    }


     /**
      * UI work from the publish callbacks is posted to the UI thread, while the draft save or
      * clear runs on the callback's own thread. If the fragment is no longer added, both are
      * skipped.
      */
     fun doPublishComment(replyContent: String) {

        UgcService.publishGoldenSentenceComment(ugcLevel1Id,ugcLevel2Id,ugcLevel3Id,parentUgcId,rootUgcId,replyContent,object : GoldenSentenceCommentPublishListener{
            override fun onFailed(code: Int, msg: String) {

                Logger.e(TAG,"doPublishPostComment fail $msg")

                if (!isAdded) return

                activity?.runOnUiThread {
                    listener?.onFailed(code, msg)
                    ReaderToast.makeTextWithMessage(activity, msg, Toast.LENGTH_SHORT).show()
                }

                // Keeps the typed text so reopening a panel with the same draft key restores it.
                goldenSentenceCommentDraftFromDb.saveDraft(replyEditText.text.toString())
            }

            override fun onSuccess() {
                if (!isAdded) return

                activity?.runOnUiThread {
                    listener?.onSuccess()
                    dismissAllowingStateLoss()
                    ReaderToast.makeTextWithMessage(activity, "发布成功", Toast.LENGTH_SHORT).show()
                }

                goldenSentenceCommentDraftFromDb.clearDraft()

            }

        })
    }


    /**
     * Dismisses first and then stores the text; replyEditText stays readable after dismissal.
     */
    private fun exit() {

        dismissAllowingStateLoss()

        goldenSentenceCommentDraftFromDb.saveDraft(replyEditText.text.toString())
    }

    private fun initView(view: View) {

        // Returning false leaves the back event unconsumed, so the dialog still handles it after
        // the keyboard is hidden and the draft is saved.
        dialog?.setOnKeyListener{  _, keyCode, _ ->

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                hideSoftInput()
                exit()
            }

            false
        }

        dialog?.setOnCancelListener{

            // On cancel the draft is written inside a ReaderDBTask instead of directly.
            ReaderTaskHandler.getInstance().addTask(object : ReaderDBTask() {
                override fun run() {
                    super.run()

                    goldenSentenceCommentDraftFromDb.saveDraft(replyEditText.text.toString())
                }
            })


    }

    // Must come after draftKey is set in onCreateView, or the store would use the empty default
    // key.
    goldenSentenceCommentDraftFromDb = GoldenSentenceCommentDraftFromDb(draftKey)

    replyEditText = view.findViewById(R.id.reply_edit_text)

    ReaderTaskHandler.getInstance().addTask(object : ReaderDBTask() {
        override fun run() {
            super.run()

            // The draft is read inside the DB task. The field and cursor are then set on the UI
            // thread, with the cursor placed after the last character.
            draftText = goldenSentenceCommentDraftFromDb.getDraftText()

            activity?.runOnUiThread {
                replyEditText.setText(draftText)
                replyEditText.setSelection(draftText.length)
            }
        }
    })

    tvPublish = view.findViewById(R.id.tv_publish)
    tvPublish.setOnClickListener(object : INoDoubleOnClickListener(){

        @SuppressLint("UseRequireInsteadOfGet")
        override fun onNoDoubleClick(v: View?) {

            // Without a network this shows a toast and stops before any length or permission
            // check.
            if (!YWNetUtil.isNetworkAvailable(context)) {
                ReaderToast.makeTextWithMessage(context, "网络错误,请稍后重试", Toast.LENGTH_SHORT).show()
                return
            }

            val replyContent = replyEditText.text.toString()

            // Rejects text shorter than 2 characters and text that CommentUtils classes as
            // punctuation or digits only; for example, "a" fails here.
            if (replyContent.length < 2 || CommentUtils.isPunctuationOrDigit(replyContent)) {
                ReaderToast.makeTextWithMessage(context, "评论最少2个字哦，多说几句吧", Toast.LENGTH_SHORT).show()
                return
            }

            if (!isAdded) return

            // Publishing only starts from the success callback. A failed permission check is only
            // logged, and the draft stays in the field.
            UgcService.verifyUGCPermission(activity, object : CommonCallback<Boolean> {
                override fun onSuccess(result: Boolean?) {
                    doPublishComment(replyContent)
                }

                override fun onFailed(code: Int, msg: String) {
                    Logger.e(
                        TAG,
                        "checkUGCPermission onFailed code:" + code + "error msg:" + msg,
                        true
                    )
                }

            })

        }
    })

    tvTextSize = view.findViewById(R.id.tv_text_size)

    replyEditText = view.findViewById(R.id.reply_edit_text)

    // Opening the keyboard is delayed by 200 ms.
    replyEditText.postDelayed({ showSoftInput()}, 200)

    replyEditText.addTextChangedListener(object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            val replyContent = replyEditText.text.toString().trim()

            // Length is measured with getEmoticonCount, not String.length. Past 200, a toast is
            // shown, the editable is trimmed by CommentUtils and the cursor is moved to the end.
            if (CommentUtils.getEmoticonCount(replyEditText.text.toString()) > MAX_WORD_COUNT) {
                ReaderToast.makeTextWithMessage(context, "最多200字", Toast.LENGTH_SHORT).show()
                CommentUtils.trimLeadingEmoticons(editable, MAX_WORD_COUNT)
                if (editable != null) {
                    replyEditText.setSelection(editable.length)
                }
            }

            val replyStr = editable.toString()
            // Builds the counter from the raw editable text, for example "12/200", and shows it in
            // the custom font.
            val str = CommentUtils.getEmoticonCount(replyStr).toString() + "/" + MAX_WORD_COUNT
            val strClicked = changeToYWFont(str)
            tvTextSize.text = strClicked
            // The enabled state uses the trimmed text, so whitespace-only input leaves publish
            // greyed out and disabled. resources is only touched while the fragment is added.
            if (replyContent.isNotEmpty()) {
                if (isAdded) {
                    tvPublish.setTextColor(ResourcesCompat.getColor(resources, R.color.palette_neutral_100, null))
                    tvPublish.isEnabled = true
                }
            } else {
                if (isAdded) {
                    tvPublish.setTextColor(ResourcesCompat.getColor(resources, R.color.palette_neutral_80, null))
                    tvPublish.isEnabled = false
                }
            }
        }

    })

}

    private fun showSoftInput() {

        replyEditText.requestFocus()

        YWCommonUtil.showSoftInput(replyEditText, context)
    }

    override fun collect(dataSet: DataSet?) {
        super.collect(dataSet)
    }

    fun hideSoftInput() {
        YWCommonUtil.hideSoftInput(replyEditText.windowToken, context)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Receives the publish outcome on the UI thread; if it is never set, publish still runs and
     * only the toast and dismiss happen.
     */
    fun setListener(listener: GoldenSentenceCommentPublishListener) {
        this.listener = listener
    }

}
