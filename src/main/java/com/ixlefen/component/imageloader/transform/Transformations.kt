/*
 * Bitmap transformations for Glide, each a KeyedTransformation whose constructor arguments form
 * its cache key. Some draw the source onto a new ARGB_8888 bitmap taken from Glide's pool through
 * argb. The others start from TransformationUtils' circle or rounded-corner output and paint rings
 * or a border over it. drawRing is shared by the two circle-border classes.
 */
package com.ixlefen.component.imageloader.transform

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.ixlefen.component.imageloader.transform.internal.FastBlur
import com.ixlefen.component.imageloader.transform.internal.blur

/**
 * Glide's BitmapPool.get hands out a cleared bitmap, possibly a reused one. setHasAlpha(true)
 * keeps transparent areas transparent when the result is drawn.
 */
private fun argb(pool: BitmapPool, width: Int, height: Int): Bitmap =
    pool.get(width, height, Bitmap.Config.ARGB_8888).apply { setHasAlpha(true) }

/** Gaussian-like blur of the given radius, done on a copy scaled down by 4 to keep it cheap. */
class BlurTransformation(context: Context, private val radius: Int) : KeyedTransformation(radius) {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Example: a 1000x600 source becomes 250x150 before blurring, and the blurred result is
        // returned at that smaller size. maxOf keeps a side of 1 for sources narrower than 4 px.
        val sample = 4
        val w = maxOf(1, toTransform.width / sample)
        val h = maxOf(1, toTransform.height / sample)
        val bitmap = argb(pool, w, h)
        val canvas = Canvas(bitmap)
        // Scaling the canvas lets a single drawBitmap fit the whole source into the smaller
        // bitmap. The filter flag smooths the downscale.
        canvas.scale(1f / sample, 1f / sample)
        canvas.drawBitmap(toTransform, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        return FastBlur.blur(bitmap, radius)
    }
}

/** Desaturates the image to grey. */
class GrayscaleTransformation : KeyedTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = argb(pool, toTransform.width, toTransform.height)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Saturation 0 turns every pixel into its grey value while alpha is kept.
        paint.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })
        Canvas(bitmap).drawBitmap(toTransform, 0f, 0f, paint)
        return bitmap
    }
}

/** Crops the centre square to a circle. */
class CircleTransformation : KeyedTransformation() {
    /**
     * TransformationUtils.circleCrop returns a square of the smaller out dimension, with the
     * circle inscribed in it.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
}

/** Circle crop with a ring of borderWidth px in borderColor drawn over its edge. */
open class CircleBorderTransformation(private val borderWidth: Int, private val borderColor: Int) :
    KeyedTransformation(borderWidth, borderColor) {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        // Inset 0 puts the ring flush with the circle's outer edge.
        drawRing(Canvas(bitmap), bitmap.width, borderWidth, borderColor, 0f)
        return bitmap
    }
}

/**
 * A stroke is centred on its path, so the radius is pulled in by half the width to keep the whole
 * stroke inside. Example: size 100, width 4, inset 0 gives radius 48, and the stroke spans 46 to
 * 50. Only size is used for both axes, so the canvas must be square, as circleCrop's output is.
 */
internal fun drawRing(canvas: Canvas, size: Int, width: Int, color: Int, inset: Float) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.style = Paint.Style.STROKE
    paint.strokeWidth = width.toFloat()
    paint.color = color
    canvas.drawCircle(size / 2f, size / 2f, size / 2f - inset - width / 2f, paint)
}

/**
 * Circle with an outer border ring and, inside it, a padding ring of paddingColor between the
 * border and the picture.
 */
class CircleBorderWithPaddingTransformation(
    private val borderWidth: Int, private val borderColor: Int,
    private val paddingWidth: Int, private val paddingColor: Int
) : KeyedTransformation(borderWidth, borderColor, paddingWidth, paddingColor) {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        val canvas = Canvas(bitmap)
        // The padding ring is inset by borderWidth so that it sits just inside the border.
        // Example: size 100, border 4, padding 6 puts the padding at 40 to 46 and the border at 46
        // to 50.
        drawRing(canvas, bitmap.width, paddingWidth, paddingColor, borderWidth.toFloat())
        drawRing(canvas, bitmap.width, borderWidth, borderColor, 0f)
        return bitmap
    }
}

/** Rounds all four corners by radius px. */
class RoundTransformation(private val radius: Int) : KeyedTransformation(radius) {
    /**
     * All four corners use the same radius in pixels of the bitmap.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radius)
}

/** Rounds each corner by its own radius in px. */
class RoundDetailTransformation(
    private val topLeft: Int, private val topRight: Int,
    private val bottomLeft: Int, private val bottomRight: Int
) : KeyedTransformation(topLeft, topRight, bottomLeft, bottomRight) {
    /**
     * TransformationUtils takes the radii as top-left, top-right, bottom-right, bottom-left, hence
     * the swap against this constructor's order.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(
            pool, toTransform, topLeft.toFloat(), topRight.toFloat(), bottomRight.toFloat(), bottomLeft.toFloat()
        )
}

/** Rounded corners with a border of borderWidth px in borderColor along the rounded edge. */
class RoundBorderTransformation(
    private val radius: Int, private val borderWidth: Float, private val borderColor: Int
) : KeyedTransformation(radius, borderWidth, borderColor) {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = TransformationUtils.roundedCorners(pool, toTransform, radius)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderWidth
        paint.color = borderColor
        // The rectangle is inset by half the stroke so the whole border lies inside the bitmap.
        // Example: borderWidth 4 gives a rectangle from 2 to width-2.
        val half = borderWidth / 2
        val rect = RectF(half, half, bitmap.width - half, bitmap.height - half)
        Canvas(bitmap).drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        return bitmap
    }
}

/** Lays a colour (usually translucent) over the whole image. */
class MaskColorTransformation(private val color: Int) : KeyedTransformation(color) {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = argb(pool, toTransform.width, toTransform.height)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        // SRC_ATOP tints only where the image has alpha, so transparent pixels stay transparent.
        canvas.drawColor(color, PorterDuff.Mode.SRC_ATOP)
        return bitmap
    }
}

/**
 * Keeps the image only where the mask drawable is opaque. The mask is drawn centred at scale
 * times the image size.
 */
class MaskShapeTransformation(private val mask: Drawable, private val scale: Float) :
    KeyedTransformation(System.identityHashCode(mask), scale) {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val w = toTransform.width
        val h = toTransform.height
        val bitmap = argb(pool, w, h)
        val canvas = Canvas(bitmap)
        // Example: w=200, h=100, scale 0.8 gives mw=160 and mh=80, so the bounds are (20, 10, 180,
        // 90).
        val mw = (w * scale).toInt()
        val mh = (h * scale).toInt()
        mask.setBounds((w - mw) / 2, (h - mh) / 2, (w + mw) / 2, (h + mh) / 2)
        mask.draw(canvas)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // SRC_IN keeps the source, here the image supplied through the shader, only where the mask
        // already drew alpha. The clamped shader maps image pixels 1:1 onto the full-size
        // rectangle.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), paint)
        return bitmap
    }
}
