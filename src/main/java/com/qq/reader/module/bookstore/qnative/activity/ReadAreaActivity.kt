/*
 * Screen that lists books fetched from ServerUrl.redeemCodeSearchUrl in pages of 20. onCreate
 * builds the list and loads page 1. A response with data advances pageIndex, records whether more
 * pages exist, and appends the page to the adapter through updateRecycle. A response without data
 * swaps the list for an error view whose retry asks again for the same page. Reaching the bottom
 * of the list loads the next page, guarded by isLoading and hasMore. These fields are shared
 * between the lifecycleScope coroutine and the scroll listener.
 */
package com.qq.reader.module.bookstore.qnative.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.net.NetReq
import kotlinx.coroutines.launch

class ReadAreaActivity : ReaderBaseActivity() {
    private lateinit var netErrorView: EmptyView
    /**
     * Next page to request, counted from 1. It grows only after a response with data, so a failed
     * page is requested again with the same number.
     */
    private var pageIndex: Int = 1
    /**
     * Set before each request and cleared once its response is handled, with or without data, so
     * scrolling cannot start a second request in parallel.
     */
    private var isLoading: Boolean = false
    /** False once a page came back without books: there is no later page to ask for. */
    private var hasMore: Boolean = true
    /**
     * Holds only the latest page. It is cleared at the start of each request.
     */
    private var response: ReadAreaResponse? = null
    private lateinit var recycler: RecyclerView
    private val TAG = "ReadAreaActivity"
    private lateinit var adapter: ReadAreaAdapter
    private lateinit var emptyImg: ImageView
    private lateinit var emptyText: TextView
    private lateinit var backButton: ImageView

    override fun finish() {
        // Every way out of this screen reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK)
        super.finish()
    }
    fun initBack(){
        backButton = findViewById<ImageView>(R.id.read_area_view_back)
        backButton.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }
    }
    /**
     * Runs on the lifecycle scope, so the request is cancelled along with the activity. The
     * pageIndex parameter shadows the field, which is why the increment names
     * this@ReadAreaActivity.
     */
    fun initData(scope: LifecycleCoroutineScope, activity: Activity, pageIndex: Int) {
        isLoading = true
        scope.launch {
            // Cleared first, so after a request without data no earlier page is left in response.
            response = null
            val url = "${ServerUrl.redeemCodeSearchUrl}?page=${pageIndex}&pageSize=20"
            NetReq(ReadAreaResponse::class.java)
                .setUrl(url).loadSuspend()
                .let {
                    if (it.data != null) {
                        // For example, page 1 loads and pageIndex becomes 2, which both enables
                        // the scroll check and sets the next page to fetch.
                        this@ReadAreaActivity.pageIndex += 1
                        response= it.data
                        // A null or empty book list ends paging. A page with fewer than 20 books
                        // still leaves paging on until an empty page comes back.
                        hasMore = it.data?.bookInfoList?.isNotEmpty() == true
                        netErrorView.visibility = View.GONE
                        recycler.visibility = View.VISIBLE
                        updateRecycle()
                    }else{
                        initEmpty()
                    }
                }
            isLoading = false
        }
    }

    fun initEmpty(){
        netErrorView.visibility = View.VISIBLE
        recycler.visibility = View.GONE
        // The retry reloads the current pageIndex, so a failure on page 3 refetches page 3.
        // Earlier pages stay hidden behind the error view until that retry succeeds.
        netErrorView.setButtonClickListener {
            initData(lifecycleScope, this, pageIndex)
            EventTrackAgent.onClick(it)
        }

    }
    fun initRecycle(activity: Activity){
        val manager = LinearLayoutManager(context)
        manager?.orientation = RecyclerView.VERTICAL
        recycler?.layoutManager = manager
        netErrorView.visibility = View.GONE
        recycler.visibility = View.VISIBLE
        manager?.setOrientation(LinearLayoutManager.VERTICAL)
        recycler?.setLayoutManager(manager)
        emptyImg = findViewById(R.id.read_area_empty_img)
        emptyText = findViewById(R.id.read_area_empty_text)
        // response is still null here because initRecycle runs before the first request. Pages
        // reach the adapter later through appendResponse.
        adapter = ReadAreaAdapter(activity, response)
        recycler?.adapter = adapter
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The list can't scroll further down, so the bottom has been reached. The check
                // pageIndex > 1 keeps paging off until the first page has loaded; one page is
                // asked for at a time, and none after an empty page.
                if (!recycler.canScrollVertically(1)) {
                    if (pageIndex > 1 && !isLoading && hasMore) {
                        initData(lifecycleScope, activity, pageIndex)
                    }
                }
            }
        })
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.read_area_free)
        val pageStat = AppStaticPageStat("changdu")
        StatisticsBinder.bindActivityPage(this,pageStat)
        recycler = findViewById(R.id.read_area_recycler)
        netErrorView = findViewById(R.id.read_area_netdisk_error_view)
        initRecycle(this )
        initData(lifecycleScope, this, this.pageIndex)
        backButton = findViewById<ImageView>(R.id.read_area_view_back)
        backButton.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }

    }

    fun updateRecycle() {
        response?.let{
            // A total of 0 shows the empty image and text, and any other total hides them. The
            // page is appended to the adapter in both cases.
            if (it.total == 0) {
                emptyImg.visibility = View.VISIBLE
                emptyText.visibility = View.VISIBLE
            } else {
                emptyImg.visibility = View.GONE
                emptyText.visibility = View.GONE
            }
            adapter.appendResponse(it)
        }
    }

    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes stringId: Int) {
        ProgressDialogHelper.show(this, stringId)
    }
}
