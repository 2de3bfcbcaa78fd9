/*
 * Shows a bottom-sheet dialog that fetches suggested chat lines for a room, lets the user pick
 * one, and passes the pick to iInspirationSelectCallback. newInstance puts the room and character
 * ids in the fragment arguments. onCreateView reads them and finds the state views. onViewCreated
 * wires the confirm button and the list adapter, then starts the first fetch. getInspirationList
 * shows the loading state, runs a network task, and then switches to the normal, empty or failed
 * state on the UI thread; each show* method makes one state visible and hides the other three.
 */
package com.xx.reader.virtualcharacter.ui.inspiration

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
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.ReaderToast
import com.tencent.qcloud.tuikit.tuichat.util.SendMsgFrequencyLimitUtil
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.api.IInspirationSelectCallback
import com.xx.reader.virtualcharacter.bean.Choice
import com.xx.reader.virtualcharacter.bean.InspirationRespBean
import com.xx.reader.virtualcharacter.net.GetInspirationListTask
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.baseutil.ext.getCode
import com.ixlefen.baseutil.ext.getMsg
import com.ixlefen.baseutil.ext.parseData
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONException
import org.json.JSONObject

class InspirationChatDialog : BaseUbtDialogFragment() {

    private var rootView: View? = null

    private var llConfirmLayout: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var tvChangeWordConfirm: TextView? = null
    /**
     * Set by the caller. It is invoked only when confirm is tapped with a selected choice and the
     * send-frequency check passes.
     */
    var iInspirationSelectCallback: IInspirationSelectCallback? = null

    private var mFrlEmptyLayout: View? = null
    private var mLoadingLayout: View? = null
    private var mFailedLayout: View? = null
    private var vcChatAnimView: LottieAnimationView? = null
    private var vcNormalLayoutGroup: Group? = null

    /**
     * Both are filled from the arguments in onCreateView and may be null. They feed the fetch, the
     * tracking payload and the prop-panel URI.
     */
    private var roomId: String? = null
    private var characterIds: String? = null

    private var changeWordListAdapter: InspirationWordListAdapter? = null

