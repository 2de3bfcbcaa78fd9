/*
 * Holds push registration values in static volatile fields, so a value written on one thread is
 * seen by readers on other threads. ipStrategy is a final holder whose value can still be
 * replaced.
 */
package com.ixlefen.push.event.report;

/**
 * 推送 SDK 的注册参数，由 YWPushSDK.registerPush 和各 setter 写入。
 */
public class YWPushParam {

    public static volatile String qimei;
    public static volatile String imei;
    public static volatile String accountId;
    public static volatile String alias;
    public static volatile String appVersionName;
    public static volatile int appVersionCode;
    /** IP 策略，默认 "1"。 */
    public static final Value<String> ipStrategy = new Value<>("1");

    /**
     * A mutable holder with a volatile value. Its package-private constructor means new holders
     * can only be created inside this package.
     */
    public static final class Value<T> {
        private volatile T value;

        Value(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }
}
