/*
 * Provides static helpers for carousel dot indicators: a fixed 4dp margin converted to pixels, and
 * drawable ids for selected or unselected dots.
 */
package com.xx.reader.homepage.utils

import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil

class IndexUtils {
	companion object{
		@JvmStatic
		fun getDotMargin(): Int {
			return YWCommonUtil.dpToPx(4f)
		}

		@JvmStatic
		fun getPosterDotRes(isSelected: Boolean): Int {
			return if (isSelected) {
				R.drawable.icon_poster_select_dots
			} else {
			R.drawable.icon_poster_unselect_dots
			}
		}

		@JvmStatic
		fun getRolePosterDotRes(isSelected: Boolean): Int {
			// The selected drawable is shared with getPosterDotRes, so role posters differ only in
			// their unselected dot.
			return if (isSelected) {
				R.drawable.icon_poster_select_dots
			} else {
				R.drawable.icon_role_poster_unselect_dots
			}
		}
	}
}
