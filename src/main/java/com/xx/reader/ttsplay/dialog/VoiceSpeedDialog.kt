/*
 * Shows a bottom-sheet dialog fragment where the user picks a text-to-speech playback speed on a
 * split seekbar and reports each chosen speed to the hosting activity. `onAttach` takes the host
 * as the listener, `onCreateView` binds the views and reads the current speed name from the
 * arguments, and `onViewCreated` seeds the seekbar and wires its callbacks. Changes pass through
 * one shared `SpeedSelectedRunnable`, which holds the pending value and is either run at once or
 * posted with a delay. Speed names and speed values from `XxTtsPlayManager` are matched by index,
 * so the two lists must stay parallel.
 */
package com.xx.reader.ttsplay.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qq.reader.common.view.nightmode.NightModeConfig
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseUbtDialogFragment
import com.xx.reader.R
import com.xx.reader.ttsplay.XxTtsPlayActivity
import com.xx.reader.ttsplay.XxTtsPlayManager
import com.xx.reader.widget.SplitSeekbarView
import com.ixlefen.baseutil.JsonUtilKt as JsonUtil
import com.ixlefen.baseutil.YWResUtil

class VoiceSpeedDialog : BaseUbtDialogFragment() {

    /**
     * Gets the display name and the numeric value of the speed that was chosen.
     */
    interface VoiceSpeedListener {
        fun onSpeedSelect(speedDesc: String?, speedValue: Float)
    }

    companion object {
        private const val TAG = "VoiceSpeedDialog"
    }

    /**
     * Assigned in `onAttach` by casting the context to `XxTtsPlayActivity`, so any other host
     * fails with a `ClassCastException`.
     */
    private lateinit var mVoiceSpeedListener: VoiceSpeedListener

    private lateinit var llVoiceSpeed: LinearLayout

    private lateinit var seekBarView: SplitSeekbarView<Float>

    /**
     * The position of each name here is used as an index into `speedList`, and the reverse.
     */
    private val speedDescList = XxTtsPlayManager.speedNames

    private lateinit var speedList : ArrayList<Float>

    private lateinit var imageViewVoiceDown: ImageView
    private lateinit var tvVoiceSpeedTitle: TextView
    private lateinit var voiceSpeedDivider: View

    /**
     * Starts at the manager's default name and is replaced by the `speed` argument in
     * `onCreateView`.
     */
    private var speed: String =
        XxTtsPlayManager.speedNames[XxTtsPlayManager.speedDefaultIndex]


    /**
     * Needs `tvVoiceSpeedTitle` and `imageViewVoiceDown` to be bound first, which is why
     * `onCreateView` calls it only after `findViewById`.
     */
    private fun setNightMode(){
        if (NightModeConfig.isNightMode(context)){
            context?.resources?.getColor(R.color.grey98)?.let { tvVoiceSpeedTitle.setTextColor(it) }
            imageViewVoiceDown.setImageResource(R.drawable.voice_down_night)
        }else{
            context?.resources?.getColor(R.color.grey10)?.let { tvVoiceSpeedTitle.setTextColor(it) }
            imageViewVoiceDown.setImageResource(R.drawable.voice_down)
        }
    }

    /**
     * Adds the tracking fields for this menu; a missing `bid` argument is sent as an empty string
     * inside the JSON object under `x5`.
     */
    override fun collect(set: DataSet?) {
        super.collect(set)
        set?.put("pdid", "player_speed_menu")
        set?.put("x2", "1")
        var bid = ""
        arguments?.getString("bid", "")?.run {
            bid = this
        }
        Logger.i(TAG, "collect bid = $bid")
        set?.put("x5", JsonUtil.toJson(HashMap<String, String>().apply { put("bid", bid) }))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mVoiceSpeedListener = context as XxTtsPlayActivity
    }

