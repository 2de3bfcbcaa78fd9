/*
 * Runs a paged keyword search for chat characters and shows the results in a list. A search starts
 * from the keyboard search action, a tap on the title, a retry button or a scroll to the bottom,
 * and each of these goes through initData. initData queues a GET request, and its
 * InitDataRequestTask2 listener parses the JSON reply and posts either initDataUi or loadErrorPage
 * back to the UI thread. pageNum and loadingMore are shared by all of these paths and decide which
 * page the next scroll-triggered request asks for. When fromCreateGroup is set, tapping an item
 * returns it to the caller instead of opening its qurl.
 */
package com.xx.reader.virtualcharacter.ui.chatSearch

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.ChatListResponse
import com.ixlefen.baseutil.YWSoftInputUtils
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.task.ReaderTaskHandler
import java.net.URLEncoder
import java.util.HashMap

class ChatSearchListActivity : ReaderBaseActivity() {

    companion object {
        // 从选择角色页面启动搜索时，点击后直接选择，而不进入详情页
        const val EXTRA_FROM_CREATE_GROUP = "from_create_group"
        /**
         * Intent key for a character id that is passed to the adapter as selectedCharacterId.
         */
        const val EXTRA_FILTER_SEARCH_ID = "FILTER_SEARCH_ID"
    }

    private var rootLayout: ConstraintLayout? = null
    private var resultRecyclerView: RecyclerView? = null
    private var searchEditText: EditText? = null
    private var clearButton: ImageView? = null
    private var searchTitleView: TextView? = null
    private var backButton: ImageView? = null
    var resultCountView: TextView? = null
    private var resultAdapter: CharSearchListItemAdapter? = null
    private var loadFailedLayout: LinearLayout? = null
    var loadingAnimView: LottieAnimationView? = null
    private var noContentLayout: LinearLayout? = null

    // 点击角色后，选择该角色，并回传给选择页面
    private var fromCreateGroup = false
    private var filterSearchId: String? = null

    val TAG = "ChatSearchListFragment"

    /**
     * Next page to request. A new search resets it to 1, and initDataUi increments it only when a
     * page returns a non-empty list, so a value above 1 means at least one page has loaded with
     * items.
     */
    private var pageNum = 1

    // 加载更多请求进行中，避免重复请求同一页
    private var loadingMore = false

