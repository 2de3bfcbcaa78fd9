/*
 * Loads the user's stories ten per page from the story URL. The page counter advances only once a
 * response reaches the item builder.
 */
package com.xx.reader.virtualcharacter.ui.mine

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.MyCreatedStoryResponse
import com.xx.reader.virtualcharacter.ui.items.StoryItemView
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class MyStoryViewModel : BasePageFrameViewModel() {
    private val logTag = "MyStoryViewModel"

    /**
     * Current page, starting at 1. It is reset by signal 0 and advanced when a signal 2 load succeeds.
     */
    private var pageNum: Int = 1
    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val loadSignal = LoadSignal.getSignal(params)
        // 0: first load, 2: load next page
        when (loadSignal) {
            0 -> pageNum = 1
            else -> {}
        }
        // Signal 2 asks for pageNum + 1, and any other signal asks for pageNum itself. With
        // pageNum at 3, a signal 2 load requests page 4, while a signal 0 load first resets the
        // counter and requests page 1.
        val nextPage = if (loadSignal == 2) pageNum + 1 else pageNum
        val url = VCServerUrl.Story.myStoryUrl + "?pageNum=$nextPage&pageSize=10"
        return Zebra.with(MyCreatedStoryResponse::class.java)
            .url(url)
            .itemBuilder(object : IViewBindItemBuilder<MyCreatedStoryResponse> {
                override fun buildViewBindItem(data: MyCreatedStoryResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
                    // Setting the page here, rather than before the request, leaves the counter
                    // unchanged until a response is actually being built.
                    pageNum = nextPage
                    return MyCreatedStoryBuilder().buildViewBindItem(data)
                }
            })
            .load(loadSignal)
    }

    class MyCreatedStoryBuilder : IViewBindItemBuilder<MyCreatedStoryResponse> {
        /**
         * Maps each story to a StoryItemView in order; a null data or list gives an empty list.
         */
        override fun buildViewBindItem(data: MyCreatedStoryResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
            val result = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
            data.data?.let { storyItems ->
                storyItems.list?.forEach {
                    result.add(StoryItemView(it))
                }
            }
            return result
        }
    }
}
