/*
 * Measures app cold and warm startup durations from activity lifecycle callbacks and Matrix focus
 * notifications, then reports them as Matrix issues. While alive and enabled, onActivityCreated
 * counts living activities and flags a possible warm start, and onActivityFocused decides whether
 * a focus ends the cold start or a pending warm start. reportStartup copies the method trace
 * buffer when the duration reaches its threshold and posts an AnalyseTask to the Matrix handler
 * thread. That task builds and trims a call stack and sends the results through
 * YWStartupTracePlugin. firstFocusTime serves both as the cold measurement and as the state that
 * chooses the cold or warm path.
 */
package com.qq.reader.apm.matrix.startup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.matrix.Matrix;
import com.tencent.matrix.report.Issue;
import com.tencent.matrix.trace.config.TraceConfig;
import com.tencent.matrix.trace.constants.Constants;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.tencent.matrix.trace.hacker.ActivityThreadHacker;
import com.tencent.matrix.trace.items.MethodItem;
import com.tencent.matrix.trace.listeners.IAppMethodBeatListener;
import com.tencent.matrix.trace.tracer.Tracer;
import com.tencent.matrix.trace.util.TraceDataUtils;
import com.tencent.matrix.util.DeviceUtil;
import com.tencent.matrix.util.MatrixHandlerThread;
import com.tencent.matrix.util.MatrixLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class YWStartupTracer extends Tracer implements Application.ActivityLifecycleCallbacks, IAppMethodBeatListener {
    private final TraceConfig config;

    private boolean startupEnabled;
    /**
     * A cold duration at or above this copies the method buffer; a duration strictly above it also
     * logs the stack and sends the evil-method issue.
     */
    private long coldThresholdMs;
    /**
     * The same two rules as coldThresholdMs, applied to warm starts.
     */
    private long warmThresholdMs;
    // 第一次有界面聚焦时长
    private long firstFocusTime = 0;
    // 第一个 Activity
    private String firstActivity;

    /**
     * Count of activities created and not yet destroyed; zero is how a warm start is recognised.
     */
    private int activityCount;

    /**
     * When empty, any activity may end a startup; otherwise only these class names count.
     */
    private Set<String> splashActivities;

    /**
     * Cold duration in ms taken at the first focus; it is reset to 0 whenever that focus is
     * rejected.
     */
    private long coldStartTime = 0L;

    //当前activity创建时 启动时间
    private long warmStartTime = 0L;

    //是否是热启动：没有存活的 Activity 且冷启动已记录时，再创建 Activity 算作热启动
    private boolean warmStart;

    public YWStartupTracer(TraceConfig config) {
        this.config = config;
        // Settings are read once here, so later changes to config do not reach this tracer.
        startupEnabled = config.isStartupEnable();
        splashActivities = config.getSplashActivities();
        coldThresholdMs = config.getColdStartupThresholdMs();
        warmThresholdMs = config.getWarmStartupThresholdMs();
    }


    /**
     * Listeners are attached only when startup tracing is enabled, so with it off no lifecycle or
     * focus callback reaches this tracer.
     */
    @Override
    protected void onAlive() {
        super.onAlive();
        MatrixLog.i("Matrix.YWStartupTracer", "[onAlive] isStartupEnable:%s", startupEnabled);
        if (startupEnabled) {
            AppMethodBeat.getInstance().addListener(this);
            Matrix.with().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Mirrors onAlive, removing the listeners only when they were added.
     */
    @Override
    protected void onDead() {
        super.onDead();
        if (startupEnabled) {
            AppMethodBeat.getInstance().removeListener(this);
            Matrix.with().getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Example: after a cold start recorded at 2200, the user closes every activity, and the
        // next creation sees a count of 0 and stamps warmStartTime. Any creation while other
        // activities live clears the flag, so a second activity created before the first gains
        // focus cancels the warm measurement.
        if (activityCount == 0 && firstFocusTime > 0) {
            warmStartTime = SystemClock.uptimeMillis();
            warmStart = true;
        } else {
            warmStart = false;
        }
        activityCount += 1;
        // 记录第一个 Activity
        if (TextUtils.isEmpty(firstActivity)) {
            // Only the first created class name is kept, for comparison with the first focused
            // activity.
            firstActivity = activity.getClass().getName();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clamping keeps a destroy with no matching create from driving the count negative.
        activityCount -= 1;
        if (activityCount < 0) {
            activityCount = 0;
        }
    }


    @Override
    public void onActivityFocused(String activity) {
        // Rejections set firstFocusTime to -1 and success stores the measured time, so once a
        // nonzero value is stored this branch is not taken again.
        if (isColdStartPending()) {
            MatrixLog.i("Matrix.YWStartupTracer", "activity[%s] onFocused trigger cold launch", activity);
            if (coldStartTime == 0) {
                // Elapsed time from ActivityThreadHacker.getEggBrokenTime() to this focus; for
                // example, uptime 5200 minus 3000 gives 2200 ms.
                coldStartTime = SystemClock.uptimeMillis() - ActivityThreadHacker.getEggBrokenTime();
            }

            // A focus on a class other than the first created one drops the sample. The value -1
            // settles the cold decision, and because a warm start needs firstFocusTime > 0, warm
            // starts are not measured afterwards either.
            if (firstActivity != null && !firstActivity.equals(activity)) {
                MatrixLog.i("Matrix.YWStartupTracer", "first onFocused activity[%s] is not the first Created Activity[%s]", activity, firstActivity);
                coldStartTime = 0;
                firstFocusTime = -1L;
                return;
            }
            // 指定 Activity 计算冷启动时长
            if (!splashActivities.isEmpty() && !splashActivities.contains(activity)) {
                MatrixLog.i("Matrix.YWStartupTracer", "first onFocused activity[%s] is not in your care activities", activity);
                coldStartTime = 0;
                firstFocusTime = -1L;
                return;
            }
            // 应该是被 LAUNCH_ACTIVITY 创建的
            if (!isAppCreatedByLaunchActivity()) {
                MatrixLog.i("Matrix.YWStartupTracer", "Application was not created by LaunchActivity, created by msg what [%s]", ActivityThreadHacker.sApplicationCreateScene);
                coldStartTime = 0;
                firstFocusTime = -1L;
                return;
            }
            // Storing the time marks the cold start as recorded; firstScreenCost and allCost below
            // both carry this same value.
            firstFocusTime = coldStartTime;
            // 只上报 30 秒以内的冷启动时长
            long coldCost = firstFocusTime;
            // For example, 2200 is reported, while 45000 is not, yet 45000 stays in
            // firstFocusTime, so later focuses take the warm path.
            if (coldCost > 0 && coldCost <= 30 * 1000) {
                // 进行上报
                reportStartup(ActivityThreadHacker.getApplicationCost(), coldStartTime, firstFocusTime, false, activity);
            }
        } else {
            //是热启动
            if (getWarmStart()) {
                // The flag is cleared before the activity filter, so a focus on an activity
                // outside splashActivities uses up this warm start without reporting it.
                warmStart = false;
                //指定的Activity
                if (!splashActivities.isEmpty() && !splashActivities.contains(activity)) {
                    MatrixLog.i("Matrix.YWStartupTracer", "warmStartUp onFocused activity[%s] is not in your care activities", activity);
                    return;
                }

                long current = SystemClock.uptimeMillis();
                // For example, warmStartTime 10000 and a focus at 10850 give 850 ms; application
                // and first-screen costs are passed as 0 for warm starts.
                long cost = current - warmStartTime;
                if (cost > 0) {
                    reportStartup(0, 0, cost, true, activity);
                }
            }
        }
    }

    /**
     * 是否还未记录冷启动
     *
     * @return 是否还未记录冷启动
     */
    private boolean isColdStartPending() {
        // Both -1 (rejected) and a positive value mean the cold decision has been made.
        return firstFocusTime == 0;
    }

    /**
     * 是否是根据 LaunchActivity 创建的
     *
     * @return 是否是根据 LaunchActivity 创建的
     */
    private boolean isAppCreatedByLaunchActivity() {
        // Only these two scene codes pass; any other creation scene rejects the cold sample.
        return ActivityThreadHacker.sApplicationCreateScene == 100
                || ActivityThreadHacker.sApplicationCreateScene == 159;
    }

    /**
     * 是否是热启动
     *
     * @return 是否是热启动
     */
    private boolean getWarmStart() {
        return warmStart;
    }

    /**
     * 上报启动时长
     *
     * @param applicationCost  Application 创建时长
     * @param firstScreenCost  第一个 Activity 的时长(这里也包括了Application创建时长)
     * @param allCost          全部时间
     * @param isWarmStartUp    是否是热启动
     * @param activityLaunched 获得焦点的 Activity
     */
    private void reportStartup(long applicationCost, long firstScreenCost, final long allCost, boolean isWarmStartUp, String activityLaunched) {
        MatrixLog.i("Matrix.YWStartupTracer", "[report] applicationCost:%s firstScreenCost:%s allCost:%s isWarmStartUp:%s", applicationCost, firstScreenCost, allCost, isWarmStartUp);
        // The array stays empty below the threshold, which makes AnalyseTask skip building a
        // stack.
        long[] data = new long[0];

        // A cold trace starts from the method index saved at application creation, a warm trace
        // from the last activity launch, and each index is released once copied.
        if (!isWarmStartUp && allCost >= coldThresholdMs) {
            data = AppMethodBeat.getInstance().copyData(ActivityThreadHacker.sApplicationCreateBeginMethodIndex);
            ActivityThreadHacker.sApplicationCreateBeginMethodIndex.release();
        } else if (isWarmStartUp && allCost >= warmThresholdMs) {
            data = AppMethodBeat.getInstance().copyData(ActivityThreadHacker.sLastLaunchActivityMethodIndex);
            ActivityThreadHacker.sLastLaunchActivityMethodIndex.release();
        }

        // Stack analysis runs on the Matrix handler thread, not inside the focus callback, with
        // the create scene captured at posting time.
        MatrixHandlerThread.getDefaultHandler().post(new AnalyseTask(data, applicationCost, firstScreenCost, allCost, isWarmStartUp, ActivityThreadHacker.sApplicationCreateScene, activityLaunched));
    }

    /**
     * Holds one measurement and its trace buffer; run() turns them into issues on the handler
     * thread.
     */
    private class AnalyseTask implements Runnable {

        long[] buffer;
        int createScene;
        String scene;
        long applicationCost;
        long firstScreenCost;
        long allCost;
        boolean isWarmStartUp;

        AnalyseTask(long[] buffer, long applicationCost, long firstScreenCost, long allCost, boolean isWarmStartUp, int createScene, String scene) {
            this.buffer = buffer;
            this.createScene = createScene;
            this.scene = scene;
            this.applicationCost = applicationCost;
            this.firstScreenCost = firstScreenCost;
            this.allCost = allCost;
            this.isWarmStartUp = isWarmStartUp;
        }

        @Override
        public void run() {
            final LinkedList<MethodItem> stack = new LinkedList<>();

            if (buffer.length > 0) {
                // Converts the flat buffer into method items and trims them toward 30 entries. The
                // filter marks items whose duration is below five times the current filter count,
                // and getFilterMaxCount returns 60. If trimming falls short, fallback cuts the
                // list to its first min(size, 30) items.
                TraceDataUtils.structuredDataToStack(buffer, stack, false, -1);
                TraceDataUtils.trimStack(stack, 30, new TraceDataUtils.IStructuredDataFilter() {
                    @Override
                    public boolean isFilter(long during, int filterCount) {
                        return during < filterCount * 5;
                    }

                    @Override
                    public int getFilterMaxCount() {
                        return 60;
                    }

                    @Override
                    public void fallback(List<MethodItem> stack, int size) {
                        MatrixLog.w("Matrix.YWStartupTracer", "[fallback] size:%s targetSize:%s stack:%s", size, 30, stack);
                        Iterator iterator = stack.listIterator(Math.min(size, 30));
                        while (iterator.hasNext()) {
                            iterator.next();
                            iterator.remove();
                        }
                    }
                });
            }

            StringBuilder reportBuilder = new StringBuilder();
            StringBuilder logcatBuilder = new StringBuilder();
            // The reported duration is the larger of the measured time and the stack total, so it
            // never falls below allCost; for example, allCost 2200 with a stack summing to 2350
            // gives 2350.
            long stackCost = Math.max(allCost, TraceDataUtils.stackToString(stack, reportBuilder, logcatBuilder));
            String stackKey = TraceDataUtils.getTreeKey(stack, stackCost);

            // 启动超时时打印堆栈
            if ((allCost > coldThresholdMs && !isWarmStartUp) || (allCost > warmThresholdMs && isWarmStartUp)) {
                MatrixLog.w("Matrix.YWStartupTracer", "stackKey:%s \n%s", stackKey, logcatBuilder.toString());
            }

            // 上报平台
            reportIssues(applicationCost, firstScreenCost, reportBuilder, stackKey, stackCost, isWarmStartUp, createScene, scene);
        }

        private void reportIssues(long applicationCost, long firstScreenCost, StringBuilder reportDetail, String stackKey, long stackCost, boolean isWarmStartUp, int createScene, String scene) {
            // Nothing is reported unless the plugin is registered with Matrix.
            YWStartupTracePlugin plugin = Matrix.with().getPluginByClass(YWStartupTracePlugin.class);
            if (null == plugin) {
                return;
            }
            // for start up report
            try {
                // Each run sends a Trace_StartUp issue with device info and the costs; a JSON
                // failure drops only that issue.
                JSONObject jsonObject = DeviceUtil.getDeviceInfo(new JSONObject(), Matrix.with().getApplication());
                jsonObject.put("application_create", applicationCost);
                jsonObject.put("application_create_scene", createScene);
                jsonObject.put("scene", scene);
                jsonObject.put("first_activity_create", firstScreenCost);
                jsonObject.put("startup_duration", stackCost);
                jsonObject.put("is_warm_start_up", isWarmStartUp);
                Issue issue = new Issue();
                issue.setTag("Trace_StartUp");
                issue.setContent(jsonObject);
                plugin.onDetectIssue(issue);
            } catch (JSONException e) {
                MatrixLog.e("Matrix.YWStartupTracer", "[JSONException for StartUpReportTask error: %s", e);
            }
            // A second Trace_EvilMethod issue with the stack follows only when stackCost exceeds
            // the threshold; subType is 2 for warm starts and 1 for cold starts.
            if ((stackCost > coldThresholdMs && !isWarmStartUp) || (stackCost > warmThresholdMs && isWarmStartUp)) {
                try {
                    JSONObject jsonObject = DeviceUtil.getDeviceInfo(new JSONObject(), Matrix.with().getApplication());
                    jsonObject.put("detail", Constants.Type.STARTUP);
                    jsonObject.put("cost", stackCost);
                    jsonObject.put("stack", reportDetail.toString());
                    jsonObject.put("stackKey", stackKey);
                    jsonObject.put("subType", isWarmStartUp ? 2 : 1);
                    Issue issue = new Issue();
                    issue.setTag("Trace_EvilMethod");
                    issue.setContent(jsonObject);
                    plugin.onDetectIssue(issue);
                } catch (JSONException e) {
                    MatrixLog.e("Matrix.YWStartupTracer", "[JSONException error: %s", e);
                }
            }
        }
    }
}
