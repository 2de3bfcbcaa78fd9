/*
 * Shows the first chapter's title and text on a book detail page, followed by a continue-reading
 * button. isValid reports this item valid only when the response carries a first chapter. The
 * button gets a rounded, red-tinted background built at bind time. A tap opens the reader for
 * cbid. The arguments passed depend on whether OnlineTagHandle holds a record for that book.
 */
package com.xx.reader.bookdetail.viewbinditems

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.bookdetail.XXBookDetailResponseBean
import com.ixlefen.baseutil.YWCommonUtil

class XXBookFirstChapterContentBindItem(
    bookDetailResponseBean: XXBookDetailResponseBean,
    private val bookId: String
) :
    BaseCommonViewBindItem<XXBookDetailResponseBean>(
        bookDetailResponseBean
    ) {
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // A missing cbid becomes 0. The reader is then opened with the string "0".
        val cbid = data.data?.cbid ?: 0
        val chapterName = data.data?.firstChapter?.title
        val chapterContent = data.data?.firstChapter?.content
        val chapterNameTv = holder.getView(R.id.chapter_name) as TextView
        // A null title or content leaves the TextView empty, because TextView.setText treats null
        // as empty text.
        chapterNameTv.setText(chapterName)

        val chapterContentTv = holder.getView(R.id.chapter_content) as TextView
        chapterContentTv.setText(chapterContent)

        // The fill and the stroke use the same red. The fill is at 0.1 alpha and the stroke at 0.5
        // alpha, so the border reads stronger than the background.
        val fillGradientColor =
            ColorDrawableUtils.applyAlpha(activity.resources.getColor(R.color.common_color_red500),0.1f)
        val strokeGradientColor =
            ColorDrawableUtils.applyAlpha(activity.resources.getColor(R.color.common_color_red500),0.5f)
        // The 20dp corner and the 1dp stroke are converted to pixels for the current screen
        // density.
        val shapeDrawableBuilder =
            ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(20f))
            .setStrokeColor(strokeGradientColor)
            .setSolidColor(fillGradientColor)
            .setStrokeWidth(YWCommonUtil.dpToPx(1f)) //描边大小
            .build()
        val tvKeepChapterBtn = holder.getView(R.id.tv_keep_chapter) as TextView
        tvKeepChapterBtn.let { it.background = shapeDrawableBuilder }
        
        tvKeepChapterBtn.setOnClickListener {
            // When an online tag record exists for cbid, the reader gets -1, -1. Otherwise it gets
            // 1, 1.
            if(OnlineTagHandle.getInstance().getOnlineTag(cbid.toString())!=null){
                JumpActivityUtil.openReader(activity, cbid.toString(), -1, -1, null)
            }else{
                JumpActivityUtil.openReader(activity, cbid.toString(), 1, 1, null)
            }
            EventTrackAgent.onClick(it)
        }
        // The statistic is bound to the button only, not to the whole row.
        StatisticsBinder.bind(
            tvKeepChapterBtn,
            AppStaticButtonStat("continue_reading", AppStaticUtils.buildBidJson(cbid.toString()))
        )
        return true
    }

    /**
     * bindItem does not check firstChapter itself. This method is the only place the item reports
     * a missing first chapter.
     */
    override fun isValid(): Boolean {
        return data.data?.firstChapter!=null
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_book_detail_binditem_first_chapter_content_style
    }

}
