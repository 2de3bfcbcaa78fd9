/*
 * Shows a book's reading progress and bookmarks in one RecyclerView and handles taps and deletions
 * on those rows. onCreateView calls initView, which reads the book id and source from the
 * arguments, wires the adapter listeners and then calls getProgress. getProgress adds up to three
 * progress rows synchronously and then calls getBookMarkFromServer, which merges the server's
 * marks into BookMarkListManager when online and always ends in getBookMarkFromLocal.
 * getBookMarkFromLocal queries on a DB task and then, on the UI thread, replaces every row after
 * the progress block. progressCount is the shared state that marks where that block ends, so
 * getProgress must set it before any local reload runs.
 */
package com.xx.reader.chapter

import com.xx.reader.read.ui.ReaderActivity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.BaseDialogFragment
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.api.bean.BookMarkModel
import com.xx.reader.api.bean.BookMarkResponse
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.chapter.adapter.XXBookMarkAdapter
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.db.bookmark.BookMarkDBHandle
import com.xx.reader.read.db.bookmark.BookMarkListManager
import com.xx.reader.read.db.bookmark.ProgressDBHandle
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.reader.api.IReaderApi
import com.xx.reader.reader.api.StartParams
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.component.router.YWRouter
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderDBTask
import com.ixlefen.reader.engine.QTextPosition

class XXBookMarkFragment : ReaderBaseFragment() {
    companion object {
        private const val BUNDLE_SOURCE = "bundle_source"
        private const val BUNDLE_BOOK_ID = "bundle_book_id"
        const val BUNDLE_VALUE_FROM_READ_PAGE = 1
        const val BUNDLE_VALUE_FROM_BOOK_DETAIL = 2
        const val BUNDLE_VALUE_FROM_TTS = 3

        /**
         * Packs bookId and source into the arguments that initView reads back; if the arguments
         * are missing, initView only notifies dismissal and sets up nothing.
         */
        fun newInstance(bookId: Long, source: Int): XXBookMarkFragment {
            val bookMarkFragment = XXBookMarkFragment()
            val bundle = Bundle()
            bundle.putLong(BUNDLE_BOOK_ID, bookId)
            bundle.putInt(BUNDLE_SOURCE, source)
            bookMarkFragment.arguments = bundle
            return bookMarkFragment
        }

        const val TAG = "XXBookMarkFragment"
    }

    private var tvEmpty: TextView? = null
    private var rvBookmark: RecyclerView? = null
    private var rvAdapter: XXBookMarkAdapter? = null
    /**
     * Compared against BUNDLE_VALUE_FROM_READ_PAGE and BUNDLE_VALUE_FROM_BOOK_DETAIL only; with
     * any other value, such as BUNDLE_VALUE_FROM_TTS, a tap just dismisses.
     */
    private var source = 0
    private var bookId = 0L

    /**
     * Called through notifyDialogDissmiss at the start of every item or progress tap, before the
     * null check, and when initView finds no arguments.
     */
    var onDialogDismissListener: BaseDialogFragment.OnDismissListener? = null

    /**
     * Scoped to the activity, so the screen that observes jumpPosition sees the same instance; it
     * is first created on a click, after the fragment is attached.
     */
    private val readerViewModel: ReaderViewModel by lazy {
        requireActivity().run{
            ViewModelProvider(this).get(ReaderViewModel::class.java)
        }
    }

    /**
     * Groups the marks by chapter: each mark becomes type 2, and a type 3 header row carrying the
     * chapter name goes before the first mark of each chapterSeq. The input objects are changed in
     * place. For example, seqs [5, 2, 5] give header 2, mark 2, header 5, mark 5, mark 5. sortedBy
     * is stable, so marks within a chapter keep their query order.
     */
    private fun convertToBookMarkListModel(models: List<BookMarkModel>): List<BookMarkModel> {
        val newModels = arrayListOf<BookMarkModel>()
        var chapterSeq = -1L
        models.sortedBy {
            it.chapterSeq
        }.forEach {
            if (it.chapterSeq != chapterSeq) {
                chapterSeq = it.chapterSeq
                BookMarkModel().run {
                    chapterName = it.chapterName
                    type = 3
                    newModels.add(this)
                }
                it.type = 2
                newModels.add(it)
            } else {
                it.type = 2
                newModels.add(it)
            }
        }


        return newModels
    }

