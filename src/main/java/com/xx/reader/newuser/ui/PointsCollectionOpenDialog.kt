/*
 * A full-screen dialog fragment, pinned to the bottom of the screen, that shows a
 * points-collection task list in a horizontal RecyclerView and offers a close button whose label,
 * style and action depend on a type argument. onViewCreated reads the mission, type and ad id from
 * the arguments before initView binds the views, the click handlers and the statistics. initView
 * then either fetches a RootBean from the server through GetAdPointsCollectionTask or builds one
 * from the passed Mission. Both paths end in setDataBean, which stores the bean, hands it to the
 * adapter and installs callbacks that toggle the loading view and refetch after a confirm.
 */
package com.xx.reader.newuser.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.BaseDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.advertise.task.GetAdPointsCollectionTask
import com.xx.reader.api.bean.Mission
import com.xx.reader.api.bean.RootBean
import com.xx.reader.api.bean.Task
import com.ixlefen.baseutil.YWColorUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.baseutil.JsonUtilKt.Companion.toDataObject
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import org.json.JSONObject

class PointsCollectionOpenDialog : BaseDialogFragment() ,IStatistical {

    private var rootView: View? = null

    var mLoading: View? = null

    var cancelGroup: View? = null

    var mTitle: TextView? = null

    var mContent: TextView? = null

    var mList: RecyclerView? = null

    var mClose: TextView? = null

    var mSureButton: TextView? = null

    private var loading: View? = null

    /**
     * Last bean passed to setDataBean; the normal close action reads its task qurl, so before data
     * arrives that click passes a null URL.
     */
    private var mBookAdConfigBean: RootBean? = null

    /**
     * Either AD_CONFIG_NORMAL or AD_CONFIG_EXIT; chooses the close button's text, colours and
     * action, and which data source is tried first.
     */
    private var type = 0

    /**
     * Ends up in every button's x5 statistics payload and in the adapter's aid; it is an empty
     * string when the arguments lack it, but stays null when there are no arguments at all.
     */
    private var adid: String? = null

    var adapter: PointsCollectAdapter? = null

    /**
     * Set only when the arguments carry a value under BUNDLE_KEY_BEAN; while it is null,
     * processAdBean falls back to the server fetch.
     */
    var mMission:Mission?=null


    companion object {

        const val BUNDLE_KEY_BEAN = "bean"

        const val AD_CONFIG_NORMAL = 0

        const val AD_CONFIG_EXIT = 1

        const val BUNDLE_KEY_TYPE = "type"

        const val BUNDLE_KEY_ADID = "adid"
    }


