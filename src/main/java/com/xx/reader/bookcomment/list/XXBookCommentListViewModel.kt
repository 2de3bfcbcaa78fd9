/*
 * View model for the comment list page. loadLiveData reads a CommonLoadInfo from the load-info
 * bundle inside params, builds its URL, and has Zebra load a RootBean that
 * XXBookCommentItemBuilder turns into items. It also holds LiveData for the page index and sort
 * type, the entry transferInfo, and an optional delete observer that other components set and
 * read.
 */
package com.xx.reader.bookcomment.list

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.bookcomment.list.bean.BookCommentListBean
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import kotlin.jvm.JvmStatic

class XXBookCommentListViewModel : BasePageFrameViewModel() {

    val pageIndexLiveData = MutableLiveData<Int>()

    val sortTypeLiveData = MutableLiveData<SortType>()

    /**
     * 书评页面入口推过来的信息
     */
    lateinit var transferInfo: BookCommentListTransferInfo

    var delObserver:BookCommentListDelObserver? = null
    companion object {

        @JvmStatic
        fun of(owner: ViewModelStoreOwner): XXBookCommentListViewModel {
            // ViewModelProvider returns the same instance for the same owner, so callers that pass
            // one owner share this state.
            return ViewModelProvider(owner).get(XXBookCommentListViewModel::class.java)
        }
    }

    override fun loadLiveData(params: Bundle): ZebraLiveData {

        val commonLoadInfo = CommonLoadInfo.fromBundle(LoadSignal.getLoadInfo(params))

        val url = commonLoadInfo.getUrl()

        BookCommentListUtil.log("url: $url")

        // The same signal serves both as the builder's mode and as the load argument.
        val signal = LoadSignal.getSignal(params)

        // Because the signal is the builder's mode, a signal equal to 2 leaves out the head item.
        val zebraLiveData = Zebra.with(BookCommentListBean.RootBean::class.java)
            .itemBuilder(XXBookCommentItemBuilder(signal))
            .url(url)
            
            .load(signal)

        return zebraLiveData
    }

    /**
     * 排序方式，1:最新排序，5:热度排序
     */
    enum class SortType(val value: Int) {
        /**
         * 最新评论
         */
        LATEST(1),

        /**
         * 热门评论
         */
        TREND(5)

    }
}
