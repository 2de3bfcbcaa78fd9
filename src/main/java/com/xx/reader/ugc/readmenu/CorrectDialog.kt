/*
 * A bottom dialog where the reader types a correction for a selected passage of a chapter and
 * submits it to the server. onViewCreated first copies the Bundle arguments (book, chapter,
 * paragraph, selection, input limit) into fields. It then builds the views, which use those
 * fields, and wires the close and submit clicks. Submitting disables the button, wraps the fields
 * and the typed text in a CorrectTask, and queues it on ReaderTaskHandler. The listener's
 * callbacks move to the UI thread, show a toast, and then either dismiss the dialog or re-enable
 * the button.
 */
package com.xx.reader.ugc.readmenu

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.ugc.task.CorrectTask
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject

class CorrectDialog : BaseUbtDialogFragment() {

    companion object {
        /**
         * Keys the caller puts into the fragment's arguments. A missing string becomes "" and a
         * missing int becomes 0 through getInt, so without KEY_INPUT_LIMIT the field's initial 2
         * is replaced by 0.
         */
        const val KEY_CBID = "key_cbid"
        const val KEY_CCID = "key_ccid"
        const val KEY_PARA_INDEX = "key_para_index"
        const val KEY_PARA_CONTENT = "key_para_content"
        const val KEY_SELECT_INDEX = "key_select_index"
        const val KEY_SELECT_CONTENT = "key_select_content"
        const val KEY_INPUT_LIMIT = "key_input_limit"
    }

    /**
     * Invoked from onDismiss after the base class runs, so it fires for the close button, for a
     * successful submit, and for any other dismissal.
     */
    var dismissListener: (() -> Unit)? = null

    //订正类型
    private val correctType = 1
    /**
     * Compared with the "code" field of the server reply. 0 shows the success toast and dismisses.
     * 1023 shows the out-of-limit toast and keeps the dialog open. Any other value goes through
     * onConnectionError.
     */
    private var CODE_SUCCESS = 0
    private val CODE_OUT_LIMIT = 1023

    private var rootView: View? = null

