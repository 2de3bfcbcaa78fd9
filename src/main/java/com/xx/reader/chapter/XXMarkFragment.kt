/*
 * Lists a book's marks in a RecyclerView and acts on taps and deletes. newInstance stores the book
 * id and entry source in the arguments. onCreateView then reads them, wires the adapter listeners
 * and queries the content service. The server marks are merged into MarkListManager, and the list
 * is always rebuilt from the local mark database on a DB task. Rows are grouped by each mark's tag
 * with a title row per group, and a tap either posts the position to the activity-scoped
 * ReaderViewModel or starts the reader, depending on the source.
 */
package com.xx.reader.chapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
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
import com.xx.reader.api.bean.MarkResponse
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.chapter.adapter.XXMarkAdapter
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.db.mark.MarkDBHandle
import com.xx.reader.read.db.mark.MarkListManager
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.reader.api.IReaderApi
import com.xx.reader.reader.api.StartParams
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.component.router.YWRouter
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderDBTask
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.entity.BaseBookMark

class XXMarkFragment : ReaderBaseFragment() {

    private var bookId: Long = 0L
    private var rvMark: RecyclerView? = null
    private var rvAdapter: XXMarkAdapter? = null
    private var tvEmpty: TextView? = null
    /**
     * Entry point, one of the BUNDLE_VALUE_FROM_* constants; it decides what a tap on a row does.
     */
    private var source = 0

    /**
     * Assigned by the host; it must be set before the view is created, because initView may call
     * it at once when arguments are missing.
     */
    var onDialogDismissListener: BaseDialogFragment.OnDismissListener? = null

