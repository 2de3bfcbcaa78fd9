/*
 * Shows a bottom-anchored dialog where the user writes a replacement reply for a role's message
 * and sends it along with the existing choices. onCreateView sets up the window and inflates the
 * binding, then initView fills the title, prefills the editor or shows the original answer, and
 * wires the back key, the publish button and a text watcher. The caller must set choices and the
 * other public fields before the view is created, because initView reads them once and also
 * changes the choices list itself. Publishing puts a new choice in front of a copy of the list and
 * passes it to openChangeWordDialog; on success the panel closes and changeWordCallback.onSuccess
 * runs.
 */
package com.xx.reader.virtualcharacter.ui.changeword

import android.annotation.SuppressLint
import android.content.DialogInterface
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
import android.widget.Toast
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.api.IChangeWordCallback
import com.xx.reader.virtualcharacter.api.IVirtualCharacterApi
import com.xx.reader.virtualcharacter.bean.Choice
import com.xx.reader.virtualcharacter.databinding.VcChangeWordReplyLayoutBinding
import com.ixlefen.baseutil.CommentUtils
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.router.YWRouter

class ChangeWordPanel : HookDialogFragment() {

    companion object {
        private const val TAG = "ChangeWordPanel"
        /**
         * The limit counts with CommentUtils.getWordCount rather than raw string length, and the
         * counter label shows it as count/200.
         */
        private const val MAX_WORD_COUNT = 200
    }

    /**
     * Set in onCreateView and null before that, so every access uses safe calls.
     */
    private var binding: VcChangeWordReplyLayoutBinding? = null

    /**
     * initView changes this list in place: afterwards no entry is selected and entries with
     * msgType 1 are gone. Publish copies it at click time.
     */
    var choices: MutableList<Choice>? = null
    var roleName: String? = null
    var roomId: String? = null
    var msgSeq: Long? = null
    var isPrologue: Boolean? = null
    var characterId: Long? = null
    var changeWordCallback: IChangeWordCallback? = null

