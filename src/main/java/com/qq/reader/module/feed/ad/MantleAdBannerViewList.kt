/*
 * A list of View objects whose lookup and removal overrides each pass straight to ArrayList, so it
 * behaves like an ArrayList<View> with the element type fixed to View.
 */
package com.qq.reader.module.feed.ad

import android.view.View

import java.util.ArrayList

class MantleAdBannerViewList : ArrayList<View>() {
    override fun contains(`element`: View): Boolean {
        return super.contains(`element`)
    }

    override fun indexOf(`element`: View): Int {
        return super.indexOf(`element`)
    }

    override fun lastIndexOf(`element`: View): Int {
        return super.lastIndexOf(`element`)
    }

    override fun removeAt(index: Int): View {
        return super.removeAt(index)
    }

    override fun remove(`element`: View): Boolean {
        return super.remove(`element`)
    }

}
