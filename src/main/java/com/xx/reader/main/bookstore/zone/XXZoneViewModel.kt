/*
 * Picks a URL and response type from the load signal and a "type" extra, then builds a Zebra
 * request with a matching item builder. Signals 0 and 1 load a full zone page as
 * XXBookStoreResponseBean through XXZoneItemBuilder with caching. Any other signal loads
 * XXBookStorePartBean from the recommend query through XXZoneInfoStreamItemBuilder without
 * caching.
 */
package com.xx.reader.main.bookstore.zone

import android.os.Bundle
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.main.bookstore.bean.XXBookStorePartBean
import com.xx.reader.main.bookstore.bean.XXBookStoreResponseBean
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData

class XXZoneViewModel:BasePageFrameViewModel() {
    companion object{

    }

    override fun loadLiveData(targetParams: Bundle): ZebraLiveData {
        val signal = LoadSignal.getSignal(targetParams)
        val params = LoadSignal.getLoadInfo(targetParams)
        // getInt returns 0 when "type" is absent, which falls to the else branch below.
        val type = params.getInt("type")
        val url = if(signal != 0 && signal != 1){
            ServerUrl.BookStore.recommendQueryUrl + "?type=" + type
        }else{
            // Example: type 3 picks zoneFreeUrl, while types 0 or 5 pick zoneShortUrl.
            when( type ){
                2 -> ServerUrl.BookStore.zoneFinishUrl
                3 -> ServerUrl.BookStore.zoneFreeUrl
                8 -> ServerUrl.BookStore.zoneGuoUrl
                else -> ServerUrl.BookStore.zoneShortUrl
            }
        }
        //signal为0或1时用XXBookStoreResponseBean 其他用 XXBookStorePartBean
        return if(signal != 0 && signal != 1){
            // Only this branch passes params to load, so later pages receive the load info.
            Zebra.with(XXBookStorePartBean::class.java)
                .url(url)
                .itemBuilder(XXZoneInfoStreamItemBuilder())
                .cache(0, null)
                .load(signal,params)
        }else{
            // This request is cached with key 1, and totalOf supplies the cache's count value.
            Zebra.with(XXBookStoreResponseBean::class.java)
                .url(url)
                .itemBuilder(XXZoneItemBuilder())
                .cache(1) { totalOf(it) }
                .load(signal)
        }
    }

    private fun totalOf(it: XXBookStoreResponseBean): Long {
        return 0
    }

}
