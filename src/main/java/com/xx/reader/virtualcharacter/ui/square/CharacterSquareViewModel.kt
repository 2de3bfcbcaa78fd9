/*
 * Loads the character square feed and its paged character list through Zebra, turning each
 * response into RecyclerView bind items. loadLiveData picks the request from the load signal:
 * signal 2 fetches a list page and updates the stored tag, sort and page number, and any other
 * signal fetches the full square and resets paging to 1. refreshChatList fetches the recent chat
 * list separately and posts it to resultLiveData, the LiveData that SquareItemBuilder hands to
 * RecentChatItemView.
 */
package com.xx.reader.virtualcharacter.ui.square

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.api.bean.NetResult
import com.xx.reader.virtualcharacter.VCLocalConfig
import com.xx.reader.virtualcharacter.net.VCServerUrl
import com.xx.reader.virtualcharacter.ui.data.CharacterListResponse
import com.xx.reader.virtualcharacter.ui.data.CharacterSquareResponse
import com.xx.reader.virtualcharacter.ui.items.CharacterItemView
import com.xx.reader.virtualcharacter.ui.items.RecentChatItemView
import com.xx.reader.virtualcharacter.ui.items.VCEntranceItemView
import com.xx.reader.virtualcharacter.ui.items.VCPlaceHolderItemView
import com.xx.reader.virtualcharacter.ui.items.VCRecCharacterItemView
import com.xx.reader.virtualcharacter.ui.items.VCSectionTitleItemView
import com.xx.reader.virtualcharacter.ui.items.VCSquareBannerAndGuideItemView
import com.xx.reader.virtualcharacter.ui.items.VCSquareBannerItemView
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class CharacterSquareViewModel: BasePageFrameViewModel() {

    companion object{

        /**
         * Bundle keys that signal 2 loads read from the load info. The getters expose them so
         * callers can put tag and sort values under the same keys.
         */
        private  val sortTypeKey= "bundle_key_sort_type"

        private  val tagTypeKey= "bundle_key_tag_type"

        fun getSortTypeKey() = sortTypeKey

        fun getTagTypeKey() = tagTypeKey
    }

    /**
     * This field and sortType persist across loads. Each is set only from a non-empty bundle value
     * on a signal 2 load, is never cleared, and goes into both the list URL and the full square
     * URL.
     */
    private var tagName: String? = null

    private var sortType: String? = null

    /**
     * Shared with RecentChatItemView. refreshChatList posts parsed results or errors here with
     * postValue, which may be called off the main thread.
     */
    private val resultLiveData = MutableLiveData<NetResult<CharacterSquareResponse.Data>>()

    /**
     * Page of the character list last requested. It resets to 1 on every non-signal-2 load and on
     * any signal 2 load that carries a tag or sort.
     */
    private var pageNum = 1

    override fun loadLiveData(args: Bundle): ZebraLiveData {
        val loadType = LoadSignal.getSignal(args)
        val bundle = LoadSignal.getLoadInfo(args)

        YWTimeUtil.isSameDayMillis(VCLocalConfig.getLastVisitVcSquare(), System.currentTimeMillis())

        // Built from the stored fields before the signal check, so a full square reload keeps the
        // tag and sort chosen by earlier list loads.
        val urlWithParams = "${VCServerUrl.Discovery.squareUrl}?sort=${sortType ?: ""}&tagName=${tagName ?: ""}"

        VCLocalConfig.setLastVisitVcSquare(System.currentTimeMillis())

        // signal 2: load the next page of the character list
        if(loadType == 2){

            val tagType = bundle?.getString(tagTypeKey, "") ?: ""
            val sortType = bundle?.getString(sortTypeKey, "") ?: ""

            if(!TextUtils.isEmpty(tagType)){
                this.tagName = tagType
            }

            if(!TextUtils.isEmpty(sortType)){
                this.sortType = sortType
            }

            // An empty tag and sort mean a plain next page, while either value means a new filter,
            // so paging restarts. Example: after a full load pageNum is 1; a signal 2 with an
            // empty bundle requests pageNum=2; a bundle with a tag then requests pageNum=1 for
            // that tag.
            if (TextUtils.isEmpty(tagType) && TextUtils.isEmpty(sortType)){
                pageNum++
            }else{
                pageNum = 1
            }

            // Uses this.sortType, the stored field rather than the local value from the bundle, so
            // an empty bundle sort reuses the last sort.
            val url = "${VCServerUrl.Discovery.listCharacterUrl}?tagName=${tagName ?: ""}&sort=${this.sortType ?: ""}&pageNum=$pageNum"
            return Zebra.with(CharacterListResponse::class.java)
                        .url(url)
                        .itemBuilder(SquareListItemBuilder(tagName, this.sortType))
                        .load(loadType, bundle)
        }
        pageNum = 1

        return Zebra.with(CharacterSquareResponse::class.java)
            .url(urlWithParams)
            .itemBuilder(SquareItemBuilder())
            .load(loadType, bundle)
    }

    fun refreshChatList(){
        val task = ReaderProtocolJSONTask(object :ReaderJSONNetTaskListener{

            override fun onConnectionError(
                task: ReaderProtocolTask?,
                reason: java.lang.Exception?
            ) {
                val result = NetResult.error<CharacterSquareResponse.Data>(-1, "网络异常，请稍后再试")
                resultLiveData.postValue(result)
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                receivedData: String?,
                receiveTime: Long
            ) {
                // TypeToken keeps the generic NetResult<Data> type for Gson, which a plain class
                // literal would lose to erasure.
                val responseToken = object : TypeToken<NetResult<CharacterSquareResponse.Data>>() {}.type

                val response: NetResult<CharacterSquareResponse.Data>? = try {
                    Gson().fromJson(receivedData, responseToken)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                // A parse exception or a null parse result falls back to the same -1 error that
                // the connection failure path posts, so observers receive a value either way.
                val result = response ?: NetResult.error<CharacterSquareResponse.Data>(-1, "网络异常，请稍后再试")
                resultLiveData.postValue(result)
            }
        })

        task.url = VCServerUrl.Discovery.chatListUrl
        ReaderTaskHandler.getInstance().addTask(task)
    }

    inner class SquareItemBuilder : IViewBindItemBuilder<CharacterSquareResponse> {
        override fun buildViewBindItem(t: CharacterSquareResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
            return ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>().apply {

                // Sections are appended in a fixed order: recent chats, notice, recommended set,
                // then the character list. Each section is skipped when its data is missing.
                val chatSet = t.data?.chat

                if(chatSet != null){
                    val recentList = chatSet.list
                    if(recentList != null && recentList.isNotEmpty()){

                        add(VCSectionTitleItemView("最近在聊", "聊天列表",
                            chatSet.listQurl, "all_chat"
                        ))

                        resultLiveData.postValue(NetResult())

                        add(RecentChatItemView(chatSet, resultLiveData))
                    }
                }

                val notice = t.data?.noticeInfo
                if(notice != null){
                    // A banner plus both ads gives the combined view. Otherwise the banner appears
                    // alone, or both ads appear as an entrance row. A notice with no banner and
                    // only one ad adds nothing.
                    if(!notice.banner.isNullOrEmpty() && notice.ad1 != null && notice.ad2 != null){
                        add(VCSquareBannerAndGuideItemView(notice))
                    }else{
                        if (!notice.banner.isNullOrEmpty()){
                            add(VCSquareBannerItemView(notice.banner!!))
                        }else if (notice.ad1 != null && notice.ad2 != null ){
                            add(VCEntranceItemView(notice.ad1!!, notice.ad2!!, 4.toDimensionInt()))
                        }
                    }
                }

                var setList = t.data?.recSet
                if(setList != null){
                    // An empty recommended set is treated as absent, so a title is never added
                    // without its items. The title falls back to a fixed string.
                    if(setList.setList.isNullOrEmpty()){
                        setList = null
                    }

                    if(setList != null){
                        add(VCSectionTitleItemView(setList.title ?: "登岛必聊"))
                        add(VCRecCharacterItemView(ArrayList(setList.setList!!)))
                    }
                }

                val square = t.data?.character

                if(square != null){
                    add(VCSectionTitleItemView("发现更多", null, null, null))

                    add(VCPlaceHolderItemView())

                    val list = square.list

                    list?.forEach {character ->

                        val curSort = t.data?.ext?.currentSort

                        // Each character carries the response's current tag name and sort from
                        // ext. Both are null when ext is missing.
                        character.curTag = t.data?.ext?.currentTagName
                        character.curSort = curSort

                        add(CharacterItemView(CharacterItemView.ViewType.SQUARE_ITEM, character))
                    }
                }
            }
        }
    }

    /**
     * Holds the tag and sort in effect when the request was built, so items keep that request's
     * filter even if the view model's fields change later.
     */
    inner class SquareListItemBuilder(private val tagName: String?, private val sortType: String?) : IViewBindItemBuilder<CharacterListResponse> {
        override fun buildViewBindItem(t: CharacterListResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
            return ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>().apply {

                val square = t.data

                if(square != null){

                    square.list?.forEach {character ->

                        character.curTag = tagName
                        // A sort that is not an integer string becomes null here.
                        character.curSort = sortType?.toIntOrNull()

                        add(CharacterItemView(CharacterItemView.ViewType.SQUARE_ITEM, character))
                    }
                }
            }
        }
    }
}
