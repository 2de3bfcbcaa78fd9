/*
 * Maps bookstore-zone URL actions to zone numbers and opens that zone through
 * MainBridge.jumpToBookstoreZone on bindActivity; each matched branch returns true, and unmatched
 * actions return false.
 */
package com.qq.reader.common.qurl.impl

import android.app.Activity
import com.qq.reader.common.qurl.URLServer
import com.xx.reader.MainBridge

class URLServerOfZone(
    activity: Activity,
    serverAction: String,
    s: String?
) : URLServer(activity, serverAction, s) {

    override fun initValidActions(mMatchServerActionPool: MutableList<String>) {
        // The four names registered here match the four branches of parserURL one for one, so
        // adding an action needs both.
        mMatchServerActionPool.add("free")
        mMatchServerActionPool.add("finish")
        mMatchServerActionPool.add("short")
        mMatchServerActionPool.add("guo")
    }

    override fun parserURL(): Boolean {
        when (serverAction) {
            "finish" -> {
                val activity = bindActivity
                // Zone numbers per action: finish 2, guo 8, free 3, short 7; they are passed to
                // MainBridge as given.
                MainBridge.jumpToBookstoreZone(activity, 2)
                return true
            }
            "guo" -> {
                val activity = bindActivity
                MainBridge.jumpToBookstoreZone(activity, 8)
                return true
            }
            "free" -> {
                val activity = bindActivity
                MainBridge.jumpToBookstoreZone(activity, 3)
                return true
            }
            "short" -> {
                val activity = bindActivity
                MainBridge.jumpToBookstoreZone(activity, 7)
                return true
            }
        }
        return false
    }

    companion object
}
