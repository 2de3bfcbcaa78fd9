package com.ixlefen.baseutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.ixlefen.component.imageloader.transform.internal.FastBlur;
import com.ixlefen.component.imageloader.transform.internal.FastBlurExtKt;
import com.xx.reader.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers. Paths that are not absolute are taken relative to the app's files directory.
 */
public class YWBitmapUtil {

    private static File resolve(String path) {
        File f = new File(path);
        if (f.isAbsolute()) {
            return f;
        }
        Context context = BaseApplication.getInstance();
        return context == null ? f : new File(context.getFilesDir(), path);
    }

    /** The part of bitmap inside rect (clipped to the bitmap); null for no bitmap or an empty part. */
    public static Bitmap cropBitmap(Bitmap bitmap, android.graphics.Rect rect) {
        if (bitmap == null || rect == null) {
            return null;
        }
        android.graphics.Rect r = new android.graphics.Rect(rect);
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || r.width() <= 0 || r.height() <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    /** Blurs bitmap with the given radius; in place when canReuseInBitmap and the bitmap is mutable, else on a copy. */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap target = (canReuseInBitmap && bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888)
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return com.ixlefen.component.imageloader.transform.internal.FastBlurExtKt.blur(
                com.ixlefen.component.imageloader.transform.internal.FastBlur.Companion, target, radius);
    }

    /** Draws over a blurred bitmap: the blurred result's canvas goes to drawer before it is returned. */
    public static Bitmap blurBitmap(Bitmap bitmap, boolean canReuseInBitmap, int radius, BlurCanvasDrawer drawer) {
        Bitmap blurred = blurBitmap(bitmap, radius, canReuseInBitmap);
        if (blurred != null && drawer != null) {
            if (!blurred.isMutable()) {
                blurred = blurred.copy(Bitmap.Config.ARGB_8888, true);
            }
            drawer.draw(new android.graphics.Canvas(blurred));
        }
        return blurred;
    }

    /** What blurBitmap's caller draws over the blurred bitmap. */
    public interface BlurCanvasDrawer {
        void draw(android.graphics.Canvas canvas);
    }

    public static Bitmap decodeFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(resolve(path).getPath());
    }

    public static Bitmap loadBitmap(String path) {
        return decodeFile(path);
    }

    /** Decoded at the smallest power-of-two sample that keeps it at least reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight, boolean rgb565) {
        if (path == null) {
            return null;
        }
        String p = resolve(path).getPath();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(p, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        if (rgb565) {
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        return BitmapFactory.decodeFile(p, opts);
    }

    /** JPEG bytes no larger than maxKb, lowering quality (then size) until they fit. */
    public static byte[] compressToBytes(Bitmap bitmap, float maxKb) {
        Bitmap current = bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        while (true) {
            out.reset();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            if (out.size() / 1024f <= maxKb || (quality <= 10 && current.getWidth() <= 16)) {
                return out.toByteArray();
            }
            if (quality > 10) {
                quality -= 10;
            } else {
                current = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
                        Math.max(1, current.getHeight() / 2), true);
            }
        }
    }

    /**
     * Bytes in the given format no larger than maxKb: JPEG as above; a format that keeps no quality (PNG) comes
     * down in size only.
     */
    public static byte[] compressToBytes(Bitmap bitmap, float maxKb, Bitmap.CompressFormat format) {
        if (format == Bitmap.CompressFormat.JPEG) {
            return compressToBytes(bitmap, maxKb);
        }
        Bitmap current = bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            out.reset();
            current.compress(format, 100, out);
            if (out.size() / 1024f <= maxKb || current.getWidth() <= 16) {
                return out.toByteArray();
            }
            current = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
                    Math.max(1, current.getHeight() / 2), true);
        }
    }

    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /**
     * Blurred copy of the bitmap with the given radius. With reuse true (null counts as false) the
     * bitmap itself is blurred in place when it is mutable.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, Boolean reuse) {
        if (bitmap == null) {
            return null;
        }
        Bitmap target = Boolean.TRUE.equals(reuse) && bitmap.isMutable()
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return FastBlurExtKt.blur(FastBlur.Companion, target, radius);
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        if (bitmap == null || bitmap.getWidth() == 0 || width <= 0) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scaled to the height, keeping the aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int height) {
        if (bitmap == null || bitmap.getHeight() == 0 || height <= 0) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * (height / (float) bitmap.getHeight())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** JPEG bytes of the bitmap at the given quality (0-100). */
    public static byte[] bitmapToByteArray(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        return path != null && saveBitmap(bitmap, resolve(path), quality);
    }

    /** PNG unless the name ends in .jpg/.jpeg/.webp; true on success. */
    public static boolean saveBitmap(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        String name = file.getName().toLowerCase();
        Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg") ? Bitmap.CompressFormat.JPEG
                : name.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
