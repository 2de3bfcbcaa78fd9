package com.xx.reader.bookdetail

import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.component.logger.Logger
import com.xx.reader.bookdetail.viewbinditems.XXBookAuthorRecBindItem
import com.xx.reader.bookdetail.viewbinditems.XXBookCopyRightBindItem
import com.xx.reader.bookdetail.viewbinditems.XXBookDirectoryBindItem
import com.xx.reader.bookdetail.viewbinditems.XXBookFirstChapterContentBindItem
import com.xx.reader.bookdetail.viewbinditems.XXBookHor8BindItem
import com.xx.reader.bookdetail.viewbinditems.XXBookInfoBindItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXBookDetailBindItemBuilder(
    private val type: Int,
    bid: String,
    private val fromPage: String?
) : IViewBindItemBuilder<XXBookDetailResponseBean>{

    /**
     * bid is kept in a private field so every bind item built by this instance receives the same
     * book id.
     */
    private val bookId: String = bid

    /**
     * A null response makes this cast throw, so callers must pass a non-null response.
     */
    override fun buildViewBindItem(data: XXBookDetailResponseBean?): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>?>? =
        createBindItems(data as XXBookDetailResponseBean)

    fun createBindItems(xXBookDetailResponseBean: XXBookDetailResponseBean): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>?> {
        val bindItems = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>?>()
        addBindItems(bindItems, xXBookDetailResponseBean)
        return bindItems
    }

    private fun addBindItems(
        list: MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>?>,
        xXBookDetailResponseBean: XXBookDetailResponseBean?
    ) {
        xXBookDetailResponseBean ?: return
        if (type == 2){
            val xxBookAuthorRecBindItem = XXBookAuthorRecBindItem(xXBookDetailResponseBean, bookId)
            if (xxBookAuthorRecBindItem.isValid()) {
                Logger.d("XXBookDetailFragment", "xxBookAuthorRecBindItem: ")
                list.add(xxBookAuthorRecBindItem)
            }
            val xxBookHor8BindItem = XXBookHor8BindItem(xXBookDetailResponseBean, bookId)
            if (xxBookHor8BindItem.isValid()) {
                Logger.d("XXBookDetailFragment", "xxBookHor8BindItem: ")
                list.add(xxBookHor8BindItem)
            }
        }else{
            list.add(
                XXBookInfoBindItem(
                    xXBookDetailResponseBean,
                    bookId,
                    fromPage
                )
            )
            list.add(
                XXBookDirectoryBindItem(
                    xXBookDetailResponseBean,
                    bookId
                )
            )
            val xxBookFirstChapterContentBindItem =
                XXBookFirstChapterContentBindItem(xXBookDetailResponseBean, bookId)
            if (xxBookFirstChapterContentBindItem.isValid()) {
                list.add(xxBookFirstChapterContentBindItem)
            }
            list.add(
                XXBookCopyRightBindItem(
                    xXBookDetailResponseBean,
                    bookId
                )
            )
        }


    }

}
