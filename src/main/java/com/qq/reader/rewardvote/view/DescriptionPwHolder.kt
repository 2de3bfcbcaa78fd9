/*
 * Fills the views of a description popup from a DescriptionPwModel: titles, ticket text, author
 * and note text, four images and an optional text colour. Child views are found through
 * findCachedView, which memoises findViewById results per id in viewCache, so repeated binds skip
 * the view-tree search. bind is the single entry point and hands the ticket row to updateTicket.
 */
package com.qq.reader.rewardvote.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.qq.reader.rewardvote.R
import com.qq.reader.rewardvote.model.DescriptionPwModel
import com.qq.reader.view.RoundImageView
import com.ixlefen.component.imageloader.RequestOptionsConfig
import com.ixlefen.component.imageloader.YWImageLoader

import kotlinx.android.extensions.LayoutContainer

class DescriptionPwHolder(
    override val containerView: View
) :
    LayoutContainer {

    private val viewCache = mutableMapOf<Int, View?>()

    fun findCachedView(viewId: Int): View? {
        // getOrPut treats a stored null like a missing key, so an id that is absent from the
        // layout is searched for again on every call rather than cached.
        return viewCache.getOrPut(viewId) { containerView.findViewById<View?>(viewId) }
    }

    /**
     * Built once per holder and used only for the avatar, which is circle-cropped and shows the
     * default user icon both while loading and on error.
     */
    private val requestConfig = RequestOptionsConfig.getDefaultConfig()
        .newBuilder()
        .placeholder(R.drawable.skin_user_center_default_user_icon)
        .error(R.drawable.skin_user_center_default_user_icon)
        .circleCrop(true)
        .build()

    fun bind(info: DescriptionPwModel) {
        (findCachedView(R.id.bixinPopTitle) as TextView).text = info.title
        (findCachedView(R.id.bixinPopQuota) as TextView).text = info.caption

        updateTicket(info)

        // These two visibilities are set to fixed values on every bind; no model field picks
        // between them.
        findCachedView(R.id.worldMsgCheer)!!.visibility = View.GONE
        findCachedView(R.id.worldMsgNor)!!.visibility = View.VISIBLE

        (findCachedView(R.id.tvAuthor) as TextView).text = info.description

        (findCachedView(R.id.tvContent) as TextView).text = info.note ?: ""

        // Only the avatar gets requestConfig. The other three images load with the loader's
        // default options.
        YWImageLoader.loadImage(findCachedView(R.id.ivAuthor) as ImageView?, info.button, requestConfig)
        YWImageLoader.loadImage(findCachedView(R.id.ivRightGift) as ImageView?, info.hint)
        YWImageLoader.loadImage(findCachedView(R.id.ivLeftCover) as ImageView?, info.subtitle)
        YWImageLoader.loadImage(findCachedView(R.id.ivBg) as RoundImageView?, info.label)

        //换皮
        info.color?.let { color ->
            (findCachedView(R.id.tvAuthor) as TextView).setTextColor(color.toInt())
            (findCachedView(R.id.tvContent) as TextView).setTextColor(color.toInt())
            (findCachedView(R.id.tvRead) as TextView).setTextColor(color.toInt())
        }
    }

    private fun updateTicket(info: DescriptionPwModel) {
        // Both null and whitespace-only footers count as empty and hide the ticket text and its
        // tag. Otherwise the ticket view is shown with the footer text.
        info.footer.let { text ->
            if (text.isNullOrBlank()) {
                (findCachedView(R.id.bixinPopTicket) as TextView).visibility = View.GONE
                (findCachedView(R.id.bixinPopTicketTag) as TextView).visibility = View.GONE

            } else {
                (findCachedView(R.id.bixinPopTicket) as TextView).visibility = View.VISIBLE
                (findCachedView(R.id.bixinPopTicket) as TextView).text = info.footer
            }
        }
    }

}
