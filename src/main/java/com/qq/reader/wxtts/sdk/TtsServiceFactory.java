/*
 * Creates the single TtsServiceFactory lazily through a holder class. Each service it makes wraps
 * a new PlayerProxy, and before that it points the shared MainLooperHandler at a handler for the
 * main looper.
 */
package com.qq.reader.wxtts.sdk;

import android.os.Handler;
import android.os.Looper;

import com.qq.reader.wxtts.handler.MainLooperHandler;
import com.qq.reader.wxtts.play.PlayerProxy;

public class TtsServiceFactory {


    public static TtsServiceFactory getInstance() {
        return InnerClass.instance;
    }

    public TtsService createService() {
        // On the main thread a plain Handler binds to the current looper, which is the main one;
        // elsewhere the main looper is passed in, so both paths give the same result.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return createServiceWithHandler(new Handler());
        } else {
            return createServiceWithHandler(new Handler(Looper.getMainLooper()));
        }
    }

    public TtsService createServiceWithHandler(Handler handler) {
        // Setting the handler changes the shared MainLooperHandler for every service already
        // created; a null handler creates nothing and returns null.
        if (handler != null) {
            MainLooperHandler instance = MainLooperHandler.getInstance();
            instance.setHandler(handler);
            return new WxTtsService(new PlayerProxy());
        }
        return null;
    }

    private static class InnerClass {
        private static final TtsServiceFactory instance = new TtsServiceFactory();
    }

    private TtsServiceFactory() {
        // 不允许外部new操作
    }
}
