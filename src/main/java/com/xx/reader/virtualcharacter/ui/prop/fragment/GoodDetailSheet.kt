/*
 * Shows a bottom sheet with the details of one prop and lets the user use or claim it. newInstance
 * puts the PropModel and three tracking strings into the arguments. onViewCreated reads them back,
 * finds the views, fills them through setupView and sets the button to call useGood. useGood
 * either opens the prop's qurl or calls back directly for set-image props. For other props it
 * sends a request through doUseGood and reacts to the LiveData result with a success dialog or a
 * toast, then closes the sheet. goodModel, source, roomId and characterId are read by setupView,
 * doUseGood and both statistics paths.
 */
package com.xx.reader.virtualcharacter.ui.prop.fragment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.NetResult
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.xx.reader.common.ui.widget.CommonEmptyView
import com.xx.reader.common.ui.widget.LoadingDialog
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.prop.model.PropModel
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.task.ReaderTaskHandler
import java.io.Serializable
import java.lang.reflect.Type
import org.json.JSONObject

class GoodDetailSheet : AbstractBottomSheet() {
    /**
     * Null when the arguments hold no PropModel. In that case setupView shows the empty view and
     * useGood only closes the sheet.
     */
    private var goodModel: PropModel? = null
    
    private var detailDescView: TextView? = null
    private var timeLimitTitleView: TextView? = null
    private var timeLimitDes1View: TextView? = null
    private var timeLimitDes2View: TextView? = null
    private var timePeriod: TextView? = null
    private var gainDescLabelView: View? = null
    private var gainDescView: TextView? = null
    private var goodImageView: ImageView? = null
    private var goodStateView: TextView? = null
    private var useButton: TextView? = null
    
    private var emptyView: CommonEmptyView? = null
    private var groupView: ViewGroup? = null
    private var animationView: LottieAnimationView? = null
    
    /**
     * Called with the server's data after a successful request, or with null for a set-image prop
     * that has no qurl. It is never called when the request fails.
     */
    var successCallback: ((UseGoodResult?) -> Unit)? = null
    
    /**
     * These three are only used in statistics JSON, where null becomes an empty string.
     */
    private var source: String? = null
    private var roomId: String? = null
    private var characterId: String? = null

