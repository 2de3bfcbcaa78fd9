/*
 * Shows a full-screen dialog with a supplied poster view above a horizontal row of share channels.
 * It renders the poster to a PNG in the share cache directory, then either saves that file to the
 * album or passes it to a share request. onViewCreated runs view lookup, argument reading, poster
 * insertion, setup and the delayed bitmap write in that order. A broadcast receiver is registered
 * in onActivityCreated and removed in dismissAllowingStateLoss; it closes the dialog when a share
 * reports success. The BookInfo id and pdid are added to click tracking.
 */
package com.xx.reader.share.selectPoster

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.qq.reader.common.Init
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.SpecialScreenUtils
import com.qq.reader.share.ShareClientImpl
import com.qq.reader.share.dft.DefaultShareRequestForImage
import com.qq.reader.share.request.ShareClientUtil
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BaseUbtDialogFragment
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.xx.reader.R
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.ui.share.BasePosterView
import com.xx.reader.ttsplay.HandlerUtil
import com.xx.reader.utils.BitmapUtil
import com.xx.reader.utils.OnSaveBitmapCallBack
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.task.ordinal.ReaderIOTask
import com.ixlefen.component.task.ReaderTaskHandler
import java.io.File
import java.io.FileOutputStream

/**
 * posterView may be null; then no poster is added, no image is written and the share subtitle is
 * null.
 */
class PosterShareDialog @JvmOverloads constructor(val posterView: BasePosterView ? = null) : BaseUbtDialogFragment() {

    /**
     * Stays empty unless the arguments carry both a BookInfo and a page id; it is sent as "pdid"
     * in collect.
     */
    private var pdid = ""

    /**
     * Invoked only from dismissAllowingStateLoss, after the fragment has been dismissed.
     */
    var dismissListener :(()-> Unit)? = null

    private lateinit var rootView: View

    private lateinit var immersionbarView: View

    private lateinit var posterContainer: LinearLayout

    private lateinit var scrollView: NestedScrollView

    private lateinit var shareWayContainer: LinearLayout

    private lateinit var recyclerView: RecyclerView

    private lateinit var cancel: TextView

    private lateinit var posterBottomSpacing: View

    private var bookInfo: BookInfo? = null

    /**
     * Built in initShareAction; while it is null, a save click falls back to getPosterPath and a
     * share click does nothing.
     */
    private var action: DefaultShareRequestForImage? = null

