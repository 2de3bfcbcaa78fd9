package com.ixlefen.baseutil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * 资源工具类
 */
public class YWResUtil {

	/**
	 * dip转化成px
	 *
	 * @param dip dip，密度无关像素
	 * @return px 像素
	 */
	public static int dipToPx(int dip) {
		// Uses the system display metrics, not a context's, and truncates: at density 1.5, 3 dip
		// gives 4.5 and returns 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, Resources.getSystem().getDisplayMetrics());
	}

	/**
	 * 读取颜色。如果发生异常，返回默认
	 *
	 * @param context 安卓上下文
	 * @param id      资源id：{@link R.color.xxx}
	 * @return 颜色值，如果context为null或者id为负，则返回0
	 */
	public static int getColor(Context context, int id) {
		// The result is 0 on a null context, a negative id or a missing resource; 0 is also fully
		// transparent.
		int result = 0;
		if (context != null && id >= 0) {
			try {
				// Only NotFoundException is caught; any other exception reaches the caller.
				result = ContextCompat.getColor(context, id);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 读取颜色ColorStateList。如果发生异常，返回默认
	 */
	public static ColorStateList getColorStateList(Context context, int id) {
		ColorStateList result = null;
		if (context != null && id >= 0) {
			try {
				result = ContextCompat.getColorStateList(context, id);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 读取尺寸。如果发生异常，返回默认
	 *
	 * @param context 安卓上下文
	 * @param id      资源id：{@link R.dimen.xxx}
	 * @return 尺寸值px，如果context为null或者id为负，则返回0
	 */
	public static float getDimension2(Context context, int id) {
		float result = 0;
		if (context != null && id >= 0) {
			try {
				result = context.getResources().getDimension(id);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 读取尺寸。如果发生异常，返回默认
	 *
	 * @param context 安卓上下文
	 * @param id      资源id：{@link R.dimen.xxx}
	 * @return 尺寸值px，如果context为null或者id为负，则返回0
	 */
	public static int getDimensionPixelOffset2(Context context, int id) {
		int result = 0;
		if (context != null && id >= 0) {
			try {
				result = context.getResources().getDimensionPixelOffset(id);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 读取可绘制对象。如果发生异常，返回默认。
	 *
	 * @param context 安卓上下文
	 * @param id      资源id：{@link R.drawable.xxx}
	 * @return 可绘制对象，如果context为null或者id为负，则返回null
	 */
	public static Drawable getDrawable2(Context context, int id) {
		Drawable result = null;
		if (context != null && id >= 0) {
			try {
				// The single-argument getDrawable takes no theme.
				result = context.getResources().getDrawable(id);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 读取字符串。如果发生异常，返回默认。
	 *
	 * @param context 安卓上下文
	 * @param id      资源id：{@link R.string.xxx}
	 * @return 字符串，如果context为null或者id为负，则返回""
	 */
	public static String getString2(Context context, int id) {
		// Defaults to an empty string, not null, so the result can be used without a null check.
		String result = "";
		if (context != null && id >= 0) {
			try {
				result = context.getResources().getString(id);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * @param context      安卓上下文
	 * @param style        attr 所属style
	 * @param attr         资源id：{@link R.xxx}
	 * @return 在{@code style}下{@code attr}的颜色值，参数无效时返回黑色
	 */
	public static int getStyledColor(Context context, int style, int attr) {
		// A style of 0 passes this check; attr must be positive.
		if (context != null && style >= 0 && attr > 0) {
			TypedArray ta = context.obtainStyledAttributes(style, new int[]{attr});
			int color = ta.getColor(0, Color.BLACK);
			// The TypedArray is recycled once the colour is read and must not be used afterwards.
			ta.recycle();
			return color;
		}
		return Color.BLACK;
	}
}
