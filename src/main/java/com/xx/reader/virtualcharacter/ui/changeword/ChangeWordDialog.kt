/*
 * Shows a bottom sheet listing candidate replies for a character, where the user either confirms a
 * pick or opens an editor to write their own. The caller fills the public fields before showing
 * the sheet, and onViewCreated copies them into ChangeWordListAdapter, which holds the list the
 * user works on. Confirm sends the adapter's choices through
 * IVirtualCharacterApi.openChangeWordDialog, and its callback hides the loading view on the UI
 * thread and then dismisses the sheet or toasts the error. Write opens the character editor with
 * the original choices and dismisses the sheet on success. After layout, the list height is capped
 * so the sheet fits on the screen.
 */
package com.xx.reader.virtualcharacter.ui.changeword

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.ReaderToast
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.api.IChangeWordCallback
import com.xx.reader.virtualcharacter.api.IVirtualCharacterApi
import com.xx.reader.virtualcharacter.bean.Choice
import com.xx.reader.virtualcharacter.ui.items.LoadingForTextView
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.router.YWRouter
import org.json.JSONException
import org.json.JSONObject

/**
 * 换一句
 */
class ChangeWordDialog : BaseUbtDialogFragment() {

    //加载动画
    private var changeLoading: LoadingForTextView? = null

    //选项弹窗
    private var rootView: View? = null

    //自己编辑
    private var rlChangeWordWrite: RelativeLayout? = null

    //直接选择（确定）
    private var tvChangeWordConfirm: TextView? = null

    private var tvChangeWordTitle: TextView? = null

    private var recyclerView: RecyclerView? = null

    //适配器
    private var changeWordListAdapter: ChangeWordListAdapter? = null

    //取得的选项
    var choices: List<Choice>? = null

    /**
     * Room id, message sequence, prologue flag and character id go to the editor, the confirm
     * request and the adapter; the adapter needs isPrologue to be non-null whenever there are
     * items.
     */
    var roomId: String? = null

    var msgSeq: Long? = null

    var isPrologue: Boolean? = null

    var characterId: Long? = null

    var roleName: String? = null

    /**
     * Only handed to the adapter; the statistics x5 value in this class is built separately from
     * characterId and roomId.
     */
    var chatX5: String?  = null

    private var llConfirmLayout: LinearLayout? = null


    companion object {
        fun newInstance() = ChangeWordDialog()

        private const val TAG = "ChangeWordDialog"
    }

