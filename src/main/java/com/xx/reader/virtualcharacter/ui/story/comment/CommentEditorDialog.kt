/*
 * Shows a dialog pinned to the bottom of the screen for typing a comment, with a live character
 * counter and a publish button. newInstance puts the character limit and an optional starting text
 * into arguments, and onViewCreated reads them before initView fills the views. The publish
 * callback is set through setPublishCallback and receives the trimmed text only when it is
 * non-empty and within the limit. On dismiss, any text in the field, cut to the limit, is passed
 * to draftCallback.
 */
package com.xx.reader.virtualcharacter.ui.story.comment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.common.utils.TextWatcherImpl
import com.xx.reader.inter.INoDoubleOnClickListener
import com.xx.reader.virtualcharacter.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil

class CommentEditorDialog : HookDialogFragment() {
    /**
     * Receives the trimmed comment on publish, and while it is null a valid click does nothing.
     */
    private var callback: ((text: String) -> Unit)? = null
    /**
     * Called from onDismiss with the untrimmed text, cut to maxCount, whenever the field is
     * non-empty.
     */
    var draftCallback: ((text: String) -> Unit)? = null

    private var tvCommentInput: EditText? = null
    private var tvCommentPublish: TextView? = null
    private var tvCharLimit: TextView? = null
    /**
     * Overwritten from arguments in onViewCreated, where 200 is also the fallback.
     */
    private var maxCount = 200
    private var defaultText: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The window is set up before inflating because Android requires requestWindowFeature to
        // run before the dialog's content is added.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val layoutParams = dialog?.window?.attributes
        // Full width, content height and bottom gravity place the editor across the bottom of the
        // screen.
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        dialog?.window?.attributes = layoutParams
        return inflater.inflate(
            R.layout.vc_fragment_create_comment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The elvis operator covers null arguments, and getInt's default covers a bundle without
        // the key.
        maxCount = arguments?.getInt(BUNDLE_KEY_MAX_CHAR_LIMIT, 200) ?: 200
        defaultText = arguments?.getString(BUNDLE_KEY_DEFAULT_TEXT)
        initView(view)
    }

    private fun initView(view: View) {
        tvCommentInput = view.findViewById(R.id.vc_create_comment_input_view)
        tvCharLimit = view.findViewById(R.id.vc_create_comment_char_limit)
        tvCommentPublish = view.findViewById(R.id.vc_create_comment_publish)
        tvCharLimit?.text = "0/$maxCount"

        // The text watcher is attached only later, so this counter is set by hand from the
        // untrimmed default text, e.g. "hello" puts the cursor at 5 and shows "5/200".
        var selection = 0
        if (!defaultText.isNullOrEmpty()) {
            tvCommentInput?.setText(defaultText)
            selection = defaultText?.length ?: 0
            tvCommentInput?.setSelection(selection)
            tvCharLimit?.text = "$selection/$maxCount"
        }

        tvCommentPublish?.setOnClickListener(object : INoDoubleOnClickListener() {
            override fun onNoDoubleClick(v: View?) {
                // The trimmed length is what gets checked, e.g. 205 characters with 10 surrounding
                // spaces pass a 200 limit as 195.
                val comment = tvCommentInput?.text.toString().trim()
                if (TextUtils.isEmpty(comment)) {
                    return
                }
                if (comment.length > maxCount) {
                    // Over-limit text only shows a toast, and nothing is published.
                    ReaderToast.makeTextWithMessage(context, "超出最大字数限制", 0).show()
                    return
                }
                // The dialog does not dismiss itself after publishing.
                callback?.invoke(comment)
            }

        })

        observeEditor()

        // Posting with a 100 ms delay on the input view requests focus and the keyboard after
        // setup has run.
        tvCommentInput?.postDelayed({
            tvCommentInput?.requestFocus()
            YWCommonUtil.showSoftInput(tvCommentInput, context)
        }, 100)
    }

    private fun observeEditor() {
        tvCommentInput?.addTextChangedListener(object : TextWatcherImpl() {
            // The counter uses the trimmed length and turns the negative colour above maxCount
            // (e.g. 201/200), otherwise the disabled colour.
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    return
                }
                val length = s.trim().length
                tvCharLimit?.text = "$length/$maxCount"
                if (length > maxCount) {
                    tvCharLimit?.setTextColor(
                        YWResUtil.getColor(
                            context,
                            R.color.negative_content
                        )
                    )
                } else {
                    tvCharLimit?.setTextColor(
                        YWResUtil.getColor(
                            context,
                            R.color.disabled_content
                        )
                    )
                }
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This counts the untrimmed text, unlike the counter, so 250 characters with a limit of
        // 200 are cut to the first 200 before reaching draftCallback. Empty text skips the
        // callback.
        var text = tvCommentInput?.text?.toString() ?: ""
        if (text.isNotEmpty()) {
            if (text.length > maxCount)
                text = text.substring(0, maxCount)
            draftCallback?.invoke(text)
        }
        super.onDismiss(dialog)
    }

    override fun collect(set: DataSet?) {
        super.collect(set)
    }

    companion object {
        const val TAG = "CommentEditorDialog"
        const val BUNDLE_KEY_MAX_CHAR_LIMIT = "bundle_key_max_char_limit"
        const val BUNDLE_KEY_DEFAULT_TEXT = "bundle_key_default_text"

        /**
         * Both values go into arguments so they are kept when the fragment is recreated, and the
         * default limit matches the field's 200.
         */
        fun newInstance(
            maxCharLimit: Int = 200,
            defaultText: String? = null,
        ): CommentEditorDialog {
            val dialog = CommentEditorDialog()
            val args = Bundle()
            args.putInt(BUNDLE_KEY_MAX_CHAR_LIMIT, maxCharLimit)
            args.putString(BUNDLE_KEY_DEFAULT_TEXT, defaultText)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Each call replaces the previous callback, and null clears it.
     */
    fun setPublishCallback(callback: ((text: String) -> Unit)?) {
        this.callback = callback
    }
}
