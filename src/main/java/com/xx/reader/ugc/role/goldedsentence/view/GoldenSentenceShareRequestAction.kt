/*
 * Provides a share request action for golden sentences.
 */
package com.xx.reader.ugc.role.goldedsentence.view

import android.app.Activity
import android.content.Context
import com.qq.reader.share.ShareRequestAction

class GoldenSentenceShareRequestAction(ctx: Context) : ShareRequestAction(ctx) {

    /**
     * Returns true at once. dataListener is never called and nothing is loaded.
     */
    override fun loadData(activity: Activity, dataListener: ShareRequestAction.DataLoadListener): Boolean {
        return true
    }

}
