/*
 * Base drawer for the author-word lines. It supplies the shared icons, colours and alpha
 * conversion. Each colour and icon has two variants, chosen by whether ReaderModule.miscService
 * reports the app in the foreground; a null service gives the non-dark variant.
 */
package com.xx.reader.read.ui.line.author

import android.graphics.Color
import android.graphics.drawable.Drawable
import com.qq.reader.common.Init
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.ui.line.BaseLineDrawer
import com.ixlefen.baseutil.YWResUtil

abstract class BaseAuthorWordDraw: BaseLineDrawer() {
    /**
     * Each drawable is loaded once, on first use, through Init.b and then reused for every draw.
     */
    private val mArrowIcon by lazy{
        YWResUtil.getDrawable2(Init.b,R.drawable.ic_author_arrow_right)
    }

    private val mArrowIconDark by lazy{
        YWResUtil.getDrawable2(Init.b,R.drawable.ic_author_arrow_right_dark)
    }

    private val mEditIcon by lazy{
        YWResUtil.getDrawable2(Init.b,R.drawable.ic_author_input_edit)
    }

    private val mEditIconDark by lazy{
        YWResUtil.getDrawable2(Init.b,R.drawable.ic_author_input_edit_dark)
    }

    protected fun getArrowDrawable(): Drawable {
        return if (ReaderModule.miscService?.isAppForeground() == true) {
            mArrowIconDark
        } else {
            mArrowIcon
        }
    }

    protected fun getHintColor(): Int {
        return if(ReaderModule.miscService?.isAppForeground() == true) {
            Color.parseColor("#FFFFFF")
        } else {
            Color.parseColor("#000000")
        }
    }

    /**
     * Uses the reader theme's background colour when there is one, and falls back to the fixed
     * pair only when the reader, style or theme is missing.
     */
    protected fun getThemeColor(): Int{
        return getReader()?.readerStyle?.getTheme()?.backgroundColor
            ?: if(ReaderModule.miscService?.isAppForeground() == true){
                 Color.parseColor("#111111")
            }else{
                Color.parseColor("#F6F6F6")
            }
    }

    protected fun getEditDrawable(): Drawable {
        return if (ReaderModule.miscService?.isAppForeground() == true) {
            mEditIconDark
        } else {
            mEditIcon
        }
    }

    protected fun getTextColor(): Int {
        return if(ReaderModule.miscService?.isAppForeground() == true) {
            Color.parseColor("#F6F6F6")
        } else {
            Color.parseColor("#111111")
        }
    }

    /**
     * Truncates the fraction to an int: 1f gives 255, 0.2f gives 51 and 0.04f gives 10. Inputs
     * outside 0 to 1 are not clamped.
     */
    protected fun toAlpha(alpha: Float): Int{
        return (alpha*255).toInt()
    }
}
