/*
 * Shows a bottom sheet that lists a reading card's rights and lets the user redeem it for a book
 * identified by cbid. The usual entry is showAfterLoading on a fresh instance: it shows a loading
 * dialog, fetches the rights data, packs cbid and the data into the fragment arguments, and only
 * then shows the sheet. onViewCreated reads those arguments back, binds views, builds the hint and
 * chapter rows, and fits the scroll view to the screen. Confirm posts an exchange request, reports
 * success through the callback set by setExchangeCallback, shows the server message as a toast,
 * and closes the sheet.
 */
package com.xx.reader.chapter

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.api.bean.NetResult
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.xx.reader.common.ui.widget.LoadingDialog
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject
import kotlin.math.min

/**
 * Depends on its arguments bundle being filled by createArguments before the view is created,
 * since onViewCreated reads cbid and the rights data only from there.
 */
class EnjoyCardExchangeSheet : AbstractBottomSheet() {

    /**
     * Its layout height is rewritten after the list is laid out, so a long list scrolls instead of
     * pushing the buttons off screen.
     */
    private var scrollView : ScrollView? = null
    private var dataLinearView: LinearLayout? = null
    private var cancelButton: View? = null
    private var confirmButton: View? = null
    private var buttonGroupView: View? = null

    /**
     * Called with true only when the exchange response has code 0; stays null unless
     * setExchangeCallback was called first.
     */
    private var exchangeCallback: ((Boolean) -> Unit)? = null
    private var loadingDialog: LoadingDialog? = null

    /**
     * Both are filled from the arguments in onViewCreated; cbid becomes an empty string when
     * missing.
     */
    private var cbid: String? = null
    private var rightsData: EnjoyCardRightsData? = null

    companion object {

        const val TAG = "EnjoyCardExchangeSheet"

        private const val BUNDLE_KEY_OF_CBID = "bundle_key_of_cbid"
        private const val BUNDLE_KEY_OF_RIGHTS_DATA = "bundle_key_of_rights_data"

        fun newInstance(): EnjoyCardExchangeSheet {
            return EnjoyCardExchangeSheet()
        }

        /**
         * The rights data is read back with getSerializable, so it must be Serializable; bundleOf
         * throws IllegalArgumentException for a value type it cannot store.
         */
        fun createArguments(cbid: String?, rightsData: EnjoyCardRightsData?): Bundle {
            return bundleOf(
                    BUNDLE_KEY_OF_CBID to cbid,
                    BUNDLE_KEY_OF_RIGHTS_DATA to rightsData
            )
        }
    }

