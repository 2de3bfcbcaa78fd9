/*
 * Resolves reader colors and background drawables for a theme id. Ids up to 5 read the requested
 * attribute from a style or theme resource. Larger ids take their values from the theme data of
 * ReaderModule.readBackgroundService, with colors picked according to whether the app is in the
 * foreground. Background bitmaps for those larger themes are decoded from day or dark image paths,
 * cropped to the screen ratio and cached in object-level fields tied to the last theme id. These
 * fields are shared by all callers.
 */
package com.xx.reader.read

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.core.graphics.ColorUtils
import com.qq.reader.component.logger.Logger
import com.ixlefen.baseutil.YWBitmapUtil
import com.ixlefen.baseutil.YWXXBitMapUtils

object ReadResUtils {


    /**
     * Resolves the color through resolveColor and applies it as a single-color tint, so invalid
     * input tints the image black.
     */
    fun tintImageView(
        context: Context?, styleRes: Int, themeId: Int,
        @AttrRes attrRes: Int,
        imageView: ImageView?
    ) {
        val colorInt = resolveColor(context, styleRes, themeId, attrRes)
        imageView?.imageTintList = ColorStateList.valueOf(colorInt);
    }

    fun resolveColor(
        context: Context?, styleRes: Int, themeId: Int,
        @AttrRes attrRes: Int
    ): Int {
        // styleRes may be 0 but attrRes must be positive. A null context or a failed check returns
        // black.
        if(context!=null&& styleRes>=0 && attrRes >0){
            // The name is used only in the log lines. An id that the resources do not know throws
            // Resources.NotFoundException here.
            val type = context.resources.getResourceName(attrRes)
            // A missing misc service counts as not in the foreground, so targetColor receives
            // false.
            val foregrounded = ReaderModule.miscService?.isAppForeground() ?: false
            // themes above 5 take their colors from the background service
            if(themeId>5){
                val themeData = ReaderModule.readBackgroundService?.getThemeData(themeId)
                // Each known attribute maps to one theme-data color, with a fixed fallback when
                // the service, the theme data or the field is null. Unknown attributes get white.
                val colorInt: Int = when(attrRes){
                    R.attr.colorPanel -> themeData?.viewPanelColor?.targetColor(foregrounded) ?: Color.WHITE
                    R.attr.colorText -> themeData?.viewTextColor?.targetColor(foregrounded) ?: Color.BLACK
                    R.attr.colorBackground -> themeData?.backgroundColor?.targetColor(foregrounded) ?: Color.WHITE
                    R.attr.colorHighlight -> themeData?.viewHighlightColor?.targetColor(foregrounded) ?: Color.RED
                    R.attr.colorHighlightCover -> {
                        val colorInt = themeData?.viewHighlightColor?.targetColor(foregrounded) ?: Color.RED
                        // An alpha of 51 out of 255 keeps the highlight color at 20% opacity.
                        ColorUtils.setAlphaComponent(colorInt,51);
                    }else ->{
                        Color.WHITE
                    }
                }
                Logger.d("ReadResUtils","type = $type" + " " + " color ${Integer.toHexString(colorInt)}")
                return colorInt;
            }else{
                val intArray = intArrayOf(
                    attrRes
                )
                // Reads the single requested attribute from styleRes at index 0, defaulting to
                // black when it is unset. The TypedArray is recycled before returning.
                val obtainStyledAttributes = context.obtainStyledAttributes(styleRes, intArray)
                val color = obtainStyledAttributes.getColor(0, Color.BLACK)
                obtainStyledAttributes.recycle()
                Logger.d("ReadResUtils","type = $type" + " color ${Integer.toHexString(color)}")
                return color
            }
        }else{
            return Color.BLACK
        }
    }

    fun resolveColorFromTheme(context: Context?,theme: Resources.Theme?,@AttrRes attrRes: Int,themeId: Int):Int{
        if(context!=null && theme !=null&& attrRes > 0){
            if(themeId > 5){
                // Passes 100 as styleRes. That branch of resolveColor only checks that styleRes is
                // non-negative and never reads the style.
                return resolveColor(context,100,themeId,attrRes);
            }
            val intArray = intArrayOf(
                attrRes
            )
            // For themes up to 5, the attribute is read from the given theme rather than from a
            // style resource.
            val obtainStyledAttributes = theme.obtainStyledAttributes(intArray)
            val color = obtainStyledAttributes.getColor(0, Color.BLACK)
            obtainStyledAttributes.recycle()
            return color
        }else{
            return Color.BLACK
        }
    }

    /**
     * The theme id that the cached backgrounds were decoded for. It starts at -1, which can never
     * match here because this path only runs for ids above 5.
     */
    private var currentThemeId: Int = -1;
    /**
     * Cropped day and night backgrounds. Both are cleared when a different theme id is requested.
     */
    private var dayBackground: Drawable? = null
    private var nightBackground:Drawable? = null;

    fun resolveDrawable(context: Context?, styleRes: Int, themeId: Int, @AttrRes attrRes: Int):Drawable?{
        if(context!=null&& styleRes>=0 && attrRes >0){
            var drawable : Drawable? = null;
            if(themeId >5){
                val themeData = ReaderModule.readBackgroundService?.getThemeData(themeId);
                Logger.d("ReadResUtils ","themeId $themeId currentThemeId $currentThemeId")
                if(themeData!=null){
                   // cached backgrounds belong to currentThemeId only
                   if(themeId != currentThemeId){
                       dayBackground = null;
                       nightBackground = null;
                   }
                    when(attrRes){
                        R.attr.drawableBackground -> {
                           // A cache hit needs the same theme and a stored drawable. A failed
                           // decode stores nothing, so the next call decodes again.
                           if(currentThemeId == themeId && dayBackground!=null){
                                return dayBackground;
                            }
                            // The id is set before decoding. A later call for this same theme
                            // therefore skips the reset above and keeps the other cached
                            // background.
                            currentThemeId = themeId;
                            // A null path or a failed decode returns null here; it does not fall
                            // back to the style attribute.
                            val decodeFile = YWBitmapUtil.decodeFile(themeData.viewBackgroundImagePath?.dayReaderPath);
                            if(decodeFile!=null){
                                val processedBitmap = YWXXBitMapUtils.cropToScreenRatio(decodeFile)
                                drawable = BitmapDrawable(context.resources, processedBitmap);
                                dayBackground = drawable;
                            }
                            return drawable;
                        }

                        R.attr.drawableBackgroundNight -> {
                            if(currentThemeId == themeId && nightBackground!=null){
                                return nightBackground;
                            }
                            currentThemeId = themeId;
                            val decodeFile = YWBitmapUtil.decodeFile(themeData.viewBackgroundImagePath?.darkReaderPath);
                            if(decodeFile!=null){
                                val processedBitmap = YWXXBitMapUtils.cropToScreenRatio(decodeFile)
                                drawable = BitmapDrawable(context.resources, processedBitmap);
                                nightBackground = drawable;
                            }
                            return drawable;
                        }
                    }


                }
            }
            // Reached for themes up to 5, when theme data is missing, or for attributes other than
            // the two backgrounds. It resolves from styleRes, and the drawable may be null if the
            // attribute is unset.
            val drawableArray = intArrayOf(
                attrRes
            )
            val obtainStyledAttributes = context.obtainStyledAttributes(styleRes, drawableArray)
            val resolvedDrawable = obtainStyledAttributes.getDrawable(0)
            obtainStyledAttributes.recycle();
            return resolvedDrawable
        }else{
            return null
        }
    }


}
