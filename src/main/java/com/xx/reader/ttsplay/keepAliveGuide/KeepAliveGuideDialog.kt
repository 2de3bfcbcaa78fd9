/*
 * Shows a bottom-sheet dialog that asks the user to allow background playback, at most once every
 * fourteen days and only while the background-run check reports it is not allowed. showGuideDialog
 * decides whether to show the dialog, passes the book id through fragment arguments and records
 * the show time. onViewCreated then reads that id, finds the two buttons and wires their clicks,
 * and collect adds the id to the exposure statistics.
 */
package com.xx.reader.ttsplay.keepAliveGuide

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.BubbleDrawable
import com.xx.reader.R
import com.xx.reader.ttsplay.keepAliveGuide.config.XXKeepAliveGuideConfig
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.baseutil.toJson2
import com.ixlefen.ting.tts.utils.PermissionJumpUtil

class KeepAliveGuideDialog : BaseUbtDialogFragment() {
    private var btnCancel: TextView? = null
    private var btnSet: TextView? = null
    /**
     * Book id as text, taken from the fragment arguments in onViewCreated; it stays null if
     * showGuideDialog received a null bid.
     */
    private var mBid: String? = null

    /**
     * Window gravity, dim amount and animation are handed to the base-class setters when the
     * fragment is constructed, before any dialog window exists.
     */
    init {
        setGravity(Gravity.BOTTOM)
        setDimBehindAlpha(0.36f)
        setWindowAnimStyleRes(R.style.Animation_menuAnim)
    }

    private fun findView(view: View) {
        btnCancel = view.findViewById(R.id.btn_cancel)
        btnSet = view.findViewById(R.id.btn_set)
    }

    private fun initEvent() {
        btnCancel?.background = BubbleDrawable(
            YWResUtil.getColor(
                context,
                R.color.neutral_surface_medium
            ),
            8.toDimensionInt()
        )
        // Closes the dialog first, then reports the click with the "cancel" tag and the current
        // book id.
        btnCancel?.setOnClickListener { view ->
            dismiss()
            StatisticsBinder.bind(view, AppStaticButtonStat("cancel", mBid.toString()))
            EventTrackAgent.onClick(view)
        }
        // Opens the keep-alive guide screen while the fragment still holds its context, then
        // dismisses and reports the click with its own tag.
        btnSet?.setOnClickListener { view ->
            context?.let { KeepAliveGuideActivity.start(it) }
            dismiss()
            StatisticsBinder.bind(view, AppStaticButtonStat("seting", mBid.toString()))
            EventTrackAgent.onClick(view)
        }

    }

    override fun collect(dataSet: DataSet?) {
        super.collect(dataSet)
        dataSet?.put("pdid", "player_background_play_window")
        dataSet?.put("x2", "1")
        Logger.d(TAG, "collect bid = ${mBid ?: ""}")
        // The book id goes into x5 as a small JSON map; a null id is written as an empty value.
        dataSet?.put("x5", hashMapOf("bid" to mBid.orEmpty()).toJson2())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A window feature must be requested before content is added, so this runs ahead of the
        // inflate below.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.let {
            val attrs = it.attributes
            attrs?.width = WindowManager.LayoutParams.MATCH_PARENT
            attrs?.height = WindowManager.LayoutParams.WRAP_CONTENT
            attrs?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            // The changed attributes are assigned back so the window applies the full width, wrap
            // height and bottom gravity.
            it.attributes = attrs
            it.attributes.dimAmount = 0.36f
        }
        return inflater.inflate(R.layout.tts_background_protect_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mBid is read at click and collect time, so both see the id set here.
        mBid = arguments?.getString(KEY_BOOK_ID)
        findView(view)
        initEvent()
    }

    companion object {

        private const val TAG = "KeepAliveGuideDialog"
        private const val KEY_BOOK_ID = "key_book_id"

        fun showGuideDialog(bid: Long?, context: Context, manager: FragmentManager) {
            /*获取当前时间对比保存的上次显示时间*/
            val now = System.currentTimeMillis()
            val lastShowTime = XXKeepAliveGuideConfig.getLastShowTime()
            /*大于一定时间*//*已授权忽略*/
            if (now - lastShowTime > 14 * 24 * 3600000 && !PermissionJumpUtil.canRunInBackground(
                    context
                )
            ) {
                // The timestamp is saved only on this branch, so a check that was skipped does not
                // restart the fourteen-day wait.
                val fragment = KeepAliveGuideDialog()
                val bundle = Bundle()
                bundle.putString(KEY_BOOK_ID, bid?.toString())
                fragment.arguments = bundle
                fragment.show(manager, TAG)
                /*更新时间*/
                XXKeepAliveGuideConfig.saveLastShowTime(now)
            }
        }
    }
}
