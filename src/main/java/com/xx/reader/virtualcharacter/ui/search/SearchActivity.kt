/*
 * Hosts the search screen, which is a text field with clear and search controls above a container
 * holding fragments tagged SearchRecommendFragment, SearchPredictFragment and
 * SearchResultFragment. Text edits drive which page shows. Empty text returns to the recommend
 * page. Other text schedules a 200 ms delayed task that adds the predict page and asks the view
 * model for suggestions. A search from the keyboard, the button or an incoming keyword stores the
 * keyword in the view model and in history, then adds the result page. Each page is added with
 * addToBackStack, and the back stack count decides whether back pops a page or finishes the
 * activity.
 */
package com.xx.reader.virtualcharacter.ui.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.virtualcharacter.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil

class SearchActivity : ReaderBaseActivity() {
    /**
     * Extra keys written by newIntent and read back in onCreate and onNewIntent, so both sides
     * must use the same strings.
     */
    companion object {
        val logTag: String = "SearchActivity"
        val keywordExtraKey: String = "vc_bundle_search_target_keyword"
        val tagIdExtraKey: String = "vc_bundle_search_target_tagid"
        val searchTypeExtraKey: String = "vc_bundle_search_type"
        val disableIdsExtraKey: String = "vc_bundle_disable_ids"
        /**
         * Null keyword, tagId and disableIds are put as null extras and read back as null;
         * searchType defaults to 0, the recommend-first mode.
         */
        fun newIntent(
            context: Context,
            keyword: String? = null,
            tagId: String? = null,
            searchType: Int = 0,
            disableIds: ArrayList<String>? = null
        ): Intent {
            val intent: Intent = Intent()
            intent.putExtra(keywordExtraKey, keyword)
            intent.putExtra(tagIdExtraKey, tagId)
            intent.putExtra(searchTypeExtraKey, searchType)
            intent.putStringArrayListExtra(disableIdsExtraKey, disableIds)
            intent.setClass(context, SearchActivity::class.java)
            return intent
        }

        /**
         * Launches the intent built by newIntent.
         */
        fun start(
            context: Context,
            keyword: String? = null,
            tagId: String? = null,
            searchType: Int = 0,
            disableIds: ArrayList<String>? = null
        ) {
            context.startActivity(newIntent(context, keyword, tagId, searchType, disableIds))
        }
    }

    /**
     * Views are looked up lazily on first access, so none may be touched before setContentView
     * runs in onCreate.
     */
    private val backBtn: View by lazy {
        findViewById<View>(R.id.vc_virtual_search_header_back)
    }

    private val inputView: EditText by lazy {
        findViewById<EditText>(R.id.vc_virtual_search_input_view)
    }
    private val clearInputView: View by lazy {
        findViewById<View>(R.id.vc_virtual_search_header_clear)
    }
    private val doSearchView: TextView by lazy {
        findViewById<TextView>(R.id.vc_virtual_search_header_do_search)
    }

    private val containerView: FrameLayout by lazy {
        findViewById<FrameLayout>(R.id.vc_virtual_search_fragment_container)
    }

    /**
     * Scoped to this activity, so it outlives configuration changes; it holds currentKeyword,
     * suggestions and keywordEvents, which this activity writes or observes.
     */
    private val viewModel: SearchViewModel by lazy {
        ViewModelProvider(this).get(SearchViewModel::class.java)
    }

    /**
     * 0 默认搜索：从推荐搜索页开始。
     * 1：不展示推荐页和联想页，只展示搜索结果。
     */
    private var searchType: Int = 0

    /**
     * Passed unchanged to SearchResultFragment.newInstance and replaced on every onNewIntent, but
     * it is read only when a new result fragment is created.
     */
    private var disableIds: ArrayList<String>? = null

