/*
 * Compresses one image file into a new file in a cache directory, configured through a Builder.
 * with(context) returns a Builder whose setters hold quality, sampling, threshold and size limits.
 * Builder.compress builds a fresh ImageZipper from them and runs compress, which hands the source
 * path and a new output path to Engine. Engine reads the settings back through the getters and the
 * quality field. handleMessage, on a main-looper Handler, turns message codes into
 * OnCompressListener calls.
 */
package com.qq.reader.common.imagepicker.imgzip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageZipper implements Handler.Callback {
    private List<String> paths;
    private String cacheDir;
    @Nullable
    private OnCompressListener listener;
    int quality;
    private int threshold;
    private int sampleSize;
    private int minWidth;
    private int minHeight;
    private int maxHeight;
    private int maxWidth;
    /**
     * Bound to the main looper, so listener calls made through handleMessage run on the UI thread.
     */
    Handler handler;

    private ImageZipper(Builder builder) {
        this.paths = builder.paths;
        this.cacheDir = builder.cacheDir;
        this.listener = builder.listener;
        this.quality = builder.quality;
        this.threshold = builder.threshold;
        this.sampleSize = builder.sampleSize;
        this.minWidth = builder.minWidth;
        this.minHeight = builder.minHeight;
        this.maxHeight = builder.maxHeight;
        this.maxWidth = builder.maxWidth;
        handler = new Handler(Looper.getMainLooper(), this);
    }

    @WorkerThread
    private ZippedImg compress(String imagePath, Context context) throws Exception {
        Engine engine = new Engine(imagePath, this.createOutputFile(context, Checker.getSuffix(imagePath)));
        if (Checker.isImage(imagePath)) {
            if (!Checker.needCompress(this.quality, imagePath) && this.getMaxWidth() <= 0 && this.getMaxHeight() <= 0) {
                return engine.simpleCompress(this);
            }
            return engine.compress(this);
        }
        return null;
    }

    @Nullable
    private File getDefaultCacheDir(Context context) {
        return this.getCacheDir(context, "XXReader/img");
    }

    @Nullable
    private File getCacheDir(Context context, String cacheName) {
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            File cacheFile = new File(externalCacheDir, cacheName);
            return (cacheFile.mkdirs() || cacheFile.exists()
                    && cacheFile.isDirectory()) ? cacheFile : null;
        } else {
            if (Log.isLoggable("ImageZipper", Log.ERROR)) {
                Log.e("ImageZipper", "default disk cache dir is null");
            }

            return null;
        }
    }

    /**
     * cacheDir is resolved once: first the default external subdirectory, then the internal cache
     * dir, and it is stored for reuse. The name is the current millis, then a random 0 to 999,
     * then the suffix as given, or ".jpg" when the suffix is empty. For example, millis T, random
     * 42 and an empty suffix give cacheDir/T42.jpg. Only a File path is built here, and nothing is
     * written.
     */
    final File createOutputFile(Context context, String uri) {
        if (TextUtils.isEmpty(this.cacheDir)) {
            File defaultDir = this.getDefaultCacheDir(context);
            if (defaultDir == null) {
                defaultDir = context.getCacheDir();
            }
            this.cacheDir = defaultDir.getAbsolutePath();
        }


        String outputPath = new StringBuilder(this.cacheDir) .append("/") .append(System.currentTimeMillis()).append((int)(Math.random() * 1000)). append( TextUtils.isEmpty(uri) ? ".jpg" : uri).toString();

        return new File(outputPath);
    }

    public static ImageZipper.Builder with(Context context) {
        return new Builder(context);
    }

    public int getSampleSize() {
        return this.sampleSize;
    }

    @Override
    public boolean handleMessage(Message msg) {
        OnCompressListener listener = this.listener;
        if (listener == null) {
            return false;
        } else {
            switch (msg.what) {
                case 0:
                    listener.onSuccess((File) msg.obj);
                    break;
                case 1:
                    listener.onStart();
                    break;
                case 2:
                    listener.onError((Throwable) msg.obj);
                    break;
                case 3:
                    listener.onComplete();
                    break;
                default:
                    break;
            }

            return false;
        }
    }
    public int getMinWidth() {
        return this.minWidth;
    }

    public int getThreshold() {
        return this.threshold;
    }

    public int getMinHeight() {
        return this.minHeight;
    }

    public int getMaxHeight() {
        return this.maxHeight;
    }

    public int getMaxWidth() {
        return this.maxWidth;
    }

    public static class Builder {
        private Context context;
        private List<String> paths;
        private String cacheDir;
        @Nullable
        private OnCompressListener listener;
        /**
         * Defaults are quality 100, threshold 2000 and sample size 1. The size limits default to
         * 0, which compress treats as unset.
         */
        private int quality = 100;
        private int threshold = 2000;
        private int sampleSize = 1;
        private int minWidth;
        private int minHeight;
        private int maxHeight;
        private int maxWidth;

        Builder(Context context) {
            this.context = context;
            this.paths = new ArrayList<>();
        }

        private ImageZipper build() {
            return new ImageZipper(this);
        }

        /**
         * Sample size 4 is forced whenever a max dimension is set. Order matters: setSampleSize
         * called after setMaxWidth or setMaxHeight overrides the 4, while a value set before is
         * replaced by it.
         */
        private void enforceSampleSize() {
            if (this.sampleSize != 4) {
                sampleSize = 4;
            }
        }

        @Nullable
        public ZippedImg compress(String imagePath) throws Exception {
            return build().compress(imagePath, context);
        }

        public ImageZipper.Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public ImageZipper.Builder setSampleSize(int sampleSize) {
            this.sampleSize = sampleSize;
            return this;
        }

        public ImageZipper.Builder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public ImageZipper.Builder setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public ImageZipper.Builder setMaxHeight(int maxHeight) {
            this.enforceSampleSize();
            this.maxHeight = maxHeight;
            return this;
        }

        public ImageZipper.Builder setMaxWidth(int maxWidth) {
            this.enforceSampleSize();
            this.maxWidth = maxWidth;
            return this;
        }
    }
}
