/*
 * Runs the search screen's views on top of a page-frame delegate. initRootView looks up the search
 * box, buttons, tab selector and the default and result pages, then wires their listeners.
 * Searches, tag taps, tab selections, history clears and footer taps are not acted on here: each
 * is packed into a Message with a numeric code and sent to the Handler set through setHandler. The
 * public show* methods switch the visible page. A back stack that starts with the default page
 * lets back presses step back through pages before the activity finishes.
 */
package com.xx.reader.search

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Message
import android.text.Editable
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.module.bookstore.search.AbsSearchWords
import com.qq.reader.module.bookstore.search.ISearchTabListener
import com.qq.reader.module.bookstore.search.SearchTabDefDataCreater
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.AlertDialog
import android.os.Handler
import com.xx.reader.R
import com.xx.reader.search.model.SearchResultResponse
import com.xx.reader.search.weight.XXSearchView
import com.ixlefen.baseutil.YWCommonUtil

//  @description 接管Activity中View相关的内容
class XXSearchViewDelegate constructor(context : Context?) : BasePageFrameViewDelegate(context) {

    /**
     * Ordered pages with the default page at the bottom. It is assigned only in initRootView and
     * only when defaultPage implements IPageState; every method that reads it relies on that. The
     * contains checks keep each page in it at most once.
     */
    private lateinit var backStack : MutableList<IPageState>
    private var resultPage: ISearchResult? = null
    private lateinit var clearButton : ImageView
    private var textWatcher : TextWatcher? = null
    private var handler: Handler? = null
    private var topSelector: XXSearchView? = null
    private var defaultPage: ISearchDefault? = null
    private var backButton5: View? = null
    private var clearHistoryView: View? = null
    private var searchIcon: View? = null
    /**
     * Keyword just written into the box by a tag tap. The next afterTextChanged with equal text
     * resets it to null and skips the external watcher once.
     */
    private var searchKeyWord: String? = null
    private var tabListener: ISearchTabListener? = null
    private var searchEdit: EditText? = null
    /**
     * Touching the list closes the keyboard; returning false leaves the touch to the list, so
     * scrolling still works.
     */
    private fun onEditTouch(view : View, motionEvent : MotionEvent) : Boolean {
        hideKeyboard()
        return false
    }

    /**
     * A back press used up by the popup or the page stack only tracks the click; otherwise the
     * activity is finished, and a context that is not an Activity finishes nothing.
     */
    private fun onBackClick(v: View) {
        if (handleBackPress()) {
            EventTrackAgent.onClick(v)
            return
        }
        (context as? Activity)?.finish()
        EventTrackAgent.onClick(v)
    }

    /**
     * Sends the trimmed box text under code 100001; the keyboard is hidden before the message goes
     * out.
     */
    private fun onSearchClick(v: View) {
        hideKeyboard()
        val msg = Message.obtain(handler)
        msg.obj = searchEdit?.text.toString().trim()
        msg.what = 100001
        handler?.sendMessage(msg)
        EventTrackAgent.onClick(v)
    }


