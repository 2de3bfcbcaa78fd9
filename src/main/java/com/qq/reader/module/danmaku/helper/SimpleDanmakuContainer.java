/*
 * Canvas-drawn danmaku container that lazily builds one config, lays out at most three tracks and
 * relays engine render events to an optional DanmakuListener. The config makes this container the
 * render listener and adds a main-looper handler and a pooled bitmap factory. stopAndRelease,
 * which also runs on detach, stops drawing and releases that config. Taps on layout-based danmaku
 * are replayed as a touch-down on the inflated view.
 */
package com.qq.reader.module.danmaku.helper;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.qq.reader.module.danmaku.engin.BaseDanmakViewContainerDrawByCanvas;
import com.qq.reader.module.danmaku.engin.DanmakuPath;
import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.provider.BaseDanmakuViewBuilder;
import com.qq.reader.module.danmaku.provider.DanmakuConfig;
import com.qq.reader.module.danmaku.provider.DanmakuRecycleRules;
import com.qq.reader.module.danmaku.provider.DanmakuRenderListener;
import com.qq.reader.module.danmaku.viewmoduel.IDanmakuView;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Danmaku container drawn on a canvas, laying out up to three tracks.
 */
public class SimpleDanmakuContainer extends BaseDanmakViewContainerDrawByCanvas implements DanmakuRenderListener {

    public boolean enabled = true;

    public SimpleDanmakuContainer(Context context) {
        super(context);
    }

    /**
     * Defaults to a no-op listener, so events are dropped until setDanmakuListener is called;
     * setting null also silences them through the null checks below.
     */
    private DanmakuListener listener = new DanmakuListener() {
        @Override
        public void onDanmakuExpired(Danmaku danmaku) {

        }

        @Override
        public void onDanmakuListEmpty() {
        }
    };

    public SimpleDanmakuContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDanmakuContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void dispatchTapAt(View view, Point point) {
        // Only an ACTION_DOWN is synthesized, with matching down and event times, at the tapped
        // point; no up event follows.
        MotionEvent event = MotionEvent.obtain(
            SystemClock.uptimeMillis(),
            SystemClock.uptimeMillis(),
            MotionEvent.ACTION_DOWN,
            point.x,
            point.y,
            0
        );
        view.dispatchTouchEvent(event);
        // The event comes from a pool and has to be recycled once dispatch returns.
        event.recycle();
    }

    /**
     * A removed danmaku is reported to the listener as onDanmakuExpired.
     */
    @Override
    public void onDanmakuRemoved(Danmaku danmaku) {
        if (listener != null) {
            listener.onDanmakuExpired(danmaku);
        }
    }

    @Override
    public void onDanmakuClicked(Danmaku danmaku) {

    }

    @Override
    public void onDanmakuDisplayed(Danmaku danmaku) {

    }

    @Override
    public void onDanmakuPrepared(Danmaku danmaku) {

    }

    @Override
    public void onNothingDrawn() {

    }

    @Override
    public void onDraw(Danmaku danmaku) {

    }

    @Override
    public void onRenderFinished() {
        if (listener != null) {
            listener.onDanmakuListEmpty();
        }
    }

    @Override
    public BaseDanmakuViewBuilder getDanmakuBuilder() {
        return new SimpleDanmakuBuilder();
    }

    @Override
    public DanmakuConfig getDanmakuConfig() {
        // Built once and cached in the inherited config field; later calls return the cached
        // instance.
        if (config == null) {
            DanmakuConfig.Builder builder = new DanmakuConfig.Builder();
            builder.setContext(getContext());
            builder.setHandler(new Handler(Looper.getMainLooper()));
            builder.setRenderListener(this);
            builder.setBitmapFactory(new SimpleDanmakuBitmapFactory());
            builder.setRecycleRules(new DanmakuRecycleRules() {
                @Override
                public boolean shouldRecycle(Danmaku danmaku) {
                    // These rules never flag any danmaku for recycling.
                    return false;
                }
            });
            // The track count also scales the path durations in layoutPaths.
            builder.setTrackCount(16);
            builder.setImagePool(new HashMap<>());
            config = builder.build();
        }
        return config;
    }

    @Override
    public void layoutPaths(List<DanmakuPath> paths, Rect viewport) {
        int height = viewport.width();
        List<Integer> durations = new ArrayList<>();
        if(getDanmakuConfig() != null) {
            // Durations are viewport width times track count, divided by 5000, 4000 and 3000 with
            // integer division; a width of 1080 and 16 tracks give 3, 4 and 5.
            durations.add(height * getDanmakuConfig().getTrackCount() / 5000);
            durations.add(height * getDanmakuConfig().getTrackCount() / 4000);
            durations.add(height * getDanmakuConfig().getTrackCount() / 3000);
        }
        // Shuffling gives each track a random one of the three durations on every layout.
        Collections.shuffle(durations);
        int margin = YWCommonUtil.dpToPx(16f);
        int gap = YWCommonUtil.dpToPx(30f);
        // Half of the height left after two margins and three gaps, capped at 30 dp; with height
        // 600, margin 48 and gap 90 this is min(117, 90) = 90. A very short viewport makes it
        // negative.
        float extraHeight = Math.min((viewport.height() - margin * 2 - gap * 3) / 2f, YWCommonUtil.dpToPx(30f));
        // Without a config the list is empty and no path is added.
        int count = Math.min(durations.size(), 3);
        for (int i = 0; i < count; ++i) {
            // Top is margin plus i times (extraHeight + gap), so the numbers above give 48, 228
            // and 408; the duration is passed negated.
            DanmakuPath path = new DanmakuPath(i, (int) (margin + i * extraHeight + i * gap), -durations.get(i), viewport.width());
            path.setController(controller);
            paths.add(path);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAndRelease();
    }

    @Override
    public void onDanmakuClick(IDanmakuView danmakuView, Point point) {
        // Only layout-based danmaku views forward taps; clicks on other view types are ignored.
        if (danmakuView instanceof SimpleLayoutDanmakuView) {
            SimpleLayoutDanmakuView layoutDanmakuView = (SimpleLayoutDanmakuView) danmakuView;
            dispatchTapAt(layoutDanmakuView.getLayoutView(), point);
        }
    }

    /**
     * 设置弹幕监听器
     */
    public void setDanmakuListener(SimpleDanmakuContainer.DanmakuListener listener) {
        this.listener = listener;
    }

    public void stopAndRelease() {
        stop();
        if (config != null) {
            config.release();
        }
    }

    public interface DanmakuListener {
        /**
         * 弹幕滚动过期回调
         */
        void onDanmakuExpired(Danmaku danmaku);

        /**
         * 一轮弹幕滚动结束
         */
        void onDanmakuListEmpty();
    }
}
