/*
 * Starts YAPM from a finished configuration through a lazily created singleton. init first applies
 * the log settings, then copies ids and mode into static info holders. It then initialises
 * lifecycle monitoring, data reporting and the Matrix handler, all with the same application. In
 * mode 2 it finally reads the Matrix trace buffer by reflection and logs which start method was
 * recorded.
 */
package com.qq.reader.apm;

import com.qq.reader.apm.datareporter.DataReportHandler;
import com.qq.reader.apm.info.AppInfo;
import com.qq.reader.apm.info.DeviceInfo;
import com.qq.reader.apm.info.UserInfo;
import com.qq.reader.apm.info.YAPMInfo;
import com.qq.reader.apm.lifecycle.AppLifecycleMonitor;
import com.qq.reader.apm.log.YAPMLog;
import com.qq.reader.apm.matrix.MatrixHandler;

import java.lang.reflect.Field;
import java.util.Objects;

class YAPMManager {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile YAPMManager instance;

    private YAPMManager() {
    }

    public static YAPMManager getInstance() {
        if (instance == null) {
            synchronized (YAPMManager.class) {
                if (instance == null) {
                    instance = new YAPMManager();
                }
            }
        }
        return instance;
    }

    public void init(YAPMConfiguration config) {
        Objects.requireNonNull(config, "configuration is null");
        YAPMLog.info("YAPM.YAPMManager", "YAPMManager init start");
        // Log level and implementation are applied first, so the rest of init already logs through
        // them; a null logImp leaves YAPMLog's current implementation in place.
        YAPMLog.setLogLevel(config.logLevel);
        if (config.logImp != null) {
            YAPMLog.setLogImp(config.logImp);
        }
        AppInfo.channelId = config.appChannel;
        AppInfo.appId = config.appId;
        UserInfo.userId = config.userId;
        DeviceInfo.qimei = config.deviceId;
        DeviceInfo.fallbackQimei = config.deviceName;
        YAPMInfo.environmentType = config.mode;
        //生命周期回调
        AppLifecycleMonitor.getInstance().init(config.application);
        //数据上报
        DataReportHandler.getInstance().init(config.application);
        // Placed after DataReportHandler.init so the flush runs on an initialised handler.
        if (config.immediateReport) {
            DataReportHandler.getInstance().flushPending();
        }
        //Matrix初始化
        MatrixHandler.getInstance().init(config.application, config.monitorConfig);
        checkAppStartMethod();
        YAPMLog.info("YAPM.YAPMManager", "YAPMManager init end");
    }


    /**
     * 检验动态插桩的应用启动方法
     */
    public static void checkAppStartMethod() {
        // Only runs when environmentType is 2, the value the builder maps to the debug config.
        if (YAPMInfo.environmentType == 2) {
            int startMethodId = 0;
            try {
                Class appMethodBeat = Class.forName("com.tencent.matrix.trace.core.AppMethodBeat");
                Field sBuffer = appMethodBeat.getDeclaredField("sBuffer");
                sBuffer.setAccessible(true);
                // sBuffer is read as a static field, so the object passed to get is ignored; if
                // the class or field is absent, the exception is printed and startMethodId stays
                // 0.
                long[] data = (long[]) sBuffer.get(appMethodBeat);
                if (null != data && data.length > 0 && data[0] != 0) {
                    // Takes the 20 bits starting at bit 43 of the first entry, so data[0] = 5L <<
                    // 43 gives id 5; a zero first entry is skipped, leaving 0.
                    startMethodId = (int) ((data[0] >> 43) & 0xFFFFFL);
                }
            } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }

            if (startMethodId == 1048573) {
                YAPMLog.info("YAPM.YAPMManager", "firstMethod : app start method is : Application.attachBaseContext(Context)");
            } else if (startMethodId == 1048572) {
                YAPMLog.info("YAPM.YAPMManager", "firstMethod : app start method is your called : YAPM.appStart()");
            } else if (startMethodId > 0) {
                YAPMLog.info("YAPM.YAPMManager", "firstMethod : app start method id : [%d], translate it with the methodMapping.txt", startMethodId);
            } else {
                YAPMLog.warn("YAPM.YAPMManager", "firstMethod : no app start method found, enable matrix trace or insert \"YAPM.appStart()\" in your \"Application.attachBaseContext(Context)\"");
            }
        }
    }

}
