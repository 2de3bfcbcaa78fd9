/*
 * Decodes a book image file lazily and caches the bitmaps it makes. The size comes from a
 * bounds-only decode, the full bitmap is decoded on first request and again once it has been
 * recycled, and one scaled copy is kept for the last target size. Decoding goes through the given
 * bitmap processor when there is one, else through BitmapFactory.
 */
package format.epub.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlefen.reader.engine.common.IBitmapProcessor;

import format.epub.common.image.ZLFileImage;
import format.epub.paint.ZLPaintContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * The decoded pixels of a book image. The original is decoded once (through the reader's bitmap
 * processor when there is one); scaled copies are made for the size a page asks for and kept
 * while that size stays the same.
 */
public class ZLAndroidImageData {
    private final ZLFileImage image;
    private final IBitmapProcessor processor;
    private Bitmap original;
    /**
     * The single cached scaled copy and the size it was made for; -1 means none has been made yet.
     */
    private Bitmap scaled;
    private int scaledWidth = -1;
    private int scaledHeight = -1;
    /**
     * -1 until the size is first read; readSize and getOriginalBitmap fill these in.
     */
    private int width = -1;
    private int height = -1;

    ZLAndroidImageData(ZLFileImage image, IBitmapProcessor processor) {
        this.image = image;
        this.processor = processor;
    }

    /**
     * Opens a fresh stream for every decode and closes it in finally; returns null when the image
     * gives no stream.
     */
    private Bitmap decode(BitmapFactory.Options options) {
        InputStream stream = image.inputStream();
        if (stream == null) {
            return null;
        }
        try {
            return processor != null ? processor.decode(stream, options) : BitmapFactory.decodeStream(stream, null, options);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void readSize() {
        if (width < 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels. A
            // failed decode leaves the size at 0 rather than -1, so it is not tried again.
            options.inJustDecodeBounds = true;
            decode(options);
            width = Math.max(options.outWidth, 0);
            height = Math.max(options.outHeight, 0);
        }
    }

    /** Width of the image in pixels (0 when it can't be decoded). */
    public int getWidth() {
        readSize();
        return width;
    }

    public int getHeight() {
        readSize();
        return height;
    }

    public synchronized Bitmap getOriginalBitmap() {
        if (original == null || original.isRecycled()) {
            original = decode(new BitmapFactory.Options());
            if (original != null) {
                // A full decode also refreshes the size fields from the real bitmap.
                width = original.getWidth();
                height = original.getHeight();
            }
        }
        return original;
    }

    public Bitmap getBitmap() {
        return getOriginalBitmap();
    }

    /** The image fitted into maxWidth x maxHeight as the scaling type says. */
    public synchronized Bitmap getBitmap(int maxWidth, int maxHeight, ZLPaintContext.ScalingType scaling) {
        Bitmap source = getOriginalBitmap();
        // A null source, a non-positive bound or OriginalSize all return the unscaled bitmap.
        if (source == null || maxWidth <= 0 || maxHeight <= 0 || scaling == ZLPaintContext.ScalingType.OriginalSize) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int targetW;
        int targetH;
        switch (scaling) {
            case FILLSCREEN:
            case FULLSCREEN:
                targetW = maxWidth;
                targetH = maxHeight;
                // FILLSCREEN stretches to exactly maxWidth x maxHeight. FULLSCREEN scales by the
                // smaller ratio instead: 800x400 into 600x600 gives ratio 0.75, so 600x300.
                if (scaling == ZLPaintContext.ScalingType.FULLSCREEN) {
                    float ratio = Math.min((float) maxWidth / w, (float) maxHeight / h);
                    targetW = Math.round(w * ratio);
                    targetH = Math.round(h * ratio);
                }
                break;
            case SCALEWIDTH:
                targetW = maxWidth;
                targetH = Math.max(1, Math.round((float) h * maxWidth / w));
                break;
            case IntegerCoefficient:
                int coefficient = 1;
                // The divisor grows until both sides fit. For 1300x500 into 600x600, a divisor of
                // 2 gives 650, still too wide, and 3 gives 433x166. The loop also stops before
                // w/(c+1) would reach 0.
                while (w / (coefficient + 1) >= 1 && (w / coefficient > maxWidth || h / coefficient > maxHeight)) {
                    coefficient++;
                }
                targetW = w / coefficient;
                targetH = h / coefficient;
                break;
            case FitMaximum:
            default:
                // Never enlarges, because the ratio is capped at 1: 300x200 into 600x600 stays
                // 300x200, and the source itself is returned.
                float ratio = Math.min(1f, Math.min((float) maxWidth / w, (float) maxHeight / h));
                targetW = Math.max(1, Math.round(w * ratio));
                targetH = Math.max(1, Math.round(h * ratio));
                break;
        }
        if (targetW == w && targetH == h) {
            return source;
        }
        // Only one scaled copy is kept, and asking for a different target size replaces it.
        if (scaled == null || scaled.isRecycled() || scaledWidth != targetW || scaledHeight != targetH) {
            scaled = Bitmap.createScaledBitmap(source, targetW, targetH, true);
            scaledWidth = targetW;
            scaledHeight = targetH;
        }
        return scaled;
    }
}