    /**
     * Uses a plain remove by tag rather than a back stack pop, so the back stack entry from the
     * earlier add transaction stays. commitAllowingStateLoss lets this run after the state is
     * saved without throwing.
     */
    private fun removePredictFragment() {
        val fragment = supportFragmentManager.findFragmentByTag("SearchPredictFragment")
        if (fragment != null) {
            val beginTransaction = supportFragmentManager.beginTransaction()
            beginTransaction.remove(fragment)
            beginTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * Removes any earlier predict fragment before adding a fresh one, so one tag never maps to two
     * predict fragments. Each call still pushes a new back stack entry.
     */
    private fun showPredictFragment() {
        if (isPredictSearchType()) {
            Logger.e(logTag, "[showPredictFragment] forbid.", true)
            return
        }

        removePredictFragment()

        Logger.i(logTag, "[showPredictFragment] invoked.", true)

        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.add(
            containerView.id,
            SearchPredictFragment(),
            "SearchPredictFragment"
        )
        beginTransaction.addToBackStack("search")
        beginTransaction.commitAllowingStateLoss()
    }

    /**
     * Resets the stack to its first entry, then adds the recommend fragment only if none exists
     * yet. The first call, from onCreate, creates the bottom entry that clearBackStack and
     * onBackPressed rely on.
     */
    private fun showRecommendFragment() {
        if (isPredictSearchType()) {
            Logger.e(logTag, "[showRecommendFragment] forbid.", true)
            return
        }

        clearBackStack()

        val fragment =
            supportFragmentManager.findFragmentByTag("SearchRecommendFragment")
        if (fragment != null) {
            Logger.e(logTag, "[showRecommendFragment] failed.", true)
            return
        }


        Logger.i(logTag, "[showRecommendFragment] invoked.", true)

        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.add(
            containerView.id,
            SearchRecommendFragment(),
            "SearchRecommendFragment"
        )
        beginTransaction.addToBackStack("search")
        beginTransaction.commitAllowingStateLoss()
    }

    /**
     * Has no searchType guard, so it is the only page shown in mode 1. If a result fragment
     * already exists it returns early, and the only new state for this search is the
     * currentKeyword that saveSearchKeyword set before.
     */
    private fun showResultFragment() {
        removePredictFragment()

        val fragment =
            supportFragmentManager.findFragmentByTag("SearchResultFragment")
        if (fragment != null) {
            Logger.e(logTag, "[showResultFragment] failed.", true)
            return
        }

        Logger.i(logTag, "[showResultFragment] invoked.", true)

        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.add(
            containerView.id,
            SearchResultFragment.newInstance(searchType, disableIds),
            "SearchResultFragment"
        )
        beginTransaction.addToBackStack("search")
        beginTransaction.commitAllowingStateLoss()
    }

    /**
     * Handles keywords arriving from the intent or from keywordEvents. A null, empty or
     * whitespace-only keyword is ignored. For example, "  cat " fills the field with "cat".
     */
    private fun autoInputAndSearch(keywordWrapper: KeywordWrapper?) {
        if (keywordWrapper == null || keywordWrapper.keyword.isNullOrEmpty() || keywordWrapper.keyword.trim()
                .isEmpty()
        ) {
            Logger.w(logTag, "[autoInputAndSearch] keyword is null.", true)
            return
        }

        val value = keywordWrapper.keyword.trim().toString()

        // 输入自动填入到搜索输入框中
        inputView.setText(value)
        // setText already ran the text watcher, which posted the delayed predict task.
        // saveSearchKeyword below cancels that task, so an automatic search goes straight to
        // results without the predict page.
        inputView.setSelection(value.length)

        // 自动触发搜索
        saveSearchKeyword(keywordWrapper)

        // 收起键盘
        YWCommonUtil.hideSoftInput(inputView.windowToken, context)
        // 展示搜索结果
        showResultFragment()
    }

    /**
     * Every search path passes through here. It first cancels the pending predict task. Then, for
     * a keyword that is non-blank after trimming, it posts the wrapper to currentKeyword, which is
     * delivered later on the main thread, and appends the untrimmed keyword to history. tagId is
     * not stored in history.
     */
    private fun saveSearchKeyword(keywordWrapper: KeywordWrapper) {
        mainHandler.removeCallbacks(delayedPredictTask)

        if (!TextUtils.isEmpty(keywordWrapper.keyword?.trim()?.toString())) {
            viewModel.currentKeyword.postValue(keywordWrapper)
            SearchConfig.saveHistory(
                SearchConfig.SearchHistory(
                    keywordWrapper.keyword
                )
            )
        }
    }

    /**
     * Pops synchronously until one entry remains, keeping the bottom page. For example, recommend,
     * predict and result give a count of 3, and two pops leave the recommend entry.
     */
    private fun clearBackStack() {
        while (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStackImmediate()
        }
    }

    /**
     * A count of 1 means only the first page is left, so the activity closes instead of popping to
     * an empty container. Otherwise the text is cleared first, which runs the watcher's empty-text
     * branch before the default pop.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            // 切换页面的时候，需要首先清空输入文本。
            inputView.text.clear()
            super.onBackPressed()
        }
    }

    /**
     * One flag drives both controls. Non-blank text enables the button in the normal color and
     * shows the clear icon; otherwise the button is disabled and greyed, and the clear icon is
     * gone.
     */
    private fun updateSearchButtonState(enabled: Boolean) {
        val color = if (enabled) {
            YWResUtil.getColor(context, R.color.neutral_content)
        } else {
            YWResUtil.getColor(context, R.color.disabled_content)
        }
        clearInputView.visibility = if (enabled) View.VISIBLE else View.GONE
        doSearchView.isEnabled = enabled
        doSearchView.setTextColor(color)
    }

    /**
     * True for searchType 1, the result-only mode, in which the recommend and predict pages refuse
     * to show.
     */
    private fun isPredictSearchType(): Boolean = searchType == 1

    /**
     * Installs every listener. It is called once from onCreate, after setContentView and before
     * the first page is shown.
     */
    private fun handleEvent() {
        supportFragmentManager.addOnBackStackChangedListener {
            // When the last entry is popped, the recommend page is added again, except in
            // searchType 1, where showRecommendFragment returns early.
            if (supportFragmentManager.backStackEntryCount == 0) {
                showRecommendFragment()
            }
            Logger.i(
                logTag,
                "[backStackChanged] supportFragmentManager.backStackEntryCount = ${supportFragmentManager.backStackEntryCount}.",
                true
            )
        }

        inputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Logger.i(logTag, "[onTextChanged] s = $s", true)
            }

            override fun afterTextChanged(s: Editable?) {
                Logger.i(logTag, "[afterTextChanged] s = $s", true)

                // Text of only spaces disables the button but is not empty, so it still takes the
                // delayed-predict branch below.
                val enabled = !(s == null || s.isBlank())
                updateSearchButtonState(enabled)

                // Each change cancels the pending task and posts it again. Typing "a", "ab" and
                // "abc" less than 200 ms apart therefore leads to one predict request, for "abc".
                mainHandler.removeCallbacks(delayedPredictTask)

                if (s == null || s.isEmpty()) {
                    // Runs on the main thread, so suggestions and currentKeyword are reset at once
                    // with setValue.
                    showRecommendFragment()
                    viewModel.suggestions.value = null
                    viewModel.currentKeyword.value = null
                } else {
                    mainHandler.postDelayed(delayedPredictTask, 200)
                }
            }
        })

