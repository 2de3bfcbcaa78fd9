/*
 * Routes JsBridge log lines through one process-wide proxy. getInstance lazily creates the single
 * object, and setHandler installs a sink. log forwards each line to that sink or, while none is
 * set, to YLog's info channel.
 */
package com.qq.reader.component.offlinewebview.log.Jslog;

import com.qq.reader.component.offlinewebview.log.YLog;

public class JsBridgeLogProxy implements IJsBridgeLogHandler {

    private static volatile JsBridgeLogProxy instance = null;
    private JsBridgeLogProxy() {
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first callers still get one
     * shared instance.
     */
    public static JsBridgeLogProxy getInstance() {
        if (instance == null) {
            synchronized (JsBridgeLogProxy.class) {
                if (instance == null) {
                    instance = new JsBridgeLogProxy();
                }
            }
        }
        return instance;
    }

    private IJsBridgeLogHandler handler = null;
    public void setHandler(IJsBridgeLogHandler handler) {
        this.handler = handler;
    }

    @Override
    public void log(String log) {
        // With no handler the line goes to YLog.logInfo, which drops it unless YLog logging is
        // enabled.
        if (handler == null){
            YLog.logInfo("JsBridgeLogProxy", log);
            return;
        }
        handler.log(log);
    }
}
