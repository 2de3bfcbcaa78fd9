package com.xx.reader.bookstore.detail.items

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R
import com.xx.reader.bookstore.detail.data.BookDetailData

class BookCopyrightViewItem(private val bookDetailData: BookDetailData) :
    BaseCommonViewBindItem<BookDetailData>(bookDetailData) {

    private var activity: Activity? = null
    private val tag = "BookCopyrightViewItem"

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        this.activity = activity
        val publisherTv = holder.getView(R.id.book_detail_copyright_publisher) as TextView
        val cpTv = holder.getView(R.id.book_detail_copyright_producer) as TextView

        // A null or empty publisher hides its line completely instead of leaving a blank row.
        if (!TextUtils.isEmpty(bookDetailData.publisher)) {
            publisherTv.visibility = View.VISIBLE
            publisherTv.text = bookDetailData.publisher
        } else {
            publisherTv.visibility = View.GONE
        }
        // The producer line is always filled from cpInfo, with no emptiness check.
        cpTv.text = bookDetailData.cpInfo

        return true
    }

    override fun isEnabled(): Boolean {
        return !TextUtils.isEmpty(bookDetailData.copyrightInfo)
    }

    override fun getLayoutId(): Int {
        return R.layout.book_detail_copyright_info_item
    }

}
