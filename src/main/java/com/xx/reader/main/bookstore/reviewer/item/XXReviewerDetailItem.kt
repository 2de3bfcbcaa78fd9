/*
 * Binds one reviewer recommendation row: the book cover, name and tag summary, the first
 * reviewer's words, name and icon, and clicks that open the book detail page or the reader. The
 * card's tint comes from the cover. bindItem preloads the cover, and onResourceReady passes the
 * bitmap to applyCoverColors, which runs Palette on it. applyPalette then colors the card through
 * adjustMutedHslColor. With no book id, a failed load or no muted swatch, the day or night default
 * color is used instead. The root view's tag marks which item a recycled view currently shows, so
 * late callbacks for an earlier item are dropped.
 */
package com.xx.reader.main.bookstore.reviewer.item

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.palette.graphics.Palette

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.RoundImageView
import com.qq.reader.widget.UserCircleImageView
import com.xx.reader.R
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.main.bookstore.bean.BookReviewerItem
import com.xx.reader.main.bookstore.bean.ReviewerInfo
import com.xx.reader.main.bookstore.item.BookStoreItemUtil
import com.xx.reader.read.ReaderModule
import com.xx.reader.reader.api.StartParams
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader

class XXReviewerDetailItem(item: BookReviewerItem?) : BaseCommonViewBindItem<BookReviewerItem>(item) {
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        // cbid may be null. It then leads to the default colors, to cover 0, and to a null book id
        // for both click targets.
        val cbid = data.bookDetail?.cbId
        var commentOfficerRoot = holder.getView<ConstraintLayout>(R.id.comment_officer_root)
        val commentOfficer666 = holder.getView<ImageView>(R.id.comment_officer_666)
        val commentOfficerContent = holder.getView<TextView>(R.id.comment_officer_content)
        val commentOfficerBookCover = holder.getView<RoundImageView>(R.id.comment_officer_book_cover)
        val commentOfficerBottomBg = holder.getView<RelativeLayout>(R.id.comment_officer_bottom_bg)
        val commentOfficerBookName = holder.getView<TextView>(R.id.comment_officer_book_name)
        val commentOfficerBookDes = holder.getView<TextView>(R.id.comment_officer_book_des)
        val commentOfficerRead = holder.getView<TextView>(R.id.comment_officer_read)
        val reviewerName = holder.getView<TextView>(R.id.reviewer_name)
        val reviewerIcon = holder.getView<UserCircleImageView>(R.id.reviewer_icon)
        val reviewerStr = holder.getView<TextView>(R.id.reviewer_str)
        val reviewerDivider = holder.getView<View>(R.id.reviewer_divider)

        commentOfficerRoot.setOnClickListener{
            onBookstoreClick(activity, cbid, it);
        }
        // Marks this view as showing this item. The color callbacks arrive later and compare
        // against this tag before painting, because the view may have been rebound to another item
        // by then.
        commentOfficerRoot.setTag(R.id.comment_officer_root, this)

        // Shows the cover directly; a null id is loaded as cover 0.
        YWImageLoader.loadImage(commentOfficerBookCover, UniteCover.getCoverUrl(cbid ?: 0L))

