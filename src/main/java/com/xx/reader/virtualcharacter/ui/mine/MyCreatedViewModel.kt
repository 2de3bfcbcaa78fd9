/*
 * Builds the summary page of what the user has created. A single request to the mine URL, with no
 * paging parameters, returns a MyCreatedResponse that MyCreatedItemBuilder flattens into one list
 * of RecyclerView items. The list has up to three sections in a fixed order: characters, then
 * memories, then stories. Each section is led by a title row, and a section whose list is null or
 * empty adds no rows.
 */
package com.xx.reader.virtualcharacter.ui.mine

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.MyCreatedResponse
import com.xx.reader.virtualcharacter.ui.items.CharacterItemView
import com.xx.reader.virtualcharacter.ui.items.MemoryItemView
import com.xx.reader.virtualcharacter.ui.items.StoryItemView
import com.xx.reader.virtualcharacter.ui.items.VCSectionTitleItemView
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class MyCreatedViewModel : BasePageFrameViewModel() {
    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val loadSignal = LoadSignal.getSignal(params)
        // The load signal is passed straight to Zebra. This model keeps no page counter, so every
        // signal requests the same URL.
        return Zebra.with(MyCreatedResponse::class.java)
                .url(VCServerUrl.Discovery.mineUrl)
                .itemBuilder(MyCreatedItemBuilder())
                .load(loadSignal)
    }


    class MyCreatedItemBuilder : IViewBindItemBuilder<MyCreatedResponse> {

        override fun buildViewBindItem(data: MyCreatedResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
            val result = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
            data.data?.myCharacter?.let { myCharacter ->
                myCharacter.list?.let { list ->
                    if (!list.isNullOrEmpty()) {
                        // Inside list?.let the list is already non-null, so this check only tests
                        // for emptiness. The title's second text is the prefix followed by the
                        // count, so a count of 5 renders the prefix then 5.
                        result.add(
                                VCSectionTitleItemView(
                                        "我的梦中人", "全部${myCharacter.count}", myCharacter.listQurl, "all_my_character"
                                )
                        )
                    }
                    list.forEach {
                        result.add(CharacterItemView(CharacterItemView.ViewType.MINE_ITEM, it))
                    }
                }
            }

            data.data?.myMemory?.let { memoryData ->
                memoryData.list?.let { list ->
                    if (!list.isNullOrEmpty()) {
                        result.add(
                                VCSectionTitleItemView("我的梦境", "全部${memoryData.count}", memoryData.listQurl, "all_my_memory")
                        )
                    }
                    list.forEach {
                        // Memory rows get the same argument pattern MyMemoryViewModel uses for the
                        // user's own memories: true and the my_memory key.
                        result.add(MemoryItemView(it, true, "", "my_memory"))
                    }
                }
            }

            data.data?.myStory?.let { storyData ->
                storyData.list?.let { list ->
                    if (!list.isNullOrEmpty()) {
                        result.add(
                                VCSectionTitleItemView("我的小剧场","全部${storyData.count}", storyData.listQurl, "all_my_story")
                        )
                        // Unlike the two sections above, story rows are added inside the emptiness
                        // check. The result is the same, because iterating an empty list adds
                        // nothing.
                        list.forEach {
                            result.add(StoryItemView(it))
                        }
                    }
                }
            }
            return result
        }
    }
}
