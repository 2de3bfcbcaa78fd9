/*
 * Provides a bottom-anchored text-editing dialog with a live character counter. newInstance puts
 * the limit, starting text, hint and button label into the arguments bundle, and initView reads
 * them back once onViewCreated runs. The watcher set up in observeEditor keeps the counter in step
 * with each edit. Pressing the button passes the trimmed text to the callback from
 * setPublishCallback, but only while it fits the limit. Dismissing the dialog by any route passes
 * the raw text, cut to the limit, to draftCallback.
 */
package com.xx.reader.virtualcharacter.ui.story.create

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.common.utils.TextWatcherImpl
import com.xx.reader.inter.INoDoubleOnClickListener
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.create.view.VCLimitedEditText
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWSoftInputUtils
import com.ixlefen.baseutil.ext.setTextAndMoveCursor

class CommonEditorDialog : HookDialogFragment() {

    private var callback: ((String) -> Unit)? = null

    private var tvCharLimit: TextView? = null
    private var tvCommentInput: VCLimitedEditText? = null
    private var tvCommentPublish: TextView? = null

    var draftCallback: ((String) -> Unit)? = null

    /**
     * Used only when no arguments were set; a dialog built by newInstance always carries its own
     * limit, which defaults to 50 there.
     */
    private var maxCount = 200

    private fun initView(view: View) {
        tvCommentInput = view.findViewById(R.id.vc_create_comment_input_view)
        tvCharLimit = view.findViewById(R.id.vc_create_comment_char_limit)
        tvCommentPublish = view.findViewById(R.id.vc_create_comment_publish)

        maxCount = arguments?.getInt(BUNDLE_KEY_MAX_CHAR_LIMIT, 200) ?: 200
        val defaultText: String? = arguments?.getString(BUNDLE_KEY_DEFAULT_TEXT)
        val defaultHint: String? = arguments?.getString(BUNDLE_KEY_DEFAULT_HINT)
        val confirmText = arguments?.getString(BUNDLE_KEY_CONFIRM_TEXT)
        defaultHint?.let {
            tvCommentInput?.hint = it
        }
        confirmText?.let {
            tvCommentPublish?.text = it
        }
        // The watcher is registered before any starting text is inserted, so that insertion also
        // passes through it.
        observeEditor()
        tvCharLimit?.text = "0/$maxCount"
        if (!defaultText.isNullOrEmpty()) {
            tvCommentInput?.setTextAndMoveCursor(defaultText)
            // This count uses the full text length, whitespace included, whereas the watcher
            // counts the trimmed text.
            tvCharLimit?.text = "${tvCommentInput?.length() ?: 0}/$maxCount"
        }
        tvCommentPublish?.setOnClickListener(object : INoDoubleOnClickListener() {
            override fun onNoDoubleClick(view: View?) {
                val text = tvCommentInput?.text.toString().trim()
                // Only the trimmed text is measured and sent. With maxCount 50, a 52-character
                // entry whose last two characters are spaces is accepted as 50 characters.
                // Publishing does not dismiss the dialog; the callback has to do that.
                if (text.length > maxCount) {
                    ReaderToast.makeText(context, "超出最大字数限制", Toast.LENGTH_SHORT).show()
                    return
                }
                callback?.invoke(text)
            }
        })
        // Focus the input and open the keyboard once the dialog has been laid out
        tvCommentInput?.postDelayed({
            tvCommentInput?.requestFocus()
            YWSoftInputUtils.showSoftInput(tvCommentInput?.context, tvCommentInput)
        }, 400L)
    }

    private fun observeEditor() {
        tvCommentInput?.addTextChangedListener(object : TextWatcherImpl() {

            override fun afterTextChanged(text: Editable?) {
                text?.let {
                    val trimmedText = text.toString().trim()
                    val charLimitInfo = "${trimmedText.length}/$maxCount"

                    // The over-limit branch only adds a span, so the "/max" part keeps the colour
                    // the view already had. For example, 123 characters against a limit of 100
                    // gives "123/100", and the span covers indices 0 to 3, which is the digit
                    // count of 123.
                    if (trimmedText.length > maxCount) {
                        val highlightColor = YWResUtil.getColor(context, R.color.negative_content)
                        tvCharLimit?.apply {
                            // Only the current count is highlighted, not the "/max" part
                            val spannableString = SpannableString(charLimitInfo)
                            spannableString.setSpan(
                                ForegroundColorSpan(highlightColor),
                                0,
                                trimmedText.length.toString().length,
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                            this.text = spannableString
                        }
                    } else {
                        // Within the limit, the whole counter is plain text in one colour, which
                        // replaces any earlier highlight span.
                        val color = YWResUtil.getColor(context, R.color.disabled_content)
                        tvCharLimit?.apply {
                            setTextColor(color)
                            this.text = charLimitInfo
                        }
                    }
                }
            }
        })
    }


    override fun collect(set: DataSet?) {
        super.collect(set)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window is set up here, before the layout is inflated and attached. A window feature
        // must be requested before the dialog's content is set. The result is a title-less,
        // transparent, full-width dialog that wraps its content and sits at the bottom of the
        // screen.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val layoutParams = dialog?.window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        dialog?.window?.attributes = layoutParams
        return inflater.inflate(R.layout.vc_dialog_common_editor, container, false)
    }


    override fun onDismiss(dialog: DialogInterface) {
        // The draft is cut to the allowed length before it is handed back
        var text = tvCommentInput?.text?.toString() ?: ""
        // Unlike publishing, the draft is not trimmed. With maxCount 50 and 70 typed characters,
        // only the first 50 are passed on. An empty field still invokes draftCallback, with "".
        if (text.isNotEmpty()) {
            if (text.length > maxCount) {
                text = text.substring(0, maxCount)
            }
        }
        // The draft is delivered before super.onDismiss, so it arrives while the views still hold
        // the text.
        draftCallback?.invoke(text)
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs after super, because it needs the inflated view to find its children.
        initView(view)
    }

    fun setPublishCallback(callback: ((String) -> Unit)?) {
        this.callback = callback
    }

    companion object {
        const val TAG = "CommentEditorDialog"

        const val BUNDLE_KEY_MAX_CHAR_LIMIT = "bundle_key_max_char_limit"

        const val BUNDLE_KEY_DEFAULT_TEXT = "bundle_key_default_text"

        const val BUNDLE_KEY_DEFAULT_HINT = "bundle_key_default_hint"

        const val BUNDLE_KEY_CONFIRM_TEXT = "bundle_key_confirm_text"

        /**
         * A null string is stored as a null entry and read back as null, so the hint and button
         * label keep their layout defaults.
         */
        fun newInstance(
            maxCharLimit: Int = 50,
            defaultText: String? = null,
            defaultHint: String? = null,
            confirmText: String? = null
        ): CommonEditorDialog {
            val dialog = CommonEditorDialog()
            val bundle = Bundle()
            bundle.putInt(BUNDLE_KEY_MAX_CHAR_LIMIT, maxCharLimit)
            bundle.putString(BUNDLE_KEY_DEFAULT_TEXT, defaultText)
            bundle.putString(BUNDLE_KEY_DEFAULT_HINT, defaultHint)
            bundle.putString(BUNDLE_KEY_CONFIRM_TEXT, confirmText)
            dialog.arguments = bundle
            return dialog
        }
    }
}
