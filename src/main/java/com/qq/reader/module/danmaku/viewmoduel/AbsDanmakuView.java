/*
 * Base for danmaku views that measure themselves into bounds, draw into a bitmap and report screen
 * edges from a location provider. The constructor gets its provider from the overridable
 * createLocationProvider and sets up the paint. It then calls initViews, and then reset, which
 * binds the data through onBind. Views are reused: reset rebinds a new danmaku and restarts the
 * provider, while recycle drops the data, and both hand any bitmap back to the config's factory.
 * computePositions measures before asking the provider for the offset, so the bounds are known
 * before the edges are derived.
 */
package com.qq.reader.module.danmaku.viewmoduel;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.provider.DanmakuLocationProvider;
import com.qq.reader.module.danmaku.provider.LocationProvider;
import com.xx.reader.R;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbsDanmakuView<T extends Danmaku> implements IDanmakuView {

    protected Rect[] rects;
    protected Bitmap bitmap;
    /**
     * This one array is reused for every computePositions result: left edge, then right edge.
     */
    protected int[] positions = new int[2];
    protected RectF bounds = new RectF();
    protected Paint paint = new Paint();
    /**
     * Set once the bitmap content has been drawn; reset and recycle clear it so a rebound view
     * draws again.
     */
    protected AtomicBoolean rendered = new AtomicBoolean();
    protected Danmaku danmaku;
    private final int viewType;
    protected DanmakuConfig config;
    protected  LocationProvider locationProvider;

    public AbsDanmakuView(T danmaku, int width, int height, DanmakuConfig config) {
        this.danmaku = danmaku;
        // Taken from the first danmaku only; reset does not update it.
        this.viewType = danmaku.getType();
        this.config = config;
        // createLocationProvider, initViews and onBind are called from this constructor, so
        // subclass overrides run before the subclass's own field initializers.
        this.locationProvider = createLocationProvider(width,height);
        paint.setColor(Color.BLUE);
        paint.setAntiAlias(true);
        if (this.config != null
                && this.config.getContext() != null) {
            paint.setTextSize(this.config.getContext().getResources().getDimensionPixelSize(R.dimen.danmaku_txt_dp));
        }
        // danmaku is assigned above first because initViews implementations may read it through
        // getDanmaku().
        this.initViews(danmaku);
        this.reset(danmaku,width,height);
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    @Override
    public void reset(Danmaku danmaku,int width,int height) {
        this.danmaku = danmaku;
        this.rendered.set(false);
        this.bounds.setEmpty();
        getLocationProvider().resize(width,height);
        this.onBind(this.danmaku);
        if (bitmap != null) {
            if (this.config != null && this.config.getBitmapFactory() != null) {
                this.config.getBitmapFactory().recycle(bitmap);
            }
            bitmap = null;
        }

    }

    @Override
    public boolean canShow() {
        return getLocationProvider().canShow(this);
    }

    @Override
    public int[] computePositions(int displayTimeSeconds,int displayTimeMillis) {
        this.measure();
        int offset = getLocationProvider().updatePosition(this,displayTimeSeconds, displayTimeMillis);
       positions[0] = (int) (offset + (getLocationProvider().getWidth() > 0 ? -bounds.width() : 0));
       positions[1] = (int) (offset + bounds.width());
        return positions;
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public Danmaku getDanmaku() {
        return danmaku;
    }

    public LocationProvider createLocationProvider(int width, int height){
        return new DanmakuLocationProvider(width,height);
    }

    /**
     * 初始化弹幕展示所需的一些view
     */
    protected abstract void initViews(Danmaku danmaku);

    /**
     * 绑定数据之后的回调
     */
    protected abstract void onBind(Danmaku danmaku);

    @Override
    public void recycle() {
        bounds.setEmpty();
        rendered.set(false);
        danmaku = null;
        if (bitmap != null) {
            if (this.config != null && this.config.getBitmapFactory() != null) {
                this.config.getBitmapFactory().recycle(bitmap);
            }
            bitmap = null;
        }

    }

}
