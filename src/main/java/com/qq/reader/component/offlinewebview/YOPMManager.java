/*
 * Lazily created singleton that copies a configuration into shared static state. It sets up
 * logging and picks the database path and cache directory, falling back to locations under the app
 * root dir. It then stores the URL whitelist and passes the application and handlers to the
 * offline pack manager and the JS bridge log proxy.
 */
package com.qq.reader.component.offlinewebview;

import com.qq.reader.component.offlinewebview.info.OfflineInfo;
import com.qq.reader.component.offlinewebview.log.Jslog.JsBridgeLogProxy;
import com.qq.reader.component.offlinewebview.log.YLog;
import com.qq.reader.component.offlinewebview.offline.Configuration;
import com.qq.reader.component.offlinewebview.offline.OfflinePackManager;
import com.qq.reader.component.offlinewebview.utils.FileUtil;

import java.util.Objects;

public class YOPMManager {

    private static volatile YOPMManager instance;

    /**
     * Double-checked locking: the volatile field stops a second thread from seeing a partly built
     * instance, and the lock runs only while the instance is still null.
     */
    public static YOPMManager getInstance() {
        if (instance == null) {
            synchronized (YOPMManager.class) {
                if (instance == null) {
                    instance = new YOPMManager();
                }
            }
        }
        return instance;
    }

    private YOPMManager() {

    }

    public void init(Configuration configuration) {
        Objects.requireNonNull(configuration, "configuration is null");

        // Logging is configured before the first log call, so the start message already follows
        // the debug flag and the supplied logger.
        YLog.setLogEnabled(configuration.isDebug());
        YLog.setLogger(configuration.getLogger());
        YLog.logInfo("YOPM", "YOPMManager init start");

        // A null or empty base URL falls back to offline_res.db under the app root dir; whichever
        // value is chosen is used as the database path.
        if (configuration.getBaseUrl() != null && configuration.getBaseUrl().length() > 0) {
            OfflineInfo.dbPath = configuration.getBaseUrl();
        } else {
            OfflineInfo.dbPath = FileUtil.getRootDir(configuration.getApplication()) + "/YOPM/offline_res.db";
        }

        if (configuration.getCacheDir() != null && configuration.getCacheDir().length() > 0) {
            OfflineInfo.offlineDir = configuration.getCacheDir();
        } else {
            OfflineInfo.offlineDir = FileUtil.getRootDir(configuration.getApplication()) + "/YOPM/";
        }

        OfflineInfo.whiteList = configuration.getUrlWhiteList();

        OfflinePackManager.getInstance().setContext(configuration.getApplication());
        OfflinePackManager.getInstance().setNetTaskHandler(configuration.getNetTaskHandler());
        OfflinePackManager.getInstance().setMultiDownloadHandler(configuration.getDownloadHandler());
        OfflinePackManager.getInstance().setVerifyHandler(configuration.getVerifyHandler());
        JsBridgeLogProxy.getInstance().setHandler(configuration.getJsBridgeLogHandler());

        YLog.logInfo("YOPM", "YOPMManager init end");
    }

}
