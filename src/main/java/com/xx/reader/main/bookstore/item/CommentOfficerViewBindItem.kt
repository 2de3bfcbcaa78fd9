/*
 * Fills a bookstore card with a sideways list of books, each shown with its first reviewer's
 * recommendation, and tints every book's tile from its cover. bindItem stops early when the
 * reviewer list is null or empty; otherwise it stores the RecyclerView, binds the card title and
 * installs an adapter that reads the live list. Each tile stores its book id as a view tag before
 * starting async work. The cover preload listener and the Palette callback both compare against
 * that tag, so a recycled tile that now shows another book drops the old result. applyCover takes
 * the swatch color adjusted by adjustHslColor, or a gray day/night color when there is no bitmap
 * or usable swatch.
 */
package com.xx.reader.main.bookstore.item

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.RoundImageView
import com.qq.reader.widget.UserCircleImageView
import com.xx.reader.R
import com.xx.reader.bookstore.BookstoreServiceImpl
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.xx.reader.main.bookstore.bean.ReviewerInfo
import com.xx.reader.read.ReaderModule
import com.xx.reader.reader.api.StartParams
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.component.imageloader.YWImageLoader
import org.json.JSONException
import org.json.JSONObject

/**
 * isEnabled and bindItem follow the same rule: a null or empty bookReviewerList disables the card.
 */
