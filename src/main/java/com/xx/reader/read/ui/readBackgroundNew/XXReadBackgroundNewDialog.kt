/*
 * Shows a dialog offering a new reading background from a ReadBackgroundNewBean, with a title, a
 * description, an image and two buttons. The constructor sets up the layout, looks up the views,
 * wires the buttons, fills the views from the bean and attaches tracking data, in that order,
 * because the fill step writes into the views found earlier. The positive button opens the bean's
 * qurl, going through login first when the account has no bound phone. The negative button only
 * closes the dialog, and both buttons report their clicks.
 */
package com.xx.reader.read.ui.readBackgroundNew

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseDialog
import com.xx.reader.api.bean.ReadBackgroundNewBean
import com.xx.reader.api.service.IAccountService
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.ixlefen.component.imageloader.YWImageLoader

class XXReadBackgroundNewDialog(activity: Activity?,bean: ReadBackgroundNewBean?) :
    BaseDialog() {
    private val tag = "XXReadBackgroundNewDialog"
    private var positiveButton: TextView? = null
    private var negativeButton: TextView? = null
    private var title: TextView? = null
    private var desc: TextView? = null
    private var img: ImageView? = null
    init {
        // The layout is inflated only when the dialog has no activity yet, and the view lookups
        // below rely on it being present.
        if (null == this.activity) {
            initDialog(
                activity,
                null,
                R.layout.xx_read_background_dialog,
                1,
                false,
                false,
                true
            )
        }
        title= findViewById(R.id.xx_read_background_new_title) as TextView?
        desc= findViewById(R.id.xx_read_background_new_desc) as TextView?
        img= findViewById(R.id.xx_read_background_new_img) as ImageView?
        negativeButton =(findViewById(R.id.xx_read_background_new_negative_button) as TextView?)?.apply {
            setOnClickListener{
                dismiss()
                EventTrackAgent.onClick(it)
            }
        }
        positiveButton =(findViewById(R.id.xx_read_background_new_positive_button) as TextView?)?.apply {
            setOnClickListener{
                dismiss()
                // After dismissing, an account with a bound phone opens the qurl directly;
                // otherwise login is attempted, and with a null account service the safe call
                // skips login so nothing opens.
                if (ReaderModule.accountService?.isBindPhone() == true) {
                    URLCenter.excuteURL(activity, bean?.qurl)
                } else {
                    ReaderModule.accountService?.login(activity as Activity, object : IAccountService.LoginCallback{
                        override fun onSuccess() {
                            URLCenter.excuteURL(activity, bean?.qurl)
                        }

                        // A failed login is only logged, and the qurl is not opened.
                        override fun onFailed() {
                            Logger.e(this@XXReadBackgroundNewDialog.tag, "Failed to login", true)
                        }
                    })
                }
                EventTrackAgent.onClick(it)
            }
        }
        // This runs after every view lookup so the setters have views to write into.
        bindData(bean)
        StatisticsBinder.bind(positiveButton) {
            it.setData("dt", "button")
            it.setData("x2", "3")
            it.setData("did", "jump")
        }
        StatisticsBinder.bind(negativeButton) {
            it.setData("dt", "button")
            it.setData("x2", "3")
            it.setData("did", "close")
        }
    }

    override fun collect(pointData: DataSet?) {
        pointData?.setData("pdid", "new_read_page_background_window")
        pointData?.setData("x2", "1")
    }
    fun bindData(bean: ReadBackgroundNewBean?){
        // A null bean leaves the views showing whatever the layout defines.
        if(bean ==null) return
        setTitle(bean.title)
        setDesc(bean.desc)
        loadImage(bean.img)
    }
    //加载图片URL
    fun loadImage(string: String?){
        // Default sizes come from dimension resources, truncated to whole pixels, and the same
        // background drawable fills both drawable arguments of the loader.
        val wDefault = context
            .resources
            .getDimension(R.dimen.read_page_adv_dialog_img_width).toInt()
        val hDefault = context
            .resources
            .getDimension(R.dimen.read_page_adv_dialog_img_height).toInt()
        YWImageLoader.displayImageSized(img,string, R.drawable.xx_read_background_bg,R.drawable.xx_read_background_bg,wDefault,hDefault)
    }
    fun setDesc(string: String?){
        desc?.text =string
    }
    fun setTitle(string: String?){
        title?.text =string
    }
}
