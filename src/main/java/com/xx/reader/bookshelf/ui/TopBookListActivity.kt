/*
 * A screen that shows a single book list, identified by a CBID intent extra. onCreate sets up the
 * header and back button, then, if an id is present, requests the list through
 * TopBookListViewModel and observes the result. Each non-empty result installs a linear layout
 * manager and a new TopBookListAdapter filled with that list, then attaches a pager snap helper.
 * The page statistics binding is registered whether or not a request is made.
 */
package com.xx.reader.bookshelf.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.bookshelf.adapter.TopBookListAdapter
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.viewmodel.TopBookListViewModel
import com.ixlefen.baseutil.XxPagerSnapHelper
import com.ixlefen.baseutil.YWResUtil

class TopBookListActivity : ReaderBaseActivity() {
    /**
     * Taken from the CBID extra; if it is null, no request is made and the list stays empty.
     */
    private var bookListId: String? = null
    private var backButton: ImageView? = null
    private var titleView: TextView? = null
    private var rootView: LinearLayout? = null
    private var bookRecyclerView: RecyclerView? = null


    private var adapter: TopBookListAdapter? = null

    /**
     * Created lazily on first use inside onCreate and scoped to this activity through
     * ViewModelProvider.
     */
    private val viewModel by lazy { ViewModelProvider(this)[TopBookListViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_top_booklist)

        bookListId = intent.getStringExtra(CBID)

        rootView = findViewById(R.id.root_view)
        rootView?.setBackgroundColor((YWResUtil.getColor(this, R.color.neutral_background)))
        backButton = findViewById(R.id.profile_header_left_back)
        backButton?.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }
        titleView = findViewById(R.id.profile_header_title)
        // The title is fixed and does not depend on the list id.
        titleView?.text = "畅销爆款"

        bookRecyclerView = findViewById(R.id.top_booklist_rv)
        bookListId?.let {
            // The extra must be a decimal string: "12345" becomes 12345L, while a non-numeric
            // value makes toLong() throw.
            viewModel.requestTopBookList(it.toLong()).observe(this) { response->
                val data = response?.data
                val bookList = data?.bookList
                // A null response, null data, or empty list returns early and leaves whatever is
                // already displayed.
                if (bookList.isNullOrEmpty()) {
                    return@observe
                }
                bookRecyclerView?.layoutManager = LinearLayoutManager(this)
                // Each non-empty emission builds a fresh adapter, replacing the previous one.
                adapter = TopBookListAdapter(this)
                // Clearing before addAll makes the models hold exactly this response's list.
                adapter?.getModels()?.clear()
                adapter?.getModels()?.addAll(bookList)
                bookRecyclerView?.adapter = adapter
                // Attached only after the adapter is set, so it acts on the populated list.
                XxPagerSnapHelper().attachToRecyclerView(bookRecyclerView)
            }
        }

        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("newuser_booklist"))
    }

    companion object {
        const val CBID: String = "cbid"
    }

    override fun onUserInteraction() {
        // Notifies the monitor before the default handling runs.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes resId: Int) {
        // Shows progress through ProgressDialogHelper using the given string resource.
        ProgressDialogHelper.show(this, resId)
    }
}
