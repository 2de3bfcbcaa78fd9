/*
 * Bottom dialog where the user types a free-form tag, which is sent to the server for audit and
 * handed back to the caller if accepted. newInstance stores the maximum length in the arguments
 * and keeps the listener on the instance. The constructor sets gravity and animation, onCreateView
 * inflates dialogView, and onViewCreated calls initView to find views, read count and install the
 * input filter. A submit click runs setData, which posts a JSON POST task. The callbacks switch to
 * the UI thread, and on code 0 they pass a TagInfo to DataPassListener and dismiss.
 */
package com.xx.reader.virtualcharacter.ui.create.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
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
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.ReaderToast
import com.tencent.imsdk.base.ThreadUtils
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.create.model.bean.TagInfo
import com.xx.reader.virtualcharacter.ui.items.LoadingForTextView
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetTask
import org.json.JSONObject

class CreateArbitraryTagDialogFragment : BaseUbtDialogFragment { // 自由标签

    companion object {
        private const val TAG = "CreateArbitraryTagDialog"
        val BUNDLE_KEY_ARBITRARY_COUNT = "BUNDLE_KEY_ARBITRARY_COUNT"
        /**
         * A null count leaves the key out of the Bundle, so initView falls back to 5.
         */
        fun newInstance(count: Int?,dataPassListener: DataPassListener?): CreateArbitraryTagDialogFragment {
            val bundle = Bundle()
            count?.let { bundle.putInt(BUNDLE_KEY_ARBITRARY_COUNT, it) }
            val fragment = CreateArbitraryTagDialogFragment()
            fragment.dataPassListener = dataPassListener
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * Receives the tag only after the server returns code 0.
     */
    interface DataPassListener {
        fun onDataPass(data: TagInfo)
    }

    private var dataPassListener: DataPassListener? = null

    /**
     * Does nothing when no listener was given to newInstance.
     */
    private fun passDataToOtherFragment(data: TagInfo) {
        dataPassListener?.onDataPass(data)
    }

    /**
     * Gravity and window animation are set at construction, before the dialog is shown.
     */
    constructor() {
        setGravity(Gravity.BOTTOM)
        setWindowAnimStyleRes(R.style.Animation_menuAnim)
    }

    /**
     * Maximum tag length. It is set in initView before setEditTextFilter runs, and the filter
     * reads it with !!.
     */
    private var count: Int? = null
    private var dialogView: View? = null
    private var cancel: ImageView? = null
    private var loadingForTextView: LoadingForTextView? = null
    private var textCount: TextView? = null
    private var editText: EditText? = null
    private var submitButton: TextView? = null
    /**
     * Must run after onCreateView, since every lookup goes through dialogView.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        // The fallback of 5 applies when the key is missing or arguments itself is null.
        count = arguments?.getInt(BUNDLE_KEY_ARBITRARY_COUNT, 5) ?: 5

        cancel = dialogView?.findViewById(R.id.vc_dialog_character_tag_arbitrary_close)
        cancel?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                dismiss()
                EventTrackAgent.onClick(view)
            }
        })

        // The cast is to a non-null type, so the layout must contain this view.
        loadingForTextView = dialogView?.findViewById<View>(R.id.vc_dialog_character_tag_loading) as LoadingForTextView
        loadingForTextView?.setProgressBarTintColor(YWResUtil.getColor(context,R.color.vc_create_primary))

        textCount = dialogView?.findViewById(R.id.vc_dialog_character_tag_arbitrary_tag_edit_count)
        editText = dialogView?.findViewById<View>(R.id.vc_dialog_character_tag_arbitrary_tag_edit) as EditText
        // Focus and the soft keyboard are requested 200 ms later, through a runnable posted on the
        // edit text.
        editText?.postDelayed({
            showSoftInput(editText)
        }, 200)

        submitButton = dialogView?.findViewById(R.id.vc_dialog_character_tag_arbitrary_submit)
        StatisticsBinder.bindStatistical(
            submitButton,
            AppStaticButtonStat("add_new_tag")
        )
        setEditTextFilter(editText)
        submitButton?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {

                // Empty input shows a toast and returns before any request is made; the click is
                // still tracked.
                if(TextUtils.isEmpty(editText?.text.toString())){
                    ReaderToast.makeTextWithMessage(getContext(), "请输入标签", Toast.LENGTH_SHORT).show()
                    EventTrackAgent.onClick(view)
                    return
                }
                setData()
                EventTrackAgent.onClick(view)
            }
        })

    }

    /**
     * Hides the loading view of the given dialog, then shows a network-error toast.
     */
    private fun showNetworkError(dialog: CreateArbitraryTagDialogFragment) {
        dialog.loadingForTextView?.hide()
        ReaderToast.makeTextWithMessage(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show()
    }

    /**
     * The text is captured once, so the request body and the returned TagInfo use the same string
     * even if the field changes while the request runs.
     */
    private fun setData() {
        loadingForTextView?.show()
        val submittedText = editText?.text.toString()
        // 创建监听器
        val listener = object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                // The error callback posts its UI work to the UI thread, because it touches views
                // and toasts.
                ThreadUtils.runOnUiThread(Runnable {
                    showNetworkError(this@CreateArbitraryTagDialogFragment)
                })
                Logger.e(TAG, "onConnectionError ${e?.message}", true)
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                jsonData: String?,
                serverTime: Long
            ) {
                // Loading is hidden before parsing whatever the outcome. A null jsonData leaves
                // the dialog open with no message.
                ThreadUtils.runOnUiThread(Runnable {
                    loadingForTextView?.hide()
                    jsonData?.let {
                        // Only code and msg are read, so the payload is parsed untyped.
                        val type = object : TypeToken<NetResult<*>>() {}.type
                        try {
                            val result: NetResult<*> =
                                Gson().fromJson<NetResult<Any>>(it, type)
                            // A code of 0 means success. The tag passed back is the text that was
                            // sent in the request body.
                            if (result.code == 0) {
                                passDataToOtherFragment(TagInfo(submittedText,"0"))
                                dismiss()
                            } else {
                                // A non-zero code shows the server's msg and keeps the dialog
                                // open, so the user can edit and resubmit.
                                ReaderToast.makeTextWithMessage(
                                    context,
                                    result.msg,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } catch (e: Exception) {
                            // Reached when the JSON does not parse into NetResult; the dialog
                            // stays open.
                            ReaderToast.makeTextWithMessage(
                                context,
                                "出现异常，请稍后重试",
                                Toast.LENGTH_SHORT
                            ).show()
                            e.printStackTrace()
                            Logger.e(
                                TAG,
                                "NetResult<ChatListResponse> from json failed. ${e.message}",
                                true
                            )
                        }
                    }
                })

            }

        }
        // The body is a JSON object holding contentType 0, subType 1 and the tag as content, sent
        // as application/json with POST.
        val task: ReaderNetTask = object : ReaderProtocolJSONTask(listener) {

            override fun getRequestContent(): String {
                val jSONObject = JSONObject()
                jSONObject.put("contentType", 0)
                jSONObject.put("subType", 1)
                jSONObject.put("content", submittedText)
                return jSONObject.toString()
            }

            override fun getContentType(): String {
                return "application/json"
            }

            override fun getRequestMethod(): String { // 请求方式：POST
                return "POST"
            }
        }
        // The task runs once it is added to the shared ReaderTaskHandler; its listener receives
        // the result.
        task.setUrl(VCServerUrl.CharacterHome.autoAuditUrl) // 设置请求的 url
        val taskHandler: ReaderTaskHandler = ReaderTaskHandler.getInstance()
        taskHandler?.addTask(task)
    }
    private fun setEditTextFilter(editText: EditText?) {
        // Builds the text that would result from the edit: dest up to dstart, then the new source
        // slice, then dest from dend. For example, dest "ab" with dstart = dend = 2 and source "c"
        // gives "abc". Returning "" rejects the edit, and returning source accepts it.
        val filter = InputFilter { source, start, end, dest, dstart, dend ->

            // regex
            val chineseRegex = "[a-zA-Z\u4E00-\u9FA5]+".toRegex()
            var dialogText = dest.subSequence(0,dstart).toString() + source.subSequence(start,end) + dest.subSequence(dend,dest.length)

            // An empty result greys out the button but is still accepted, so deleting all text
            // shows "0/count".
            if(dialogText.isEmpty()){
                submitButton?.setTextColor(YWResUtil.getColor(context, R.color.disabled_content))
                submitButton?.setBackgroundResource(R.drawable.shape_round_solid_r8_disabled_surface)
            }else if(!dialogText.matches(chineseRegex)){
                ReaderToast.makeTextWithMessage(getContext(), "只能输入中文或英文", Toast.LENGTH_SHORT).show()
                return@InputFilter ""
            }else{
                submitButton?.setTextColor(YWResUtil.getColor(context, R.color.primary_content_on_emphasis))
                submitButton?.setBackgroundResource(R.drawable.shape_round_solid_r8_primary_surface_emphasis)
            }
            // length
            val length = dialogText.length
            // With count 5 and dest "abcd", typing "ef" gives length 6, which is more than 5. The
            // whole edit is rejected rather than truncated.
            if (length > count!!) {
                ReaderToast.makeTextWithMessage(getContext(), "只能输入${count}个字符", Toast.LENGTH_SHORT).show()
                return@InputFilter ""
            }



            // The counter updates only for accepted edits, so it always matches the text that
            // stays in the field.
            textCount?.text = dialogText.length.toString() + "/$count"
            source
        }

        // 设置EditText的过滤器
        editText?.filters = arrayOf(filter)
    }
    private fun showSoftInput(editText: EditText?) {
        editText?.requestFocus()
        YWCommonUtil.showSoftInput(editText, context)
    }
    /**
     * Adds the page id to the statistics data set for this dialog.
     */
    override fun collect(dataSet: DataSet?) {
        dataSet?.put("pdid", "ai_character_create_page")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 软键盘弹出时不调整窗口
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Kept in dialogView because initView finds every child view through it.
        dialogView = inflater.inflate(R.layout.vc_dialog_create_arrbitrary_tag, container, false)
        return dialogView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs here, after the view exists, so its findViewById calls can succeed.
        initView()
    }

}