    override fun createView(parentView: FrameLayout): View? {
        return View.inflate(context, R.layout.vc_dialog_good_detail, null)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        headIconVisible(true)
        headBodyVisible(false)
        headGravity(Gravity.CENTER)
        dialog?.setCanceledOnTouchOutside(true)

        headIcon?.setOnClickListener {
            dismissAllowingStateLoss()
            EventTrackAgent.onClick(it)
        }

        // The safe cast gives null both when the key is missing and when the value is not a
        // PropModel.
        goodModel = arguments?.getSerializable(BUNDLE_KEY_OF_GOOD_MODEL) as? PropModel
        source = arguments?.getString(BUNDLE_SOURCE)
        roomId = arguments?.getString(BUNDLE_ROOM_ID)
        characterId = arguments?.getString(BUNDLE_CHARACTER_ID)

        useButton = view.findViewById(R.id.vc_good_detail_use_now)
        detailDescView = view.findViewById(R.id.vc_good_detail_desc)
        timeLimitTitleView = view.findViewById(R.id.vc_good_detail_limit_label)
        timeLimitDes1View = view.findViewById(R.id.vc_good_detail_time_limit_desc1)
        timeLimitDes2View = view.findViewById(R.id.vc_good_detail_time_limit_desc2)
        timePeriod = view.findViewById(R.id.vc_good_detail_time_period)
        gainDescLabelView = view.findViewById(R.id.vc_good_detail_gain_label)
        gainDescView = view.findViewById(R.id.vc_good_detail_gain_desc)
        goodImageView = view.findViewById(R.id.vc_good_detail_image)
        goodStateView = view.findViewById(R.id.vc_good_detail_state)
        emptyView = view.findViewById(R.id.vc_good_detail_empty_view)
        animationView = view.findViewById(R.id.vc_good_detail_loading)
        groupView = view.findViewById(R.id.vc_good_detail_group)

        // 显示数据
        setupView(goodModel)
        // setupView has already bound statistics to this button. The click is reported to
        // EventTrackAgent after useGood has started.
        useButton?.setOnClickListener {
            useGood()
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * Created lazily, so the dialog exists only once a request is made. useGood reaches it only
     * after checking that context is not null.
     */
    private val loadingDialog by lazy {
        LoadingDialog(requireActivity())
    }

    /**
     * Returns a LiveData that gets one value from the network callbacks. postValue is used because
     * these callbacks can run off the main thread. An empty body, or a body that Gson turns into
     * null, becomes NetResult.failure().
     */
    private fun doUseGood(): LiveData<NetResult<UseGoodResult>> {
        val data = MutableLiveData<NetResult<UseGoodResult>>()


        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                data.postValue(NetResult.failure())
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                json: String?,
                time: Long
            ) {
                if (TextUtils.isEmpty(json)) {
                    data.postValue(NetResult.failure())
                    return
                }

                // The TypeToken keeps the generic argument, so Gson fills data as UseGoodResult
                // and not as an untyped map.
                val type: Type = object : TypeToken<NetResult<UseGoodResult>>() {}.type
                val result: NetResult<UseGoodResult>? = Gson().fromJson<NetResult<UseGoodResult>>(json, type)
                if (result != null) {
                    data.postValue(result)
                } else {
                    data.postValue(NetResult.failure())
                }
            }
        })
        // 判断是否是领取
        if (goodModel != null && goodModel!!.isFreePackage) {
            task.url = VCServerUrl.Store.freeGetUrl + "?type=1"
        } else {
            task.url = VCServerUrl.Store.useUrl + "?propId=${goodModel?.propId}"
        }
        // The URL must be set before the task is queued, because the handler runs the task as it
        // is.
        ReaderTaskHandler.getInstance().addTask(task)
        return data
    }

    /**
     * Adds page-level exposure data for this sheet. x5 carries the prop id and the tracking
     * strings as one JSON string.
     */
    override fun collect(set: DataSet?) {
        super.collect(set)
        val json = JSONObject()
        json.put("spuid", goodModel?.propId)
        json.put("source", source ?: "")
        json.put("room_id", roomId ?: "")
        json.put("character_id", characterId ?: "")
        set?.put("pdid", "prop_page_layer_use")
        set?.put("x2", "1")
        set?.put("x5", json.toString())
    }

    /**
     * Fills every section from the model and hides each optional section whose source text is
     * empty.
     */
    private fun setupView(model: PropModel?) {
        if (model == null) {
            showEmptyView()
            return
        }

        showContent()

        headTitle?.text = model.title
        detailDescView?.text = model.desc

        if (TextUtils.isEmpty(model.periodOfTime)) {
            timeLimitDes1View?.visibility = View.GONE
        } else {
            timeLimitDes1View?.visibility = View.VISIBLE
            // periodTag picks the warning color for the period text. Otherwise the muted neutral
            // color is used.
            val timeColor = if (model.periodTag) {
                YWResUtil.getColor(context, R.color.negative_content)
            } else {
                YWResUtil.getColor(context, R.color.neutral_content_medium_p48)
            }
            // Without effectiveDesc, the whole line is the raw period in the chosen color. With
            // it, the label prefix is 6 characters long, so the span from 6 colors only the value.
            // For example, a 2-character period gives a text of length 8 and a span from 6 to 8.
            if (TextUtils.isEmpty(model.effectiveDesc)) {
                timeLimitDes1View?.text = model.periodOfTime
                timeLimitDes1View?.setTextColor(timeColor)

            } else {
                val ss = SpannableStringBuilder()
                ss.append("使用有效期：" + model.periodOfTime)
                ss.setSpan(ForegroundColorSpan(timeColor), 6, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                timeLimitDes1View?.text = ss
            }
        }

        if (TextUtils.isEmpty(model.periodOfUse)) {
            timeLimitDes2View?.visibility = View.GONE
        } else {
            timeLimitDes2View?.visibility = View.VISIBLE
            timeLimitDes2View?.text = model.periodOfUse
        }

        // The label here is 5 characters long, so the span from 5 to the end colors only the
        // effectiveDesc value in the muted color.
        if (TextUtils.isEmpty(model.effectiveDesc)) {
            timePeriod?.visibility = View.GONE
        } else {
            timePeriod?.visibility = View.VISIBLE
            val ss = SpannableStringBuilder()
            ss.append("生效时长：" + model.effectiveDesc)
            val colorIn = YWResUtil.getColor(context, R.color.neutral_content_medium_p48)
            ss.setSpan(
                ForegroundColorSpan(colorIn),
                5,
                ss.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            timePeriod?.text = ss
        }

        val isLimitTime =
            model.isNoLimitDate
        // The time-limit title is hidden exactly when model.isNoLimitDate is true.
        if (isLimitTime) {
            timeLimitTitleView?.visibility = View.GONE
        } else {
            timeLimitTitleView?.visibility = View.VISIBLE
        }

        // 去获得
        if (TextUtils.isEmpty(model.acqMethod)) {
            gainDescLabelView?.visibility = View.GONE
        } else {
            gainDescLabelView?.visibility = View.VISIBLE
            gainDescView?.text = model.acqMethod
        }

        // 道具图片
        YWImageLoader.displayImageWithBorder(goodImageView, model.largeLogo)

        // type records which action the button shows. An in-use prop gives "know", a free package
        // gives "get" and any other prop gives "use". It is sent with the button's click
        // statistics.
        val type: String
        if (model.inUse) {
            goodStateView?.text = "使用中"
            goodStateView?.visibility = View.VISIBLE
            useButton?.text = "我知道了"
            type = "know"
        } else {
            goodStateView?.visibility = View.GONE
            if (model.isFreePackage) {
                useButton?.text = "立即领用"
                type = "get"
            } else {
                useButton?.text = "立即使用"
                type = "use"
            }
        }

        val jsonX1 = JSONObject()
        jsonX1.put("type", type)
        jsonX1.put("spuid", model.propId)
        jsonX1.put("source", source ?: "")
        jsonX1.put("room_id", roomId ?: "")
        jsonX1.put("character_id", characterId ?: "")
        // Bound on every setupView call, so the statistics always match the button text chosen
        // above.
        StatisticsBinder.bindStatistical(useButton, AppStaticButtonStat("property_use", jsonX1.toString()))
    }

    /**
     * showContent, showEmptyView and showLoading each leave exactly one of the loading animation,
     * the empty view and the content group visible.
     */
    private fun showContent() {
        animationView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        groupView?.visibility = View.VISIBLE
    }

    private fun showEmptyView() {
        animationView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
        groupView?.visibility = View.GONE
    }

    private fun showLoading() {
        animationView?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
        groupView?.visibility = View.GONE
        LottieUtil.applyLoadingAnimation(getContext(), animationView)
        animationView?.playAnimation()
    }

    /**
     * With no context, no model, or a prop already in use, the sheet just closes. This is why the
     * "我知道了" button on an in-use prop only dismisses.
     */
    private fun useGood() {
        if (context == null || goodModel == null || goodModel?.inUse == true) {
            Logger.i(TAG, "[useGood] failed.", true)
            dismissAllowingStateLoss()
            return
        }
        // 设置形象类道具：跳转或直接回调，不请求接口
        if (goodModel?.isSetImage == true) {
            if (!TextUtils.isEmpty(goodModel?.qurl)) {
                URLCenter.excuteURL(requireActivity(), goodModel?.qurl)
            } else {
                successCallback?.invoke(null)
            }
            dismissAllowingStateLoss()
            return
        }
        loadingDialog.show()
        // Observing with viewLifecycleOwner removes the observer when the sheet's view is
        // destroyed. A late result then shows no dialog and does not call successCallback.
        doUseGood().observe(viewLifecycleOwner) { result ->
            loadingDialog.dismiss()
            // A null value would leave the sheet open, because the dismiss at the end is skipped
            // by this return.
            if (result == null) {
                Logger.e(TAG, "[useGood] failed it == null.", true)
                return@observe
            }
            if (result.isSuccess) {
                Logger.i(TAG, "[useGood] success.", true)
                // On success the grant text and image from the response go to the success dialog
                // before successCallback gets the same data.
                val dialog = PropSuccessDialog(requireActivity())
                dialog.setText3(result.data?.grantText)
                dialog.setImageUrl(result.data?.grantImg)
                dialog.show()
                successCallback?.invoke(result.data)
            } else {
                // On failure the server's msg is shown as a toast, and the callback is not called.
                ReaderToast.makeText(context, result.msg, 0).show()
                Logger.e(TAG, "[useGood] failed.", true)
            }
            // The sheet closes after either outcome.
            dismissAllowingStateLoss()
        }
    }

    /**
     * Gson fills this from the data field of the response. Both fields may be null, and the dialog
     * receives them as they are.
     */
    data class UseGoodResult(val grantText: String?, val grantImg: String?): Serializable

    companion object {
        private const val TAG = "GoodDetailSheet"

        fun getTag() = TAG
        const val BUNDLE_KEY_OF_GOOD_MODEL = "bundle_key_of_good_model"
        private const val BUNDLE_SOURCE = "bundle_source"
        private const val BUNDLE_ROOM_ID = "bundle_room_id"
        private const val BUNDLE_CHARACTER_ID = "bundle_character_id"
        /**
         * roomId and characterId are optional. A null value is stored in the Bundle and read back
         * as null, and then becomes an empty string in the statistics.
         */
        fun newInstance(goodModel: PropModel, source: String, roomId: String? = null, characterId: String? = null): GoodDetailSheet {
            val sheet = GoodDetailSheet()
            val bundle = Bundle()
            bundle.putSerializable(BUNDLE_KEY_OF_GOOD_MODEL, goodModel)
            bundle.putString(BUNDLE_SOURCE, source)
            bundle.putString(BUNDLE_ROOM_ID, roomId)
            bundle.putString(BUNDLE_CHARACTER_ID, characterId)
            sheet.arguments = bundle
            return sheet
        }
    }
}
