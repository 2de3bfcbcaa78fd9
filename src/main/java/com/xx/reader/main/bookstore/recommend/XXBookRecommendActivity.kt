/*
 * Shows recommended books, filtered by a tab selector and keyword tags. onCreate wires the views,
 * picks a day or night background, and binds the selector first with default tab data from an
 * asset path. It registers a tab listener that parses the clicked tab's actionTag into a tab id
 * and keyword ids, then reloads. Every load goes through XXBookRecommendViewModel.getColumnBook;
 * its observer fills the title, the finished count and the adapter. The first successful response
 * with tags also rebuilds the selector from server tags. When the user is not logged in, login
 * runs first and loading waits for its result; otherwise tab 2 loads at once.
 */
package com.xx.reader.main.bookstore.recommend

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.module.bookstore.search.ISearchTabListener
import com.qq.reader.module.bookstore.search.SearchTabDefDataCreater
import com.qq.reader.module.bookstore.search.XXSearchTabView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.main.bookstore.bean.Tag
import com.xx.reader.main.bookstore.bean.XXRecommendBook
import com.ixlefen.baseutil.YWResUtil
import org.json.JSONArray
import org.json.JSONObject

class XXBookRecommendActivity : ReaderBaseActivity() {
    /**
     * Created on first use; ViewModelProvider scopes it to this activity, so it outlives
     * configuration changes.
     */
    private val viewModel: XXBookRecommendViewModel by lazy {
        ViewModelProvider(this).get(XXBookRecommendViewModel::class.java)
    }

    private var backButton: ImageView? = null

    private var bgLayout: RelativeLayout? = null

    private var titleView: TextView? = null

    /**
     * 阅读完成专属内容
     */
    private var recyclerView: RecyclerView? = null

    /**
     * 已读到完成进度的小说书本数
     */
    private var readFinishedView: TextView? = null

    private var adapter: XXBookRecommendListAdapter? = null

    private var loadingLayout: LinearLayout? = null

    private var progressView: LottieAnimationView? = null

    var select: XXSearchTabView? = null

    /**
     * Stays null until a response carries tags; while null, every successful load rebuilds the
     * selector.
     */
    private var tagList: List<Tag>? = null

    // 已选的Tab
    private var selectedTabId: Int = 2