    companion object {
        private const val TAG = "InspirationChatDialog"
        private const val ARGS_ROOM_ID = "args_room_id"
        private const val ARGS_CHARACTER_IDS = "args_character_ids"
        /**
         * These are server result codes that getInspirationList handles apart from 0: the first
         * closes the dialog with the server message, and the second gets its own failed page in
         * showFailedLayout.
         */
        private const val CHAT_EXIST_DELETED_CHARACTER = 11005
        private const val CHAT_EXHAUSTED = 11025
        /**
         * The ids go through the arguments Bundle, so the fragment framework keeps them if it
         * recreates the dialog.
         */
        fun newInstance(roomId: String?, characterIds: String?): InspirationChatDialog {
            val args = Bundle()
            args.putString(ARGS_ROOM_ID, roomId)
            args.putString(ARGS_CHARACTER_IDS, characterIds)
            val dialog = InspirationChatDialog()
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * The transparent style works with the transparent backgrounds set in onCreateView and
     * onViewCreated, so only the rounded BubbleDrawable shows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.VC_bottom_sheet_dialog_style_transparent)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The ids are read here, before onViewCreated uses roomId for the adapter and the first
        // fetch.
        roomId = arguments?.getString(ARGS_ROOM_ID)
        characterIds = arguments?.getString(ARGS_CHARACTER_IDS)
        // The window attributes are edited in place: full width, height wrapped to content,
        // anchored to the bottom.
        val window = dialog?.window
        window?.decorView?.background = ColorDrawable(Color.TRANSPARENT)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM
        rootView = inflater.inflate(R.layout.vc_dialog_inspiration_chat, container, false)

        llConfirmLayout = rootView?.findViewById(R.id.ll_confirm_layout)
        mFrlEmptyLayout = rootView?.findViewById(R.id.vc_fl_empty_layout)
        mLoadingLayout = rootView?.findViewById(R.id.loading_layout)
        vcChatAnimView = rootView?.findViewById(R.id.default_progress)
        LottieUtil.applyLoadingAnimation(context, vcChatAnimView)
        mFailedLayout = rootView?.findViewById(R.id.loading_failed_layout)
        // This retry listener lasts only until the first showFailedLayout call, which replaces it
        // with a listener for the error code.
        mFailedLayout?.setOnClickListener {
            getInspirationList(roomId ?: "")
            EventTrackAgent.onClick(it)
        }
        vcNormalLayoutGroup = rootView?.findViewById(R.id.vc_normal_layout_group)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val designBottom = dialog?.findViewById<View>(R.id.design_bottom_sheet)
        designBottom?.background = ColorDrawable(Color.TRANSPARENT)
        // rootView now points to the inner root_view, not the inflated outer view. The background
        // and the height check in setAdapter apply to this inner view.
        rootView = view.findViewById(R.id.root_view)
        // Only the top corners are rounded (16 each). The bottom corners are 0 because the sheet
        // sits on the bottom edge.
        rootView?.background = BubbleDrawable(
            YWResUtil.getColor(context, R.color.neutral_surface),
            BubbleDrawable.CornerRadius(16.toDimensionInt(), 16.toDimensionInt(), 0, 0)
        )
        view.findViewById<View>(R.id.change_word_divider).setBackgroundColor(
            YWResUtil.getColor(
                context,
                R.color.neutral_border_transparent
            )
        )
        view.findViewById<View>(R.id.iv_down).setOnClickListener {
            dismiss()
            EventTrackAgent.onClick(it)
        }
        tvChangeWordConfirm = view.findViewById(R.id.tv_change_word_confirm)
        // The frequency limit is checked first. If sending is blocked, a tip toast is shown and
        // the dialog stays open. With no selected choice, the tap only records the click. Tracking
        // is recorded on every path.
        tvChangeWordConfirm?.setOnClickListener { v ->
            val currentChoice = changeWordListAdapter?.getSelectedChoice()
            if (!SendMsgFrequencyLimitUtil.canSendMsg()) {
                ReaderToast.makeTextWithMessage(
                    context,
                    SendMsgFrequencyLimitUtil.getChatFrequencyTips(),
                    Toast.LENGTH_SHORT
                ).show()
                EventTrackAgent.onClick(v)
                return@setOnClickListener
            }
            currentChoice?.let {
                iInspirationSelectCallback?.onSuccess(it)
                // dismissAllowingStateLoss lets the dismiss go through even after the fragment
                // state has been saved.
                dismissAllowingStateLoss()
            }
            EventTrackAgent.onClick(v)
        }

        recyclerView = view.findViewById(R.id.rv_change_word)
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // The adapter gets roomId before it is attached, but it has no choices until setAdapter
        // runs after a successful fetch.
        changeWordListAdapter = InspirationWordListAdapter().apply {
            setRoomId(this@InspirationChatDialog.roomId)
        }
        recyclerView?.adapter = changeWordListAdapter
        // A null roomId is sent to the task as an empty string. The retry paths do the same.
        getInspirationList(roomId ?: "")
        bindUbt()
    }

    /**
     * Adds the page fields to the dialog-level dataset after the parent's fields. x2 is "1" here
     * and "3" for the confirm button in bindUbt.
     */
    override fun collect(dataSet: DataSet?) {
        super.collect(dataSet)
        dataSet?.put("pdid", "muse_layer")
        dataSet?.put("x2", "1")
    }

    private fun bindUbt() {
        StatisticsBinder.bindStatistical(tvChangeWordConfirm) {
            // 定义通用字段
            it.put("pdid", "muse_layer")
            it.put("dt", "button")
            it.put("did", "send")
            it.put("x2", "3")
            it.put("x5", buildX5Json(characterIds, roomId))
        }
    }

