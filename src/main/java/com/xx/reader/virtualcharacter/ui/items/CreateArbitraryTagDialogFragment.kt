/*
 * A bottom dialog where the user types a custom tag and submits it to the server. The tag's
 * maximum length and a DataPassListener are supplied through newInstance. initView reads the
 * limit, wires the views and installs an input filter that limits text to letters, enforces the
 * limit and updates the counter and button style. A non-empty submit calls setData, which shows
 * the loading view and queues a JSON POST task. The task's callbacks switch to the UI thread, hide
 * the loading view, and on a result code of 0 pass the tag to the listener and dismiss the dialog.
 */
package com.xx.reader.virtualcharacter.ui.items

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.ReaderToast
import com.tencent.imsdk.base.ThreadUtils
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.create.model.bean.TagInfo
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler

import org.json.JSONObject

/**
 *    Desc: 创建自定义标签
 */
class CreateArbitraryTagDialogFragment : BaseUbtDialogFragment() {

    companion object {
        private const val TAG = "CreateArbitraryTagDialog"

        /**
         * Argument key for the maximum tag length that the input filter allows.
         */
        val BUNDLE_KEY_ARBITRARY_COUNT: String = "BUNDLE_KEY_ARBITRARY_COUNT"

        // 拟人自定义标签最多输入个数
        fun newInstance(arbitraryCount: Int?, listener: DataPassListener?): CreateArbitraryTagDialogFragment {
            val bundle = Bundle()

            // A null count leaves the key out of the bundle, so initView falls back to 5.
            arbitraryCount?.let {
                bundle.putInt(BUNDLE_KEY_ARBITRARY_COUNT, arbitraryCount)
            }
            val dialog = CreateArbitraryTagDialogFragment()
            dialog.dataPassListener = listener
            dialog.arguments = bundle
            return dialog
        }
    }

    private var dialogView: View? = null
    private var cancel: ImageView? = null
    private var submitButton: TextView? = null
    private var textCount: TextView? = null
    /**
     * Maximum tag length. It is set in initView and read by the input filter on every edit.
     */
    private var count: Int? = null

    private var loadingForTextView: LoadingForTextView? = null
    private var editText: EditText? = null

    // 拟人页数据刷新接口
    private var dataPassListener: DataPassListener? = null
    /**
     * Receives the tag only after the server returns code 0.
     */
    interface DataPassListener {
        fun onDataPass(data: TagInfo)
    }

