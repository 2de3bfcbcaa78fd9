/*
 * Book advertising covers ad config lookup for a book at several docking positions, display checks
 * and display for a single BookAdConfigBean, mission ads opened from a FragmentActivity, and
 * reward claims. canShowAd and showAd both accept a null config.
 */
package com.xx.reader.api.service

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.xx.reader.api.bean.BookAdConfigBean
import com.xx.reader.api.bean.Mission
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.bean.RewardReceiveResult
import com.xx.reader.api.listener.CommonCallback

interface IBookAdvService {
    fun queryAdConfig(bookId: Long?, dockingPositions: IntArray, callback: CommonCallback<List<BookAdConfigBean>>?)
    fun openMissionAd(activity: FragmentActivity, isAutoBuy: Boolean, mission: Mission?, payType: String)
    fun canShowAd(config: BookAdConfigBean?): Boolean
    fun showAd(config: BookAdConfigBean?)
    /**
     * The result comes back as MutableLiveData instead of through a callback, so callers observe
     * it to get the NetResult.
     */
    fun receiveReward(userIds: List<Int>): MutableLiveData<NetResult<RewardReceiveResult>>
}