    /**
     * Number of progress rows getProgress added (0 to 3), not counting their header at index 0;
     * zero means no progress block exists.
     */
    private var progressCount = 0
    /**
     * Runs the bookmark query on a ReaderDBTask. The list change is then posted to the UI thread,
     * so each call rebuilds the bookmark part of the list from the local store.
     */
    fun getBookMarkFromLocal() {
        ReaderTaskHandler.getInstance().addTask(object : ReaderDBTask() {
            override fun run() {
                super.run()

                val marks = BookMarkDBHandle.getInstance().queryBookMarks(bookId.toString())
                val newRows = arrayListOf<BookMarkModel>()

                // The type 0 section header is added only when marks exist, so an empty result
                // adds no rows at all.
                if (marks.isNotEmpty()) {
                    BookMarkModel().run {
                        type = 0
                        content = "书签"
                        newRows.add(this)
                    }
                    newRows.addAll(convertToBookMarkListModel(marks))
                } else if (!YWNetUtil.isNetworkAvailable(activity)) {
                    ReaderToast.makeTextWithMessage(
                        activity,
                        "网络异常，请检查您的网络", 0
                    ).show()
                }
                // Views and the adapter list may only be touched on the UI thread, so the list
                // update, visibility and adapter refresh are posted there.
                activity?.runOnUiThread {
                    // With no progress block the whole list is replaced. Otherwise rows 0 to
                    // progressCount are the header and progress entries, and the old bookmarks
                    // start at progressCount + 1. For example, with progressCount 2 and size 7,
                    // subList(3, 7) is cleared, which leaves the header and two progress rows.
                    if (progressCount == 0) {
                        rvAdapter?.getBookMarks()?.clear()
                    } else {
                        if (rvAdapter?.getBookMarks()?.size != progressCount + 1) {
                            rvAdapter?.getBookMarks()
                                ?.subList((progressCount + 1), rvAdapter?.getBookMarks()?.size ?: 0)?.clear()
                        }
                    }
                    rvAdapter?.getBookMarks()?.addAll(newRows)
                    // The empty text shows only when there are neither progress rows nor
                    // bookmarks.
                    if (rvAdapter?.getBookMarks()!!.isEmpty()) {
                        tvEmpty?.visibility = View.VISIBLE
                        rvBookmark?.visibility = View.GONE
                    } else {
                        tvEmpty?.visibility = View.GONE
                        rvBookmark?.visibility = View.VISIBLE
                        rvAdapter?.notifyDataSetChanged()
                    }

                }


            }
        })

    }

    /**
     * When offline the server step is skipped and the existing local store is shown.
     */
    private fun getBookMarkFromServer() {
        if (!YWNetUtil.isNetworkAvailable(activity)) {
            getBookMarkFromLocal()
        } else {
            // Set before the merge, which suggests mergeServerMarks works against this book id.
            BookMarkListManager.currentBookId = bookId

            ReaderModule.contentService
                ?.queryBookMarks(bookId, object : CommonCallback<BookMarkResponse> {
                    // On success and on failure alike, the cache is cleared and reloaded before
                    // the list refresh, so the list always reflects the local store; a failed
                    // merge is only logged.
                    override fun onSuccess(response: BookMarkResponse?) {
                        val serverBookMark = response?.bookmarkList
                        val mergeResult = BookMarkListManager.mergeServerMarks(serverBookMark)
                        if (!mergeResult) {
                            Logger.e(TAG, "mergeServerBookMark failed", true)
                        }
                        BookMarkListManager.clearCache()
                        BookMarkListManager.reloadMarks()
                        getBookMarkFromLocal()
                    }

                    override fun onFailed(code: Int, msg: String) {
                        Logger.e(TAG, "getBookMarkList failed code:$code msg:$msg", true)
                        BookMarkListManager.clearCache()
                        BookMarkListManager.reloadMarks()
                        getBookMarkFromLocal()
                    }
                })
        }
    }

    /**
     * Runs on the caller's thread, which is the onCreateView path. It keeps at most the first
     * three progress records in query order, adds them as type 1 rows under a type 0 header, and
     * maps null ids, positions and times to 0.
     */
    private fun getProgress() {
        var progress = ProgressDBHandle.getOrCreateInstance().queryProgress(
            bookId.toString()
        )
        if (progress.isNotEmpty()) {

            BookMarkModel().run {
                type = 0
                content = "阅读进度"
                rvAdapter?.getBookMarks()?.add(this)
            }

            if (progress.size > 3) {
                progress = progress.subList(0, 3)
            }
            progressCount = progress.size
            progress.forEach {
                rvAdapter?.getBookMarks()?.add(BookMarkModel().apply {
                    ccid = it.chapterId ?: 0L
                    position = it.pos?.toLong() ?: 0L
                    chapterName = it.chapterName
                    createTime = it.progressTime ?: 0L
                    type = 1
                })
            }

        }
        // Called whether or not any progress was found, so bookmarks always load after the
        // progress rows are in place.
        getBookMarkFromServer()
    }