class CommentOfficerViewBindItem(itemData: CardRootBean) : BaseBookStoreViewBindItem(itemData) {
    /**
     * Set in bindItem and read by setupRecyclerView. If the holder has no such view it stays null,
     * and setupRecyclerView installs no adapter.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Returns false before touching any view when the reviewer list is null or empty.
     * super.bindItem runs first in every case.
     */
    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        super.bindItem(holder, activity)
        val data = itemData.bookReviewerList ?: return false
        if (data.isEmpty()) {
            return false
        }
        recyclerView = holder.getView(R.id.bookstore_comment_officer_recycler) as RecyclerView?
        recyclerView?.let {
            // One span with horizontal orientation puts all tiles in a single row that scrolls
            // sideways.
            val manager = GridLayoutManager(activity, 1)
            manager.setOrientation(GridLayoutManager.HORIZONTAL)
            it.layoutManager = manager
        }
        // The "more" link's statistics get did=reviewer_more and x2=3, which separates them from
        // the per-book clicks below (x2=2).
        BookStoreItemUtil.bindTitle(
            holder,
            activity,
            BookStoreItemUtil.TitleConfigEntry(
                title = itemData.title,
                subtitle = itemData.pushName,
                moreText = itemData.qdesc,
                moreUrl = itemData.qurl,
                moreStatistical = { stat ->
                    stat?.put("did", "reviewer_more")
                    stat?.put("x2", "3")
                }
            )
        )
        // Must run after recyclerView is assigned above. A new adapter is built on every bind.
        setupRecyclerView(activity)
        return true
    }


    private fun setupRecyclerView(activity: FragmentActivity) {
        recyclerView?.let {
            it.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                // Reads the list each time it is called, so a null list counts as 0 tiles.
                override fun getItemCount() = itemData.bookReviewerList?.size ?: 0

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val reviewerItem = itemData.bookReviewerList?.get(position)
                    val viewHolder = holder as CommentOfficerViewHolder
                    // May be null. It is used as the tag value, the cover URL source, the reader's
                    // book id and the statistics bid.
                    val bookId = reviewerItem?.bookDetail?.cbId
                    // A single lambda is built per bind and used as the tile's click listener; it
                    // opens book details and then records the click.
                    val openBookDetail: (View) -> Unit = { view: View ->
                        BookstoreServiceImpl.openBookDetail(
                            activity,
                            bookId,
                            false
                        )
                        EventTrackAgent.onClick(view)
                    }
                    viewHolder.rootView.setOnClickListener(
                        openBookDetail
                    )
                    YWImageLoader.loadImage(
                        viewHolder.bookCover,
                        UniteCover.getCoverUrl((bookId ?: 0)),
                    )
                    // The tag is written before the preload starts. Both listener callbacks and
                    // the Palette callback in applyCover check it against their captured bookId,
                    // so a rebound holder ignores results for its previous book.
                    viewHolder.rootView.setTag(R.id.comment_officer_book_cover, bookId)
                    bookId?.let {
                        // This second load of the same cover URL exists only to get a bitmap for
                        // color extraction. The visible cover comes from the loadImage call above.
                        val listener: RequestListener<Drawable> = object : RequestListener<Drawable> {
                            override fun onResourceReady(
                                resource: Drawable,
                                model: Any,
                                target: Target<Drawable>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Only a BitmapDrawable gives a bitmap. Any other drawable type,
                                // or a stale tag, leaves the tile's current colors as they are.
                                if (resource is BitmapDrawable && viewHolder.rootView.getTag(R.id.comment_officer_book_cover) == bookId) {
                                    resource.bitmap?.let { me ->
                                        applyCover(activity,me, viewHolder.rootView, viewHolder.bottomBg, viewHolder.officerBadge, viewHolder.readButton, viewHolder.content,bookId)
                                    }
                                }
                                // Returns true whether or not the colors were applied.
                                return true
                            }

                            // Returning true consumes the failure, and the card falls back to the
                            // default cover color if it still shows this book.
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                // Passing a null bookId sends applyCover down its gray path.
                                if (viewHolder.rootView.getTag(R.id.comment_officer_book_cover) == bookId) {
                                    applyCover(activity, null, viewHolder.rootView, viewHolder.bottomBg, viewHolder.officerBadge, viewHolder.readButton, viewHolder.content, null)
                                }
                                return true
                            }
                        }
                        YWImageLoader.preloadImage(activity, UniteCover.getCoverUrl((bookId)), null, listener)
                    } ?: applyCover(activity,null, viewHolder.rootView, viewHolder.bottomBg, viewHolder.officerBadge, viewHolder.readButton, viewHolder.content,bookId)
                    viewHolder.bookName.text = reviewerItem?.bookDetail?.bookName
                    viewHolder.readButton.setOnClickListener {
                        val params = StartParams().apply { this.bookId = bookId }
                        ReaderModule.openReader(activity, params)
                        EventTrackAgent.onClick(it)
                    }
                    // If bookDetail is null this sets null text, which clears any text left over
                    // from a recycled tile.
                    viewHolder.bookDesc.text = reviewerItem?.bookDetail?.let {
                        BookStoreItemUtil.buildTagSummary(it, false)
                    }
                    // The description, reviewer name, "reviewer" label and divider all use
                    // neutral_content_medium at 48% alpha.
                    viewHolder.bookDesc.setTextColor(
                        adjustColorAlpha(
                            color = ResourcesCompat.getColor(
                                activity.resources,
                                R.color.neutral_content_medium, null
                            ),
                            0.48f
                        )
                    )

                    // Only the first reviewer is shown. A null or empty reviewers list gives null,
                    // which clears the content and name texts.
                    val reviewerInfo: ReviewerInfo? = if ((reviewerItem?.reviewers?.size ?: 0) > 0) {
                        reviewerItem?.reviewers?.get(0)
                    } else {
                        null
                    }
                    viewHolder.content.text = reviewerInfo?.recWords
                    viewHolder.reviewerName.text = reviewerInfo?.userName
                    viewHolder.reviewerName.setTextColor(
                        adjustColorAlpha(
                            color = ResourcesCompat.getColor(
                                activity.resources,
                                R.color.neutral_content_medium, null
                            ),
                            0.48f
                        )
                    )

                    // Uses the circle user-icon options, so the avatar is cropped to a circle.
                    YWImageLoader.loadImage(
                        viewHolder.reviewerIcon,
                        reviewerInfo?.icon,
                        YWImageOptionUtil.getInstance().userIconCircleConfig()
                    )

                    viewHolder.reviewerStr.setTextColor(
                        adjustColorAlpha(
                            color = ResourcesCompat.getColor(
                                activity.resources,
                                R.color.neutral_content_medium, null
                            ),
                            0.48f
                        )
                    )
                    viewHolder.reviewerDivider.setBackgroundColor(
                        adjustColorAlpha(
                            color = ResourcesCompat.getColor(
                                activity.resources,
                                R.color.neutral_content_medium, null
                            ),
                            0.48f
                        )
                    )
                    // x5 carries the book id and position as JSON. For example, bookId 123 at
                    // position 0 gives {"bid":"123","index":0}. A null id becomes the string
                    // "null" through toString.
                    StatisticsBinder.bindStatistical(viewHolder.rootView) { stat ->
                        stat?.put("dt", "bid")
                        stat?.put("did", "reviewer_bid")
                        stat?.put("x2", "2")
                        stat?.put("x5", buildJson(bookId.toString(),position))
                    }
                    // The read button gets the same JSON, under the button stat name
                    // reviewer_bid_read_now.
                    val statisticalString = buildJson(bookId.toString(),position)
                    StatisticsBinder.bindStatistical(
                        viewHolder.readButton,
                        AppStaticButtonStat("reviewer_bid_read_now", statisticalString)
                    )
                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    // attachToRoot is false because the RecyclerView attaches the tile itself.
                    val view = LayoutInflater.from(activity).inflate(R.layout.comment_officer_item, parent, false)
                    return CommentOfficerViewHolder(view)
                }
            }
        }
    }

    /**
     * Puts bid as a string and index as a number. If put throws JSONException, the exception is
     * printed and whatever was already added is returned.
     */
    private fun buildJson(bookId: String,reviewPosition: Int): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("bid", bookId)
            jsonObject.put("index", reviewPosition)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObject.toString()
    }

    /**
     * Same emptiness rule as bindItem, so a card with no reviewers is not enabled.
     */
    override fun isEnabled(): Boolean {
        val data = itemData.bookReviewerList ?: return false
        return data.isNotEmpty()
    }

    override fun getLayoutId(): Int {
        return R.layout.xx_layout_bookstore_comment_officer
    }

    /**
     * Caches every child lookup once per inflated tile. The id comment_officer_book_cover also
     * serves as the tag key on rootView.
     */
    class CommentOfficerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: View = itemView
        val officerBadge: ImageView = itemView.findViewById(R.id.comment_officer_666)
        val bookCover: RoundImageView = itemView.findViewById(R.id.comment_officer_book_cover)
        val bookDesc: TextView = itemView.findViewById(R.id.comment_officer_book_des)
        val bookName: TextView = itemView.findViewById(R.id.comment_officer_book_name)
        val readButton: TextView = itemView.findViewById(R.id.comment_officer_read)
        val bottomBg: RelativeLayout = itemView.findViewById(R.id.comment_officer_bottom_bg)
        val content: TextView = itemView.findViewById(R.id.comment_officer_content)
        val reviewerName: TextView = itemView.findViewById(R.id.reviewer_name)
        val reviewerStr : TextView = itemView.findViewById(R.id.reviewer_str)
        val reviewerDivider : View = itemView.findViewById(R.id.reviewer_divider)
        val reviewerIcon = itemView.findViewById<UserCircleImageView>(R.id.reviewer_icon)
    }
}

