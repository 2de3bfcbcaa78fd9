/*
 * Fills the book detail header with the title, author, word count and serial status, alias, cover
 * corner mark, cover image, author link and follow-update status. bindItem is the entry point. It
 * first stores the activity and looks up every view from the holder, then calls bindData, which
 * calls bindChaseUpdate. The views and the activity live in nullable fields, so bindData only has
 * effect after bindItem has assigned them. Clicks on the cover and the author name are reported
 * through statistics bindings, with the book's cbid sent as "bid".
 */
package com.xx.reader.bookstore.detail.items

import android.app.Activity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.R
import com.xx.reader.bookstore.detail.data.BookDetailData
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWNumberFormatter
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class BaseInfoViewItem(
    private val bookDetailData: BookDetailData,
    private var alias: String?
) : BaseCommonViewBindItem<BookDetailData>(bookDetailData) {
    /**
     * These stay null until bindItem fills them from the holder, and every use goes through ?., so
     * a missing view is skipped rather than failing.
     */
    private var titleView: TextView? = null
    private var authorView: TextView? = null
    private var extraInfoView: TextView? = null
    private var coverView: ImageView? = null
    private var aliasView: TextView? = null
    private var boutiqueIconView: View? = null
    private var cornerMarkView: TextView? = null
    /**
     * Used as the context for dimension and color lookups and as the host passed to URLCenter when
     * the author link is clicked.
     */
    private var activity: Activity? = null
    private var chaseStatusView: View? = null
    private var chaseDaysView: TextView? = null

    private fun bindData() {
        titleView?.text = bookDetailData.title
        authorView?.text = bookDetailData.authorInfo?.authorName
        // getTotalCount formats totalWords and "字" is appended. finished == 1 adds the "完结 · "
        // prefix; any other value, including 0, adds "连载 · ".
        val str = StringFormatUtil.getTotalCount(bookDetailData.totalWords) + "字"
        extraInfoView?.text = if (bookDetailData.finished == 1) "完结 · $str" else "连载 · $str"
        if(bookDetailData.isBoutique){
            boutiqueIconView?.visibility = View.VISIBLE
        }
        alias.let {
            // Hidden when the alias is null or empty, or already contains the title. If the title
            // is null, orEmpty() gives "" and every string contains "", so any alias is hidden.
            if(!it.isNullOrEmpty() && !it.contains(bookDetailData.title.orEmpty())){
                aliasView?.text = "又名 ${alias}"
                aliasView?.visibility = View.VISIBLE
            }else {
                aliasView?.visibility = View.GONE
            }
        }

        // The background is rebuilt on each bind from dp2 and the emphasis color, with radii
        // passed in the builder's order as dp2, 0, 3×dp2, 0. It is applied even when the mark is
        // about to be hidden.
        val dp2 = YWResUtil.getDimension2(activity, R.dimen.common_dp_2)
        val color = YWResUtil.getColor(activity, R.color.upsell_surface_emphasis)
        val shapeDrawableDp6 = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadii(
                dp2.toFloat(),
                0f, 3*dp2.toFloat(), 0f).setSolidColor(color).build()
        cornerMarkView?.background = shapeDrawableDp6
        val cornerMark =
            bookDetailData.detailmsg?.cornerMark
        if(!TextUtils.isEmpty(cornerMark)){
            cornerMarkView?.text = cornerMark
            cornerMarkView?.visibility = View.VISIBLE
        }else{
            cornerMarkView?.visibility = View.GONE
        }

        // A null or non-numeric cbid becomes 0L, and that 0L is passed to getCoverUrl unchanged.
        val cbid = bookDetailData.cbid?.toLongOrNull()?:0L
        val imgUrl = UniteCover.getCoverUrl(cbid)
        YWImageLoader.displayImageSized(coverView, imgUrl)

        val url = bookDetailData.authorInfo?.authorQurl
        // With no URL, both the trailing arrow and the click listener are cleared, so a reused
        // view does not keep a previous book's link. With a URL, an end arrow is shown and a click
        // goes through openAuthorUrl.
        if(TextUtils.isEmpty(url)){
            authorView?.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
            authorView?.setOnClickListener(null)
        }else{
            authorView?.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_entrance_arrow_12dp,0)
            authorView?.setOnClickListener {
                    openAuthorUrl(this, url, it)
            }
        }
        bindChaseUpdate()

        // One {"bid": cbid} object is built and serialized separately for the cover and author
        // statistics bindings.
        val jsonObject = JsonObject()
        jsonObject.addProperty(
            "bid",
            bookDetailData.cbid
        )

        StatisticsBinder.bindStatistical(
            coverView, AppStaticButtonStat(
                "book_cover",
                jsonObject.toString()
            )
        )

        StatisticsBinder.bindStatistical(
            authorView, AppStaticButtonStat(
                "author_name",
                jsonObject.toString()
            )
        )
    }

    /**
     * Runs the URL through URLCenter with the item's stored activity first, then reports the click
     * on the tapped view.
     */
    private fun openAuthorUrl(item: BaseInfoViewItem, s: String?, view: View) {
        URLCenter.excuteURL(item.activity, s)
        EventTrackAgent.onClick(view)
    }

    /**
     * With no chaseUpdate, the whole status block is hidden. When it is present, a null or
     * non-positive totalDay shows "还没有开始追更". For example, totalDay 12 gives "累计追更的第12天" with the
     * formatted number drawn at 1.2× size.
     */
    private fun bindChaseUpdate() {
        if (bookDetailData.chaseUpdate != null) {
            chaseStatusView?.visibility = View.VISIBLE
            val totalDays = bookDetailData.chaseUpdate?.totalDay ?: 0
            if(totalDays > 0){
                val numberFormat = YWNumberFormatter.formatCount(totalDays.toLong())
                val spannableStringBuilder = SpannableStringBuilder("累计追更的第")
                // startIndex and endIndex bracket only the formatted number, so only the digits
                // are enlarged. SPAN_EXCLUSIVE_EXCLUSIVE keeps the later "天" from taking on the
                // span.
                val startIndex = spannableStringBuilder.length
                spannableStringBuilder.append(numberFormat)
                val endIndex = spannableStringBuilder.length
                spannableStringBuilder.append("天")
                spannableStringBuilder.setSpan(RelativeSizeSpan(1.2f),startIndex,endIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                chaseDaysView?.text = spannableStringBuilder
            }else{
                chaseDaysView?.text = "还没有开始追更"
            }
        }else{
            chaseStatusView?.visibility = View.GONE
        }
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // The activity must be stored before bindData runs, because the resource lookups and the
        // author click both read this field.
        this.activity = activity
        titleView = holder.getView(R.id.book_detail_base_book_title) as TextView
        authorView = holder.getView(R.id.book_detail_base_book_author) as TextView
        extraInfoView = holder.getView(R.id.book_detail_base_book_extra_info) as TextView
        coverView = holder.getView(R.id.book_detail_base_book_cover) as ImageView
        aliasView = holder.getView(R.id.book_detail_base_book_alias) as TextView
        boutiqueIconView = holder.getView(R.id.book_detail_boutique_icon)
        cornerMarkView = holder.getView(R.id.book_detail_base_book_cover_corner_mark) as TextView
        chaseStatusView = holder.getView(R.id.book_detail_base_book_chase_status)
        chaseDaysView = holder.getView(R.id.book_detail_base_book_chase_days) as TextView
        bindData()
        // The top padding is set absolutely to the status bar height plus 48dp, so rebinding does
        // not add it again. Start, end and bottom padding are kept.
        val top = YWDeviceUtil.getStatusBarHeight()
        holder.itemView.setPadding(
            holder.itemView.paddingStart,
            top + YWCommonUtil.dpToPx(48f),
            holder.itemView.paddingEnd,
            holder.itemView.paddingBottom
        )
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.book_detail_base_info_item
    }
}
