/*
 * Shows a bottom-anchored confirmation dialog that asks before resources are downloaded, with the
 * size text from the constructor formatted into its message. The init block sets the gravity and
 * window animation when the object is built. After the view exists, initView reads the views,
 * formats the message and forwards the outcome to the caller's listener: a confirm tap calls
 * onConfirm, while a cancel tap or a dismissal calls onCancel.
 */
package com.xx.reader.ttsplay.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseUbtDialogFragment
import com.xx.reader.R

/**
 * 下载资源dialog
 */
class TtsResDownloadDialog(private val resSizeStr: String = ""): BaseUbtDialogFragment() {
    companion object {
        private const val TAG = "TtsResDownloadDialog"
    }
    /**
     * 下载资源提示界面点击监听
     */
    interface IResDownloadListener {
        /**
         * 取消
         */
        fun onCancel()

        /**
         * 确认
         */
        fun onConfirm()
    }

    /**
     * Assigned by the caller. While it is null, the buttons only dismiss the dialog and record the
     * click.
     */
    var listener: IResDownloadListener?=null

    /**
     * 初始化
     */
    init {
        //固定在底部
        setGravity(Gravity.BOTTOM)
        //动画样式
        setWindowAnimStyleRes(R.style.Animation_menuAnim)
    }

    /**
     * 布局初始化
     */
    private fun initView() {
        val tvInfo = dialog?.findViewById<TextView>(R.id.tts_res_download_info)
        val tvCancel = dialog?.findViewById<TextView>(R.id.tts_res_download_cancel)
        val tvConfirm = dialog?.findViewById<TextView>(R.id.tts_res_download_confirm)

        // Dismissal is reported as a cancel, so closing the dialog notifies the listener and not
        // only the cancel button does.
        setOnDialogDismissListener(object: BaseUbtDialogFragment.OnDismissListener {
            override fun onDismiss() {
                Logger.d(TAG, "IResDownloadListener onCancel")
                listener?.onCancel()
            }
        })

        // Both buttons dismiss the dialog first and then notify the listener.
        tvCancel?.setOnClickListener {
            Logger.d(TAG, "IResDownloadListener onCancel")
            dismiss()
            listener?.onCancel()
            EventTrackAgent.onClick(it)
        }

        tvConfirm?.setOnClickListener {
            Logger.d(TAG, "IResDownloadListener onConfirm")
            dismiss()
            listener?.onConfirm()
            EventTrackAgent.onClick(it)
        }

        // The size string is built first and then placed inside the info string. An empty
        // resSizeStr leaves the size placeholder blank.
        val size = getString(R.string.tts_res_download_size, resSizeStr)
        tvInfo?.text = getString(R.string.tts_res_download_info, size)
    }


    /**
     * 创建界面
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = try {
        // If inflation throws, the fragment returns no view, so onViewCreated and initView never
        // run and no listeners are attached.
        inflater.inflate(R.layout.tts_res_download, container, false)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

}
