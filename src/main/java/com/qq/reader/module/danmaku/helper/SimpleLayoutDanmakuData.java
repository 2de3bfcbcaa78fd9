/*
 * Base for danmaku content drawn from an inflated layout. Subclasses supply the layout resource
 * and fill in the view in bindView. The needsMeasure flag tells the view when it has to bind and
 * measure again.
 */
package com.qq.reader.module.danmaku.helper;

import android.graphics.Bitmap;
import android.view.View;

import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.DanmakuLocationProvider;
import com.qq.reader.module.danmaku.provider.LocationProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Danmaku data that is rendered from an inflated layout.
 */
public abstract class SimpleLayoutDanmakuData extends Danmaku {

    /**
     * Starts true so the first measure binds; setting it back to true makes the next measure call
     * rebind, relayout and repaint.
     */
    private boolean needsMeasure = true;

    protected Map<String, Bitmap> cachedBitmaps = new HashMap<>();

    protected SimpleLayoutDanmakuData() {
        super();
    }

    @Override
    public void discard() {
        super.discard();
        cachedBitmaps.clear();
    }

    public abstract void bindView(View rootView);

    public abstract int getLayoutRes();

    /**
     * Never returns null, so the view's fallback provider is only used when a subclass overrides
     * this to return null.
     */
    public LocationProvider createLocationProvider(int width, int height) {
        return new DanmakuLocationProvider(width, height);
    }

    public boolean getNeedsMeasure() {
        return needsMeasure;
    }

    public void setNeedsMeasure(boolean needsMeasure) {
        this.needsMeasure = needsMeasure;
    }
}
