/*
 * Tab title view for the free channel that keeps the shared feed title behaviour but inflates its
 * own layout.
 */
package com.qq.reader.module.free.tabs

import android.content.Context
import android.view.View
import com.qq.reader.module.feed.widget.tabs.FeedCommonPagerTitleView
import com.xx.reader.basic.R

/** 免费频道自定义样式标题 */
class FreePagerTitleView(context: Context?) : FeedCommonPagerTitleView(context){
    var viewCache = mutableMapOf<Int, View>()
    override fun getResourceLayout()= R.layout.profileaccount_tab_item_free

}