    private fun initView(view: View) {

        val bundle = arguments
        if (bundle == null) {
            notifyDialogDissmiss()
            return
        }
        source = bundle.getInt(BUNDLE_SOURCE)
        // Falls back to 0 only if the arguments vanish between the two reads; otherwise a missing
        // key reads as 0 through getLong.
        bookId = arguments?.getLong(BUNDLE_BOOK_ID) ?: 0L

        tvEmpty = view.findViewById(R.id.tv_empty)

        rvBookmark = view.findViewById(R.id.rv_bookmark)
        rvBookmark?.layoutManager = LinearLayoutManager(context)
        rvAdapter = XXBookMarkAdapter(requireContext())
        // Deleting needs the network: offline shows a toast only. Online, it cancels the mark on
        // the server by bookmarkId, or 0 if that is null. On success it removes the mark locally,
        // reloads the list and, when hosted by ReaderActivity, asks the activity to reload its
        // bookmarks at the mark's position.
        rvAdapter?.setOnDeleteListener{
            if (!YWNetUtil.isNetworkAvailable(activity)) {
                ReaderToast.makeTextWithMessage(
                    activity,
                    "网络异常，请检查您的网络", 0
                ).show()
            } else {
                ReaderModule.contentService
                    ?.cancelSubscribe(it?.bookmarkId ?: 0L, object : CommonCallback<Any?> {
                        override fun onSuccess(result: Any?) {
                            BookMarkListManager.removeMark(it!!)
                            getBookMarkFromLocal()
                            activity?.runOnUiThread {
                                ReaderToast.makeTextWithMessage(activity, "删除成功", 0).show()
                                var activity = activity
                                if (activity is ReaderActivity) {
                                    activity.reloadBookMark(it.position)
                                }
                            }
                        }

                        override fun onFailed(code: Int, msg: String) {
                            Logger.e(TAG, "deleteBookMark failed code:$code msg:$msg", true)
                            activity?.runOnUiThread {
                                // Code 10002 shows the server's own message; every other code
                                // shows the same generic text.
                                if (code == 10002) {
                                    ReaderToast.makeTextWithMessage(activity, msg, 0).show()
                                } else {
                                    // 未定义错误码，使用统一文案
                                    ReaderToast.makeTextWithMessage(activity, "删除失败", 0).show()
                                }
                            }
                        }
                    })
            }
        }
        // Dismisses first, even when the tapped model is null.
        rvAdapter?.setOnItemClickListener{
            notifyDialogDissmiss()
            if (it == null) return@setOnItemClickListener
            if (source == BUNDLE_VALUE_FROM_READ_PAGE) {
                var position = QTextPosition()
                // postValue lets the reader screen observing jumpPosition move to this chapter id
                // and offset; it can be called from any thread.
                position.setRelativeOffset(it.ccid, it.position)
                readerViewModel.jumpPosition.postValue(position)
            } else if (source == BUNDLE_VALUE_FROM_BOOK_DETAIL) {
                var startParam = StartParams()
                startParam.bookId = bookId
                // ccid and offset are set only when positive, so zero values leave the StartParams
                // defaults in place.
                if (it.ccid > 0) {
                    startParam.ccid = it.ccid
                }
                if (it.position > 0) {
                    startParam.offset = it.position.toLong()
                }
                var api = YWRouter.getProvider(IReaderApi::class.java)
                api?.startReader(
                    context,
                    startParam
                )
            }
        }

        // Progress rows take the same paths as bookmark rows: a jump for the read page, or
        // starting the reader for book detail.
        rvAdapter?.setOnProgressClickListener{
            notifyDialogDissmiss()
            if (it == null) return@setOnProgressClickListener
            if (source == BUNDLE_VALUE_FROM_READ_PAGE) {
                var position = QTextPosition()
                position.setRelativeOffset(it.ccid, it.position)
                readerViewModel.jumpPosition.postValue(position)
            } else if (source == BUNDLE_VALUE_FROM_BOOK_DETAIL) {
                var startParam = StartParams()
                startParam.bookId = bookId
                if (it.ccid > 0) {
                    startParam.ccid = it.ccid
                }
                if (it.position > 0) {
                    startParam.offset = it.position.toLong()
                }
                var api = YWRouter.getProvider(IReaderApi::class.java)
                api?.startReader(
                    context,
                    startParam
                )
            }
        }

        rvBookmark?.adapter = rvAdapter

        // Called last so the adapter exists before getProgress adds rows to it.
        getProgress()


    }


    private fun notifyDialogDissmiss() {
        onDialogDismissListener?.onDismiss()
    }

    /**
     * All setup and the first load start here through initView, before onViewCreated runs.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.xx_online_bookmark, container, false)
        initView(view)
        return view
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showProgress(@StringRes msgId: Int) {
        ProgressDialogHelper.show(this, msgId)
    }

}
