/*
 * Tracks one page's load against the host lifecycle and reports through the global callback held
 * by YWPageBenchmark. It sends at most one blank event, at most one normal event, and at most one
 * cold or hot launch time. load(), updateNormal(), updateBlank() and the lifecycle callbacks each
 * set pageStatus or resumed, then call reportStatusChange(). That method maps the state to an
 * internal status with resolveInternalStatus() and acts only on real transitions. Once any settled
 * status is reached, loadFinished blocks later launch-time reports. load() also posts a timeout
 * that forces a blank report if nothing settled in time.
 */
package com.ixlefen.pagebenchmark;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixlefen.pagebenchmark.model.YWPageBenchmarkReportModel;
import com.ixlefen.pagebenchmark.status.YWPageBenchmarkReportType;
import com.ixlefen.pagebenchmark.status.YWPageBenchmarkStatus;
import com.ixlefen.pagebenchmark.util.YWPageBenchmarkLog;

/**
 * 页面性能打点，上报启动时长、白屏及错误数据
 */
public class PageBenchmark implements LifecycleObserver {
    /**
     * 页面标识
     */
    private String pageName;
    /**
     * 等待超时时间
     */
    private long timeoutMillis = 10 * 1000;
    /**
     * 是否上报启动时间
     */
    private boolean reportEnabled = true;
    /**
     * 是否属于热启动
     */
    private boolean hotLaunch;

    /**
     * Shared by every instance, so the timeout runnables of all pages run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 开始加载的时间，用来计算启动时长
     */
    private long startTime = 0;
    /**
     * 页面是否处于前台
     */
    private boolean resumed = false;
    /**
     * 是否已经上报过非白屏数据
     */
    private boolean normalReported = false;
    /**
     * 是否已经上报过白屏数据
     */
    private boolean blankReported = false;

    /**
     * 当前页面是否已经加载完成一次
     * 已经加载完成过一次的页面，即使页面再次打开、关闭，也不会重复上报启动时长
     */
    private boolean loadFinished = false;
    /**
     * 页面状态
     */
    private YWPageBenchmarkStatus pageStatus = null;

    /**
     * 页面内部状态
     */
    enum YWInternalStatus {
        /**
         * 待定状态
         */
        PENDING,
        /**
         * 非空白屏状态
         */
        NORMAL,
        /**
         * 空白屏状态
         */
        BLANK,
        /**
         * 待定状态，当前页面处于后台
         */
        HIDDEN_PENDING,
        /**
         * 非空白屏状态，当前页面处于后台
         */
        HIDDEN_NORMAL,
        /**
         * 空白屏状态，当前页面处于后台
         */
        HIDDEN_BLANK;
    }

    /**
     * Starts as null, so a lifecycle event before load() also resolves to null and is dropped by
     * the equality check in reportStatusChange().
     */
    private YWInternalStatus internalStatus;

    /**
     * 更新时机
     */
    enum Moment {
        /**
         * 页面开始加载时
         */
        LOAD,
        /**
         * 非页面开始加载时，其他调用updateXXX的场景
         */
        UPDATE;
    }

    /**
     * Holds the error data for the next BLANK report and is cleared once that report is sent. It
     * is also passed as-is to the NORMAL report.
     */
    private YWPageBenchmarkReportModel reportModel;

    private PageBenchmark() {

    }

    /**
     * 默认构造器
     * @param pageName 页面标识
     * @param timeoutMillis 最大等待时间
     */
    public PageBenchmark(String pageName, long timeoutMillis) {
        this(pageName, timeoutMillis, true);
    }

    /**
     * @param pageName 页面标识
     * @param timeoutMillis 等待超时时间
     * @param reportEnabled 是否上报启动时间
     */
    public PageBenchmark(String pageName, long timeoutMillis, boolean reportEnabled) {
        this.pageName = pageName;
        this.timeoutMillis = timeoutMillis;
        this.reportEnabled = reportEnabled;
    }