    /**
     * Queues a network task; a connection error and an unparseable response both show the same
     * toast, while a parsed bean replaces the current data; if the fragment has no activity when
     * the reply arrives, the reply is dropped.
     */
    private fun getShowData() {
        val task = GetAdPointsCollectionTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask, e: Exception) {
                Logger.i("PointsCollectionOpenDialog", "onConnectionError = ${e.message}")
                activity?.let { activity ->
                    activity.runOnUiThread {
                        ReaderToast.makeTextWithMessage(this@PointsCollectionOpenDialog.activity, "加载异常，请刷新页面后重试", 0).show()
                    }
                }
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask, data: String, pktId: Long) {
                Logger.i("PointsCollectionOpenDialog", "onConnectionRecieveData = $data")
                // Parsing runs on the callback thread, and only the view work is posted to the UI
                // thread.
                val bean = toDataObject(data, RootBean::class.java)
                activity?.let { activity ->
                    activity.runOnUiThread {
                        if (bean == null) {
                            ReaderToast.makeTextWithMessage(this@PointsCollectionOpenDialog.activity, "加载异常，请刷新页面后重试", 0).show()
                            return@runOnUiThread
                        }
                        this@PointsCollectionOpenDialog.setDataBean(bean)
                    }

                }

            }

        })
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Only the content text comes from the bean; a missing or empty readerTxt hides the content
     * view through setContent.
     */
    private fun initImageView(bean: RootBean?) {
        if (bean == null){
            return
        }
        setContent(bean.task?.readerTxt.orEmpty())
    }

    private fun initView() {
        // The cast to a non-null type means the layout must contain this id, otherwise this line
        // throws.
        cancelGroup = rootView?.findViewById<View>(R.id.cancel_group) as View
        cancelGroup?.setOnClickListener{
            dismiss()
            EventTrackAgent.onClick(it)
        }

        mTitle = rootView?.findViewById<TextView>(R.id.message_dialog_title) as TextView
        mContent = rootView?.findViewById<TextView>(R.id.message_dialog_content) as TextView
        mList = rootView?.findViewById<RecyclerView>(R.id.message_dialog_listview) as RecyclerView

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        mList?.layoutManager = layoutManager
        // Without an attached activity the adapter stays null, so every later adapter call in
        // setDataBean does nothing.
        activity?.let {
            adapter = PointsCollectAdapter(it)
        }
        mList?.adapter = adapter

        mClose = rootView?.findViewById<TextView>(R.id.cancelButton) as TextView
        mSureButton = rootView?.findViewById<TextView>(R.id.sureButton) as TextView
        loading = rootView?.findViewById<View>(R.id.loading_view_ll) as View
        mSureButton?.setOnClickListener {
            dismiss()
            EventTrackAgent.onClick(it)
        }
        // All three bindings share dt, pdid and x2 and differ only in did; for an adid of "123",
        // x5 becomes {"aid":"123"}.
        StatisticsBinder.bindStatistical(mSureButton) { set ->
            set?.put("dt", "aid")
            set?.put("pdid", "readtime_guanggao")
            set?.put("x2", "4")
            set?.put("did", "read_now")
            set?.put("x5", JSONObject().apply { put("aid", adid) }.toString())
        }
        if (type == AD_CONFIG_NORMAL) {
            mClose?.text = "更多福利"
            val subColor = YWResUtil.getColor(context, R.color.primary_content)
            mClose?.setTextColor(subColor)
            mClose?.setBackgroundResource(R.drawable.bg_primary_background_dp8)

            StatisticsBinder.bindStatistical(mClose) { set ->
                set?.put("dt", "aid")
                set?.put("pdid", "readtime_guanggao")
                set?.put("x2", "4")
                set?.put("did", "more_welfare")
                set?.put("x5", JSONObject().apply { put("aid", adid) }.toString())
            }
        } else {
            mClose?.text = "关闭并退出"
            val color = YWResUtil.getColor(context, R.color.neutral_content_medium)
            // The exit style uses the medium neutral colour at 48 percent alpha, dimmer than the
            // normal style's primary colour.
            val subColor = YWColorUtil.getAlphaColor(color, 0.48f)
            mClose?.setTextColor(subColor)
            mClose?.setBackgroundResource(R.drawable.bg_neutral_medium_dp8)

            StatisticsBinder.bindStatistical(mClose) { set ->
                set?.put("dt", "aid")
                set?.put("pdid", "readtime_guanggao")
                set?.put("x2", "4")
                set?.put("did", "exit")
                set?.put("x5", JSONObject().apply { put("aid", adid) }.toString())
            }

        }
        // In the normal config, the click dismisses the dialog and opens the task's qurl, and any
        // exception from that is ignored; in the exit config it dismisses the dialog and also
        // finishes the host activity.
        mClose?.setOnClickListener {
            if (type == AD_CONFIG_NORMAL) {
                dismiss()
                try {
                    URLCenter.excuteURL(this@PointsCollectionOpenDialog.activity, mBookAdConfigBean?.task?.qurl)
                } catch (_: Exception) {
                }
            } else {
                dismiss()
                activity?.finish()
            }
            EventTrackAgent.onClick(it)
        }
        // The normal config loads its data from the server; otherwise the mission passed in is shown
        if (type == AD_CONFIG_NORMAL) {
            getShowData()
        } else {
            // When no mission was passed, even the exit config ends up fetching from the server.
            processAdBean()
        }
    }

    /**
     * Copies the mission's fields into a fresh Task inside a RootBean, so both data sources reach
     * setDataBean in the same shape.
     */
    private fun processAdBean() {
        if (mMission != null){
            val rootBean = RootBean()
            rootBean.task = Task()
            rootBean.task?.status = mMission?.status
            rootBean.task?.score = mMission?.score
            rootBean.task?.qurl = mMission?.qurl
            rootBean.task?.readerTxt = mMission?.readerTxt
            rootBean.task?.txt1 = mMission?.txt1
            rootBean.task?.txt2 = mMission?.txt2
            rootBean.task?.txt3 = mMission?.txt3
            rootBean.task?.achieve = mMission?.achieve
            rootBean.task?.experience = mMission?.experience
            rootBean.task?.status = mMission?.status
            rootBean.task?.list = mMission?.list
            setDataBean(rootBean)
        }else{
            getShowData()
        }

    }

    /**
     * Each call replaces the callbacks. A confirm hides the loading view, refetches (which calls
     * this method again) and posts an empty value on the points-collection bus key so that
     * observers can react. A close shows the loading view and a cancel hides it.
     */
    private fun setDataBean(bean: RootBean) {
        mBookAdConfigBean = bean
        adapter?.loadTaskList(bean)
        // Set before notifyDataSetChanged so the rebinding items see the current ad id.
        adapter?.aid = adid?:""
        adapter?.clickCallBack = object : ClickCallBack {
            override fun onConfirmClick() {
                loading?.visibility = View.GONE
                getShowData()
                LiveDataBus.getInstance().with("livedata_role_points_collection").postValue(Any())
            }

            override fun onCancelClick() {
                loading?.visibility = View.GONE
            }

            override fun onCloseClick() {
                loading?.visibility = View.VISIBLE
            }
        }
        adapter?.notifyDataSetChanged()
        initImageView(bean)
    }

    /**
     * Null or empty text hides the content view; anything else is shown.
     */
    fun setContent(text: String?) {
        if (text.isNullOrEmpty()) {
            mContent?.visibility = View.GONE
        } else {
            mContent?.text = text
            mContent?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is created, to take effect.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme_Bottom)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Together with the MATCH_PARENT window layout in onViewCreated, this makes the dialog
        // cover the screen with its content anchored at the bottom.
        setFullScreen(true)
        setGravity(Gravity.BOTTOM)
        return inflater.inflate(R.layout.xx_read_page_point_collection_dailog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val bundle = arguments
        if (bundle != null) {
            // The cast throws if another Serializable type is stored under this key.
            val bean = bundle.getSerializable(BUNDLE_KEY_BEAN)
            if (bean != null){
                mMission = bean as Mission
            }
            // A missing type counts as the normal config.
            type = bundle.getInt(BUNDLE_KEY_TYPE, AD_CONFIG_NORMAL)
            adid = bundle.getString(BUNDLE_KEY_ADID,"")
        }
        Logger.i("PointsCollectionOpenDialog","onViewCreated mMission  $mMission type=  $type")
        // Must run after the arguments are read, because initView branches on type and binds
        // statistics with adid.
        initView()
    }


    /**
     * Page-level statistics: dt is page and x2 is 0, while the button bindings use x2 "4".
     */
    override fun collect(dataSet: DataSet?) {
        dataSet?.let {
            it.put("pdid","readtime_guanggao")
            it.put("dt","page")
            it.put("x2","0")
        }
    }
}
