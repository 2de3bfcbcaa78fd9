/*
 * Defines the base for shareable poster views: each subclass names its layout, which init inflates
 * into this ConstraintLayout, and provides the poster as a bitmap plus the share text for Weibo
 * and QQ Zone.
 */
package com.xx.reader.read.ui.share

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import java.io.Serializable

abstract class BasePosterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HookConstraintLayout(context, attrs, defStyleAttr), Serializable {

    init {
        // This runs during base construction, before subclass fields are set, so getLayoutId must
        // return a constant.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
    }

    abstract fun getLayoutId(): Int

    /**
     * 生成Bitmap对象
     */
    abstract fun generateBitmap(): Bitmap

    /**
     * 微博/QQ空间 自带文案
     */
    abstract fun getWbShareContent(): String
}
