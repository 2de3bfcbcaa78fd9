/*
 * Builds a page color scheme from a loaded role image. Glide calls onResourceReady with the
 * decoded drawable, and its bitmap (the first frame for a GIF) goes to Palette. Palette's
 * asynchronous callback picks an HSL base color and writes four derived colors onto the
 * RoleActivity. It then paints backgrounds and a fade gradient with the third color and asks the
 * activity to refresh the views that depend on it. Both Glide callbacks return true, so Glide does
 * not hand the result on to the target.
 */
package com.xx.reader.ugc.role

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.xx.reader.R
import com.xx.reader.ugc.role.bean.RoleMainInfo
import com.ixlefen.baseutil.YWResUtil

/**
 * info and list are only held so they can be passed to applyPaletteTheme once the palette is
 * ready.
 */
class BaseInfoImageListener(
    private val info: RoleMainInfo.BaseInfo,
    private val activity: RoleActivity,
    private val list: RoleMainInfo.RankList?
) : RequestListener<Drawable> {

    private fun applyPaletteTheme(
        baseInfo: RoleMainInfo.BaseInfo,
        activity: RoleActivity,
        list: RoleMainInfo.RankList?,
        palette: Palette?
    ) {
        // The Palette callback may deliver null, and then nothing on the activity changes.
        palette ?: return

        var mutedSwatch = palette.mutedSwatch
        var hsl = FloatArray(3)
        // Without a muted swatch the base color falls back to a resource color: sex 1 picks the
        // man color, and any other value picks the woman color.
        if (mutedSwatch == null) {
            if (baseInfo.sex == 1) {
                ColorUtils.colorToHSL(
                    YWResUtil.getColor(
                        activity, R.color.xx_role_man
                    ), hsl
                )
            } else {
                ColorUtils.colorToHSL(
                    YWResUtil.getColor(
                        activity, R.color.xx_role_woman
                    ), hsl
                )
            }
        } else {
            hsl = mutedSwatch.hsl
        }

        // All four colors come from the same HSL triple, and c3Color is the one reused for every
        // background below.
        activity.c1Color = activity.limitHslToColor(hsl)
        activity.c2Color = activity.toLightColor(hsl)
        activity.c3Color = activity.toMutedColor(hsl)
        activity.c4Color = activity.toSoftColor(hsl)

        val colorDrawable = ColorDrawable(activity.c3Color)
        activity.viewPager?.background = ColorDrawable(activity.c3Color)
        activity.bookClubRoot?.background = colorDrawable
        activity.roleBottomArea?.background = ColorDrawable(activity.c3Color)

        // This runs after all four colors are assigned, as do the activity calls at the end.
        activity.applyButtonColors()
        // The three stops are evenly spaced: transparent c3 at the top, opaque c3 at the middle
        // and bottom. So the cover fades in over its upper half and is solid below.
        val colors = intArrayOf(
            ColorUtils.setAlphaComponent(activity.c3Color, 0),
            activity.c3Color,
            activity.c3Color
        )
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
        activity.coverView?.background = gradientDrawable

        // View.foreground exists only from API 23, so older devices get no overlay on the top
        // image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.topBgImg?.foreground = ColorDrawable(
                YWResUtil.getColor(
                    activity, R.color.xx_role_iv_front_color
                )
            )
        }

        activity.bindPopularityAndRank(baseInfo, list)
        activity.measureHeadArea()
        activity.applyThemeColors()
        activity.documentFragment?.refreshViewColor()
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Only GIF and bitmap drawables yield a bitmap, and any other drawable type skips theming.
        val bm = when (resource) {
            is GifDrawable -> resource.firstFrame
            is BitmapDrawable -> resource.bitmap
            else -> null
        }
        bm ?: return true
        Palette.from(bm).generate { palette ->
            applyPaletteTheme(info, activity, list, palette)
        }
        // Returning true tells Glide this listener handled the result, so the target does not
        // display the drawable itself.
        return true
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Failure is consumed too: the target's failure handling is skipped and the current colors
        // stay.
        return true
    }
}
