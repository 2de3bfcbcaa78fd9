/*
 * Runs a chat-record transfer screen from a state machine: the handler holds the current transfer
 * state and reports each change through a callback that redraws the title, description, hint,
 * action button, progress bar and QR block. The callback is registered before the prepare state is
 * set and run, so the first change is already drawn. The action button just runs whatever state is
 * current. What a back press does depends on the state: it asks for confirmation during a
 * transfer, opens a home page after success, and returns to the start state after a failure.
 */
package com.xx.reader.virtualcharacter.ui.transfer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.Init
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.QRCodeUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.appconfig.Debug
import com.xx.reader.common.ui.widget.CommonDialog
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.VCLocalConfig
import com.xx.reader.virtualcharacter.databinding.VcActivityChatTransferBinding
import com.xx.reader.virtualcharacter.ui.transfer.state.ITransferState
import com.xx.reader.virtualcharacter.ui.transfer.state.StateChangeCallback
import com.xx.reader.virtualcharacter.ui.transfer.state.TransferFail
import com.xx.reader.virtualcharacter.ui.transfer.state.TransferPrepare
import com.xx.reader.virtualcharacter.ui.transfer.state.TransferStart
import com.xx.reader.virtualcharacter.ui.transfer.state.TransferStateHandler
import com.xx.reader.virtualcharacter.ui.transfer.state.TransferSuccess
import com.xx.reader.virtualcharacter.ui.transfer.state.Transfering
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask

class ChatTransferActivity : ReaderBaseActivity() {

    /**
     * Set in onCreate before initView, which every listener and view update relies on.
     */
    private lateinit var binding: VcActivityChatTransferBinding

