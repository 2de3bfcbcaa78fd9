/*
 * Loads either a post's detail or one page of its replies for the post main page and turns the
 * response into list rows. loadLiveData reads a bundle from the page info and picks the request by
 * its request-part string. It then builds a URL from topic, post and paging values and hands Zebra
 * the response class, an item builder and the signal's live data. The view model also holds the
 * reply option popup and a shared receiver helper, and both are passed into every reply row.
 * setOptionPopupWindow must therefore be called before a reply load for those rows to receive the
 * popup.
 */
package com.qq.reader.module.booksquare.post.main

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.appconfig.OldServerUrl
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.receiver.EventReceiver
import com.qq.reader.module.booksquare.post.PostData
import com.qq.reader.module.booksquare.reply.ReplyData
import com.qq.reader.module.booksquare.reply.list.BookSquarePostReplyListItemView
import com.qq.reader.module.booksquare.reply.list.BookSquarePostReplyListNetResponse
import com.qq.reader.module.booksquare.reply.list.BookSquarePostReplyOptionPopupWindow
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.ixlefen.baseutil.appendParam
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class BookSquarePostMainViewModel : BasePageFrameViewModel() {
    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val liveData = LoadSignal.getSignal(params)
        // A missing fragment bundle throws NullPointerException below, so callers must always
        // supply it under this exact key, among the page's arguments (PAGE_INFO).
        val fragmentParams = LoadSignal.getPageInfo(params).getParcelable<Bundle>("BookSquarePostDetailFragment/params")
        return if (fragmentParams != null) {
            // A missing request-part key falls back to the detail request, and any other value
            // reaches the else branch and throws.
            when (fragmentParams.getString(BookSquarePostMainFragment.FRAGMENT_PARAM_REQUEST_PART, "request_part_detail")) {
                "request_part_detail" -> {
                    var url = OldServerUrl.BASE_URL + "bookshortage/post/detail"
                    // A missing topic or post id is passed to appendParam as an empty string, not
                    // left out.
                    url = appendParam(url, "topicId", fragmentParams.getString(BookSquarePostMainFragment.FRAGMENT_PARAM_TOPIC_ID, ""))
                    url = appendParam(url, "postId", fragmentParams.getString(BookSquarePostMainFragment.FRAGMENT_PARAM_POST_ID, ""))
                    // The detail response is turned into rows by
                    // BookSquarePostDetailViewBindItemBuilder, and results go into the live data
                    // from the load signal.
                    val zebraDataBuilder = Zebra.with(BookSquarePostDetailNetResponse::class.java)
                    zebraDataBuilder.url(url)
                    zebraDataBuilder.itemBuilder(BookSquarePostDetailViewBindItemBuilder())
                    zebraDataBuilder.cache(0, null)
                    zebraDataBuilder.load(liveData)
                }
                "request_part_reply" -> {
                    var url = OldServerUrl.BASE_URL + "bookshortage/post/reply/list"
                    url = appendParam(url, "topicId", fragmentParams.getString(BookSquarePostMainFragment.FRAGMENT_PARAM_TOPIC_ID, ""))
                    url = appendParam(url, "postId", fragmentParams.getString(BookSquarePostMainFragment.FRAGMENT_PARAM_POST_ID, ""))
                    // A missing cursor defaults to -1, and any negative value becomes an empty
                    // string. For example, cursor 20 sends "20" and -1 sends "".
                    url = appendParam(url, "cursor", fragmentParams.getInt(BookSquarePostMainFragment.FRAGMENT_PARAM_REPLY_CURSOR, -1).let {
                        if (it < 0) "" else it.toString()
                    })
                    // batchType defaults to "1" when the bundle does not hold it.
                    url = appendParam(url, "batchType", fragmentParams.getString(BookSquarePostMainFragment.FRAGMENT_PARAM_BATCH_TYPE, "1"))
                    val zebraDataBuilder = Zebra.with(BookSquarePostReplyListNetResponse::class.java)
                    zebraDataBuilder.url(url)
                    // The popup is read once here and kept by the builder, so a later
                    // setOptionPopupWindow does not reach a builder that already exists.
                    zebraDataBuilder.itemBuilder(BookSquarePostReplyListViewBindItemBuilder(getOptionPopupWindow(), getReplyReceiverHelper()))
                    zebraDataBuilder.cache(0, null)
                    zebraDataBuilder.load(liveData)
                }
                else -> {
                    throw IllegalArgumentException("requestPart = ${fragmentParams.getString(BookSquarePostMainFragment.FRAGMENT_PARAM_REQUEST_PART, "request_part_detail")}")
                }
            }
        } else {
            throw NullPointerException("fragment params is null")
        }
    }

    /**
     * One helper is shared by every reply row built by this view model, and receivers added
     * through registerReplyReceiver are kept in it.
     */
    private val replyReceiverHelper = EventReceiver.ReceiverHelper<ReplyData>()

    fun registerReplyReceiver(receiver: EventReceiver<ReplyData>) {
        replyReceiverHelper.addReceiver(receiver)
    }

    private var optionPopupWindow: BookSquarePostReplyOptionPopupWindow? = null

    fun getOptionPopupWindow(): BookSquarePostReplyOptionPopupWindow? {
        return optionPopupWindow
    }

    fun getReplyReceiverHelper(): EventReceiver.ReceiverHelper<ReplyData> {
        return replyReceiverHelper
    }

    fun setOptionPopupWindow(popupWindow: BookSquarePostReplyOptionPopupWindow?) {
        optionPopupWindow = popupWindow
    }

    /**
     * Drops the popup reference when the view model is cleared, but any builder created earlier
     * still holds its own copy.
     */
    override fun onCleared() {
        super.onCleared()
        optionPopupWindow = null
    }

    companion object

    /**
     * Builds reply rows with hot replies first and all replies after them.
     */
    class BookSquarePostReplyListViewBindItemBuilder(
        private val optionPopupWindow: BookSquarePostReplyOptionPopupWindow?,
        private val receiverHelper: EventReceiver.ReceiverHelper<ReplyData>
    ) : IViewBindItemBuilder<BookSquarePostReplyListNetResponse> {
        override fun buildViewBindItem(netResponse: BookSquarePostReplyListNetResponse): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
            return ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>().apply {
                // Either list may be null and is then skipped. For example, 2 hot and 5 regular
                // replies give 7 rows, with the first 2 flagged isHot.
                netResponse.data.hotReplyList?.forEach {
                    it.isHot = true
                    add(
                        BookSquarePostReplyListItemView(
                            it,
                            optionPopupWindow,
                            receiverHelper
                        )
                    )
                }
                netResponse.data.allReplyList?.forEach {
                    it.isHot = false
                    add(
                        BookSquarePostReplyListItemView(
                            it,
                            optionPopupWindow,
                            receiverHelper
                        )
                    )
                }
            }
        }
    }

    class BookSquarePostDetailViewBindItemBuilder : IViewBindItemBuilder<BookSquarePostDetailNetResponse> {
        override fun buildViewBindItem(netResponse: BookSquarePostDetailNetResponse): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
            return ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>().apply {
                // When the data equals PostData.getEmpty(), no rows are added and the list stays
                // empty. Otherwise the rows come in this order: the post body, each picture, each
                // book, then the time row.
                if (netResponse.data != PostData.getEmpty()) {
                    add(BookSquarePostDetailItemView(netResponse.data))
                    // Every picture row receives this same list object, so once the loop ends each
                    // row sees all pictures and uses index for its own place. For example, 3
                    // pictures give rows with index 0, 1 and 2, and all three share one list of 3
                    // items.
                    val picItemList = ArrayList<ImageItem>()
                    for ((index, pic) in netResponse.data.picList.withIndex()) {
                        val imageItem = ImageItem(pic.url, pic.width, pic.height)
                        picItemList.add(imageItem)
                        add(BookSquarePostDetailPicItemView(imageItem, picItemList, index))
                    }
                    for (book in netResponse.data.bookList) {
                        // Each book's isInShelf flag is set from a bookmark lookup by its bid as a
                        // string, done while the rows are built.
                        book.isInShelf = BookmarkHandle.getInstance().getBookmark(book.bid.toString()) != null
                        add(BookSquarePostDetailBookItemView(book, netResponse.data))
                    }
                    add(BookSquarePostDetailTimeItemView(netResponse.data))
                }
            }
        }
    }

}
