/*
 * Serves several "my created" lists from one page-frame view model, picking the endpoint and row
 * type from the request_type in the page info. Type 0 loads characters, type 2 loads stories, and
 * any other value loads memories. Memories come either from one chat room or from the user's whole
 * memory list, depending on whether a room id is given. All branches share one page counter and
 * the same paging rule: each builder commits the requested page when it turns a response into
 * rows.
 */
package com.xx.reader.virtualcharacter.ui.mine

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.MyCreatedCharacterResponse
import com.xx.reader.virtualcharacter.ui.data.MyCreatedMemoryResponse
import com.xx.reader.virtualcharacter.ui.data.MyCreatedStoryResponse
import com.xx.reader.virtualcharacter.ui.items.CharacterItemView
import com.xx.reader.virtualcharacter.ui.items.MemoryItemView
import com.xx.reader.virtualcharacter.ui.items.StoryItemView
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class MyCreatedListViewModel: BasePageFrameViewModel() {
    private val logTag = "MyCreatedListViewModel"

    /**
     * Same paging rule as the single-list model: signal 0 resets to 1, a successful signal 2 load
     * adds one.
     */
    private var pageNum = 1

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

    /**
     * An empty or null roomId marks the rows with a true flag and the source "my_memory"; a
     * non-empty roomId gives false and "memory_detail". Each row also receives the roomId itself.
     */
    class MyCreatedMemoryBuilder(private val roomId: String?) : IViewBindItemBuilder<MyCreatedMemoryResponse> {
        override fun buildViewBindItem(data: MyCreatedMemoryResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
            val items = ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
            data.data?.list?.apply {
                for (m in this) {
                    items.add(MemoryItemView(m, TextUtils.isEmpty(roomId), roomId, if (TextUtils.isEmpty(roomId))"my_memory" else "memory_detail"))
                }
            }
            return items
        }

    }

    /**
     * Turns each story entry into a StoryItemView; a missing data or list gives no rows.
     */
    class MyCreatedStoryBuilder : IViewBindItemBuilder<MyCreatedStoryResponse> {
        override fun buildViewBindItem(data: MyCreatedStoryResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
            val items = ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
            data.data?.list?.apply {
                for (m in this) {
                    items.add(StoryItemView(m))
                }
            }
            return items
        }

    }

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val launchSignal = LoadSignal.getSignal(params)
        val extraBundle = LoadSignal.getPageInfo(params)
        // A missing request_type key reads as 0, so such a page loads characters.
        val requestType = extraBundle.getInt("request_type")

        // 0: first load, 2: load more
        when (launchSignal) {
            0 -> {
                pageNum = 1
            }
        }
        // For example, with pageNum 2 and signal 2, the request is for page 3; any other signal
        // requests page 2 again.
        val nextPage = if (launchSignal == 2) pageNum + 1 else pageNum

        // 0: characters, 2: stories, anything else: memories
        when (requestType) {
            // Types 0 and 2 return from inside the when block, so only the remaining values fall
            // through to the memory request below.
            0 -> {
                val url = VCServerUrl.Discovery.myCharacterUrl+ "?pageNum=${nextPage}&pageSize=10"
                return Zebra.with(MyCreatedCharacterResponse::class.java)
                    .url(url)
                    .itemBuilder(IViewBindItemBuilder<MyCreatedCharacterResponse> {
                        pageNum = nextPage
                        MyCreatedCharacterBuilder().buildViewBindItem(it)
                    })
                    .load(launchSignal)
            }

            2 -> {
                val url = VCServerUrl.Story.myStoryUrl+ "?pageNum=${nextPage}&pageSize=10"
                return Zebra.with(MyCreatedStoryResponse::class.java)
                    .url(url)
                    .itemBuilder(IViewBindItemBuilder<MyCreatedStoryResponse> {
                        pageNum = nextPage
                        MyCreatedStoryBuilder().buildViewBindItem(it)
                    })
                    .load(launchSignal)
            }
        }
        // characterId is read only for the log line; the memory request depends on roomId alone.
        val characterId = extraBundle.getString("request_character_id")
        val roomId = extraBundle.getString("request_room_id")
        Logger.e(logTag, "characterId =$characterId" + " roomId = $roomId", true)
        // With roomId "r1" and page 1, the URL is the chat-room memory address plus
        // "?roomId=r1&pageNum=1&pageSize=10". With an empty or missing roomId, the user-wide
        // memory list is used without a room parameter.
        val url = if(!TextUtils.isEmpty(roomId))VCServerUrl.Discovery.chatRoomMemoryListUrl+ "?roomId=$roomId&pageNum=${nextPage}&pageSize=10" else VCServerUrl.Discovery.listMemoryUrl + "?pageNum=${nextPage}&pageSize=10"
        Logger.i(logTag, "load url = $url", true)
        return Zebra.with(MyCreatedMemoryResponse::class.java)
            .url(url)
            .itemBuilder(IViewBindItemBuilder<MyCreatedMemoryResponse> {
                pageNum = nextPage
                // The builder captures the same roomId that chose the URL, so the row flags match
                // the endpoint.
                MyCreatedMemoryBuilder(roomId).buildViewBindItem(it)
            })
            .load(launchSignal)
    }
}
