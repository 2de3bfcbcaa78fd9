/*
 * Canvas-drawn danmaku view for cards that builds its engine settings once and turns engine
 * callbacks into three simple DanmakuListener events. getDanmakuConfig lazily creates the config
 * with a main-looper handler, this object as lifecycle callback, a recycle policy that recycles
 * every item, a 16 ms frame interval and a bitmap cache supplied by the subclass. onCreateLines
 * lays out up to three horizontal lanes with shuffled speeds. Stopping goes through release, which
 * detaching from the window also calls, and which frees cached bitmaps only when asked.
 */
package com.qq.reader.module.bookstore.qnative.card.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.qq.reader.module.danmaku.config.DanmakuBuilder;
import com.qq.reader.module.danmaku.config.DanmakuConfig;
import com.qq.reader.module.danmaku.config.DanmakuLifecycleCallback;
import com.qq.reader.module.danmaku.config.DanmakuRecyclePolicy;
import com.qq.reader.module.danmaku.data.DanmakuData;
import com.qq.reader.module.danmaku.engin.BaseDanmakViewContainerDrawByCanvas;
import com.qq.reader.module.danmaku.engin.DanmakuLine;
import com.qq.reader.module.danmaku.helper.DanmakuHelper;
import com.qq.reader.module.danmaku.render.DanmakuItem;
import com.ixlefen.baseutil.YWCommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class CardDanmakuContainer extends BaseDanmakViewContainerDrawByCanvas implements DanmakuLifecycleCallback {

    /**
     * 卡片弹幕的状态监听
     */
    public interface DanmakuListener {
        /**
         * 所有的弹幕已经被展示完
         */
        void onEmpty();

        /**
         * 指定弹幕被回收使用
         */
        void onRecycled(DanmakuData data);

        /**
         * 点击了一个弹幕
         */
        void onTapped(DanmakuData data);
    }

    /**
     * The default is a no-op listener, so engine callbacks have a target before setDanmakuListener
     * is called; passing null later silences them through the null checks below.
     */
    private DanmakuListener listener = new DanmakuListener() {
        @Override
        public void onEmpty() {

        }

        @Override
        public void onRecycled(DanmakuData data) {

        }

        @Override
        public void onTapped(DanmakuData data) {

        }
    };

    /**
     * Decides whether detaching frees the render cache; only the (Context, boolean) constructor
     * changes it, so XML-inflated instances free it.
     */
    private boolean mClearOnDetach = true;

    public CardDanmakuContainer(Context context, boolean clearOnDetach) {
        super(context);
        mClearOnDetach = clearOnDetach;
    }

    public CardDanmakuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardDanmakuContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置弹幕状态监听
     */
    public void setDanmakuListener(DanmakuListener listener) {
        this.listener = listener;
    }

    @Override
    public DanmakuConfig getDanmakuConfig() {
        // The config is built once and cached in the inherited mDanmakuConfig, so the bitmap cache
        // is fetched from the subclass only on the first call.
        if (mDanmakuConfig == null) {
            DanmakuConfig.Builder builder = new DanmakuConfig.Builder();
            builder.setContext(getContext());
            builder.setHandler(new Handler(Looper.getMainLooper()));
            builder.setCallback(this);
            builder.setHelper(new DanmakuHelper());
            builder.setRecyclePolicy(new DanmakuRecyclePolicy() {
                @Override
                public boolean needRecycle(DanmakuData data) {
                    return true;
                }
            });
            builder.setFrameInterval(16);
            builder.setBitmapCache(getBitmakCache());
            mDanmakuConfig = builder.build();
        }
        return mDanmakuConfig;
    }

    /**
     * 获取bitmap 缓存
     */
    protected abstract Map<String, Bitmap> getBitmakCache();

    @Override
    public DanmakuBuilder getDanmakuBuilder() {
        return new CardDanmakuBuilder();
    }

    @Override
    public void beforeDanmakuPrepare(DanmakuData danmaku) {

    }

    @Override
    public void beforeDrawDanmakuBitmap(DanmakuData danmaku) {

    }

    @Override
    public void beforeDanmakuRender(DanmakuData danmaku) {

    }

    @Override
    public void onDanmakuClick(DanmakuItem item, Point point) {
        if (listener != null) {
            // A tap reported without an item is still passed on, as onTapped(null), so listeners
            // must accept null.
            if (item == null) {
                listener.onTapped(null);
            } else {
                listener.onTapped(item.getDanmaku());
            }
        }
    }

    @Override
    public void onCreateLines(List<DanmakuLine> list, Rect rect) {
        int w = rect.width();
        List<Integer> lengths = new ArrayList<>();
        if (getDanmakuConfig() != null) {
            // Lane lengths scale the frame interval by view width: with width 1000 px and interval
            // 16, integer division gives 16000/5000 = 3, 16000/4000 = 4 and 16000/3000 = 5.
            lengths.add(getDanmakuConfig().getFrameInterval() * w / 5000);
            lengths.add(getDanmakuConfig().getFrameInterval() * w / 4000);
            lengths.add(getDanmakuConfig().getFrameInterval() * w / 3000);
        }
        //打乱一下顺序
        Collections.shuffle(lengths);
        int l = YWCommonUtil.dpToPx(16);
        int m = YWCommonUtil.dpToPx(30);
        // Space left after a 16 dp top and bottom margin and three 30 dp gaps; lane height is half
        // of that, capped at 30 dp.
        float leftH = (float) rect.height() - (l * 2) - m * 3;
        float height = Math.min(leftH / 2.0F, YWCommonUtil.dpToPx(30));
        int len = Math.min(lengths.size(), 3);
        for (int index = 0; index < len; index++) {
            // Lane top is index × (height + gap) + top margin; at density 1 with a 200 px view,
            // leftH = 200 − 32 − 90 = 78, height = min(39, 30) = 30, giving tops 16, 76 and 136.
            // Each length is passed negated.
            DanmakuLine pay = new DanmakuLine(index, (int) (index * height + l + index * m), -lengths.get(index), rect.width());
            pay.setLineListener(mLineListener);
            list.add(pay);
        }
    }

    @Override
    public void onDanmakuEmpty() {
        if (listener != null) {
            listener.onEmpty();
        }
    }

    @Override
    public void afterDanmakuRecycle(DanmakuData data) {
        if (listener != null) {
            listener.onRecycled(data);
        }
    }

    /**
     * 停止弹幕，按需释放渲染缓存
     */
    public void release(boolean callFreeBitmaps) {
        stop();
        // The cache is released only when a config was actually built and the caller asked for it,
        // so stop-only callers keep bitmaps for reuse.
        if (mDanmakuConfig != null && callFreeBitmaps) {//View被销毁时，主动释放渲染缓存
            mDanmakuConfig.releaseCache();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release(mClearOnDetach);
    }
}
