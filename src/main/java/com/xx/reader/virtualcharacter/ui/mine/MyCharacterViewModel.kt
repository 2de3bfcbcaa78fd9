/*
 * Loads the user's own created characters page by page and turns each server response into list
 * rows. loadLiveData builds a paged request URL and hands it to Zebra, with an item builder that
 * maps the response through MyCreatedCharacterBuilder. The page counter is shared between the
 * request step and the item builder, and it is committed only when a response is turned into
 * items.
 */
package com.xx.reader.virtualcharacter.ui.mine

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.MyCreatedCharacterResponse
import com.xx.reader.virtualcharacter.ui.items.CharacterItemView
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class MyCharacterViewModel: BasePageFrameViewModel() {
    private val logTag = "MyCharacterViewModel"

    /**
     * 1-based page index. Signal 0 resets it to 1 and a successful signal 2 load advances it by
     * one. Any other signal keeps the current page, so that request fetches the same page again.
     */
    private var pageNum = 1


    /**
     * Maps each entry of data.list to a mine-style character row. A null data or a null list
     * yields an empty list rather than failing.
     */
    class MyCreatedCharacterBuilder : IViewBindItemBuilder<MyCreatedCharacterResponse> {
        override fun buildViewBindItem(data: MyCreatedCharacterResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
            val items = ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
            data.data?.list?.apply {
                for (character in this) {
                    items.add(CharacterItemView(CharacterItemView.ViewType.MINE_ITEM, character))
                }
            }
            return items
        }

    }

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val launchSignal = LoadSignal.getSignal(params)
        LoadSignal.getPageInfo(params).getInt("request_type")

        // 0: first load, 2: load more
        when (launchSignal) {
            0 -> {
                pageNum = 1
            }
        }
        // Only signal 2 asks for the following page. For example, with pageNum 3, signal 2
        // requests page 4, while any other signal requests page 3 again.
        val nextPage = if (launchSignal == 2) pageNum + 1 else pageNum

        val url = VCServerUrl.Discovery.myCharacterUrl+ "?pageNum=${nextPage}&pageSize=10"
        return Zebra.with(MyCreatedCharacterResponse::class.java)
            .url(url)
            .itemBuilder(IViewBindItemBuilder<MyCreatedCharacterResponse> {
                // The counter is committed inside the builder, so it moves only when a response is
                // turned into items. A load that never reaches this point leaves pageNum
                // unchanged, and the next load-more asks for the same page.
                pageNum = nextPage
                MyCreatedCharacterBuilder().buildViewBindItem(it)
            })
            .load(launchSignal)
    }
}
