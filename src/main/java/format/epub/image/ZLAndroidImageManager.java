package format.epub.image;

import android.content.Context;

import com.ixlefen.reader.engine.common.IBitmapProcessor;
import com.ixlefen.reader.engine.common.IReadSettingProvider;

import format.epub.common.image.ZLFileImage;
import format.epub.common.image.ZLImage;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes and keeps the book's images for the epub renderer; init at engine start, release when
 * the engine closes.
 */
public final class ZLAndroidImageManager {
    private static ZLAndroidImageManager instance;
    private final Context context;
    private final Map<String, ZLAndroidImageData> cache = new HashMap<>();

    private ZLAndroidImageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ZLAndroidImageManager(context);
        }
    }

    public static synchronized ZLAndroidImageManager getInstance() {
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public Context getContext() {
        return context;
    }

    /** The decoded data of a file image, one per uri; null for an image that isn't a file. */
    public synchronized ZLAndroidImageData getImageData(ZLImage image, IBitmapProcessor processor, IReadSettingProvider settingProvider) {
        if (!(image instanceof ZLFileImage)) {
            return null;
        }
        ZLAndroidImageData data = cache.get(image.getUri());
        if (data == null) {
            data = new ZLAndroidImageData((ZLFileImage) image, processor);
            cache.put(image.getUri(), data);
        }
        return data;
    }
}
