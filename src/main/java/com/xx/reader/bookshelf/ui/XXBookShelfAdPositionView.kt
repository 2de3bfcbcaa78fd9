/*
 * A bookshelf advertising banner made of an image and a close button. All three constructors
 * inflate the same layout into this view and keep references to the two images. setData either
 * hides both views when it gets null, or loads the ad image, makes the image open the ad's
 * activity URL, and makes the close button hide the banner. Both views are then shown.
 */
package com.xx.reader.bookshelf.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.XXBookShelfAdInfo
import com.ixlefen.component.imageloader.YWImageLoader

class XXBookShelfAdPositionView : HookConstraintLayout  {
    /**
     * Stays null if the layout lacks the id; every use goes through a safe call.
     */
    private var closeButton: ImageView? = null
    private var adImageView: ImageView? = null
    /**
     * All three constructors repeat the same inflation and lookups, so changes to the layout
     * wiring must be made in each.
     */
    constructor(context: Context) : super(context){
        LayoutInflater.from(context).inflate(R.layout.xx_bookshelf_ad_position_layout,this,true)
        closeButton = findViewById(R.id.bookshelf_advertisement_close)
        adImageView = findViewById(R.id.bookshelf_advertisement_position_img)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        LayoutInflater.from(context).inflate(R.layout.xx_bookshelf_ad_position_layout,this,true)
        closeButton = findViewById(R.id.bookshelf_advertisement_close)
        adImageView = findViewById(R.id.bookshelf_advertisement_position_img)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.xx_bookshelf_ad_position_layout,this,true)
        closeButton = findViewById(R.id.bookshelf_advertisement_close)
        adImageView = findViewById(R.id.bookshelf_advertisement_position_img)
    }

    /**
     * 传null时会隐藏广告位
     */
    fun setData(xxBookShelfAdInfo: XXBookShelfAdInfo?, activity: Activity?) {
        // Listeners set by an earlier call stay attached, but the views are hidden.
        if (xxBookShelfAdInfo == null) {
            adImageView?.setVisibility(GONE)
            closeButton?.setVisibility(GONE)
            return
        }
        // Closing only hides the views and keeps no record of it, so a later non-null setData
        // shows the banner again.
        closeButton?.setOnClickListener {
            adImageView?.setVisibility(GONE)
            closeButton?.setVisibility(GONE)
            EventTrackAgent.onClick(it)
        }
        YWImageLoader.loadImage(
            adImageView,
            xxBookShelfAdInfo.adverImageUrl
        )
        adImageView?.setOnClickListener {
            try {
                // Errors from opening the URL are printed and swallowed, so click tracking below
                // still runs.
                URLCenter.excuteURL(activity, xxBookShelfAdInfo.activityUrl)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            EventTrackAgent.onClick(it)
        }
        // Set last so a banner hidden by an earlier null call or by close becomes visible again.
        adImageView?.setVisibility(VISIBLE)
        closeButton?.setVisibility(VISIBLE)
    }
}
