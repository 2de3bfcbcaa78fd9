/*
 * Builds the Zebra load for each stage of the search screen from the load signal in a bundle: hot
 * words, suggestions for the typed keyword, the first result page, and later result pages. The
 * screen writes keywordData, searchFromData and startData, and loadLiveData reads them. It records
 * the query URL in urlData and the resolved key in searchKey. A first-page load must run before
 * any later-page load, because the later branch rebuilds its URL from urlData and reuses
 * searchKey. Activity URLs found on the first result page are posted to activityUrlData.
 */
package com.xx.reader.search

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.qq.reader.module.bookstore.search.SearchHistory
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.search.builder.XXSearchPdViewBindBuilder
import com.xx.reader.search.builder.XXSearchRdViewBindBuilder
import com.xx.reader.search.builder.XXSearchResultViewBindBuilder
import com.xx.reader.search.model.SearchRecommendResponse
import com.xx.reader.search.model.SearchResultResponse
import com.xx.reader.search.model.SearchSuggestionResponse
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import java.net.URLEncoder
import org.json.JSONObject

class XXSearchViewModel : BasePageFrameViewModel() {
    val keywordData = MutableLiveData<String?>("")
    val urlData = MutableLiveData<String>()
    val startData = MutableLiveData(0)
    val searchFromData = MutableLiveData("search")
    val pendingData = MutableLiveData<Any>()
    val activityUrlData = MutableLiveData<String?>()
    val runnableData = MutableLiveData<Runnable>()
    val historyData = MutableLiveData<List<SearchHistory>?>()

    var recommendData = MutableLiveData<SearchRecommendResponse?>()

    var searchKey: String? = null
        private set

    override fun loadLiveData(bundle: Bundle): ZebraLiveData {
        val action = LoadSignal.getSignal(bundle)
        val params = LoadSignal.getLoadInfo(bundle)
        // Signals 1 and 2 get cache mode 0 and every other signal gets 1; each branch passes that
        // mode to Zebra with a Long.MAX_VALUE duration.
        val cacheMode = if (action != 1 && action != 2) 1 else 0

        when (action) {
            -1 -> {
                return Zebra.with(SearchRecommendResponse::class.java)
                    .url(ServerUrl.Search.hotWordsUrl)
                    .itemBuilder(
                        XXSearchRdViewBindBuilder()
                    )
                    .cache(cacheMode) { Long.MAX_VALUE }
                    .load(action)
            }

            // Signal 0 requests suggestions, with the URL-encoded keywordData appended straight to
            // suggestionUrl.
            0 -> {
                val url = String.format(
                    "%s%s",
                    ServerUrl.Search.suggestionUrl,
                    URLEncoder.encode(keywordData.value, "utf-8")
                )
                return Zebra.with(SearchSuggestionResponse::class.java)
                    .url(url)
                    .itemBuilder(
                        XXSearchPdViewBindBuilder()
                    )
                    .cache(cacheMode) { Long.MAX_VALUE }
                    .load(action)
            }

            1 -> {
                // A non-empty search_key in the load info wins over keywordData: with "abc" typed
                // and search_key "xyz", the search is for "xyz".
                val key = params?.getString("search_key", "") ?: ""
                val selectionJson = params?.getString("search_selection", "") ?: ""

                var actionTag: String? = ""
                // search_selection, when present, must be JSON holding an actionTag string;
                // JSONObject throws on malformed text or a missing actionTag. Without it,
                // actionTag stays empty and the URL carries "&actionTag=".
                if (!TextUtils.isEmpty(selectionJson)) {
                    val selectionObj = JSONObject(selectionJson)
                    actionTag = selectionObj.getString("actionTag")
                }

                if (TextUtils.isEmpty(key)) {
                    searchKey = keywordData.value
                } else {
                    searchKey = key
                }
                // The first-page URL ends in "&n=10&start=0" so the later-page branch can strip
                // that suffix; startData is reset to 0 for the new query.
                urlData.value =
                    ServerUrl.Search.resultUrl + URLEncoder.encode(
                        searchKey,
                        "utf-8"
                    ) + "&searchFrom=" + searchFromData.value + "&actionTag=" + actionTag + "&n=10&start=0"
                startData.value = 0

                return Zebra.with(SearchResultResponse::class.java)
                    .url(urlData.value!!)
                    .itemBuilder(
                        XXSearchResultViewBindBuilder(
                            searchKey!!,
                            params,
                            object : XXSearchResultViewBindBuilder.BuilderInterceptor {
                                // Only first-page loads pass this interceptor, so only they post
                                // activity URLs; postValue allows the call off the main thread.
                                override fun onCard(card: SearchResultResponse.Card) {
                                    activityUrlData.postValue(card.info?.activityUrl)
                                }
                            }
                        )
                    )
                    .cache(cacheMode) { Long.MAX_VALUE }
                    .load(action)
            }

            else -> {
                // removeSuffix writes the stripped URL back, so only the first later-page load
                // removes "&start=0" and later ones find nothing to strip. With startData 10 the
                // request ends "&n=10&start=10". startData is not advanced here, so the caller
                // must set it before each page.
                urlData.value = urlData.value?.removeSuffix("&start=0")
                val nextUrl = urlData.value + "&start=" + startData.value
                return Zebra.with(SearchResultResponse::class.java)
                    .url(nextUrl)
                    .itemBuilder(
                        XXSearchResultViewBindBuilder(
                            searchKey.toString(),
                            params,
                            null
                        )
                    )
                    .cache(cacheMode) { Long.MAX_VALUE }
                    .load(action)
            }
        }
    }
}
