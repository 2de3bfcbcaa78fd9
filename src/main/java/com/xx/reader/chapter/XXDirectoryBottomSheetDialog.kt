/*
 * Shows a book's chapter directory as a bottom sheet, with a batch-download button whose behaviour
 * depends on where the sheet was opened from. The companion show method writes the book, its id
 * and the opening source into companion fields. It also packs the same values into an arguments
 * bundle and shows a new instance. onViewCreated then sizes the sheet, mounts either the regular
 * or the TTS directory fragment as a child, and sets up the buttons. The companion fields are
 * shared by every instance, so they hold only the latest show call's values; the button label is
 * settled later by an asynchronous chapter-free query.
 */
package com.xx.reader.chapter

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog

import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.db.handle.StatParamsHandler
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.BaseDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.api.service.IAccountService
import com.xx.reader.bookdownload.batdownload.XXBatDownloadDataViewModel
import com.xx.reader.bookreader.ContentServiceImpl
import com.xx.reader.main.usercenter.AccountService
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import com.ixlefen.reader.framework.utils.ThreadUtil

import kotlin.jvm.JvmStatic

import org.json.JSONObject

/**
 * Implements IStatistical so that collect can attach a page id and the book id to statistics for
 * this dialog.
 */
class XXDirectoryBottomSheetDialog: BaseReaderPageBottomSheetDialog(), IStatistical {
    private var fragment: XXDirectoryFragment? = null
    private var ttsFragment: XXTtsDirectoryFragment? = null
    private var itemClickListener: IOnItemClickListener<ChapterInfo>? = null
    /**
     * Holds the chapter id passed to show, which may be null; the read-page branch passes it as
     * the starting chapter for batch download.
     */
    private var focusedCcid : Long? = 0L