    /**
     * Uses a styled `BottomSheetDialog` when a context is present and falls back to the default
     * dialog otherwise.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return if (null == context) super.onCreateDialog(savedInstanceState) else BottomSheetDialog(
            context!!,
            R.style.bottom_sheet_dialog_style
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Makes the window transparent, full width and wrapped in height, and pins it to the
        // bottom of the screen.
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                decorView?.setBackgroundColor(Color.TRANSPARENT)
                val attributes = this.attributes
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                attributes.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                this.attributes = attributes
            }
        }

        val view = inflater.inflate(R.layout.voice_speed_dialog_layout, container, false)
        seekBarView = view.findViewById(R.id.seekbar_speed)

        imageViewVoiceDown = view.findViewById(R.id.iv_down)
        imageViewVoiceDown.setOnClickListener {
            dismiss()
            EventTrackAgent.onClick(it)
        }
        tvVoiceSpeedTitle = view.findViewById(R.id.tv_voice_speed_title)

        llVoiceSpeed = view.findViewById(R.id.ll_voice_speed)
        voiceSpeedDivider = view.findViewById(R.id.voice_speed_divider)
        voiceSpeedDivider.setBackgroundColor(YWResUtil.getColor(context,R.color.neutral_border_transparent))

        // Must be assigned here because `onViewCreated` reads it straight away.
        speedList = XxTtsPlayManager.speedValues
        setNightMode()
        // The argument must be one of `speedNames`; otherwise `indexOf` returns -1 and the lookup
        // in `onViewCreated` fails.
        speed = arguments?.getString("speed")
            ?: XxTtsPlayManager.speedNames[XxTtsPlayManager.speedDefaultIndex]
        // Created before the view is returned, so `onViewCreated` can safely write its
        // `selectedData`.
        speedSelectedRunnable = SpeedSelectedRunnable()
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.run {
            // Clears the bottom sheet container's background so that only the inflated layout's
            // own background shows.
            dialog?.findViewById<View>(R.id.design_bottom_sheet)?.apply {
                background = ColorDrawable(Color.TRANSPARENT)
            }

            // Formats with one decimal in the default locale, for example 2.0f becomes "2.0".
            fun formatSpeed(speed: Float) = String.format("%.1f", speed)

            // Four fixed labels are passed together with the speed values to the seekbar.
            val titles = listOf("慢", "1.0", "2.0", "快")

            seekBarView.setData(titles, speedList)
            // Turns the current name into its value through the shared index, so the seekbar
            // starts on the speed that is in use.
            speedSelectedRunnable.selectedData = speedList[speedDescList.indexOf(speed)]
            seekBarView.setProgressByData(speedSelectedRunnable.selectedData)
            seekBarView.setSeekbarChangedListener(object : SplitSeekbarView.OnSeekBarChangedListener<Float> {
                override fun onChanged(progress: Float, selectedData: Float, from: Int) {
                    // Drops repeated callbacks for a value that is already pending or applied. The
                    // field starts at the current speed, so only a different value is forwarded.
                    if (selectedData != speedSelectedRunnable.selectedData) {
                        Logger.i(TAG, "onProgressChanged progress:$progress selectedData:$selectedData from:$from")
                        speedSelectedRunnable.selectedData = selectedData
                        // source 1 applies the speed at once, any other source is delayed by 500 ms
                        if (from == 1) {
                            // Cancels any delayed run still pending. Because the runnable reads
                            // `selectedData` when it runs, a leftover post would report the same
                            // value a second time.
                            seekBarView.handler.removeCallbacks(speedSelectedRunnable)
                            speedSelectedRunnable.run()
                        } else {
                            seekBarView.handler.removeCallbacks(speedSelectedRunnable)
                            // Restarts the 500 ms wait, so several changes made within it produce
                            // one call that carries only the last value.
                            seekBarView.postDelayed(speedSelectedRunnable, 500)
                        }

                    }
                }
            })

            // Supplies the text drawn on the thumb through `formatSpeed`.
            seekBarView.setThumbTextDrawListener(object : SplitSeekbarView.IOnThumbTextDraw<Float> {
                override fun format(data: Float): String {
                    return formatSpeed(data)
                }

            })
        }
    }

    /**
     * Shared by the seekbar listener and the view's handler; it holds the latest selected value.
     */
    private lateinit var  speedSelectedRunnable: SpeedSelectedRunnable

    inner class SpeedSelectedRunnable : Runnable {
        /**
         * The 1.0f start value is overwritten in `onViewCreated` before any change can arrive.
         */
        var selectedData: Float = 1.0f
        override fun run() {
            Logger.i("SpeedSelectedRunnable", "run selectedData:$selectedData")
            // Looks the value back up to its index to find the matching name; the value must come
            // from `speedList`, or the index is -1.
            val position = speedList.indexOf(selectedData)
            mVoiceSpeedListener.onSpeedSelect(speedDescList[position], selectedData)
        }

    }
}
