/*
 * Binds the open-VIP button found inside openVipView so a click opens the member H5 page with
 * source=1 and reports the click. All setup runs from init, so the listener is attached as soon as
 * the controller is constructed.
 */
package com.xx.reader.read.ui.buypage

import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.read.R
import com.xx.reader.read.ui.ReaderViewModel

/**
 * 购买页开通VIP按钮的点击跳转
 */
class ReaderOpenVipController(
    private val activity: ComponentActivity,
    private val bookInfo: BookInfo?,
    private val openVipView: ViewGroup
) {
    private val logTag = "ReaderOpenVipController"

    interface IReloadCallback

    private var rl_vip_open : RelativeLayout? = null
    private var viewModel : ReaderViewModel? = null

    init {
        initViews()
    }


    private fun initViews() {
        // ViewModelProvider scoped to the activity returns the same ReaderViewModel instance as
        // the other views of that activity.
        viewModel = ViewModelProvider(activity)[ReaderViewModel::class.java]

        // If the layout has no rl_vip_open, the safe call means no click listener is attached.
        rl_vip_open = openVipView.findViewById(R.id.rl_vip_open)
        rl_vip_open?.setOnClickListener {
            URLCenter.excuteURL(activity, ServerUrl.H5.memberUrl + "?source=1")
            EventTrackAgent.onClick(it)
        }
    }


}