    /**
     * 开始加载页面
     */
    public void load() {
        // The launch time is measured from this stamp, so calling load() again restarts the clock.
        startTime = System.currentTimeMillis();
        pageStatus = YWPageBenchmarkStatus.PENDING;

        YWPageBenchmarkLog.log("load");

        reportStatusChange(Moment.LOAD);
        // The runnable is not cancelled when the page settles; instead it checks loadFinished when
        // it fires after timeoutMillis.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //移除主线程Handler中当前的超时回调
                mainHandler.removeCallbacks(this);

                //加载未完成时，按超时上报白屏
                if (!loadFinished) {
                    // The timeout's blank report sends a fresh model that carries only the HTTP
                    // error code 20002.
                    YWPageBenchmarkReportModel model = new YWPageBenchmarkReportModel();
                    model.setHttpErrorCode(20002);

                    updateBlank(model);
                }
            }
        }, timeoutMillis);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        resumed = true;

        YWPageBenchmarkLog.log("onResume");

        // A null moment keeps the settled status and only switches between its visible and hidden
        // variants; for example, HIDDEN_BLANK becomes BLANK here, which then sends the blank
        // report.
        reportStatusChange(null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        resumed = false;

        YWPageBenchmarkLog.log("onPause");

        reportStatusChange(null);
    }

    /**
     * 以非热启动方式更新为正常状态
     */
    public void refresh() {
        updateNormal(false);
    }

    /**
     * 页面正常加载完成时调用
     * @param hotLaunch 是否热启动
     */
    public void updateNormal(boolean hotLaunch) {
        this.hotLaunch = hotLaunch;
        pageStatus = YWPageBenchmarkStatus.NORMAL;

        YWPageBenchmarkLog.log("updateNormal");

        reportStatusChange(Moment.UPDATE);
    }

    /**
     * 页面内容排版完成时以非热启动方式更新为正常状态；未完成时保持待定，超时后按白屏上报
     * @param finished 页面是否已排版完成
     */
    public void setBuildPagesFinished(boolean finished) {
        if (finished) {
            // A false argument changes nothing, so the page stays pending until the load() timeout
            // reports it blank.
            updateNormal(false);
        }
    }

    /**
     * 使用最近存储的模型数据，更新为白屏状态
     */
    public void updateWithCurrentModel() {
        // reportModel is null once a blank report has been sent, so calling this afterwards passes
        // null.
        updateBlank(reportModel);
    }

    /**
     * 在页面加载完白屏时调用
     * @param model 白屏的错误码相关信息
     */
    public void updateBlank(YWPageBenchmarkReportModel model) {
        pageStatus = YWPageBenchmarkStatus.BLANK;
        this.reportModel = model;

        YWPageBenchmarkLog.log("updateBlank");

        reportStatusChange(Moment.UPDATE);
    }

    /**
     * 每次触发上报逻辑都要进行调用
     * @param moment 更新时机，生命周期变化时为null
     */
    private void reportStatusChange(Moment moment) {
        long currentTime = System.currentTimeMillis();

        // Equal results, including both null, mean nothing changed, so nothing is reported.
        YWInternalStatus nextStatus = resolveInternalStatus(moment, pageStatus);
        if (nextStatus == internalStatus) {
            return;
        }

        YWInternalStatus prevStatus = internalStatus;
        internalStatus = nextStatus;

        YWPageBenchmarkLog.log("prev " + prevStatus + ", current " + internalStatus);

        boolean isNormalStatus = false;
        // Only these transitions into a visible BLANK send the blank report, and blankReported
        // limits it to once per instance. A blank reached while hidden waits until onResume turns
        // HIDDEN_BLANK into BLANK.
        if ((prevStatus == YWInternalStatus.PENDING && internalStatus == YWInternalStatus.BLANK)
                || (prevStatus == YWInternalStatus.NORMAL && internalStatus == YWInternalStatus.BLANK)
                || (prevStatus == YWInternalStatus.HIDDEN_BLANK && internalStatus == YWInternalStatus.BLANK)) {
            if (!blankReported) {
                blankReported = true;

                //白屏数据只上报一次
                if (YWPageBenchmark.getCallback() != null) {
                    YWPageBenchmark.getCallback().onReport(pageName, YWPageBenchmarkReportType.BLANK, reportModel);
                }

                reportModel = null;
            } else {
                YWPageBenchmarkLog.log("已上报过白屏数据，不重复上报");

                return;
            }
        } else if ((prevStatus == YWInternalStatus.PENDING && internalStatus == YWInternalStatus.NORMAL)
                || (prevStatus == YWInternalStatus.BLANK && internalStatus == YWInternalStatus.NORMAL)) {
            // Only PENDING or BLANK to a visible NORMAL gets here; HIDDEN_NORMAL to NORMAL on its
            // own sends no normal report.
            if (!normalReported) {
                normalReported = true;

                //非白屏数据只上报一次
                if (YWPageBenchmark.getCallback() != null)
                {
                    YWPageBenchmark.getCallback().onReport(pageName, YWPageBenchmarkReportType.NORMAL, reportModel);
                }

                isNormalStatus = true;
            } else {
                YWPageBenchmarkLog.log("已上报过非白屏数据，不重复上报");

                return;
            }
        }

        // Checked after the blank and normal reports, so those can still go out on a later
        // transition while only the first settled load yields a launch time.
        if (loadFinished) {
            YWPageBenchmarkLog.log("曾经加载完成过的页面，即使再重新加载也不再上报启动时长");

            return;
        }

        // Only a visible pending-to-normal change yields a launch time. For example, load() at
        // 1000 ms and updateNormal(false) at 2500 ms give 1500 ms as COLD_LAUNCH_TIME, while 31000
        // ms would be dropped.
        if (prevStatus == YWInternalStatus.PENDING && internalStatus == YWInternalStatus.NORMAL) {
            //启动时长上报
            long codeTime = currentTime - startTime;
            //超过30s的启动时长丢弃
            if (codeTime > 30000) {
                YWPageBenchmarkLog.log("冷启动时长超过30s的数据丢弃");
            } else {
                YWPageBenchmarkReportModel model = new YWPageBenchmarkReportModel();
                // 0 when this same call has just sent the NORMAL report, otherwise 1.
                model.setPageErrorCode(isNormalStatus ? 0 : 1);
                if (hotLaunch) {
                    model.setHotLaunchTime(codeTime);
                } else {
                    model.setCodeLaunchTime(codeTime);
                }

                // reportEnabled gates only this launch-time report; the blank and normal reports
                // above ignore it.
                if (reportEnabled && YWPageBenchmark.getCallback() != null) {
                    YWPageBenchmark.getCallback().onReport(pageName, hotLaunch ? YWPageBenchmarkReportType.HOT_LAUNCH_TIME : YWPageBenchmarkReportType.COLD_LAUNCH_TIME, model);
                }
            }
        }

        // Any settled status, visible or hidden, marks the page as loaded, so a later load() and
        // finish never report a launch time again.
        if (internalStatus == YWInternalStatus.NORMAL
                || internalStatus == YWInternalStatus.BLANK
                || internalStatus == YWInternalStatus.HIDDEN_NORMAL
                || internalStatus == YWInternalStatus.HIDDEN_BLANK) {
            YWPageBenchmarkLog.log("当前状态是 " + internalStatus + ", 页面已加载过一次");

            loadFinished = true;
        }
    }

    /**
     * 获取内部状态
     * @param moment 更新时机
     * @param pageBenchmarkStatus 外部状态
     * @return 内部状态
     */
    private YWInternalStatus resolveInternalStatus(Moment moment, YWPageBenchmarkStatus pageBenchmarkStatus) {
        // LOAD maps every known status to PENDING or HIDDEN_PENDING, so each load() starts a fresh
        // pending phase.
        if (moment == Moment.LOAD) {
            //当前页面正处于加载过程，所有状态都视为待定
            if (YWPageBenchmarkStatus.PENDING == pageBenchmarkStatus) {
                return resumed ? YWInternalStatus.PENDING : YWInternalStatus.HIDDEN_PENDING;
            } else if (YWPageBenchmarkStatus.NORMAL == pageBenchmarkStatus) {
                return resumed ? YWInternalStatus.PENDING : YWInternalStatus.HIDDEN_PENDING;
            } else if (YWPageBenchmarkStatus.BLANK == pageBenchmarkStatus) {
                return resumed ? YWInternalStatus.PENDING : YWInternalStatus.HIDDEN_PENDING;
            }

            // An unset pageStatus resolves to null here and in the branches below.
            return null;
        } else if (moment == Moment.UPDATE) {
            //当前不是页面加载瞬间，不能影响resumed状态，resumed状态只能通过onResume、onPause更新
            if (YWPageBenchmarkStatus.PENDING == pageBenchmarkStatus) {
                return resumed ? YWInternalStatus.PENDING : YWInternalStatus.HIDDEN_PENDING;
            } else if (YWPageBenchmarkStatus.NORMAL == pageBenchmarkStatus) {
                return resumed ? YWInternalStatus.NORMAL : YWInternalStatus.HIDDEN_NORMAL;
            } else if (YWPageBenchmarkStatus.BLANK == pageBenchmarkStatus) {
                return resumed ? YWInternalStatus.BLANK : YWInternalStatus.HIDDEN_BLANK;
            }

            return null;
        } else {
            // A null moment, which the lifecycle callbacks use, resolves exactly like UPDATE, with
            // only resumed choosing the visible or hidden variant.
            if (YWPageBenchmarkStatus.PENDING == pageBenchmarkStatus) {
                return resumed ? YWInternalStatus.PENDING : YWInternalStatus.HIDDEN_PENDING;
            } else if (YWPageBenchmarkStatus.NORMAL == pageBenchmarkStatus) {
                return resumed ? YWInternalStatus.NORMAL : YWInternalStatus.HIDDEN_NORMAL;
            } else if (YWPageBenchmarkStatus.BLANK == pageBenchmarkStatus) {
                return resumed ? YWInternalStatus.BLANK : YWInternalStatus.HIDDEN_BLANK;
            }

            return null;
        }
    }
}
