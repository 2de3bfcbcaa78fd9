/*
 * Header row of the book comment list, showing the book name, author with finish status, comment
 * count and cover, plus the sort tabs and the fans-rank entrance. bindItem fills the texts and
 * wires taps on the name, author and cover to the book detail page. It then calls bindSortButtons
 * and bindFansRank, which rely on the activity and data it has just stored. The sort tabs read and
 * post the sort type through the shared XXBookCommentListViewModel. The cover is preloaded once
 * per item. Its bitmap is skewed off the UI thread and set on coverView, and its muted palette
 * swatch becomes a day or night tint written into the view model's pageIndexLiveData.
 */
package com.xx.reader.bookcomment.list.item

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.palette.graphics.Palette
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticBookStat
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.bookcomment.list.BookCommentListUtil
import com.xx.reader.bookcomment.list.XXBookCommentListViewModel
import com.xx.reader.bookcomment.list.bean.BookCommentListBean
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNumberFormatter
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderShortTask

/**
 * 书名、作者、评论数以及封面
 */
class XXBookCommentHeadItem(data: BookCommentListBean.Data? = null) :
    BaseCommonViewBindItem<BookCommentListBean.Data>(data) {

    /**
     * These are kept as fields so each tab's click listener can restyle both tabs together.
     */
    private var sortByTrendView: TextView? = null
    private var sortByLatestView: TextView? = null
    private var fansRankView: TextView? = null
    /**
     * Created on the first bind and reused afterwards; the cover callbacks also capture this
     * holder's views.
     */
    private var holder: HeadItemHolder? = null
    /**
     * Set once a cover bitmap arrives; while it is non-null, bindCover skips any further load for
     * this item.
     */
    private var coverBitmap: Bitmap? = null
    /**
     * Derived from the cover's muted swatch; it stays null when the palette has no muted swatch.
     */
    private var dominantColor: Int? = null
    /**
     * Stored by bindItem; bindSortButtons force-unwraps it, so the helpers must run only after
     * bindItem sets it.
     */
    private var activity: FragmentActivity? = null
    /**
     * Read at tap time by the detail jump, and when the sort stat payloads are built.
     */
    private var bookInfo: BookCommentListBean.BookInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.xx_book_comment_list_head_item
    }

    /** The row's data; only read once bindItem has found it non-null. */
    private fun requireData(): BookCommentListBean.Data = data!!

    /**
     * Returns false without binding when data or its bookInfo is null; otherwise binds all parts
     * and returns true.
     */
    override fun bindItem(viewHolder: CommonViewHolder, activity: FragmentActivity): Boolean {
        this.activity = activity
        val bookInfo = this.data?.bookInfo ?: return false
        this.bookInfo = bookInfo

        if (holder == null) {
            holder = HeadItemHolder(viewHolder)
        }
        val holder = this.holder ?: return false

        holder.nameView.text = bookInfo.name ?: ""
        // Status 1 shows 完结, and any other value, including null, shows 连载; a null authorName
        // prints as the text null, e.g. null·连载.
        holder.authorView.text = "${bookInfo.authorName}·${if (bookInfo.status == 1) "完结" else "连载"}" //作者名·作品状态
        // A null count leaves the view empty rather than showing 0.
        holder.commentCountView.text = (bookInfo.commentCount?.toString() ?: "") //点评
        // A missing cbid falls back to 0, and that value still goes into the cover URL.
        val bid = (bookInfo.cbid ?: 0L)
        bindCover(activity, holder, bid)
        // Statistics params from the page that opened this list; they are forwarded with the
        // detail jump and attached to the book stat.
        val originPage = XXBookCommentListViewModel.of(activity).transferInfo.statParams
        // One listener is shared by name, author and cover; it rereads this.bookInfo at tap time
        // and defaults the id to 0.
        val action = View.OnClickListener {
            //跳转书籍详情页
            MainBridge.jumpToBookDetail(activity, this.bookInfo?.cbid ?: 0, originPage)
            EventTrackAgent.onClick(it)
        }
        holder.authorView?.setOnClickListener(action)
        holder.nameView?.setOnClickListener(action)
        holder.coverView.setOnClickListener(action)

        // The same cbid as a string, or 0 when it is missing.
        val oldPdid = (bookInfo.cbid?.toString() ?: "0")
        val addBookDetailPageStat =
            AppStaticBookStat(oldPdid, params = originPage)

        bindSortButtons(viewHolder) //排序tab
        bindFansRank(viewHolder) //排行榜

        StatisticsBinder.bind(holder.authorView, addBookDetailPageStat) //作者名
        StatisticsBinder.bind(holder.nameView, addBookDetailPageStat) //书籍名
        StatisticsBinder.bind(holder.coverView, addBookDetailPageStat) //书籍封面
        return true
    }

    /**
     * Looks up the four head views once so later binds can reuse them.
     */
    private class HeadItemHolder(viewHolder: CommonViewHolder) {
        val coverView: ImageView = viewHolder.getView<ImageView>(R.id.ivCover)

        //书籍名称
        val nameView: TextView = viewHolder.getView<TextView>(R.id.tvBookName)

        //作者名·作品状态
        val authorView: TextView = viewHolder.getView<TextView>(R.id.tvAuthor)

        //点评
        val commentCountView: TextView = viewHolder.getView<TextView>(R.id.tvBookCommentCount)
    }

    /**
     * 书友榜
     */
    private fun bindFansRank(holder: CommonViewHolder) {
        // The 6dp rounded mask1 background is rebuilt on every bind.
        fansRankView = holder.getView<TextView>(R.id.book_comment_list_fans_rank_entrance)
        val bgColor = YWResUtil.getColor(activity, R.color.mask1)
        val bgRadius = YWCommonUtil.dpToPx(6f)
        val bgDrawable = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(bgRadius)
            .setSolidColor(bgColor)
            .build()
        fansRankView?.background = bgDrawable

        val fansNum = requireData().fansNum
        // Hidden when fansNum is null or 0 and shown for any other value, e.g. 12.
        fansRankView?.visibility =
            if (fansNum == null || fansNum == 0) View.GONE else View.VISIBLE
        // The text is set even when the view is hidden; a null fansNum passes null to formatCount.
        fansRankView?.text = " 书友榜 ${YWNumberFormatter.formatCount(requireData().fansNum?.toLong())}"
        fansRankView?.setOnClickListener {
            // The URL is read from the data at tap time, so it follows the latest bind.
            URLCenter.excuteURL(activity, requireData().bookFansRankUrl)
            EventTrackAgent.onClick(it)
        }

        //书友榜
        StatisticsBinder.bind(
            fansRankView,
            AppStaticButtonStat("fans")
        )
    }

    private fun bindSortButtons(holder: CommonViewHolder) {
        sortByLatestView = holder.getView<TextView>(R.id.book_comment_sort_by_latest)
        sortByTrendView = holder.getView<TextView>(R.id.book_comment_sort_by_trend)

        // The initial highlight follows the view model: LATEST highlights the latest tab, and any
        // other value, including null, highlights the trend tab.
        if (XXBookCommentListViewModel.of(activity!!).sortTypeLiveData.value == XXBookCommentListViewModel.SortType.LATEST) {
            setSortTextStyle(sortByLatestView, true)
            setSortTextStyle(sortByTrendView, false)
        } else {
            setSortTextStyle(sortByLatestView, false)
            setSortTextStyle(sortByTrendView, true)
        }

        sortByLatestView?.setOnClickListener {
            // Without a network connection, the highlight and sort type stay unchanged; a toast is
            // shown and the click is still tracked.
            if (!NetWorkUtil.isNetworkConnected(activity)) {
                ReaderToast.makeText(activity, "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            // The highlight changes immediately, while postValue delivers LATEST to observers
            // later on the main thread.
            setSortTextStyle(sortByLatestView, true)
            setSortTextStyle(sortByTrendView, false)
            if (activity != null) {
                XXBookCommentListViewModel.of(activity!!).sortTypeLiveData.postValue(
                    XXBookCommentListViewModel.SortType.LATEST
                )
            }
            EventTrackAgent.onClick(it)
        }

        sortByTrendView?.setOnClickListener {
            if (!NetWorkUtil.isNetworkConnected(activity)) {
                ReaderToast.makeText(activity, "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                EventTrackAgent.onClick(it)
                return@setOnClickListener
            }
            // Mirrors the latest tab, posting TREND instead.
            setSortTextStyle(sortByLatestView, false)
            setSortTextStyle(sortByTrendView, true)
            if (activity != null) {
                XXBookCommentListViewModel.of(activity!!).sortTypeLiveData.postValue(
                    XXBookCommentListViewModel.SortType.TREND
                )
            }
            EventTrackAgent.onClick(it)
        }

        // The payload embeds cbid in a brace string, e.g. cbid 123 gives {bid:123}, and a null
        // bookInfo gives {bid:null}.
        val addButtonStatForTime =
            AppStaticButtonStat("time_sort", "{bid:${bookInfo?.cbid}}")
        val addButtonStatForHot =
            AppStaticButtonStat("hot_sort", "{bid:${bookInfo?.cbid}}")
        StatisticsBinder.bind(sortByLatestView, addButtonStatForTime)
        StatisticsBinder.bind(sortByTrendView, addButtonStatForHot)
    }

    /**
     * A selected tab gets secondary0 text and the focused left indicator; an unselected tab gets
     * surface6 and the normal indicator; a null view is ignored.
     */
    private fun setSortTextStyle(view: TextView?, isSelected: Boolean) {
        if (view == null) {
            return
        }
        val normalColor = YWResUtil.getColor(view.context, R.color.surface6)
        val selectedColor = YWResUtil.getColor(view.context, R.color.secondary0)
        if (isSelected) {
            val drawable =
                YWResUtil.getDrawable2(view.context, R.drawable.xx_ic_list_sort_indicator_focused)
            view.setTextColor(selectedColor)
            view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            val drawable =
                YWResUtil.getDrawable2(view.context, R.drawable.xx_ic_list_sort_indicator_normal)
            view.setTextColor(normalColor)
            view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
    }

    private fun bindCover(
        activity: FragmentActivity,
        holder: HeadItemHolder,
        bid: Long
    ) {
        // After a bitmap is cached, later binds of this item skip loading, even when the cbid has
        // changed.
        if (coverBitmap != null) {
            return
        }

        // The image is preloaded rather than loaded into coverView; the view receives the skewed
        // bitmap later.
        YWImageLoader.preloadImage(
            activity,
            UniteCover.getCoverUrl(bid),
            null,
            object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning true marks the failure as handled; coverBitmap stays null, so the
                    // next bind tries again.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    (resource as? BitmapDrawable)?.let {
                        // Only BitmapDrawable results are used; other drawable types leave
                        // coverBitmap null.
                        coverBitmap = it.bitmap
                        coverBitmap?.let { bitmap ->
                            generateCoverPalette(activity, bitmap, holder)
                        }
                    }
                    // Returning true tells the loader that this listener has handled the resource.
                    return true
                }
            })
    }

    private fun generateCoverPalette(
        activity: FragmentActivity,
        bitmap: Bitmap,
        holder: HeadItemHolder
    ) {
        val coverView = holder.coverView
        // The skew and palette work run as a ReaderShortTask; only setImageBitmap is posted back
        // to the UI thread.
        ReaderTaskHandler.getInstance().addTask(ReaderShortTask(Runnable {
            // The skew uses 6dp converted to pixels and works from the original bitmap, which the
            // palette also reads.
            val bitmapCoverBlurry = BookCommentListUtil.skewBitmap(bitmap, YWCommonUtil.dpToPx(6f).toFloat())
            activity.runOnUiThread {
                coverView.setImageBitmap(bitmapCoverBlurry)
            }

            // When there is no palette or no muted swatch, dominantColor and the view model are
            // left unchanged.
            Palette.from(bitmap).generate { palette ->
                palette?.let {
                    it.mutedSwatch?.apply {
                        hsl.let { hsl ->
                            BookCommentListUtil.log("hsl: ${hsl[0]} ${hsl[1]} ${hsl[2]}")
                            // toHslColor writes the adjusted saturation and lightness into this
                            // hsl array before converting it.
                            dominantColor = hsl.toHslColor()
                            // The color is assigned directly to pageIndexLiveData's value rather
                            // than posted.
                            dominantColor?.let { color ->
                                XXBookCommentListViewModel.of(activity).pageIndexLiveData.value =
                                    color
                            }
                        }
                    }
                }
            }
        }))
    }

    /**
     * Keeps the hue, sets lightness by mode and clamps saturation; e.g. [200, 0.8, 0.4] in day
     * mode becomes [200, 0.5, 0.85].
     */
    private fun FloatArray.toHslColor(): Int {
        var s = this[1]
        //亮度随日夜间模式调整
        if (NightModeUtil.isNightMode()) {
            // Lightness ignores the cover: 0.2 in night mode and 0.85 in day mode.
            this[2] = 0.2f
        } else {
            this[2] = 0.85f
        }
        //饱和度限制在合适范围内
        if (s >= 0.5f) {
            // Saturation at or above 0.5 is capped at 0.5, and at or below 0.1 it is raised by
            // 0.11, so 0.05 becomes 0.16; values between pass unchanged.
            s = 0.5f
        } else if (s <= 0.1f) {
            s += 0.11f
        }

        this[1] = s
        return ColorUtils.HSLToColor(this)
    }


}