    private fun exit() {
        dismissAllowingStateLoss()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    private fun initView() {
        binding?.tvChangeWordReplyTitle?.text = "为“$roleName”换一句话"
        binding?.changeWordReplyDivider?.setBackgroundColor(YWResUtil.getColor(context, R.color.neutral_border_transparent))
        binding?.ivDown?.setOnClickListener {
            this.dismiss()
            EventTrackAgent.onClick(it)
        }

        // Back hides the keyboard and dismisses. Returning false leaves the event unconsumed, so
        // the dialog's own key handling still runs.
        getDialog()?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    hideSoftInput()
                    exit()
                }
                else -> {
                }
            }
            return@OnKeyListener false
        })
        binding?.tvPublish?.setOnClickListener {
            val toString = binding?.replyEditText?.getText().toString().trim()
            // The network check comes before the choices check. Each early return still records
            // the click.
            if (!(NetWorkUtil.isNetworkConnected(this.context))) {
                ReaderToast.makeTextWithMessage(context,  "网络异常，请稍后再试", Toast.LENGTH_SHORT).show()
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            val list = choices
            if (list == null) {
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            // The request is only sent while the fragment is attached.
            if (isAdded) {
                //换一句话回传一条回答
                val mutableList = mutableListOf<Choice>()
                mutableList.addAll(list)
                val choice = Choice()
                choice.msg = toString
                choice.selected = true
                choice.msgType = 1
                // Example: choices [A, B] become [new, A, B]. The typed text is always index 0,
                // selected, with msgType 1, and the choices list itself is not changed.
                mutableList.add(0, choice)
                YWRouter.getProvider(IVirtualCharacterApi::class.java).openChangeWordDialog(roomId, msgSeq, isPrologue, characterId, mutableList, object : IChangeWordCallback {
                    override fun onSuccess() {
                        // runOnUiThread moves the result onto the UI thread. If activity is null,
                        // neither the dismissal nor the forwarded callback happens.
                        activity?.runOnUiThread {
                            Logger.i(TAG, "changeWord success")
                            dismissAllowingStateLoss()
                            changeWordCallback?.onSuccess()
                        }
                    }

                    // On failure the panel stays open with its text, so the user can publish
                    // again. Only errorMsg is shown as a toast.
                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        activity?.runOnUiThread {
                            ReaderToast.makeTextWithMessage(context, errorMsg, Toast.LENGTH_SHORT).show()
                        }
                    }

                })
            }

            EventTrackAgent.onClick(it)
        }
        // Focus and the keyboard are requested after a 200 ms delay, not right away in initView.
        binding?.replyEditText?.postDelayed({ showSoftInput() }, 200L)

        binding?.replyEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = binding?.replyEditText?.getText().toString().trim()
                // Over the cap, the watcher shows a toast, passes s to limitLength with the cap,
                // and moves the cursor to the end. Editing s here fires afterTextChanged again
                // with the trimmed text.
                if (CommentUtils.getWordCount(
                        binding?.replyEditText?.getText().toString()
                    ) > MAX_WORD_COUNT
                ) {
                    ReaderToast.makeTextWithMessage(
                        context,
                        "最多" + MAX_WORD_COUNT + "字",
                        Toast.LENGTH_SHORT
                    ).show()
                    CommentUtils.limitLength(
                        s,
                        MAX_WORD_COUNT
                    )
                    if (s != null) {
                        binding?.replyEditText?.setSelection(s.length)
                    }
                }
                // The count is taken again after a possible trim, so the label matches what
                // remains.
                var wordCount = CommentUtils.getWordCount(
                    s.toString()
                )
                binding?.tvTextSize?.text = "$wordCount/$MAX_WORD_COUNT"
                // Publish is enabled only for non-blank text. For example, "   " trims to empty
                // and leaves the button disabled in palette_neutral_80.
                if (content.isNotEmpty()) {
                    if (isAdded) {
                        binding?.tvPublish?.setTextColor(
                            YWResUtil.getColor(
                                context,
                                R.color.palette_neutral_100
                            )
                        )
                        binding?.tvPublish?.isEnabled = true
                    }
                } else {
                    if (isAdded) {
                        binding?.tvPublish?.setTextColor(
                            YWResUtil.getColor(
                                context,
                                R.color.palette_neutral_80
                            )
                        )
                        binding?.tvPublish?.isEnabled = false
                    }
                }

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // With no choices there is nothing to prefill and nothing to change in the list.
        if (choices == null) {
            return
        }
        // For each selected choice, msgType 0 is shown as the original answer after a prefix. Any
        // other msgType, including null, hides that label and puts msg in the editor. setText
        // fires the watcher, so the counter and publish state update. If several are selected,
        // later ones overwrite earlier ones.
        choices?.forEach { choice ->
            if (choice.selected == true) {
                if (choice.msgType != null && choice.msgType == 0) {
                    if (binding?.tvChangeWordReplyAnswer == null) return@forEach

                    val choiceReplyText = StringBuilder("原回答：")
                    choiceReplyText.append(choice.msg)
                    binding?.tvChangeWordReplyAnswer?.text = choiceReplyText
                } else {
                    binding?.tvChangeWordReplyAnswer?.visibility = View.GONE
                    val content = choice.msg ?: ""
                    binding?.replyEditText?.setText(content)
                    binding?.replyEditText?.setSelection(content.length)
                }
            }
        }
        // This runs after the prefill, which needs the old selected flags. Removing through the
        // iterator lets entries be dropped while looping. Example: [A(0, selected), B(1,
        // selected)] ends as [A(unselected)].
        val iterator = choices!!.iterator()
        while (iterator.hasNext()) {
            val choice = iterator.next()
            choice.selected = false
            if (choice.msgType != null && choice.msgType == 1) {
                //删除换一句话消息
                iterator.remove()
            }
        }
    }

    private fun showSoftInput() {
        binding?.replyEditText?.requestFocus()
        YWCommonUtil.showSoftInput(binding?.replyEditText, context)
    }

    fun hideSoftInput() {
        YWCommonUtil.hideSoftInput(
            binding?.replyEditText?.getWindowToken(),
            context
        )
    }


    /**
     * The keyboard is hidden on every dismissal path, including the plain dismiss from ivDown.
     */
    override fun onDismiss(dialog: DialogInterface) {
        hideSoftInput()
        super.onDismiss(dialog)
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window is set up before inflating: no title, a transparent background, full width,
        // content height, and anchored to the bottom.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val layoutParams = dialog?.window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams?.gravity = Gravity.BOTTOM or Gravity.CENTER
        dialog?.window?.attributes = layoutParams

        binding = VcChangeWordReplyLayoutBinding.inflate(inflater, container, false)
        // initView reads binding, so it must run after inflate has set it.
        initView()

        return binding?.root
    }
}
