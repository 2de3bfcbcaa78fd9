/*
 * Supplies the paged memory list. Each load builds a URL from a page counter and an optional room
 * id, asking for ten items per page. The item builder turns the response into MemoryItemView rows.
 * With no room id the user's own memories are listed; otherwise the memories of that chat room are
 * listed. The page counter is updated only when a response reaches the builder.
 */
package com.xx.reader.virtualcharacter.ui.mine

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.MyCreatedMemoryResponse
import com.xx.reader.virtualcharacter.ui.items.MemoryItemView
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class MyMemoryViewModel : BasePageFrameViewModel() {
    private val logTag = "MyMemoryViewModel"
    private var pageNum: Int = 1
    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val loadSignal = LoadSignal.getSignal(params)
        val pageInfo = LoadSignal.getLoadInfo(params)
        // 0: first load, 2: load next page
        when (loadSignal) {
            0 -> pageNum = 1
            else -> {}
        }
        // Example: after a first load pageNum is 1, so signal 2 requests page 2. pageNum becomes 2
        // only once the builder runs, so if no response gets that far, the next signal 2 asks for
        // page 2 again. Signals other than 0 and 2 re-request the current page.
        val nextPage = if (loadSignal == 2) pageNum + 1 else pageNum
        // The room id comes from the load info; null and empty both select the user's own list.
        val roomId = pageInfo.getString("request_room_id")
        Logger.e(logTag, " roomId = $roomId", true)
        val url = if (roomId.isNullOrEmpty()) {
            VCServerUrl.Discovery.listMemoryUrl + "?pageNum=$nextPage&pageSize=10"
        } else {
            VCServerUrl.Discovery.chatRoomMemoryListUrl + "?roomId=$roomId&pageNum=$nextPage&pageSize=10"
        }
        Logger.i(logTag, "load url = $url", true)
        return Zebra.with(MyCreatedMemoryResponse::class.java)
            .url(url)
            .itemBuilder(IViewBindItemBuilder<MyCreatedMemoryResponse> {
                pageNum = nextPage
                MyCreatedMemoryBuilder(roomId).buildViewBindItem(it)
            })
            .load(loadSignal)
    }

    class MyCreatedMemoryBuilder(private val roomId: String?) :
        IViewBindItemBuilder<MyCreatedMemoryResponse> {
        override fun buildViewBindItem(data: MyCreatedMemoryResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
            val result = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
            data.data?.let { memoryItems ->
                memoryItems.list?.forEach {
                    // This value is the same for every item, because roomId is fixed for the
                    // builder. A null data or list yields no rows.
                    val isOwnMemory = roomId.isNullOrEmpty()
                    val statKey = if (isOwnMemory) "my_memory" else "memory_detail"
                    result.add(MemoryItemView(it, isOwnMemory, roomId, statKey))
                }
            }
            return result
        }
    }
}
