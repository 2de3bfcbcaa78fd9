/*
 * Runs the network requests behind character search: paged result search, keyword suggestions
 * while typing, and popular recommended words. Each request builds a ReaderProtocolJSONTask with a
 * listener, sets its URL and queues it on ReaderTaskHandler. Responses are parsed with Gson into
 * NetResult and published through LiveData using postValue. search stores the sort order, and
 * loadPage reuses it together with currentKeyword, so a keyword must be set and searched before
 * later pages are loaded.
 */
package com.xx.reader.virtualcharacter.ui.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.SearchAssociationItem
import com.xx.reader.virtualcharacter.ui.data.SearchPopularItem
import com.xx.reader.virtualcharacter.ui.data.SearchResult
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import java.lang.reflect.Type
import java.net.URLEncoder

class SearchViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * Number of results requested per page; it is sent as pageSize in every search URL.
         */
        val pageSize = 20
    }
    
    /**
     * Keyword whose results are shown; loadPage reads its current value to build the next page
     * request.
     */
    var currentKeyword = MutableLiveData<KeywordWrapper?>()
    /**
     * Latest suggestion list from requestPredict, shared by all observers rather than created per
     * call.
     */
    val suggestions = MutableLiveData<List<SearchAssociationItem?>?>()
    val keywordEvents = MutableLiveData<KeywordWrapper?>()
    
    /**
     * Set true when a search starts and cleared in both search callbacks, before the response is
     * parsed.
     */
    private var loading = false
    /**
     * Sort order from the last search call, reused by loadPage so that later pages keep the same
     * ordering.
     */
    private var sortType = 0
    /**
     * Most recent suggestion task, kept so that its listener can be detached when a newer word is
     * requested.
     */
    private var predictTask: ReaderProtocolTask? = null

    /**
     * @param pageNum 页码
     */
    private fun requestSearch(
        keyword: KeywordWrapper?,
        sort: Int,
        pageNum: Int
    ): LiveData<NetResult<SearchResult?>> {
        // Every call returns a fresh LiveData, so each page's caller observes only its own
        // response.
        loading = true
        val searchResult = MutableLiveData<NetResult<SearchResult?>>()
        val searchTask = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(
                readerProtocolTask: ReaderProtocolTask?,
                exc: Exception?
            ) {
                Logger.e(
                    "SearchViewModel",
                    "initData onConnectionError. " + exc?.message,
                    true
                )
                setLoading(false)
                // A connection failure is delivered as NetResult.error, so observers always
                // receive a value.
                searchResult.postValue(NetResult.error<SearchResult?>())
            }
            
            override fun onConnectionRecieveData(
                readerProtocolTask: ReaderProtocolTask?,
                json: String?, responseLength: Long
            ) {
                try {
                    setLoading(false)
                    val resultType: Type = object : TypeToken<NetResult<SearchResult?>>() {
                    }.type
                    searchResult.postValue(
                        Gson().fromJson<NetResult<SearchResult?>>(
                            json,
                            resultType
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any parsing failure is also turned into NetResult.error instead of leaving
                    // the LiveData empty.
                    searchResult.postValue(NetResult.error<SearchResult?>())
                }
            }
        })
        // The key is URL-encoded as UTF-8, while tagId is appended as is, and null becomes empty.
        // For example, key "a b", no tag, page 2 and sort 0 give
        // "?key=a+b&tagId=&pageSize=20&pageNum=2&sort=0".
        searchTask.setUrl(
            (VCServerUrl.Discovery.searchResultCopyUrl
                    + "?" + "key=" + URLEncoder.encode(keyword?.keyword ?: "", "UTF-8")) + "&tagId=" + (keyword?.tagId
                ?: "")
                    + "&pageSize=" + pageSize
                    + "&pageNum=" + pageNum
                    + "&sort=" + sort
        )
        Logger.i("SearchViewModel", "[search] url = " + searchTask.url, true)
        ReaderTaskHandler.getInstance().addTask(searchTask)
        return searchResult
    }
    
    fun requestPredict(word: String) {
        Logger.i("SearchViewModel", "[predict] word = $word", true)
        // Detaching the previous task's listener before replacing it keeps only the newest word's
        // response tied to suggestions.
        predictTask?.unregisterNetTaskListener()
        predictTask = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(
                readerProtocolTask: ReaderProtocolTask?,
                exc: Exception?
            ) {
                Logger.e(
                    "SearchViewModel",
                    "initData onConnectionError. " + exc?.message,
                    true
                )
            }

            override fun onConnectionRecieveData(
                readerProtocolTask: ReaderProtocolTask?,
                json: String?, responseLength: Long
            ) {
                try {
                    val resultType: Type =
                        object : TypeToken<NetResult<List<SearchAssociationItem?>?>?>() {
                        }.type
                    val netResult =
                        Gson().fromJson<NetResult<List<SearchAssociationItem?>?>>(
                            json,
                            resultType
                        )
                    // A failed parse, including a null response, is caught and only printed, so
                    // suggestions keeps its previous list; connection errors are only logged.
                    suggestions.postValue(netResult.data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        predictTask?.setUrl(VCServerUrl.Discovery.associationUrl + "?keyword=" + URLEncoder.encode(word, "UTF-8"))
        ReaderTaskHandler.getInstance().addTask(predictTask)
    }

    /**
     * 推荐热搜词
     */
    fun requestRecommendWords(): LiveData<List<SearchPopularItem?>?> {
        Logger.i("SearchViewModel", "[recommendWord] invoked. ", true)
        // A fresh LiveData per call; it receives no value when the request or the parse fails.
        val data = MutableLiveData<List<SearchPopularItem?>?>()
        val recommendWordTask = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(
                readerProtocolTask: ReaderProtocolTask?,
                exc: Exception?
            ) {
                Logger.e(
                    "SearchViewModel",
                    "initData onConnectionError. " + exc?.message,
                    true
                )
            }

            override fun onConnectionRecieveData(
                readerProtocolTask: ReaderProtocolTask?,
                json: String?, responseLength: Long
            ) {
                try {
                    val resultType: Type =
                        object : TypeToken<NetResult<List<SearchPopularItem?>?>?>() {
                        }.type
                    val netResult =
                        Gson().fromJson<NetResult<List<SearchPopularItem?>?>>(
                            json,
                            resultType
                        )
                    data.postValue(netResult.data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        recommendWordTask.setUrl(VCServerUrl.Discovery.popularUrl)
        ReaderTaskHandler.getInstance().addTask(recommendWordTask)
        return data
    }
    
    /**
     * Starts a new search from page 1 and remembers sort for the loadPage calls that follow.
     */
    fun search(keyword: KeywordWrapper, sort: Int): LiveData<NetResult<SearchResult?>> {
        sortType = sort
        return requestSearch(keyword, sortType, 1)
    }
    
    /**
     * Requests another page for currentKeyword; a null keyword sends an empty key and tagId.
     */
    fun loadPage(pageNum: Int): LiveData<NetResult<SearchResult?>> {
        return requestSearch(currentKeyword.value, sortType, pageNum)
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }
}
