/*
 * Feeds a bubble-barrage widget with chat-like rows, each showing a circular user icon, an
 * optional gift image, an optional "X<count>" ticket label, a name and a message. Items live in a
 * mutable list. Every insert or clear calls notifyDataSetChanged, so the widget redraws the whole
 * set. Rows flagged isOwner get a rounded translucent red background; the other rows use a
 * drawable resource.
 */
package com.qq.reader.rewardvote.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.qq.reader.common.Init
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.qrbubblebarrage.QRBubbleBarrage
import com.qq.reader.rewardvote.R
import com.qq.reader.rewardvote.model.RVBubbleBarrageItemModel
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.RequestOptionsConfig
import com.ixlefen.component.imageloader.YWImageLoader

class RVBubbleBarrageAdapter(private val context: Context) :
    QRBubbleBarrage.Adapter<RVBubbleBarrageAdapter.MyViewHolder>() {

    /**
     * Bound by position in bindViewHolder. addItem and addItems accept indices from 0 to the
     * current size, and any other index throws.
     */
    private val items = mutableListOf<RVBubbleBarrageItemModel>()
    private val requestConfig = RequestOptionsConfig.getDefaultConfig()
        .newBuilder()
        .placeholder(R.drawable.skin_user_center_default_user_icon)
        .error(R.drawable.skin_user_center_default_user_icon)
        .circleCrop(true)
        .build()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each call redraws the full set, so adding in bulk through addItems costs one refresh instead
     * of one per item.
     */
    fun addItem(index: Int, item: RVBubbleBarrageItemModel) {
        items.add(index, item)
        notifyDataSetChanged()
    }

    fun addItems(index: Int, item: List<RVBubbleBarrageItemModel>) {
        items.addAll(index, item)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }


    override fun bindViewHolder(holder: MyViewHolder, position: Int) {
        val item = items[position]


        YWImageLoader.loadImage(holder.userIconView, item.userIcon, requestConfig)

        // A null or blank giftUrl hides the gift image. Otherwise the image is made visible again
        // before loading, in case an earlier bind had hidden it.
        if (item.giftUrl.isNullOrBlank()) {
            holder.giftView.visibility = View.GONE
        } else {
            holder.giftView.visibility = View.VISIBLE
            YWImageLoader.loadImage(holder.giftView, item.giftUrl)
        }

        // The label is shown only when a count is present. For example, a count of 5 displays
        // "X5".
        if (item.ticketCount != null) {
            holder.ticketCountView.text = buildCountText(item.ticketCount!!.toInt())

            holder.ticketCountView.visibility = View.VISIBLE
        } else {
            holder.ticketCountView.visibility = View.GONE
        }

        holder.userNameView.text = item.userName
        holder.contentView.text = item.content

        // Both branches set the background and both text colours, so a holder bound again for the
        // other kind of row does not keep the old look.
        if (item.isOwner) {
            val startColor = YWResUtil.getColor(context, R.color.keep_red600)
            // The owner background is keep_red600 at 15% alpha with 8 dp corners.
            val endColor = ColorDrawableUtils.applyAlpha(startColor, 0.15F)
            val bgDrawable =
                ColorDrawableUtils.ShapeDrawableBuilder()
                    .setCornerRadius(YWCommonUtil.dpToPx(8F))
                    .setSolidColor(endColor)
                    .build()
            holder.itemView.background = bgDrawable
            holder.userNameView.setTextColor(YWResUtil.getColor(context, R.color.keep_gray400))
            holder.contentView.setTextColor(YWResUtil.getColor(context, R.color.keep_gray300))
        } else {
            holder.contentView.setTextColor(YWResUtil.getColor(context, R.color.keep_gray300))
            holder.userNameView.setTextColor(YWResUtil.getColor(context, R.color.keep_gray400))
            holder.itemView.setBackgroundResource(R.drawable.bg_bubble_barrage_other)
        }

    }

    /**
     * The size span runs from index 1 to the end, so only the digits take the text_size_class_8
     * size and the leading "X" keeps the view's own size. For example, "X25" resizes "25".
     */
    private fun buildCountText(count: Int): CharSequence {
        val str = "X$count"

        val spannableString = SpannableString(str)

        // The dimension is read from the application context's resources, not from the adapter's
        // context.
        val dimen =
            Init.applicationContext.resources.getDimensionPixelOffset(com.qq.reader.rewardvote.R.dimen.text_size_class_8)
        spannableString.setSpan(
            AbsoluteSizeSpan(dimen), 1, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return spannableString
    }

    /**
     * Inflating with a null parent means the item layout's root layout parameters are not applied
     * against any parent.
     */
    override fun createViewHolder(viewGroup: View, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(context)
                .inflate(com.qq.reader.rewardvote.R.layout.bubble_barrage_item_view, null)
        )
    }

    /**
     * Finds each of the five child views once, when the holder is created, so binding only sets
     * their content.
     */
    class MyViewHolder(itemView: View) : QRBubbleBarrage.ViewHolder(itemView) {
        val ticketCountView: TextView = itemView.findViewById(R.id.tvTicketCount)
        val userNameView: TextView = itemView.findViewById(R.id.tvUserName)
        val contentView: TextView = itemView.findViewById(R.id.tvContent)
        val userIconView: ImageView = itemView.findViewById(R.id.ivUserIcon)
        val giftView: ImageView = itemView.findViewById(R.id.ivGift)
    }
}
