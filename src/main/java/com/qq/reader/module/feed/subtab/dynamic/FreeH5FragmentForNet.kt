/*
 * Supplies the top-bar colors and immersive flag of a free-tab H5 page from the tab info it is
 * given. When that info is not a FreeTabInfo, it falls back to fixed blue and gray defaults.
 */
package com.qq.reader.module.feed.subtab.dynamic

import com.qq.reader.module.feed.subtab.free.model.FreeTabInfo
import com.qq.reader.widget.TabInfo
import com.xx.pay.R

class FreeH5FragmentForNet : FeedH5FragmentOfFreeTab() {
    private var tabInfo: TabInfo? = null

    /**
     * Returns four slots: selected text color, other text color, a background value, then other
     * text color again. Text colors are resolved through resources, while the background slot
     * carries the raw value; full-screen mode forces the translucent drawable.
     */
    override fun getTopColorsNoScrollTop(): IntArray {
        return if (tabInfo is FreeTabInfo) {
            (tabInfo as FreeTabInfo).let {
                intArrayOf(
                    resources.getColor(it.selfTxtColor),
                    resources.getColor(it.otherTxtColor),
                    if (it.isFullScreenMode) R.drawable.translucent else it.selfBgColor,
                    resources.getColor(it.otherTxtColor)
                )
            }
        } else {
            intArrayOf(
                resources.getColor(R.color.common_color_blue500),
                resources.getColor(R.color.common_color_gray900),
                R.drawable.translucent,
                resources.getColor(R.color.common_color_gray900)
            )
        }
    }

    /**
     * The scrolled-state counterpart, using the slide fields; unlike the unscrolled case,
     * full-screen mode does not override the background here.
     */
    override fun getTopColorsScrollTop(): IntArray {
        return if (tabInfo is FreeTabInfo) {
            (tabInfo as FreeTabInfo).let {
                intArrayOf(
                    resources.getColor(it.slideSelfTxtColor),
                    resources.getColor(it.slideOtherTxtColor),
                    it.slideSelfBgColor,
                    resources.getColor(it.slideOtherTxtColor)
                )
            }
        } else {
            intArrayOf(
                resources.getColor(R.color.common_color_blue500),
                resources.getColor(R.color.common_color_gray900),
                R.drawable.skin_gray0,
                resources.getColor(R.color.common_color_gray900)
            )
        }
    }

    /**
     * Immersive mode follows the tab's full-screen flag and is off for any other tab type.
     */
    override fun needImm(): Boolean {
        return if (tabInfo is FreeTabInfo) {
            (tabInfo as FreeTabInfo).isFullScreenMode
        } else {
            false
        }
    }

    /**
     * Until this is called, every getter returns its defaults.
     */
    override fun setTabInfo(tabInfo: TabInfo?) {
        this.tabInfo = tabInfo
    }
}
