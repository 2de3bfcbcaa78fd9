/*
 * Supplies the tab title view for the reward/vote tabs: it inflates reward_vote_tab_item, centers
 * it at wrap-content width and full height, and hands its tab_text TextView to the base class as
 * titleText.
 */
package com.qq.reader.rewardvote.tab

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.qq.reader.module.feed.widget.tabs.XXCommonPagerTitleView
import com.qq.reader.rewardvote.R

class RewardVotePagerTitleView(context: Context) : XXCommonPagerTitleView(context) {
    override fun initView() {
        // Inflated with attachToRoot false so that setContentView attaches it with the layout
        // params built below.
        val view = LayoutInflater.from(context).inflate(R.layout.reward_vote_tab_item, this, false)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.gravity = Gravity.CENTER
        setContentView(view, lp)
        titleText = findViewById<View>(R.id.tab_text) as TextView
    }


}