    companion object {
        const val TAG = "XXDirectoryBottomSheetDialog"
        /**
         * Set by show from bookInfo.id, or to an empty string when the book or its id is null;
         * read by the click handlers, the statistics and the purchase check.
         */
        var mBid : String = ""

        /**
         * 目录打开来源，取值为 BUNDLE_VALUE_FROM_*
         */
        var pageFrom: Int? = 0

        const val BUNDLE_KEY_PAGE_FROM = "bundle_key_page_from"
        const val BUNDLE_VALUE_FROM_READ_PAGE = 1
        const val BUNDLE_KEY_BOOK_INFO = "bundle_key_book_info"
        const val BUNDLE_VALUE_FROM_BOOK_DETAIL = 2
        const val BUNDLE_VALUE_FROM_TTS = 3

        /**
         * 书籍折扣
         */
        var mDiscount : Int? = null
        /**
         * 书籍信息
         */
        var bookInfo: BookInfo? = null

        /**
         * 对话框高度，记录上一次计算出的对话框高度
         */
        @JvmStatic
        var dialogHeight = 0

        /**
         * 显示目录
         * @param activity FragmentActivity，目录依赖的activity
         * @param bookInfo 书籍信息
         */
        @JvmStatic
        fun show(activity: FragmentActivity, bookInfo: BookInfo?, fromType : Int?, curCcid : Long?, itemCallback : IOnItemClickListener<ChapterInfo>?) {
            // These companion fields are written before the dialog is created, so the new instance
            // reads them in onViewCreated and initDirectoryFragment.
            this.bookInfo = bookInfo

            mBid = "${bookInfo?.id ?: ""}"

            pageFrom = fromType

            val dialog = XXDirectoryBottomSheetDialog()
            val bundle = Bundle()
            bundle.putSerializable("bundle_key_book_info", bookInfo)
            // A null source is stored as book detail in the bundle while pageFrom stays null;
            // collect reads the bundle, so statistics then report the book detail page.
            bundle.putInt(BUNDLE_KEY_PAGE_FROM, fromType ?: BUNDLE_VALUE_FROM_BOOK_DETAIL)
            bundle.putString("stat_params", StatParamsHandler.getInstance().getStatParam(mBid)?.getParamString() ?: "")
            // The discount defaults to 100 when no book is given.
            bundle.putInt("discount", bookInfo?.bookdiscount ?: 100)
            bundle.putLong("focused_ccid", curCcid ?: 0)

            dialog.arguments = bundle
            // The listener and the focused chapter are set on the instance, not in the bundle, so
            // a fragment the system recreates with its default constructor starts with them null.
            dialog.itemClickListener = itemCallback
            dialog.focusedCcid = curCcid
            dialog.show(activity.supportFragmentManager, TAG)
            Logger.i(TAG, "showXXDirectory prepare to show!!", true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent; the container height is set in code in onViewCreated.
        return inflater.inflate(R.layout.xx_online_chapter_dialog_layout, null)
    }

    override fun onResume() {
        super.onResume()
        Logger.i(TAG, "showXXDirectory already show!!", true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireView().findViewById<ConstraintLayout>(R.id.containerView).layoutParams as FrameLayout.LayoutParams).run {
            // Example: if dpToPx(140f) gives 420 px on a screen 2400 px high, the container is
            // 1980 px and dialogHeight records 1980.
            this.height = CommonConstant.screenHeight - YWCommonUtil.dpToPx(140f)
            dialogHeight = this.height
            requireView().findViewById<ConstraintLayout>(R.id.containerView).layoutParams = this
            // The sheet is the back row above the container (its top margin) and the container.
            (dialog as? BottomSheetDialog)?.behavior?.peekHeight = dialogHeight + topMargin
        }

        // design_bottom_sheet is the Material bottom sheet's own frame; giving it the rounded-top
        // drawable shapes the visible sheet.
        val rootView = dialog?.findViewById<View>(com.xx.reader.R.id.design_bottom_sheet)
        val background = YWResUtil.getDrawable2(context, R.drawable.shape_round_solid_top_r16_neutral_surface)
        rootView?.background = background

        // Mounts the directory list using the same pageFrom value that decides the button
        // visibility below.
        initDirectoryFragment()
        val cancelBackground = YWResUtil.getDrawable2(context, R.drawable.xx_bg_common_gray50_28dp_corners)
        requireView().findViewById<TextView>(R.id.tvCancel).background = cancelBackground
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            this@XXDirectoryBottomSheetDialog.dismiss()
            EventTrackAgent.onClick(it)
        }

        requireView().findViewById<TextView>(R.id.tvBatchDownload).setOnClickListener {
            // Without a network the tap only shows a toast and is tracked; no login or purchase
            // flow starts.
            if(!YWNetUtil.isNetworkAvailable(context)) {
                ReaderToast.makeTextWithMessage(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show()
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            // Only the read-page and book-detail sources have branches. The button is hidden for
            // TTS, and any other value, including null, leads only to the tracking call.
            when(pageFrom) {
                BUNDLE_VALUE_FROM_READ_PAGE -> {
                    val readActivity = activity as ReaderBaseActivity
                    if (LoginManager.isLogin()) {
                        ContentServiceImpl.showBuyBatDownload(
                            readActivity,
                            mBid,
                            focusedCcid
                        )
                    } else {
                        // When logged out, login runs first and the purchase sheet opens one
                        // second after a successful login; a failed login does nothing.
                        AccountService.login(activity as Activity, object :
                            IAccountService.LoginCallback {

                            override fun onSuccess() {
                                ThreadUtil.postDelayed(
                                    {
                                        ContentServiceImpl.showBuyBatDownload(
                                            readActivity,
                                            mBid,
                                            focusedCcid
                                        )
                                    },
                                    delayMillis = 1000
                                )
                            }

                            override fun onFailed() {

                            }
                        })
                    }
                }
                BUNDLE_VALUE_FROM_BOOK_DETAIL -> {
                    if (LoginManager.isLogin()) {
                        // When logged in, a background IO task gets the starting chapter. Then, on
                        // the UI thread, the purchase fragment is shown with the book id and that
                        // chapter.
                        ReaderTaskHandler.getInstance().addTask(object : ReaderIOTask(){
                            override fun run() {
                                super.run()
                                val lastDownloadCCid = getLastDownloadCCid()
                                activity?.runOnUiThread {
                                    val batDownloadFragment24Hour = ChapterDownloadPurchaseFragment()
                                    val bundle = Bundle().apply {
                                        putString("book_id", mBid)
                                        putLong("cur_focused_ccid", lastDownloadCCid)
                                    }
                                    batDownloadFragment24Hour.arguments = bundle
                                    try {
                                        // If the activity is gone the block returns early; an
                                        // exception thrown while showing, such as after the
                                        // activity saved its state, is printed and swallowed.
                                        batDownloadFragment24Hour.show(activity?.supportFragmentManager ?: return@runOnUiThread, "ChapterDownloadPurchaseFragment")
                                    } catch (e : Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        })

                    } else {
                        (activity as? ReaderBaseActivity)?.startLogin()
                    }

                }
            }
            // Tracks every tap that passes the network check, whichever branch ran.
            EventTrackAgent.onClick(it)
        }
        // Outside TTS the cancel button is hidden and batch download may show; in TTS only the
        // cancel button shows.
        if(pageFrom != BUNDLE_VALUE_FROM_TTS) {
            requireView().findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            // VIP-only books (isVipOnly == 1) hide the batch button; any other value, including a
            // null bookInfo, shows it.
            if(bookInfo?.isVipOnly == 1) {
                requireView().findViewById<TextView>(R.id.tvBatchDownload).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvBatchDownload).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.tvBatchDownload).run {
                val obj = JSONObject()
                obj.put("bid", mBid)
                // Binds a batch_download button statistic whose extra data is a JSON object
                // holding the book id.
                StatisticsBinder.bindStatistical(this, AppStaticButtonStat("batch_download", obj.toString()))
            }

        } else {
            requireView().findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvBatchDownload).visibility = View.GONE
        }
        // Runs for every source, even when the button is hidden, and replaces the layout's label
        // once the query returns.
        handleBatDownloadButton()
    }


    /**
     * Mounts one child directory fragment into fontFragmentContainer, replacing anything there,
     * and routes its item clicks to the listener from show and its dismiss requests to this
     * dialog.
     */
    private fun initDirectoryFragment() {
        val transaction = childFragmentManager.beginTransaction()
        if (pageFrom != BUNDLE_VALUE_FROM_TTS) {
            fragment = XXDirectoryFragment()
            fragment!!.setIOnItemClickListener(itemClickListener)
            fragment!!.setOnDialogDismissListener(object : BaseDialogFragment.OnDismissListener {
                override fun onDismiss() {
                    dismiss()
                }

            })
            // Each child receives this dialog's arguments, so it sees the book info, source, stat
            // params, discount and focused chapter packed by show.
            fragment!!.arguments = arguments
            transaction.replace(R.id.fontFragmentContainer, fragment!!)
        } else {
            ttsFragment = XXTtsDirectoryFragment()
            ttsFragment!!.setIOnItemClickListener(itemClickListener)
            ttsFragment!!.setOnDialogDismissListener(object : BaseDialogFragment.OnDismissListener {
                override fun onDismiss() {
                    dismiss()
                }

            })
            ttsFragment!!.arguments = arguments
            transaction.replace(R.id.fontFragmentContainer, ttsFragment!!)
        }

        // commitAllowingStateLoss does not throw if the host's state was already saved, but the
        // transaction may then be lost when the state is restored.
        transaction.commitAllowingStateLoss()
    }

    private fun initXXBatDownloadDataViewModel() {
        ViewModelProvider(requireActivity()).get(XXBatDownloadDataViewModel::class.java) as XXBatDownloadDataViewModel
    }

    private fun getLastDownloadCCid(): Long {
        return 0
    }

    /**
     * 查询文件
     */
    private fun isFileExist(ccid: Long?): Boolean {
        if(ccid == null) {
            return false
        }
        // A null ccid returns false without a lookup. Otherwise the purchase check decides, with
        // mBid parsed to Long, which gives null for an empty or non-numeric id.
        return ContentServiceImpl.isChapterPurchased(mBid.toLongOrNull(), ccid)
    }

    private fun handleBatDownloadButton() {
        // The result comes through a callback, so both paths switch to the UI thread and skip the
        // work if the view is already destroyed.
        ContentServiceImpl.queryChapterFree(bookInfo?.id?.toString(), object : CommonCallback<Boolean> {
            override fun onSuccess(t: Boolean?) {
                activity?.runOnUiThread {
                    if (view == null) return@runOnUiThread
                    // A false or null result counts as not free and gets the purchase style. A
                    // true result shows the free-for-now, no-download label with gray text and
                    // icon tint, and makes the button not clickable.
                    if(t != true) {
                        setBatDownloadStyle()
                    }else{
                        if(requireView().findViewById<TextView>(R.id.tvBatchDownload)!=null){
                            requireView().findViewById<TextView>(R.id.tvBatchDownload).text = "限免中，暂不支持下载"
                            requireView().findViewById<TextView>(R.id.tvBatchDownload).setClickable(false)
                            var gray = YWResUtil.getColor(context,R.color.disabled_content)
                            requireView().findViewById<TextView>(R.id.tvBatchDownload).setTextColor(gray)
                            TextViewCompat.setCompoundDrawableTintList(requireView().findViewById<TextView>(
                                R.id.tvBatchDownload),ColorStateList.valueOf(gray))
                        }
                    }
                }
            }

            override fun onFailed(errorCode: Int, errorMessage: String) {
                activity?.runOnUiThread {
                    if (view == null) return@runOnUiThread
                    // A failed query falls back to the same purchase style as a non-free book.
                    setBatDownloadStyle()
                }

            }
        })
    }

    /**
     * Resets the label, text colour and clickability; the compound drawable tint set by the free
     * branch is left as it is.
     */
    private fun setBatDownloadStyle() {
        if(requireView().findViewById<TextView>(R.id.tvBatchDownload)==null){
            return
        }
        requireView().findViewById<TextView>(R.id.tvBatchDownload).text = "批量购买"
        var primary = YWResUtil.getColor(context, R.color.primary_content)
        requireView().findViewById<TextView>(R.id.tvBatchDownload).setTextColor(primary)
        requireView().findViewById<TextView>(R.id.tvBatchDownload).setClickable(true)

    }

    override fun collect(dataSet: DataSet?) {
        // Picks the page id from the bundle's source: read page, TTS, or otherwise (book detail,
        // missing or any other value) the book detail id.
        if(arguments?.get(BUNDLE_KEY_PAGE_FROM) == BUNDLE_VALUE_FROM_READ_PAGE) {
            dataSet?.put("pdid", "new_read_page_menu_catalog_window")
        } else if (arguments?.get(BUNDLE_KEY_PAGE_FROM) == BUNDLE_VALUE_FROM_TTS) {
            dataSet?.put("pdid", "player_catalog_menu")
        } else {
            dataSet?.put("pdid", "book_detail_page_catalog_window")
        }
        // x2 is always "0", and x5 is the book-id JSON built from mBid.
        dataSet?.put("x2", "0")
        dataSet?.put("x5", AppStaticUtils.buildBidJson(mBid))
    }
}
