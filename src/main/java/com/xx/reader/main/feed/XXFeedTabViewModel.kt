package com.xx.reader.main.feed

import android.os.Bundle
import com.qq.reader.appconfig.AppConfigUrls
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.params.PageFrameArgs
import com.xx.reader.main.feed.bean.FeedResponseBean
import com.xx.reader.main.feed.bean.XXFeedInfoStreamResponseBean
import com.xx.reader.main.feed.tagceling.TagCelingBody
import com.xx.reader.main.feed.tagceling.TagCelingItem
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.ZebraLoadInfo
import com.ixlefen.reader.zebra.callback.ExpireTimeCallback

class XXFeedTabViewModel : BasePageFrameViewModel() {

    var tagCelingBody: TagCelingBody? = null

    var feedTabSource: FeedTabSource? = null

    var tagCeling: TagCelingItem? = null

    override fun loadData(params: Bundle): ZebraLiveData {
        val signal = PageFrameArgs.getSignal(params)
        val loadInfo = PageFrameArgs.getLoadInfo(params)
        val feedType = XXFeedTabContainerFragment.getFeedType(loadInfo)
        val actionTag = XXFeedTabContainerFragment.getActionTag(loadInfo)
        val pageStamp = XXFeedTabContainerFragment.getPageStamp(loadInfo)
        FeedLogger.logger.log("XXFeedTabViewModel | signal: $signal loadInfo: $loadInfo")
        // A feedType of 0 loads the paged main feed. Any other value loads the tag list for
        // actionTag.
        return if (feedType == 0) {
            val url = AppConfigUrls.feed.feedList + "?page=${pageStamp}"
            FeedLogger.logger.log("XXFeedTabViewModel | url: $url")
            ZebraLoadInfo.with<FeedResponseBean>(FeedResponseBean::class.java)
                .url(url)
                .parser(FeedLoadCallback())
                .cache(1, object : ExpireTimeCallback<FeedResponseBean> {
                    // The cache expiry comes from the response's data.expireTime. It is 0 when
                    // data or expireTime is missing.
                    override fun getExpireTime(it: FeedResponseBean): Long {
                        return it.data?.expireTime ?: 0
                    }

                })
                .load(signal, loadInfo)
        } else {
            // A null actionTag becomes an empty string, because a template would otherwise insert
            // "null". This endpoint names the stamp "pagestamp", not "page".
            val url =
                AppConfigUrls.feed.tagList + "?action=tag&actionTag=${actionTag ?: ""}" + "&pagestamp=${pageStamp}"
            FeedLogger.logger.log("XXFeedTabViewModel | url: $url")
            ZebraLoadInfo.with<XXFeedInfoStreamResponseBean>(XXFeedInfoStreamResponseBean::class.java)
                .url(url)
                .parser(TagCelingLoadCallback(signal, actionTag, feedType))
                .cache(0, null)
                .load(signal, loadInfo)
        }
    }

    /**
     * Drops the tag and source references held for the fragment.
     */
    override fun onCleared() {
        super.onCleared()
        tagCeling = null
        tagCelingBody = null
        feedTabSource = null

    }
}
