package com.xx.reader.bookdetail.viewbinditems

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R
import com.xx.reader.bookdetail.XXBookDetailResponseBean

class XXBookCopyRightBindItem(
    bookDetailResponseBean: XXBookDetailResponseBean,
    private val bookId: String
) :
    BaseCommonViewBindItem<XXBookDetailResponseBean>(
        bookDetailResponseBean
    ) {
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        bindLabeledText(
            holder,
            R.id.copy_right_tv,
            "版权：",
            data.data?.copyrightInfo.let {
                if (it.isNullOrBlank()) {
                    "示例文库"
                } else {
                    it
                }
            }
        )
        return true
    }

    private fun bindLabeledText(
        holder: CommonViewHolder,
        textId: Int,
        prefix: String,
        text: String?
    ) {
        // The label is joined before the empty check. A null text would therefore give a joined
        // string, but that case hides the view, so the string is never shown.
        val contentStr = prefix + text
        val textView = holder.getView(textId) as TextView
        // TextUtils.isEmpty is true for null or zero length only. Whitespace-only text still
        // counts as present.
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE)
            textView.setText(contentStr)
        } else {
            textView.setVisibility(View.GONE)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_book_detail_binditem_copy_right_style
    }

}
