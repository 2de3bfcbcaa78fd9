/*
 * Draws a bitmap as a book seen at an angle: a narrow spine strip and the cover beside it, each
 * warped by Matrix.setPolyToPoly and filled through a BitmapShader clipped to a rounded path.
 * setImageDrawable prepares the bitmaps, shaders and gradients once per image. onDraw reads them
 * and draws the shadow, then the spine in three passes, then the cover shifted right by the
 * spine's width.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.statistics.hook.view.HookImageView;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.skinengine.IThemeAble;

public class PerspectiveImageView extends HookImageView implements IThemeAble {
    private Bitmap headBitmap;
    private Bitmap shadowBitmap;
    private Bitmap sourceImage;
    /**
     * Shared by every draw pass; onDraw switches its shader, color and alpha between passes, and
     * setImageDrawable swaps in a fresh Paint.
     */
    Paint paint = new Paint();
    BlurMaskFilter blurFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.INNER);
    /**
     * Reused for the spine and the cover: each setPolyToPoly overwrites the last mapping, so it is
     * set just before the matching setLocalMatrix and path.transform.
     */
    Matrix matrix = new Matrix();
    private final Canvas bitmapCanvas = new Canvas();
    int cornerRadius = YWCommonUtil.dpToPx(5.0f);
    /**
     * Scratch bounds, first the shadow destination and then each corner arc's box; path is
     * likewise rebuilt from reset for each outline.
     */
    RectF rect = new RectF();
    Path path = new Path();
    private BitmapShader headShader;
    private BitmapShader imageShader;
    private LinearGradient imageGradient;
    private LinearGradient headGradient;

    private final int cropOffset = YWCommonUtil.dpToPx(10.0f);

    public PerspectiveImageView(Context context) {
        super(context);
        getShadowBitmap();
    }

    /**
     * Cuts a strip width pixels wide from x = startX, covering only the top third of the rows; a
     * 318px-high bitmap gives a 106px-high strip. Bitmap.createBitmap throws
     * IllegalArgumentException if startX + width exceeds the bitmap's width.
     */
    private Bitmap cropPart(Bitmap bitmap, int startX, int width) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int height = bitmap.getHeight() / 3;
        return Bitmap.createBitmap(bitmap, startX, 0, width, height);
    }

    /**
     * Scales both axes by newHeight / height to keep the aspect ratio; a 300×400 bitmap scaled to
     * 106 uses 0.265 and comes out about 80×106. Filtering is off.
     */
    private Bitmap scaleToHeight(Bitmap bitmap, int newHeight) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        float f = (1.0f * newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(f, f);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    private Bitmap getShadowBitmap() {
        if (shadowBitmap != null) {
            shadowBitmap.isRecycled();
        }
        return shadowBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long time = System.currentTimeMillis();
        paint.setAntiAlias(true);
        // Stays 0 without a spine, so the cover starts at the left edge; with a spine it becomes
        // 6dp, the spine's drawn width.
        float leftOffset = 0f;
        // Shadow band from -12dp to 64dp across and 97dp to 110dp down; a null source rect
        // stretches the whole shadow bitmap into it.
        rect.set(-YWCommonUtil.dpToPx(12.0f), YWCommonUtil.dpToPx(97.0f), YWCommonUtil.dpToPx(64.0f), YWCommonUtil.dpToPx(110.0f));
        Bitmap shadow = getShadowBitmap();
        if (shadow != null && !shadow.isRecycled()) {
            canvas.drawBitmap(shadow, null, rect, paint);
        }

        if (headBitmap != null && !headBitmap.isRecycled()) {
            int width = headBitmap.getWidth();
            int height = headBitmap.getHeight();
            // Maps the spine's corners (top-left, bottom-left, bottom-right, top-right) to a
            // 6dp-wide quad whose left edge runs 3dp to 101dp and right edge 0 to 105dp, so the
            // left side is shorter and reads as farther away.
            matrix.setPolyToPoly(new float[]{
                            0, 0,
                            0, height,
                            width, height,
                            width, 0
                    },
                    0, new float[]{
                            0, YWCommonUtil.dpToPx(3.0f),
                            0, YWCommonUtil.dpToPx(101.0f),
                            YWCommonUtil.dpToPx(6.0f), YWCommonUtil.dpToPx(105.0f),
                            YWCommonUtil.dpToPx(6.0f), 0,
                    }, 0, 4);


            headShader.setLocalMatrix(matrix);
            path.reset();
            // The outline is built in bitmap pixels with rounded left corners and then warped by
            // the same matrix as the shader, so the corners distort along with the image.
            path.moveTo(cornerRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, height);
            path.lineTo(width - cornerRadius, height);
            rect.set(0, height - (cornerRadius * 2), cornerRadius * 2, height);

            //bottom left corner
            path.arcTo(rect, 90, 90);
            path.lineTo(0, height - cornerRadius);

            leftOffset = YWCommonUtil.dpToPx(6.0f);
            rect.set(0, 0, cornerRadius * 2, cornerRadius * 2);
            //top left corner
            path.arcTo(rect, 180, 90);
            path.close();

            path.transform(matrix);

            // Opaque black base first, so the 152-alpha image pass over it comes out darker than
            // the cover instead of showing what lies behind.
            paint.setShader(null);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);

            //bottom head img
            paint.setAlpha(152);
            paint.setShader(headShader);

            canvas.drawPath(path, paint);
            paint.setAlpha(0xFF);

            //bottom head highlight
            paint.setShader(headGradient);
            // headGradient has no local matrix, so it lies along canvas x from 0 to the spine
            // bitmap's width instead of following the warp.
            canvas.drawPath(path, paint);
            canvas.save();
        }

        //top book img
        canvas.translate(leftOffset, 0);
        if (sourceImage == null || sourceImage.isRecycled()) {
            return;
        }
        int width = sourceImage.getWidth();
        int height = sourceImage.getHeight();

        // Maps the cover to a 58dp-wide quad whose left edge runs 0 to 105dp, matching the spine's
        // right edge after the 6dp shift, and whose right edge runs 7dp to 98dp, so the cover
        // narrows away from the spine.
        matrix.setPolyToPoly(new float[]{
                        0, 0,
                        0, height,
                        width, height,
                        width, 0,
                },
                0, new float[]{
                        0, 0, //dp
                        0, YWCommonUtil.dpToPx(105.0f), //dp
                        YWCommonUtil.dpToPx(58.0f), YWCommonUtil.dpToPx(98.0f), //dp
                        YWCommonUtil.dpToPx(58.0f), YWCommonUtil.dpToPx(7.0f), //dp
                }, 0, 4);

        imageShader.setLocalMatrix(matrix);
        paint.setShader(imageShader);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(width - cornerRadius, 0);

        rect.set(width - (cornerRadius * 2), 0, width, cornerRadius * 2);
        //top right corner
        path.arcTo(rect, 270, 90);

        path.lineTo(width, height - cornerRadius);

        rect.set(width - (cornerRadius * 2), height - (cornerRadius * 2), width, height);
        //bottom right corner
        path.arcTo(rect, 0, 90);
        path.lineTo(0, height);

        path.close();
        path.transform(matrix);
        canvas.drawPath(path, paint);
        canvas.restore();
        Logger.i("PerspectiveImageView", "" + (System.currentTimeMillis() - time));

    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // A fresh Paint drops the shader, color and alpha left by the last onDraw; antialiasing is
        // turned back on there.
        paint = new Paint();
        Bitmap fullBitmap = null;
        // Only a BitmapDrawable is used; any other drawable, or null, leaves headBitmap,
        // sourceImage and the shaders as the previous call left them.
        if (getDrawable() != null) {
            if (getDrawable() instanceof BitmapDrawable) {
                fullBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
                fullBitmap = scaleToHeight(fullBitmap, YWCommonUtil.dpToPx(106.0f));
            }
        }
        // If the scaled image is 318px high and the crop 30px wide, the strip is 30×106px, and
        // scaling it back to 318px triples it to 90×318px.
        if (fullBitmap != null) {
            //cut case 1/3
            Bitmap caseBitmap = cropPart(fullBitmap, 0, cropOffset);
            //scale to height 106dp
            headBitmap = scaleToHeight(caseBitmap, YWCommonUtil.dpToPx(106.0f));
            // Paints the edge gradient once into a mutable copy of the cover. imageShader samples
            // that copy, so the 5dp shaded strip appears on the drawn cover.
            sourceImage = fullBitmap.copy(Bitmap.Config.ARGB_8888, true);
            imageGradient = new LinearGradient(0, 0, YWCommonUtil.dpToPx(5.0f), 0, 1711276032, 16777215, Shader.TileMode.REPEAT);
            Paint gradientPaint = new Paint();
            gradientPaint.setShader(imageGradient);
            bitmapCanvas.setBitmap(sourceImage);
            bitmapCanvas.drawRect(0, 0, YWCommonUtil.dpToPx(5.0f), sourceImage.getHeight(), gradientPaint);
            bitmapCanvas.setBitmap(null);
        }
        if (headBitmap == null || sourceImage == null) {
            return;
        }
        headShader = new BitmapShader(headBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        headGradient = new LinearGradient(0, 0, headBitmap.getWidth(), 0, 570425344, 13631488, Shader.TileMode.REPEAT);

        imageShader = new BitmapShader(sourceImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    public PerspectiveImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        getShadowBitmap();
    }

    public PerspectiveImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getShadowBitmap();
    }

}
