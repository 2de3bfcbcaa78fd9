/*
 * Shows a bottom-sheet list of offline TTS voices and forwards live download events for those
 * voices into the list. onViewCreated builds a VoiceTypeAdapter, keeps it only through a weak
 * reference, fills it via reInitData, then registers multiDownloadListener with XxTtsPlayManager.
 * The listener relays start, progress, success and failure to the adapter and is removed again on
 * dismiss or cancel. collect adds fixed statistics fields plus the "bid" argument.
 */
package com.xx.reader.ttsplay.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.BubbleDrawable
import com.xx.reader.R
import com.xx.reader.ttsplay.VoiceTypeAdapter
import com.xx.reader.ttsplay.XxTtsPlayManager
import com.xx.reader.ttsplay.XxVoiceDownloadBean
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.baseutil.ext.toJson
import com.ixlefen.ting.tts.exception.TTSException
import com.ixlefen.ting.tts.resouce.offline.MultiDownloadListener
import com.ixlefen.ting.tts.voice.OfflineVoiceType
import java.lang.ref.WeakReference

/**
 * clickListener is handed unchanged to VoiceTypeAdapter; the dialog never invokes it itself.
 */
class VoiceTypeDialog(
    val clickListener: ((info: XxVoiceDownloadBean) -> Boolean)? = null
) : BaseUbtDialogFragment() {
    /**
     * Every read goes through get(), so once the adapter is collected, reInitData and the download
     * callbacks silently do nothing.
     */
    private var mAdapterWR: WeakReference<VoiceTypeAdapter>? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var rootView: ViewGroup

    override fun collect(dataSet: DataSet?) {
        super.collect(dataSet)
        dataSet?.put("pdid", "player_speaker_menu")
        dataSet?.put("x2", "1")
        // A missing arguments bundle and a missing "bid" key both end as an empty string, so the
        // logged and reported value is never null.
        val bid = this.arguments?.getString("bid", "") ?: ""
        Logger.i(TAG, "collect bid = $bid")
        // x5 holds a one-entry map keyed "bid", serialized with toJson.
        dataSet?.put("x5", HashMap<String, String>().apply { this["bid"] = bid }
            .toJson())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context, such as when the fragment is not attached, the base dialog is built
        // instead of a bottom sheet.
        return context?.let {
            BottomSheetDialog(it, R.style.bottom_sheet_dialog_style)
        } ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Window flags are set here because the dialog already exists when onCreateView runs.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.apply {
            decorView?.background = ColorDrawable(Color.TRANSPARENT)
            decorView?.setPadding(0, 0, 0, 0)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
            // Assigning the modified params back makes the window apply the new size and gravity.
            attributes = attributes
            attributes.dimAmount = 0.36f
        }
        return inflater.inflate(R.layout.dialog_voice_type, container, false)
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        multiDownloadListener?.also {
            XxTtsPlayManager.removeMultiDownloadListener(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 让设计Sheet透明背景
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.background =
            ColorDrawable(Color.TRANSPARENT)

        rootView = view.findViewById(R.id.root_view)
        rootView.background =
            BubbleDrawable(
                YWResUtil.getColor(context, R.color.neutral_surface),
                BubbleDrawable.CornerRadius(16.toDimensionInt(), 16.toDimensionInt(), 0, 0)
            )

        view.findViewById<View>(R.id.voice_type_divider)
            .setBackgroundColor(YWResUtil.getColor(context, R.color.neutral_border_transparent))

        recyclerView = view.findViewById(R.id.rv_local_voice)
        val adapter = VoiceTypeAdapter(recyclerView, clickListener)
        // Only the weak reference and the RecyclerView hold the adapter.
        mAdapterWR = WeakReference(adapter)

        recyclerView.adapter = adapter
        // The adapter must be set before this call, because reInitData reaches the adapter only
        // through mAdapterWR.
        reInitData()
        // The listener is removed on three paths: this fragment dismiss callback, the onDismiss
        // override and the cancel listener. One close can therefore trigger removal more than
        // once.
        setOnDialogDismissListener(object : BaseUbtDialogFragment.OnDismissListener {
            override fun onDismiss() {
                multiDownloadListener?.also {
                    XxTtsPlayManager.removeMultiDownloadListener(it)
                }
            }

        })
        // 取消时直接移除下载监听
        dialog?.setOnCancelListener {
            multiDownloadListener?.also {
                XxTtsPlayManager.removeMultiDownloadListener(it)
            }
        }
        // Registration comes last, after the adapter has its data, so early progress events reach
        // a filled list.
        multiDownloadListener?.also { XxTtsPlayManager.addMultiDownloadListener(it) }
    }


    /**
     * Called before onViewCreated, this does nothing because mAdapterWR is still null. A null
     * current voice passes a null type.
     */
    fun reInitData() {
        val list = XxTtsPlayManager.getVoicesInfo().getDownloadBeans()
        val voiceType = XxTtsPlayManager.getVoicesInfo().findCurrentVoice()
        val type = voiceType?.type
        mAdapterWR?.get()?.setVoiceData(list, type)
    }


    companion object {
        private const val TAG = "VoiceTypeDialog"
    }


    /**
     * The listener is created when the dialog is constructed, even though it is declared below
     * onViewCreated, so it already exists when onViewCreated registers it.
     */
    private val multiDownloadListener = object : MultiDownloadListener<OfflineVoiceType> {
        override fun onError(target: OfflineVoiceType, ttsException: TTSException) {
            mAdapterWR?.get()?.onDownloadFailed(target)
        }

        override fun onStart(target: OfflineVoiceType) {
            mAdapterWR?.get()?.onDownloadStart(target)
        }

        override fun onComplete(target: OfflineVoiceType) {
            mAdapterWR?.get()?.onDownloadSuccess(target)
        }

        override fun onProgress(target: OfflineVoiceType, current: Long, total: Long) {
            mAdapterWR?.get()?.onDownloadProgress(target, current, total)
        }

    }
}
