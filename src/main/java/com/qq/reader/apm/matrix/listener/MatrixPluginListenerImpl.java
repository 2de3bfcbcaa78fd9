/*
 * Receives lifecycle callbacks from Matrix plugins and logs each one by the plugin's tag. When a
 * plugin reports an issue, the issue is wrapped in a ResultIssue on the APM task handler. The
 * wrapped issue is then logged, passed to the optional issue listener, and forwarded to
 * DataReportHandler for reporting.
 */
package com.qq.reader.apm.matrix.listener;

import android.content.Context;

import com.qq.reader.apm.async.task.APMTaskHandler;
import com.qq.reader.apm.async.task.basic.APMShortTask;
import com.qq.reader.apm.datareporter.DataReportHandler;
import com.qq.reader.apm.datareporter.IIssueListener;
import com.qq.reader.apm.log.YAPMLog;
import com.qq.reader.apm.model.ResultIssue;
import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.plugin.PluginListener;
import com.tencent.matrix.report.Issue;

public class MatrixPluginListenerImpl implements PluginListener {

    /**
     * Needed to build the ResultIssue from a Matrix issue.
     */
    private Context context;
    /**
     * Optional callback for each converted issue; it is skipped while null.
     */
    private IIssueListener issueListener;

    public MatrixPluginListenerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onInit(Plugin plugin) {
        YAPMLog.info("YAPM.MatrixPluginListener", plugin.getTag() + " plugin is inited");
    }

    @Override
    public void onStart(Plugin plugin) {
        YAPMLog.info("YAPM.MatrixPluginListener", plugin.getTag() + " plugin is started");
    }

    @Override
    public void onStop(Plugin plugin) {
        YAPMLog.info("YAPM.MatrixPluginListener", plugin.getTag() + " plugin is stopped");
    }

    @Override
    public void onDestroy(Plugin plugin) {
        YAPMLog.info("YAPM.MatrixPluginListener", plugin.getTag() + " plugin is destroyed");
    }

    @Override
    public void onReportIssue(Issue issue) {
        processIssue(issue);
    }

    /**
     * Conversion and reporting run as an APMShortTask on the APM task handler, not on the thread
     * that reported the issue.
     */
    private void processIssue(final Issue matrixIssue) {
        APMShortTask task = new APMShortTask() {
            @Override
            public void run() {
                ResultIssue issue = null;
                try {
                    issue = new ResultIssue(context, matrixIssue);
                    String message = issue.toLogString();
                    // The regex matches a literal backslash followed by n, so escaped line breaks
                    // in the log string print as real lines indented by three tabs.
                    YAPMLog.d("YAPM.MatrixPluginListener", "\n" + message.replaceAll("\\\\n", "\n\t\t\t"));
                } catch (Exception e) {
                    e.printStackTrace();
                    YAPMLog.d("YAPM.MatrixPluginListener", e.getMessage());
                }
                if (issueListener != null) {
                    issueListener.onIssue(issue);
                }
                reportResultIssue(issue);
            }
        };
        APMTaskHandler.getInstance().execute(task);
    }

    private void reportResultIssue(ResultIssue issue) {
        DataReportHandler.getInstance().report(issue);
    }
}