    /**
     * The selector, adapter and statistics are all set up before any load starts, so the first
     * response always finds them ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xx_recommend_layout)
        backButton = findViewById(R.id.profile_header_left_back)
        backButton?.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }

        bgLayout = findViewById(R.id.rl_recommend_bg)
        // The background is chosen once, from the mode in effect when onCreate runs.
        if (NightModeUtil.isDarkMode()) {
            bgLayout?.setBackground(
                YWResUtil.getDrawable2(
                    context,
                    R.drawable.recommend_book_night_bg
                )
            )
        } else {
            bgLayout?.setBackground(
                YWResUtil.getDrawable2(
                    context,
                    R.drawable.recommend_book_bg
                )
            )
        }

        loadingLayout = findViewById(R.id.loading_layout)
        progressView = findViewById(R.id.default_progress)
        LottieUtil.applyLoadingAnimation(this, progressView)

        readFinishedView = findViewById(R.id.rv_books_count)

        titleView = findViewById(R.id.profile_header_title)

        select = findViewById(R.id.top_selector)
        // Bound with no server data at first; loadRecommendBooks rebinds it once tags arrive.
        select?.bindTabInfo(
            SearchTabDefDataCreater.create(null, "search/recommend_tab_for_xx_info.txt")
        )

        select?.setSearchTabListener(object : ISearchTabListener {
            override fun onTabClick(json: String) {
                // optInt gives 0 when actionId is missing, and that value is passed on as the load
                // source.
                val jsonObject = JSONObject(json)
                val source = jsonObject.optInt("actionId")
                val actionTagStr = jsonObject.optString("actionTag")
                // actionTag 格式：tabId,关键词id:关键词id
                val actionTagStrList = actionTagStr.split(",")
                // For "3,12:15" the tab id is 3 and the last part "12:15" yields keywords [12,
                // 15]. For "-1," the previous tab is kept and the keyword list is empty. With no
                // comma, as in "5", first and last are the same part, so 5 is also read as a
                // keyword. A non-numeric tab part throws.
                val tabId = actionTagStrList.first().toInt()
                if (tabId != -1) selectedTabId = tabId // 更新Tab ID
                val matchTextList = actionTagStrList.last()

                // A colon-separated part gives several keywords, a plain non-empty part gives one,
                // and an empty part gives none.
                val tab = if (matchTextList.contains(':')) {
                    val tmp = matchTextList.split(':')
                    tmp
                } else if (matchTextList != "") {
                    listOf(matchTextList)
                } else {
                    listOf()
                }

                // Each keyword string is converted with toInt, so a non-numeric keyword throws
                // here.
                if (tab.isNotEmpty()) {
                    // 有搜索词
                    loadRecommendBooks(selectedTabId, tab.map { it.toInt() }, source)
                } else {
                    // 无搜索词
                    loadRecommendBooks(selectedTabId, listOf(), source)
                }
            }

            override fun onTabReset() {
            }

            override fun onTabChanged(tabId: Int, colId: Int) {
            }
        })

        recyclerView = findViewById(R.id.rv_recommend_list)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        // The adapter starts with a null list, so the list shows nothing, not even the footer,
        // until the first load succeeds.
        adapter = XXBookRecommendListAdapter(this)
        recyclerView?.adapter = adapter


        // Binds the page statistics and three button statistics to the selector's first three tab
        // views; if the selector is missing, null views are passed.
        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("selected_page"))
        StatisticsBinder.bindStatistical(select?.findViewById(R.id.ll_tab_collect_1), AppStaticButtonStat("button_all"))
        StatisticsBinder.bindStatistical(select?.findViewById(R.id.ll_tab_collect_2), AppStaticButtonStat("button_unread"))
        StatisticsBinder.bindStatistical(select?.findViewById(R.id.ll_tab_collect_3), AppStaticButtonStat("button_notsave"))


        // After login, result 1 loads the default tab 2 with no keywords; any other result closes
        // the activity.
        if (!LoginManager.isLogin()) {
            startLogin()
            setLoginNextTask {
                if (it == 1) {
                    loadRecommendBooks(2, listOf(), 0)
                } else {
                    finish()
                }
            }
        } else {
            loadRecommendBooks(2, listOf(), 0)
        }
    }

    /**
     * Shows the loading layout and observes the view model's result with this activity as
     * lifecycle owner. Loading is hidden whatever the code is; on a non-zero code the title, count
     * and list keep their previous values.
     */
    private fun loadRecommendBooks(tabId: Int, keys: List<Int>, source: Int) {
        loadingLayout?.visibility = View.VISIBLE
        viewModel.getColumnBook(tabId, keys, source).observe(this) {
            if (it.code == 0) {
                val item: XXRecommendBook? = it.data
                // If the response has no tags, tagList stays null and the next successful load
                // tries the rebuild again.
                if (tagList == null) {
                    tagList = item?.tag
                    select?.bindTabInfo(
                        SearchTabDefDataCreater.create(
                            buildTagJson(item?.tag),
                            "search/recommend_tab_for_xx_info.txt"
                        )
                    )
                }

                titleView?.text = item?.pageTitle
                // A null count is formatted by the template as the text "null".
                readFinishedView?.text = "${item?.readFinishedCount}"
                adapter?.setBookList(item?.bookList)
                // setBookList only swaps the reference, so the full refresh is needed for the list
                // to show the new books.
                adapter?.notifyDataSetChanged()
            }
            loadingLayout?.visibility = View.GONE
        }
    }

    override fun onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the base activity handles it.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    /**
     * A null or empty list returns null, which leaves the selector on its default data. One tag
     * with id 1 and keyword "a" becomes {"tag":[{"id":1,"keyword":"a"}]}.
     */
    private fun buildTagJson(tag: List<Tag>?): JSONObject? {
        if (tag == null || tag.isEmpty()) {
            return null
        }
        val rootObj = JSONObject()
        val tagsArray = JSONArray()
        tag.forEach {
            val tagObj = JSONObject()
            tagObj.put("id", it.id)
            tagObj.put("keyword", it.keyword)
            tagsArray.put(tagObj)
        }
        rootObj.put("tag", tagsArray)
        return rootObj
    }

    override fun showProgress(@StringRes resId: Int) {
        // Shows the progress dialog through ProgressDialogHelper with the given string resource.
        ProgressDialogHelper.show(this, resId)
    }

}