    init {
        // Anchors the dialog to the bottom of the screen and gives it a menu-style window
        // animation.
        gravity = Gravity.BOTTOM
        windowAnimStyleRes = R.style.Animation_menuAnim
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // ADJUST_NOTHING stops the window from resizing or panning when the keyboard opens.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        dialogView = inflater.inflate(R.layout.vc_dialog_create_arrbitrary_tag, container, false)
        return dialogView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // A bundle without the key also gives 5, because 5 is passed as the default to getInt.
        count = if (arguments == null) {
            5
        } else {
            arguments?.getInt(BUNDLE_KEY_ARBITRARY_COUNT, 5)
        }
        cancel = dialogView?.findViewById(R.id.vc_dialog_character_tag_arbitrary_close)
        cancel?.setOnClickListener {
            dismiss()
        }
        loadingForTextView = dialogView?.findViewById<View>(R.id.vc_dialog_character_tag_loading) as LoadingForTextView
        loadingForTextView?.setProgressBarTintColor(YWResUtil.getColor(context, R.color.vc_create_primary))
        textCount = dialogView?.findViewById(R.id.vc_dialog_character_tag_arbitrary_tag_edit_count)
        editText = dialogView?.findViewById<View>(R.id.vc_dialog_character_tag_arbitrary_tag_edit) as EditText
        // Showing the keyboard waits 200 ms after the view is set up before requesting focus.
        editText?.postDelayed({
            showSoftInput(editText)
        }, 200)
        submitButton = dialogView?.findViewById(R.id.vc_dialog_character_tag_arbitrary_submit)
        // Binds a click statistic to the submit button.
        StatisticsBinder.bind(submitButton, AppStaticButtonStat("add_new_tag"))
        setEditTextFilter(editText)
        submitButton?.setOnClickListener {
            // Empty text shows a toast and sends nothing. Any other text goes through setData.
            if (TextUtils.isEmpty(editText?.text.toString())) {
                ReaderToast.makeText(context, "请输入标签", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            setData()
        }
    }

    private fun passDataToOtherFragment(data: TagInfo) {
        dataPassListener?.onDataPass(data)
    }

    /**
     * The loading view is shown before the task is queued and is hidden by each callback path. On
     * a connection error, a null body, an error code or a parse failure, the dialog stays open.
     */
    private fun setData() {
        loadingForTextView?.show()
        // The text is read once, so the request body and the TagInfo passed on later both use this
        // same value, even if the field changes while the request runs.
        val content = editText?.text.toString()
        val readerRequestNetTask = object : ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, exp: Exception?) {
                // Network callbacks are posted to the UI thread because they touch views and show
                // toasts.
                ThreadUtils.runOnUiThread { showNetworkError(this@CreateArbitraryTagDialogFragment) }
                Logger.e(TAG, "onConnectionError " + exp?.message, true)
            }

            private fun showNetworkError(fragment: CreateArbitraryTagDialogFragment) {
                fragment.loadingForTextView?.hide()
                ReaderToast.makeText(
                    fragment.context, "网络异常，请稍后重试", Toast.LENGTH_SHORT
                ).show()
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?, data: String?, extraData: Long
            ) {
                ThreadUtils.runOnUiThread { handleNetResult(this@CreateArbitraryTagDialogFragment, data) }
            }

            private fun handleNetResult(fragment: CreateArbitraryTagDialogFragment, data: String?) {
                fragment.loadingForTextView?.hide()
                // A null body only hides the loading view, with no message.
                if (data == null) {
                    return
                }
                // The payload type is a wildcard because only code and msg are read.
                val type = object : TypeToken<NetResult<*>>() {}.type
                try {
                    val result = Gson().fromJson<NetResult<*>>(data, type)
                    if (result.code == 0) {
                        // The tag text passed on is the text that was sent with the request.
                        fragment.passDataToOtherFragment(TagInfo(content, "0"))
                        fragment.dismiss()
                    } else {
                        // A non-zero code shows the server's msg and keeps the dialog open, so the
                        // user can edit the tag and retry.
                        ReaderToast.makeText(fragment.context, result.msg, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    // A body that cannot be parsed is reported with a generic toast and logged.
                    ReaderToast.makeText(fragment.context, "出现异常，请稍后重试", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                    Logger.e(
                        TAG, "NetResult<ChatListResponse> from json failed. " + e.message, true
                    )
                }
            }
        }) {
            override fun getRequestMethod(): String {
                return "POST"
            }

            override fun getContentType(): String {
                return "application/json"
            }

            override fun getRequestContent(): String {
                val contentObject = JSONObject()
                // The body is a JSON object with fixed contentType and subType numbers plus the
                // typed text.
                contentObject.put("contentType", 0)
                contentObject.put("subType", 1)
                contentObject.put("content", content)
                return contentObject.toString()
            }
        }
        // The task is sent to the auto-audit URL and run by the shared task handler.
        readerRequestNetTask.setUrl(VCServerUrl.CharacterHome.autoAuditUrl)
        ReaderTaskHandler.getInstance().addTask(readerRequestNetTask)
    }

    private fun setEditTextFilter(editText: EditText?) {
        // The filter builds the text that would result from the edit by putting source in place of
        // dest's dstart..dend. For example, with dest "ab", dstart=dend=2 and source "c", pf is
        // "abc". Returning "" rejects the edit, and returning source accepts it.
        val filter = InputFilter { source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int ->
            val reg = "[a-zA-Z\u4E00-\u9FA5]+"
            val p = Regex(reg)
            val pf = (dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length)).toString()
            // An empty result, such as deleting the last character, gives the button its disabled
            // look. It then falls through to the length check and shows a counter of 0/count.
            if (pf.isEmpty()) {
                submitButton?.setTextColor(YWResUtil.getColor(context, R.color.palette_neutral_80))
                submitButton?.setBackgroundResource(R.drawable.shape_round_solid_r8_disabled_surface_light)
            } else if (!p.matches(pf)) {
                ReaderToast.makeText(context, "只能输入中文或英文", Toast.LENGTH_SHORT).show()
                return@InputFilter ""
            } else {
                submitButton?.setTextColor(YWResUtil.getColor(context, R.color.palette_blue_100))
                submitButton?.setBackgroundResource(R.drawable.shape_round_solid_r8_primary_surface_emphasis)
            }
            // With count 5, adding "f" to "abcde" gives pf length 6 > 5, so the edit is rejected
            // and the counter keeps showing 5/5.
            if (pf.length > count!!) {
                ReaderToast.makeText(context, "只能输入${count}个字符", Toast.LENGTH_SHORT).show()
                return@InputFilter ""
            }
            // The counter is updated only for accepted edits, so it always matches the text in the
            // field.
            textCount?.text = "${pf.length}/$count"
            source
        }
        // Assigning a new array replaces any filters the layout set on the field.
        editText?.filters = arrayOf(filter)
    }

    private fun showSoftInput(editText: EditText?) {
        // The field takes focus first, so the keyboard opens on this field.
        editText?.requestFocus()
        YWCommonUtil.showSoftInput(editText, context)
    }

    override fun collect(dataSet: DataSet?) {
        // Tags statistics from this dialog with a fixed page id.
        dataSet?.put("pdid", "ai_character_create_page")
    }
}
