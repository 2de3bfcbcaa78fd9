/*
 * Shows a rotating banner of ad images on the new-user page. bindItem finds the ViewFlipper in the
 * holder, sets its alpha for night mode, rebuilds one image page per ad and starts or stops
 * flipping. Each page loads its picture with Glide, opens the ad's destination URL when clicked
 * and carries a click statistic holding the ad id as JSON. isEnabled turns the item off when there
 * are no ads, matching bindItem's false return.
 */
package com.xx.reader.newuser.exclusivepage.item

import android.view.View
import android.widget.ImageView
import android.widget.ViewFlipper

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookImageView
import com.xx.reader.R
import com.xx.reader.newuser.exclusivepage.XXNewUserExclusivePageViewModel
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusivePageBookAd
import com.xx.reader.newuser.exclusivepage.bean.NewUserExclusivePageBookData
import com.ixlefen.baseutil.YWCollectionUtil

import org.json.JSONException
import org.json.JSONObject

class NewUserAdViewItem(viewModel: XXNewUserExclusivePageViewModel, data: NewUserExclusivePageBookData) : BaseCommonViewBindItem<NewUserExclusivePageBookData>(data) {

    /**
     * Reassigned on every bind from the holder, so it points at whichever flipper was bound last.
     */
    private var adFlipper: ViewFlipper? = null


    /**
     * Wraps the id in a one-key object, e.g. id 7 gives {"aid":7}; a JSONException is ignored and
     * the object is returned as it stands.
     */
    private fun buildAidJson(aid: Int?): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("aid", aid)
        } catch (ignore: JSONException) {
        }
        return jsonObject.toString()
    }


    /**
     * The ad may be null, so its image URL, destination and id all pass on as null.
     */
    private fun createAdView(activity: FragmentActivity, ad: NewUserExclusivePageBookAd?): ImageView {
        val imageView = HookImageView(activity)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        Glide.with(activity).load(ad?.resourceUrl).into(imageView)
        imageView.setOnClickListener { view -> onAdClick(activity, ad, view) }
        val aidStat = AppStaticButtonStat("aid", buildAidJson(ad?.id))
        StatisticsBinder.bindStatistical(imageView, aidStat)
        return imageView
    }

    /**
     * Opens the destination first, then reports the click for the tapped view.
     */
    private fun onAdClick(activity: FragmentActivity, ad: NewUserExclusivePageBookAd?, view: View) {
        URLCenter.excuteURL(activity, ad?.destUrl)
        EventTrackAgent.onClick(view)
    }

    override fun bindItem(holder: CommonViewHolder, activity: FragmentActivity): Boolean {
        adFlipper = holder.getView(R.id.new_user_vf)
        if (NightModeUtil.isDarkMode()) {
            adFlipper?.alpha = 0.9f
        } else {
            adFlipper?.alpha = 1f
        }
        val adInfo = getItemData().adInfo
        val adList = adInfo?.ads
        // A null or empty list returns false before the flipper is cleared.
        if (adList == null || adList.isEmpty()) {
            return false
        }
        // Clearing first keeps a rebind from adding a second copy of each page to a reused
        // flipper.
        adFlipper?.removeAllViews()
        adList.forEach { ad ->
            adFlipper?.addView(createAdView(activity, ad))
        }
        // Only rotate when there is more than one ad
        if (adList.size > 1) {
            adFlipper?.startFlipping()
        } else {
            adFlipper?.stopFlipping()
        }
        return true
    }

    override fun isEnabled(): Boolean {
        // Same null-or-empty test as bindItem, so an item with no ads is disabled whatever the
        // base class returns.
        if (getItemData().adInfo?.ads.isNullOrEmpty()) {
            return false
        }
        return super.isEnabled()
    }


    override fun getLayoutId(): Int {
        return R.layout.xx_layout_new_user_ad
    }
}