    /**
     * JSONObject.put with a null value removes the key instead of storing null, so missing ids are
     * left out. For example, with both null the result is "{}".
     */
    private fun buildX5Json(characterId: String?, roomId: String?): String {
        val params = JSONObject()
        try {
            params.put("character_id", characterId)
            params.put("room_id", roomId)
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        return params.toString()
    }


    /**
     * Each call shows loading and queues a new task. Results are posted through
     * activity?.runOnUiThread, so if the fragment has no activity by then, the UI update is
     * dropped.
     */
    private fun getInspirationList(roomId: String) {
        showLoadingLayout()
        val task = GetInspirationListTask(roomId, object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(
                readerProtocolTask: ReaderProtocolTask?,
                s: String?,
                j: Long
            ) {
                // A code of 0 means success. Every code other than 0 and
                // CHAT_EXIST_DELETED_CHARACTER, including CHAT_EXHAUSTED, falls to the failed
                // layout.
                val code = s.getCode()
                when (code) {
                    0 -> {
                        // 接口成功
                        val choiceBean = s.parseData(InspirationRespBean::class.java)
                        if (choiceBean == null) {
                            // 数据解析异常 按接口成功无数据回参处理
                            activity?.runOnUiThread { showEmptyLayout() }
                            return
                        }
                        val choiceList = choiceBean.choiceList
                        if (choiceList.isNullOrEmpty()) {
                            // 接口成功无数据回参
                            activity?.runOnUiThread { showEmptyLayout() }
                        } else {
                            // 接口成功有数据回参
                            val dataList = choiceList.mapIndexed { index, item ->
                                Choice().apply {
                                    msg = item
                                    // 初始化第一条默认选中
                                    selected = index == 0
                                }
                            }
                            activity?.runOnUiThread { setAdapter(ArrayList(dataList)) }
                        }
                    }

                    CHAT_EXIST_DELETED_CHARACTER -> {
                        // 已删除
                        activity?.runOnUiThread {
                            // The server message is read and shown on the UI thread, and then the
                            // dialog closes instead of showing a failed state.
                            val msg = s.getMsg()
                            ReaderToast.makeTextWithMessage(
                                context,
                                msg,
                                Toast.LENGTH_SHORT
                            ).show()
                            dismissAllowingStateLoss()
                        }
                    }

                    else -> {
                        activity?.runOnUiThread { showFailedLayout(code) }
                    }
                }

            }

            // Transport errors pass -1, which never equals CHAT_EXHAUSTED, so they always get the
            // generic retry page.
            override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, e: Exception?) {
                activity?.runOnUiThread {
                    showFailedLayout(-1)
                }
            }
        })
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Shows the list, replaces the adapter data and sets the tap handler. The handler compares
     * with ==, so every choice equal to the tapped one becomes selected and all others are
     * cleared.
     */
    private fun setAdapter(data: ArrayList<Choice>) {
        showNormalLayout()
        changeWordListAdapter?.let {
            it.setChoices(data)
            it.notifyDataSetChanged()
        }
        changeWordListAdapter?.setOnClickAction {
            changeWordListAdapter?.getChoices()?.forEach { choice ->
                choice.selected = choice == it
            }
            changeWordListAdapter?.notifyDataSetChanged()
        }

        // The 32 ms delay gives the new items time for a layout pass, so the heights below are
        // measured. The list is capped only when the content is taller than the screen height
        // minus 48 dp. For example, with a max of 2256 px, a confirm bar of 200 px and
        // 49.toDimensionInt() at 147 px, the list gets 1909 px.
        rootView?.postDelayed({
            val confirmH = llConfirmLayout?.measuredHeight ?: 0
            val rootViewH = rootView?.height ?: 0
            val maxHeight = YWDeviceUtil.getScreenHeight() - YWCommonUtil.dpToPx(48F)
            if (rootViewH > maxHeight) {
                // 内容高度大于最大高度，需要限制RecyclerView高度
                val layoutParams = recyclerView?.layoutParams
                layoutParams?.height = maxHeight - confirmH - 49.toDimensionInt()
                recyclerView?.layoutParams = layoutParams
            }
        }, 32)
    }

