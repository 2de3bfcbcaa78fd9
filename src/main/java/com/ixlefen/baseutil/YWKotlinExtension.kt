package com.ixlefen.baseutil

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.qq.reader.common.utils.YWUrlUtil

import java.math.BigDecimal

/**
 * Kotlin扩展工具类
 *
 */
/**
 * 拼接URL参数
 *
 * @param key 参数名
 * @param value 参数值
 * @return 拼接后的URL
 * example:
 * val url1 = url.addUrlParam("key1", "#ffffff")
 */
fun String.addUrlParam(key: String, value: String?): String {
    return YWUrlUtil.getBuilder(this).addParam(key, value).toString()
}

/**
 * 颜色透明度增减处理
 *
 * @param alphaChange               叠加值 [0, 1]。值越小，结果颜色越浅
 * @return                          处理后的颜色值
 * example:
 * val alphaColor = Color.WHITE.adjustColorAlpha(0.2f)
 */
fun Int.adjustColorAlpha(alphaChange: Float): Int {
    // Scales the existing alpha rather than replacing it, truncating toward zero. For example,
    // alpha 0x80 (128) with 0.5f gives 64, and an opaque colour with 0.2f gives 51.
    return Color.argb(
        (Color.alpha(this) * alphaChange).toInt(), Color.red(this), Color.green(this), Color.blue(
            this
        )
    )
}

/**
 * dp转int
 * example:
 * val dpInt = 20.toDimensionInt()
 */
fun Int.toDimensionInt(): Int {
    return YWCommonUtil.dpToPx(this.toFloat())
}

/**
 * dp转float
 * example:
 * val dpFloat = 20.toDimensionFloat()
 */
fun Int.toDimensionFloat(): Float {
    return YWCommonUtil.dpToPxFloat(this.toFloat())
}

/**
 * 设置View的Visibility为gone
 *
 * example:
 * button.setGone()
 */
fun View.setGone() {
    this.visibility = View.GONE
}

/**
 * 设置View的Visibility为 VISIBLE
 *
 * example:
 * button.setVisible()
 */
fun View.setVisible() {
    this.visibility = View.VISIBLE
}

/**
 *返回View是否可见
 * @return true - 可见 VISIBLE，false  - 不可见
 *
 * example:
 * button.isVisible() - Boolean
 */
fun View.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}

/**
 *将某个资源文件的layout加载成View
 * @param context                   上下文
 * @param root                      布局
 * @param attachToRoot              是否绑定到root
 * @return                          加载成功的View
 *
 * example:
 * val view = R.layout.view_tail_psd_layout.inflateLayout(context)
 */
@JvmOverloads
fun Int.inflateLayout(
    context: Context,
    root: ViewGroup? = null,
    attachToRoot: Boolean = root != null,
): View {
    // attachToRoot is true only when a root is given. With a null root, LayoutInflater ignores the
    // layout_ params of the inflated root element.
    return LayoutInflater.from(context).inflate(this, root, attachToRoot)
}

/**
 * 将某个资源文件的color读取出来
 * @param context                   上下文
 * @return                          色值
 *
 * example:
 * val viewBgColor = R.color.qqreader_primary.getColorFromRes(context)
 */
fun Int.getColorFromRes(context: Context): Int {
    return ContextCompat.getColor(context, this)
}

/**
 * 获取指定的Drawable
 *
 * @param context 上下文
 * @return drawable
 *
 * example:
 * val viewBgDrawable = R.drawable.bg_dlg_base.getDrawableFromRes(context)
 */
fun Int.getDrawableFromRes(context: Context): Drawable? {
    return context.resources.getDrawable(this)
}

/**
 * 读取某个资源文件的dimen（像素值）
 *
 * example:
 * val textSize = R.dimen.text_size_class_3.getDimension(context)
 */
fun Int.getDimension(context: Context): Float {
    return context.resources.getDimension(this)
}

/**
 * 获取指定的格式化字符串
 *
 * @param context 上下文
 * @param params 参数
 * @return String
 *
 * example:
 * val stringCut = R.string.cloudnote_net_result_other.getStringFormatted( context,"就是快快快")
 */
fun Int.getStringFormatted(context: Context, vararg params: Any?): String {
    // The spread passes each param as its own format argument. Without it, the array would fill a
    // single placeholder.
    return context.getString(this, *params)
}

/**
 *
 * Int范围内 Float加0.5f取整
 *
 * example:
 * 1.0f.roundFloatToInt() - Int
 */
fun Float.roundFloatToInt(): Int {
    // This rounds halves up for non-negative values, so 1.5f gives 2. Negatives truncate toward
    // zero, so -1.6f gives -1.
    return (this + 0.5f).toInt()
}

/**
 * Int范围内 Float类型透明度值
 *
 * example:
 * 1.0f.alphaFloatToInt() - Int
 */
fun Float.alphaFloatToInt(): Int {
    // Input in [0, 1] maps to [0, 255]. For example, 0.5f gives 127.5 + 0.5 = 128.
    return (this * 255 + 0.5f).toInt()
}

fun Long.formatFenToYuan(): String {
    // The amount is in fen (1/100 yuan). For example, 12345 gives "123.45", 5 gives "0.05" and
    // -150 gives "-1.50".
    return BigDecimal(this).movePointLeft(2).toPlainString()
}

/**
 * The same helpers called as plain functions: color with its alpha scaled, resource colour and drawable, dp to px,
 * fen to yuan.
 */
@JvmName("adjustColorAlphaOf")
fun adjustColorAlpha(color: Int, alpha: Float): Int = color.adjustColorAlpha(alpha)

@JvmName("getColorFromResOf")
fun getColorFromRes(resId: Int, context: Context): Int = resId.getColorFromRes(context)

@JvmName("getDrawableFromResOf")
fun getDrawableFromRes(resId: Int, context: Context): Drawable? = resId.getDrawableFromRes(context)

@JvmName("toDimensionIntOf")
fun toDimensionInt(dp: Int): Int = dp.toDimensionInt()

@JvmName("toDimensionFloatOf")
fun toDimensionFloat(dp: Int): Float = dp.toDimensionFloat()

@JvmName("formatFenToYuanOf")
fun formatFenToYuan(fen: Long): String = fen.formatFenToYuan()

