/*
 * Sets up the PMonitor sensitive-API monitoring library once per process through a lazily created
 * singleton. init first applies the API rules and the network-capture settings, and only then
 * builds the init parameters and calls PMonitor.init. Repeat calls return early because the static
 * initialized flag is set before any setup runs. The other public methods pass policy consent, the
 * version and the unique id straight to PMonitor.
 */
package com.xx.reader.pmonitor;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tencent.qmethod.monitor.PMonitor;
import com.tencent.qmethod.monitor.base.PMonitorInitParam;
import com.tencent.qmethod.monitor.config.GeneralRule;
import com.tencent.qmethod.monitor.config.GlobalConfigType;
import com.tencent.qmethod.monitor.ext.traffic.NetworkCapture;

/**
 * PMonitor 敏感 API 监控 管理类。
 */
public class PMonitorManager {

    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly constructed
     * instance.
     */
    private volatile static PMonitorManager sInstance;
    /**
     * Set inside the synchronized init before setup starts, so a failure partway through still
     * blocks a second attempt.
     */
    public static boolean initialized = false;
    public static PMonitorManager getInstance() {
        if (sInstance == null) {
            synchronized (PMonitorManager.class) {
                if (sInstance == null) {
                    sInstance = new PMonitorManager();
                }
            }
        }
        return sInstance;
    }

    private void initMonitor(Application context) {
        // Turns on API invocation analysis and network capture, and sets the func_auto_monitor
        // scene sampling, before PMonitor.init runs.
        PMonitorInitParam.Builder initParamBuilder = new PMonitorInitParam.Builder("YOUR_APP_ID",
                "YOUR_APP_KEY", context);
        initParamBuilder.setIsOpenApiInvokeAnalyse(true);
        initParamBuilder.setIsOpenNetworkCapture(true);
        PMonitor.getConfig().updateSceneSample("func_auto_monitor", 0.05, 100);
        PMonitor.init(initParamBuilder.build());
    }

    private void configureCapture(Context context) {
        // Turns on the HTTP-as-issue option; the next two calls turn off data tracing and strict
        // mode.
        NetworkCapture.INSTANCE.setEnableHttpAsIssue(true);

        NetworkCapture.INSTANCE.setEnableDataTrace(false);

        NetworkCapture.INSTANCE.setStrictMode(false);

        // 日志打印的开关
        NetworkCapture.INSTANCE.setEnableLog(false);

        // 是否开启 key 检查
        NetworkCapture.INSTANCE.setEnableKeyCheck(false);
        
        // 设置是否启用敏感数据脱敏
        NetworkCapture.INSTANCE.setEnableDataMask(true);
    }

    private void configureRules() {

        // The global config and the rule for the listed APIs are registered before initMonitor
        // calls PMonitor.init.
        PMonitor.getConfig().addGlobalConfig(GlobalConfigType.BAN_NORMAL_NORMAL);

        PMonitor.getConfig().updateRuleForAPI(
                "BU#MODEL","SM#G_SL#I",
                        "LM#REQ_LOC_UP#SLFL","LM#RE_UP#L"
        ).rule(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_CACHE).submitRule();

    }

    public synchronized void init(Application application) {
        if (initialized) {
            Log.i("PMonitorManager", "initInAttachBaseCtx: 已经初始化了，直接返回。");
            return;
        }
        initialized = true;
        Log.i("PMonitorManager", "initInAttachBaseCtx: 真正初始化Rightly合规组件：");

        doNothing();

        configureRules();

        configureCapture(application);

        initMonitor(application);
    }


    public void setPolicyAllowed(boolean isAllowed) {
        PMonitor.setAllowPolicy(isAllowed);
    }

    public void setProductVersion(String productVersion) {
        // A null version is ignored and the property is left unchanged; setUniqueId passes its
        // value on without this check.
        if (productVersion != null) {
            Log.i("PMonitorManager", "setProductVersion: productVersion = " + productVersion);
            PMonitor.updateAppProperty(PMonitorInitParam.Property.APP_VERSION, productVersion);
        }
    }

    public void setUniqueId(String uniqueId) {
        PMonitor.updateAppProperty(PMonitorInitParam.Property.APP_UNIQUE_ID, uniqueId);
    }

    private void doNothing() {

    }
}
