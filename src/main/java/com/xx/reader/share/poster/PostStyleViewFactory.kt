/*
 * Chooses which poster style view to build from a share bean's supports status. The class itself
 * is a RelativeLayout-based base holding a bean, and its companion contains the selector, which
 * returns an AbsPostStyleView or null.
 */
package com.xx.reader.share.poster

import android.content.Context
import android.util.AttributeSet

import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.xx.reader.share.XXSharePosterBean

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

abstract class PostStyleViewFactory @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HookRelativeLayout(context, attrs, defStyleAttr) {

    var bean: XXSharePosterBean? = null

    companion object {
        /**
         * Picks the poster style view by the bean's supports status (0, 1 or 2);
         * returns null for a missing or unknown status.
         */
        @JvmStatic
        fun createStyleView(
            context: Context?, bean: XXSharePosterBean?
        ): AbsPostStyleView? {
            var postStyleView: AbsPostStyleView? = null
            // A missing context, bean or pageInfo returns null before extra is read.
            if (context == null || bean == null || bean.pageInfo == null) {
                return null
            }
            val extra = bean.pageInfo?.extra

            // A null extra or a null status maps to -1, which returns null. Any other value
            // outside 0 to 2 matches no branch, so postStyleView stays null; a status of 3, for
            // example, also returns null.
            val supportsStatus = extra?.supportsStatus ?: -1
            when (supportsStatus) {
                0 -> {
                    postStyleView = PostStyleOneView(context)
                }

                1 -> {
                    postStyleView = PostStyleTwoView(context)
                }

                2 -> {
                    postStyleView = PostStyleThreeView(context)
                }
                -1 -> {
                    return null
                }
            }
            return postStyleView
        }
    }
}
