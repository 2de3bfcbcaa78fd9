/*
 * Supplies the hot-word item builder, which appends nothing, so the list built from a recommend
 * response is always empty.
 */
package com.xx.reader.search.builder

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.search.model.SearchRecommendResponse
import com.ixlefen.reader.zebra.BaseViewBindItem

class XXSearchRdViewBindBuilder : ISearchBindBuilder<SearchRecommendResponse>() {

    override fun fillItems(
        items: MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>,
        response: SearchRecommendResponse?
    ) {
    }

}
