/*
 * Binds the book header row. It loads the cover from the book id, and shows the title and author
 * as empty text when they are missing. Under them it shows either a no-medal notice or a medal
 * count with the number drawn in a stronger color. bindItem hands all the work to
 * bindBookInfoContainer and always returns true.
 */
package com.xx.reader.honor.viewbinditems

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R
import com.xx.reader.honor.XXBookHonorDataBean
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class XXBookInfoBindItem constructor(
    data: XXBookHonorDataBean
) : BaseCommonViewBindItem<XXBookHonorDataBean>(data) {

    override fun getLayoutId(): Int {
        return R.layout.xx_book_honor_info_container
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        bindBookInfoContainer(holder, activity)
        return true
    }

    private fun bindBookInfoContainer(holder: CommonViewHolder, activity: FragmentActivity) {
        val coverView = holder.getView<ImageView>(R.id.honor_info_book_cover)
        val bookInfo = data.bookInfo
        // The cover URL is computed only when both the book info and its cbid exist; otherwise
        // null goes to the image loader.
        val s: String? = bookInfo?.cbid?.toLong()?.let { cbid ->
            UniteCover.getCoverUrl(cbid)
        }
        YWImageLoader.displayImageSized(coverView, s)
        val titleView = holder.getView<TextView>(R.id.honor_info_title)
        val bookName: String = bookInfo?.title .orEmpty()
        titleView.text = bookName
        val authorView = holder.getView<TextView>(R.id.honor_info_author)
        val author: String = bookInfo?.author .orEmpty()
        authorView.text = author
        val descView = holder.getView<TextView>(R.id.honor_info_desc)
        // A missing medal object and a missing total both count as zero, so either case shows the
        // no-medal notice.
        val total: Int = data.medal?.total  ?: 0
        // The whole description defaults to the medium color; buildCountText overrides only the
        // digits.
        descView.setTextColor(YWResUtil.getColor(descView.context, R.color.neutral_content_medium_p48))
        if (total == 0) {
            descView.text = "暂未获得勋章"
        } else {
            descView.text = buildCountText(activity, total)
        }
    }

    /**
     * For total 12, this builds "共获得 12 枚勋章", which is 10 characters. A medium-color span covers
     * all of it, then a neutral span covers indices 4 to 6, which is exactly "12".
     */
    private fun buildCountText(context: Context, total: Int): SpannableStringBuilder {
        val s = "共获得 ${total} 枚勋章"
        val spannableStringBuilder = SpannableStringBuilder(s)
        val fToStartSpan = ForegroundColorSpan(YWResUtil.getColor(context, R.color.neutral_content_medium_p48))
        val nToEndSpan = ForegroundColorSpan(YWResUtil.getColor(context, R.color.neutral_content))
        // This span is set first over the full length, so the narrower count span set after it
        // takes precedence on the digits.
        spannableStringBuilder.setSpan(fToStartSpan, 0, spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // highlight the count, which starts after the 4-character prefix
        spannableStringBuilder.setSpan(nToEndSpan, 4, "共获得 $total".length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableStringBuilder
    }
}
