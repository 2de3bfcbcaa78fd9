package com.qq.reader.common.imagepicker.imgzip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Compresses one source image into the output file with an ImageZipper's settings: the sample
 * size it decodes with, the min and max bounds it scales to, the quality it starts from and the
 * size (threshold, in kilobytes) it lowers the quality to reach.
 */
class Engine {
    private final String srcPath;
    private final File outFile;

    Engine(String srcPath, File outFile) {
        this.srcPath = srcPath;
        this.outFile = outFile;
    }

    /**
     * Decodes with the sample size and writes the picture once at the zipper's quality.
     */
    ZippedImg simpleCompress(ImageZipper zipper) throws Exception {
        Bitmap bitmap = decode(zipper.getSampleSize());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format(), zipper.quality, stream);
        return write(bitmap, stream);
    }

    /**
     * Decodes with the sample size, scales into the max bounds (never below the min bounds), then
     * lowers the quality until the output fits the threshold.
     */
    ZippedImg compress(ImageZipper zipper) throws Exception {
        Bitmap bitmap = decode(zipper.getSampleSize());
        bitmap = scale(bitmap, zipper);
        int quality = zipper.quality;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format(), quality, stream);
        long limit = (long) zipper.getThreshold() << 10;
        while (limit > 0 && stream.size() > limit && quality > 10 && format() == Bitmap.CompressFormat.JPEG) {
            quality -= 10;
            stream.reset();
            bitmap.compress(format(), quality, stream);
        }
        return write(bitmap, stream);
    }

    private Bitmap decode(int sampleSize) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("can not decode " + srcPath);
        }
        return bitmap;
    }

    private Bitmap scale(Bitmap bitmap, ImageZipper zipper) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = 1f;
        if (zipper.getMaxWidth() > 0 && width > zipper.getMaxWidth()) {
            ratio = Math.min(ratio, zipper.getMaxWidth() / (float) width);
        }
        if (zipper.getMaxHeight() > 0 && height > zipper.getMaxHeight()) {
            ratio = Math.min(ratio, zipper.getMaxHeight() / (float) height);
        }
        if (zipper.getMinWidth() > 0 && width * ratio < zipper.getMinWidth()) {
            ratio = Math.max(ratio, Math.min(1f, zipper.getMinWidth() / (float) width));
        }
        if (zipper.getMinHeight() > 0 && height * ratio < zipper.getMinHeight()) {
            ratio = Math.max(ratio, Math.min(1f, zipper.getMinHeight() / (float) height));
        }
        if (ratio >= 1f) {
            return bitmap;
        }
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private Bitmap.CompressFormat format() {
        return ".png".equals(Checker.getSuffix(outFile.getPath())) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }

    private ZippedImg write(Bitmap bitmap, ByteArrayOutputStream stream) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap.recycle();
        FileOutputStream out = new FileOutputStream(outFile);
        try {
            stream.writeTo(out);
            out.flush();
        } finally {
            out.close();
        }
        return new ZippedImg(srcPath, outFile, width, height);
    }
}
