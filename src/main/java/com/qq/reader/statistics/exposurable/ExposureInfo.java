/*
 * Tracks one exposure target's accumulated visible time plus its exposed and hidden flags.
 * onAppear starts or restarts the clock. onDisappear folds the running interval in, stops the
 * clock and marks the target exposed and hidden. copy moves the accumulated time into a new
 * target-less instance so it is not counted in both. Instances with a non-null target compare and
 * hash by that target.
 */
package com.qq.reader.statistics.exposurable;

import android.os.SystemClock;

import com.qq.reader.statistics.Event;
import com.qq.reader.statistics.utils.LogUtil;
import com.qq.reader.statistics.utils.PathInfoCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExposureInfo implements ExposureLifeCycle, Cloneable {

    private Object target;//核心目标
    private long visibleTime;//目标累计可见时长
    private long startTime;//目标控件出现的的真实时间，仅用于计算可见时长
    private String pageId;//这次曝光对应的页面id
    public AtomicBoolean exposed = new AtomicBoolean(false);

    private AtomicBoolean hidden = new AtomicBoolean(false);
    private WeakReference<PathInfoCallback> callbackRef;//路径信息回调
    private Event event;//事件参数的拷贝


    public ExposureInfo(Object target) {
        this.target = target;
    }

    /**
     * Returns true only for the first caller since onAppear last cleared hidden, flipping hidden
     * to true atomically; later calls return false.
     */
    public boolean claimOnce() {
        return !hidden.getAndSet(true);
    }

    /**
     * Example: visibleTime 300, started at 1000, now 1400: accumulateTime gives 700 and zeroes
     * startTime, so the clone gets 700 with no running clock and this instance drops to 0.
     */
    public ExposureInfo copy() {
        accumulateTime();
        ExposureInfo clone = new ExposureInfo(null);
        clone.setEvent(event);
        clone.startTime = startTime;
        this.startTime = 0;
        long visibleTime = this.takeVisibleTime(true);
        clone.visibleTime = visibleTime;
        return clone;
    }


    /**
     * Returns only folded time; a running interval since startTime is not included until
     * accumulateTime or onAppear runs.
     */
    public long takeVisibleTime(boolean reset) {
        long time = visibleTime;
        if (reset) {
            visibleTime = 0;
        }
        return time;
    }

    public String getPageId() {
        return pageId;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof ExposureInfo && target != null) {
            return target.equals(((ExposureInfo) o).getTarget());
        }
        return super.equals(o);
    }

    public PathInfoCallback getCallback() {
        if (callbackRef != null) {
            return callbackRef.get();
        }
        return null;
    }

    public Event getEvent() {
        return event;
    }

    public Object getTarget() {
        return target;
    }

    @Override
    public int hashCode() {
        if (null != target) {
            return target.hashCode();
        }
        return super.hashCode();
    }

    public void markUnexposed() {
        exposed.set(false);
    }

    public void resetExposure() {
        exposed.set(false);
    }

    public void markExposed() {
        exposed.set(true);
    }


    public void onDisappear() {
        exposed.set(true);//标记已经曝光过
        hidden.set(true);
        accumulateTime();
        LogUtil.log("onDisappear", this + " : 总可见时间:" + visibleTime);
    }


    /**
     * Example: started at 1000 and called again at 1500, visibleTime grows by 500 and the clock
     * restarts at 1500.
     */
    public void onAppear() {
        if (startTime > 0) {
            visibleTime += SystemClock.elapsedRealtime() - startTime;
        }
        startTime = SystemClock.elapsedRealtime();
        hidden.set(false);
    }

    private void accumulateTime() {
        if (startTime > 0) {
            visibleTime = visibleTime + (SystemClock.elapsedRealtime() - startTime);
            startTime = 0;//阻断二次统计
        }
    }


    public void reset() {
        target = null;
        visibleTime = 0;
        startTime = 0;
        pageId = null;
        exposed.set(false);
        callbackRef = null;
        event = null;

    }

    /**
     * Stores a clone; a null argument keeps the current event.
     */
    public void setEvent(Event event) {
        if (event != null) {
            this.event = event.clone();
        }
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setCallback(PathInfoCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    public void setTarget(Object target) {
        this.target = target;
    }

}
