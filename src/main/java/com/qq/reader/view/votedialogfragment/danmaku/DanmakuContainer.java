/*
 * Hosts danmaku on a surface view. It lazily builds a single shared DanmakuConfig and lays out at
 * most two tracks, each with a shuffled value derived from the width. It also forwards click and
 * render-finished callbacks from the engine to a replaceable DanmakuListener. Item views come from
 * DanmakuViewBuilder, and the config carries a bitmap map as its image pool.
 */
package com.qq.reader.view.votedialogfragment.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.qq.reader.module.danmaku.engin.BaseDanmakuSurfaceViewContainer;
import com.qq.reader.module.danmaku.engin.DanmakuPath;
import com.qq.reader.module.danmaku.entity.Danmaku;
import com.qq.reader.module.danmaku.helper.SimpleDanmakuBitmapFactory;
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
import java.util.Map;

public class DanmakuContainer extends BaseDanmakuSurfaceViewContainer implements DanmakuRenderListener {
    /**
     * The default listener does nothing, so callbacks can be forwarded before setDanmakuListener
     * is called. Setting null makes the null checks below skip forwarding.
     */
    private DanmakuListener listener = new DanmakuListener() {
        @Override
        public void onDanmakuSelected(Danmaku danmaku) {

        }

        @Override
        public void onDanmakuCleared() {

        }

        @Override
        public void onDanmakuClicked(Danmaku danmaku) {

        }
    };
    /**
     * Created together with the config and handed to it as the image pool; it stays null until
     * getDanmakuConfig first runs.
     */
    private Map<String, Bitmap> bitmapCache;

    public DanmakuContainer(Context context) {
        super(context);
    }

    public DanmakuContainer(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DanmakuContainer(Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public BaseDanmakuViewBuilder getDanmakuBuilder() {
        return new DanmakuViewBuilder();
    }

    @Override
    public DanmakuConfig getDanmakuConfig() {
        // The config is built only on the first call and the same instance is returned afterwards,
        // so the cache, main-looper handler and recycle rules are created once per container.
        if (this.config == null) {
            bitmapCache = new HashMap<>();
            DanmakuConfig.Builder builder = new DanmakuConfig.Builder();
            builder.setContext(getContext());
            builder.setBitmapFactory(new SimpleDanmakuBitmapFactory());
            builder.setHandler(new Handler(Looper.getMainLooper()));
            builder.setRenderListener(this);
            builder.setRecycleRules(new DanmakuRecycleRules() {
                @Override
                public boolean shouldRecycle(Danmaku danmaku) {
                    // Type 1 items, which DanmakuViewBuilder builds as AdvDanamakuLayoutView, are
                    // never recycled by this rule. Other types are recycled only when their
                    // duration equals the current group id; for example, group id 3 recycles items
                    // whose getDuration() is 3.
                    if (danmaku.getType() == 1) {
                        return false;
                    }
                    if (getCurrentDanmakuGroupId() == danmaku.getDuration()) {
                        return true;
                    }
                    return false;
                }
            });
            // The track count also scales the per-path values computed in layoutPaths.
            builder.setTrackCount(16);
            builder.setImagePool(bitmapCache);
            this.config = builder.build();
        }
        return this.config;
    }

    @Override
    public void onDanmakuDisplayed(Danmaku danmaku) {
        if (this.listener != null) {
            this.listener.onDanmakuClicked(danmaku);
        }
    }

    @Override
    public void onDanmakuPrepared(Danmaku danmaku) {

    }

    @Override
    public void onDanmakuRemoved(Danmaku danmaku) {

    }

    @Override
    public void onDraw(Danmaku danmaku) {

    }

    @Override
    public void onNothingDrawn() {

    }

    @Override
    public void onDanmakuClicked(Danmaku danmaku) {

    }

    @Override
    public void layoutPaths(List<DanmakuPath> danmakuPathList, Rect rect) {
        int width = rect.width();
        List trackList = new ArrayList();
        if (getDanmakuConfig() != null) {
            // Integer division truncates: for a 1080 px wide rect and 16 tracks this gives
            // 1080*16/5000=3, /4000=4 and /3000=5.
            trackList.add(width * getDanmakuConfig().getTrackCount() / 5000);
            trackList.add(width * getDanmakuConfig().getTrackCount() / 4000);
            trackList.add(width * getDanmakuConfig().getTrackCount() / 3000);
        }
        // Shuffling gives the two paths created below a random pair of the three values each time
        // paths are laid out.
        Collections.shuffle(trackList);
        int startY = YWCommonUtil.dpToPx(16f);
        int min = YWCommonUtil.dpToPx(30f);
        // Worked example at 1 px per dp and a 200 px tall rect: visibleHeight is 168 and
        // itemInterval is min((168-90)/2, 30)=30, so path 0 sits at y=16 and path 1 at
        // 16+30+30=76. A visibleHeight below 90 makes itemInterval negative and pulls the paths
        // closer together.
        float visibleHeight = rect.height() - ((float) startY * 2);
        float itemInterval = Math.min((visibleHeight - min * 3) / 2, YWCommonUtil.dpToPx(30f));
        // At most two paths are created. If the config is null, the list stays empty and no paths
        // are added.
        int pathSize = Math.min(trackList.size(), 2);
        for (int i = 0; i < pathSize; i++) {
            // The chosen value is passed negated, together with the full rect width, and every
            // path shares this container's controller.
            DanmakuPath danmakuPath = new DanmakuPath(i, (int) (startY + i * itemInterval + min * i), -((Integer) trackList.get(i)).intValue(), rect.width());
            danmakuPath.setController(this.controller);
            danmakuPathList.add(danmakuPath);
        }
    }

    @Override
    public void onDanmakuClick(IDanmakuView iDanmakuView, Point point) {
        if (this.listener != null) {
            // A click that hits no item arrives as a null view and is reported as a null
            // selection.
            if (iDanmakuView == null) {
                this.listener.onDanmakuSelected(null);
                return;
            }
            this.listener.onDanmakuSelected(iDanmakuView.getDanmaku());
        }
    }

    @Override
    public void onRenderFinished() {
        if (this.listener != null) {
            this.listener.onDanmakuCleared();
        }
    }

    public void setDanmakuListener(DanmakuListener danmakuListener) {
        this.listener = danmakuListener;
    }

    public interface DanmakuListener {
        void onDanmakuSelected(Danmaku danmaku);

        void onDanmakuCleared();

        void onDanmakuClicked(Danmaku danmaku);
    }
}
