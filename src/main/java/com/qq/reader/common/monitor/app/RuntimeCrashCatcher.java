/*
 * Keeps the main thread alive after selected crashes. install attaches a handler to a lazily
 * created singleton. It then posts a task to the main looper that reruns Looper.loop inside a try
 * block without end. When a throwable escapes the loop, the handler either swallows it, so looping
 * resumes, or it is rethrown.
 */
package com.qq.reader.common.monitor.app;

import android.os.Handler;
import android.os.Looper;

public class RuntimeCrashCatcher {

    private static RuntimeCrashCatcher instance = null;

    private RuntimeCrashCatcher() {
    }

    private static RuntimeCrashCatcher getInstance() {
        if (instance == null) {
            synchronized (RuntimeCrashCatcher.class) {
                if (instance == null) {
                    instance = new RuntimeCrashCatcher();
                }
            }
        }
        return instance;
    }

    private RuntimeCrashHandler handler;

    public static synchronized void install(RuntimeCrashHandler handler) {
        getInstance().attachHandler(handler);
    }

    private void attachHandler(RuntimeCrashHandler crashHandler) {
        // Once a non-null handler is set, later install calls are ignored and post no further
        // loop.
        if (handler == null) {
            this.handler = crashHandler;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // Calling loop again after a swallowed throwable resumes processing of
                            // the main thread's messages.
                            Looper.loop();
                        } catch (Throwable e) {
                            if (handler == null) {
                                throw e;
                            }
                            if (!handler.handleCrash(Looper.getMainLooper().getThread(), e)) {
                                throw e;
                            }
                        }
                    }
                }
            });
        }
    }

    public interface RuntimeCrashHandler {

        /**
         * 处理未被捕获的异常，用户自行实现
         *
         * @param thread 抛出异常的线程
         * @param e      捕获到的异常错误
         * @return 是否处理了该异常, 即是否阻止应用跳转到异常处理界面.
         */
        boolean handleCrash(Thread thread, Throwable e);
    }
}