        if (cbid != null) {
            // A second, separate load of the same cover, used only to read its colors.
            YWImageLoader.preloadImage(activity, UniteCover.getCoverUrl(cbid), null,
                object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning true marks the failure as handled, so Glide does not pass it
                        // on to the target. The card gets the default colors.
                        if (commentOfficerRoot.getTag(R.id.comment_officer_root) === this@XXReviewerDetailItem) {
                            // Skipped when the view now belongs to another item, so that item's
                            // colors are left alone.
                            applyCoverColors(activity, null, commentOfficerRoot, commentOfficerBottomBg,
                                commentOfficer666, commentOfficerRead, commentOfficerContent, null)
                        }
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Only a BitmapDrawable with a non-null bitmap leads to coloring; any
                        // other drawable leaves the card's current colors. The tag check happens
                        // later, in applyPalette.
                        if (resource is BitmapDrawable) {
                            val bitmap = resource.bitmap
                            bitmap?.let { it ->
                                applyCoverColors(
                                    activity,
                                    it,
                                    commentOfficerRoot,
                                    commentOfficerBottomBg,
                                    commentOfficer666,
                                    commentOfficerRead,
                                    commentOfficerContent,
                                    cbid
                                );
                            }
                        }
                        // Returning true tells Glide the result is handled, so the preload target
                        // is not called.
                        return true
                    }
                })
        } else {
            // With no book id, the default colors are painted right away and no image load is
            // made.
            applyCoverColors(
                activity,
                null,
                commentOfficerRoot,
                commentOfficerBottomBg,
                commentOfficer666,
                commentOfficerRead,
                commentOfficerContent,
                null
            )
        }

        commentOfficerBookName.text = data.bookDetail?.bookName

        // Opens the reader even when cbid is null; StartParams then carries a null book id.
        commentOfficerRead.setOnClickListener { openReader(cbid, activity, it); }

        // The tag summary comes from BookStoreItemUtil; the text is null when there is no book
        // detail.
        commentOfficerBookDes.text = data?.bookDetail?.let {
            BookStoreItemUtil.buildTagSummary(
                it,
                false
            )
        }
        // The same neutral_content_medium color at a 0.48 alpha adjustment is reused for the
        // reviewer name, the label and the divider below.
        commentOfficerBookDes.setTextColor(
            ResourcesCompat.getColor(
                activity.resources,
                R.color.neutral_content_medium,
                null
            ).adjustColorAlpha(0.48f)
        )

        // Only the first reviewer is shown. With no reviewers, the content, name and icon are all
        // bound to null.
        var reviewer : ReviewerInfo ?= null
        if((data.reviewers?.size ?: 0) > 0){
            reviewer = data.reviewers?.get(0)
        }
        commentOfficerContent.text = reviewer?.recWords

        reviewerName.text = reviewer?.userName
        reviewerName.setTextColor(
            ResourcesCompat.getColor(
                activity.resources,
                R.color.neutral_content_medium,
                null
            ).adjustColorAlpha(0.48f)
        )
        YWImageLoader.loadImage(reviewerIcon,reviewer?.icon,YWImageOptionUtil.getInstance().userIconCircleConfig())
        reviewerStr.setTextColor(
            ResourcesCompat.getColor(
                activity.resources,
                R.color.neutral_content_medium,
                null
            ).adjustColorAlpha(0.48f)
        )
        reviewerDivider.setBackgroundColor(
            ResourcesCompat.getColor(
                activity.resources,
                R.color.neutral_content_medium,
                null
            ).adjustColorAlpha(0.48f)
        )

        StatisticsBinder.bindStatistical(commentOfficerRoot) {
            addBookStatistics(this@XXReviewerDetailItem,it)
        }
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.comment_officer_detail_item
    }

    /**
     * A non-null cbid selects the palette path and requires bitmap to be non-null, which the !!
     * asserts; only onResourceReady calls it that way. A null cbid paints the default day or night
     * cover color at once, and every fallback uses this path.
     */
    private fun applyCoverColors(
        activity: FragmentActivity, bitmap: Bitmap?, root: View,
        bottomBg: RelativeLayout, officer666: ImageView, read: TextView,
        content: TextView, cbid: Long?
    ) {
        var color: Int
        if (cbid != null) {
            val bmp = bitmap!!
            // Palette.generate with a listener works in the background and calls back later. The
            // painting therefore happens in applyPalette, after the tag check, not here.
            Palette.from(bmp)
                .generate { palette: Palette? ->
                    applyPalette(
                        this@XXReviewerDetailItem,
                        activity,
                        root,
                        bottomBg,
                        officer666,
                        read,
                        content,
                        palette
                    )
                }
        } else {
            color = if (NightModeUtil.isDarkMode()) {
                YWResUtil.getColor(activity, R.color.xx_bookcover_night)
            } else {
                YWResUtil.getColor(activity, R.color.xx_bookcover_day)
            }

            // The card background has 12dp corners, filled with the color at a 0.06 alpha
            // adjustment to give a faint wash. The bottom strip gets the same fill, with only its
            // last two radii set to 12dp.
            root.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadius(YWCommonUtil.dpToPx(12f))
                .setSolidColor(color.adjustColorAlpha(0.06f))
                .build()
            bottomBg.background = ColorDrawableUtils.ShapeDrawableBuilder()
                .setCornerRadii(
                    0f,
                    0f,
                    YWCommonUtil.dpToPx(12f).toFloat(),
                    YWCommonUtil.dpToPx(12f).toFloat()
                )
                .setSolidColor(color.adjustColorAlpha(0.06f))
                .build()
            // The comment_officer_666 drawable is tinted with the full color, and so are the read
            // button text and the recommendation text.
            val drawable = getDrawableFromRes(R.drawable.comment_officer_666, activity)
            if (drawable is Drawable) {
                drawable.setTint(color)
            }
            officer666.background = drawable
            read.setTextColor(color)
            content.setTextColor(color)
        }
    }

    companion object{

        /**
         * Runs in the Palette callback. It returns without changing anything when the view has
         * been rebound to another item or there is no palette. When the palette has no muted
         * swatch, it falls back to the default colors.
         */
        private fun applyPalette(
            item: XXReviewerDetailItem,
            activity: FragmentActivity,
            root: View,
            bottomBg: RelativeLayout,
            officer666: ImageView,
            read: TextView,
            content: TextView,
            palette: Palette?
        ) {
            var color: Int = 0
            if (root.getTag(R.id.comment_officer_root) !== item) {
                return
            }
            if (palette == null) {
                return;
            }
            if (palette.mutedSwatch == null) {
                item.applyCoverColors(
                    activity,
                    null,
                    root,
                    bottomBg,
                    officer666,
                    read,
                    content,
                    null
                )
                return;
            }
            // The painting below matches the default branch of applyCoverColors, using the
            // adjusted muted color in place of the day or night default.
            var hsl = palette.mutedSwatch!!.getHsl()
            color = item.adjustMutedHslColor(hsl);

            root.setBackground(
                ColorDrawableUtils.ShapeDrawableBuilder()
                    .setCornerRadius(YWCommonUtil.dpToPx(12f))
                    .setSolidColor(color.adjustColorAlpha(0.06f))
                    .build()
            );

            bottomBg.setBackground(
                ColorDrawableUtils.ShapeDrawableBuilder()
                    .setCornerRadii(
                        0f,
                        0f,
                        YWCommonUtil.dpToPx(12f).toFloat(),
                        YWCommonUtil.dpToPx(12f).toFloat()
                    )
                    .setSolidColor(color.adjustColorAlpha(0.06f)).build()
            );

            // A null drawable is tolerated here; it simply clears the badge background.
            val drawable: Drawable? = getDrawableFromRes(R.drawable.comment_officer_666, activity)

            drawable?.setTint(color);

            officer666.background = drawable
            read.setTextColor(color);
            content.setTextColor(color);
        }

        private fun onBookstoreClick(activity: FragmentActivity, bookId: Long?, it: View) {
            // Passes the possibly null book id straight through, then reports the click.
            BookstoreServiceImpl.openBookDetail(activity, bookId, false);
            EventTrackAgent.onClick(it);
        }

        private fun openReader(bookId: Long?, activity: FragmentActivity, it: View) {
            val startParams = StartParams()
            startParams.bookId = bookId

            ReaderModule.openReader(activity, startParams)

            EventTrackAgent.onClick(it)
        }

        /**
         * Book exposure data is did bid, x2 2, and x5 built from the cbid as a string. That string
         * is "null" when there is no book detail.
         */
        private fun addBookStatistics(item: XXReviewerDetailItem, data: DataSet?){
            data?.also {
                it.setData("did","bid")
                it.setData("x2","2")
                it.setData("x5",AppStaticUtils.buildBidJson(item.data.bookDetail?.cbId.toString()))
            }
        }
    }

    /**
     * Writes into the given HSL array. Lightness is forced to 0.85 in dark mode and 0.2 otherwise.
     * Saturation is capped at 0.5, and raised by 0.11 when it is at or below 0.1. For example,
     * saturation 0.8 becomes 0.5, 0.05 becomes 0.16 and 0.3 stays as it is; hue is kept.
     */
    private fun adjustMutedHslColor(hsl:FloatArray) : Int{
        var colorValue = hsl.get(1)
        if (NightModeUtil.isDarkMode()) {
            hsl[2] = 0.85f // Lightness
        } else {
            hsl[2] = 0.2f // Lightness
        }
        if (colorValue >= 0.5f) {
            colorValue = 0.5f
        } else if (colorValue <= 0.1f) {
            colorValue += 0.11f
        }
        hsl[1] = colorValue;
        return ColorUtils.HSLToColor(hsl);
    }
}
