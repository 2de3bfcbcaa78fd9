package format.epub.paint;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.ixlefen.reader.engine.common.IReadSettingProvider;

/** Where a bitmap goes when it is scaled into an area: the rect starts at (left, 0), its bottom is the scaled height. */
public final class BitmapScaleHelper {

    private BitmapScaleHelper() {
    }

    /**
     * FILLSCREEN and FULLSCREEN cover the whole maxWidth x maxHeight keeping the ratio (FULLSCREEN
     * fits instead of covering), SCALEWIDTH takes the full width, OriginalSize keeps the size; the
     * rest fit into maxWidth x maxHeightLimit without enlarging.
     */
    public static Rect getScaledRect(Bitmap bitmap, int maxWidth, int maxHeight, int left, int maxHeightLimit,
                                     ZLPaintContext.ScalingType scaling, IReadSettingProvider settings) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= 0 || h <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return new Rect(left, 0, left + Math.max(w, 0), Math.max(h, 0));
        }
        float ratio;
        switch (scaling) {
            case FILLSCREEN:
                ratio = Math.max((float) maxWidth / w, (float) maxHeight / h);
                break;
            case FULLSCREEN:
                ratio = Math.min((float) maxWidth / w, (float) maxHeight / h);
                break;
            case SCALEWIDTH:
                ratio = (float) maxWidth / w;
                break;
            case OriginalSize:
                ratio = 1f;
                break;
            default:
                ratio = Math.min(1f, Math.min((float) maxWidth / w, (float) Math.max(1, maxHeightLimit) / h));
                break;
        }
        int width = Math.round(w * ratio);
        int height = Math.round(h * ratio);
        int x = scaling == ZLPaintContext.ScalingType.FILLSCREEN ? left + (maxWidth - width) / 2 : left;
        return new Rect(x, 0, x + width, height);
    }
}