    private lateinit var tvHint: TextView
    private lateinit var ivClose: ImageView
    private lateinit var line: View
    private lateinit var et: EditText
    private lateinit var tvWordCount: TextView
    private lateinit var tvSubmit: TextView
    private var cbid = ""
    private var ccid = ""
    private var paraIndex = 0
    private var paraContent = ""
    private var selectIndex = 0
    private var selectContent = ""
    /**
     * Maximum number of characters kept in et; afterTextChanged trims anything beyond it.
     */
    private var inputLimit = 2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.correct_dialog_layout, container, false)
        // Dims the activity behind the dialog to 36% while it is shown.
        dialog?.window?.attributes?.dimAmount = 0.36f
        setGravity(Gravity.BOTTOM)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the background of the view with id design_bottom_sheet, if the dialog has one, so
        // only the inflated layout's own drawing shows.
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.run {
            background = ColorDrawable(Color.TRANSPARENT)
        }
        // Must run before initView and initStaticsBinder: initHint reads selectContent,
        // initEditText reads inputLimit, and the statistics use cbid.
        arguments?.run {
            cbid = getString(KEY_CBID) ?: ""
            ccid = getString(KEY_CCID) ?: ""
            paraIndex = getInt(KEY_PARA_INDEX)
            paraContent = getString(KEY_PARA_CONTENT) ?: ""
            selectIndex = getInt(KEY_SELECT_INDEX)
            selectContent = getString(KEY_SELECT_CONTENT) ?: ""
            inputLimit = getInt(KEY_INPUT_LIMIT)
        }
        initView(view)
        initEvent()
        initStaticsBinder(view)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    /**
     * et is lateinit, so calling this before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    fun hideSoftInput() {
        YWCommonUtil.hideSoftInput(et.windowToken, context)
    }

    private fun initView(view: View) {
        findView(view)
        initBackground()
        initHint()
        initEditText()
    }

    private fun findView(view: View) {
        tvHint = view.findViewById(R.id.tv_hint)
        ivClose = view.findViewById(R.id.iv_down)
        line = view.findViewById(R.id.divider)
        et = view.findViewById(R.id.et)
        tvWordCount = view.findViewById(R.id.tv_word_count)
        tvSubmit = view.findViewById(R.id.tv_submit)
    }

    private fun initBackground() {
        context?.run {
            line.setBackgroundColor(R.color.neutral_border_transparent.getColorFromRes(this))
            // Submit starts disabled and is enabled only once et holds at least one character.
            enableSumbit(false)
        }
    }

    /**
     * Enabled shows a primary-colour bubble with white text; disabled shows the disabled colours.
     * Both use a radius of toDimensionInt(8). Nothing changes while the fragment has no context.
     */
    private fun enableSumbit(enable: Boolean) {
        context?.run {
            tvSubmit.background = if (enable) BubbleDrawable(
                R.color.primary_content.getColorFromRes(this),
                toDimensionInt(8)
            ) else BubbleDrawable(R.color.disabled_surface.getColorFromRes(this), toDimensionInt(8))
            tvSubmit.setTextColor(if (enable) R.color.white.getColorFromRes(this) else R.color.disabled_content.getColorFromRes(this))
            tvSubmit.isEnabled = enable
        }
    }

    private fun initHint() {
        context?.run {
            val hint = getString(R.string.readpage_menu_correct_content, selectContent)
            val selectContentHint = SpannableString(hint);
            // The span covers the first occurrence of selectContent in the formatted hint. If the
            // template text before the placeholder already contains the same characters, that
            // earlier spot is coloured instead.
            val start = hint.indexOf(selectContent)
            val end = start + selectContent.length
            selectContentHint.setSpan(
                ForegroundColorSpan(R.color.primary_content.getColorFromRes(this)),
                start,
                end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            tvHint.text = selectContentHint
        }
    }

    private fun initEditText() {
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Deleting inside afterTextChanged fires the watcher again, and that second pass
                // only refreshes the button and counter. Example with limit 2: pasting "xyz"
                // triggers delete(2, 3), leaving "xy" and the counter at 2 of 2.
                if (s.length > inputLimit) {
                    s.delete(inputLimit, s.length)
                }
                enableSumbit(s.isNotEmpty())
                tvWordCount.text =
                    getString(R.string.readpage_menu_correct_count, s.length, inputLimit)
            }

        })
        // Shows 0 of inputLimit before anything has been typed.
        tvWordCount.text = getString(R.string.readpage_menu_correct_count, 0, inputLimit)
        // Focus and the keyboard are requested on et's message queue 200 ms after setup, not
        // synchronously here.
        et.postDelayed({
            showSoftInput()
        }, 200)
    }

    private fun initEvent() {
        // Clicks on the root are only reported for tracking; they do not dismiss the dialog.
        rootView?.setOnClickListener {
            EventTrackAgent.onClick(it)
        }
        ivClose.setOnClickListener {
            // dismissAllowingStateLoss avoids the IllegalStateException that dismiss would throw
            // once the activity state is saved.
            dismissAllowingStateLoss();EventTrackAgent.onClick(it)
        }
        tvSubmit.setOnClickListener {
            // Disabled before queuing so repeated taps cannot queue duplicate tasks; only the
            // listener's error and limit paths re-enable it.
            enableSumbit(false)
            sumbitCorrect()
            EventTrackAgent.onClick(it)
        }
    }

    private fun initStaticsBinder(view: View) {
        val bid = StatisticsUtils.buildBidJson(cbid)
        StatisticsBinder.bindPageStatistical(view, AppStaticPageStat("typo_correction", bid))
        StatisticsBinder.bindStatistical(tvSubmit, AppStaticButtonStat("submit", bid))
    }

    /**
     * Adds the page id, x2 = "1" and the book JSON as x5 to the exposure data set.
     */
    override fun collect(set: DataSet?) {
        super.collect(set)
        val bid = StatisticsUtils.buildBidJson(cbid)
        set?.put("pdid", "typo_correction");
        set?.put("x2", "1")
        set?.put("x5", bid)
    }

    private fun showSoftInput() {
        et.requestFocus()
        YWCommonUtil.showSoftInput(et, context)
    }

    private fun sumbitCorrect() {
        val listener = object : ReaderJSONNetTaskListener {
            // Uses the dialog's current activity and context, either of which may be null once the
            // fragment is detached.
            private fun showSubmitFailureToast(it: CorrectDialog) {
                ReaderToast.makeTextWithMessage(
                    it.activity,
                    it.context?.getString(R.string.readpage_correct_submit_failure),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onConnectionError(task: ReaderProtocolTask?, errorCode: Exception?) {
                // Network callbacks are marshalled to the UI thread. If the activity is already
                // gone, nothing runs and the button stays disabled.
                this@CorrectDialog.activity?.runOnUiThread {
                    showSubmitFailureToast(this@CorrectDialog)
                    // Re-enabled only if et still has text, matching the watcher's rule.
                    enableSumbit(et.text.isNotEmpty())
                }
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                `object`: String?,
                userData: Long
            ) {
                // A body that is not valid JSON makes this constructor throw JSONException, which
                // does not reach the onConnectionError path. optInt yields 0 when "code" is
                // absent, and 0 equals CODE_SUCCESS.
                val json = JSONObject(`object`)
                val code = json.optInt("code")
                if (code == CODE_SUCCESS) {
                    this@CorrectDialog.activity?.runOnUiThread {
                        ReaderToast.makeTextWithMessage(
                            this@CorrectDialog.activity,
                            this@CorrectDialog.context?.getString(R.string.readpage_correct_submit_success),
                            Toast.LENGTH_SHORT
                        ).show()
                        dismissAllowingStateLoss()
                    }
                } else if (code == CODE_OUT_LIMIT) {
                    this@CorrectDialog.activity?.runOnUiThread {
                        ReaderToast.makeTextWithMessage(
                            this@CorrectDialog.activity,
                            this@CorrectDialog.context?.getString(R.string.readpage_correct_submit_out_limit),
                            Toast.LENGTH_SHORT
                        ).show()
                        enableSumbit(et.text.isNotEmpty())
                    }
                } else {
                    // Reuses the error path with a null exception, so unknown codes show the
                    // failure toast and restore the button.
                    onConnectionError(task, null)
                }
            }

        }
        // The typed text is read at submit time; the other values are the arguments captured in
        // onViewCreated. correctType is always 1 here.
        val correctTask =
            CorrectTask(
                cbid,
                ccid,
                paraIndex,
                correctType,
                selectContent,
                selectIndex,
                et.text.toString(),
                paraContent,
                listener
            )
        // Queued on the shared handler; the outcome arrives only through the listener above.
        ReaderTaskHandler.getInstance().addTask(correctTask)
    }
}