    /**
     * Rebuilds the whole list from rightsData, adding one hint row per entry followed by a rounded
     * card holding that entry's chapters, then reveals the buttons.
     */
    private fun setupDataListView() {

        // With no rights data nothing is built and the button group stays hidden, so the user can
        // only close the sheet from the header icon.
        val hintList: List<EnjoyCardRightsData.HintList> = rightsData?.hintList ?: return

        // 更新视图
        dataLinearView?.removeAllViews()
        for(hint in hintList) {

            // 提示文本
            hint.text?.let {
                dataLinearView?.addView(createIconTextView(it))
            }

            // 章节卡片
            if(hint.chapterList.isNullOrEmpty()) {
                // An entry without chapters still gets its hint text but no empty card.
                continue
            }
            val container = HookLinearLayout(context).apply {
                this.orientation = LinearLayout.VERTICAL
                val padding = YWCommonUtil.dpToPx(12f)
                this.setPadding(padding, padding, padding, padding)
            }
            hint.chapterList?.let { it ->
                it.forEachIndexed { index: Int, item: EnjoyCardRightsData.ChapterItem ->
                    val chapterItemView = createChapterItemView(item)
                    // Chapters are spaced 12dp apart, and the last one gets no bottom margin so
                    // the card's own padding closes it off.
                    container.addView(chapterItemView, LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ).also { ll ->
                        if(index == it.size - 1) {
                            ll.setMargins(0, 0, 0, 0)
                        } else {
                            ll.setMargins(0,0,0,YWCommonUtil.dpToPx(12f))
                        }
                    })
                }
            }
            container.setBackgroundResource(R.drawable.shape_round_solid_r8_neutral_surface_medium)

            dataLinearView?.addView(container, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ).also {
                // The 24dp left margin indents each card under its hint row.
                it.setMargins(YWCommonUtil.dpToPx(24f), 0, 0, YWCommonUtil.dpToPx(8f))
            })
        }

        // 获取内容高度
        dataLinearView?.post {

            // Runs in post so the list has been measured and its height is real rather than 0.
            val contentHeight = dataLinearView?.height ?: 0
            val headerHeight = YWCommonUtil.dpToPx(144f)
            val bottomHeight = YWCommonUtil.dpToPx(72f)
            // Space left for the list is the dialog content height minus fixed header and button
            // allowances; for example, at density 3 a 1600px content area gives 1600 − 432 − 216 =
            // 952px.
            val maxHeight = (dialog
                    ?.findViewById<View>(android.R.id.content)
                    ?.height ?: 0) - headerHeight - bottomHeight

            // If the dialog has not been measured yet, or the allowances take all the space, the
            // scroll view keeps its layout height.
            if(maxHeight <= 0) {
                return@post
            }

            // A 1200px list is capped at the 952px from the example above, while a 500px list
            // keeps its own height and shows no empty space.
            val compatHeight = min(maxHeight, contentHeight)
            scrollView?.let{
                it.layoutParams = it.layoutParams?.also{ lp ->
                    lp.height = compatHeight
                }
            }
        }

        // 显示按钮
        buttonGroupView?.visibility = View.VISIBLE
    }

    /**
     * Server hint text is HTML in which a bare font tag is recolored to the theme's primary
     * content color before Html.fromHtml renders it.
     */
    private fun createIconTextView(text: String) : View {
        return LayoutInflater.from(context).inflate(R.layout.xx_enjoy_card_exchange_info_text_layout, null).also {

            val textView = it.findViewById<TextView>(R.id.enjoy_card_exchange_info_text)
            // Masking with 0xffffff drops the alpha byte, so a color int of 0xFF336699 becomes the
            // string 336699.
            val compatText = text.replace("<font>", "<font color=\"#${Integer.toHexString(
                YWResUtil.getColor(context, R.color.primary_content) and 0xffffff
            )}\">")
            textView.text = Html.fromHtml(compatText)
        }
    }

    /**
     * Shows the chapter title and its price in coins, for example "30币"; the price is struck
     * through and grayed out when priceStrikeout is 1.
     */
    @SuppressLint("SetTextI18n")
    private fun createChapterItemView(chapterItem: EnjoyCardRightsData.ChapterItem) : View {
        return LayoutInflater.from(context).inflate(R.layout.xx_enjoy_card_exchange_chapter_layout, null).also {
            val chapterNameText = it.findViewById<TextView>(R.id.enjoy_card_exchange_chapter_name)
            val chapterPriceText = it.findViewById<TextView>(R.id.enjoy_card_exchange_price_text)

            chapterNameText.text = chapterItem.title

            val span = SpannableStringBuilder("${chapterItem.priceCoin}币")
            if(chapterItem.priceStrikeout == 1) {
                span.setSpan(
                        StrikethroughSpan(),
                        0,
                        span.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                chapterPriceText.setTextColor(YWResUtil.getColor(context, R.color.disabled_content))
            } else {
                chapterPriceText.setTextColor(YWResUtil.getColor(context, R.color.neutral_content_medium))
            }

            chapterPriceText.text = span
        }
    }

    /**
     * Inflates the sheet body without attaching it; the base sheet places it inside parentView.
     */
    override fun createView(parentView: FrameLayout): View? {
        return LayoutInflater.from(context).inflate(R.layout.xx_enjoy_card_exchange_dialog, null)
    }

    /**
     * Reads the arguments before the view lookups and list build, which both depend on them.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        // 头部标题设置
        headGravity(Gravity.CENTER)
        headBodyVisible(false)
        headDividerVisible(true)
        headIconVisible(true)

        cbid = arguments
                ?.getString(BUNDLE_KEY_OF_CBID) ?: ""

        // Gives null when the key is missing or holds another type, and setupDataListView then
        // builds nothing.
        rightsData = (arguments
                ?.getSerializable(BUNDLE_KEY_OF_RIGHTS_DATA)
                as? EnjoyCardRightsData)

        view.run {
            headTitle?.text = "权益详情"
            scrollView = findViewById(R.id.enjoy_card_exchange_scrollview)
            dataLinearView = findViewById(R.id.enjoy_card_exchange_data_list)
            cancelButton = findViewById(R.id.enjoy_card_exchange_button_cancel)
            confirmButton = findViewById(R.id.enjoy_card_exchange_button_confirm)
            buttonGroupView =  findViewById(R.id.enjoy_card_exchange_button_group)
            // Kept hidden until setupDataListView has built a list.
            buttonGroupView?.visibility = View.GONE
        }

        // 注册事件
        headIcon?.setOnClickListener {
            dismissAllowingStateLoss()
            EventTrackAgent.onClick(it)
        }

        cancelButton?.setOnClickListener {
            dismissAllowingStateLoss()
            EventTrackAgent.onClick(it)
        }

        confirmButton?.setOnClickListener {
            doExchange()
            EventTrackAgent.onClick(it)
        }

        loadingDialog = LoadingDialog(requireActivity())

        setupDataListView()

        // Tags the confirm button's click statistics with the buy type that showAfterLoading
        // copied into the rights data.
        StatisticsBinder.bindStatistical(confirmButton, AppStaticButtonStat("enjoy_sure", JSONObject().also { jo ->
            jo.put("buytype", rightsData?.buyType)
        }.toString()))
    }

    /**
     * Adds this sheet's page id and a fixed x2 value to every event collected here.
     */
    override fun collect(dataSet: DataSet?) {
        super.collect(dataSet)
        dataSet?.put("pdid", "enjoy_duihuan")
        dataSet?.put("x2", "0")
    }

    /**
     * The result reaches the UI thread through runOnUiThread; if the activity is already gone, the
     * callback, toast and dismiss are all skipped.
     */
    private fun doExchange() {
        exchangeChapter(rightsData?.chapterCard?.id, cbid) { result ->
            activity?.runOnUiThread {
                // Only code 0 counts as success; any other code still shows the server message and
                // closes the sheet.
                exchangeCallback?.invoke(result.code == 0)
                ReaderToast.makeTextWithMessage(activity, result.msg, Toast.LENGTH_SHORT).show()
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Must be called before the user confirms, because it is read only when the exchange response
     * arrives.
     */
    fun setExchangeCallback(callback: (isSucc: Boolean) -> Unit) {
        exchangeCallback = callback
    }

    /**
     * 卡券兑换
     * */
    private fun exchangeChapter(cardid: String?, cbid:String?, function: (NetResult<Any>) -> Unit) {
        // With no card id or cbid the request is not sent and the callback is never called, so the
        // sheet stays open.
        if(TextUtils.isEmpty(cardid) || TextUtils.isEmpty(cbid)) {
            Logger.e(TAG, "[exchangeChapter] failed.", true)
            return
        }
        Logger.i(TAG, "[exchangeChapter] cardid=${cardid} cbid=$cbid.", true)
        val task = object : ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                function(NetResult.failure())
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, str: String?, flag: Long) {
                try {
                    Logger.i(TAG, "[exchangeChapter] str = $str.", true)
                    val type = object : TypeToken<NetResult<Any>>() {}.type
                    // A malformed body, or a null body that fails Kotlin's non-null check on
                    // assignment, falls into the catch and is reported as a failure result.
                    val result: NetResult<Any> = Gson().fromJson<NetResult<Any>>(str, type)
                    function(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                    function(NetResult.failure())
                }
            }
        }) {

            // The card id and cbid are sent as a JSON body in a POST, matching the content type
            // and method overrides below.
            override fun getRequestContent(): String {
                return JSONObject().also {
                    it.put("chapterCardId", cardid)
                    it.put("cbid", cbid)

                }.toString()
            }
            override fun getContentType(): String = "application/json"
            override fun getRequestMethod(): String = "POST"
        }
        task.url = ServerUrl.EnjoyCard.doExchangeUrl
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * 查询权益详情
     * */
    private fun queryEnjoyRights(cbid: String?) : LiveData<NetResult<EnjoyCardRightsData>> {
        val liveData = MutableLiveData<NetResult<EnjoyCardRightsData>>()
        if(TextUtils.isEmpty(cbid)) {
            Logger.e(TAG, "[queryEnjoyRights] failed.", true)
            return liveData
        }
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {

            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                // postValue can be called from any thread, and observers get the value on the main
                // thread.
                liveData.postValue(NetResult.failure())
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, str: String?, flag: Long) {
                try {
                    val type = object : TypeToken<NetResult<EnjoyCardRightsData>>() {}.type
                    val result: NetResult<EnjoyCardRightsData> = Gson().fromJson<NetResult<EnjoyCardRightsData>>(str, type)
                    liveData.postValue(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                    liveData.postValue(NetResult.failure())
                }
            }
        })
        // The cbid is sent as a query parameter, not in a request body.
        task.url = ServerUrl.EnjoyCard.confirmExchangeUrl + "?cbid=$cbid"
        ReaderTaskHandler.getInstance().addTask(task)
        return liveData
    }

    /**
     * Does nothing when the activity is missing or finishing or cbid is empty; otherwise the sheet
     * appears only after the rights query succeeds.
     */
    fun showAfterLoading(activity: FragmentActivity?, cbid: String?, buyType:String? = null): Unit {
        if(activity == null) {
            Logger.i(TAG, "[showAfterLoading] failed.", true)
            return
        } else if(TextUtils.isEmpty(cbid) || activity.isFinishing) {
            Logger.i(TAG, "[showAfterLoading] failed.", true)
            return
        }

        // 加载效果
        val loadingDialog = LoadingDialog(activity).apply {
            this.show()
        }

        Logger.i(TAG, "[showAfterLoading] cbid = $cbid.", true)
        // The activity is the lifecycle owner, so the result is delivered only while it is
        // started, and the observer is removed when it is destroyed.
        queryEnjoyRights(cbid).observe(activity) { result ->
            loadingDialog.dismiss()
            if (result?.code == 0 && result?.data != null) {
                // Stores buyType on the fetched data so it travels in the arguments and reaches
                // the statistics binding in onViewCreated.
                result.data?.buyType = buyType
                arguments = createArguments(cbid, result.data)
                show(activity.supportFragmentManager, TAG)
            } else {
                Logger.i(TAG, "[showAfterLoading] queryEnjoyRights failed.", true)
                // Uses the server message when there is one, and a generic network error text when
                // the result or its message is null.
                val message = result?.msg ?: "网络异常，请稍后再试"
                ReaderToast.makeTextWithMessage(activity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
