/*
 * Builds the data request for a feed tab page from the bundle the page frame passes in.
 * loadLiveData reads the signal and load info, then uses XXFeedTabContainerFragment's parsers to
 * get a load type, a tag id and a page index. It picks one of two endpoints. Load type 0 requests
 * the feed list as FeedResponseBean, with cache mode 1 and a response-based expiry. Any other load
 * type requests the tag list as XXFeedInfoStreamResponseBean. The three public nullable fields are
 * not written here, and onCleared resets them to null.
 */
package com.xx.reader.main.feed

import android.os.Bundle
import com.qq.reader.appconfig.AppConfigUrls
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.main.feed.bean.FeedResponseBean
import com.xx.reader.main.feed.bean.XXFeedInfoStreamResponseBean
import com.xx.reader.main.feed.tagceling.TagCelingBody
import com.xx.reader.main.feed.tagceling.TagCelingItem
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.inter.IGetExpiredTime

class XXFeedTabViewModel : BasePageFrameViewModel() {

    var tagCelingBody: TagCelingBody? = null

    var feedTabSource: FeedTabSource? = null

    var tagCeling: TagCelingItem? = null

    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val signal = LoadSignal.getSignal(params)
        val loadInfo = LoadSignal.getLoadInfo(params)
        val feedType = XXFeedTabContainerFragment.parseLoadType(loadInfo)
        val actionTag = XXFeedTabContainerFragment.parseInfoStreamTagId(loadInfo)
        val pageStamp = XXFeedTabContainerFragment.parseInfoStreamIndex(loadInfo)
        Logger.i(XXFeedTabContainerFragment.TAG, "XXFeedTabViewModel | signal: $signal loadInfo: $loadInfo")
        // Only load type 0 selects the main feed; every other value goes to the tag list branch.
        // For example, page index 2 gives feedList + "?page=2".
        return if (feedType == 0) {
            val url = AppConfigUrls.feed.feedList + "?page=${pageStamp}"
            Logger.i(XXFeedTabContainerFragment.TAG, "XXFeedTabViewModel | url: $url")
            Zebra.with(FeedResponseBean::class.java)
                .url(url)
                .itemBuilder(FeedLoadCallback())
                .cache(1, object : IGetExpiredTime<FeedResponseBean> {
                    override fun getExpiredTime(it: FeedResponseBean): Long {
                        // The expiry comes from data.expireTime, and a response with no data or no
                        // expireTime yields 0.
                        return it.data?.expireTime ?: 0
                    }

                })
                .load(signal, loadInfo)
        } else {
            // A null tag id becomes an empty actionTag parameter. For example, a null tag with
            // page 3 gives "?action=tag&actionTag=&pagestamp=3".
            val url =
                AppConfigUrls.feed.tagList + "?action=tag&actionTag=${actionTag ?: ""}" + "&pagestamp=${pageStamp}"
            Logger.i(XXFeedTabContainerFragment.TAG, "XXFeedTabViewModel | url: $url")
            // The signal, tag id and load type are handed to TagCelingLoadCallback, and cache gets
            // 0 with no expiry callback.
            Zebra.with(XXFeedInfoStreamResponseBean::class.java)
                .url(url)
                .itemBuilder(TagCelingLoadCallback(signal, actionTag, feedType))
                .cache(0, null)
                .load(signal, loadInfo)
        }
    }

    /**
     * The fields are cleared after the base cleanup so the model drops these references.
     */
    override fun onCleared() {
        super.onCleared()
        tagCeling = null
        tagCelingBody = null
        feedTabSource = null

    }
}
