/*
 * Binds the author recommendation card in the book detail list: the author's avatar, name and
 * label, plus the author's other books. With more than one book, up to four appear as vertical
 * cover views inside a group. With a single book the group is hidden and one horizontal view shows
 * the intro and a composed subtitle. More than three books also reveals a link to the author's
 * full works. Each tappable view opens its target through MainBridge and reports the click to
 * EventTrackAgent, and isValid keeps the item out when the book list is empty.
 */
package com.xx.reader.bookdetail.viewbinditems

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity

import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.stat.spider.AppStaticBookStat
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.ResourceUtil
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.bookdetail.XXBookDetailResponseBean
import com.xx.reader.common.part.horbook.OldHorBookPartView
import com.xx.reader.common.part.horbook.OldHorBookPartViewModel
import com.xx.reader.common.part.verbook.OldVerBookPartView
import com.xx.reader.common.part.verbook.OldVerBookPartViewModel
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.imageloader.YWImageLoader

import kotlin.math.min

class XXBookAuthorRecBindItem(data: XXBookDetailResponseBean, private val bid: String) :
    BaseCommonViewBindItem<XXBookDetailResponseBean>(data) {
    override fun getLayoutId(): Int {
        return R.layout.xx_book_detail_binditem_author_rec_style
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // Binds nothing and returns false when the item data or the book list is null.
        val itemData = this.itemData ?: return false
        val bookList = itemData.data?.authorRec?.bookList ?: return false
        val size = bookList.size
        val authorIconIv = holder.getView<ImageView>(R.id.author_icon_iv)
        // An absent avatar becomes an empty URL, loaded with the default avatar cache config.
        YWImageLoader.loadImage(
            authorIconIv,
            itemData.data?.avatar ?: "",
            YWImageOptionUtil.getInstance().defaultAvatarCachedConfig()

        )

        val authorName = holder.getView<TextView>(R.id.author_name_tv)
        authorName.text = itemData.data?.author

        val authorLabelTv = holder.getView<TextView>(R.id.author_label)
        // The label background is drawn in code: a solid red shape with 2 dp corners converted to
        // pixels.
        authorLabelTv.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(2f))
            .setSolidColor(
                activity.resources.getColor(R.color.common_color_red500)
            ).build()

        // The link count comes from authorRec.total, not the list size. For example, five listed
        // books with a total of 12 show 12, and a missing total shows 0. With three or fewer books
        // this view is not touched here.
        if (size > 3) {
            val foldTv =
                holder.getView<TextView>(R.id.fold_tv)
            foldTv.text = "全部作品(" +
                    (itemData.data?.authorRec?.total ?: 0) + "本)"
            foldTv.visibility = View.VISIBLE
            foldTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // A missing author id is sent as 0, converted to a string for the bridge.
                    val authorId = itemData.data?.authorId ?: 0
                    MainBridge.jumpToAuthorAllWorks(activity, authorId.toString())
                    EventTrackAgent.onClick(v)
                }

            })
            StatisticsBinder.bindStat(
                foldTv,
                AppStaticButtonStat(
                    "fold",
                    AppStaticUtils.buildBidJson(bid)
                )
            )
        }
        // min caps the grid at four. Two books fill slots 0 and 1, while six books fill slots 0 to
        // 3 and the rest are ignored.
        if (size > 1) {
            val groupBooks = holder.getView<Group>(
                R.id.group_books
            )
            groupBooks.visibility = View.VISIBLE
            for (i in 0 until min(size, 4)) {
                val bookItem = bookList[i]
                val bookId = bookItem.cbid ?: 0
                val position = bookItem.position
                val statParams = bookItem.stat_params
                // The view id is resolved by name, so the layout must define ids bookPartView0
                // through bookPartView3 for every index the loop can reach.
                val bookPartView = holder.getView<OldVerBookPartView>(
                    ResourceUtil.getIdResId(
                        activity,
                        "bookPartView$i"
                    )
                )
                // The cover URL is derived from cbid, with 0 used when cbid is null.
                bookPartView.setPartViewModel(
                    OldVerBookPartViewModel(
                        UniteCover.getCoverUrl(bookItem.cbid ?: 0),
                        bookItem.title,
                        cornerMark = bookItem.detailmsg?.cornerMark
                    )
                )
                bookPartView.visibility = View.VISIBLE
                bookPartView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        openBook(
                            activity,
                            bookItem.cbid ?: 0,
                            statParams
                        )
                        EventTrackAgent.onClick(v)
                    }
                })
                // The book's list position is reported as the cl value, alongside the detail
                // page's bid wrapped by buildBidJson.
                StatisticsBinder.bindStat(
                    bookPartView,
                    AppStaticBookStat(
                        bookId.toString(),
                        AppStaticUtils.buildBidJson(bid),
                        statParams,
                        cl = position.toString()
                    )
                )
            }
        } else {
            val groupBooks = holder.getView<Group>(
                R.id.group_books
            )
            groupBooks.visibility = View.GONE
            // This branch is reached when the list holds a single book, which fills the horizontal
            // view instead of the grid.
            val bookItem = bookList[0]
            // The subtitle is joined with "·": author, the finished or serial marker chosen by
            // finished == 1, the formatted word count, then at most the first two tag names. For
            // example, three tags add only the first two.
            var extraMsg =  bookItem.author ?: ""
            extraMsg += if (bookItem.finished == 1) {
                "·完结"
            } else {
                "·连载"
            }
            extraMsg += "·" + StringFormatUtil.formatWordCount(bookItem.totalWords ?: 0)
            bookItem.bookTagInfo?.let {
                it.forEachIndexed{  index, tagInfo ->
                    if (index <= 1) {
                        extraMsg += if (index == 0) {
                            "·" + tagInfo.tagName
                        } else {
                            "·" + tagInfo.tagName
                        }
                    }
                }
            }
            // Looked up by the layout id name horSingleBookVie exactly as spelled.
            val horBookView = holder.getView<OldHorBookPartView>(R.id.horSingleBookVie)
            horBookView.setPartViewModel(
                OldHorBookPartViewModel(
                    UniteCover.getCoverUrl(bookItem.cbid ?: 0),
                    bookItem.title,
                    bookItem.intro,
                    subtitle = extraMsg,
                    cornerLabel = bookItem.detailmsg?.cornerMark
                )
            )
            horBookView.visibility = View.VISIBLE
            horBookView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Uses 0L when cbid is null, matching the grid's fallback.
                    openBook(activity, bookItem.cbid ?: 0L, bookItem.stat_params)
                    EventTrackAgent.onClick(v)
                }
            })
        }

        return true
    }

    override fun isValid(): Boolean {
        // Any null along the chain, or an empty list, makes the item invalid.
        return itemData?.data?.authorRec?.bookList?.isNotEmpty() ?: false
    }

    /**
     * Opens the detail page of the tapped book with its stat params, reusing the same bridge call
     * for both the grid and the single-book view.
     */
    fun openBook(activity: FragmentActivity, bookId: Long, statParams: String?) {
        MainBridge.jumpToBookDetail(activity, bookId, statParams)
    }


}
