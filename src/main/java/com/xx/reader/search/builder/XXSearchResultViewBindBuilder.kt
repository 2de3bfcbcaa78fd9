/*
 * Turns a search result response into list items: result cards come first, then a title and the
 * recommended cards. It also sets flags on the response and packs its filter tags into JSON. Each
 * card's type picks the item kind. Activity cards of type "activity" go to the optional
 * interceptor instead of becoming items.
 */
package com.xx.reader.search.builder

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.search.SearchConstant
import com.xx.reader.search.itemview.ActivityItem
import com.xx.reader.search.itemview.AuthorItem
import com.xx.reader.search.itemview.BookItem
import com.xx.reader.search.itemview.BookListItem
import com.xx.reader.search.itemview.SpaceItem
import com.xx.reader.search.itemview.TitleItem
import com.xx.reader.search.model.SearchResultResponse
import com.ixlefen.reader.zebra.BaseViewBindItem
import org.json.JSONArray
import org.json.JSONObject

class XXSearchResultViewBindBuilder(
    private val key: String,
    private val params: Bundle?,
    private val interceptor: BuilderInterceptor?
) : ISearchBindBuilder<SearchResultResponse>() {

    /**
     * Each card is tested against every card type in turn and adds an item only when its info is
     * non-null; unknown types add nothing.
     */
    private fun addCards(
        cardList: List<SearchResultResponse.Card>,
        items: MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>,
        key: String,
        from: String
    ) {
        cardList.forEach {
            if (it.cardtype == SearchConstant.CARD_TYPE_BOOK || it.cardtype == SearchConstant.CARD_TYPE_BOOK_SECONDARY) {
                it.info?.let { info ->
                    items.add(BookItem(info, key, from))
                }
            }
            if (it.cardtype == SearchConstant.CARD_TYPE_AUTHOR) {
                // Author info takes the card's id, and takes the card's stat_params only when its
                // own is empty.
                it.info?.let { author ->
                    author.id = it.id
                    if (TextUtils.isEmpty(author.stat_params)) {
                        author.stat_params = it.stat_params
                    }
                    items.add(AuthorItem(author, key, from))
                }
            }
            if (it.cardtype == SearchConstant.CARD_TYPE_BOOK_LIST) {
                // Book list and subject list cards both become BookListItem, told apart by the
                // cardtype passed in.
                it.info?.let { subjectList ->
                    items.add(BookListItem(subjectList, key, from, it.cardtype))
                }
            }
            if (it.cardtype == SearchConstant.CARD_TYPE_SUBJECT_LIST) {
                it.info?.let { subjectList ->
                    items.add(BookListItem(subjectList, key, from, it.cardtype))
                }
            }
            if (it.cardtype == SearchConstant.CARD_TYPE_SPACE) {
                it.info?.let { topic ->
                    items.add(SpaceItem(topic, key, from))
                }
            }
            if (it.cardtype == SearchConstant.CARD_TYPE_ACTIVITY) {
                it.info?.let { activity ->
                    if (TextUtils.equals(activity.type, "activity")) {
                        interceptor?.onCard(it)
                    } else {
                        items.add(ActivityItem(activity, activity))
                    }
                }
            }
        }
    }


    override fun fillItems(
        items: MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>,
        response: SearchResultResponse?
    ) {
        response?.data ?: return
        // search_from defaults to empty when params or the key is missing.
        val from = params?.getString("search_from") ?: ""
        // 搜索结果列表
        response.data?.cardlist?.let {
            // hasResult is set only when cardlist exists; an empty list sets it false.
            response.data?.hasResult = it.size > 0
            addCards(it, items, key, from)
        }
        // 推荐列表
        response.data?.recommend?.let {
            it.cardlist?.let { cardList ->
                response.data?.hasRecommend = cardList.size > 0
                // The title is added even when the recommend card list is empty.
                items.add(TitleItem(it.title))
                addCards(cardList, items, key, from)
            }
        }
        // 标签
        response.data?.selectlist?.let {
            it.tag?.let { tags ->
                if (tags.isNotEmpty()) {
                    // For one tag with id 3 and keyword "a", this stores
                    // {"tag":[{"id":3,"keyword":"a"}]} in data.tags; an empty or null tag list
                    // leaves data.tags untouched.
                    val root = JSONObject()
                    val jsonArray = JSONArray()
                    tags.forEach { tag ->
                        val jsonObject = JSONObject()
                        jsonObject.put("id", tag.id)
                        jsonObject.put("keyword", tag.keyword)
                        jsonArray.put(jsonObject)
                    }
                    root.put("tag", jsonArray)
                    response.data?.tags = root
                }
            }
        }
    }


    /**
     * Lets the view model pick up activity cards that are not shown as items.
     */
    interface BuilderInterceptor {
        fun onCard(card: SearchResultResponse.Card)
    }


}