    /**
     * A bottom sheet with a transparent style, so the rounded background set in onViewCreated is
     * what the user sees.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.VC_bottom_sheet_dialog_style_transparent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window can be null; when present it is made transparent, full width, bottom-aligned
        // and dimmed to 0.36, and the soft keyboard is told not to resize it.
        val window = dialog?.window
        if (window != null) {
            window.decorView.background = ColorDrawable(Color.TRANSPARENT)
            val layoutParams = window.attributes
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            window.attributes = layoutParams
            window.attributes.dimAmount = 0.36f

            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        //返回布局
        rootView = inflater.inflate(
            R.layout.vc_dialog_change_word,
            container,
            false
        )
        llConfirmLayout = rootView?.findViewById(R.id.ll_confirm_layout)// 确认框布局
        return rootView
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the bottom-sheet container's own background so it does not cover the rounded top
        // corners of the bubble background set below.
        dialog?.findViewById<View>(com.xx.reader.virtualcharacter.R.id.design_bottom_sheet)
            ?.background = ColorDrawable(Color.TRANSPARENT)  //设置顶层样式
        tvChangeWordTitle = view.findViewById(R.id.tv_change_word_title)
        tvChangeWordTitle?.text = "为“$roleName”" + "换一句话"

        // rootView now points to the inner root_view instead of the inflated layout, and the
        // height check posted below measures this view.
        rootView = view.findViewById(R.id.root_view)
        rootView?.background = BubbleDrawable(
            color = YWResUtil.getColor(
                context,
                R.color.neutral_surface
            ),
            cornerRadius = BubbleDrawable.CornerRadius(
                topStart = 16.toDimensionInt(),
                topEnd = 16.toDimensionInt(),
                bottomEnd = 0,
                bottomStart = 0
            )
        )
        //按钮摆放区分割线
        view.findViewById<View>(R.id.change_word_divider)
            .setBackgroundColor(YWResUtil.getColor(context, R.color.neutral_border_transparent))
        view.findViewById<View>(R.id.iv_down).setOnClickListener {
            dismiss()
            EventTrackAgent.onClick(it)
        }
        //加载动画
        changeLoading = view.findViewById(R.id.change_loading)
        val tintColor = YWResUtil.getColor(context, R.color.vc_create_primary)
        changeLoading?.setProgressBarTintColor(tintColor)//加载动画颜色重设
        //自己编写（按钮）
        rlChangeWordWrite = view.findViewById(R.id.rl_change_word_write)
        // Opens the editor with the caller's original choices, not the adapter's list; success
        // dismisses the sheet on the UI thread, and failure leaves it open without a message.
        rlChangeWordWrite?.setOnClickListener { view ->
            YWRouter.getProvider(IVirtualCharacterApi::class.java)
                .openCharacterEditor(activity,
                    roomId,
                    msgSeq,
                    isPrologue,
                    characterId, roleName,
                    choices,
                    object : IChangeWordCallback {
                        override fun onSuccess() {
                            activity?.runOnUiThread {
                                dismiss()
                            }
                        }

                        override fun onFailed(code: Int, msg: String) = Unit
                    })
            EventTrackAgent.onClick(view)
        }
        //确定（按钮）
        tvChangeWordConfirm = view.findViewById(R.id.tv_change_word_confirm)
        // Sends the adapter's current choices; the loading view is shown once the request has been
        // started, and either callback hides it, posting to the UI thread before it touches views.
        tvChangeWordConfirm?.setOnClickListener { view ->
            val api = YWRouter.getProvider(IVirtualCharacterApi::class.java)
            api.openChangeWordDialog(roomId, msgSeq, isPrologue, characterId,
                changeWordListAdapter?.getChoices(),
                object : IChangeWordCallback {
                    override fun onSuccess() {
                        activity?.runOnUiThread {
                            Logger.i(TAG, "changeWord success")
                            changeLoading?.hide()
                            dismiss()
                        }
                    }

                    override fun onFailed(code: Int, msg: String) {
                        activity?.runOnUiThread {
                            ReaderToast.makeTextWithMessage(context, msg, Toast.LENGTH_SHORT).show()
                            changeLoading?.hide()
                        }
                    }
                })
            changeLoading?.show()
            EventTrackAgent.onClick(view)
        }
        //选项列表
        recyclerView = view.findViewById(R.id.rv_change_word)
        recyclerView?.layoutManager = WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val fragmentActivity = requireActivity()
        // The adapter gets its settings before it is attached and filled, because getItemViewType
        // reads isPrologue as soon as items exist.
        changeWordListAdapter = ChangeWordListAdapter(fragmentActivity)
        changeWordListAdapter?.setPrologue(isPrologue)
        changeWordListAdapter?.setRoomId(roomId)
        changeWordListAdapter?.setCharacterId(characterId)
        changeWordListAdapter?.setMsgSeq(msgSeq)
        changeWordListAdapter?.setChatX5(chatX5)
        recyclerView?.adapter = changeWordListAdapter
        changeWordListAdapter?.setChoices(choices)
        // Posted so it runs after layout, when the heights are known. Example: with a 2000 px
        // screen and 48 dp at 144 px, the cap is 1856; if the content is 1900 and the confirm area
        // 300, the list is set to 1856 - 300 - the converted 49. Content at or under the cap is
        // left unchanged.
        rootView?.post {
            // 确认框布局的高度
            val confirmHeight = llConfirmLayout?.measuredHeight ?: 0
            // 总高度
            val contentHeight = rootView?.height ?: 0
            // 最大高度
            val maxHeight = YWDeviceUtil.getScreenHeight() - YWCommonUtil.dpToPx(48f)
            if (contentHeight > maxHeight) {
                val layoutParams = recyclerView?.layoutParams
                layoutParams?.height = maxHeight - confirmHeight - 49.toDimensionInt()
                recyclerView?.layoutParams = layoutParams
            }
        }
        // Runs after both buttons have been looked up, since the bindings attach to those views.
        bindUbt()
    }

    /**
     * Attaches click statistics to the write and confirm buttons; the two differ only in their did
     * value.
     */
    private fun bindUbt(){
        StatisticsBinder.bindStatistical(rlChangeWordWrite) {
            it.setData("pdid", "ai_chat_page")
            it.setData("dt", "button")
            it.setData("did", "rephrase_custom")
            it.setData("x2", "3")
            it.setData("x5", buildX5Json(characterId, roomId))
        }
        StatisticsBinder.bindStatistical(tvChangeWordConfirm) {
            it.setData("pdid", "ai_chat_page")
            it.setData("dt", "button")
            it.setData("did", "rephrase_confirm")
            it.setData("x2", "3")
            it.setData("x5", buildX5Json(characterId, roomId))
        }
    }

    /**
     * JSONObject.put with a null value removes the key, so a missing id is simply left out; after
     * a JSONException, the partly filled object is still returned.
     */
    private fun buildX5Json(characterId: Long?, roomId: String?): String {
        val json = JSONObject()
        try {
            json.put("character_id", characterId)
            json.put("room_id", roomId)
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        return json.toString()
    }
}
