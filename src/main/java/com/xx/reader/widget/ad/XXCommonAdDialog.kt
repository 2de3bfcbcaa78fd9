/*
 * Shows an ad image from a BookAdConfigBean in a dialog whose close and image views both end the
 * host activity. The constructor inflates the layout only when no dialog exists yet, then binds
 * the views and click statistics. bindAdConfig must run before any click, because the destination
 * URL and the reported ad id both come from the stored config. Tapping the image opens destUrl
 * through URLCenter, and every click is reported to EventTrackAgent.
 */
package com.xx.reader.widget.ad

import android.app.Activity
import android.view.View
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseDialog
import com.qq.reader.view.RoundImageView
import com.xx.reader.R
import com.xx.reader.api.bean.BookAdConfigBean
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONObject

class XXCommonAdDialog(private val act: Activity) : BaseDialog(), View.OnClickListener {
    private lateinit var adImageView: RoundImageView
    private lateinit var closeBtn: View

    private var bookAdConfig: BookAdConfigBean? = null

    init {
        // Views are bound only when this call creates the dialog.
        if (dialog == null) {
            initDialog(act, null, R.layout.xx_common_ad_dialog, 0, false, false, false)
            setEnableNightMask(false)
            bindViews()
        }
    }

    private fun addStatisticsParams(bindStatistical: DataSet?) {
        bindStatistical?.setData("dt", "aid")
        bindStatistical?.setData("pdid", "book_detail_back_tanchuang")
        bindStatistical?.setData("x2", "4")
        if (bindStatistical != null) {
            val aidJson = JSONObject()
            // The ad id is read when the binder calls this, so it is null if no config has been
            // bound by then.
            aidJson.put("aid", bookAdConfig?.adId)
            bindStatistical.setData("x5", aidJson.toString())
        }
    }

    private fun dismissDialog() {
        dialog?.let {
            if (it.isShowing && !activity.isFinishing) {
                it.dismiss()
            }
        }
    }

    private fun handleAdClick(adInfo: BookAdConfigBean?) {
        val destUrl = adInfo?.destUrl
        try {
            // Any exception from opening the URL is printed and ignored, so the dialog still
            // closes.
            URLCenter.excuteURL(activity, destUrl)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (dialog.isShowing && !act.isFinishing) {
            dialog.dismiss()
        }
    }

    private fun bindViews() {
        closeBtn = dialog.findViewById(R.id.im_xx_common_ad_dialog_close)
        closeBtn.setOnClickListener(this)
        adImageView = dialog.findViewById(R.id.im_xx_common_ad_dialog)
        adImageView.setOnClickListener(this)

        StatisticsBinder.bindStatistical(adImageView) {
            addStatisticsParams(it)
        }
    }

    fun bindAdConfig(bookAdConfig: BookAdConfigBean) {
        this.bookAdConfig = bookAdConfig
        // The dimensions are cut to whole pixels before they are passed as the requested image
        // size.
        val width =
            context.resources.getDimension(R.dimen.game_adv_dialog_img_width).toInt()
        val height =
            context.resources.getDimension(R.dimen.game_adv_dialog_img_height).toInt()
        YWImageLoader.displayImageSized(
            adImageView,
            bookAdConfig.resourceUrl,
            R.drawable.xx_common_default,
            R.drawable.xx_common_default,
            width,
            height
        )
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        when (viewId) {
            R.id.im_xx_common_ad_dialog_close -> {
                dismissDialog()
                act.finish()
            }
            R.id.im_xx_common_ad_dialog -> {
                handleAdClick(bookAdConfig)
                // handleAdClick may already have dismissed the dialog; the isShowing check in
                // dismissDialog makes this second call do nothing in that case.
                dismissDialog()
                act.finish()
            }
        }
        EventTrackAgent.onClick(v)
    }

    interface ICallback {}

    companion object
}
