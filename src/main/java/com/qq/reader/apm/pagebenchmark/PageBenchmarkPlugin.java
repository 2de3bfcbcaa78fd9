/*
 * Matrix plugin that turns YWPageBenchmark page reports into Matrix issues. init installs a
 * callback on YWPageBenchmark that maps each report type to a JSON object. Normal and blank pages
 * go under the tag "pagenonsense" with an error flag, and cold and hot launch times go under
 * "pagetime" with a type code. Each result is passed to onDetectIssue. start and stop only log
 * after the base call, and the remaining overrides delegate to Plugin unchanged.
 */
package com.qq.reader.apm.pagebenchmark;

import android.app.Application;

import com.tencent.matrix.plugin.Plugin;
import com.tencent.matrix.plugin.PluginListener;
import com.tencent.matrix.report.Issue;
import com.tencent.matrix.util.MatrixLog;
import com.ixlefen.pagebenchmark.YWPageBenchmark;
import com.ixlefen.pagebenchmark.callback.OnReportCallback;
import com.ixlefen.pagebenchmark.model.YWPageBenchmarkReportModel;
import com.ixlefen.pagebenchmark.status.YWPageBenchmarkReportType;
import com.ixlefen.pagebenchmark.util.YWPageBenchmarkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PageBenchmarkPlugin extends Plugin {

    @Override
    public void init(Application application, PluginListener listener) {
        super.init(application, listener);

        // The callback is installed during init only; start and stop never touch it, so they do
        // not switch reporting on or off.
        YWPageBenchmark.setCallback(new OnReportCallback() {
            @Override
            public void onReport(String name, YWPageBenchmarkReportType type, YWPageBenchmarkReportModel reportModel) {
                try {
                    // Stays null for unrecognised types, which skips the report step below.
                    Issue issue = null;
                    JSONObject jsonObject = new JSONObject();
                    switch (type) {
                        case NORMAL:
                            jsonObject.put("page", name);
                            // Error 0 marks a normal page. BLANK uses the same tag with error 1,
                            // so consumers tell the two apart by this field.
                            jsonObject.put("error", 0);
                            issue = new Issue(jsonObject);
                            issue.setTag("pagenonsense");
                            break;
                        case BLANK:
                            jsonObject.put("page", name);
                            jsonObject.put("error", 1);
                            // Without a report model, a blank-page report carries only page and
                            // error; the http and business codes are omitted.
                            if (reportModel != null) {
                                jsonObject.put("http", reportModel.getHttpErrorCode());
                                jsonObject.put("business", reportModel.getBusinessErrorCode());
                            }
                            issue = new Issue(jsonObject);
                            issue.setTag("pagenonsense");
                            break;
                        case COLD_LAUNCH_TIME:
                            jsonObject.put("page", name);
                            // Type 1 marks a cold launch and type 2 a hot launch, and both put
                            // their time under the same "elapse" key.
                            jsonObject.put("type", 1);
                            if (reportModel != null) {
                                // The cold-launch value comes from getCodeLaunchTime, while the
                                // hot-launch case uses getHotLaunchTime.
                                jsonObject.put("elapse", reportModel.getCodeLaunchTime());
                            }
                            issue = new Issue(jsonObject);
                            issue.setTag("pagetime");
                            break;
                        case HOT_LAUNCH_TIME:
                            jsonObject.put("page", name);
                            jsonObject.put("type", 2);
                            if (reportModel != null) {
                                jsonObject.put("elapse", reportModel.getHotLaunchTime());
                            }
                            issue = new Issue(jsonObject);
                            issue.setTag("pagetime");
                            break;
                        default:
                            // An unknown type is only logged, and no issue is built for it.
                            MatrixLog.w("PageBenchmarkPlugin", "unknown pagebenchmark report type : [%s], name : [%s]", type, name);
                            break;
                    }
                    if (issue != null) {
                        // The content is logged only when it is non-null, but the issue is
                        // reported either way.
                        if (issue.getContent() != null) {
                            YWPageBenchmarkLog.log("report content: " + issue.getContent().toString());
                        }
                        // The qualified this is needed because a bare this here refers to the
                        // anonymous callback.
                        PageBenchmarkPlugin.this.onDetectIssue(issue);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        MatrixLog.i("PageBenchmarkPlugin", "init");
    }

    @Override
    public void onDetectIssue(Issue issue) {
        super.onDetectIssue(issue);
    }

    @Override
    public Application getApplication() {
        return super.getApplication();
    }


    @Override
    public void start() {
        super.start();
        // super.start runs before the support check, so the base status changes even when
        // unsupported.
        if (!isSupported()) {
            MatrixLog.e("PageBenchmarkPlugin", "PageBenchmarkPlugin start, PageBenchmarkPlugin is not supported, just return");
            return;
        }
        MatrixLog.i("PageBenchmarkPlugin", "start");
    }

    @Override
    public void stop() {
        super.stop();
        if (!isSupported()) {
            MatrixLog.e("PageBenchmarkPlugin", "PageBenchmarkPlugin stop, PageBenchmarkPlugin is not supported, just return");
            return;
        }
        MatrixLog.i("PageBenchmarkPlugin", "stop");
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public String getTag() {
        // Unlike NetPlugin, the tag here is whatever the base class returns.
        return super.getTag();
    }

    @Override
    public void onForeground(boolean isForeground) {
        super.onForeground(isForeground);
    }

    @Override
    public boolean isForeground() {
        return super.isForeground();
    }

    @Override
    public int getStatus() {
        return super.getStatus();
    }

    @Override
    public boolean isPluginStarted() {
        return super.isPluginStarted();
    }

    @Override
    public boolean isPluginStopped() {
        return super.isPluginStopped();
    }

    @Override
    public boolean isPluginDestroyed() {
        return super.isPluginDestroyed();
    }

    @Override
    public boolean isSupported() {
        return super.isSupported();
    }

    @Override
    public void unSupportPlugin() {
        super.unSupportPlugin();
    }

    @Override
    public JSONObject getJsonInfo() {
        return super.getJsonInfo();
    }
}
