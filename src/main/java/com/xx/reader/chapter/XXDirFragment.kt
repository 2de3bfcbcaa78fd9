/*
 * Shows a book's chapter directory inside a dialog. initView reads the book id, book info and
 * focused chapter id from the arguments set by newInstance, builds the list, sort button and
 * subtitle, then starts a background load. registerChapterHandler queues an IO task that fetches
 * chapters and hands them to inflateListView or showEmptyLayout. Each of those switches to the UI
 * thread and toggles between the loading, list and empty views. A chapter click, or any failure
 * during setup, calls onDialogDismissListener, and a chapter click is also passed on to
 * chapterItemClickListener.
 */
package com.xx.reader.chapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.StringRes
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.common.utils.Utility
import com.qq.reader.common.utils.YWStringUtil
import com.qq.reader.module.bookchapter.BaseChapterAdapterItem
import com.qq.reader.module.bookchapter.online.OnlineChapterListAdapter
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookTextView
import com.qq.reader.view.BaseDialogFragment
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.bookreader.ContentServiceImpl
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask

class XXDirFragment : ReaderBaseFragment() {
    private var bookId: Long = 0
    private var focusedCcid: Long = 0
    private var mListView: ListView? = null
    private var mAdapter: OnlineChapterListAdapter? = null
    private var mLoading: View? = null
    /**
     * False means the list is in the order the service returned it; each sort tap flips it, and
     * the adapter is reversed to match.
     */
    private var isRevertFlag = false
    private var mSortBtn: TextView? = null
    /**
     * bookId wrapped as JSON in initView and attached to statistics events; it stays empty if
     * initView stops early.
     */
    private var x5bid = ""
    private var emptyLayout: EmptyView? = null
    private var bookInfo: BookInfo? = null
    private var detailSubTitle: TextView? = null
    var progressBar: LottieAnimationView? = null
    /**
     * Called whenever the fragment wants its host dialog closed: on missing arguments, on a setup
     * exception and after a chapter click.
     */
    var onDialogDismissListener: BaseDialogFragment.OnDismissListener? = null

    /**
     * Receives the tapped chapter after the dismiss listener has run.
     */
    var chapterItemClickListener: IOnItemClickListener<ChapterInfo>? = null

    companion object{
        const val TAG = "XXDirFragment"

        /**
         * The literal keys here must match the BUNDLE_* constants below, which initView uses to
         * read the values back.
         */
        fun newInstance(
            bookId: Long,
            bookInfo: BookInfo?,
            focusedCcid: Long
        ): XXDirFragment {
            val dir = XXDirFragment()
            val bundle = Bundle()
            bundle.putLong("bundle_book_id", bookId)
            bundle.putSerializable("bundle_key_book_info",bookInfo)
            bundle.putLong("bundle_ccid", focusedCcid)
            dir.arguments = bundle
            return dir
        }

        private const val BUNDLE_KEY_BOOK_INFO = "bundle_key_book_info"
        private const val BUNDLE_BOOK_ID = "bundle_book_id"
        private const val BUNDLE_CCID = "bundle_ccid"
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.xx_online_dir, container, false)
        initView(view)