    /**
     * Holds the current ITransferState; each state is built with this handler passed in.
     */
    private val stateHandler = TransferStateHandler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VcActivityChatTransferBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initView()
    }

    /**
     * Returns null when the context or content is missing or the QR file could not be written.
     * Otherwise it renders the code with the logo into a file under the files directory and
     * decodes it back, so each call overwrites the same file.
     */
    private fun createQrBitmap(context: Context?, content: String?, fgColor: Int, bgColor: Int): Bitmap? {
        if (context == null || content == null) return null
        val qrPath = "${context.filesDir}dreamer_qrcode_temp.bmp"
        val logo = BitmapFactory.decodeResource(context.resources, R.drawable.vc_dreamer_logo)
        val result = QRCodeUtil.createQrCodeFileWithMargin(content, 60.toDimensionInt(), 60.toDimensionInt(), logo, qrPath, fgColor, bgColor, 3.toDimensionInt())
        return if (result) {
            BitmapFactory.decodeFile(qrPath)
        } else null
    }

    /**
     * Creating the bitmap does file work, so it runs as an IO task. The result is set through post
     * so the ImageView is changed on the UI thread; a null bitmap clears the image.
     */
    private fun loadQrCode() {
        ReaderTaskHandler.getInstance().addTask(object : ReaderIOTask() {
            override fun run() {
                super.run()
                val bitmap = createQrBitmap(context, "https://app.example/down", Color.BLACK, Color.WHITE)
                binding.qrCodeIv.post {
                    binding.qrCodeIv.setImageBitmap(bitmap)
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        binding.backIv.setOnClickListener {
            onBackPressed()
            EventTrackAgent.onClick(it)
        }
        binding.confirmTv.setOnClickListener {
            // The button has no action of its own; what it does depends on the current state's run
            // logic.
            stateHandler.runCurrentState()
            EventTrackAgent.onClick(it)
        }

        stateHandler.callback = (object : StateChangeCallback {
            override fun onStateChanged(state: ITransferState) {
                // State callbacks may come from worker threads, so every view change goes through
                // runOnUiThread.
                runOnUiThread {
                    updateView(state)
                }
            }

            override fun onFailed(ret: Int, msg: String?) {
                runOnUiThread {
                    // Code -3 is always shown to the user, with the not-logged-in text when msg is
                    // null; other failures show a toast only in the test environment.
                    if (ret == -3) {
                        ReaderToast.makeText(Init.applicationContext, msg ?: "用户未登录", Toast.LENGTH_SHORT).show()
                    } else if (Debug.isTestEnvironment()) {
                        ReaderToast.makeText(Init.applicationContext, msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onProgress(current: Long, total: Long) {
                runOnUiThread {
                    // Example: current 512 of total 2048 gives 512*100/2048 = 25; multiplying
                    // before dividing keeps integer division from rounding down to 0.
                    binding.transferProgress.progress = (current * 100 / total).toInt()
                    binding.contentTv.text = "${TransferUtil.formatFileSizeProgress(current.toDouble(), total.toDouble())} 已传输"
                }
            }
        })

        // The prepare state is set and run only after the callback is in place, so its change
        // reaches updateView.
        stateHandler.setState(TransferPrepare(stateHandler))

        stateHandler.runCurrentState()
    }

    /**
     * Each optional state field controls its view: a null hint hides the content text, a null
     * action text hides the button, a completed state shows the QR block and loads the code, and
     * the progress bar shows only while the state is busy.
     */
    private fun updateView(state: ITransferState) {
        Logger.i(TAG, "updateView ${state.stateName}")
        binding.titleTv.text = state.title
        binding.titleTv.setCompoundDrawablesWithIntrinsicBounds(state.iconRes?.getDrawableFromRes(this), null, null, null)
        binding.descTv.text = state.description
        if (state.hint != null) {
            binding.contentTv.visibility = View.VISIBLE
            binding.contentTv.text = state.hint
        } else {
            binding.contentTv.visibility = View.GONE
        }
        if (state.actionText != null) {
            binding.confirmTv.visibility = View.VISIBLE
            binding.confirmTv.text = state.actionText
            // isButtonVisible only sets the selected flag; whether the button is visible depends
            // on actionText alone.
            binding.confirmTv.isSelected = state.isButtonVisible()
        }
        else {
            binding.confirmTv.visibility = View.GONE
        }
        if (state.isCompleted()) {
            binding.qrCodeLl.visibility = View.VISIBLE
            // Every update with a completed state queues a new QR generation.
            loadQrCode()
        } else {
            binding.qrCodeLl.visibility = View.GONE
        }
        binding.transferProgress.visibility = if (state.isBusy()) View.VISIBLE else View.GONE
    }

    override fun showProgress(@StringRes msgId: Int) {
        ProgressDialogHelper.show(this, msgId)
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun onBackPressed() {
        // During a transfer, leaving needs confirmation because progress is not kept; only the
        // positive button runs the base back handling.
        if (stateHandler.state is Transfering) {
            CommonDialog.Builder(this)
                .setMainTitle("退出记录备份操作？")
                .setContent("数据正在努力传输中，此时退出不会保留本次操作进度，下次备份需要重新开始，确认退出吗？")
                .setPositiveButton("确认退出") { view ->
                    super.onBackPressed()
                    EventTrackAgent.onClick(view)
                }
                .setNegativeButton("取消")
                .setGravity(Gravity.BOTTOM)
                .build()
                .show()
        } else if (stateHandler.state is TransferSuccess) {
            // After a success the screen closes and opens one of two native home pages, chosen by
            // VCLocalConfig.isInForceDreamerTime().
            super.onBackPressed()
            if (VCLocalConfig.isInForceDreamerTime()) {
                URLCenter.excuteURL(this, "unitexxreader://nativepage/home/bookStore")
            } else {
                URLCenter.excuteURL(this, "unitexxreader://nativepage/home/virtualCharacter")
            }
        } else if (stateHandler.state is TransferFail) {
            // After a failure, back does not leave the screen; it switches to the start state
            // instead.
            stateHandler.setState(TransferStart(stateHandler))
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val TAG = "TransferActivity"
    }
}
