/*
 * Turns a suggestion response into list items, first matching the key against the user's bookmarks
 * and then listing the server's matches. Bookmarks whose bookName contains the key are grouped
 * into one LocalItem. Server matches whose title equals one of those bookmark names are dropped,
 * so a book is not listed twice.
 */
package com.xx.reader.search.builder

import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.search.itemview.AliasMatchItem
import com.xx.reader.search.itemview.KeywordItem
import com.xx.reader.search.itemview.LocalItem
import com.xx.reader.search.model.LocalMatch
import com.xx.reader.search.model.SearchSuggestionResponse
import com.ixlefen.reader.zebra.BaseViewBindItem

class XXSearchPdViewBindBuilder : ISearchBindBuilder<SearchSuggestionResponse>() {

    override fun fillItems(
        items: MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>,
        response: SearchSuggestionResponse?
    ) {
        // A null response, data or matchlist yields no items, not even local matches.
        response?.data?.matchlist ?: return
        // 本地匹配
        val allMarkList = BookmarkHandle.getInstance().getAllMarks()
        val localMarkList = mutableListOf<Mark>()
        // contains is case-sensitive: for key "sky", "blue sky" matches but "Sky Road" does not.
        allMarkList.forEach {
            if (it.bookName.contains(response.data?.key.toString())) {
                localMarkList.add(it)
            }
        }
        if (localMarkList.size > 0) {
            val localMatch = LocalMatch()
            localMatch.matchList = localMarkList
            items.add(
                LocalItem(
                    localMatch, response.data?.key.toString(),
                    response.data?.matchlist
                )
            )
        }
        // 远程接口匹配
        val matchList = mutableListOf<SearchSuggestionResponse.MatchCase>()
        response.data?.matchlist?.let { matchList.addAll(it) }
        val removeKeys = mutableListOf<SearchSuggestionResponse.MatchCase>()
        matchList.forEach {
            val hasMatch = hasMatchingMark(localMarkList, it)
            if (hasMatch) {
                removeKeys.add(it)
            }
        }
        matchList.removeAll(removeKeys)
        matchList.forEach { matchCase ->
            val key = response.data?.key ?: ""
            // Matches without an alias become KeywordItem. Aliased ones become AliasMatchItem,
            // flagged true when the title contains any bookmark's name.
            if (TextUtils.isEmpty(matchCase.alias)) {
                items.add(KeywordItem(matchCase, key))
            } else {
                var add = false
                allMarkList.forEach {
                    if (!TextUtils.isEmpty(matchCase.title) && matchCase.title!!.contains(it.name)) {
                        add = true
                        // return@forEach only ends this lambda call, so the scan goes on, but add
                        // stays true once set.
                        return@forEach
                    }
                }
                items.add(AliasMatchItem(matchCase, key, add))
            }
        }
    }

    /**
     * This test uses exact equality, unlike the contains test used for local matches; a null list
     * or a null model gives false.
     */
    fun hasMatchingMark(
        localMarkList: List<Mark>?,
        model: SearchSuggestionResponse.MatchCase?
    ): Boolean {
        localMarkList?.forEach {
            if (model != null && it.bookName == model.title) {
                return true
            }
        }
        return false
    }
}
