/*
 * Shows a bottom-sheet dialog where the user titles a chat memory, optionally makes it public and
 * saves it. onCreateView inflates the layout and wires the listeners. onViewCreated then reads the
 * serialized SaveMemoryBean and dismisses if it is missing or has no messages. It also sets up the
 * public switch from authority and the deleted-character state, sizes the sheet, and creates the
 * view model and result observer. The confirm button calls saveMemory, which sends an
 * UploadMemoryBean and observes the returned LiveData. The result either posts an exit event,
 * shows a toast and dismisses, or shows the server's message.
 */
package com.xx.reader.virtualcharacter.ui

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.NetResult
import com.xx.reader.common.utils.TextWatcherImpl
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.bean.UploadMemoryBean
import com.xx.reader.virtualcharacter.net.SaveMemoryViewModel
import com.xx.reader.virtualcharacter.ui.data.SaveMemoryBean
import com.xx.reader.virtualcharacter.ui.data.SaveMemoryReps
import com.xx.reader.virtualcharacter.ui.items.ChatMemoryPreviewView
import com.ixlefen.baseutil.YWCollectionUtil
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import kotlin.jvm.JvmStatic

class SaveChatMemoryDialogFragment : BaseUbtDialogFragment() {
    companion object {
        private const val TAG = "XxSaveChatMemoryDialogF"
        private const val SAVE_MEMORY_BEAN = "save_memory_bean"
        /**
         * Only used as the maximum shown in the counter text next to the trimmed title length.
         */
        private const val MAX_TITLE_LENGTH = 16

        @JvmStatic
        fun newInstance(bean: SaveMemoryBean): SaveChatMemoryDialogFragment {
            return createInstance(bean)
        }

        @JvmStatic
        fun createInstance(saveMemoryBean: SaveMemoryBean): SaveChatMemoryDialogFragment {
            val args = Bundle()
            args.putSerializable(SAVE_MEMORY_BEAN, saveMemoryBean)
            val fragment = SaveChatMemoryDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var rootView: View? = null
    private var flSaveMemoryRootView: FrameLayout? = null
    private var ivCloseDialog: ImageView? = null
    private var etMemoryTitle: EditText? = null
    private var tvMemoryTitleCount: TextView? = null
    private var chatMemoryPreviewView: ChatMemoryPreviewView? = null
    private var clSwitchPublicLayout: ConstraintLayout? = null
    private var switchPublic: SwitchCompat? = null
    private var tvSaveConfirm: AppCompatTextView? = null

    /**
     * 是否公开此记忆
     */
    private var memoryPublic: Boolean = true

    /**
     * 为 0 时不允许公开记忆
     */
    private var authority: Int = 0

    /** 页面参数 */
    private var saveMemoryBean: SaveMemoryBean? = null

    /* 记忆 */
    private var vm: SaveMemoryViewModel? = null
    /**
     * Assigned in onViewCreated right after vm, and saveMemory returns early while vm is null, so
     * the observer is always initialized when it is used.
     */
    private lateinit var observer: Observer<NetResult<SaveMemoryReps>>

    /** 保存请求进行中 */
    private var saving: Boolean = false

    /**
     * Runs from onCreateView, before onViewCreated has read the arguments, so any listener that
     * needs saveMemoryBean must read it when the event fires.
     */
    private fun initViews(rootView: View?) {
        rootView ?: return

        flSaveMemoryRootView = rootView.findViewById(R.id.fl_save_memory_root_view)
        ivCloseDialog = rootView.findViewById(R.id.iv_right_close)
        etMemoryTitle = rootView.findViewById(R.id.et_memory_title)
        tvMemoryTitleCount = rootView.findViewById(R.id.tv_memory_title_count)
        chatMemoryPreviewView = rootView.findViewById(R.id.chat_memory_preview)
        clSwitchPublicLayout = rootView.findViewById(R.id.cl_switch_public_layout)
        switchPublic = rootView.findViewById(R.id.switch_public)
        tvSaveConfirm = rootView.findViewById(R.id.tv_save_confirm)

        tvMemoryTitleCount?.text = "${getString(R.string.vc_chat_memory_title_count_format, 0, MAX_TITLE_LENGTH)}"
        etMemoryTitle?.addTextChangedListener(object : TextWatcherImpl() {
            override fun afterTextChanged(s: Editable?) {
                // The trimmed length is counted, so a title of only spaces gives 0 and disables
                // confirm; for example, "  ab " counts as 2.
                val length = if (s != null) TextUtils.getTrimmedLength(s) else 0
                val enable = length > 0
                tvSaveConfirm?.isEnabled = enable
                if (enable) {
                    tvSaveConfirm?.alpha = 1f
                } else {
                    tvSaveConfirm?.alpha = 0.6f
                }
                tvMemoryTitleCount?.text =
                    "${getString(R.string.vc_chat_memory_title_count_format, length, MAX_TITLE_LENGTH)}"
            }
        })

        // A tap on the sheet's background hides the keyboard, using the title field's window
        // token.
        flSaveMemoryRootView?.setOnClickListener {
            YWCommonUtil.hideSoftInput(etMemoryTitle?.windowToken, context)
            EventTrackAgent.onClick(it)
        }
        ivCloseDialog?.setOnClickListener {
            dismiss()
            EventTrackAgent.onClick(it)
        }
        switchPublic?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Setting isChecked from code in onViewCreated also reaches this listener when the
                // state actually changes, which keeps memoryPublic in step.
                memoryPublic = isChecked
                Logger.i(TAG, "memoryPublic = $memoryPublic")
                EventTrackAgent.onClick(buttonView)
            }
        })
        tvSaveConfirm?.setOnClickListener {
            saveMemory()
            EventTrackAgent.onClick(it)
        }
        Logger.i(TAG, "按钮埋点")
        // The collector reads saveMemoryBean each time it runs, not when it is bound, because the
        // bean is still null at this point.
        StatisticsBinder.bindStatistical(tvSaveConfirm, object : IStatistical {
            override fun collect(dataSet: DataSet?) {
                dataSet?.put("pdid", "ai_memory_create_page")
                dataSet?.put("dt", "button")
                dataSet?.put("did", "save")
                dataSet?.put("x2", "3")
                dataSet?.put("x5", saveMemoryBean?.x5String)
            }
        })
    }

    private fun saveMemory() {
        if (saving) return
        // A missing title or room id becomes an empty string rather than null.
        val memoryTitle = etMemoryTitle?.text?.toString()?.trim() ?: ""
        val imRoomId = saveMemoryBean?.imRoomId ?: ""

        // MUST 0、私有；1、公开。
        val publicFlag = if (memoryPublic) 1 else 0
        // onViewCreated dismisses when messages is empty, so this empty fallback only applies if
        // the bean is absent.
        val messages = saveMemoryBean?.messages ?: ArrayList<UploadMemoryBean.MemoryItem>()
        val uploadMemoryBean = UploadMemoryBean(memoryTitle, imRoomId, publicFlag, messages)
        // Each tap builds a new request and observes its own LiveData with this fragment as owner;
        // a tap while a request is pending is ignored.
        vm ?: return
        saving = true
        vm?.saveMemory(uploadMemoryBean)?.observe(this, observer)
    }

    /**
     * Page-level statistics; these use x2 "1", while the confirm button's collector uses "3".
     */
    override fun collect(set: DataSet?) {
        super.collect(set)
        set?.put("pdid", "ai_memory_create_page")
        set?.put("x2", "1")
        set?.put("x5", saveMemoryBean?.x5String)
    }

    init {
        // Gravity is set in the constructor, so it is in place before the dialog is created.
        setGravity(Gravity.BOTTOM)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses a BottomSheetDialog with a transparent style instead of the base class's default
        // dialog.
        return BottomSheetDialog(
            requireContext(),
            R.style.VC_bottom_sheet_dialog_style_transparent
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.vc_frag_save_chat_memory, container, false)
        initViews(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The as? cast gives null when the argument is absent or of another type, and that leads
        // to the dismiss below.
        saveMemoryBean = arguments?.getSerializable(SAVE_MEMORY_BEAN) as? SaveMemoryBean
        if (saveMemoryBean == null || saveMemoryBean?.messages.isNullOrEmpty()
        ) {
            // Returning here leaves vm null, so saveMemory does nothing for this instance.
            dismiss()
            return
        }

        // A bean with no authority is treated as 0, which hides the switch and makes the memory
        // private.
        authority = saveMemoryBean?.authority ?: 0
        if (authority == 0) {
            memoryPublic = false
            clSwitchPublicLayout?.visibility = View.GONE
        } else {
            clSwitchPublicLayout?.visibility = View.VISIBLE
            memoryPublic = true
        }
        switchPublic?.isChecked = memoryPublic

        // Sheet height is the screen height minus 48dp; for example, a 2400px screen at density 3
        // gives 2400 − 144 = 2256px.
        val params = rootView?.layoutParams as FrameLayout.LayoutParams
        params.height = YWDeviceUtil.getScreenHeight() - YWCommonUtil.dpToPx(48f)
        rootView?.layoutParams = params

        // ViewModelProvider(this) scopes the view model to this fragment.
        vm = ViewModelProvider(this).get(SaveMemoryViewModel::class.java)
        observer = Observer<NetResult<SaveMemoryReps>> { netResult ->
            saving = false
            if (netResult.code == 0) {
                // Subscribers must use this same channel name and Boolean type to receive the
                // event.
                val busExit =
                    LiveDataBus.getInstance().with(
                        "virtual_character:chat_exit_message_select_event",
                        Boolean::class.java
                    )
                busExit.postValue(true)
                ReaderToast.makeText(context, "保存成功", 0).show()
                dismiss()
            } else {
                ReaderToast.makeText(context, netResult.msg, 0).show()
            }
        }
        chatMemoryPreviewView?.setData(saveMemoryBean)
        // This runs after the authority logic, so a deleted character forces the memory private
        // and locks the switch even when authority allows public.
        if (saveMemoryBean?.hasDeletedCharacter() == true) {
            Logger.i(TAG, "has deleted character, disable switch button.", true)
            // disable switch button
            memoryPublic = false
            switchPublic?.isChecked = false
            switchPublic?.isEnabled = false
        }
    }
}