    /**
     * Dim level and window animation are set at construction, so they are in place before the
     * dialog window is created.
     */
    init {
        setDimBehindAlpha(0.72f)
        setWindowAnimStyleRes(R.style.Animation_posterAnim)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.xx_poster_share_dialog_layout, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lateinit views must be bound first, since every later step reads them;
        // savePosterImage runs after addPoster so the poster is already attached when it is drawn.
        findView(view)
        initArguments()
        addPoster()
        init()
        savePosterImage()
        changeStatus(true)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The isAdded/isShowing guard keeps repeated calls from adding the fragment twice;
        // commitAllowingStateLoss lets the add go through even after the host has saved its state.
        if (!isAdded() && !isShowing()) {
            setShowing(true)
            manager.beginTransaction().add(this,tag).commitAllowingStateLoss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Registered on the application context, so unregistering in dismissAllowingStateLoss must
        // use that same context.
        Init.applicationContext?.let {
            ReceiverMonitor.registerReceiver(it,broadcastReceiver, IntentFilter("com.xx.reader.share.respon"))
        }
    }

    private fun findView(contentView: View) {
        immersionbarView = contentView.findViewById(R.id.immersionbar_view)
        posterContainer = contentView.findViewById(R.id.poster_container)
        scrollView = contentView.findViewById(R.id.sv_container)
        shareWayContainer = contentView.findViewById(R.id.ll_share_way_container)
        recyclerView = contentView.findViewById(R.id.rv_share)
        shareWayContainer = contentView.findViewById(R.id.ll_share_way_container)
        cancel = contentView.findViewById(R.id.tv_cancel)
        posterBottomSpacing = contentView.findViewById(R.id.poster_bottom_spacing)
    }

    private fun initArguments(){
        // With no BookInfo in the arguments this returns early, so pdid keeps its empty default.
        bookInfo = (arguments?.getSerializable(KEY_BOOKINFO) as? BookInfo) ?: return
        pdid = arguments?.getString(KEY_PAGEDID) ?: pdid
    }

    private fun init(){
        initBackground()
        initRecyclerView()
        initEvent()
        initShareAction()
        initImmersionBar()
    }

    private fun addPoster(){
        posterView?.let {
            posterContainer.addView(it,0)
        }
    }

    private fun changeStatus(isDarkMode: Boolean) {
        SpecialScreenUtils.changeDialogStatus(
            context,
            dialog?.window,
            isDarkMode
        )
        activity?.let {
            SpecialScreenUtils.setStatusBarDarkMode(it, NightModeUtil.isDarkMode())
        }
    }

    private fun initImmersionBar(){
        ImmersionBar.with(this)
            .hideBar(BarHide.FLAG_SHOW_BAR)
            .statusBarColorInt(Color.TRANSPARENT)
            .navigationBarColorInt(Color.WHITE)
            .init()
    }

    private fun initBackground(){
        context?.let { context ->
            shareWayContainer.background = BubbleDrawable(
                getColorFromRes(R.color.neutral_surface, context),
                BubbleDrawable.CornerRadius(toDimensionInt(16), toDimensionInt(16))
            )
            cancel.background = BubbleDrawable(
                getColorFromRes(R.color.neutral_surface_medium, context),
                toDimensionInt(8)
            )
        }
        // The spacer view is sized to the status bar so the content starts below it.
        immersionbarView.layoutParams?.height = YWDeviceUtil.getStatusBarHeight()
        // Checked after 200 ms so layout has finished; the bottom spacing shows only when the
        // poster still overflows downward.
        scrollView.postDelayed({
            posterBottomSpacing.visibility = if (scrollView.canScrollVertically(1)) View.VISIBLE else View.GONE
        },200)
    }

    private fun initEvent(){
        rootView.setOnClickListener {
            //bg: click is only tracked
            EventTrackAgent.onClick(it)
        }
        posterBottomSpacing.setOnClickListener {
            //bg: click is only tracked
            EventTrackAgent.onClick(it)
        }
        // Goes through dismissAllowingStateLoss so the receiver is removed and dismissListener
        // runs.
        cancel.setOnClickListener {
            dismissAllowingStateLoss()
            EventTrackAgent.onClick(it)
        }
        shareWayContainer.setOnClickListener{
            //bg: click is only tracked
            EventTrackAgent.onClick(it)
        }
    }

    private fun initRecyclerView() {
        val datas = listOf(ShareWay.LOCAL_SAVE,ShareWay.WEIBO,ShareWay.WX_FRIEND,ShareWay.WX_CIRCLE,ShareWay.QQ_FRIEND,ShareWay.QQ_ZONE)
        // Tracking tags match datas by index, so both lists must keep the same order and length.
        val mtags = listOf("save_poster","sina_weibo","wechat_friends","wechat_moments","qq_friends","qq_zone")
        val bid = StatisticsUtils.buildBidJson(bookInfo?.id?.toString())
        val adapter = ShareWayAdapter(datas,mtags,bid)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.addItemDecoration(object :RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                itemPosition: Int,
                parent: RecyclerView
            ) {
                // Items get a 14 left margin for the first and 10 for the rest; with six items,
                // position 5 also gets a 14 right margin.
                outRect.left = if(itemPosition == 0) toDimensionInt(14) else toDimensionInt(10)
                if(itemPosition == datas.size - 1){
                    outRect.right = toDimensionInt(14)
                }
            }
        })
        recyclerView.adapter = adapter
        adapter.setItemClickListener { click->
            activity?.let {  act ->
                if(click == -1){
                    val saveUrl = action?.imageUrl ?: getPosterPath()
                    BitmapUtil.saveImageToAlbum(act,File(saveUrl), object : OnSaveBitmapCallBack {
                        override fun onSaveFailed() {
                            ReaderToast.makeText(act,"保存图片失败，请重试",Toast.LENGTH_SHORT).show()
                        }

                        override fun onSaveSuccess(file: File?) {
                            ReaderToast.makeText(act,"保存图片成功",Toast.LENGTH_SHORT).show()
                        }

                    } )
                }else {
                    action?.let {
                        // Any other value is passed to the share request as its display mode
                        // before sharing.
                        it.setDisplayMode(click)
                        ShareClientImpl().share(act,it,null)
                    }
                }
            }
        }
    }


    private fun initShareAction(){
        action = DefaultShareRequestForImage(activity).also {
            it.setImageUrl(getPosterPath())
            it.setSubtitle(posterView?.getWbShareContent())
        }
    }

    /**
     * The file name is fixed, so each new poster overwrites the previous one; the writer and the
     * share request both use this path.
     */
    fun getPosterPath(): String = ShareClientUtil.getShareCacheDir(context) + "/mark_share_poster.png"

    private fun savePosterImage(){
        posterView?.let {
            // The 200 ms delay lets the poster lay out before it is drawn to a bitmap; the file
            // write then runs on an IO task.
            it.postDelayed({
                val bitmap = it.generateBitmap()
                ReaderTaskHandler.getInstance().addTask(object :ReaderIOTask(){
                    @SuppressLint("MissingSuperCall")
                    override fun run() {
                        val file = File(getPosterPath())
                        var out : FileOutputStream? = null
                        try {
                            out = FileOutputStream(file)
                            // PNG is lossless, so the quality value of 100 has no effect on
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                            out.flush()
                        } catch (e: Exception) {
                            // A failure is only logged; the file may then be missing or incomplete
                            // when a save or share reads it.
                            e.printStackTrace()
                        } finally {
                            out?.close()
                        }
                    }
                })

            },200)
        }
    }


    override fun collect(dataSet: DataSet?) {
        val bid = StatisticsUtils.buildBidJson(bookInfo?.id?.toString())
        super.collect(dataSet)
        dataSet?.apply {
            put("pdid", pdid)
            // x2 is always "1" and x5 carries the bid JSON built from the book id.
            put("x2", "1")
            put("x5",bid)
        }
    }

    val broadcastReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.run {
                if(action == "com.xx.reader.share.respon"){
                    HandlerUtil.runOnMainThread(Runnable {
                        // Missing extras yield -2; only a value of 1 closes the dialog, and it
                        // does so on the main thread.
                        val success = extras?.getInt("success")?:-2
                        if(success == 1){
                            dismissAllowingStateLoss()
                        }
                    })
                }
            }
        }
    }

    override fun dismissAllowingStateLoss() {
        // Status bar handling is restored and the receiver removed before the fragment is
        // dismissed; the listener is called last.
        changeStatus(false)
        Init.applicationContext?.let {
            ReceiverMonitor.unregisterReceiver(it,broadcastReceiver)
        }
        super.dismissAllowingStateLoss()
        dismissListener?.invoke()
    }

    companion object{
        const val KEY_BOOKINFO = "key_book_info"
        const val KEY_PAGEDID = "key_page_id"
    }
}