/**
 * Tints the card with a color taken from the cover's muted swatch,
 * or with the default cover color when no book id is given.
 */
private fun CommentOfficerViewBindItem.applyCover(
    activity: FragmentActivity,
    bitmap: Bitmap?,
    rootView: View,
    bottomBg: RelativeLayout,
    officerBadge: ImageView,
    readButton: TextView,
    content: TextView,
    bookId: Long?
) {
    // Gray path. The shown callers pass a null bookId from the load failure, from a missing id, or
    // from the Palette fallback when there is no muted swatch.
    if (null== bookId) {
        // The gray color follows day or night mode.
        val grayColor: Int =
            if (NightModeUtil.isDarkMode()) YWResUtil.getColor(
                activity,
                R.color.xx_bookcover_night
            ) else YWResUtil.getColor(activity, R.color.xx_bookcover_day)
        // The tile background is the color at 6% alpha with 12dp corners. The bottom strip sets
        // only its last two corner radii to 12dp, so the two pieces join into one rounded card.
        rootView.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadius(YWCommonUtil.dpToPx(12f))
            .setSolidColor(adjustColorAlpha(color = grayColor, alpha = 0.06f))
            .build()
        bottomBg.background = ColorDrawableUtils.ShapeDrawableBuilder()
            .setCornerRadii(0f, 0f, YWCommonUtil.dpToPx(12f).toFloat(), YWCommonUtil.dpToPx(12f).toFloat())
            .setSolidColor(adjustColorAlpha(color = grayColor, alpha = 0.06f))
            .build()
        // The badge, read button and content text use the full color without the 6% alpha, so they
        // stand out against the faint background.
        val badge = getDrawableFromRes(R.drawable.comment_officer_666, activity)
        badge?.setTint(grayColor)
        officerBadge.background = badge
        readButton.setTextColor(grayColor)
        content.setTextColor(grayColor)
    } else {
        // The shown callers pass a non-null bookId only together with a decoded bitmap. Palette
        // works asynchronously, so by the time the callback runs the tile may have been rebound;
        // that is why the tag is checked again.
        Palette.from(bitmap!!).generate { palette ->
            if (palette == null || rootView.getTag(R.id.comment_officer_book_cover) != bookId) {
                return@generate
            }
            // If the cover has no muted swatch, the tile falls back to the gray path by recursing
            // with a null bookId.
            palette.mutedSwatch?.let { swatch ->
                val hslColor = adjustHslColor(swatch.hsl)
                rootView.background = ColorDrawableUtils.ShapeDrawableBuilder()
                    .setCornerRadius(YWCommonUtil.dpToPx(12f))
                    .setSolidColor(adjustColorAlpha(color = hslColor, alpha = 0.06f))
                    .build()
                bottomBg.background = ColorDrawableUtils.ShapeDrawableBuilder()
                    .setCornerRadii(0f, 0f, YWCommonUtil.dpToPx(12f).toFloat(), YWCommonUtil.dpToPx(12f).toFloat())
                    .setSolidColor(adjustColorAlpha(color = hslColor, alpha = 0.06f))
                    .build()
                val badge = getDrawableFromRes(R.drawable.comment_officer_666, activity)
                badge?.setTint(hslColor)
                officerBadge.background = badge
                readButton.setTextColor(hslColor)
                content.setTextColor(hslColor)
            } ?: applyCover(activity,null, rootView, bottomBg, officerBadge, readButton,content,null)
        }
    }
}

/**
 * Fixes the lightness for day/night mode and keeps the saturation in a readable range.
 */
private fun CommentOfficerViewBindItem.adjustHslColor(hsl: FloatArray): Int {
    // The original saturation is read before hsl is overwritten, because the new value is derived
    // from it. Changes are written into the passed array.
    val saturation = hsl[1]
    // Lightness is fixed at 0.85 in dark mode and 0.2 in light mode, whatever the cover's own
    // lightness.
    if (NightModeUtil.isDarkMode()){
        hsl[2] = 0.85f
    }else {
        hsl[2] = 0.2f
    }
    // Saturation is capped at 0.5 and very dull colors are raised. For example, 0.7 becomes 0.5,
    // 0.05 becomes 0.16, and 0.3 stays 0.3.
    hsl[1] = when {
        saturation >= 0.5f -> 0.5f
        saturation <= 0.1f -> saturation+0.11f
        else -> saturation
    }
    return ColorUtils.HSLToColor(hsl)
}
