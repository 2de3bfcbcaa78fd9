/*
 * Shows a bottom-anchored dialog for renaming a bookshelf group, prefilled with the old name
 * passed through newInstance's arguments. A text watcher keeps a live count against a 10-character
 * limit and trims overflow with a toast. It enables the submit button only when the trimmed text
 * is non-empty. On submit the dialog checks for empty text and network access, then hands the raw
 * text to newNameCallback and closes only if that returns true. Clicks and the page are reported
 * through EventTrackAgent and StatisticsBinder.
 */
package com.xx.reader.bookshelf.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import android.widget.Toast
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.bookshelf.impl.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil

class CategoryNameEditorDialog : HookDialogFragment() {
    private val MAX_NAME_LENGTH = 10
    private var oldName: String? = null
    private var etName: EditText? = null
    private var tvCharCount: TextView? = null
    private var btnSubmit: Button? = null
    /**
     * Receives the raw EditText content, not trimmed. Returning true closes the dialog; false or
     * an unset callback keeps it open.
     */
    var newNameCallback: ((CharSequence?) -> Boolean)? = null


    // 添加观察者
    private fun observeEdit() {
        //加监听设置弹出软键盘右下角按钮
        etName?.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
            var mResult = false
            // event 仅在回车键触发时非空
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                mResult = true
            }
            // Returning true marks a hardware Enter as handled; IME actions arriving with a null
            // event return false and get default handling.
            mResult
        })

        etName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                if (editable == null) return
                // Length is measured after trimming, so leading and trailing spaces don't count,
                // and a name of only spaces keeps submit disabled.
                val currentContent = etName?.text.toString().trim()
                val currentLength = currentContent.length
                tvCharCount?.text = String.format("%d/%d", currentLength, MAX_NAME_LENGTH)
                if (currentLength > 0) {
                    btnSubmit?.isEnabled = true
                    btnSubmit?.setTextColor(
                        YWResUtil.getColor(context, R.color.primary_content_on_emphasis)
                    )
                    if (currentLength > MAX_NAME_LENGTH) {
                        ReaderToast.makeTextWithMessage(
                            context,
                            "分组名最多10个字",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        // Truncation keeps the first 10 raw characters, not trimmed ones, so "
                        // abcdefghijk" (11 trimmed) becomes "  abcdefgh" (8 trimmed). setText
                        // re-enters this watcher, and its inner pass sets the counter to the
                        // disabled color. The red color set just below runs afterwards and wins.
                        val newEditable = editable.subSequence(0, MAX_NAME_LENGTH)
                        etName?.setText(newEditable)
                        etName?.text?.length?.let { etName?.setSelection(it) }
                        tvCharCount?.setTextColor(
                            YWResUtil.getColor(context, R.color.negative_content)
                        )
                    } else {
                        tvCharCount?.setTextColor(
                            YWResUtil.getColor(context, R.color.disabled_content)
                        )
                    }
                } else {
                    // The counter color isn't touched here, so it keeps whatever the last
                    // non-empty pass set.
                    btnSubmit?.isEnabled = false
                    btnSubmit?.setTextColor(
                        YWResUtil.getColor(context, R.color.disabled_content)
                    )
                }
            }
        })
    }

    /**
     * Adds this dialog's page fields to the statistics data set on top of what the base class
     * collects.
     */
    override fun collect(set: DataSet?) {
        super.collect(set)
        set?.put("pdid", "group_rename")
        set?.put("x2", "1")
    }

    /**
     * Strips the title and window background and makes the window full width at the bottom, so
     * only the inflated layout's own background is visible.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        dialog?.window?.let {
            val lp = it.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            it.attributes = lp
        }
        return inflater.inflate(R.layout.bs_dialog_book_category_name_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        oldName = arguments?.getString(BUNDLE_KEY_OLD_NAME)
        etName = view.findViewById(R.id.edit_name_category)
        tvCharCount = view.findViewById(R.id.tv_name_length)
        btnSubmit = view.findViewById(R.id.btn_submit)
        // The watcher is attached before setText, so the prefilled name immediately drives the
        // counter and the submit state. A name over 10 characters also gets truncated at this
        // point.
        observeEdit()
        etName?.setText(
            oldName?.let {
                Editable.Factory.getInstance()
                    .newEditable(it)
            }
        )
        // Moves the cursor to the end; with no old name the text is empty and the position is 0.
        etName?.setSelection(etName?.text?.length ?: 0)
        //保存
        btnSubmit?.setOnClickListener {
            // Only truly empty text is caught here; whitespace-only input is kept out by the
            // watcher disabling the button.
            if (TextUtils.isEmpty(etName?.text)) {
                ReaderToast.makeTextWithMessage(context, "分组名不能为空", Toast.LENGTH_SHORT).show()
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            // Without a network the dialog shows a toast and stays open without calling
            // newNameCallback.
            if (!YWNetUtil.isNetworkAvailable(context)) {
                ReaderToast.makeTextWithMessage(
                    context,
                    YWResUtil.getString2(context, R.string.bs_no_network_action_prompt),
                    Toast.LENGTH_SHORT
                ).show()
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            val isSucess = newNameCallback?.invoke(etName?.text)
            if (isSucess == true) {
                dismissAllowingStateLoss()
            }
            EventTrackAgent.onClick(it)
        }

        YWCommonUtil.showSoftInput(etName, activity)

        StatisticsBinder.bindStatistical(btnSubmit, AppStaticButtonStat("submit"))
        // Focus and the keyboard are requested again after 200 ms, in addition to the immediate
        // call above.
        etName?.postDelayed({
            etName?.requestFocus()
            YWCommonUtil.showSoftInput(etName, context)
        }, 200)
    }

    companion object {
        const val TAG = "RenameEditorDialog"
        const val BUNDLE_KEY_OLD_NAME = "bundle_key_old_name"

        /**
         * The old name goes into arguments, which the fragment framework restores on recreation.
         * newNameCallback is a plain property and must be set again on a recreated instance.
         */
        fun newInstance(oldName: String?): CategoryNameEditorDialog {
            return CategoryNameEditorDialog().apply {
                arguments = Bundle().apply {
                    putString(BUNDLE_KEY_OLD_NAME, oldName)
                }
            }
        }
    }
}
