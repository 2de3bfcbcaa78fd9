/*
 * Listens for a media-text query. On success it logs under a tag built from the book id, then
 * hands the cbid, book id, the list held before the query and the new list to the activity's
 * updateMediaList. Failures are ignored.
 */
package com.xx.reader.read.ui

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.medialine.MediaTextBaseBean
import com.xx.reader.api.media.QueryMediaTextInfoListener
import com.ixlefen.reader.framework.utils.ThreadUtil

class MediaInfoRefreshListener(private val bookId: Long, private val activity: ReaderActivity,private val cbid: String,private val oldList:List<MediaTextBaseBean>):
    QueryMediaTextInfoListener {

    override fun onSuccess(medias: List<MediaTextBaseBean>) {
        Logger.d("media"+bookId,"reader activity refreshMediaList callback",true)
        // The update is deferred through ThreadUtil.post instead of running inside the query
        // callback.
        ThreadUtil.post { refreshMediaList(activity,cbid,bookId,oldList,medias)  }
    }

    companion object{
        private fun refreshMediaList(
            activity: ReaderActivity,
            cbid: String,
            bookId: Long,
            oldList: List<MediaTextBaseBean>,
            medias: List<MediaTextBaseBean>
        ) {
            activity.updateMediaList(cbid,bookId,oldList,medias)
        }
    }

    override fun onFailure(msg: String) {
    }
}