        // Reacts only to the keyboard's search action and ignores blank text. Both branches return
        // false, so the event is reported as not consumed.
        inputView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Logger.i(logTag, "[doSearch] from keyboard.", true)
                if (TextUtils.isEmpty(inputView.text.trim())) {
                    return@setOnEditorActionListener false
                }
                saveSearchKeyword(
                    KeywordWrapper(inputView.text.toString())
                )

                // 收起键盘
                YWCommonUtil.hideSoftInput(inputView.windowToken, context)
                // 展示搜索结果
                showResultFragment()
                false
            } else {
                false
            }
        }

        // 去掉输入文本首尾的空格
        inputView.filters = arrayOf(object : InputFilter {
            // Replaces every other filter on the field. It takes the inserted slice and, if the
            // slice contains a space, returns it trimmed. Pasting " cat " inserts "cat", a lone
            // typed space becomes empty and is dropped, and inner spaces as in "a b" stay.
            override fun filter(
                source: CharSequence?, // 将要写进editText中的文本
                start: Int, // 将要粘贴的文本起始位置
                end: Int, // 将要粘贴的文本结束位置
                dest: Spanned?, // editText中的文本
                dstart: Int, // 替换文本起始位置
                dend: Int // 替换文本结束位置
            ): CharSequence {
                val source = source?.subSequence(start, end)
                if (source.isNullOrEmpty()) {
                    return ""
                } else {
                    if (source.contains(" ")) {
                        return source.trim()
                    }
                }
                return source // 需要返回的文本
            }
        })

        // Follows the same steps as the keyboard path but without its blank check.
        // saveSearchKeyword still skips a blank keyword, and the button stays disabled while the
        // text is blank.
        doSearchView.setOnClickListener {
            Logger.i(logTag, "[doSearch] from button.", true)
            saveSearchKeyword(
                KeywordWrapper(inputView.text.toString())
            )

            // 收起键盘
            YWCommonUtil.hideSoftInput(inputView.windowToken, context)
            // 展示搜索结果
            showResultFragment()

            // 输入框-搜索-按钮点击事件
            EventTrackAgent.onClick(it)
        }

        // Clearing the text fires the watcher, which returns to the recommend page and disables
        // the button.
        clearInputView.setOnClickListener {
            inputView.text.clear()

            // 输入框-清空按钮点击事件
            EventTrackAgent.onClick(it)
        }

        // A keyword emitted by the view model is filled in and searched the same way as a keyword
        // from the intent; the observer follows this activity's lifecycle.
        viewModel.keywordEvents.observe(this) {
            autoInputAndSearch(it)
        }

        // The field starts empty and the watcher has not fired yet, so the button starts disabled
        // and the clear icon hidden.
        updateSearchButtonState(false)
    }

    /**
     * The order matters. The layout must be set before the lazy views are used, listeners are
     * installed before any text is set, and the recommend page is added before autoInputAndSearch
     * so it sits under the result page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vc_activity_search)

        val keyword = intent.getStringExtra(keywordExtraKey)
        val tagId = intent?.getStringExtra(tagIdExtraKey)
        searchType = intent.getIntExtra(searchTypeExtraKey, 0)
        disableIds = intent.getStringArrayListExtra(disableIdsExtraKey)

        backBtn.setOnClickListener {
            onBackPressed()

            // 搜索页-返回事件
            EventTrackAgent.onClick(it)
        }

        handleEvent()

        Logger.i(
            logTag,
            "[onCreate] keyword = $keyword. searchType = $searchType,disableIds = $disableIds",
            true
        )

        showRecommendFragment()
        autoInputAndSearch(KeywordWrapper(keyword, tagId))

        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("ai_search_page"))
    }

    /**
     * Reuses the running screen. searchType and disableIds are replaced and the new keyword is
     * searched without resetting the pages. A null intent gives searchType 0.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val keyword = intent?.getStringExtra(keywordExtraKey)
        val tagId = intent?.getStringExtra(tagIdExtraKey)
        searchType = intent?.getIntExtra(searchTypeExtraKey, 0) ?: 0
        disableIds = intent?.getStringArrayListExtra(disableIdsExtraKey)

        Logger.i(logTag, "[onNewIntent] keyword = $keyword.tagId = $tagId.", true)

        autoInputAndSearch(
            KeywordWrapper(keyword,tagId)
        )
    }

    /**
     * Reports each user interaction to SilentCallMonitor before the default handling.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    /**
     * 联想搜索词
     */
    private val delayedPredictTask: Runnable = Runnable {
        // 确保联想页面加载出来
        showPredictFragment()
        // 请求联想搜索词
        viewModel.requestPredict(inputView.text.toString())
    }

    /**
     * Created with the activity, before onCreate, so it is ready when the text watcher posts the
     * predict task to the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Shows a progress dialog for the given string resource.
     */
    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending predict task so it cannot run against the destroyed activity.
        mainHandler.removeCallbacks(delayedPredictTask)
    }
}
