/*
 * Routes card URLs to screens. initValidActions registers "home" and "rightsDetail" as accepted
 * actions, and parserURL opens the card activity or the rights detail page for them. parserURL
 * returns false for any other action.
 */
package com.xx.reader.main.enjoycard

import android.app.Activity
import com.qq.reader.common.qurl.URLServer
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.component.logger.Logger

class URLServerOfEnjoyCard(activity: Activity?, url: String?, title: String?) : URLServer(activity, url, title) {
    override fun initValidActions(tempKeyList: MutableList<String>?) {
       tempKeyList?.add("home")
       tempKeyList?.add("rightsDetail")
    }


    override fun parserURL(): Boolean {
        val urlAction = serverAction
        if (urlAction == "home"){
            Logger.i("URLServerOfEnjoyCard", "跳转到畅享卡主页")
            EnjoyCardActivity.start(bindActivity)
            return true
        }else if (urlAction == "rightsDetail"){
            Logger.i("URLServerOfEnjoyCard", "跳转到畅享卡详情页")
            // rightsDetail returns true even when parameterMap is null, so the URL counts as
            // handled although nothing opens.
            if (parameterMap != null) {
                // The whole map goes on; the detail page reads "index" from it.
                JumpActivityUtil.goEnjoyCardRightsDetail(bindActivity, parameterMap)
            }
            return true
        }
        return false
    }

    companion object
}