    /**
     * The empty, failed and normal states hide the other views with INVISIBLE, which keeps their
     * space in the layout. The loading state uses GONE instead.
     */
    private fun showEmptyLayout() {
        mFrlEmptyLayout?.visibility = View.VISIBLE
        vcNormalLayoutGroup?.visibility = View.INVISIBLE
        mLoadingLayout?.visibility = View.INVISIBLE
        mFailedLayout?.visibility = View.INVISIBLE
    }

    private fun showFailedLayout(code: Int) {
        mFrlEmptyLayout?.visibility = View.INVISIBLE
        mLoadingLayout?.visibility = View.INVISIBLE
        vcNormalLayoutGroup?.visibility = View.INVISIBLE
        mFailedLayout?.let {
            it.visibility = View.VISIBLE
            val tip = it.findViewById<TextView>(R.id.empty_page_button)
            val tvContent = it.findViewById<TextView>(R.id.empty_page_content)
            val tvTitle = it.findViewById<TextView>(R.id.empty_page_content_title)
            // The same failed view is restyled on every call, so each branch sets the texts,
            // visibility, background and click listener that the other branch may have changed.
            if (code == CHAT_EXHAUSTED) {
                // 灵感星光已耗尽页面
                tvContent.visibility = View.VISIBLE
                tvContent.text = "你的星光已耗尽，请使用道具"
                tvTitle?.visibility = View.GONE
                tip?.text = "查看道具"
                // Clears the rounded background that the retry branch may have set earlier.
                tip?.background = null
                tip?.setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.primary_content
                    )
                )
                // Tapping opens the prop panel and then closes the dialog. Any exception from
                // building or running the URI is swallowed, so the dismiss and the tracking still
                // run.
                it.setOnClickListener { v ->
                    Logger.i(TAG, "点击查看道具", true)
                    try {
                        // roomId and characterIds are appended only when non-null. For example,
                        // roomId "r1" with null characterIds adds only "&roomId=r1".
                        var uri = "unitexxreader://nativepage/virtualCharacter/chatPropPanel?tab=1"
                        if (roomId != null) {
                            uri = "${uri}&roomId=$roomId"
                        }
                        if (characterIds != null) {
                            uri = "${uri}&characterIds=$characterIds"
                        }
                        URLCenter.excuteURL(activity, uri)
                    } catch (_: Exception) {
                    }
                    dismissAllowingStateLoss()
                    EventTrackAgent.onClick(v)
                }
            } else {
                // 其他错误页面
                tvTitle?.visibility = View.VISIBLE
                tvTitle?.text = "网络加载异常"
                tvContent?.text = "请稍后重试"
                tvContent?.visibility = View.VISIBLE
                tip?.text = "点此重试"
                tip?.setBackgroundResource(R.drawable.shape_round_solid_r8_primary0)
                tip?.setTextColor(
                    YWResUtil.getColor(
                        context,
                        R.color.primary_content_on_emphasis
                    )
                )
                it.setOnClickListener { v ->
                    getInspirationList(roomId ?: "")
                    EventTrackAgent.onClick(v)
                }
            }
        }
    }

    /**
     * Loading hides the failed and empty views with GONE, while the normal group only goes
     * INVISIBLE.
     */
    private fun showLoadingLayout() {
        mLoadingLayout?.visibility = View.VISIBLE
        mFailedLayout?.visibility = View.GONE
        mFrlEmptyLayout?.visibility = View.GONE
        vcNormalLayoutGroup?.visibility = View.INVISIBLE
    }

    private fun showNormalLayout() {
        vcNormalLayoutGroup?.visibility = View.VISIBLE
        mLoadingLayout?.visibility = View.INVISIBLE
        mFailedLayout?.visibility = View.INVISIBLE
        mFrlEmptyLayout?.visibility = View.INVISIBLE
    }
}