        return view
    }


    /**
     * All setup runs inside a try, so any exception ends in a dismiss instead of a crash, and the
     * view is still returned partly built. That includes a missing or wrongly typed book info
     * failing the cast.
     */
    private fun initView(rootView: View) {
        try{
            // No arguments means the fragment was not built by newInstance, so the dialog is
            // closed and nothing is set up.
            arguments?:run {
                notifyDialogDissmiss()
                return
            }
            arguments?.let {
                bookInfo = it.getSerializable(BUNDLE_KEY_BOOK_INFO) as BookInfo
            }
            bookInfo?: run {
                notifyDialogDissmiss()
                return
            }

            arguments?.let {
                focusedCcid = it.getLong(BUNDLE_CCID)
            }
            arguments?.let {
                bookId = it.getLong(BUNDLE_BOOK_ID)
            }

            // Tapping the empty state retries: it hides itself, shows the spinner again and queues
            // the chapter load once more.
            emptyLayout = rootView.findViewById<EmptyView>(R.id.online_chapter_empyt_layout).apply {
                setOnClickListener {
                    visibility = View.GONE
                    mLoading?.visibility = View.VISIBLE
                    registerChapterHandler()
                    EventTrackAgent.onClick(it)
                }
            }

            bookId?.let {
                x5bid = AppStaticUtils.buildBidJson(it.toString())
            }
            mListView = rootView.findViewById(R.id.online_chapter_list)
            Utility.initListView(mListView)
            mAdapter = OnlineChapterListAdapter(bookId)
            mAdapter!!.setCurChapterCcid(focusedCcid)
            mAdapter!!.setLayoutId(R.layout.chapterlist_read_page_item)
            // A 60dp translucent footer acts as bottom padding. It is added before the adapter is
            // set, which older ListView versions require. mItemClickListener ignores its clicks
            // because it is not a chapter row.
            val v = HookTextView(rootView.context)
            v.setBackgroundColor(ReaderApplication.getApplicationImp().resources.getColor(R.color.translucent))
            v.height = YWCommonUtil.dpToPx(60f)

            mListView?.addFooterView(v)
            mListView?.run {
                adapter = mAdapter
                // The list stays hidden until inflateListView reveals it with data.
                visibility = View.GONE
                setOnItemClickListener(mItemClickListener)
            }

            mLoading = rootView.findViewById(R.id.chapter_loading)
            progressBar = rootView.findViewById(R.id.default_progress)
            LottieUtil.applyLoadingAnimation(context, progressBar)
            mLoading?.visibility = View.VISIBLE
            // Loading starts before the sort button is set up, so the task may finish first;
            // inflateListView does not touch the button.
            registerChapterHandler()

            mSortBtn = rootView.findViewById(R.id.sort)
            mSortBtn?.let {
                it.text = "倒序"
                it.visibility = View.VISIBLE
                it.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, YWResUtil.getDrawable2(
                        context, R.drawable.ic_chapter_list_sort_icon
                    ), null
                )
                it.compoundDrawablePadding = YWCommonUtil.dpToPx(4f)
                it.setOnClickListener{
                    // The flag flips first so the label, the adapter direction and the statistics
                    // tag all read the new state. For example, starting from false, a tap sets
                    // true, shows the second label and tags descending_order.
                    isRevertFlag = !isRevertFlag

                    setSortBtnBackgroud(isRevertFlag)
                    // Posted so the jump to the top runs after this handler has asked the adapter
                    // to reverse.
                    mListView?.post(Runnable {
                        mListView?.setSelection(0)
                    })
                    if (mAdapter != null) {
                        mAdapter!!.reverseChapters()
                        mAdapter!!.setSortDescending(isRevertFlag)
                    }
                    val sortTxt = if (isRevertFlag) "descending_order" else "ascending_order"
                    StatisticsBinder.bindStatistical(
                        mSortBtn,
                        AppStaticButtonStat(sortTxt, x5bid)
                    )

                    EventTrackAgent.onClick(it)
                }
            }

            detailSubTitle = rootView.findViewById(R.id.detail_subtitle)
            detailSubTitle?.text = chapterState
        }catch (e: Exception){
            e.printStackTrace()
            notifyDialogDissmiss()
        }

    }

    /**
     * When isfinished is 1 the text uses the finished wording, otherwise the ongoing wording, with
     * totalChapters between prefix and suffix. So 120 chapters gives prefix + "120" + suffix. With
     * no book info it returns an empty string.
     */
    private val chapterState: String?
        get() {
            bookInfo ?: return ""
            return if (bookInfo!!.isfinished == 1) {
                YWStringUtil.concat("完结共", bookInfo?.totalChapters.toString(), "章")
            } else {
                YWStringUtil.concat("连载至", bookInfo?.totalChapters.toString(), "章")
            }
        }

    private fun notifyDialogDissmiss(){
        onDialogDismissListener?.onDismiss()
    }

    /**
     * Runs on the ReaderTaskHandler's IO thread so the blocking fetch stays off the UI thread;
     * results come back through inflateListView or showEmptyLayout.
     */
    private fun registerChapterHandler() {
        val task: ReaderIOTask = object : ReaderIOTask() {
            public override fun run() {
                super.run()
                val list: List<ChapterInfo>? =
                    ContentServiceImpl.getChapterListBlocked(
                        bookId,
                        false
                    )
                // A non-null but empty list still goes to inflateListView, so the list shows with
                // no rows rather than the empty state.
                if (list != null) {
                    inflateListView(list)
                } else {
                    // Second lookup before showing the empty state
                    val list_ =
                        ContentServiceImpl.getChapterList(bookId)
                    if (list_ != null) {
                        inflateListView(list_)
                    } else {
                        showEmptyLayout()
                    }
                }
            }
        }
        ReaderTaskHandler.getInstance().addTask(task)
    }


    private fun inflateListView(volumes: List<ChapterInfo>) {
        // A detached fragment has no activity to post to, so the results are dropped.
        activity?: return
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                mAdapter?.addChapters(volumes)
                mAdapter?.notifyDataSetChanged()
                mListView?.run {
                    // Scrolls to the chapter passed in as focusedCcid; the adapter decides which
                    // position that id maps to.
                    setSelection(mAdapter!!.findChapterPosition(focusedCcid))
                }

                // Only one view is visible at a time: the list is shown, and the spinner and empty
                // state are hidden.
                emptyLayout?.visibility = View.GONE
                mLoading?.visibility = View.GONE
                mListView?.visibility = ListView.VISIBLE
            }
        })
    }

    /**
     * Only the text changes: true shows the second label, and false restores the label initView
     * sets first.
     */
    private fun setSortBtnBackgroud(reverted: Boolean) {
        if (reverted) {
            mSortBtn?.run {
                text = "正序"
            }
        } else {
            mSortBtn?.run {
                text = "倒序"
            }
        }
    }
    /**
     * Only rows that are BaseChapterAdapterItem count as chapters, so the footer spacer is
     * skipped. The order is stat report, dismiss, then callback, and tracking runs for every
     * click.
     */
    private val mItemClickListener = AdapterView.OnItemClickListener { adapter, view, position, id ->
        if (view is BaseChapterAdapterItem) {
            // position indexes the adapter directly; the footer comes after all chapter rows, so
            // it does not shift chapter positions.
            val item: ChapterInfo = mAdapter?.getItem(position) as ChapterInfo
            val param = HashMap<String,String>()
            param["bid"] = x5bid
            param["ccid"] = item.ccid.toString()
            RDM.stat(
                "event_C280",
                param,
                ReaderApplication.getApplicationImp()
            )
            StatisticsBinder.bindStatistical(view, AppStaticButtonStat("chapter", x5bid))
            notifyDialogDissmiss()
            chapterItemClickListener?.onItemClick(item)
        }
        EventTrackAgent.trackAdapterItemClick(adapter, view, position, id)
    }

    /**
     * Posted to the UI thread because it is called from the IO task; skipped when the fragment is
     * detached.
     */
    private fun showEmptyLayout() {
        if (activity == null) return
        activity?.let { v->
            v.runOnUiThread(object : Runnable {
                override fun run() {
                    emptyLayout?.visibility = EmptyView.VISIBLE
                    mLoading?.visibility = View.GONE
                    mListView?.visibility = View.GONE
                }
            })
        }
    }
}