    /**
     * 隐藏键盘
     */
    fun HideKeyboard(v: View?) {
        // The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
        val imm = applicationContext?.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v?.windowToken, 2)
        v?.clearFocus()
    }

    override fun finish() {
        super.finish()
        // Hides the soft keyboard after the activity starts finishing, so it does not stay up over
        // the screen underneath.
        YWSoftInputUtils.hideSoftInput(this@ChatSearchListActivity, window.decorView)
    }

    /**
     * Logs a search statistics event, shows the loading animation, then queues the request and
     * returns the task. pageSize is fixed at 20, so pageNum 3 asks for results 41 to 60.
     */
    fun initData(keyWord: String, pageNum: Int): ReaderProtocolJSONTask {
        val map = HashMap<String, String>()
        map["pdid"] = "ai_search_page"
        map["did"] = "search"
        map["x2"] = "3"
        map["dt"] = "button"
        // Gson escapes the keyword into a JSON string, so a keyword of he"llo becomes "he\"llo"
        // and the x5 value stays valid JSON.
        map["x5"] = "{\"search_content\":${Gson().toJson(keyWord)}}"
        RDM.stat("event_C500", map, context)

        loadingAnimView?.visibility = View.VISIBLE
        loadingAnimView?.playAnimation()

        val initDataTask: ReaderProtocolJSONTask = InitDataRequestTask1(
            InitDataRequestTask2(this, keyWord, pageNum)
        )
        initDataTask.setUrl(
            VCServerUrl.Discovery.chatListUrl +
                    "?key=${URLEncoder.encode(keyWord, "UTF-8")}&pageSize=20&pageNum=$pageNum"
        )
        ReaderTaskHandler.getInstance().addTask(initDataTask)
        return initDataTask
    }

    /**
     * Runs on the UI thread and is posted by the listener. A result that is null or has a code
     * other than 0 shows the failure layout. loadingMore is cleared first so that a later scroll
     * can request the next page again.
     */
    fun initDataUi(result: NetResult<ChatListResponse>?, page: Int) {
        loadingMore = false
        if (result?.code == 0) {
            loadFailedLayout?.visibility = View.GONE
            // Counts as empty only when data is present and its count is 0. Data that is null with
            // code 0 goes to the result branch.
            val isEmpty = result.data != null && result.data!!.count == 0
            // An empty later page also takes the else branch, so the rows already loaded stay
            // visible.
            if (isEmpty && page == 1) {
                // 首页就搜索不到结果，显示无结果页面
                resultCountView?.visibility = View.GONE
                noContentLayout?.visibility = View.VISIBLE
                resultRecyclerView?.visibility = View.GONE
                rootLayout?.setBackgroundResource(R.drawable.vc_bg_neutral_surface)
            } else {
                noContentLayout?.visibility = View.GONE
                resultCountView?.visibility = View.VISIBLE
                resultRecyclerView?.visibility = View.VISIBLE
                rootLayout?.setBackgroundResource(R.drawable.skin_neutral_background)
                resultCountView?.text = "全部${result.data?.count}条结果"
                resultAdapter?.updateItems(result.data?.list, page)
            }

            // Example: page 1 returns 20 items and pageNum becomes 2, which allows scroll loading.
            // An empty page leaves pageNum unchanged, so the next scroll to the bottom asks for
            // the same page again.
            if (result.data?.list?.isNotEmpty() == true) {
                this.pageNum++
            }
        } else {
            resultCountView?.visibility = View.GONE
            loadFailedLayout?.visibility = View.VISIBLE
            Logger.e(TAG, "initDataUi netResult == null || netResult.code != 0. ", true)
        }
    }

    fun initRecyclerView() {
        // setLayoutManager
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        resultRecyclerView?.layoutManager = linearLayoutManager

        // The adapter starts with the list of a freshly constructed ChatListResponse. Results
        // arrive later through updateItems.
        val ev = ChatListResponse()
        resultAdapter = CharSearchListItemAdapter(ev.list)
        resultAdapter?.selectedCharacterId = filterSearchId
        resultRecyclerView?.adapter = resultAdapter
        // In the group-creation flow, the tapped item is returned under extra_select_character
        // with RESULT_OK and the activity closes. Otherwise the item's qurl is opened through
        // URLCenter.
        resultAdapter?.itemClickListener = object: IOnItemClickListener<ChatListResponse.ChatListSearchItem>{
            override fun onItemClick(item: ChatListResponse.ChatListSearchItem?) {
                if (this@ChatSearchListActivity.fromCreateGroup) {
                    val intent = Intent()
                    intent.putExtra("extra_select_character", item)
                    this@ChatSearchListActivity.setResult(RESULT_OK, intent)
                    this@ChatSearchListActivity.finish()
                } else {
                    URLCenter.excuteURL(this@ChatSearchListActivity, item?.qurl)
                }
            }
        }
    }

    /**
     * Must run after setContentView, because every field here is looked up by id. initRecyclerView
     * is called after the lookups so that resultRecyclerView is already set.
     */
    fun initView() {
        rootLayout = this.findViewById(R.id.iv_virtual_search_list)
        searchEditText = this.findViewById(R.id.iv_xx_search_edit_text)
        resultRecyclerView = this.findViewById(R.id.iv_virtual_search_content)
        clearButton = this.findViewById(R.id.iv_xx_search_cancel)
        searchTitleView = this.findViewById(R.id.iv_virtual_search_txt)
        backButton = this.findViewById(R.id.iv_virtual_search_back_btn)
        resultCountView = this.findViewById(R.id.iv_virtual_search_content_num)
        loadFailedLayout = this.findViewById(R.id.vc_chat_search_load_failed_layout)
        loadingAnimView = this.findViewById(R.id.vc_chat_loading_anim_view)
        LottieUtil.applyLoadingAnimation(context, loadingAnimView)
        noContentLayout = this.findViewById(R.id.iv_virtual_search_no_content)

        // Setting the text to null triggers onTextChanged with empty text, and that branch hides
        // the results.
        clearButton?.setOnClickListener { v ->
            searchEditText?.setText(null)
            EventTrackAgent.onClick(v)
        }
        if (NightModeUtil.isNightMode()) {
            resultCountView?.setBackgroundResource(R.drawable.bg_neutral_surface_gradient_night)
        } else {
            resultCountView?.setBackgroundResource(R.drawable.bg_neutral_surface_gradient_light)
        }
        backButton?.setOnClickListener { v ->
            finish()
            EventTrackAgent.onClick(v)
        }
        initRecyclerView()
        searchEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Non-empty text shows the clear button and gives the title its active color.
                // Empty text hides the count, the list and the no-content layout, and dims the
                // title.
                val str = s?.toString()
                if (!TextUtils.isEmpty(str)) {
                    clearButton?.visibility = View.VISIBLE
                    searchTitleView?.setTextColor(resources.getColor(R.color.neutral_content))
                } else {
                    resultCountView?.visibility = View.GONE
                    resultRecyclerView?.visibility = View.GONE
                    rootLayout?.setBackgroundResource(R.drawable.vc_bg_neutral_surface)
                    clearButton?.visibility = View.GONE
                    searchTitleView?.setTextColor(resources.getColor(R.color.disabled_content))
                    noContentLayout?.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Starts a new search from page 1 without checking for empty text. Returning false leaves
        // the editor action unconsumed.
        searchEditText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                HideKeyboard(searchEditText)
                pageNum = 1
                initData(searchEditText?.text.toString(), pageNum)
            }
            false
        }
        // Like the keyboard action, but it only searches when the text is non-empty.
        searchTitleView?.setOnClickListener {
            searchEditText?.clearFocus()
            HideKeyboard(searchEditText)
            pageNum = 1
            if (!TextUtils.isEmpty(searchEditText?.text)) {
                initData(searchEditText?.text.toString(), pageNum)
            }
            EventTrackAgent.onClick(it)
        }

        resultRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // canScrollVertically(1) is false when the list cannot scroll further down,
                    // meaning the bottom has been reached.
                    if (!resultRecyclerView?.canScrollVertically(1)!!) {//到达底部了
                        //加载更多功能的代码
                        if (pageNum > 1 && !loadingMore) {
                            if (!TextUtils.isEmpty(searchEditText?.text)) {
                                loadingMore = true
                                initData(searchEditText?.text.toString(), pageNum)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * 加载错误页面，带重试按钮
     */
    fun loadErrorPage(keyWord: String) {
        loadingMore = false
        resultRecyclerView?.visibility = View.GONE
        loadFailedLayout?.visibility = View.VISIBLE
        rootLayout?.setBackgroundResource(R.drawable.vc_bg_neutral_surface)
        val reloadBtn = loadFailedLayout?.findViewById(R.id.common_empty_view_button) as TextView?
        reloadBtn?.setOnClickListener { v: View? ->
            if (!TextUtils.isEmpty(keyWord)) {
                pageNum = 1
                initData(keyWord, 1)
            }
            EventTrackAgent.onClick(v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vc_activity_chat_search)
        // Binds page statistics for this activity with pdid ai_search_page and x2 set to 0.
        StatisticsBinder.bindActivityPage(this) { dataSet: DataSet? ->
            dataSet?.put("pdid", "ai_search_page")
            dataSet?.put("x2", "0")
        }

        // The extras are read before initView because initRecyclerView passes filterSearchId to
        // the adapter.
        fromCreateGroup = intent.getBooleanExtra(EXTRA_FROM_CREATE_GROUP, false)
        filterSearchId = intent.getStringExtra(EXTRA_FILTER_SEARCH_ID)
        initView()
    }

    override fun onUserInteraction() {
        // Notifies SilentCallMonitor of the interaction before the default handling runs.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    /**
     * A request task that uses GET and declares a JSON content type.
     */
    private class InitDataRequestTask1
        (listener: ReaderJSONNetTaskListener) : ReaderProtocolJSONTask(listener) {
        override fun getRequestMethod(): String {
            return "GET"
        }

        override fun getContentType(): String {
            return "application/json"
        }
    }

    /**
     * Subclassing TypeToken keeps the full generic type NetResult<ChatListResponse> for Gson,
     * which a plain class reference would lose to erasure.
     */
    private class OnConnectionRecieveDataType :
        TypeToken<NetResult<ChatListResponse>>()

    /**
     * Remembers the page so that initDataUi can tell page 1 from a later page, and the keyword so
     * that an error page can retry it.
     */
    private class InitDataRequestTask2(
        val activity: ChatSearchListActivity,
        private val keyWord: String,
        val page: Int
    ) : ReaderJSONNetTaskListener {
        /**
         * Network failure: hides the count and the loader on the UI thread, then shows the retry
         * page.
         */
        override fun onConnectionError(rptask: ReaderProtocolTask?, exp: Exception?) {
            Logger.e(activity.TAG, "initData onConnectionError. " + exp?.message, true)
            activity.runOnUiThread {
                activity.resultCountView?.visibility = View.GONE
                activity.loadingAnimView?.visibility = View.GONE
                activity.loadErrorPage(keyWord)
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onConnectionRecieveData(
            rptask: ReaderProtocolTask?,
            data: String?,
            checkCode: Long
        ) {
            // Hides the loader. With null data, only loadingMore is cleared and no other UI
            // changes.
            activity.runOnUiThread {
                activity.loadingAnimView?.visibility = View.GONE
                if (data == null) activity.loadingMore = false
            }
            // 解析搜索结果
            data?.let {
                val type = OnConnectionRecieveDataType().type
                var netResult: NetResult<ChatListResponse>? = null
                // If parsing throws, loadErrorPage is posted and then initDataUi is still posted
                // with a null result. Posts run in order, so the failure layout ends up shown and
                // loadingMore is cleared.
                try {
                    netResult = Gson().fromJson(data, type)
                } catch (e: Exception) {
                    activity.runOnUiThread {
                        activity.loadErrorPage(keyWord)
                    }
                    e.printStackTrace()
                    Logger.e(activity.TAG, "NetResult<ChatListResponse> from json failed. " + e.message, true)
                }
                activity.runOnUiThread {
                    activity.initDataUi(netResult, page)
                }
            }
        }
    }

    /**
     * Shows a progress dialog through ProgressDialogHelper with the given string resource.
     */
    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }
}
