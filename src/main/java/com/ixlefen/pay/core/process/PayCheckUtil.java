package com.ixlefen.pay.core.process;

/** Whether the SDK a pay channel needs is in the app. */
public class PayCheckUtil {

    private static final PayCheckUtil instance = new PayCheckUtil();

    public static PayCheckUtil getInstance() {
        return instance;
    }

    public boolean isSupport(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