    /**
     * Scoped to the activity, so it is the same instance that other fragments of this activity
     * obtain.
     */
    private val readerViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ReaderViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val contentView = inflater.inflate(R.layout.xx_online_mark, container, false)
        initView(contentView)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun initView(contentView: View) {
        val arg = arguments
        // Without arguments there is no book to show, so the host is asked to dismiss and no list
        // or request is set up.
        if (arg == null) {
            notifyDialogDissmiss()
            return
        }
        source = arg.getInt(BUNDLE_SOURCE)
        bookId = arguments?.getLong(BUNDLE_BOOK_ID) ?: 0
        tvEmpty = contentView.findViewById(R.id.tv_empty)
        rvMark = contentView.findViewById(R.id.rv_mark)
        rvMark?.layoutManager = LinearLayoutManager(this@XXMarkFragment.context)
        val context = this@XXMarkFragment.requireContext()
        rvAdapter = XXMarkAdapter(context)
        rvAdapter?.setOnDeleteListener {
            // The check runs before any request, so an offline delete only shows a toast and
            // changes nothing.
            if (!YWNetUtil.isNetworkAvailable(activity)) {
                ReaderToast.makeTextWithMessage(activity, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show()
                return@setOnDeleteListener
            }
            ReaderModule.contentService?.removeBookShelf(
                listOf(it?.chapterId ?: 0L),
                object : CommonCallback<Any?> {
                    // Local removal and the reload happen only after the service call succeeds;
                    // the toast goes through runOnUiThread so it is shown on the main thread
                    // whatever thread runs the callback.
                    override fun onSuccess(t: Any?) {
                        MarkListManager.removeMark(it!!)
                        getMarkFromLocal()
                        activity?.runOnUiThread {
                            ReaderToast.makeTextWithMessage(
                                activity,
                                "删除成功",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String) {
                    }

                })
        }
        rvAdapter?.setOnPositionClickListener {
            // Dismissal comes first for every source; for source 3 (TTS) or any other value,
            // nothing more happens.
            notifyDialogDissmiss()
            if (source == BUNDLE_VALUE_FROM_READ_PAGE) {
                // postValue lets observers receive the position on the main thread.
                readerViewModel.jumpPosition.postValue(it)
            } else if (source == BUNDLE_VALUE_FROM_BOOK_DETAIL) {
                val params = StartParams().apply {
                    bookId = this@XXMarkFragment.bookId
                    if (it.chapterId > 0) {
                        ccid = it.chapterId
                    }
                    // The offset is set only when positive, so a zero offset leaves offset as
                    // StartParams sets it.
                    if (getPosOffset(it) > 0L) {
                        offset = getPosOffset(it)
                    }
                }
                YWRouter.getProvider(IReaderApi::class.java)?.startReader(this@XXMarkFragment.context, params)
            }
        }
        rvMark?.adapter = rvAdapter
        getMarkFromServer()
    }

    private fun notifyDialogDissmiss(){
      onDialogDismissListener?.onDismiss()
    }

    /**
     * Uses the absolute offset when the position type carries one, otherwise the chapter offset;
     * null gives 0, which the caller treats as no offset.
     */
    private fun getPosOffset(position: QTextPosition?): Long {
        if (position == null) return 0
        return if (QTextPosition.hasAbsolutePos(position.posType)) position.absoluteOffset else position.chapterOffset
    }

    private fun getMarkFromServer() {
        // This is called before the query, so it precedes mergeServerMarks and loadMarks in either
        // callback.
        MarkListManager.setCurrentBookId(bookId)
        ReaderModule.contentService?.queryMarkStatus(bookId, object :
            CommonCallback<MarkResponse> {
            override fun onSuccess(t: MarkResponse?) {
                val markServer = t?.markList
                val markListManager = MarkListManager
                val mergeServerResult =
                    markListManager.mergeServerMarks(markServer)
                // The merge result only controls logging; the cache is cleared and marks are
                // reloaded whether or not the merge succeeded.
                if (mergeServerResult) {
                    Logger.e(
                        TAG,
                        "mergeServerMark success ",
                        true
                    )
                }
                markListManager.clearCache()
                markListManager.loadMarks()
                getMarkFromLocal()
            }

            // On failure the list is still built from the local database, so stored marks are
            // shown without the server data.
            override fun onFailed(errorCode: Int, errorMsg: String) {
                Logger.e(TAG, "getMarkList failed code:$errorCode msg:$errorMsg", true)
                val markListManager = MarkListManager
                markListManager.clearCache()
                markListManager.loadMarks()
                getMarkFromLocal()
            }
        })
    }

    /**
     * Queues the query as a ReaderDBTask and switches to the UI thread only for view changes; if
     * the fragment has no activity by then, the views stay as they were.
     */
    internal fun getMarkFromLocal() {
        ReaderTaskHandler.getInstance().addTask(object : ReaderDBTask() {
            override fun run() {
                super.run()
                val dbMarks = MarkDBHandle.obtainInstance().queryMarkLineList(bookId.toString())
                // An empty result shows the empty text and hides the list; the adapter keeps
                // whatever marks it already had.
                if (dbMarks.isEmpty()) {
                    activity?.runOnUiThread {
                        tvEmpty?.visibility = View.VISIBLE
                        rvMark?.visibility = View.GONE
                        // Both branches reset the reader's floating selection after updating the
                        // views.
                        ReaderModule.bookReader?.floatingController?.resetSelection()
                    }
                } else {
                    val models: List<MarkListModel> = convertToMarkListModel(dbMarks)
                    rvAdapter?.setMarks(models)
                    activity?.runOnUiThread {
                        tvEmpty?.visibility = View.GONE
                        rvMark?.visibility = View.VISIBLE
                        rvAdapter?.notifyDataSetChanged()
                        ReaderModule.bookReader?.floatingController?.resetSelection()
                    }
                }
            }
        })
    }

    /**
     * Sorts the marks by tag, and sortedBy is stable, so marks keep their order within a tag. A
     * type 1 title row, taken from the group's first mark, is inserted whenever the tag changes.
     * Example: tags 2, 1, 2 become 1, 2, 2 and give title(1), mark, title(2), mark, mark. Because
     * tag starts at -1, the first mark opens a group unless its own tag is -1.
     */
    private fun convertToMarkListModel(dbMarks: List<BaseBookMark>): List<MarkListModel> {
        val modelList: MutableList<MarkListModel> =
            ArrayList()
        var tag = -1
        // The cast requires every mark's tag to be an Int.
        val dbMarkSort: List<BaseBookMark> = dbMarks.sortedBy { it.tag as Int }
        for (mark in dbMarkSort) {
            if (mark.tag as Int != tag) {
                tag = mark.tag as Int
                // 章节标题行
                val title = MarkListModel()
                title.markChapterTitle = mark.title
                title.type = 1
                modelList.add(title)
                // 书签行
                val model = MarkListModel()
                model.bookMark = mark
                model.type = 0
                modelList.add(model)
            } else {
                val model = MarkListModel()
                model.bookMark = mark
                model.type = 0
                modelList.add(model)
            }
        }
        return modelList
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    companion object {
        // 从阅读页中目录入口进入
        const val BUNDLE_VALUE_FROM_READ_PAGE = 1
        // 从书籍信息页中目录入口进入
        const val BUNDLE_VALUE_FROM_BOOK_DETAIL = 2
        // 声音页入口
        const val BUNDLE_VALUE_FROM_TTS = 3

        private const val BUNDLE_BOOK_ID = "bundle_book_id"
        private const val BUNDLE_SOURCE = "bundle_source"
        const val TAG = "XXMarkFragment"

        /**
         * A fragment created without these arguments makes initView dismiss at once.
         */
        fun newInstance(bookId: Long, source: Int): XXMarkFragment {
            val fragment = XXMarkFragment()
            val args = Bundle()
            args.putLong(BUNDLE_BOOK_ID, bookId)
            args.putInt(BUNDLE_SOURCE, source)
            fragment.arguments = args
            return fragment
        }
    }
}