    /**
     * Only ENTER on ACTION_DOWN is consumed, returning true. The matching ACTION_UP and every
     * other key return false, so the box handles them normally.
     */
    private fun onEditorAction(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        //判断是否为回车键按下的事件
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
            val msg = Message.obtain(handler)
            msg.obj = searchEdit?.text.toString().trim()
            msg.what = 100002
            handler?.sendMessage(msg)
            hideKeyboard()
            return true
        }
        return false
    }

    /**
     * The message is sent whatever the tag holds. Only an AbsSearchWords tag also fills the box.
     */
    private fun onTagClick(view: View) {
        hideKeyboard()
        val msg = Message.obtain(handler, 10003)
        msg.obj = view.getTag()
        if( msg.obj is AbsSearchWords){
            // Set before setText so the text change this causes is recognised in afterTextChanged
            // and not forwarded to the external watcher.
            searchKeyWord = ( msg.obj as AbsSearchWords).keyWord
            searchEdit?.setText(( msg.obj as AbsSearchWords).keyWord)
            searchEdit?.setSelection(searchEdit?.text.toString().length)
        }
        handler?.sendMessage(msg)
        EventTrackAgent.onClick(view)
    }

    /**
     * When the box gains focus while the tab popup is open, the popup is dismissed; this needs the
     * context to be an Activity.
     */
    private fun onEditFocusChange(v: View, hasFocus: Boolean) {
        topSelector?.takeIf { hasFocus }?.takeIf {
            it.isPopupShowing()
        }?.let { topSelector ->
            topSelector.dismissPopup(context as Activity)
        }
    }

    private fun onDelayedShowKeyboard() {
        showKeyboard()
    }

    /**
     * Returns true when the press was used. The selector popup is dismissed first. After that,
     * pages are popped from the stack but the bottom entry is never popped.
     */
    private fun handleBackPress(): Boolean {
        topSelector?.takeIf { it.isPopupShowing() }?.let { selector ->
            selector.dismissPopup(context as Activity)
            return true
        }
        // A popped page whose isEmpty() returns false is simply dropped and the loop goes on. The
        // first popped page that reports empty clears the input and shows the page below it.
        // Example: with stack [default, result] and result empty, result is popped, the box is
        // cleared, the selector is hidden and the keyboard opens. If no popped page reports empty,
        // false is returned and the caller finishes the activity.
        while (backStack.size > 1) {
            val top = backStack.removeAt(backStack.size - 1)
            if (!top.isEmpty()) {
                continue
            }
            clearInput()
            showView(null)
            if (backStack.size > 0) {
                val pre = backStack.get(backStack.size - 1)
                pre.isLoading()
                if (pre is ISearchDefault) {
                    topSelector?.visibility = View.GONE
                    showKeyboard()
                }
            }
            return true
        }
        return false
    }

    /**
     * Must run after initRootView has looked up the views, because backButton5 and searchEdit are
     * asserted non-null here.
     */
    private fun bindListeners() {
        rootView.setOnClickListener { v: View? ->
            onTopViewClick(
                v
            )
        }
        recyclerView.setOnTouchListener { v: View, event: MotionEvent ->
            //触摸列表区域时收起键盘
             onEditTouch(
                v,
                event
            )
        }
        topSelector?.popupShow = (object : XXSearchView.PopupShowListener {
            override fun onPopupShow() {
                hideKeyboard()
            }

        })
        backButton5!!.setOnClickListener { v: View? ->
            onBackClick(
                v!!
            )
        }
        searchIcon?.setOnClickListener { v: View ->
            onSearchClick(
                v
            )
        }
        searchEdit!!.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
            onEditorAction(
                v,
                keyCode,
                event
            )
        }
        defaultPage?.setItemClickListener { view: View -> onTagClick(view) }
        topSelector?.setSearchTabListener(object : ISearchTabListener {
            override fun onTabSelected(info: String?) {
                hideKeyboard()
                val msg = Message.obtain(handler, 10005)
                msg.obj = info
                // Placed ahead of messages already queued, so the tab switch is handled before any
                // earlier pending work.
                handler?.sendMessageAtFrontOfQueue(msg)
                if (tabListener != null) {
                    tabListener?.onTabSelected(info)
                }
            }

            override fun onTabCancel() {
                if (tabListener != null) {
                    tabListener?.onTabCancel()
                }
            }


            override fun onTabIndexChanged(type: Int, index: Int) {
                if (tabListener != null) {
                    tabListener?.onTabIndexChanged(type, index)
                }
            }


        })
        searchEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (textWatcher != null) {
                    textWatcher?.beforeTextChanged(s, start, count, after)
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (textWatcher != null) {
                    textWatcher?.onTextChanged(s, start, before, count)
                }
                // Each change, including setText calls from this class, rebinds the selector to
                // the current text.
                topSelector?.setBindKeyWord(s.toString())

            }

            override fun afterTextChanged(s: Editable?) {
                val key: CharSequence = s.toString()
                // Text made only of whitespace counts as empty and is cleared instead of being
                // passed on.
                if (key.isNotEmpty()) {
                    //去掉首尾空白字符后判断是否为空
                    var end = key.length - 1
                    var endPassStart = false
                    var start = 0
                    while (start <= end) {
                        val index = if (!endPassStart) start else end
                        val spaceChar = key.get(index) <= ' '
                        if (!endPassStart) {
                            if (!spaceChar) {
                                endPassStart = true
                            } else {
                                start++
                            }
                        } else {
                            if (!spaceChar) {
                                break
                            } else {
                                --end
                            }
                        }
                    }
                    if (TextUtils.isEmpty(key.subSequence(start, end + 1).toString())) {
                        // clearInput sets the text to "", which runs this callback again with an
                        // empty key and hides the clear button.
                        clearInput()
                        return
                    }
                }
                clearButton.visibility = if (0 < key.length) View.VISIBLE else View.GONE
                // Text that matches the tag keyword is consumed once. Resetting to null lets the
                // same text typed later reach the watcher.
                if (key == searchKeyWord) {
                    setCurrentKeyWord(null)
                    return
                }
                if (textWatcher != null) {
                    textWatcher?.afterTextChanged(s)
                }
            }
        })

        searchEdit?.setOnFocusChangeListener { v: View, hasFocus: Boolean ->
            onEditFocusChange(
                v,
                hasFocus
            )
        }

        clearHistoryView?.setOnClickListener { v: View? ->
            onClearHistoryClick(
                v!!
            )
        }
        clearButton.setOnClickListener { v: View ->
            onClearButtonClick(
                v
            )
        }
        emptyView?.setOnClickListener { v: View ->
            onFooterClick(
                v
            )
        }
    }

    private fun onTopViewClick(v: View?) {
        hideKeyboard()
        EventTrackAgent.onClick(v)
    }

    /**
     * The history is not deleted here. Only confirming the dialog sends code 10006.
     */
    private fun onClearHistoryClick(v: View) {
        val builder = AlertDialog.Builder(
            v.context
        )

        var str = SearchUtil.highlightKeywordWithColor("删除全部历史记录?", "删除全部历史记录?", context, R.color.common_color_gray900)
        // The span covers all 9 characters of the message at 16 dp; the true flag makes the size
        // density-independent.
        str.setSpan(AbsoluteSizeSpan(16, true), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        builder.setMessage(str).setPositiveButton("确认删除") {
                dialogInterface: DialogInterface, i: Int ->
            onClearHistoryConfirm(dialogInterface, i)
        }
            .setNegativeButton("取消", null).create().show()
        EventTrackAgent.onClick(v)
    }

    private fun onClearHistoryConfirm(dialogInterface: DialogInterface, i: Int) {
        handler?.sendEmptyMessage(10006)
        EventTrackAgent.trackDialogButtonClick(dialogInterface, i)
    }

    private fun onClearButtonClick(v: View) {
        clearInput()
        EventTrackAgent.onClick(v)
    }

    private fun onFooterClick(v: View) {
        handler?.sendEmptyMessage(10008)
        EventTrackAgent.onClick(v)
    }
    fun initTabs() {
        topSelector?.setInfoType( 1)
        topSelector?.let {
            // Passing null data builds the tabs from the asset file alone; updateResult later
            // rebuilds them from the result's tags.
            val map = SearchTabDefDataCreater.getTabInfo(null, "search/xx_search_tab_info.txt")
            it.bindTabInfo(map)
        }
    }
    fun onBackPressed(): Boolean {
        return handleBackPress()
    }

    /**
     * Nothing is scheduled while the popup is open or a page sits above the default page.
     * Otherwise the keyboard opens after 500 ms, but only if a handler is set.
     */
    fun scheduleShowKeyboard() {
        if (topSelector!!.isPopupShowing()) {
            return
        }
        if (backStack.size > 1) {
            return
        }
        handler?.postDelayed({ onDelayedShowKeyboard() }, 500)
    }

    fun clearInput() {
        val edit = searchEdit ?: return
        // Skipping setText on an already empty box avoids another round of text-change callbacks.
        if (!TextUtils.isEmpty(edit.text.toString())) {
            edit.setText("")
        }
        clearButton.visibility = View.GONE
    }

    fun setHandler(handler : Handler?){
        this.handler = handler
    }

    /**
     * Null or empty keywords are ignored. setText also runs onTextChanged, which binds the keyword
     * to the selector again.
     */
    fun setSearchKeyWord(keyword : String?){
        if (TextUtils.isEmpty(keyword)) {
            return
        }
        topSelector?.setBindKeyWord(keyword)
        searchEdit?.setText(keyword)
    }

    fun setCurrentKeyWord(keyword : String?){
        this.searchKeyWord = keyword
    }

    fun setTabListener( tabListener: ISearchTabListener?){
        this.tabListener = tabListener
    }

    fun setTextWatcher( textWatcher: TextWatcher?){
        this.textWatcher = textWatcher
    }

    /**
     * Shows no frame view, hides the loading layout and the selector, then puts the default page
     * on the stack if it is missing.
     */
    fun showDefaultPage() {
        showView(null)
        hideProgress()
        defaultPage?.isLoading()
        resultPage?.hasError()
        topSelector?.visibility = View.GONE
        defaultPage?.let {
            if (!backStack.contains(it)) {
                backStack.add(it)
            }
        }
    }

    fun showSearchDefault() {
        defaultPage?.hasError()
        resultPage?.hasError()
        showView(emptyView)
    }

    fun showSuggestPage() {
        showView(errorView)
        defaultPage?.hasError()
        resultPage?.hasError()
    }

    /**
     * Puts the result page on the stack, so a later back press can return to the default page.
     */
    fun showResultPage() {
        hideProgress()
        showView(recyclerView)
        topSelector?.visibility = View.GONE
        defaultPage?.hasError()
        resultPage?.showLoading(false)
        resultPage?.isLoading()
        resultPage?.let {
            if (!backStack.contains(it)) {
                backStack.add(it)
            }
        }
    }

    /**
     * The empty-view slot is bound to the loading-failed layout and the error-view slot to the
     * loading layout. Because of this, hideProgress and the Lottie setup work on errorView.
     */
    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(R.layout.xx_search_fragment, R.id.list_layout) //设置返回按钮ID
            .setBackButtonId(R.id.iv_back_btn) //空数据页ID
            .setEmptyViewId(R.id.loading_failed_layout) //加载页ID
            .setErrorViewId(R.id.loading_layout) //加载更多
            .setLoadMoreView(CommonLoadMoreView()) //生成参数
            .build()
    }

    /**
     * Like showResultPage, except the selector's visibility is left alone, showLoading is not
     * called, and the content is bound to the search_result_page statistics.
     */
    fun showResultWithStat() {
        hideProgress()
        showView(recyclerView)
        defaultPage?.hasError()
        resultPage?.isLoading()
        resultPage?.let {
            if (!backStack.contains(it)) {
                backStack.add(it)
            }
        }
        StatisticsBinder.bindStatistical(
            contentView,
            AppStaticPageStat("search_result_page")
        )
    }

    override fun initRootView(contentView: View) {
        LottieUtil.applyLoadingAnimation(
            context,
            errorView.findViewById<LottieAnimationView>(R.id.default_progress)
        )
        backButton5 = contentView.findViewById<View>(R.id.iv_back_btn)
        searchIcon = contentView.findViewById<View>(R.id.iv_xx_search)
        searchEdit = contentView.findViewById<View>(R.id.et_xx_search) as EditText
        clearHistoryView = contentView.findViewById<View>(R.id.tv_xx_search_history_clean)
        topSelector = contentView.findViewById<View>(R.id.top_selector) as XXSearchView
        resultPage = contentView.findViewById<View>(R.id.search_page_list) as ISearchResult
        defaultPage = contentView.findViewById<View>(R.id.search_page_default) as ISearchDefault
        // If defaultPage does not implement IPageState, backStack is never assigned and any later
        // use of it throws.
        if (defaultPage is IPageState) {
            backStack = mutableListOf(defaultPage as IPageState)
        }
        clearButton = contentView.findViewById(R.id.iv_search_clear)
        // Listeners are bound before initTabs, so tab events raised while binding are already
        // forwarded.
        bindListeners()
        initTabs()
    }

    /**
     * Enables and focuses the box before asking for the soft input, then puts the cursor after any
     * existing text.
     */
    fun showKeyboard() {
        val edit = searchEdit!!
        edit.isEnabled = true
        edit.isFocusable = true
        edit.requestFocus()
        YWCommonUtil.showSoftInput(edit, context)
        if (0 < edit.text.toString().length) {
            edit.setSelection(edit.text.toString().length)
        }
    }

    /**
     * Tabs and selector visibility change only when the result carries tags. The selector is
     * hidden when hasRecommend is true and shown otherwise. A null result is still passed to the
     * result page.
     */
    fun updateResult(result: SearchResultResponse?) {
        if (result != null && result.data?.tags != null) {
            topSelector?.let {
                val info = SearchTabDefDataCreater.getTabInfo(result.data?.tags, "search/xx_search_tab_info.txt")
                it.bindTabInfo(info)
            }
            if (result.data?.hasRecommend == true) {
                topSelector?.visibility = View.GONE
            } else {
                topSelector?.visibility = View.VISIBLE
            }
        }
        resultPage?.showResult(result)
    }

    fun getDefaultPage() :ISearchDefault ?{
        return defaultPage
    }

    fun getHandler() :Handler ?{
        return handler
    }

    fun getTopSelector() :XXSearchView ?{
        return topSelector
    }

    fun getSearchKeyWord() :String ?{
        return searchKeyWord
    }

    fun getTabListener() :ISearchTabListener ?{
        return tabListener
    }

    fun getTextWatcher() :TextWatcher ?{
        return textWatcher
    }

    /**
     * errorView holds the loading layout (see createViewParams), so this hides the loading
     * indicator.
     */
    fun hideProgress() {
        errorView.setVisibility(View.GONE)
    }

    /**
     * Clearing focus before hiding the soft input also lets a later focus gain reach
     * onEditFocusChange again.
     */
    fun hideKeyboard() {
        val edit : EditText = searchEdit!!
        edit.isEnabled = true
        edit.clearFocus()

        YWCommonUtil.hideSoftInput(edit.windowToken, context)
    }

}
